// Stand-in for Minecraft's ItemStack (host: Minecraft): an item and a count.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

/**
 * Holds no count, so only a null item is empty, whereas Minecraft also treats a zero count or air
 * as empty.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);
    private final Item item;

    public ItemStack(Item item) { this.item = item; }

    public Item getItem() { return item; }
    public boolean isEmpty() { return item == null; }
    public Component getHoverName() { return isEmpty() ? Component.empty() : item.getName(this); }
    @Override public String toString() { return isEmpty() ? "empty" : getHoverName().getString(); }
}
