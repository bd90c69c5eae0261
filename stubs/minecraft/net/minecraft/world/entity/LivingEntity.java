// Stand-in for Minecraft's LivingEntity (host: Minecraft).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level, Vec3 position) { super(level, position); }
}
