// Stand-in for Minecraft's numeric NBT tags (host: Minecraft): one class for byte, int, long and double.
package net.minecraft.nbt;

public record NumericTag(byte getId, Number value) implements Tag {
    @Override public Tag copy() { return this; }
    @Override public String toString() { return String.valueOf(value); }
}
