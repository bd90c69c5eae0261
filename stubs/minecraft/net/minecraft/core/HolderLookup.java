// Stand-in for Minecraft's HolderLookup (host: Minecraft): the registry access passed to block entity saving.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
