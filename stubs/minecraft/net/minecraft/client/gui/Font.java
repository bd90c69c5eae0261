// Stand-in for Minecraft's Font (host: Minecraft): fixed metrics, 6 px per character, 9 px lines.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    public int width(String s) { return s.codePointCount(0, s.length()) * 6; }
    public int width(FormattedCharSequence s) { return width(s.text()); }
    public int width(Component c) { return width(c.getString()); }
}
