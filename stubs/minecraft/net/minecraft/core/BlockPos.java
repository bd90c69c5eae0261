// Stand-in for Minecraft's BlockPos (host: Minecraft): an immutable block position.
package net.minecraft.core;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3;

public record BlockPos(int x, int y, int z) {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    /**
     * Writes three ints, 12 bytes; Minecraft's codec packs the position into one long.
     */
    public static final StreamCodec<FriendlyByteBuf, BlockPos> STREAM_CODEC = new StreamCodec<>() {
        @Override public BlockPos decode(FriendlyByteBuf buf) { return new BlockPos(buf.readInt(), buf.readInt(), buf.readInt()); }
        @Override public void encode(FriendlyByteBuf buf, BlockPos pos) { buf.writeInt(pos.x); buf.writeInt(pos.y); buf.writeInt(pos.z); }
    };

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public BlockPos immutable() { return this; }
    public Vec3 getCenter() { return new Vec3(x + 0.5, y + 0.5, z + 0.5); }
    public String toShortString() { return x + ", " + y + ", " + z; }
}
