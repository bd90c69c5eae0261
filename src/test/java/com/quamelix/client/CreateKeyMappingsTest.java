/*
 * Drives the two config key mappings by pressing and releasing the physical V and E keys through
 * KeyMapping.set, and reads CreateKeyMappings.configComboHeld after each change. It runs with both
 * keys bound, then with each one unbound in turn, then after an unbinding while held. The finally
 * block rebinds V and E and releases every key and mapping, so later tests in the shared game
 * start from a clean state.
 */
package com.quamelix.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.quamelix.Game;
import net.minecraft.client.KeyMapping;
import org.junit.jupiter.api.Test;

/** The config combo: both keys when both are bound, the bound one alone when one is, never when none is. */
class CreateKeyMappingsTest {
    private static final InputConstants.Key V = InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_V);
    private static final InputConstants.Key E = InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_E);

    /**
     * Sets the pressed state of both physical keys, then asks for the combo. The mappings bound to
     * V and E follow those keys through KeyMapping.set.
     */
    private static boolean held(boolean v, boolean e) {
        KeyMapping.set(V, v);
        KeyMapping.set(E, e);
        return CreateKeyMappings.configComboHeld();
    }

    @Test
    void comboFollowsWhichKeysAreBound() {
        Game.host();
        try {
            assertFalse(held(true, false));
            assertFalse(held(false, true));
            assertTrue(held(true, true));
            held(false, false);

            CreateKeyMappings.CONFIG_2.setKey(InputConstants.UNKNOWN);
            assertTrue(held(true, false));
            assertFalse(held(false, true));

            CreateKeyMappings.CONFIG_2.setKey(E);
            CreateKeyMappings.CONFIG_1.setKey(InputConstants.UNKNOWN);
            assertTrue(held(false, true));
            assertFalse(held(true, false));

            // Both keys are held, then CONFIG_2 is unbound without a release. With CONFIG_1 forced
            // down, the combo is still expected to read as not held.
            held(true, true);
            CreateKeyMappings.CONFIG_2.setKey(InputConstants.UNKNOWN); // unbound while held
            CreateKeyMappings.CONFIG_1.setDown(true);
            assertFalse(CreateKeyMappings.configComboHeld());
        } finally {
            CreateKeyMappings.CONFIG_1.setKey(V);
            CreateKeyMappings.CONFIG_2.setKey(E);
            held(false, false);
            CreateKeyMappings.CONFIG_1.setDown(false);
            CreateKeyMappings.CONFIG_2.setDown(false);
        }
    }
}
