// Stand-in for Minecraft's StringRepresentable (host: Minecraft).
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
