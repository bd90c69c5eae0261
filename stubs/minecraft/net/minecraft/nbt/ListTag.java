// Stand-in for Minecraft's ListTag (host: Minecraft): an ordered list of tags.
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
    @Override public byte getId() { return TAG_LIST; }

    @Override
    public ListTag copy() {
        ListTag t = new ListTag();
        for (Tag e : this) t.add(e.copy());
        return t;
    }
}
