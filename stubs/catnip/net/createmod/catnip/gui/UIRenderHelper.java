// Stand-in for catnip's UIRenderHelper (host: Create's catnip library): stretches a texture region over a box.
package net.createmod.catnip.gui;

import net.minecraft.client.gui.GuiGraphics;

public final class UIRenderHelper {
    private UIRenderHelper() {}

    public static void drawStretched(GuiGraphics g, int left, int top, int w, int h, int z, TextureSheetSegment tex) {
        g.blit(tex.getLocation(), left, top, w, h, tex.getStartX(), tex.getStartY(), tex.getWidth(), tex.getHeight(), 256, 256);
    }
}
