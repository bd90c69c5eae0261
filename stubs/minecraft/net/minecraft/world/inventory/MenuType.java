// Stand-in for Minecraft's MenuType (host: Minecraft): a registered kind of container menu.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
}
