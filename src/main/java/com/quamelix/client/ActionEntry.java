/*
 * Holds one action's settings as public mutable fields and converts them to and from NBT. toTag
 * and fromTag map each field to a short key, and toGroups and fromGroups nest those compounds as a
 * list of lists that keeps grouping and order.
 */
package com.quamelix.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class ActionEntry {
    public int mode = 0;
    public int action = 0;
    public int rotation = 0;
    public int signalMode = 0;
    public int signal = 1;
    public int intervalFrom = 1, intervalTo = 15;
    public int configIdx = 0; public Object configVal = null;
    public String text = "";

    /**
     * Copies field by field; configVal is shared by reference, not duplicated.
     */
    public ActionEntry copy() {
        ActionEntry e = new ActionEntry(); e.mode = mode; e.action = action; e.rotation = rotation;
        e.signalMode = signalMode; e.signal = signal;
        e.intervalFrom = intervalFrom; e.intervalTo = intervalTo;
        e.configIdx = configIdx; e.configVal = configVal; e.text = text; return e;
    }

    public CompoundTag toTag() {
        CompoundTag t = new CompoundTag();
        t.putInt("mode", mode); t.putInt("action", action); t.putInt("rot", rotation);
        t.putInt("sigMode", signalMode); t.putInt("sig", signal);
        t.putInt("ifrom", intervalFrom); t.putInt("ito", intervalTo);
        t.putInt("cfgIdx", configIdx);
        // configVal is stored only as a Boolean (cfgType 1) or a Double (cfgType 2); null or any
        // other type writes no cfgType and reads back as null.
        if (configVal instanceof Boolean b) { t.putByte("cfgType", (byte)1); t.putBoolean("cfgBool", b); }
        else if (configVal instanceof Double d) { t.putByte("cfgType", (byte)2); t.putDouble("cfgNum", d); }
        if (text != null) t.putString("text", text);
        return t;
    }
    public static ActionEntry fromTag(CompoundTag t) {
        ActionEntry e = new ActionEntry();
        // Missing keys read back as 0, so a tag without "sig" gives signal 0 rather than the field
        // default 1.
        e.mode = t.getInt("mode"); e.action = t.getInt("action"); e.rotation = t.getInt("rot");
        e.signalMode = t.getInt("sigMode"); e.signal = t.getInt("sig");
        e.intervalFrom = t.getInt("ifrom"); e.intervalTo = t.getInt("ito");
        e.configIdx = t.getInt("cfgIdx");
        byte ct = t.getByte("cfgType");
        if (ct == 1) e.configVal = t.getBoolean("cfgBool");
        else if (ct == 2) e.configVal = t.getDouble("cfgNum");
        // A null text is skipped on write and a missing key reads as "", so null comes back as an
        // empty string.
        e.text = t.getString("text"); return e;
    }
    public static ListTag toGroups(List<List<ActionEntry>> grps) {
        ListTag outer = new ListTag();
        for (List<ActionEntry> g : grps) { ListTag inner = new ListTag(); for (ActionEntry e : g) inner.add(e.toTag()); outer.add(inner); }
        return outer;
    }
    public static List<List<ActionEntry>> fromGroups(ListTag outer) {
        List<List<ActionEntry>> result = new ArrayList<>();
        // Null input gives an empty list; outer elements that aren't lists and inner elements that
        // aren't compounds are skipped, while empty groups are kept.
        if (outer == null) return result;
        for (int i = 0; i < outer.size(); i++) {
            if (outer.get(i) instanceof ListTag inner) {
                List<ActionEntry> g = new ArrayList<>();
                for (int j = 0; j < inner.size(); j++) {
                    if (inner.get(j) instanceof CompoundTag ct) g.add(fromTag(ct));
                }
                result.add(g);
            }
        }
        return result;
    }
}
