// Stand-in for Minecraft's Level (host: Minecraft): blocks, block entities, players, game time and the
// redstone signal reaching each position, held in maps.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * setBlock ignores its flags, updates no neighbours and returns true even for an unchanged state,
 * and a signal is only what setNeighborSignal stored, unlike Minecraft, which returns false there
 * and computes signals from adjacent blocks.
 */
public abstract class Level {
    public final boolean isClientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<BlockPos, Integer> signals = new HashMap<>();
    private final List<Player> players = new ArrayList<>();
    private long gameTime;

    protected Level(boolean isClientSide) { this.isClientSide = isClientSide; }

    public boolean isClientSide() { return isClientSide; }

    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        blocks.put(pos, state);
        blockEntities.remove(pos);
        if (state.getBlock() instanceof EntityBlock eb) {
            BlockEntity be = eb.newBlockEntity(pos, state);
            if (be != null) setBlockEntity(be);
        }
        return true;
    }

    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        blockEntities.put(be.getBlockPos(), be);
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public Map<BlockPos, BlockEntity> blockEntities() { return blockEntities; }

    public List<Player> players() { return players; }

    public long getGameTime() { return gameTime; }

    public void tick() { gameTime++; }

    public int getBestNeighborSignal(BlockPos pos) { return signals.getOrDefault(pos, 0); }

    /** Stand-in for a redstone source next to pos: records its strength and tells the block there. */
    public void setNeighborSignal(BlockPos pos, int strength) {
        signals.put(pos, strength);
        getBlockState(pos).handleNeighborChanged(this, pos, Blocks.AIR, pos, false);
    }
}
