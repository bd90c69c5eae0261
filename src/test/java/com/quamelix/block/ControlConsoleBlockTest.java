/*
 * Loads one console with three cards of rows and powers it at a series of strengths, reading each
 * time which texts the client recorded for that console. Signal mode 0 needs the strength to equal
 * 5, mode 1 needs a strength from 3 to 7, and mode 2 fires at any strength. Action rows, config
 * rows, rows with empty text and signal mode 3 never show. A repeated strength or a fall to 0
 * records nothing.
 */
package com.quamelix.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.quamelix.ControllerIdHolder;
import com.quamelix.Game;
import com.quamelix.client.ActionEntry;
import com.quamelix.network.ActionsUpdatePacket;
import host.Host;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Which rows a redstone change broadcasts: signal condition by mode, text rows only, and only on a rise to a new strength. */
class ControlConsoleBlockTest {
    /**
     * Every row shares signal 5 and the interval 3 to 7, so only mode and signal mode decide which
     * rows match.
     */
    private static ActionEntry row(int mode, String text, int signalMode) {
        ActionEntry e = new ActionEntry();
        e.mode = mode; e.text = text; e.signalMode = signalMode;
        e.signal = 5; e.intervalFrom = 3; e.intervalTo = 7;
        return e;
    }

    private static List<String> signal(Host host, BlockPos pos, int strength) {
        // Clearing the stored texts first means a null result proves nothing arrived for this
        // change.
        ControllerIdHolder.setActiveConsoleTexts(pos, null);
        host.redstone(pos, strength);
        return ControllerIdHolder.getActiveConsoleTexts().get(pos);
    }

    @Test
    void signalConditionsPickTheTextRowsToBroadcast() {
        Host host = Game.host();
        BlockPos pos = new BlockPos(340, 64, 0);
        host.useItemOn("create_balloon:control_console", pos);
        try {
            host.serverPlayer.setPos(new Vec3(340.5, 64, 3.5));
            // The player stands beside the console while the update is sent and is put back at the
            // origin in finally.
            Minecraft.getInstance().getConnection().send(new ActionsUpdatePacket(pos, ActionEntry.toGroups(List.of(
                    List.of(row(2, "eq5", 0), row(0, "action row", 2), row(1, "config row", 2)),
                    List.of(row(2, "3..7", 1), row(2, "", 2), row(2, "odd mode", 3)),
                    List.of(row(2, "any", 2))))));
        } finally {
            host.serverPlayer.setPos(new Vec3(0.5, 64, 0.5));
        }
        assertEquals(List.of("eq5", "3..7", "any"), signal(host, pos, 5));
        assertNull(signal(host, pos, 5)); // unchanged strength: nothing sent
        assertEquals(List.of("3..7", "any"), signal(host, pos, 3));
        assertEquals(List.of("3..7", "any"), signal(host, pos, 7));
        // 8 lies outside 3 to 7 and differs from 5, so only the signal mode 2 row fires.
        assertEquals(List.of("any"), signal(host, pos, 8));
        assertEquals(List.of("any"), signal(host, pos, 2));
        assertNull(signal(host, pos, 0)); // falling to 0 sends nothing
        // After the drop to 0, rising to 1 counts as a new strength again, so the "any" row fires.
        assertEquals(List.of("any"), signal(host, pos, 1));
    }
}
