/*
 * Client-to-server payload that saves a control console's schedule groups. The codec writes the
 * block position and then the groups through ActionCodec. On arrival, the handler checks that the
 * sender is a server player within 64 blocks and that a ControlConsoleBlockEntity sits at the
 * position, and only then replaces its groups.
 */
package com.quamelix.network;

import com.quamelix.CreateBalloon;
import com.quamelix.DebugLog;
import com.quamelix.block.ControlConsoleBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.jetbrains.annotations.NotNull;

public record ActionsUpdatePacket(
        BlockPos pos,
        ListTag scheduleGroups
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ActionsUpdatePacket> TYPE =
            new CustomPacketPayload.Type<>(CreateBalloon.id("actions_update"));

    /**
     * Decode reads in the same order encode writes: position first, then groups.
     */
    public static final StreamCodec<FriendlyByteBuf, ActionsUpdatePacket> CODEC =
            new StreamCodec<>() {
                @Override
                public ActionsUpdatePacket decode(FriendlyByteBuf buf) {
                    return new ActionsUpdatePacket(
                            BlockPos.STREAM_CODEC.decode(buf),
                            ActionCodec.readGroups(buf)
                    );
                }

                @Override
                public void encode(FriendlyByteBuf buf, ActionsUpdatePacket pkt) {
                    BlockPos.STREAM_CODEC.encode(buf, pkt.pos());
                    ActionCodec.writeGroups(buf, pkt.scheduleGroups());
                }
            };

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(PayloadRegistrar r) {
        // Registered for the play phase in the client-to-server direction only.
        r.playToServer(TYPE, CODEC, (payload, context) -> handle(payload, context));
    }

    private static void handle(ActionsUpdatePacket pkt, IPayloadContext ctx) {
        // The work is queued to run later through the payload context rather than inside the
        // network callback, so the world and block entity are read on that queued run.
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (player == null || player.level() == null) return;
            if (!(player instanceof ServerPlayer sp)) return;
            // The comparison is on squared distance, so 64.0 * 64.0 = 4096 means 64 blocks from
            // the block's center.
            if (sp.distanceToSqr(pkt.pos().getCenter()) > 64.0 * 64.0) {
                DebugLog.log("ACTIONS REJECT dist>64 pos=%s", pkt.pos().toShortString());
                return;
            }
            BlockEntity be = player.level().getBlockEntity(pkt.pos());
            // A missing block entity or one of another type ends the handler without saving
            // anything.
            if (!(be instanceof ControlConsoleBlockEntity cce)) return;
            DebugLog.log("ACTIONS SAVE pos=%s groups=%d", pkt.pos().toShortString(), pkt.scheduleGroups().size());
            cce.setScheduleGroups(pkt.scheduleGroups());
        });
    }
}
