package com.quamelix;

import static com.quamelix.Game.tap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quamelix.block.ControlConsoleBlockEntity;
import com.quamelix.client.ActionEntry;
import java.util.List;

import com.quamelix.network.LocalConfigUpdatePacket;
import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Rules of the balloon screen's movement and gyro tabs: slider mappings and clamps, typed values. */
class BalloonScreenRulesTest {
    /** Drags the held mouse to (x, y); the screen follows the mouse on the next frame. */
    private static void dragTo(Host host, double x, double y) {
        host.drag(x, y, 0);
        host.frame();
    }

    private static void end(Host host, double x, double y) {
        host.release(x, y, 0);
        host.frame();
    }

    private static void keys(Host host, int... codes) {
        for (int k : codes) host.key(k);
    }

    /** A console storing the given local forward and turn-left speeds, opened with local config on. */
    private static void open(Host host, BlockPos pos, double forward, double turnLeft) {
        host.useItemOn("create_balloon:control_console", pos);
        try {
            host.serverPlayer.setPos(pos.getCenter());
            host.mc.getConnection().send(new LocalConfigUpdatePacket(pos, true, forward, 10, 5, 5, turnLeft, 30, 100,
                    3, 0.6, 5000, 10, 0.8, true));
        } finally {
            host.serverPlayer.setPos(new Vec3(0.5, 64, 0.5));
        }
        host.useBlock(pos);
    }

    @Test
    void speedTurnAndGyroSlidersMapAndClamp() {
        Host host = Game.host();
        open(host, new BlockPos(310, 64, 0), 5000, 500);
        tap(70, 60); // movement tab
        // A stored forward speed above 1000 puts its knob at the top of the bar, where it is grabbed.
        host.click(120, 33, 0);
        assertEquals(1000, ControllerIdHolder.getLocalForwardSpeed());
        dragTo(host, 120, 104); // half way: 25
        assertEquals(25, ControllerIdHolder.getLocalForwardSpeed());
        dragTo(host, 120, 111); // progress 449: 1 + 449 * 24 / 500
        assertEquals(22, ControllerIdHolder.getLocalForwardSpeed());
        dragTo(host, 120, 239); // below the bar
        assertEquals(1, ControllerIdHolder.getLocalForwardSpeed());
        end(host, 120, 239);

        host.click(163, 162, 0); // ascend knob at 5
        dragTo(host, 163, 69);
        assertEquals(62, ControllerIdHolder.getLocalAscendSpeed()); // 25 + 250 * 75 / 500
        dragTo(host, 163, 0);
        assertEquals(100, ControllerIdHolder.getLocalAscendSpeed());
        end(host, 163, 0);

        // A stored turn speed above 360 puts its knob at the right end of the slider.
        host.click(340, 61, 0);
        assertEquals(355, ControllerIdHolder.getLocalTurnLeftSpeed()); // progress 992
        dragTo(host, 306, 61);
        assertEquals(213, ControllerIdHolder.getLocalTurnLeftSpeed()); // progress 756: 60 + 256 * 300 / 500
        dragTo(host, 232, 61);
        assertEquals(29, ControllerIdHolder.getLocalTurnLeftSpeed()); // progress 243: 1 + 243 * 59 / 500
        dragTo(host, 100, 61);
        assertEquals(1, ControllerIdHolder.getLocalTurnLeftSpeed());
        end(host, 100, 61);

        tap(70, 80); // gyro tab
        host.click(164, 170, 0); // progress 249: 1 + 249 * 9 / 500 = 5.48, kept whole
        assertEquals(5, ControllerIdHolder.getLocalGyroStrength());
        dragTo(host, 266, 170); // progress 770: 10 + 270 * 20
        assertEquals(5410, ControllerIdHolder.getLocalGyroStrength());
        dragTo(host, 420, 170);
        assertEquals(10010, ControllerIdHolder.getLocalGyroStrength());
        end(host, 420, 170);
        tap(120, 150); // strength label: type a value
        keys(host, 259, 259, 259, 259, 259, 48, 257);
        assertEquals(1, ControllerIdHolder.getLocalGyroStrength());
        tap(120, 150);
        keys(host, 259, 57, 57, 57, 57, 57, 257);
        assertEquals(10010, ControllerIdHolder.getLocalGyroStrength());
        host.mc.setScreen(null);
    }

