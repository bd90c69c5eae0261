// Stand-in for Create's IconButton (host: Create): an 18x18 button showing an icon.
package com.simibubi.create.foundation.gui.widget;

import com.simibubi.create.foundation.gui.AllGuiTextures;
import com.simibubi.create.foundation.gui.AllIcons;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class IconButton extends AbstractSimiWidget {
    protected AllIcons icon;
    public boolean green;

    public IconButton(int x, int y, AllIcons icon) {
        super(x, y, 18, 18);
        this.icon = icon;
    }

    public void setToolTip(Component text) {
        toolTip.clear();
        toolTip.add(text);
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // No disabled or pressed look is drawn here, unlike Create's button, which checks its
        // active state and a held mouse button.
        boolean hovered = isMouseOver(mouseX, mouseY);
        (hovered ? AllGuiTextures.BUTTON_HOVER : green ? AllGuiTextures.BUTTON_GREEN : AllGuiTextures.BUTTON).render(g, x, y);
        icon.render(g, x + 1, y + 1);
        if (hovered && !toolTip.isEmpty()) g.renderTooltip(Minecraft.getInstance().font, toolTip.get(0), mouseX, mouseY);
    }
}
