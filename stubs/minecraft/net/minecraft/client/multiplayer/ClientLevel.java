// Stand-in for Minecraft's ClientLevel (host: Minecraft): the client side of the single-player world.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() { super(true); }
}
