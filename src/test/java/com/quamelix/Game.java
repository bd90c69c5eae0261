package com.quamelix;

import host.Host;
import java.nio.file.Files;
import net.minecraft.world.phys.Vec3;

/** The one host of the test run: the game constructs the mod once per process. */
public final class Game {
    private static Host host;

    private Game() {}

    public static synchronized Host host() {
        if (host == null) {
            try {
                host = new Host("com.quamelix.CreateBalloon", Files.createTempDirectory("balloon-game"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        host.mc.setScreen(null);
        host.serverPlayer.setPos(new Vec3(0.5, 64, 0.5));
        return host;
    }

    /** A left click: the button goes down and up at one place. */
    public static void tap(double x, double y) {
        host.click(x, y, 0);
        host.release(x, y, 0);
    }
}
