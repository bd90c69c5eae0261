// Stand-in for Minecraft's EditBox (host: Minecraft): a one-line text field with a cursor.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int cursor;
    private int maxLength = 32;
    private boolean editable = true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        if (responder != null) responder.accept(value);
    }

    public void setEditable(boolean editable) { this.editable = editable; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    private boolean canConsumeInput() { return visible && isFocused() && editable; }

    private void replace(int from, int to, String s) {
        String next = value.substring(0, from) + s + value.substring(to);
        if (next.length() > maxLength) return;
        value = next;
        cursor = from + s.length();
        if (responder != null) responder.accept(value);
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput() || c < 0x20 || c == 0x7F || c == '\u00a7') return false;
        replace(cursor, cursor, String.valueOf(c));
        return true;
    }

    /**
     * Handles only Backspace, Delete, the arrows, Home and End, with no selection; Minecraft's
     * EditBox also handles Shift selection, Ctrl word moves and clipboard keys.
     */
    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (!canConsumeInput()) return false;
        switch (key) {
            case 259 -> { if (cursor > 0) replace(cursor - 1, cursor, ""); }
            case 261 -> { if (cursor < value.length()) replace(cursor, cursor + 1, ""); }
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> { return false; }
        }
        return true;
    }

    /**
     * Draws only the text in the default colour; unlike Minecraft's EditBox, no border,
     * background, cursor, selection or scrolling is drawn.
     */
    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.drawString(font, value, x + 4, y + (height - 8) / 2, 0xE0E0E0);
    }
}
