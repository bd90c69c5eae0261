/*
 * Round-trips action entries through toGroups and fromGroups and reads unusual tags. All integer
 * fields and the text survive, configVal keeps only Boolean and Double values, and a null text
 * comes back empty. A bare compound reads as zero numbers, a null configVal and an empty text.
 * fromGroups returns an empty list for null, skips outer members that are not lists, and keeps
 * empty groups in place.
 */
package com.quamelix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import org.junit.jupiter.api.Test;

/** Rules of the card data: which config values survive a tag round trip, and how odd group lists read. */
class ActionEntryTest {
    private static ActionEntry entry(Object configVal, String text) {
        ActionEntry e = new ActionEntry();
        // Each field gets a distinct non-default value, so a dropped or swapped key shows up in
        // the comparison.
        e.mode = 1; e.action = 5; e.rotation = 1; e.signalMode = 1; e.signal = 7;
        e.intervalFrom = 3; e.intervalTo = 9; e.configIdx = 8; e.configVal = configVal; e.text = text;
        return e;
    }

    private static ActionEntry roundTrip(ActionEntry e) {
        // Wraps the entry as the only member of the only group, so it is read back at group 0,
        // index 0.
        return ActionEntry.fromGroups(ActionEntry.toGroups(List.of(List.of(e)))).get(0).get(0);
    }

    @Test
    void onlyBooleanAndDoubleConfigValuesSurviveAndMissingKeysReadAsZero() {
        ActionEntry b = roundTrip(entry(false, "hi"));
        assertEquals(Boolean.FALSE, b.configVal);
        assertEquals(List.of(1, 5, 1, 1, 7, 3, 9, 8), List.of(b.mode, b.action, b.rotation, b.signalMode, b.signal, b.intervalFrom, b.intervalTo, b.configIdx));
        assertEquals("hi", b.text);
        assertEquals(Double.valueOf(2.5), roundTrip(entry(2.5, "")).configVal);
        // An Integer 7 here and a String "7" below both come back null, so only Boolean and Double
        // keep their value.
        assertNull(roundTrip(entry(7, "")).configVal); // an Integer is dropped
        assertNull(roundTrip(entry("7", "")).configVal);
        assertEquals("", roundTrip(entry(null, null)).text);

        ActionEntry empty = ActionEntry.fromTag(new CompoundTag());
        assertEquals(List.of(0, 0, 0), List.of(empty.signal, empty.intervalFrom, empty.intervalTo));
        assertNull(empty.configVal);
        assertEquals("", empty.text);
    }

    @Test
    void nonListGroupsAreSkippedNonCompoundEntriesDroppedEmptyGroupsKept() {
        assertEquals(List.of(), ActionEntry.fromGroups(null));
        ListTag flat = new ListTag(); // entries stored without their group lists
        flat.add(entry(true, "a").toTag());
        // The compound sits directly in the outer list with no group around it, so it is skipped
        // and nothing is read.
        assertEquals(List.of(), ActionEntry.fromGroups(flat));

        ListTag nested = new ListTag(); // a group whose entries are lists
        nested.add(new ListTag());
        ListTag outer = ActionEntry.toGroups(List.of(List.of(), List.of(entry(1.0, "b"))));
        // Inserting the empty list at index 0 gives three groups: empty, empty, then one entry,
        // hence sizes 0, 0, 1.
        outer.add(0, nested);
        List<List<ActionEntry>> groups = ActionEntry.fromGroups(outer);
        assertEquals(List.of(0, 0, 1), groups.stream().map(List::size).toList());
        assertEquals("b", groups.get(2).get(0).text);
    }
}
