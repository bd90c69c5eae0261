// Stand-in for Minecraft's MinecraftServer (host: Minecraft): the single-player server, whose one level is
// the overworld.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;

public class MinecraftServer {
    private final ServerLevel overworld;

    public MinecraftServer(ServerLevel overworld) { this.overworld = overworld; }

    public ServerLevel overworld() { return overworld; }
}
