// Stand-in for Minecraft's BlockPlaceContext (host: Minecraft): places inside the aimed block, or on its face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(UseOnContext context) { super(context); }

    @Override
    public BlockPos getClickedPos() {
        return getHitResult().isInside() ? getHitResult().getBlockPos() : getHitResult().getDirection().relative(getHitResult().getBlockPos());
    }
}
