package com.quamelix.mixin;

import com.quamelix.ConfigItem;
import com.quamelix.ControllerIdHolder;
import com.quamelix.client.ActionEntry;
import com.simibubi.create.content.trains.schedule.ScheduleMenu;
import com.simibubi.create.content.trains.schedule.ScheduleScreen;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin into Create's ScheduleScreen with remap off. Extending AbstractContainerScreen gives the
 * injected code access to leftPos, topPos, imageWidth and font.
 */
@Mixin(value = ScheduleScreen.class, remap = false)
public abstract class ScheduleScreenMixin extends AbstractContainerScreen<ScheduleMenu> {

    private static final org.slf4j.Logger createBalloon$LOGGER = org.slf4j.LoggerFactory.getLogger("CreateBalloon");

    @Unique private boolean createBalloon$localConfigEnabled = false;
    @Unique private int createBalloon$currentTab = 0;
    /**
     * Indexed by currentTab (0..2). Tab 0 is always usable, and tabs 1 and 2 only when
     * localConfigEnabled is set.
     */
    @Unique private static final String[] createBalloon$TAB_NAMES = {"控制", "移动", "陀螺"};

    @Unique private List<ConfigItem> createBalloon$movementConfigItems;
    @Unique private List<ConfigItem> createBalloon$gyroConfigItems;
    @Unique private List<Boolean> createBalloon$movementConfigBooleans;
    @Unique private List<Boolean> createBalloon$gyroConfigBooleans;

    @Unique private boolean createBalloon$editing = false;
    /**
     * -1 means no config row is being edited.
     */
    @Unique private int createBalloon$editIdx = -1;
    @Unique private String createBalloon$editBuf = "";

    @Unique private boolean createBalloon$actionEditorOpen = false;
    /**
     * Cycles 0..2. 0 picks one of six actions and 1 edits a config item.
     */
    @Unique private int createBalloon$editMode = 0;

    @Unique private int createBalloon$selectedAction = 0;

    @Unique private int createBalloon$selectedConfigIdx = 0;
    @Unique private boolean createBalloon$configEditActive = false;
    @Unique private String createBalloon$configEditBuf = "";
    @Unique private Object createBalloon$configInputValue = null;

    @Unique private int createBalloon$activeRow = 0;
    @Unique private int createBalloon$editScroll = 0;

    @Unique private int createBalloon$selectedRotation = 0;
    @Unique private int createBalloon$redstoneSignal = 1;
    @Unique private int createBalloon$signalMode = 0;
    @Unique private int createBalloon$intervalFrom = 1;
    @Unique private int createBalloon$intervalTo = 15;

    @Unique private List<List<ActionEntry>> createBalloon$customActions = new ArrayList<>();

    /**
     * -1 means no bar is being dragged. Bar 6 is the speed bar in the envelope preview.
     */
    @Unique private int createBalloon$altDragBar = -1;

    /**
     * -1 means no speed field is in text-edit mode.
     */
    @Unique private int createBalloon$speedEditIdx = -1;
    @Unique private String createBalloon$speedEditBuf = "";

    @Unique private Object createBalloon$cardScroll;

    @Unique private static final net.minecraft.resources.ResourceLocation createBalloon$ENVELOPE_TEX = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("aeronautics", "textures/block/envelope_block/envelope_white.png");

    // ── 双面包布局辅助方法 ──

    @Unique private int createBalloon$envPairLeft() {
        return createBalloon$envLeft();
    }
    @Unique private int createBalloon$envPairRight() {
        return createBalloon$envRight();
    }
    /**
     * Width of the speed bar that spans both envelope icons.
     */
    @Unique private int createBalloon$envPairWidth() {
        return createBalloon$envPairRight() - createBalloon$envPairLeft();
    }