    @Test
    void typedSpeedsClampPerBar() {
        Host host = Game.host();
        open(host, new BlockPos(312, 64, 0), 10, 30);
        tap(70, 60); // movement tab
        tap(121, 185); // forward value "10"
        keys(host, 259, 259, 53, 48, 48, 48, 257);
        assertEquals(1000, ControllerIdHolder.getLocalForwardSpeed());
        tap(121, 185);
        keys(host, 259, 259, 259, 259, 45, 257); // "-" is no number: kept
        assertEquals(1000, ControllerIdHolder.getLocalForwardSpeed());
        tap(121, 185);
        keys(host, 259, 259, 259, 259, 48, 257);
        assertEquals(1, ControllerIdHolder.getLocalForwardSpeed());
        tap(163, 185); // ascend value "5"
        keys(host, 259, 49, 53, 48, 257);
        assertEquals(100, ControllerIdHolder.getLocalAscendSpeed());
        tap(200, 80); // turn right label
        keys(host, 259, 259, 52, 48, 48, 257);
        assertEquals(360, ControllerIdHolder.getLocalTurnRightSpeed());
        tap(253, 150);
        tap(253, 150); // double click on the lift value
        keys(host, 259, 259, 259, 48, 257);
        assertEquals(1, ControllerIdHolder.getLocalLiftPower());
        host.mc.setScreen(null);
    }

    @Test
    void actionEditorConfigValueCommit() {
        Host host = Game.host();
        BlockPos pos = new BlockPos(311, 64, 0);
        host.useItemOn("create_balloon:control_console", pos);
        host.useBlock(pos);
        tap(200, 40); // add a card
        tap(150, 80); // row 0 mode: config, item lift force (0..10000)
        int[] clear = {259, 259, 259, 259, 259, 259, 259, 259};
        tap(250, 80);
        keys(host, clear);
        keys(host, 50, 48, 48, 48, 48, 257); // 20000
        assertTrue(host.frame().strings.contains("10000"));
        tap(250, 80);
        keys(host, clear);
        keys(host, 46, 257); // "." is no number: kept
        assertTrue(host.frame().strings.contains("10000"));
        tap(250, 80);
        keys(host, clear);
        keys(host, 45, 53, 257); // -5

        tap(210, 128); // add row 1
        tap(150, 130); // row 1 mode: config
        for (int i = 0; i < 8; i++) tap(200, 130); // item 8: gyro enabled
        String[][] words = {{"off", "Off"}, {"yes", "On"}, {"maybe", "On"}, {"2", "On"}, {"0", "Off"}};
        for (String[] w : words) {
            tap(250, 130);
            keys(host, clear);
            for (char c : w[0].toUpperCase().toCharArray()) host.key(c);
            host.key(257);
            List<String> drawn = host.frame().strings;
            assertTrue(drawn.contains(w[1]), w[0] + " " + drawn);
        }
        try {
            host.serverPlayer.setPos(pos.getCenter());
            tap(315, 100); // confirm the card
        } finally {
            host.serverPlayer.setPos(new Vec3(0.5, 64, 0.5));
        }
        List<ActionEntry> card = ActionEntry.fromGroups(((ControlConsoleBlockEntity) host.serverLevel.getBlockEntity(pos)).getScheduleGroups()).get(0);
        assertEquals(List.of(0, 8), List.of(card.get(0).configIdx, card.get(1).configIdx));
        assertEquals(List.of(0.0, false), List.of(card.get(0).configVal, card.get(1).configVal));
        host.mc.setScreen(null);
    }
}
