// Stand-in for Create's AllIcons (host: Create): 16x16 icons on Create's icon sheet.
package com.simibubi.create.foundation.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class AllIcons {
    private static final ResourceLocation ICON_ATLAS = ResourceLocation.fromNamespaceAndPath("create", "textures/gui/icons.png");
    private static int next;

    public static final AllIcons
            I_CONFIRM = new AllIcons(),
            I_DISABLE = new AllIcons(),
            I_CONFIG_OPEN = new AllIcons(),
            I_SCHEMATIC = new AllIcons(),
            I_TRASH = new AllIcons(),
            I_ADD = new AllIcons(),
            I_REFRESH = new AllIcons();

    private final int iconX, iconY;

    /**
     * Icons are placed left to right in declaration order with no row breaks, unlike Create's,
     * which starts new rows.
     */
    private AllIcons() {
        iconX = next % 16 * 16;
        iconY = next++ / 16 * 16;
    }

    public void render(GuiGraphics g, int x, int y) { g.blit(ICON_ATLAS, x, y, iconX, iconY, 16, 16, 256, 256); }
}
