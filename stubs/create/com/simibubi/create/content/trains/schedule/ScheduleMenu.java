// Stand-in for Create's ScheduleMenu (host: Create): the menu behind the schedule screen, holding the schedule item.
package com.simibubi.create.content.trains.schedule;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public class ScheduleMenu extends AbstractContainerMenu {
    public ItemStack contentHolder;
    public final Inventory playerInventory;

    public ScheduleMenu(MenuType<?> type, int id, Inventory inv, ItemStack contentHolder) {
        super(type, id);
        this.playerInventory = inv;
        this.contentHolder = contentHolder;
    }
}
