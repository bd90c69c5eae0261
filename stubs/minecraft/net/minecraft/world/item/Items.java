// Stand-in for Minecraft's Items (host: Minecraft): the vanilla items the mod uses.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    private Items() {}
    public static final Item REDSTONE_TORCH = Registry.register(BuiltInRegistries.ITEM,
            ResourceLocation.fromNamespaceAndPath("minecraft", "redstone_torch"), new Item(new Item.Properties()));
}
