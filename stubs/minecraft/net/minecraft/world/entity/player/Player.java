// Stand-in for Minecraft's Player (host: Minecraft).
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);

    /**
     * Unlike Minecraft's constructor, this one takes no game profile.
     */
    protected Player(Level level, Vec3 position) { super(level, position); }

    public Inventory getInventory() { return inventory; }
}