    @Unique
    private void createBalloon$renderEnvelopePreview(net.minecraft.client.gui.GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int size = createBalloon$envSize();
        float scale = size / 16f;
        int cy = createBalloon$envCy();

        int pairLeft = createBalloon$envPairLeft();
        int pairWidth = createBalloon$envPairWidth();
        int pairRight = pairLeft + pairWidth;
        // The bar's vertical extent matches one icon's height, centred on cy.
        int pairTop = cy - size / 2;
        int pairBottom = cy + size / 2;

        int cx2 = createBalloon$envCenterX();

        // === 速度条拖动处理 ===
        if (createBalloon$altDragBar == 6) {
            long win = net.minecraft.client.Minecraft.getInstance().getWindow().getWindow();
            boolean lmb = org.lwjgl.glfw.GLFW.glfwGetMouseButton(win, 0) == org.lwjgl.glfw.GLFW.GLFW_PRESS;
            if (lmb) {
                // Maps the cursor across the bar to a speed of 1 to 10000. The left edge gives 1,
                // the right edge gives 10000 and the midpoint gives 1 + 4999 = 5000. The button
                // state is polled every frame, so releasing it anywhere ends the drag.
                double frac = net.minecraft.util.Mth.clamp((double)(mouseX - pairLeft) / pairWidth, 0.0, 1.0);
                createBalloon$setSpeedValue(6, 1 + (int)(frac * 9999));
            } else {
                createBalloon$altDragBar = -1;
            }
        }

        // === 两个面包图标 ===
        int[] cxList = { cx2 - size / 2, cx2 + size / 2 };
        for (int ex : cxList) {
            g.pose().pushPose();
            // Translate, scale, translate back scales the 16px texture around its own centre (ex,
            // cy), so each icon ends up size pixels wide without shifting.
            g.pose().translate(ex, cy, 0.0f);
            g.pose().scale(scale, scale, 1.0f);
            g.pose().translate(-ex, -cy, 0.0f);
            g.blit(createBalloon$ENVELOPE_TEX, ex - 8, cy - 8, 0.0f, 0.0f, 16, 16, 16, 16);
            g.pose().popPose();
        }

        // === 进度条灰色覆盖层（遮罩，从右往左增长） ===
        double val = createBalloon$getSpeedValue(6);
        // The shade grows from the right as the value drops. For example, val 2500 gives frac
        // 0.25, so only the left quarter of the pair stays unshaded.
        double frac = net.minecraft.util.Mth.clamp(val, 1, 10000) / 10000.0;
        int unmaskW = (int)(pairWidth * frac);
        if (unmaskW < pairWidth) {
            g.fill(pairLeft + unmaskW, pairTop, pairRight, pairBottom, 0x66000000); // 半透明黑色遮罩
        }

        // === 数值文字 ===
        String txt = createBalloon$speedEditIdx == 6 ? createBalloon$speedEditBuf : String.valueOf((int) val);
        int tcx = (pairLeft + pairRight) / 2;
        g.drawCenteredString(font, txt, tcx, cy - 4, 0xFFFFFFFF);
        if (createBalloon$speedEditIdx == 6) {
            int tw = font.width(txt);
            // 1px caret just right of the centred text.
            g.fill(tcx + tw / 2 + 1, cy - 8, tcx + tw / 2 + 2, cy + 4, 0xFFFFFFFF);
        }
    }

    @Unique
    private void createBalloon$renderTabBar(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Tabs hang 28px left of the GUI. Tab i sits at topPos + 30 + 20i, which is 18px high plus
        // a 2px gap.
        int tabX = leftPos - 28;
        int tabY = topPos + 30;
        int tabW = 36;
        int tabH = 18;
        int gap = 2;

        for (int i = 0; i < 3; i++) {
            int x = tabX;
            int y = tabY + i * (tabH + gap);
            boolean sel = createBalloon$currentTab == i;
            boolean hov = mouseX >= x && mouseX < x + tabW && mouseY >= y && mouseY < y + tabH;
            boolean can = i == 0 || createBalloon$localConfigEnabled;

            int bg = !can ? 0xFF1A1A1A : (sel ? 0xFF3A3A3A : (hov ? 0xFF2A2A2A : 0xFF202020));
            guiGraphics.fill(x, y, x + tabW, y + tabH, bg);
            int bc = can ? 0xFF555555 : 0xFF333333;
            guiGraphics.fill(x, y, x + 1, y + tabH, bc);
            guiGraphics.fill(x + tabW - 1, y, x + tabW, y + tabH, bc);
            guiGraphics.fill(x, y, x + tabW, y + 1, bc);
            guiGraphics.fill(x, y + tabH - 1, x + tabW, y + tabH, bc);

            int tc = !can ? 0xFF555555 : (sel ? 0xFFFFFFFF : 0xFFAAAAAA);
            int tx = x + (tabW - font.width(createBalloon$TAB_NAMES[i])) / 2;
            guiGraphics.drawString(font, createBalloon$TAB_NAMES[i], (float) tx, (float) (y + 5), tc, false);
        }
    }

