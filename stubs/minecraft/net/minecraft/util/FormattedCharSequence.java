// Stand-in for Minecraft's FormattedCharSequence (host: Minecraft): styled text ready to draw.
package net.minecraft.util;

public interface FormattedCharSequence {
    /** The plain characters of the sequence. */
    String text();
}
