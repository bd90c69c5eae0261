// Stand-in for catnip's TextureSheetSegment (host: Create's catnip library): a region of a GUI texture.
package net.createmod.catnip.gui;

import net.minecraft.resources.ResourceLocation;

public interface TextureSheetSegment {
    ResourceLocation getLocation();
    int getStartX();
    int getStartY();
    int getWidth();
    int getHeight();
}
