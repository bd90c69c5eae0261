/*
 * Block item that stamps a fixed dye color on what it places and takes its display name from that
 * color. The color given at construction is written into the placed state's COLOR property and
 * appended to the translation key, so one block can back several colored items.
 */
package com.quamelix.item;

import com.quamelix.block.InflatedWoolBlock;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class ColoredInflatedWoolBlockItem extends BlockItem {
    private final DyeColor color;

    public ColoredInflatedWoolBlockItem(Block block, DyeColor color) {
        super(block, new Item.Properties());
        this.color = color;
    }

    public DyeColor getColor() {
        return color;
    }

    @Override
    @Nullable
    protected BlockState getPlacementState(BlockPlaceContext ctx) {
        BlockState state = super.getPlacementState(ctx);
        // A null state means placement was refused upstream, so it is passed through untouched
        // rather than having a property set on it.
        return state == null ? null : state.setValue(InflatedWoolBlock.COLOR, color);
    }

    @Override
    public String getDescriptionId() {
        // The key ends in the color's serialized name, so each color needs its own matching
        // language entry.
        return "block.create_balloon.inflated_wool_" + color.getSerializedName();
    }
}
