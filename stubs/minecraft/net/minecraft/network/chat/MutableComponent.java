// Stand-in for Minecraft's MutableComponent (host: Minecraft): contents, styles and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private final Set<ChatFormatting> formats = EnumSet.noneOf(ChatFormatting.class);
    private Style style = Style.EMPTY;

    MutableComponent(ComponentContents contents) { this.contents = contents; }

    @Override public ComponentContents getContents() { return contents; }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(contents.text());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        this.formats.addAll(List.of(formats));
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    /**
     * Gives the plain text; Minecraft's toString shows the contents, siblings and style.
     */
    @Override public String toString() { return getString(); }
}
