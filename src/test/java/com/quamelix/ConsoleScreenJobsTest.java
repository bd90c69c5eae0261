package com.quamelix;

import static com.quamelix.Game.tap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.trains.schedule.ScheduleScreen;
import host.Host;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 2-8: a player places and uses control consoles and drives the balloon screen (GUI 427x240, leftPos 85, topPos 7). */
class ConsoleScreenJobsTest {
    private Host host;

    @BeforeEach
    void setUp() {
        host = Game.host();
    }

    @AfterEach
    void tearDown() {
        host.mc.setScreen(null);
        host.release(0, 0, 0);
        host.serverPlayer.setPos(new Vec3(0.5, 64, 0.5));
    }

    private BlockPos place(int x, int z) {
        BlockPos p = new BlockPos(x, 64, z);
        host.useItemOn("create_balloon:control_console", p);
        return p;
    }

    /** The player walks up to the console and uses it; returns the first frame. */
    private GuiGraphics open(BlockPos p) {
        host.mc.setScreen(null);
        host.serverPlayer.setPos(p.getCenter());
        host.useBlock(p);
        assertInstanceOf(ScheduleScreen.class, host.mc.screen);
        return host.frame();
    }

    /** What the server saved for the console at p. */
    private CompoundTag saved(BlockPos p) {
        for (CompoundTag t : host.saveAndReload()) if (t.getInt("x") == p.x() && t.getInt("z") == p.z() && t.getInt("y") == p.y()) return t;
        throw new AssertionError("no block entity at " + p);
    }

    private void keys(String s) { for (char c : s.toCharArray()) host.key(c == '\b' ? 259 : c); }

    private void doubleClickTitle() { tap(200, 15); tap(200, 15); }

    @Test
    void job2UsingTheSecondConsoleOpensTheBalloonScreenWithItsId() {
        BlockPos first = place(100, 0);
        BlockPos second = place(100, 2);
        int id = saved(second).getInt("controllerId"); // the save also reloads the world's id counter
        assertEquals(id - 1, saved(first).getInt("controllerId"));
        GuiGraphics g = open(second);
        assertTrue(g.strings.contains("Controller #" + id), g.strings.toString());
        assertEquals(second, ControllerIdHolder.getConsolePos());
        List<ItemStack> items = g.items;
        assertEquals(1, items.size());
        assertSame(CreateBalloon.CONTROL_CONSOLE_ITEM.get(), items.get(0).getItem());
        // Create's confirm (right bottom), reset and skip buttons are hidden: clicks on them reach nothing.
        for (int[] p : new int[][]{{300, 225}, {150, 205}, {170, 205}}) assertFalse(host.click(p[0], p[1], 0), p[0] + "," + p[1]);
        assertInstanceOf(ScheduleScreen.class, host.mc.screen);
        // The cyclic button stays, as reset config.
        host.release(110, 205, 0);
        assertTrue(host.frame().tooltips.contains("Reset Config"));
        open(first); // a console placed after opening an older one still gets a new id
        host.mc.setScreen(null);
        assertEquals(id + 1, saved(place(100, 4)).getInt("controllerId"));
    }

    @Test
    void job3DoubleClickTitleRenamesEnterKeepsEscapeCancelsBlankRestores() {
        BlockPos p = place(101, 0);
        open(p);
        String def = "Controller #" + saved(p).getInt("controllerId");
        tap(200, 40);  // add card, text mode, type into its text row
        tap(150, 78);
        tap(150, 78);
        tap(200, 78);
        host.type("Hi");
        tap(20, 120);  // a click outside the editor closes it: typing goes to the title again
        doubleClickTitle();
        host.type(" Alpha");
        host.key(257);
        assertTrue(host.frame().strings.contains(def + " Alpha"));
        doubleClickTitle();
        host.type("X");
        host.key(256);
        assertTrue(host.mc.screen != null && host.frame().strings.contains(def + " Alpha"));
        doubleClickTitle();
        keys("\b".repeat(32));
        tap(300, 150);
        assertTrue(host.frame().strings.contains(def));
        assertEquals(null, ControllerIdHolder.getCustomTitle());
        doubleClickTitle();
        host.type("Gamma");
        host.key(257);
        host.mc.setScreen(null);
        BlockPos next = place(101, 2);
        assertTrue(open(next).strings.contains("Controller #" + saved(next).getInt("controllerId")));
    }

