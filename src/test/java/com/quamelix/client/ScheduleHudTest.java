/*
 * Sends a broadcast text for one block position to the player, then opens Create's schedule
 * screen. It checks the strings of a drawn frame while the screen is open and again after the
 * screen is closed.
 */
package com.quamelix.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quamelix.Game;
import com.quamelix.network.TextSyncPacket;
import host.Host;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The HUD draws live broadcast texts only in game: not while a screen is open over it. */
class ScheduleHudTest {
    @Test
    void liveTextHiddenWhileAScreenIsOpen() {
        Host host = Game.host();
        BlockPos pos = new BlockPos(330, 64, 0);
        PacketDistributor.sendToPlayer(host.serverPlayer, new TextSyncPacket(pos, List.of("hud at 330"), host.clientLevel.getGameTime() + 5));
        host.openTrainSchedule();
        assertFalse(host.frame().strings.contains("hud at 330"));
        // Clearing the screen is enough to bring the text back on the next frame. Nothing is sent
        // again.
        host.mc.setScreen(null);
        assertTrue(host.frame().strings.contains("hud at 330"));
    }
}
