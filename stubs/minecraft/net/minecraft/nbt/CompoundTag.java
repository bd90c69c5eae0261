// Stand-in for Minecraft's CompoundTag (host: Minecraft): named tags; missing or mistyped keys read as 0/""/empty.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override
    public CompoundTag copy() {
        CompoundTag t = new CompoundTag();
        tags.forEach((k, v) -> t.tags.put(k, v.copy()));
        return t;
    }

    public void put(String key, Tag tag) { tags.put(key, tag); }
    public void putByte(String key, byte v) { tags.put(key, new NumericTag((byte) 1, v)); }
    public void putBoolean(String key, boolean v) { putByte(key, (byte) (v ? 1 : 0)); }
    public void putInt(String key, int v) { tags.put(key, new NumericTag((byte) 3, v)); }
    public void putDouble(String key, double v) { tags.put(key, new NumericTag((byte) 6, v)); }
    public void putString(String key, String v) { tags.put(key, new StringTag(v)); }

    private Number number(String key) { return tags.get(key) instanceof NumericTag n ? n.value() : 0; }
    public byte getByte(String key) { return number(key).byteValue(); }
    public boolean getBoolean(String key) { return getByte(key) != 0; }
    public int getInt(String key) { return number(key).intValue(); }
    public double getDouble(String key) { return number(key).doubleValue(); }
    public String getString(String key) { return tags.get(key) instanceof StringTag s ? s.value() : ""; }
    /**
     * The type argument is ignored; Minecraft returns an empty list when the stored list's
     * elements are of another type.
     */
    public ListTag getList(String key, int type) { return tags.get(key) instanceof ListTag l ? l : new ListTag(); }

    @Override public String toString() { return tags.toString(); }
}
