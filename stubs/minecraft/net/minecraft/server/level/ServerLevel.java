// Stand-in for Minecraft's ServerLevel (host: Minecraft): the server side of the single-player world, with
// its server and saved data.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server = new MinecraftServer(this);
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel() { super(false); }

    public MinecraftServer getServer() { return server; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }
}
