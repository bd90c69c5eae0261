// Stand-in for Minecraft's ServerLevel (host: Minecraft): the server side of the single-player world.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel() { super(false); }
}
