// Stand-in for NeoForge's PacketDistributor (host: NeoForge): server-to-client sends over the loopback.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // One process, one player: the client that player belongs to is this process's client.
        NetworkRegistry.deliver(payload, false, Minecraft.getInstance().player);
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload) {
        for (var p : level.players()) sendToPlayer((ServerPlayer) p, payload);
    }
}