    @Unique
    private void createBalloon$renderConfigPanel(net.minecraft.client.gui.GuiGraphics g, int mx, int my, float pt) {
        // The config panel is drawn only for tabs 1 and 2. Tab 0 shows the control view.
        if (createBalloon$currentTab == 0) return;

        List<ConfigItem> items = createBalloon$currentTab == 1 ? createBalloon$movementConfigItems : createBalloon$gyroConfigItems;
        List<Boolean> bools = createBalloon$currentTab == 1 ? createBalloon$movementConfigBooleans : createBalloon$gyroConfigBooleans;
        // The lists stay null until populated, so nothing is drawn before then.
        if (items == null || items.isEmpty()) return;

        int panelX = leftPos + 4;
        int panelY = topPos + 22;
        int panelW = imageWidth - 8;
        int rowH = 14;
        // Height is 14px per row plus 8px padding, so 5 items give 78px.
        int panelH = items.size() * rowH + 8;

        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xE01A1A1A);
        g.fill(panelX + 1, panelY + 1, panelX + panelW - 1, panelY + panelH - 1, 0xE02D2D2D);
        g.fill(panelX, panelY, panelX + panelW, panelY + 1, 0xFF555555);
        g.fill(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH, 0xFF555555);
        g.fill(panelX, panelY, panelX + 1, panelY + panelH, 0xFF555555);
        g.fill(panelX + panelW - 1, panelY, panelX + panelW, panelY + panelH, 0xFF555555);