    @Test
    void job4LocalConfigToggleIsStoredOnTheConsoleAndShownOnReopen() {
        BlockPos p = place(102, 0);
        assertTrue(open(p).strings.contains("Local Config: Off"));
        tap(131, 208);
        assertTrue(host.frame().strings.contains("Local Config: On"));
        assertTrue(saved(p).getBoolean("localConfigEnabled"));
        assertTrue(open(p).strings.contains("Local Config: On"));
    }

    @Test
    void job5MovementTabSetsLocalValuesOnTheConsoleAndGlobalConfigInTheFile() throws Exception {
        BlockPos p = place(103, 0);
        open(p);
        tap(131, 208); // local config on
        tap(70, 62);   // movement tab
        // Drag the forward bar's knob up: the value follows the mouse and is sent to the console.
        host.click(120, 147, 0);
        host.drag(120, 69, 0); // the frame drawn at the new mouse position moves the value
        host.release(120, 69, 0);
        assertEquals(512.0, saved(p).getDouble("localForwardSpeed"));
        // Click the forward value, type 77, Enter.
        tap(121, 185);
        keys("\b\b\b77");
        host.key(257);
        assertTrue(host.frame().strings.contains("77"));
        assertEquals(77.0, saved(p).getDouble("localForwardSpeed"));
        // Dragging the left turn slider's knob sends one update a frame, from the slider alone.
        int[] sent = {0};
        host.mc.join(host.clientLevel, host.player, new ClientPacketListener(host.serverPlayer) {
            @Override public void send(CustomPacketPayload payload) { sent[0]++; super.send(payload); }
        });
        try {
            host.click(232, 61, 0);
            sent[0] = 0;
            host.drag(250, 20, 0);
            assertEquals(1, sent[0]);
            host.release(250, 20, 0);
        } finally {
            host.mc.join(host.clientLevel, host.player, new ClientPacketListener(host.serverPlayer));
        }
        try {
            tap(131, 208); // local config off: the tab now edits the global config
            host.click(225, 151, 0); // a quarter along the envelope lift bar
            assertEquals(2500, ModConfigs.LIFT_FORCE.get());
            String file = Files.readString(host.configDir.resolve("create_balloon-common.toml"));
            assertTrue(file.contains("lift.liftForce = 2500"), file);
            assertEquals(77.0, saved(p).getDouble("localForwardSpeed"));
        } finally {
            ModConfigs.LIFT_FORCE.set(ModConfigs.LIFT_FORCE.getDefault());
            ModConfigs.SPEC.save();
        }
    }

    @Test
    void job6GyroTabTogglesAndTypesStrengthAndTheOctagonSpinsThenSettles() throws Exception {
        BlockPos p = place(104, 0);
        open(p);
        tap(131, 208); // local config on
        tap(70, 82);   // gyro tab
        tap(130, 150); // strength label: type 25, Enter
        keys("\b\b25");
        host.key(257);
        assertTrue(host.frame().strings.contains("Gyro Strength 25"));
        assertEquals(25.0, saved(p).getDouble("localGyroStrength"));
        Field angle = ScheduleScreen.class.getDeclaredField("createBalloon$gyroAngle");
        angle.setAccessible(true);
        host.tick(20);
        double spun = angle.getDouble(host.mc.screen);
        assertTrue(spun > 0.05, "spins while on: " + spun);
        tap(225, 130); // gyro off
        assertFalse(saved(p).getBoolean("localGyroEnabled"));
        host.tick(300);
        double settled = angle.getDouble(host.mc.screen);
        assertEquals(0, Math.IEEEremainder(settled, Math.PI / 4), 1e-9, "settles on a 45 degree mark: " + settled);
        assertTrue(settled > spun);
        host.tick(5);
        assertEquals(settled, angle.getDouble(host.mc.screen));
        try {
            tap(131, 208); // local config off: the switch flips the global gyro, saved to the config file
            tap(225, 130);
            assertTrue(Files.readAllLines(host.configDir.resolve("create_balloon-common.toml")).contains("gyro.gyroEnabled = false"));
        } finally {
            ModConfigs.GYRO_ENABLED.set(ModConfigs.GYRO_ENABLED.getDefault());
            ModConfigs.SPEC.save();
        }
    }

