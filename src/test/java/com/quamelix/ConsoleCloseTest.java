/*
 * Places a console, then closes its screen three ways in turn and checks both the block entity's
 * openPacket and the client-side ControllerIdHolder. State carries from one step to the next. The
 * 42 saved by the save button is read back on the next opening, Escape then stores 55, and the
 * reset button finally returns the console to the defaults.
 */
package com.quamelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quamelix.block.ControlConsoleBlockEntity;
import com.quamelix.network.OpenScheduleScreenPacket;
import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Job 9: save button and Escape send the local config and close; closing resets the holder; reset config clears it. */
class ConsoleCloseTest {
    @Test
    void saveEscapeAndResetConfigReachTheConsole() {
        Host host = Game.host();
        BlockPos pos = new BlockPos(200, 64, 0);
        host.serverPlayer.setPos(new Vec3(200.5, 64, 2.5));
        host.useItemOn("create_balloon:control_console", pos);
        ControlConsoleBlockEntity be = (ControlConsoleBlockEntity) host.serverLevel.getBlockEntity(pos);

        host.useBlock(pos);
        assertEquals(pos, ControllerIdHolder.getConsolePos());
        ControllerIdHolder.setLocalConfigEnabled(true);
        ControllerIdHolder.setLocalForwardSpeed(42);
        assertTrue(host.click(300, 204, 0)); // save button (leftPos+imageWidth-42, topPos+imageHeight-30)
        assertNull(host.mc.screen);
        OpenScheduleScreenPacket stored = be.openPacket();
        assertTrue(stored.localConfigEnabled());
        assertEquals(42, stored.localForwardSpeed());
        assertFalse(ControllerIdHolder.isBalloonScreenActive());
        assertNull(ControllerIdHolder.getConsolePos());
        // Closing resets the holder to its default forward speed of 10, even though the console
        // now stores 42.
        assertFalse(ControllerIdHolder.isLocalConfigEnabled());
        assertEquals(10, ControllerIdHolder.getLocalForwardSpeed());

        host.useBlock(pos);
        // Reopening loads the holder from the console's packet, so the saved 42 returns.
        assertEquals(42, ControllerIdHolder.getLocalForwardSpeed());
        ControllerIdHolder.setLocalForwardSpeed(55);
        assertTrue(host.key(256));
        assertNull(host.mc.screen);
        assertEquals(55, be.openPacket().localForwardSpeed());

        host.useBlock(pos);
        assertTrue(host.frame().strings.contains("Local Config: On"));
        host.release(107, 204, 0);
        assertTrue(host.frame().tooltips.contains("Reset Config"));
        assertTrue(host.click(107, 204, 0)); // Create's cyclic button, now reset config
        // Unlike save and Escape, reset leaves the screen open while still updating the console.
        assertNotNull(host.mc.screen);
        assertFalse(ControllerIdHolder.isLocalConfigEnabled());
        assertEquals(10, ControllerIdHolder.getLocalForwardSpeed());
        assertFalse(be.openPacket().localConfigEnabled());
        assertEquals(10, be.openPacket().localForwardSpeed());
        assertTrue(host.frame().strings.contains("Local Config: Off"));
        host.mc.setScreen(null);
    }
}
