/*
 * Checks every dye colour in turn. Using that colour's inflated wool item must place the one
 * shared inflated wool block with the colour held in its COLOR property. The item's display name
 * must be the colour's serialized name in title case followed by "Inflated Wool".
 */
package com.quamelix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quamelix.block.InflatedWoolBlock;
import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

/** Job 15: each colour's item places inflated wool of that colour and is named for it. */
class InflatedWoolTest {
    @Test
    void eachColourPlacesItsWoolAndIsNamedForIt() {
        Host host = Game.host();
        for (DyeColor c : DyeColor.values()) {
            String id = "create_balloon:inflated_wool_" + c.getSerializedName();
            // Each colour gets x = 240 plus its ordinal (the ordinal 3 colour lands at x 243), so
            // no placement overwrites another.
            BlockPos pos = new BlockPos(240 + c.ordinal(), 64, 0);
            host.useItemOn(id, pos);
            BlockState placed = host.serverLevel.getBlockState(pos);
            assertEquals(CreateBalloon.INFLATED_WOOL.get(), placed.getBlock(), id);
            assertEquals(c, placed.getValue(InflatedWoolBlock.COLOR), id);
            StringBuilder name = new StringBuilder();
            // Capitalises each underscore-separated word and adds a space after it, so light_blue
            // gives "Light Blue " before the fixed suffix.
            for (String w : c.getSerializedName().split("_")) name.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1)).append(' ');
            Item item = BuiltInRegistries.ITEM.get(CreateBalloon.id("inflated_wool_" + c.getSerializedName()));
            assertEquals(name + "Inflated Wool", item.getName(new ItemStack(item)).getString());
        }
    }
}
