// Stand-in for NeoForge's NetworkRegistry (host: NeoForge): the single-player loopback. Every payload is
// encoded through its codec into bytes and decoded again on the other side, then its handler runs there.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private NetworkRegistry() {}

    private record Entry(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler, boolean toServer) {}

    private static final Map<ResourceLocation, Entry> PAYLOADS = new HashMap<>();

    static void register(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
                         IPayloadHandler<?> handler, boolean toServer) {
        if (PAYLOADS.put(type.id(), new Entry(codec, handler, toServer)) != null) throw new IllegalStateException("Duplicate payload " + type.id());
    }

    public static boolean isRegistered(ResourceLocation id) { return PAYLOADS.containsKey(id); }

    /** Sends a payload across the loopback to the given receiving player, server-bound or client-bound. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deliver(CustomPacketPayload payload, boolean toServer, Player receiver) {
        ResourceLocation id = payload.type().id();
        Entry e = PAYLOADS.get(id);
        if (e == null || e.toServer != toServer) throw new IllegalStateException("No " + (toServer ? "server" : "client") + "-bound payload " + id);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        ((StreamCodec) e.codec).encode(buf, payload);
        Object decoded = e.codec.decode(buf);
        if (buf.readableBytes() != 0) throw new IllegalStateException(buf.readableBytes() + " bytes left after decoding " + id);
        IPayloadContext ctx = new IPayloadContext() {
            @Override public Player player() { return receiver; }
            // This stub runs the task at once on the calling thread and returns an already
            // completed future, whereas NeoForge hands the task to the receiving side's main
            // thread.
            @Override public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        };
        ((IPayloadHandler) e.handler).handle((CustomPacketPayload) decoded, ctx);
    }
}
