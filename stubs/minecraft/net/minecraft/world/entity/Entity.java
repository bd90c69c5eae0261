// Stand-in for Minecraft's Entity (host: Minecraft): a level and a position.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final Level level;
    private Vec3 position;

    protected Entity(Level level, Vec3 position) {
        this.level = level;
        this.position = position;
    }

    public Level level() { return level; }
    public void setPos(Vec3 position) { this.position = position; }
    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }
}
