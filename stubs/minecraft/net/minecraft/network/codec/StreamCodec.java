// Stand-in for Minecraft's StreamCodec (host: Minecraft): writes a value to a buffer and reads it back.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    V decode(B buf);

    void encode(B buf, V value);
}
