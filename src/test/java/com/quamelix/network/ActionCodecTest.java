/*
 * Checks ActionCodec by writing ListTags built from ActionEntry groups and reading them back, and
 * by feeding it hand-built VarInt streams. The first test mixes valid groups with a group of
 * non-compound entries and a compound placed where a group should be. The second probes the count
 * limit at 4096 and 4097.
 */
package com.quamelix.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quamelix.client.ActionEntry;
import io.netty.buffer.Unpooled;
import java.util.List;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import org.junit.jupiter.api.Test;

/** Rules of the card wire format: round trips, placeholder rows that keep the reader in step, bad counts. */
class ActionCodecTest {
    /**
     * Writes the groups and reads them back from one buffer. Zero readable bytes afterwards shows
     * that the reader consumed exactly what the writer produced, which placeholder rows must keep
     * true.
     */
    private static ListTag roundTrip(ListTag groups) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        ActionCodec.writeGroups(buf, groups);
        ListTag read = ActionCodec.readGroups(buf);
        assertEquals(0, buf.readableBytes());
        return read;
    }

    /**
     * Gives each numeric field a distinct nonzero value, so a swapped or dropped field shows up in
     * the comparison.
     */
    private static ActionEntry entry(Object configVal, String text) {
        ActionEntry e = new ActionEntry();
        e.mode = 2; e.signalMode = 1; e.signal = 15; e.intervalFrom = 4; e.intervalTo = 12; e.configIdx = 3;
        e.configVal = configVal; e.text = text;
        return e;
    }

    /**
     * Builds raw input as a run of VarInts, for counts that the writer would not produce.
     */
    private static ListTag bytes(int... varInts) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        for (int v : varInts) buf.writeVarInt(v);
        return ActionCodec.readGroups(buf);
    }

    @Test
    void groupsRoundTripWithPlaceholdersForOddEntries() {
        ListTag nested = new ListTag(); // entries that are not compounds: one placeholder row each
        nested.add(new ListTag());
        nested.add(new ListTag());
        ListTag groups = ActionEntry.toGroups(List.of(List.of(entry(true, "up")), List.of(entry(0.25, "τ"), entry(9, ""))));
        // Inserted at index 1, so the groups become: one entry, the nested list, two entries, then
        // the compound added below. They read back with sizes 1, 2, 2, 0.
        groups.add(1, nested);
        groups.add(entry(false, "x").toTag()); // a group that is not a list: sent as an empty group

        List<List<ActionEntry>> read = ActionEntry.fromGroups(roundTrip(groups));
        assertEquals(List.of(1, 2, 2, 0), read.stream().map(List::size).toList());
        ActionEntry a = read.get(0).get(0);
        assertEquals(List.of(2, 1, 15, 4, 12, 3), List.of(a.mode, a.signalMode, a.signal, a.intervalFrom, a.intervalTo, a.configIdx));
        assertEquals(Boolean.TRUE, a.configVal);
        assertEquals("up", a.text);
        ActionEntry placeholder = read.get(1).get(1);
        assertEquals(List.of(0, 0, 0), List.of(placeholder.mode, placeholder.signal, placeholder.intervalTo));
        assertEquals("", placeholder.text);
        assertEquals(Double.valueOf(0.25), read.get(2).get(0).configVal);
        assertEquals("τ", read.get(2).get(0).text);
        // The int 9 comes back with no config value, unlike true and 0.25.
        assertEquals(null, read.get(2).get(1).configVal);
    }

    @Test
    void outOfRangeGroupAndRowCountsReadAsZero() {
        // A group count of 4097 reads as no groups. A row count of 4097 in a single group leaves
        // that group with no rows.
        assertEquals(0, bytes(4097).size());
        ListTag oneGroup = bytes(1, 4097);
        assertEquals(1, oneGroup.size());
        assertEquals(0, ((ListTag) oneGroup.get(0)).size());
        // One group count of 4096 followed by 4096 row counts of zero, 4097 VarInts in all.
        int[] edge = new int[4097];
        edge[0] = 4096; // 4096 empty groups is still in range
        assertEquals(4096, bytes(edge).size());
    }
}
