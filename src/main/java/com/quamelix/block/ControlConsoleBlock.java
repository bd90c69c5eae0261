/*
 * Carries the console block's server-side behaviour. Placing a console stamps its block entity
 * with the next number from a counter saved with the overworld, so numbers are unique across
 * dimensions. Right-clicking sends that block entity's openPacket to the clicking player. A
 * neighbour update reads the strongest redstone input and compares it with the block entity's
 * lastSignal. Only a change to a positive strength collects the text entries whose signal
 * condition matches and broadcasts them to the dimension.
 */
package com.quamelix.block;

import com.quamelix.DebugLog;
import com.quamelix.client.ActionEntry;
import com.quamelix.network.TextSyncPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 控制台方块：放置时分配编号；右键打开气球控制面板；红石信号变为大于 0 时播报匹配卡片的文本行。
 */
public class ControlConsoleBlock extends Block implements EntityBlock {
    /** 播报文本的显示时长（游戏刻） */
    public static final int TEXT_DISPLAY_TICKS = 100;

    public ControlConsoleBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ControlConsoleBlockEntity(pos, state);
    }

    /**
     * This also runs on the client; only the server branch assigns a number.
     */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        if (level instanceof ServerLevel sl && level.getBlockEntity(pos) instanceof ControlConsoleBlockEntity cce) {
            cce.setControllerId(IdCounter.get(sl).next());
        }
    }

    /** 服务端的控制台编号计数器，随主世界存档保存；ControllerIdHolder 的计数器只给客户端标题用。 */
    static class IdCounter extends SavedData {
        private int nextId = 1;

        /**
         * The data always lives in the overworld's storage, whichever dimension the console is in.
         * computeIfAbsent loads the saved file or creates a fresh counter that starts at 1.
         */
        static IdCounter get(ServerLevel level) {
            return level.getServer().overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(IdCounter::new, IdCounter::load), "create_balloon_controller_ids");
        }

        /**
         * A missing nextId key reads as 0.
         */
        private static IdCounter load(CompoundTag tag, HolderLookup.Provider registries) {
            IdCounter counter = new IdCounter();
            counter.nextId = tag.getInt("nextId");
            return counter;
        }

        /**
         * setDirty makes the storage write the counter out. The post-increment returns the current
         * value, so the first call gives 1 and leaves nextId at 2.
         */
        int next() {
            setDirty();
            return nextId++;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putInt("nextId", nextId);
            return tag;
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client just reports success. The server looks up the block entity and returns
        // CONSUME whether or not a packet was sent.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer sp && level.getBlockEntity(pos) instanceof ControlConsoleBlockEntity cce) {
            PacketDistributor.sendToPlayer(sp, cce.openPacket());
        }
        return InteractionResult.CONSUME;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        if (!(level instanceof ServerLevel sl) || !(level.getBlockEntity(pos) instanceof ControlConsoleBlockEntity cce)) return;
        // The strength is the highest signal from any neighbour, from 0 to 15.
        int strength = level.getBestNeighborSignal(pos);
        // Repeated updates at the same strength do nothing. For example, 0→7 broadcasts, 7→7 is
        // ignored, 7→0 is recorded silently, and 0→7 broadcasts again.
        if (strength == cce.lastSignal) return;
        cce.lastSignal = strength;
        if (strength <= 0) return;
        List<String> texts = new ArrayList<>();
        for (List<ActionEntry> card : ActionEntry.fromGroups(cce.getScheduleGroups())) {
            for (ActionEntry e : card) {
                // Only entries with mode 2 and non-empty text are candidates; each one is then
                // tested against the current strength.
                if (e.mode == 2 && e.text != null && !e.text.isEmpty() && signalMatches(e, strength)) texts.add(e.text);
            }
        }
        DebugLog.log("TXT signal pos=%s strength=%d texts=%d", pos.toShortString(), strength, texts.size());
        if (texts.isEmpty()) return;
        // The packet carries an absolute expiry tick; at game time 5000 it is 5100.
        PacketDistributor.sendToPlayersInDimension(sl, new TextSyncPacket(pos, texts, level.getGameTime() + TEXT_DISPLAY_TICKS));
    }

    /** 信号条件：0=等于该强度，1=在 intervalFrom..intervalTo 之间，2=任意强度。 */
    static boolean signalMatches(ActionEntry e, int strength) {
        return switch (e.signalMode) {
            case 0 -> strength == e.signal;
            case 1 -> strength >= e.intervalFrom && strength <= e.intervalTo;
            case 2 -> true;
            // Unknown signal modes never match. With mode 1 and bounds 3..8, a strength of 5
            // matches and 9 does not.
            default -> false;
        };
    }
}
