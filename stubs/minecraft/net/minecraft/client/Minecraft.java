// Stand-in for Minecraft's client (host: Minecraft): the open screen, world, player, window and connection.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static Minecraft instance;
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler();
    private final Window window = new Window();
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    private ClientPacketListener connection;

    public Minecraft() { instance = this; }

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }

    public ClientPacketListener getConnection() { return connection; }

    /** Joins the world: what the host does when a single-player world is opened. */
    public void join(ClientLevel level, LocalPlayer player, ClientPacketListener connection) {
        this.level = level;
        this.player = player;
        this.connection = connection;
    }

    /**
     * Passing null just closes the screen here, whereas Minecraft opens the title screen when no
     * level is loaded, or the death screen for a dead player.
     */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }
}
