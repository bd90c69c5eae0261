// Stand-in for Minecraft's Window (host: Minecraft): an 854x480 window at GUI scale 2, no display.
package com.mojang.blaze3d.platform;

public final class Window {
    private final long handle = 1L;
    private final int width = 854, height = 480, guiScale = 2;

    public long getWindow() { return handle; }
    public int getScreenHeight() { return height; }
    public int getGuiScaledWidth() { return width / guiScale; }
    public int getGuiScaledHeight() { return height / guiScale; }
    public double getGuiScale() { return guiScale; }
}
