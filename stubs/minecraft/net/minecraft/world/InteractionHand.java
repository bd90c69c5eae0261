// Stand-in for Minecraft's InteractionHand (host: Minecraft).
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
