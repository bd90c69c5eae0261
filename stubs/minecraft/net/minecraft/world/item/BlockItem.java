// Stand-in for Minecraft's BlockItem (host: Minecraft): places its block where it is used.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Sets the block without checking that the target can be replaced and never shrinks the stack,
 * unlike Minecraft, which checks this and uses up one item outside creative mode.
 */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() { return block; }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPlaceContext ctx = new BlockPlaceContext(context);
        BlockState state = getPlacementState(ctx);
        if (state == null) return InteractionResult.FAIL;
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        level.setBlock(pos, state, 3);
        state.getBlock().setPlacedBy(level, pos, state, ctx.getPlayer(), ctx.getItemInHand());
        return InteractionResult.SUCCESS;
    }

    protected BlockState getPlacementState(BlockPlaceContext ctx) { return block.getStateForPlacement(ctx); }

    @Override
    public String getDescriptionId() { return block.getDescriptionId(); }
}