    @Test
    void job7ActionCardFromEditorRowsIsStoredOnTheConsole() {
        BlockPos p = place(105, 0);
        open(p);
        tap(200, 40);   // add card: editor with one action row
        tap(200, 78);   // action: Forward -> Backward
        tap(210, 130);  // add a row
        tap(150, 128);  // row 1: action -> config mode
        tap(250, 128);  // config value field: type 42, Enter
        keys("\b\b\b\b\b\b42");
        host.key(257);
        host.wheel(220, 100, -1); // signal mode single -> range
        host.wheel(250, 100, -1); // range from 1 -> 2
        GuiGraphics g = host.frame();
        assertTrue(g.strings.contains("Backward") && g.strings.contains("42"), g.strings.toString());
        tap(315, 100);  // confirm
        ListTag groups = saved(p).getList("scheduleGroups", 9);
        assertEquals(1, groups.size());
        ListTag rows = (ListTag) groups.get(0);
        assertEquals(2, rows.size());
        CompoundTag r0 = (CompoundTag) rows.get(0), r1 = (CompoundTag) rows.get(1);
        assertEquals(List.of(0, 1, 1, 2, 15), List.of(r0.getInt("mode"), r0.getInt("action"), r0.getInt("sigMode"), r0.getInt("ifrom"), r0.getInt("ito")));
        assertEquals(List.of(1, 0), List.of(r1.getInt("mode"), r1.getInt("cfgIdx")));
        assertEquals(42.0, r1.getDouble("cfgNum"));
        assertTrue(host.frame().strings.containsAll(List.of("Action:Backward \u21902-15", "Config Item:Lift Force=42")));
        tap(250, 80);   // copy the card
        assertEquals(2, saved(p).getList("scheduleGroups", 9).size());
        tap(290, 150);  // delete the copy
        assertEquals(1, saved(p).getList("scheduleGroups", 9).size());
        assertTrue(open(p).strings.contains("Config Item:Lift Force=42"));
        tap(200, 115);  // add a card below it, then delete that new card in its editor: the saved card stays
        tap(100, 100);
        assertEquals(1, saved(p).getList("scheduleGroups", 9).size());
    }

    @Test
    void job7ConfigValueEditedUnderACommaLocaleKeepsItsFraction() {
        open(place(109, 0));
        tap(200, 40);   // add card
        tap(150, 78);   // row 0: action -> config mode
        tap(250, 78);   // value field: type 2.5, Enter
        keys("\b\b\b\b\b\b2.5");
        host.key(257);
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            tap(250, 78); // the field starts from 2.5; type 7, Enter
            keys("7");
            host.key(257);
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(host.frame().strings.contains("2.6"), host.frame().strings.toString());
    }

    @Test
    void job8TypedCharactersWithASurrogatePairReachTheTextRow() {
        BlockPos p = place(106, 0);
        open(p);
        tap(200, 40);  // add card
        tap(150, 78);  // mode: action -> config
        tap(150, 78);  // config -> text
        tap(200, 78);  // edit the text
        host.type("Hi \uD83D\uDE00!\uD83C\uDF88");
        host.key(259); // Backspace removes the whole balloon
        assertTrue(host.frame().strings.contains("Hi \uD83D\uDE00!\u258A"));
        host.key(257);
        tap(315, 100); // confirm
        CompoundTag row = (CompoundTag) ((ListTag) saved(p).getList("scheduleGroups", 9).get(0)).get(0);
        assertEquals(2, row.getInt("mode"));
        assertEquals("Hi \uD83D\uDE00!", row.getString("text"));
    }
}
