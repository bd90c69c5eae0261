/*
 * Defines a block whose state has one colour property covering every DyeColor, so a single block
 * id serves all colours. The colour in a placed state is set by the placing item, not by this
 * class.
 */
package com.quamelix.block;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** 充气羊毛：颜色由放置它的物品决定。 */
public class InflatedWoolBlock extends Block {
    /**
     * In block state files the property appears by its serialized name, for example color=red.
     */
    public static final EnumProperty<DyeColor> COLOR = EnumProperty.create("color", DyeColor.class);

    public InflatedWoolBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(COLOR);
    }
}
