package com.quamelix;

import host.Host;
import java.nio.file.Files;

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
        return host;
    }
}
