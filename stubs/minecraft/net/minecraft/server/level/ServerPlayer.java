// Stand-in for Minecraft's ServerPlayer (host: Minecraft).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final GameProfile gameProfile;

    public ServerPlayer(ServerLevel level, Vec3 position, GameProfile gameProfile) {
        super(level, position);
        this.server = level.getServer();
        this.gameProfile = gameProfile;
        // Joins the level here; in Minecraft the server adds it on login.
        level.players().add(this);
    }

    public GameProfile getGameProfile() { return gameProfile; }

    public boolean hasPermissions(int level) { return server.getProfilePermissions(gameProfile) >= level; }
}
