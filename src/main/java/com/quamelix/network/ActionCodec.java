/*
 * Binary encoding of schedule action groups, shared by the packets that carry them. A group list
 * is written as a count of groups, then for each group a count of rows, each row a fixed run of
 * fields plus one optional config value selected by its cfgType byte. The reader mirrors the
 * writer field for field, so any change to one must be made to the other in the same order.
 */
package com.quamelix.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;

public class ActionCodec {
    private ActionCodec() {}

    public static void writeGroups(FriendlyByteBuf buf, ListTag groups) {
        buf.writeVarInt(groups.size());
        for (Tag item : groups) {
            // A group entry that is not a list is sent as an empty group, which keeps the outer
            // count accurate.
            ListTag inner = (item instanceof ListTag l) ? l : new ListTag();
            buf.writeVarInt(inner.size());
            for (Tag row : inner) {
                if (row instanceof CompoundTag t) {
                    // writeByte keeps only the low 8 bits and readByte returns them signed, so
                    // values must stay within -128..127; for example, 200 would come back as -56.
                    buf.writeByte(t.getInt("mode"));
                    buf.writeByte(t.getInt("action"));
                    buf.writeByte(t.getInt("rot"));
                    buf.writeByte(t.getInt("sigMode"));
                    buf.writeByte(t.getInt("sig"));
                    buf.writeByte(t.getInt("ifrom"));
                    buf.writeByte(t.getInt("ito"));
                    buf.writeInt(t.getInt("cfgIdx"));
                    // cfgType decides what follows: 1 adds a boolean, 2 adds a double, and any
                    // other value adds nothing.
                    byte ct = t.getByte("cfgType");
                    buf.writeByte(ct);
                    if (ct == 1) buf.writeBoolean(t.getBoolean("cfgBool"));
                    else if (ct == 2) buf.writeDouble(t.getDouble("cfgNum"));
                    buf.writeUtf(t.getString("text"));
                } else {
                    // Placeholder row so the reader stays in sync
                    buf.writeByte(0); buf.writeByte(0); buf.writeByte(0);
                    buf.writeByte(0); buf.writeByte(0); buf.writeByte(0);
                    buf.writeByte(0); buf.writeInt(0); buf.writeByte(0);
                    buf.writeUtf("");
                }
            }
        }
    }

    /**
     * Rebuilds the nested ListTag of CompoundTags using the same keys and order that writeGroups
     * uses.
     */
    public static ListTag readGroups(FriendlyByteBuf buf) {
        ListTag outer = new ListTag();
        int g = buf.readVarInt();
        // Group and row counts outside 0..4096 are read as zero, which caps how many tags one
        // packet can create.
        if (g < 0 || g > 4096) g = 0;
        for (int i = 0; i < g; i++) {
            ListTag inner = new ListTag();
            int r = buf.readVarInt();
            if (r < 0 || r > 4096) r = 0;
            for (int j = 0; j < r; j++) {
                CompoundTag t = new CompoundTag();
                t.putInt("mode", buf.readByte());
                t.putInt("action", buf.readByte());
                t.putInt("rot", buf.readByte());
                t.putInt("sigMode", buf.readByte());
                t.putInt("sig", buf.readByte());
                t.putInt("ifrom", buf.readByte());
                t.putInt("ito", buf.readByte());
                t.putInt("cfgIdx", buf.readInt());
                byte ct = buf.readByte();
                t.putByte("cfgType", ct);
                // The optional value is read only for the same cfgType cases the writer emits, so
                // the next row's fields stay aligned.
                if (ct == 1) t.putBoolean("cfgBool", buf.readBoolean());
                else if (ct == 2) t.putDouble("cfgNum", buf.readDouble());
                t.putString("text", buf.readUtf());
                inner.add(t);
            }
            outer.add(inner);
        }
        return outer;
    }
}
