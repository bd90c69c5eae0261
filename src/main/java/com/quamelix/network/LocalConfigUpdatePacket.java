/*
 * Client-to-server payload carrying a control console's local movement and gyro settings. The
 * record holds a block position, two flags and twelve doubles, and the codec writes them in
 * declaration order. The handler runs as queued work and applies the values only when the sender
 * is a server player within 8 blocks of the position, the block entity there is a
 * ControlConsoleBlockEntity, and every double is finite. Any check that fails rejects the whole
 * packet, so the console never receives a partial update.
 */
package com.quamelix.network;

import com.quamelix.CreateBalloon;
import com.quamelix.DebugLog;
import com.quamelix.block.ControlConsoleBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.jetbrains.annotations.NotNull;

/**
 * Component order sets the wire order, so adding, removing or reordering a component means
 * changing both decode and encode to match.
 */
public record LocalConfigUpdatePacket(
        BlockPos pos,
        boolean localConfigEnabled,
        double localForwardSpeed,
        double localBackwardSpeed,
        double localAscendSpeed,
        double localDescendSpeed,
        double localTurnLeftSpeed,
        double localTurnRightSpeed,
        double localLiftPower,
        double localGyroOmega,
        double localGyroDamping,
        double localGyroAuthority,
        double localGyroStrength,
        double localGyroYawDamping,
        boolean localGyroEnabled
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<LocalConfigUpdatePacket> TYPE =
            new CustomPacketPayload.Type<>(CreateBalloon.id("local_config_update"));

    /**
     * Two booleans and twelve doubles follow the position with no tags or lengths, so the fields
     * can only be told apart by position.
     */
    public static final StreamCodec<FriendlyByteBuf, LocalConfigUpdatePacket> CODEC =
            new StreamCodec<>() {
                @Override
                public LocalConfigUpdatePacket decode(FriendlyByteBuf buf) {
                    // Arguments are evaluated left to right, so each read lands in the component
                    // at the same place in the record's declaration.
                    return new LocalConfigUpdatePacket(
                            BlockPos.STREAM_CODEC.decode(buf),
                            buf.readBoolean(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readBoolean()
                    );
                }

                @Override
                public void encode(FriendlyByteBuf buf, LocalConfigUpdatePacket pkt) {
                    BlockPos.STREAM_CODEC.encode(buf, pkt.pos());
                    // Each write here must line up with the read at the same position in decode;
                    // if two were swapped, the values would silently cross over.
                    buf.writeBoolean(pkt.localConfigEnabled());
                    buf.writeDouble(pkt.localForwardSpeed());
                    buf.writeDouble(pkt.localBackwardSpeed());
                    buf.writeDouble(pkt.localAscendSpeed());
                    buf.writeDouble(pkt.localDescendSpeed());
                    buf.writeDouble(pkt.localTurnLeftSpeed());
                    buf.writeDouble(pkt.localTurnRightSpeed());
                    buf.writeDouble(pkt.localLiftPower());
                    buf.writeDouble(pkt.localGyroOmega());
                    buf.writeDouble(pkt.localGyroDamping());
                    buf.writeDouble(pkt.localGyroAuthority());
                    buf.writeDouble(pkt.localGyroStrength());
                    buf.writeDouble(pkt.localGyroYawDamping());
                    buf.writeBoolean(pkt.localGyroEnabled());
                }
            };

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(PayloadRegistrar r) {
        r.playToServer(TYPE, CODEC, (payload, context) -> handle(payload, context));
    }

    private static void handle(LocalConfigUpdatePacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (player == null || player.level() == null) return;
            if (!(player instanceof ServerPlayer sp)) return;
            // This uses a tighter limit than ActionsUpdatePacket: 8.0 * 8.0 = 64 against squared
            // distance, which means 8 blocks from the block's center.
            if (sp.distanceToSqr(pkt.pos().getCenter()) > 8.0 * 8.0) {
                DebugLog.log("LOCALCFG REJECT dist>8 pos=%s", pkt.pos().toShortString());
                return;
            }
            BlockEntity be = player.level().getBlockEntity(pkt.pos());
            if (!(be instanceof ControlConsoleBlockEntity cce)) return;
            // NaN and infinite values are rejected before any setter runs; the two booleans need
            // no check.
            if (!allFinite(
                    pkt.localForwardSpeed(),
                    pkt.localBackwardSpeed(),
                    pkt.localAscendSpeed(),
                    pkt.localDescendSpeed(),
                    pkt.localTurnLeftSpeed(),
                    pkt.localTurnRightSpeed(),
                    pkt.localLiftPower(),
                    pkt.localGyroOmega(),
                    pkt.localGyroDamping(),
                    pkt.localGyroAuthority(),
                    pkt.localGyroStrength(),
                    pkt.localGyroYawDamping())) {
                DebugLog.log("LOCALCFG REJECT non-finite pos=%s", pkt.pos().toShortString());
                return;
            }
            // The log line shows only the enabled flag, the forward speed and the gyro strength as
            // a sample of the saved values.
            DebugLog.log("LOCALCFG SAVE pos=%s enabled=%b fwd=%.1f gyroStr=%.1f",
                    pkt.pos().toShortString(), pkt.localConfigEnabled(),
                    pkt.localForwardSpeed(), pkt.localGyroStrength());
            // Setters run one by one with nothing checked between them, so once validation passes,
            // every field is applied.
            cce.setLocalConfigEnabled(pkt.localConfigEnabled());
            cce.setLocalForwardSpeed(pkt.localForwardSpeed());
            cce.setLocalBackwardSpeed(pkt.localBackwardSpeed());
            cce.setLocalAscendSpeed(pkt.localAscendSpeed());
            cce.setLocalDescendSpeed(pkt.localDescendSpeed());
            cce.setLocalTurnLeftSpeed(pkt.localTurnLeftSpeed());
            cce.setLocalTurnRightSpeed(pkt.localTurnRightSpeed());
            cce.setLocalLiftPower(pkt.localLiftPower());
            cce.setLocalGyroOmega(pkt.localGyroOmega());
            cce.setLocalGyroDamping(pkt.localGyroDamping());
            cce.setLocalGyroAuthority(pkt.localGyroAuthority());
            cce.setLocalGyroStrength(pkt.localGyroStrength());
            // The gyro yaw damping component goes to setLocalYawDamping, whose name differs from
            // the component's.
            cce.setLocalYawDamping(pkt.localGyroYawDamping());
            cce.setLocalGyroEnabled(pkt.localGyroEnabled());
        });
    }

    /**
     * Returns false at the first NaN or infinity; with no arguments, it returns true.
     */
    private static boolean allFinite(double... values) {
        for (double v : values) {
            if (!Double.isFinite(v)) return false;
        }
        return true;
    }
}
