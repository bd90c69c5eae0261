// Stand-in for Minecraft's ServerPlayer (host: Minecraft).
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level, Vec3 position) {
        super(level, position);
        level.players().add(this);
    }
}
