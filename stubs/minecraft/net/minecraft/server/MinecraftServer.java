// Stand-in for Minecraft's MinecraftServer (host: Minecraft): the single-player server, whose one level is
// the overworld, in a world with commands off and no operators, so every profile has permission level 0.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ServerLevel;

public class MinecraftServer {
    private final ServerLevel overworld;
    private GameProfile singleplayerProfile;

    public MinecraftServer(ServerLevel overworld) { this.overworld = overworld; }

    public ServerLevel overworld() { return overworld; }

    public void setSingleplayerProfile(GameProfile profile) { singleplayerProfile = profile; }

    public boolean isSingleplayerOwner(GameProfile profile) { return profile.equals(singleplayerProfile); }

    public int getProfilePermissions(GameProfile profile) { return 0; }
}
