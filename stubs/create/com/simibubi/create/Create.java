// Stand-in for Create's mod class (host: Create): registers the schedule item and menu the mod opens.
package com.simibubi.create;

import com.simibubi.create.content.trains.schedule.ScheduleMenu;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;

public final class Create {
    private Create() {}

    public static void init() {
        ResourceLocation schedule = ResourceLocation.fromNamespaceAndPath("create", "schedule");
        Registry.register(BuiltInRegistries.ITEM, schedule, new Item(new Item.Properties()));
        Registry.register(BuiltInRegistries.MENU, schedule, new MenuType<ScheduleMenu>());
    }
}
