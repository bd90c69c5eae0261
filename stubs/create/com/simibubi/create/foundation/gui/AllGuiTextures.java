// Stand-in for Create's AllGuiTextures (host: Create): the GUI texture regions the schedule screen uses.
package com.simibubi.create.foundation.gui;

import net.createmod.catnip.gui.TextureSheetSegment;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Lists only the regions that the schedule screen and its buttons use; Create's enum holds many
 * more.
 */
public enum AllGuiTextures implements TextureSheetSegment {
    BUTTON("widgets", 0, 0, 18, 18),
    BUTTON_HOVER("widgets", 18, 0, 18, 18),
    BUTTON_GREEN("widgets", 72, 0, 18, 18),
    DATA_AREA_START("value_settings", 0, 0, 2, 18),
    DATA_AREA("value_settings", 2, 0, 16, 18),
    DATA_AREA_END("value_settings", 18, 0, 2, 18),
    SCHEDULE("schedule", 0, 0, 256, 226),
    SCHEDULE_CARD_DARK("schedule", 5, 233, 1, 1),
    SCHEDULE_CARD_MEDIUM("schedule", 6, 233, 1, 1),
    SCHEDULE_CARD_LIGHT("schedule", 7, 233, 1, 1),
    SCHEDULE_CARD_NEW("schedule", 0, 226, 24, 22),
    SCHEDULE_STRIP_DARK("schedule", 24, 226, 5, 1),
    SCHEDULE_STRIP_DOTTED("schedule", 29, 226, 5, 1),
    SCHEDULE_STRIP_END("schedule", 34, 226, 5, 1),
    SCHEDULE_EDITOR("schedule_2", 0, 0, 256, 89);

    private final ResourceLocation location;
    private final int startX, startY, width, height;

    AllGuiTextures(String sheet, int startX, int startY, int width, int height) {
        this.location = ResourceLocation.fromNamespaceAndPath("create", "textures/gui/" + sheet + ".png");
        this.startX = startX; this.startY = startY; this.width = width; this.height = height;
    }

    @Override public ResourceLocation getLocation() { return location; }
    @Override public int getStartX() { return startX; }
    @Override public int getStartY() { return startY; }
    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }

    public void render(GuiGraphics g, int x, int y) { g.blit(location, x, y, startX, startY, width, height, 256, 256); }
}
