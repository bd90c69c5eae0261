// Stand-in for Minecraft's Style (host: Minecraft): the colour of a text component.
package net.minecraft.network.chat;

public record Style(Integer color) {
    public static final Style EMPTY = new Style(null);

    public Style withColor(int rgb) { return new Style(rgb); }
}
