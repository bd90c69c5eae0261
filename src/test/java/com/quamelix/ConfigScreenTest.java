package com.quamelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quamelix.client.CreateConfigScreen;
import host.Host;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Job 12: the mod list's config button opens the config screen; edits are saved to the config file; exit returns to the mod list. */
class ConfigScreenTest {
    private static void click(Host host, double x, double y) {
        assertTrue(host.click(x, y, 0), x + "," + y);
        host.release(x, y, 0);
    }

    @Test
    void editSaveAndExit() throws Exception {
        Host host = Game.host();
        int lift = ModConfigs.LIFT_FORCE.get(), ascend = ModConfigs.ASCEND_SPEED.get(), descend = ModConfigs.DESCEND_SPEED.get();
        boolean gyro = ModConfigs.GYRO_ENABLED.get();
        double strength = ModConfigs.GYRO_STRENGTH.get();
        ModConfigs.LIFT_FORCE.set(100); ModConfigs.ASCEND_SPEED.set(5); ModConfigs.DESCEND_SPEED.set(5);
        ModConfigs.GYRO_ENABLED.set(true); ModConfigs.GYRO_STRENGTH.set(50.0);
        try {
            host.openModConfig();
            assertInstanceOf(CreateConfigScreen.class, host.mc.screen);
            // Rows start at y 36 (24 apart); slider 225..293, value text 297.., reset 343..357.
            assertTrue(host.click(242, 46, 0)); // lift force slider at a quarter
            assertTrue(host.drag(259, 46, 0)); // dragged to half
            assertTrue(host.drag(259, 70, 0)); // drifting onto the ascend row still drags the lift slider
            host.release(259, 46, 0);
            assertTrue(host.wheel(250, 70, 1)); // ascend speed 5 -> 6
            click(host, 310, 94); // descend speed value: "5.0"
            for (int k : new int[]{259, 259, 259, 55, 257}) assertTrue(host.key(k)); // "7", Enter
            click(host, 310, 94);
            assertTrue(host.key(57));
            assertTrue(host.key(256)); // Escape drops "7.09"
            List<String> drawn = host.frame().strings;
            assertTrue(drawn.containsAll(List.of("升力容量", "5000.0", "6.0", "7.0")), drawn.toString());

            click(host, 72, 96); // gyro category
            assertTrue(host.frame().strings.contains("■ 开"));
            click(host, 230, 46); // gyro switch off
            click(host, 348, 70); // reset gyro strength
            drawn = host.frame().strings;
            assertTrue(drawn.containsAll(List.of("陀螺仪开关", "□ 关", "10.0")), drawn.toString());

            click(host, 250, 215); // save
            List<String> file = Files.readAllLines(host.configDir.resolve("create_balloon-common.toml"));
            assertTrue(file.containsAll(List.of("lift.liftForce = 5000", "lift.ascendSpeed = 6", "lift.descendSpeed = 7",
                    "gyro.gyroEnabled = false", "gyro.gyroStrength = 10.0")), file.toString());
            click(host, 320, 215); // exit
            assertInstanceOf(Host.ModListScreen.class, host.mc.screen);
        } finally {
            ModConfigs.LIFT_FORCE.set(lift); ModConfigs.ASCEND_SPEED.set(ascend); ModConfigs.DESCEND_SPEED.set(descend);
            ModConfigs.GYRO_ENABLED.set(gyro); ModConfigs.GYRO_STRENGTH.set(strength);
            ModConfigs.SPEC.save();
        }
    }
}
