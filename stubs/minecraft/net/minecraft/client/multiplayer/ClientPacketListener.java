// Stand-in for Minecraft's ClientPacketListener (host: Minecraft): the client end of the single-player
// loopback connection; payloads sent here reach the server player's handlers.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ClientPacketListener {
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) { this.serverPlayer = serverPlayer; }

    public void send(CustomPacketPayload payload) { NetworkRegistry.deliver(payload, true, serverPlayer); }
}
