// Stand-in for Minecraft's Component (host: Minecraft): chat and GUI text.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

public interface Component {
    ComponentContents getContents();

    String getString();

    /**
     * Drops all styling, unlike Minecraft, which keeps each character's style.
     */
    default FormattedCharSequence getVisualOrderText() {
        String s = getString();
        return () -> s;
    }

    static MutableComponent literal(String text) { return new MutableComponent(new PlainTextContents(text)); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(new TranslatableContents(key, args)); }

    static MutableComponent empty() { return literal(""); }
}
