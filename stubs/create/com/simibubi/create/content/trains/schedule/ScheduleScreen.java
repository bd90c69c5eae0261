// Stand-in for Create's ScheduleScreen (host: Create): the train schedule editor. Draws an
// "add instruction" card that opens the instruction editor with the type options, the schedule item, and
// the confirm, cyclic, skip and reset buttons.
package com.simibubi.create.content.trains.schedule;

import com.simibubi.create.foundation.gui.AllGuiTextures;
import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.widget.IconButton;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class ScheduleScreen extends AbstractContainerScreen<ScheduleMenu> {
    private Schedule schedule = new Schedule();
    private IconButton confirmButton;
    private IconButton cyclicButton;
    private IconButton resetProgress;
    private IconButton skipProgress;
    private IScheduleInput editing;
    private List<? extends Component> editorTypeOptions;

    public ScheduleScreen(ScheduleMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        imageWidth = AllGuiTextures.SCHEDULE.getWidth();
        imageHeight = AllGuiTextures.SCHEDULE.getHeight();
    }

    @Override
    protected void init() {
        super.init();
        confirmButton = addRenderableWidget(new IconButton(leftPos + imageWidth - 42, topPos + imageHeight - 24, AllIcons.I_CONFIRM).withCallback(this::onClose));
        cyclicButton = addRenderableWidget(new IconButton(leftPos + 21, topPos + 196, AllIcons.I_REFRESH).withCallback(() -> schedule.cyclic = !schedule.cyclic));
        cyclicButton.green = schedule.cyclic;
        resetProgress = addRenderableWidget(new IconButton(leftPos + 62, topPos + 196, AllIcons.I_TRASH).withCallback(() -> schedule.savedProgress = 0));
        skipProgress = addRenderableWidget(new IconButton(leftPos + 82, topPos + 196, AllIcons.I_SCHEMATIC).withCallback(() -> schedule.savedProgress++));
    }

    @Override
    protected void containerTick() {
        super.containerTick();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        renderForeground(g, mouseX, mouseY, partialTick);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        AllGuiTextures.SCHEDULE.render(g, leftPos, topPos);
        renderSchedule(g, mouseX, mouseY, partialTick);
    }

    protected void renderSchedule(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        AllGuiTextures.SCHEDULE_CARD_NEW.render(g, leftPos + 25, topPos + 25);
    }

    protected void renderForeground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.drawString(font, title, leftPos + 4, topPos + 4, 0x505050, false);
        g.renderItem(menu.contentHolder, leftPos + imageWidth - 56, topPos + imageHeight - 56);
        if (editing != null) {
            for (int i = 0; i < editorTypeOptions.size(); i++) g.drawString(font, editorTypeOptions.get(i), leftPos + 40, topPos + 50 + i * 10, 0xFFFFFF, false);
        }
    }

    /**
     * The field, onClose and allowDeletion are ignored and only the type labels are kept, whereas
     * Create builds a full editor with input widgets.
     */
    protected void startEditing(IScheduleInput field, Consumer<Boolean> onClose, boolean allowDeletion) {
        editing = field;
        editorTypeOptions = Schedule.getTypeOptions(Schedule.INSTRUCTION_TYPES);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int y = topPos + 25;
        // Only a left click on the new-card strip opens the editor, always with the first
        // instruction type.
        if (editing == null && button == 0 && mouseX >= leftPos + 25 && mouseX < leftPos + 220 && mouseY >= y && mouseY < y + 22) {
            startEditing(Schedule.INSTRUCTION_TYPES.get(0).getSecond().get(), confirmed -> {}, false);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (editing != null && keyCode == 256) {
            editing = null;
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Closing saves nothing in this stub, whereas Create's screen sends the edited schedule to the
     * server when it is removed.
     */
    @Override
    public void removed() {
        super.removed();
    }
}
