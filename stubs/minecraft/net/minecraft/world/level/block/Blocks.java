// Stand-in for Minecraft's Blocks (host: Minecraft): air, what an empty position holds.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    private Blocks() {}
    public static final Block AIR = Registry.register(BuiltInRegistries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("minecraft", "air"), new Block(BlockBehaviour.Properties.of()));
}
