// Stand-in for Create's AbstractSimiWidget (host: Create): a widget with a click callback and tooltip.
package com.simibubi.create.foundation.gui.widget;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class AbstractSimiWidget extends AbstractWidget {
    protected final List<Component> toolTip = new ArrayList<>();
    protected Runnable onClick = () -> {};

    protected AbstractSimiWidget(int x, int y, int width, int height) { super(x, y, width, height, Component.empty()); }

    public <T extends AbstractSimiWidget> T withCallback(Runnable cb) {
        this.onClick = cb;
        @SuppressWarnings("unchecked") T self = (T) this;
        return self;
    }

    /**
     * The click position is dropped; Create's widget also accepts a callback that receives it.
     */
    @Override
    public void onClick(double mx, double my) { onClick.run(); }
}
