/*
 * Sends a list of text lines for a console block position, plus a long until value, from server to
 * client. The client stores them in ControllerIdHolder keyed by that position. The wire order is
 * the position, a VarInt count, each string capped at 256 characters, then the long.
 */
package com.quamelix.network;

import com.quamelix.ControllerIdHolder;
import com.quamelix.CreateBalloon;
import com.quamelix.DebugLog;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.jetbrains.annotations.NotNull;

public record TextSyncPacket(
        BlockPos pos,
        List<String> texts,
        long until
) implements CustomPacketPayload {

    public static final Type<TextSyncPacket> TYPE =
            new Type<>(CreateBalloon.id("text_sync"));

    public static final StreamCodec<FriendlyByteBuf, TextSyncPacket> CODEC =
            new StreamCodec<>() {
                @Override
                public TextSyncPacket decode(FriendlyByteBuf buf) {
                    BlockPos pos = BlockPos.STREAM_CODEC.decode(buf);
                    int n = buf.readVarInt();
                    ArrayList<String> texts = new ArrayList<>(n);
                    // readUtf(256) throws on a longer string, matching the cap encode uses.
                    for (int i = 0; i < n; i++) texts.add(buf.readUtf(256));
                    long until = buf.readLong();
                    return new TextSyncPacket(pos, texts, until);
                }

                @Override
                public void encode(FriendlyByteBuf buf, TextSyncPacket pkt) {
                    BlockPos.STREAM_CODEC.encode(buf, pkt.pos());
                    // A null list is sent as a zero count, so the receiver always decodes an empty
                    // list, never null; for example, ["A", null] is sent as count 2, then "A" and
                    // "".
                    buf.writeVarInt(pkt.texts() == null ? 0 : pkt.texts().size());
                    if (pkt.texts() != null) {
                        for (String s : pkt.texts()) buf.writeUtf(s == null ? "" : s, 256);
                    }
                    buf.writeLong(pkt.until());
                }
            };

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(PayloadRegistrar r) {
        r.playToClient(TYPE, CODEC, TextSyncPacket::handle);
    }

    private static void handle(TextSyncPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Texts and until are set by two calls for the same position inside one enqueued task,
            // so other main-thread work never sees one updated without the other.
            ControllerIdHolder.setActiveConsoleTexts(pkt.pos(), pkt.texts());
            ControllerIdHolder.setActiveConsoleTextsUntil(pkt.pos(), pkt.until());
            DebugLog.log("TXT net got pos=%s texts=%d until=%d",
                    pkt.pos().toShortString(),
                    pkt.texts() == null ? 0 : pkt.texts().size(),
                    pkt.until());
        });
    }
}
