// Stand-in for Minecraft's StringTag (host: Minecraft).
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    @Override public byte getId() { return 8; }
    @Override public Tag copy() { return this; }
    @Override public String toString() { return '"' + value + '"'; }
}
