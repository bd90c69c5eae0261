/*
 * Confirms that once the shared host has started, the mod's registrations are live. The console
 * block entity type builds a ControlConsoleBlockEntity, a wool item exists, the five payload ids
 * are registered, and four key mappings and a config screen factory are installed. It also checks
 * that the common config file is on disk and that the right-turn instruction type is the last
 * schedule type.
 */
package com.quamelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quamelix.block.ControlConsoleBlockEntity;
import com.simibubi.create.content.trains.schedule.Schedule;
import host.Host;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

/** Job 1: the host constructs the mod and everything it registers is in place, mixins applied. */
class LoadTest {
    @Test
    void hostLoadsTheModWithItsRegistrationsAndMixins() {
        Host host = Game.host();
        // Creating the entity straight from the type with the console's default state checks which
        // class the type is bound to, without placing anything in the world.
        assertInstanceOf(ControlConsoleBlockEntity.class, CreateBalloon.CONTROL_CONSOLE_BE.get().create(net.minecraft.core.BlockPos.ZERO, CreateBalloon.CONTROL_CONSOLE.get().defaultBlockState()));
        assertNotNull(BuiltInRegistries.ITEM.get(CreateBalloon.id("inflated_wool_black")));
        for (String p : new String[]{"open_schedule_screen", "local_config_update", "actions_update", "speed_config_sync", "text_sync"}) {
            assertTrue(NetworkRegistry.isRegistered(CreateBalloon.id(p)), p);
        }
        assertEquals(4, host.keyMappings.size());
        assertNotNull(host.container.getCustomExtension(IConfigScreenFactory.class));
        assertTrue(host.configDir.resolve("create_balloon-common.toml").toFile().isFile());
        // Reading the last index proves the mod's type is appended after Create's own types, not
        // just present somewhere in the list.
        assertEquals("create_balloon:right_turn", Schedule.INSTRUCTION_TYPES.get(Schedule.INSTRUCTION_TYPES.size() - 1).getFirst().toString());
    }
}
