/*
 * Opens the settings overview through the two config key mappings, which must both be down during
 * a tick. The screen then lists the forward speed set just before. Confirm and Escape each close
 * it to no screen, while back on an overview given a parent returns to that parent. The forward
 * speed and the screen are reset in finally because every test shares the one host.
 */
package com.quamelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quamelix.client.SettingsOverviewScreen;
import host.Host;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Job 13: holding the config keys in game opens the settings overview with the values in effect; confirm, Escape and back. */
class SettingsOverviewTest {
    /**
     * Sets both mappings together so a single tick sees the whole pair either down or up.
     */
    private static void hold(Host host, boolean down) {
        host.keyMapping("key.create_balloon.config1").setDown(down);
        host.keyMapping("key.create_balloon.config2").setDown(down);
    }

    private static void openByKeys(Host host) {
        hold(host, true);
        // One tick lets the client's key handling see the pair; releasing straight after leaves no
        // key held for later ticks or tests.
        host.tick(1);
        hold(host, false);
        assertInstanceOf(SettingsOverviewScreen.class, host.mc.screen);
    }

    @Test
    void keyComboOpensOverviewThatClosesAndGoesBack() {
        Host host = Game.host();
        int forward = ModConfigs.FORWARD_SPEED.get();
        ModConfigs.FORWARD_SPEED.set(77);
        try {
            host.keyMapping("key.create_balloon.config1").setDown(true);
            host.tick(1);
            assertNull(host.mc.screen); // one key of the bound pair is not enough
            openByKeys(host);
            List<String> drawn = host.frame().strings;
            // A value is drawn as the string right after its label, so it is read at the label's
            // index plus one.
            assertEquals("77", drawn.get(drawn.indexOf("Forward Speed") + 1), drawn.toString());
            assertTrue(drawn.containsAll(List.of("Settings Overview", "Log Level")), drawn.toString());
            assertTrue(host.click(100, 230, 0)); // confirm
            assertNull(host.mc.screen);
            openByKeys(host);
            assertTrue(host.key(256));
            assertNull(host.mc.screen);

            // Built by hand with a parent, as the mod list would do, so back has a screen to
            // return to.
            Host.ModListScreen parent = new Host.ModListScreen();
            host.mc.setScreen(new SettingsOverviewScreen(parent));
            assertTrue(host.click(250, 230, 0)); // back
            assertEquals(parent, host.mc.screen);
        } finally {
            ModConfigs.FORWARD_SPEED.set(forward);
            host.mc.setScreen(null);
        }
    }
}
