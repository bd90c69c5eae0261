// Stand-in for Minecraft's FriendlyByteBuf (host: Minecraft) over a Netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public void writeVarInt(int v) {
        while ((v & ~0x7F) != 0) { source.writeByte((v & 0x7F) | 0x80); v >>>= 7; }
        source.writeByte(v);
    }

    public int readVarInt() {
        int v = 0, shift = 0;
        byte b;
        do {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            b = source.readByte();
            v |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return v;
    }

    public void writeUtf(String s) { writeUtf(s, 32767); }

    public void writeUtf(String s, int maxLength) {
        // Minecraft throws Netty's EncoderException for a string over the limit; this stub throws
        // IllegalArgumentException.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (" + s.length() + " > " + maxLength + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(b.length);
        source.writeBytes(b);
    }

    public String readUtf() { return readUtf(32767); }

    public String readUtf(int maxLength) {
        int n = readVarInt();
        // Minecraft throws Netty's DecoderException for a negative or oversized length; this stub
        // throws IllegalArgumentException.
        if (n < 0 || n > maxLength * 3) throw new IllegalArgumentException("String too big (" + n + " bytes)");
        String s = source.readCharSequence(n, StandardCharsets.UTF_8).toString();
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public void writeByte(int v) { source.writeByte(v); }
    public byte readByte() { return source.readByte(); }
    public void writeBoolean(boolean v) { source.writeBoolean(v); }
    public boolean readBoolean() { return source.readBoolean(); }
    public void writeInt(int v) { source.writeInt(v); }
    public int readInt() { return source.readInt(); }
    public void writeLong(long v) { source.writeLong(v); }
    public long readLong() { return source.readLong(); }
    public void writeDouble(double v) { source.writeDouble(v); }
    public double readDouble() { return source.readDouble(); }
    public int readableBytes() { return source.readableBytes(); }
}
