package com.quamelix.mixin;
import com.quamelix.ControllerIdHolder;
import com.simibubi.create.content.trains.schedule.ScheduleMenu;
import com.simibubi.create.content.trains.schedule.ScheduleScreen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = ScheduleScreen.class, remap = false)
public abstract class ScheduleScreenMixin extends AbstractContainerScreen<ScheduleMenu> {

    private static final Logger createBalloon$LOGGER = LoggerFactory.getLogger("CreateBalloon");
    /**
     * The stack starts empty, so the hand-drawn torch fallback is used until a stack is assigned.
     */
    @Unique private ItemStack createBalloon$redstoneTorchStack = ItemStack.EMPTY;

    // ── Action editor state ───────────────────────────────────────────────────
    @Unique private boolean createBalloon$configEditActive = false;
    @Unique private String createBalloon$configEditBuf     = "";
    @Unique private int createBalloon$activeRow       = 0;
    @Unique private double createBalloon$editScrollSmooth = 0;
    @Unique private int createBalloon$selectedRotation       = 0;  // 0=left, 1=right
    @Unique private int createBalloon$redstoneSignal         = 1;  // 1-15
    @Unique private int createBalloon$signalMode             = 0;  // 0=single, 1=range, 2=all
    @Unique private int createBalloon$intervalFrom           = 1;
    @Unique private int createBalloon$intervalTo             = 15;
    @Unique private int createBalloon$hoveredRow             = -1;

