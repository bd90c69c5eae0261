// Stand-in for Minecraft's NBT Tag (host: Minecraft).
package net.minecraft.nbt;

public interface Tag {
    byte TAG_COMPOUND = 10;
    byte TAG_LIST = 9;

    byte getId();

    Tag copy();
}
