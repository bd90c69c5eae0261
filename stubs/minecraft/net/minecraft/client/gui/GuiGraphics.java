// Stand-in for Minecraft's GuiGraphics (host: Minecraft): draws nothing; records the strings, tooltips and
// items drawn during one frame so that a run can print them.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public final List<String> strings = new ArrayList<>();
    public final List<String> tooltips = new ArrayList<>();
    public final List<ItemStack> items = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private int scissorDepth;

    public PoseStack pose() { return pose; }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        strings.add(text);
        return x + font.width(text);
    }

    public int drawString(Font font, String text, float x, float y, int color, boolean shadow) { return drawString(font, text, (int) x, (int) y, color, shadow); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return drawString(font, text.text(), x, y, color, shadow); }
    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text.getString(), x, y, color, true); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return drawString(font, text.getString(), x, y, color, shadow); }

    public void drawCenteredString(Font font, String text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color); }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawCenteredString(font, text.getString(), x, y, color); }

    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
        StringBuilder sb = new StringBuilder();
        for (FormattedCharSequence l : lines) sb.append(sb.length() == 0 ? "" : " | ").append(l.text());
        tooltips.add(sb.toString());
    }

    public void renderTooltip(Font font, Component text, int x, int y) { tooltips.add(text.getString()); }

    public void renderItem(ItemStack stack, int x, int y) { if (!stack.isEmpty()) items.add(stack); }

    /**
     * This body is empty, so nothing is filled; Minecraft's GuiGraphics draws the coloured
     * rectangle.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {}
    /**
     * This body is empty, so nothing is drawn, where Minecraft's GuiGraphics draws the texture
     * region.
     */
    public void blit(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int texW, int texH) {}
    public void blit(ResourceLocation tex, int x, int y, int w, int h, float u, float v, int uw, int vh, int texW, int texH) {}

    /**
     * This only counts nesting for the underflow check in disableScissor; Minecraft's
     * enableScissor also clips all later drawing to the rectangle until it is disabled.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) { scissorDepth++; }

    public void disableScissor() {
        if (scissorDepth == 0) throw new IllegalStateException("Scissor stack underflow");
        scissorDepth--;
    }
}