    @Unique
    private void createBalloon$renderActionEditor(GuiGraphics g, int mouseX, int mouseY) {
        g.pose().pushPose();
        // Moving 500 toward the viewer makes the editor and its tooltips cover the schedule screen
        // drawn beneath it.
        g.pose().translate(0, 0, 500);
        int ex = leftPos - 2, ey = topPos + 40, ew = imageWidth + 4;
        int eh = createBalloon$editEditorH();
        try {
            // Create's texture is reached by reflection. If the lookup fails, the error is logged,
            // the editor background is left undrawn, and the rest of the editor still renders.
            Class<?> allGui = Class.forName("com.simibubi.create.foundation.gui.AllGuiTextures");
            Object schedEditor = allGui.getField("SCHEDULE_EDITOR").get(null);
            schedEditor.getClass().getMethod("render", GuiGraphics.class, int.class, int.class).invoke(schedEditor, g, ex, ey);
        } catch (Exception e) {
            createBalloon$LOGGER.error("SCHEDULE_EDITOR render failed", e);
        }

        // ── Scrollable entry list (row 0 is always drawn, the others only when visible) ──
        createBalloon$hoveredRow = -1;
        int N  = createBalloon$editRowCount();
        // Save full config-edit state so editing one row doesn't bleed into others.
        boolean cfgEd   = createBalloon$configEditActive;
        String  cfgBuf  = createBalloon$configEditBuf;
        boolean txtEd   = ControllerIdHolder.textEditActive;
        String  txtBuf  = ControllerIdHolder.textEditBuf;
        int     editingRow = createBalloon$activeRow;
        int vt = createBalloon$editViewTop(), vb = vt + createBalloon$editViewH();
        for (int i = 0; i < N; i++) {
            int ry = createBalloon$editRowY(i);
            // Row 0 is drawn even when scrolled out of view. Any other row is skipped once its
            // 16-pixel band lies wholly outside the view window [vt, vb).
            if (i > 0 && (ry + 16 <= vt || ry >= vb)) continue;
            // renderEditRow draws from the shared editor fields, so each visible row is made the
            // active row and loaded before it is drawn.
            createBalloon$activeRow = i;
            createBalloon$loadEditRow();
            // Only the row being edited keeps its config-edit state.
            if (i == editingRow) {
                createBalloon$configEditActive = cfgEd;
                createBalloon$configEditBuf     = cfgBuf;
                ControllerIdHolder.textEditActive = txtEd;
                ControllerIdHolder.textEditBuf     = txtBuf;
            }
            createBalloon$renderEditRow(g, mouseX, mouseY, ry, 16, i);
        }
        // Restore original active row and re-load its config-edit state.
        createBalloon$activeRow = editingRow;
        createBalloon$loadEditRow();
        createBalloon$configEditActive = cfgEd;
        createBalloon$configEditBuf     = cfgBuf;
        ControllerIdHolder.textEditActive = txtEd;
        ControllerIdHolder.textEditBuf     = txtBuf;
        int maxS = createBalloon$editMaxScroll();
        if (maxS > 0) {
            int sbX = leftPos + 242, sbY = vt, sbH = vb - vt;
            g.fill(sbX, sbY, sbX + 3, sbY + sbH, 0x33FFFFFF);
            // The thumb size is in proportion to how much of the list is visible, with a floor of
            // 10 pixels. For example, sbH = 100 and maxS = 100 give a thumb of 100*100/200 = 50.
            int thumbH = Math.max(10, sbH * sbH / (sbH + maxS));
            // The smoothed scroll value is truncated and clamped to [0, maxS], so a value past
            // either end never pushes the thumb off the track.
            int scrollNow = Math.max(0, Math.min((int) createBalloon$editScrollSmooth, maxS));
            // Dividing by maxS is safe because this block runs only when maxS > 0. With sbH = 100,
            // thumbH = 50 and scrollNow = maxS, the thumb sits at sbY + 50.
            int thumbY = sbY + Math.max(0, Math.min(sbH - thumbH, (sbH - thumbH) * scrollNow / maxS));
            g.fill(sbX, thumbY, sbX + 3, thumbY + thumbH, 0x88D5C368);
            // The hover area is 6 pixels wide, twice the 3-pixel bar, which makes the tooltip
            // easier to hit.
            if (mouseX >= sbX && mouseX < sbX + 6 && mouseY >= sbY && mouseY < sbY + sbH) {
                java.util.List<net.minecraft.util.FormattedCharSequence> tip = new java.util.ArrayList<>();
                tip.add(Component.translatable("create_balloon.action_editor.scroll_list").withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
                g.renderTooltip(font, tip, mouseX, mouseY);
            }
        }

        int row2Y  = createBalloon$editRow2Y();
        int row2H  = 16;

        // 1. Signal Row (Torch + Config)
        int torchX = leftPos + 30 + 16 + 4 + 4;
        int torchSize = 16;
        // The same two-rectangle torch is drawn when there is no stack and when renderItem throws,
        // so the row never shows a gap.
        if (!createBalloon$redstoneTorchStack.isEmpty()) {
            try {
                g.renderItem(createBalloon$redstoneTorchStack, torchX, row2Y);
            } catch (Exception e) {
                createBalloon$LOGGER.error("Torch renderItem failed", e);
                g.fill(torchX + 7, row2Y + 6, torchX + 9, row2Y + 14, 0xFF8B4513);
                g.fill(torchX + 5, row2Y + 2, torchX + 11, row2Y + 6, 0xFFFF0000);
            }
        } else {
            g.fill(torchX + 7, row2Y + 6, torchX + 9, row2Y + 14, 0xFF8B4513);
            g.fill(torchX + 5, row2Y + 2, torchX + 11, row2Y + 6, 0xFFFF0000);
        }

        if (mouseX >= torchX && mouseX < torchX + torchSize && mouseY >= row2Y && mouseY < row2Y + row2H) {
            createBalloon$hoveredRow = 1;
            java.util.List<net.minecraft.util.FormattedCharSequence> tip = new java.util.ArrayList<>();
            tip.add(Component.translatable("create_balloon.action_editor.configure_signal").withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
            g.renderTooltip(font, tip, mouseX, mouseY);
        }

        int row2X = torchX + torchSize + 4;
        int row2W = 124; // 54 -> 224 = 170 width, minus 46 remaining = 124 for this row
        
        // Draw row background
        createBalloon$drawRowBackground(g, row2X, row2Y, row2W, row2H);

        // Rotation Box
        int dirW = 50;
        g.fill(row2X + dirW, row2Y + 2, row2X + dirW + 1, row2Y + row2H - 2, 0xFF6F6F6F);

        String rotText = (createBalloon$selectedRotation == 0) ? Component.translatable("create_balloon.action_editor.left").getString() : Component.translatable("create_balloon.action_editor.right").getString();
        String rsVal = (createBalloon$signalMode == 2) ? Component.translatable("create_balloon.action_editor.all").getString() : String.valueOf(createBalloon$redstoneSignal);

        int modeLabelW = 32;
        int rsX = row2X + dirW;

        // Signal Box
        String modeLabel = (createBalloon$signalMode == 0) ? Component.translatable("create_balloon.action_editor.single").getString()
                        : (createBalloon$signalMode == 1) ? Component.translatable("create_balloon.action_editor.range").getString()
                        : Component.translatable("create_balloon.action_editor.all").getString();

        // The label is centred in the 50-pixel rotation box at its midpoint minus half the text
        // width. Integer division can shift it left by one pixel.
        g.drawString(font, rotText, (float) (row2X + dirW / 2 - font.width(rotText) / 2), (float) (row2Y + 4), 0xFFFFFF, false);
        g.drawString(font, modeLabel, (float) (rsX + modeLabelW / 2 - font.width(modeLabel) / 2), (float) (row2Y + 4), 0xFFFFFF, false);
        
        int valueX = rsX + modeLabelW;
        // With row2W = 124, dirW = 50 and modeLabelW = 32, the value area is 42 pixels wide.
        int valueW = row2W - dirW - modeLabelW;
        if (createBalloon$signalMode == 1) {
            String fromTxt = String.valueOf(createBalloon$intervalFrom);
            String toTxt   = String.valueOf(createBalloon$intervalTo);
            // In range mode the value area is split into two halves, one per endpoint. For a width
            // of 42 each half is 21, and the "to" half starts at valueX + 21.
            int subHalf = valueW / 2;
            g.drawString(font, fromTxt, (float) (valueX + subHalf/2 - font.width(fromTxt) / 2), (float) (row2Y + 4), 0xFFFFFF, false);
            g.drawString(font, toTxt, (float) (valueX + subHalf + (valueW - subHalf)/2 - font.width(toTxt) / 2), (float) (row2Y + 4), 0xFFFFFF, false);
        } else {
            g.drawString(font, rsVal, (float) (valueX + valueW / 2 - font.width(rsVal) / 2), (float) (row2Y + 4), 0xFFFFFF, false);
        }
        
        // The rotation box is checked first. The else-if sends the rest of the row, the mode label
        // and the value area, to the signal tooltip.
        if (mouseX >= row2X && mouseX < row2X + dirW && mouseY >= row2Y && mouseY < row2Y + row2H) {
            createBalloon$hoveredRow = 1;
            java.util.List<net.minecraft.util.FormattedCharSequence> tip = new java.util.ArrayList<>();
            tip.add(Component.translatable("create_balloon.action_editor.rotation").withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
            String leftName = Component.translatable("create_balloon.action_editor.left").getString();
            String rightName = Component.translatable("create_balloon.action_editor.right").getString();

            if (createBalloon$selectedRotation == 0) {
                tip.add(Component.literal("-> " + leftName).withStyle(net.minecraft.ChatFormatting.WHITE).getVisualOrderText());
            } else {
                tip.add(Component.literal("> " + leftName).withStyle(net.minecraft.ChatFormatting.GRAY).getVisualOrderText());
            }
            if (createBalloon$selectedRotation == 1) {
                tip.add(Component.literal("-> " + rightName).withStyle(net.minecraft.ChatFormatting.WHITE).getVisualOrderText());
            } else {
                tip.add(Component.literal("> " + rightName).withStyle(net.minecraft.ChatFormatting.GRAY).getVisualOrderText());
            }
            tip.add(Component.literal("").getVisualOrderText());
            tip.add(Component.translatable("create_balloon.action_editor.scroll_hint").withStyle(net.minecraft.ChatFormatting.ITALIC, net.minecraft.ChatFormatting.DARK_GRAY).getVisualOrderText());
            g.renderTooltip(font, tip, mouseX, mouseY);
        } else if (mouseX >= row2X + dirW && mouseX <= row2X + row2W && mouseY >= row2Y && mouseY < row2Y + row2H) {
            createBalloon$hoveredRow = 2;
            java.util.List<net.minecraft.util.FormattedCharSequence> tip = new java.util.ArrayList<>();
            // The leftmost modeLabelW pixels of the signal box hold the mode label. The pixels to
            // its right hold the value.
            if (mouseX < row2X + dirW + modeLabelW) {
                tip.add(Component.translatable("create_balloon.action_editor.signal_mode").withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
                String[] modeNames = {Component.translatable("create_balloon.action_editor.single").getString(),
                    Component.translatable("create_balloon.action_editor.range").getString(),
                    Component.translatable("create_balloon.action_editor.all").getString()};
                // Three modes match signalMode values 0 to 2. The current mode gets an arrow and
                // white text, and the others are grey.
                for (int m = 0; m < 3; m++) {
                    if (m == createBalloon$signalMode) tip.add(Component.literal("-> " + modeNames[m]).withStyle(net.minecraft.ChatFormatting.WHITE).getVisualOrderText());
                    else tip.add(Component.literal("> " + modeNames[m]).withStyle(net.minecraft.ChatFormatting.GRAY).getVisualOrderText());
                }
                tip.add(Component.literal("").getVisualOrderText());
                tip.add(Component.translatable("create_balloon.action_editor.scroll_switch").withStyle(net.minecraft.ChatFormatting.ITALIC, net.minecraft.ChatFormatting.DARK_GRAY).getVisualOrderText());
            } else {
                if (createBalloon$signalMode == 0) {
                    tip.add(Component.translatable("create_balloon.action_editor.single_mode").withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
                    tip.add(Component.literal("1-15").withStyle(net.minecraft.ChatFormatting.WHITE).getVisualOrderText());
                    tip.add(Component.translatable("create_balloon.action_editor.scroll_switch").withStyle(net.minecraft.ChatFormatting.ITALIC, net.minecraft.ChatFormatting.DARK_GRAY).getVisualOrderText());
                } else if (createBalloon$signalMode == 1) {
                    // This boundary, valueX + valueW / 2, is the same split used to draw the two
                    // endpoint values. A hover therefore names the endpoint under the cursor.
                    boolean onFrom = (mouseX < row2X + dirW + modeLabelW + (row2W - dirW - modeLabelW) / 2);
                    String epKey = onFrom ? "create_balloon.action_editor.endpoint1" : "create_balloon.action_editor.endpoint2";
                    tip.add(Component.translatable(epKey).withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
                    tip.add(Component.literal("1-15").withStyle(net.minecraft.ChatFormatting.WHITE).getVisualOrderText());
                    tip.add(Component.translatable("create_balloon.action_editor.scroll_hint").withStyle(net.minecraft.ChatFormatting.ITALIC, net.minecraft.ChatFormatting.DARK_GRAY).getVisualOrderText());
                } else if (createBalloon$signalMode == 2) {
                    tip.add(Component.translatable("create_balloon.action_editor.all_mode").withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
                    tip.add(Component.translatable("create_balloon.action_editor.all").withStyle(net.minecraft.ChatFormatting.WHITE).getVisualOrderText());
                    tip.add(Component.translatable("create_balloon.action_editor.scroll_switch").withStyle(net.minecraft.ChatFormatting.ITALIC, net.minecraft.ChatFormatting.DARK_GRAY).getVisualOrderText());
                } else {
                    tip.add(Component.translatable("create_balloon.action_editor.strength").withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
                    tip.add(Component.literal("1-15").withStyle(net.minecraft.ChatFormatting.WHITE).getVisualOrderText());
                    tip.add(Component.translatable("create_balloon.action_editor.range").withStyle(net.minecraft.ChatFormatting.WHITE).getVisualOrderText());
                    tip.add(Component.translatable("create_balloon.action_editor.all").withStyle(net.minecraft.ChatFormatting.WHITE).getVisualOrderText());
                    tip.add(Component.translatable("create_balloon.action_editor.scroll_hint").withStyle(net.minecraft.ChatFormatting.ITALIC, net.minecraft.ChatFormatting.DARK_GRAY).getVisualOrderText());
                }
            }
            g.renderTooltip(font, tip, mouseX, mouseY);
        }

        // 3. Confirm Button (x=224, y=row2Y, size 16)
        int confirmX = leftPos + 224;
        int confirmY = row2Y;
        // The confirm and delete hit boxes are 16 by 16, the size of the button texture drawn at
        // the same origin.
        boolean confirmHov = mouseX >= confirmX && mouseX < confirmX + 16
                && mouseY >= confirmY && mouseY < confirmY + 16;
        try {
            Class<?> allGui = Class.forName("com.simibubi.create.foundation.gui.AllGuiTextures");
            // The hovered and normal states use different Create button textures, chosen by field
            // name.
            Object btn = allGui.getField(confirmHov ? "BUTTON_HOVER" : "BUTTON").get(null);
            btn.getClass().getMethod("render", GuiGraphics.class, int.class, int.class).invoke(btn, g, confirmX, confirmY);

            Class<?> allIconsCls = Class.forName("com.simibubi.create.foundation.gui.AllIcons");
            Object icon = allIconsCls.getField("I_CONFIRM").get(null);
            // The icon is drawn 2 pixels in from the button's corner.
            icon.getClass().getMethod("render", GuiGraphics.class, int.class, int.class).invoke(icon, g, confirmX + 2, confirmY + 2);
        } catch (Exception e) {
            // If any reflective lookup fails, a flat green square marks the button, lighter while
            // hovered.
            g.fill(confirmX, confirmY, confirmX + 16, confirmY + 16, confirmHov ? 0xFF55AA55 : 0xFF3F7F3F);
        }

        // 4. Delete Button (x=11, y=row2Y, size 16)
        int deleteX = leftPos + 11;
        int deleteY = row2Y;
        boolean deleteHov = mouseX >= deleteX && mouseX < deleteX + 16
                && mouseY >= deleteY && mouseY < deleteY + 16;
        try {
            Class<?> allGui = Class.forName("com.simibubi.create.foundation.gui.AllGuiTextures");
            Object btn = allGui.getField(deleteHov ? "BUTTON_HOVER" : "BUTTON").get(null);
            btn.getClass().getMethod("render", GuiGraphics.class, int.class, int.class).invoke(btn, g, deleteX, deleteY);

            Class<?> allIconsCls = Class.forName("com.simibubi.create.foundation.gui.AllIcons");
            Object icon = allIconsCls.getField("I_TRASH").get(null);
            icon.getClass().getMethod("render", GuiGraphics.class, int.class, int.class).invoke(icon, g, deleteX + 2, deleteY + 2);
        } catch (Exception e) {
            // The delete fallback is red, lighter while hovered.
            g.fill(deleteX, deleteY, deleteX + 16, deleteY + 16, deleteHov ? 0xFFAA5555 : 0xFF7F3F3F);
        }

        // 5. Add Button (horizontally centered)
        int addX = leftPos + imageWidth / 2 - 9;
        int addY = createBalloon$editAddY();
        boolean addHov = mouseX >= addX && mouseX < addX + 18
                && mouseY >= addY && mouseY < addY + 18;
        try {
            Class<?> allGui = Class.forName("com.simibubi.create.foundation.gui.AllGuiTextures");
            Object btn = allGui.getField(addHov ? "BUTTON_HOVER" : "BUTTON").get(null);
            btn.getClass().getMethod("render", GuiGraphics.class, int.class, int.class)
                    .invoke(btn, g, addX, addY);
            Class<?> allIconsCls = Class.forName("com.simibubi.create.foundation.gui.AllIcons");
            Object icon = allIconsCls.getField("I_ADD").get(null);
            icon.getClass().getMethod("render", GuiGraphics.class, int.class, int.class)
                    .invoke(icon, g, addX + 1, addY + 1);
        } catch (Exception e) {
            // The fallback for the add button draws a "+" so it stays recognisable without
            // Create's icon.
            g.fill(addX, addY, addX + 18, addY + 18, addHov ? 0xFF55AA55 : 0xFF3F7F3F);
            g.drawString(font, "+", addX + 5, addY + 3, 0xFFFFFFFF, false);
        }
        // This matches the pushPose at the top. Every exception in the reflective drawing is
        // caught, so these paths still reach the pop.
        g.pose().popPose();
    }

}
