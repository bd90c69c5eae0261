/*
 * Carries seven integer balloon movement settings from a client to the server and writes them into
 * the mod's server config. The codec sends them as fixed-width ints in record-component order. The
 * handler runs on the main thread and, after the permission check, sets all seven values before a
 * single save.
 */
package com.quamelix.network;

import com.quamelix.CreateBalloon;
import com.quamelix.ModConfigs;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.jetbrains.annotations.NotNull;

public record SpeedConfigSyncPacket(int ascendSpeed, int descendSpeed, int forwardSpeed, int backwardSpeed, int turnLeftSpeed, int turnRightSpeed, int liftForce) implements CustomPacketPayload {
    /**
     * Client and server must register the same id for this payload to be routed to this codec.
     */
    public static final Type<SpeedConfigSyncPacket> TYPE = new Type<>(CreateBalloon.id("speed_config_sync"));

    /**
     * Decode must read fields in exactly the order encode writes them; each int is four bytes, so
     * every packet body is 28 bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, SpeedConfigSyncPacket> CODEC =
            new StreamCodec<>() {
                @Override
                public SpeedConfigSyncPacket decode(FriendlyByteBuf buf) {
                    return new SpeedConfigSyncPacket(
                            buf.readInt(),
                            buf.readInt(),
                            buf.readInt(),
                            buf.readInt(),
                            buf.readInt(),
                            buf.readInt(),
                            buf.readInt()
                    );
                }

                @Override
                public void encode(FriendlyByteBuf buf, SpeedConfigSyncPacket pkt) {
                    buf.writeInt(pkt.ascendSpeed);
                    buf.writeInt(pkt.descendSpeed);
                    buf.writeInt(pkt.forwardSpeed);
                    buf.writeInt(pkt.backwardSpeed);
                    buf.writeInt(pkt.turnLeftSpeed);
                    buf.writeInt(pkt.turnRightSpeed);
                    buf.writeInt(pkt.liftForce);
                }
            };

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(PayloadRegistrar r) {
        // Registered only in the client-to-server direction, so handle runs on the server.
        r.playToServer(TYPE, CODEC, SpeedConfigSyncPacket::handle);
    }

    private static void handle(SpeedConfigSyncPacket pkt, IPayloadContext ctx) {
        // enqueueWork moves the body onto the main game thread, so the player lookup and config
        // writes happen there rather than on the network thread.
        ctx.enqueueWork(() -> {
            // The server-wide config is changed only by an operator or the single-player world's owner.
            if (!(ctx.player() instanceof ServerPlayer sp) || !(sp.hasPermissions(2) || sp.server.isSingleplayerOwner(sp.getGameProfile()))) return;
            ModConfigs.ASCEND_SPEED.set(pkt.ascendSpeed);
            ModConfigs.DESCEND_SPEED.set(pkt.descendSpeed);
            ModConfigs.FORWARD_SPEED.set(pkt.forwardSpeed);
            ModConfigs.BACKWARD_SPEED.set(pkt.backwardSpeed);
            ModConfigs.TURN_LEFT_SPEED.set(pkt.turnLeftSpeed);
            ModConfigs.TURN_RIGHT_SPEED.set(pkt.turnRightSpeed);
            ModConfigs.LIFT_FORCE.set(pkt.liftForce);

            // One save after all seven sets writes the config file once per packet instead of once
            // per value.
            ModConfigs.SPEC.save();
        });
    }
}