        for (int i = 0; i < items.size(); i++) {
            ConfigItem item = items.get(i);
            int rowY = panelY + 4 + i * rowH;
            boolean isEditing = createBalloon$editing && createBalloon$editIdx == i;
            boolean hov = mx >= panelX + 4 && mx < panelX + panelW - 4 && my >= rowY && my < rowY + rowH;

            String label = net.minecraft.network.chat.Component.translatable(item.labelKey).getString();
            g.drawString(font, label, (float) (panelX + 6), (float) (rowY + 2), 0xFFAAAAAA, false);

            if (item.isBoolean) {
                // The booleans list must line up index for index with items, because it is read
                // with the item's row index.
                boolean val = bools.get(i);
                String valStr = val ? Component.translatable("create_balloon.config.on").getString()
                        : Component.translatable("create_balloon.config.off").getString();
                int valColor = val ? 0xFF55AA55 : 0xFFAA5555;
                int valX = panelX + panelW - 4 - font.width(valStr) - 20;
                if (hov) g.fill(valX - 2, rowY, valX + font.width(valStr) + 2, rowY + rowH, 0xFF3A3A3A);
                g.drawString(font, valStr, (float) valX, (float) (rowY + 2), valColor, false);
            } else {
                String valStr = isEditing ? createBalloon$editBuf : String.valueOf(item.value);
                int valX = panelX + panelW - 4 - font.width(valStr) - 20;
                if (hov || isEditing) g.fill(valX - 2, rowY, valX + font.width(valStr) + 2, rowY + rowH, isEditing ? 0xFF4A4A4A : 0xFF3A3A3A);
                g.drawString(font, valStr, (float) valX, (float) (rowY + 2), 0xFFFFFF, false);
                if (isEditing) {
                    int cursorX = valX + font.width(valStr);
                    g.fill(cursorX, rowY + 1, cursorX + 1, rowY + rowH - 1, 0xFFFFFFFF);
                }
            }
        }
    }

    @Unique
    private int createBalloon$getEditorW() {
        try {
            // The editor width is read from Create's SCHEDULE_EDITOR texture by reflection. Any
            // failure falls back to imageWidth - 4.
            Class<?> allGui = Class.forName("com.simibubi.create.foundation.gui.AllGuiTextures");
            Object schedEditor = allGui.getField("SCHEDULE_EDITOR").get(null);
            return (int) schedEditor.getClass().getMethod("getWidth").invoke(schedEditor);
        } catch (Exception e) {
            return imageWidth - 4;
        }
    }

    @Unique
    private int createBalloon$getEditorX() {
        int ew = createBalloon$getEditorW();
        // Centres the editor horizontally on the screen image.
        return leftPos + imageWidth / 2 - ew / 2;
    }


    @Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true)
    private void createBalloon$onMouseScrolled(double mx, double my, double dx, double dy, CallbackInfoReturnable<Boolean> cir) {
        // Outside a balloon screen Create's own scroll handling runs untouched.
        if (!ControllerIdHolder.isBalloonScreenActive()) return;
        // Card scrolling only applies on the control tab with the action editor closed and at
        // least one card present.
        if (!createBalloon$actionEditorOpen && createBalloon$currentTab == 0 && !createBalloon$customActions.isEmpty()) {
            int cardW = 195;
            int step = 56;
            int baseX = leftPos + 25;
            int viewTop = topPos + 25;
            int viewBottom = topPos + 189;
            int viewHeight = viewBottom - viewTop;
            if (mx >= baseX && mx < baseX + cardW && my >= viewTop && my <= viewBottom) {
                int contentHeight = createBalloon$cardTotalHeight();
                // The 22px allows for content below the last card. For example, contentHeight 300
                // with the 164px view gives maxScroll 158. At 0 the wheel falls through to the
                // editor handling.
                int maxScroll = Math.max(0, contentHeight + 22 - viewHeight);
                if (maxScroll > 0) {
                    // chase smoothly
                    try {
                        Object scrollObj = createBalloon$cardScroll;
                        if (scrollObj != null) {
                            Class<?> cls = scrollObj.getClass();
                            // Create's chase API is reached only through reflection. Any lookup or
                            // invoke failure is logged and the scroll is dropped, but the event is
                            // still consumed below.
                            Object chaser = Class.forName("net.createmod.catnip.animation.LerpedFloat$Chaser").getField("EXP").get(null);

                            float target = (float) cls.getMethod("getChaseTarget").invoke(scrollObj);
                            // A positive dy (wheel up) lowers the target. Each notch moves one
                            // 56px card step, clamped to 0..maxScroll.
                            target = net.minecraft.util.Mth.clamp(target - (float)(dy * step), 0, maxScroll);
                            cls.getMethod("chase", double.class, double.class, Class.forName("net.createmod.catnip.animation.LerpedFloat$Chaser")).invoke(scrollObj, (double) target, 0.7, chaser);
                        }
                    } catch (Exception e) {
                        createBalloon$LOGGER.error("card scroll chase failed", e);
                    }
                    cir.setReturnValue(true);
                    return;
                }
            }
        }
        // Everything below applies only while the action editor is open.
        if (!createBalloon$actionEditorOpen) return;

        int vt = createBalloon$editViewTop();
        int vb = vt + createBalloon$editViewH();
        int maxS = createBalloon$editMaxScroll();
        if (maxS > 0 && mx >= leftPos + 240 && mx < leftPos + 250 && my >= vt && my < vb) {
            // (int)dy truncates toward zero, so each whole notch moves 10px. The result is clamped
            // to 0..maxS.
            createBalloon$editScroll = net.minecraft.util.Mth.clamp(createBalloon$editScroll - (int)dy * 10, 0, maxS);
            cir.setReturnValue(true);
            return;
        }

        int row1Right = leftPos + 199;
        int modeW = 40;
        int modeX = leftPos + 56;
        int midX = modeX + modeW;
        int midW = row1Right - midX;
        int cfgMidW = 52;
        int valX = midX + cfgMidW;
        int valW = row1Right - valX;

        int rowCount = createBalloon$editRowCount();
        for (int i = 0; i < rowCount; i++) {
            int ry = createBalloon$editRowY(i);
            if (my < ry || my >= ry + 16) continue;

            // The current row is saved before activeRow changes and the new row is loaded after.
            // Without this, one row's edits would be written into another row.
            createBalloon$saveEditRow();
            createBalloon$activeRow = i;
            createBalloon$loadEditRow();

            if (mx >= modeX && mx < modeX + modeW) {
                // Wheel up steps backwards. Adding the count before % keeps the result
                // non-negative, so 0 - 1 wraps to 2.
                createBalloon$editMode = (createBalloon$editMode + (dy > 0 ? -1 : 1) + 3) % 3;
                if (createBalloon$editMode == 1) createBalloon$initConfigValue();
                createBalloon$saveEditRow();
                cir.setReturnValue(true);
                return;
            }

            if (createBalloon$editMode == 1) {
                List<ConfigItem> all = createBalloon$allConfigItems();
                if (mx >= midX && mx < midX + cfgMidW && !all.isEmpty()) {
                    int n = all.size();
                    // The isEmpty check above guarantees n > 0, so the modulo cannot divide by
                    // zero.
                    createBalloon$selectedConfigIdx = (createBalloon$selectedConfigIdx + (dy > 0 ? -1 : 1) + n) % n;
                    createBalloon$initConfigValue();
                    createBalloon$saveEditRow();
                    cir.setReturnValue(true);
                    return;
                }
                if (mx >= valX && mx < valX + valW) {
                    ConfigItem item = createBalloon$configModeItem();
                    if (item != null) {
                        if (item.isBoolean) {
                            createBalloon$configInputValue = Boolean.TRUE.equals(createBalloon$configInputValue) ? Boolean.FALSE : Boolean.TRUE;
                        } else if (createBalloon$configInputValue instanceof Number num) {
                            // The step is 1% of the item's range, never below 1. A range of 0..500
                            // steps by 5, and 0..50 steps by 1. Items without numeric bounds step
                            // by 1.
                            double step = (item.max instanceof Number mxN && item.min instanceof Number mnN)
                                ? Math.max(1, (mxN.doubleValue() - mnN.doubleValue()) / 100.0) : 1;
                            double dv = num.doubleValue() + (dy > 0 ? -step : step);
                            if (item.min instanceof Number mnN) dv = Math.max(mnN.doubleValue(), dv);
                            if (item.max instanceof Number mxN) dv = Math.min(mxN.doubleValue(), dv);
                            // The value is stored as a Double whatever the item's original numeric
                            // type.
                            createBalloon$configInputValue = dv;
                        }
                        // The typed buffer is cleared so a pending text entry does not override
                        // the scrolled value.
                        createBalloon$configEditActive = false;
                        createBalloon$configEditBuf = "";
                    }
                    createBalloon$saveEditRow();
                    cir.setReturnValue(true);
                    return;
                }
            } else if (createBalloon$editMode == 0 && mx >= midX && mx < midX + midW) {
                createBalloon$selectedAction = (createBalloon$selectedAction + (dy > 0 ? -1 : 1) + 6) % 6;
                createBalloon$saveEditRow();
                cir.setReturnValue(true);
                return;
            }
        }

        int vt1 = createBalloon$editViewTop();
        int vb1 = vt1 + createBalloon$editViewH();
        int maxS1 = createBalloon$editMaxScroll();
        // Runs only when the pointer is over no edit row, so wheel use in the list body scrolls
        // instead of changing a field.
        if (maxS1 > 0 && my >= vt1 && my < vb1 && mx >= leftPos + 40 && mx < leftPos + 240) {
            createBalloon$editScroll = net.minecraft.util.Mth.clamp(createBalloon$editScroll - (int)dy * 10, 0, maxS1);
            cir.setReturnValue(true);
            return;
        }

        int row2Y = createBalloon$editRow2Y();
        int row2H = 16;
        int torchX = leftPos + 54;
        int row2X = torchX + 20;
        int row2W = 124;
        int dirW = 50;
        // The second row is split into direction (50px), signal mode (32px) and value (the
        // remaining 42px). In interval mode the value area splits into two 21px halves for from
        // and to.
        if (mx >= row2X && mx < row2X + row2W && my >= row2Y && my < row2Y + row2H) {
            if (mx < row2X + dirW) {
                createBalloon$selectedRotation = (createBalloon$selectedRotation + (dy > 0 ? -1 : 1) + 2) % 2;
            } else if (mx < row2X + dirW + 32) {
                createBalloon$signalMode = (createBalloon$signalMode + (dy > 0 ? -1 : 1) + 3) % 3;
            } else if (createBalloon$signalMode == 1) {
                int valueW = row2W - dirW - 32;
                int subHalf = valueW / 2;
                if (mx < row2X + dirW + 32 + subHalf) {
                    // Redstone strengths are kept in 1..15. From and to are each clamped on their
                    // own.
                    createBalloon$intervalFrom = Math.max(1, Math.min(15, createBalloon$intervalFrom + (dy > 0 ? -1 : 1)));
                } else {
                    createBalloon$intervalTo = Math.max(1, Math.min(15, createBalloon$intervalTo + (dy > 0 ? -1 : 1)));
                }
            } else {
                createBalloon$redstoneSignal = Math.max(1, Math.min(15, createBalloon$redstoneSignal + (dy > 0 ? -1 : 1)));
            }
            cir.setReturnValue(true);
            return;
        }
    }

}
