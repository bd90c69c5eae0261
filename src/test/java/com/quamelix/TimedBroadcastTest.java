/*
 * Places a console and sends it two one-row text cards through the client connection, one for
 * signal 7 and one for signal 3. It then powers the console at strength 7. Only the text for
 * signal 7 appears in the next frame. That text is still drawn after TEXT_DISPLAY_TICKS ticks and
 * is gone one tick later.
 */
package com.quamelix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quamelix.block.ControlConsoleBlock;
import com.quamelix.client.ActionEntry;
import com.quamelix.network.ActionsUpdatePacket;
import host.Host;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Job 11: a redstone signal runs the matching text rows of a console's cards; the HUD shows them until their end tick. */
class TimedBroadcastTest {
    /**
     * Mode 2 marks a text row; every field not set here keeps its default.
     */
    private static ActionEntry text(String text, int signal) {
        ActionEntry e = new ActionEntry();
        e.mode = 2;
        e.text = text;
        e.signal = signal;
        return e;
    }

    @Test
    void signalBroadcastsMatchingTextsUntilTheirEndTick() {
        Host host = Game.host();
        BlockPos pos = new BlockPos(220, 64, 0);
        host.serverPlayer.setPos(new Vec3(220.5, 64, 10.5));
        host.useItemOn("create_balloon:control_console", pos);
        Minecraft.getInstance().getConnection().send(new ActionsUpdatePacket(pos,
                ActionEntry.toGroups(List.of(List.of(text("Lift off at 220", 7)), List.of(text("Never at 220", 3))))));

        host.redstone(pos, 7);
        List<String> hud = host.frame().strings;
        assertTrue(hud.contains("Lift off at 220"), hud.toString());
        assertFalse(hud.contains("Never at 220"));
        // The text survives exactly TEXT_DISPLAY_TICKS ticks and the next tick clears it, which
        // pins the end tick to the signal tick plus that count.
        host.tick(ControlConsoleBlock.TEXT_DISPLAY_TICKS);
        assertTrue(host.frame().strings.contains("Lift off at 220"));
        host.tick(1);
        assertFalse(host.frame().strings.contains("Lift off at 220"));
    }
}
