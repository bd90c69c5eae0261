// Stand-in for Minecraft's ChatFormatting (host: Minecraft). Only the codes the mod uses.
package net.minecraft;

public enum ChatFormatting {
    GRAY, DARK_GRAY, WHITE, ITALIC
}
