package com.quamelix.mixin;

import com.quamelix.ConfigItem;
import com.quamelix.ControllerIdHolder;
import com.quamelix.DebugLog;
import com.quamelix.ModConfigs;
import com.quamelix.client.ActionEntry;
import com.quamelix.client.EditRowData;
import com.simibubi.create.content.trains.schedule.ScheduleMenu;
import com.simibubi.create.content.trains.schedule.ScheduleScreen;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin into Create's {@link ScheduleScreen} that adds balloon-related side tabs,
 * an action editor and the local balloon config panel.
 */
@Mixin(value = ScheduleScreen.class, remap = false)
public abstract class ScheduleScreenMixin extends AbstractContainerScreen<ScheduleMenu> {

    /* ---------- title rename ---------- */

    @Unique
    private static long createBalloon$lastTitleClickTime = 0L;

    @Unique
    private EditBox createBalloon$renameBox;
    @Unique
    private boolean createBalloon$renaming = false;

    /** Local-config toggle state. */
    @Unique
    private boolean createBalloon$localConfigEnabled = false;
    /** Active side tab (0-2); tabs 1 and 2 can only be selected while local config is enabled. */
    @Unique
    private int createBalloon$currentTab = 0;
    /** Whether the local config panel is showing. */
    @Unique
    private boolean createBalloon$panelOpen = false;

    /**
     * Cleared whenever the tab changes or local config is switched on.
     */
    @Unique private boolean createBalloon$editing = false;
    @Unique private int createBalloon$editIdx = -1;

    // ---- 编辑器状态（所有 unique）----
    @Unique private boolean createBalloon$actionEditorOpen = false;
    /**
     * 0 = action, 1 = config, 2 = text.
     */
    @Unique private int createBalloon$editMode = 0;            // 0=动作, 1=config, 2=text
    @Unique private int createBalloon$selectedAction = 0;      // 动作模式: 动作索引
    @Unique private int createBalloon$selectedConfigIdx = 0;   // config模式: 配置项索引
    @Unique private boolean createBalloon$configEditActive = false;
    @Unique private String createBalloon$configEditBuf = "";
    @Unique private String createBalloon$textValue = "";       // text模式: 文字
    @Unique private List<EditRowData> createBalloon$editRows;
    @Unique private int createBalloon$activeRow = 0;
    @Unique private int createBalloon$editScroll = 0;
    @Unique private boolean createBalloon$editDragScroll = false;
    /**
     * Stays in 1..15.
     */
    @Unique private int createBalloon$redstoneSignal = 1;

    /**
     * Each inner list is one card's action entries.
     */
    @Unique private List<List<ActionEntry>> createBalloon$customActions = new ArrayList<>();
    /**
     * -1 means the editor is creating a new card.
     */
    @Unique private int createBalloon$editActionIdx = -1;

    /** Last speed-bar click timestamp for double-click editing. */
    @Unique private long createBalloon$lastSpeedClickTime = 0L;
    /** Which bar is currently being dragged (0-6), -1 = none. */
    @Unique private int createBalloon$altDragBar = -1;

    /** Index of speed bar currently in text-edit mode (0-5), -1 = none, 6 = env bar. */
    @Unique private int createBalloon$speedEditIdx = -1;
    /** Buffer while editing a speed bar value. */
    @Unique private String createBalloon$speedEditBuf = "";

    /** Card list scroll state, read reflectively via {@code getValue(float)}. */
    @Unique private Object createBalloon$cardScroll;
    /** Gyro strength slider: drag flag, edit-mode flag and edit buffer. */
    @Unique private boolean createBalloon$gyroStrDragging = false;
    @Unique private boolean createBalloon$gyroStrEditing = false;
    @Unique private String createBalloon$gyroStrEditBuf = "";

    /**
     * Mouse clicks on the balloon schedule screen: the action editor when it is open,
     * otherwise tab switching, the local-config toggle, the save button and the
     * per-tab controls.
     */
    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void createBalloon$onMouseClicked(double mouseX, double mouseY,
                                                int button, CallbackInfoReturnable<Boolean> cir) {
        // Outside the balloon screen nothing here runs, and Create handles the click unchanged.
        if (!ControllerIdHolder.isBalloonScreenActive()) return;

        // ---- 简化动作编辑器（覆盖在主 GUI 上）----
        if (this.createBalloon$actionEditorOpen) {
            // Non-left clicks are not cancelled while the editor is open and reach Create's
            // handler.
            if (button != 0) return;
            // Row layout: a 40px mode button starts at leftPos+56, and the middle area runs up to
            // leftPos+199. In config mode the middle splits into a 52px selector (leftPos+96) and
            // a value field (leftPos+148, 51px wide).
            int row1Right = this.leftPos + 199;

            int modeW = 40;
            int modeX = this.leftPos + 56;

            // 中部区域
            int midX = modeX + modeW;
            int midW = row1Right - midX;

            // 各模式内部分界
            int cfgMidW = 52;
            int valX = midX + cfgMidW;
            int valW = row1Right - valX;

            // ---- 遍历行 ----
            int rowCount = createBalloon$editRowCount();

            for (int i = 0; i < rowCount; i++) {
                int ry = createBalloon$editRowY(i);
                // Each editor row is 16px tall, and only the row under the cursor is handled.
                if (mouseY < ry || mouseY >= ry + 16) continue;
                // The current row is saved before the active row changes, and the new row is then
                // loaded, so edits made in the old row are written back before the editor fields
                // are reused.
                createBalloon$saveEditRow();
                createBalloon$activeRow = i;
                createBalloon$loadEditRow();
                // ---- 删除行 (leftPos+205, ry) 12×16 ----
                if (i > 0 && mouseX >= this.leftPos + 205 && mouseX < this.leftPos + 217) {
                    createBalloon$editRows.remove(i);
                    if (createBalloon$editRows.isEmpty()) createBalloon$editRows.add(new EditRowData(0, 0, 0, null, ""));
                    // Keeps the active row inside the shrunk list. Removing row 2 of 3 leaves
                    // active row 1.
                    createBalloon$activeRow = Math.max(0, Math.min(i, createBalloon$editRows.size() - 1));
                    // Removing a row shortens the content, so the scroll is clamped again to the
                    // new maximum.
                    createBalloon$editScroll = Math.max(0, Math.min(createBalloon$editScroll, createBalloon$editMaxScroll()));
                    createBalloon$loadEditRow();
                    cir.setReturnValue(true); return;
                }
                if (mouseX >= modeX && mouseX < modeX + modeW) {
                    // The mode cycles 0→1→2→0. Entering config mode seeds the value from the
                    // selected config item before the row is saved.
                    createBalloon$editMode = (createBalloon$editMode + 1) % 3;
                    if (createBalloon$editMode == 1) createBalloon$initConfigValue();
                    createBalloon$saveEditRow();
                    cir.setReturnValue(true); return;
                }

                if (createBalloon$editMode == 1) {
                    List<ConfigItem> all = createBalloon$allConfigItems();
                    if (mouseX >= midX && mouseX < midX + cfgMidW && !all.isEmpty()) {
                        // Wraps the config index around the item count. The isEmpty check above
                        // keeps this modulo away from zero.
                        createBalloon$selectedConfigIdx = (createBalloon$selectedConfigIdx + 1) % all.size();
                        createBalloon$initConfigValue(); createBalloon$saveEditRow();
                        cir.setReturnValue(true); return;
                    }
                    if (mouseX >= valX && mouseX < valX + valW) {
                        createBalloon$configEditActive = true;
                        createBalloon$configEditBuf = createBalloon$configModeValueText();
                        cir.setReturnValue(true); return;
                    }
                } else if (createBalloon$editMode == 2) {
                    if (mouseX >= midX && mouseX < midX + midW) {
                        // Text editing state lives in the shared ControllerIdHolder fields, not on
                        // this screen.
                        ControllerIdHolder.textEditActive = true;
                        ControllerIdHolder.textEditBuf = createBalloon$textValue;
                        cir.setReturnValue(true); return;
                    }
                } else {
                    if (mouseX >= midX && mouseX < midX + midW) {
                        // Action mode cycles through six actions.
                        createBalloon$selectedAction = (createBalloon$selectedAction + 1) % 6;
                        createBalloon$saveEditRow();
                        cir.setReturnValue(true); return;
                    }
                }
            }

            // ---- 行2 红石值 ----
            int row2Y = createBalloon$editRow2Y();
            int row2H = 16;
            int torchX = this.leftPos + 54;
            int row2X = torchX + 20;
            int row2W = 143;
            if (mouseX >= row2X && mouseX < row2X + row2W && mouseY >= row2Y && mouseY < row2Y + row2H) {
                // Cycles the signal through 1..15. 15 wraps back to 1, so this click never
                // produces 0.
                this.createBalloon$redstoneSignal = this.createBalloon$redstoneSignal >= 15 ? 1 : this.createBalloon$redstoneSignal + 1;
                cir.setReturnValue(true); return;
            }
            // ---- 行2 确认 ----
            int confirmX = this.leftPos + 224;
            int confirmY = row2Y;
            if (mouseX >= confirmX && mouseX < confirmX + 16 && mouseY >= confirmY && mouseY < confirmY + 16) {
                createBalloon$createActionEntry();
                this.createBalloon$actionEditorOpen = false;
                cir.setReturnValue(true); return;
            }
            // ---- 行2 删除整卡 ----
            int deleteX2 = this.leftPos + 11;
            int deleteY = row2Y;
            if (mouseX >= deleteX2 && mouseX < deleteX2 + 16 && mouseY >= deleteY && mouseY < deleteY + 16) {
                if (!createBalloon$customActions.isEmpty()) {
                    // Deletes the card being edited when editActionIdx is a valid index, otherwise
                    // the last card. For example, a new card (-1) with 3 cards removes index 2.
                    int removeIdx = this.createBalloon$editActionIdx >= 0 && this.createBalloon$editActionIdx < this.createBalloon$customActions.size()
                            ? this.createBalloon$editActionIdx : this.createBalloon$customActions.size() - 1;
                    this.createBalloon$customActions.remove(removeIdx);
                    createBalloon$pushActions();
                }
                this.createBalloon$editActionIdx = -1;
                this.createBalloon$actionEditorOpen = false;
                cir.setReturnValue(true); return;
            }
            // ---- 滚动条点击 ----
            int vt = createBalloon$editViewTop(), vb = vt + createBalloon$editViewH();
            int maxS = createBalloon$editMaxScroll();
            // The scrollbar only reacts when the rows overflow the view (maxS > 0).
            if (maxS > 0 && mouseX >= this.leftPos + 240 && mouseX < this.leftPos + 250 && mouseY >= vt && mouseY < vb) {
                this.createBalloon$editDragScroll = true;
                // Maps the click height onto the scroll range. With vt=100, vb=200, mouseY=150 and
                // maxS=40 the scroll becomes 20.
                this.createBalloon$editScroll = (int)((mouseY - vt) / (double)(vb - vt) * maxS);
                this.createBalloon$editScroll = Math.max(0, Math.min(maxS, this.createBalloon$editScroll));
                cir.setReturnValue(true); return;
            }
            // ---- 行间加号 ----
            int addX = this.leftPos + this.imageWidth / 2 - 9;
            int addY = createBalloon$editAddY();
            if (mouseX >= addX && mouseX < addX + 18 && mouseY >= addY && mouseY < addY + 18) {
                // The active row is saved before a new empty row is appended. The new row then
                // becomes active and is loaded into the editor fields.
                createBalloon$saveEditRow();
                this.createBalloon$editRows.add(new EditRowData(0, 0, 0, null, ""));
                this.createBalloon$activeRow = this.createBalloon$editRows.size() - 1;
                createBalloon$loadEditRow();
                cir.setReturnValue(true); return;
            }
            // 编辑器区域外 → 关闭
            int ex = this.leftPos - 2, ey = this.topPos + 40;
            int editorW2 = createBalloon$getEditorW();
            int editorH2 = createBalloon$editEditorH();
            // A click outside the editor closes it without calling createActionEntry, so
            // unconfirmed row edits are dropped. The bounds are inclusive, so the border pixel
            // counts as inside.
            if (mouseX < ex || mouseX > ex + editorW2 || mouseY < ey || mouseY > ey + editorH2) {
                this.createBalloon$actionEditorOpen = false;
                cir.setReturnValue(true); return;
            }
            // Clicks inside the editor that hit no control return without setting a result, so
            // Create's own mouseClicked still runs for them.
            return;
        }

        // ---- Tab 按钮 ----
        if (button != 0) return;

        int tabX = this.leftPos - 28;
        int tabY = this.topPos + 30;
        int tabW = 36, tabH = 18, gap = 2;
        // Three tabs are stacked on the left of the GUI at a 20px pitch (18px tab plus a 2px gap).
        for (int i = 0; i < 3; i++) {
            int x = tabX, y = tabY + i * (tabH + gap);
            if (mouseX >= x && mouseX < x + tabW && mouseY >= y && mouseY < y + tabH) {
                // Tabs 1 and 2 switch only while local config is enabled. A click on a locked tab
                // is still consumed.
                if (i == 0 || this.createBalloon$localConfigEnabled) {
                    this.createBalloon$currentTab = i;
                    this.createBalloon$editing = false;
                    this.createBalloon$editIdx = -1;
                }
                cir.setReturnValue(true);
                return;
            }
        }

        // ---- 本地配置开关 ----
        int cbX = this.leftPos + 41, cbY = this.topPos + 196;
        if (mouseX >= cbX && mouseX < cbX + 18 && mouseY >= cbY && mouseY < cbY + 18) {
            this.createBalloon$localConfigEnabled = !this.createBalloon$localConfigEnabled;
            // The panel visibility follows the toggle. The new state is pushed to
            // ControllerIdHolder and synced before the panel resets to tab 0.
            this.createBalloon$panelOpen = this.createBalloon$localConfigEnabled;
            ControllerIdHolder.setLocalConfigEnabled(this.createBalloon$localConfigEnabled);
            createBalloon$syncLocalConfig();
            if (this.createBalloon$panelOpen) {
                createBalloon$initConfigBooleans();
                this.createBalloon$editing = false;
                this.createBalloon$editIdx = -1;
                this.createBalloon$currentTab = 0;
            }
            cir.setReturnValue(true);
            return;
        }

        // ---- 保存按钮 ----
        int saveX = this.leftPos + this.imageWidth - 42;
        int saveY = this.topPos + this.imageHeight - 30;
        DebugLog.log("CLICK mx=%.0f my=%.0f save=(%d,%d) tab=%d editor=%b", mouseX, mouseY, saveX, saveY, this.createBalloon$currentTab, this.createBalloon$actionEditorOpen);
        if (mouseX >= saveX && mouseX < saveX + 18 && mouseY >= saveY && mouseY < saveY + 18) {
            DebugLog.log("SAVE CLICKED");
            if (this.createBalloon$actionEditorOpen && this.createBalloon$editRows != null) {
                createBalloon$createActionEntry();
                this.createBalloon$actionEditorOpen = false;
            }
            // Config is synced before onClose so the latest local values are sent.
            createBalloon$syncLocalConfig();
            this.onClose();
            cir.setReturnValue(true);
            return;
        }

        // ---- 第3标签 — 陀螺仪单元格（checkbox + 陀螺仪强度）----
        if (this.createBalloon$currentTab == 2) {
            int centerX = this.leftPos + this.imageWidth / 2;
            int centerY = this.topPos + this.imageHeight / 2;
            // 复选框区域：标签文字右侧，宽 18px
            String label = Component.translatable("create_balloon.config.gyro_enabled").getString();
            int textW = this.font.width(label);
            int gGap = 4, gCb = 18;
            int totalW = textW + gGap + gCb;
            // Label and checkbox are centred together. With textW=60 the total width is 82, so
            // with centerX=200 the box starts at 223.
            int gCbX = centerX - totalW / 2 + textW + gGap;
            int gCbY = centerY + 4;
            if (mouseX >= gCbX && mouseX <= gCbX + gCb && mouseY >= gCbY && mouseY <= gCbY + gCb) {
                // In local mode this toggles the local gyro flag and syncs it. Otherwise it flips
                // the global ModConfigs value.
                if (this.createBalloon$localConfigEnabled) {
                    // 本地模式：切换本地陀螺仪开关
                    ControllerIdHolder.setLocalGyroEnabled(!ControllerIdHolder.isLocalGyroEnabled());
                    createBalloon$syncLocalConfig();
                } else {
                    // 全局模式：切换全局陀螺仪开关
                    ModConfigs.GYRO_ENABLED.set(!(Boolean) ModConfigs.GYRO_ENABLED.get());
                }
                cir.setReturnValue(true);
                return;
            }

            // 关闭编辑模式（点击标签区域外）
            if (this.createBalloon$gyroStrEditing && !createBalloon$gyroStrLabelOver(mouseX, mouseY)) {
                this.createBalloon$gyroStrEditing = false;
                this.createBalloon$gyroStrEditBuf = "";
            }

            // 滑动条拖拽
            if (createBalloon$gyroStrOver(mouseX, mouseY)) {
                this.createBalloon$gyroStrDragging = true;
                createBalloon$gyroStrUpdateFromMouse(mouseX);
                cir.setReturnValue(true);
                return;
            }

            // 标签点击 → 进入编辑模式
            if (createBalloon$gyroStrLabelOver(mouseX, mouseY)) {
                this.createBalloon$gyroStrEditing = true;
                // The edit buffer starts from the strength truncated to an integer.
                this.createBalloon$gyroStrEditBuf = String.valueOf((int) createBalloon$getGyroStrength());
                cir.setReturnValue(true);
                return;
            }
        }

        // ---- 第1标签 — 拖拽优先检测 ----
        if (this.createBalloon$currentTab == 1) {
            // Drag grips are checked before value labels, so a grip wins where the two overlap.
            // Bars 0-3 are the vertical bars and 4-5 the horizontal turn bars.
            for (int b = 0; b < 4; b++) {
                if (createBalloon$altOverGrabby(mouseX, mouseY, b)) {
                    this.createBalloon$altDragBar = b;
                    createBalloon$altUpdateFromMouse(mouseX, mouseY);
                    cir.setReturnValue(true);
                    return;
                }
            }
            for (int b = 4; b <= 5; b++) {
                if (createBalloon$hTurnOverGrabby(mouseX, mouseY, b)) {
                    this.createBalloon$altDragBar = b;
                    createBalloon$hTurnUpdateFromMouse(mouseX);
                    cir.setReturnValue(true);
                    return;
                }
            }
        }

        // ---- 第1标签 — 点击数值/标签 → 进入文本编辑 ----
        if (this.createBalloon$currentTab == 1 && button == 0) {
            int textY = createBalloon$sy(createBalloon$altBgY() + 206) + 2;
            int[] barCX = {
                createBalloon$sx(createBalloon$altBgX() + 3 + 7),
                createBalloon$sx(createBalloon$altBgX() + 28 + 7),
                createBalloon$sx(createBalloon$altBgX() + 60 + 3 + 7),
                createBalloon$sx(createBalloon$altBgX() + 60 + 28 + 7)
            };
            int[] barVals = {
                (int) createBalloon$getSpeedValue(0), (int) createBalloon$getSpeedValue(1),
                (int) createBalloon$getSpeedValue(2), (int) createBalloon$getSpeedValue(3)
            };
            for (int i = 0; i < 4; i++) {
                int vx = barCX[i];
                // Value text is drawn at 0.7 scale, and the hit box adds 4px on each side. A
                // 20px-wide string gives a box from vx-11 to vx+11.
                int tw = (int)(this.font.width(String.valueOf(barVals[i])) * 0.7f);
                if (mouseX >= vx - tw/2 - 4 && mouseX <= vx + tw/2 + 4
                    && mouseY >= textY + 1 && mouseY <= textY + 14) {
                    this.createBalloon$speedEditIdx = i;
                    this.createBalloon$speedEditBuf = String.valueOf(barVals[i]);
                    cir.setReturnValue(true); return;
                }
            }
            // H条标签 — 显示在条上方 y-24~y-16
            for (int b = 4; b <= 5; b++) {
                float hs = createBalloon$hTurnScale();
                int hx = createBalloon$hTurnCx() - (int)(103 * hs);
                int hy = createBalloon$hTurnCy(b) - 24;
                String label = createBalloon$hTurnLabel(b);
                int lw = (int)(this.font.width(label) * 0.7f);
                if (mouseX >= hx && mouseX <= hx + lw && mouseY >= hy && mouseY <= hy + 8) {
                    this.createBalloon$speedEditIdx = b;
                    this.createBalloon$speedEditBuf = String.valueOf((int) createBalloon$getSpeedValue(b));
                    cir.setReturnValue(true); return;
                }
            }
            // 环境光 — 黑条区域
            {
                int pl = createBalloon$envPairLeft(), pw = createBalloon$envPairWidth();
                int pt = createBalloon$envCy() - createBalloon$envSize()/2;
                int pb = createBalloon$envCy() + createBalloon$envSize()/2;
                // 双击检测：点击数值文本（黑条中心）
                int tcx = pl + pw/2;
                String valStr = String.valueOf((int) createBalloon$getSpeedValue(6));
                int tw = (int)(this.font.width(valStr) * 0.7f);
                // The centre value text is tested before the bar, so clicking the number never
                // sets the bar by position.
                if (mouseX >= tcx - tw/2 - 4 && mouseX <= tcx + tw/2 + 4
                    && mouseY >= pt && mouseY <= pb) {
                    // 双击时进入文本编辑
                    long now = System.currentTimeMillis();
                    // A second click within 300 ms opens text editing. A single click only records
                    // its time and is consumed.
                    if (now - this.createBalloon$lastSpeedClickTime < 300) {
                        this.createBalloon$speedEditIdx = 6;
                        this.createBalloon$speedEditBuf = String.valueOf((int) createBalloon$getSpeedValue(6));
                        cir.setReturnValue(true); return;
                    }
                    // 单击 — 仅记录时间
                    this.createBalloon$lastSpeedClickTime = now;
                    cir.setReturnValue(true); return;
                }
                // 点击黑条 → 按位置设置数值并开始拖动
                if (mouseX >= pl && mouseX <= pl + pw && mouseY >= pt && mouseY <= pb) {
                    // Index 6 marks the environment bar drag.
                    this.createBalloon$altDragBar = 6; // 特殊标记：环境光拖动
                    // The horizontal fraction maps onto 1..10000. Left edge gives 1, right edge
                    // 10000, and the middle (0.5) gives 1+4999 = 5000.
                    double frac = Mth.clamp((mouseX - pl) / pw, 0.0, 1.0);
                    createBalloon$setSpeedValue(6, 1 + (int)(frac * 9999));
                    cir.setReturnValue(true);
                    return;
                }
            }

        }

        // ---- 气球重命名编辑：点编辑框外 → 保存 ----
        if (this.createBalloon$renaming && this.createBalloon$renameBox != null) {
            boolean clickedInBox = this.createBalloon$renameBox.isMouseOver(mouseX, mouseY);
            if (!clickedInBox) {
                // A trimmed empty name is stored as null, which clears the custom title.
                String text = this.createBalloon$renameBox.getValue().trim();
                ControllerIdHolder.setCustomTitle(text.isEmpty() ? null : text);
                this.createBalloon$renaming = false;
                // The box is removed from the children and focus is cleared so it stops receiving
                // input. Clicks inside the box fall through.
                this.children().remove(this.createBalloon$renameBox);
                this.setFocused(null);
                cir.setReturnValue(true);
                return;
            }
        }

        // ---- 气球重命名双击检测 ----
        if (button == 0) {
            // The hit width is that of a fixed sample string, centred on the GUI, not the width of
            // the title actually drawn.
            int titleWidth = this.font.width("气球控制器999");
            int titleX = this.leftPos + (this.imageWidth - titleWidth) / 2;
            int titleY = this.topPos + 4;
            if (mouseX >= titleX && mouseX <= titleX + titleWidth
                    && mouseY >= titleY && mouseY <= titleY + font.lineHeight + 2) {
                long now = System.currentTimeMillis();
                // The title click time is static, so it is shared by every instance of this
                // screen.
                if (now - createBalloon$lastTitleClickTime < 300) {
                    createBalloon$startRename();
                    cir.setReturnValue(true);
                    return;
                }
                createBalloon$lastTitleClickTime = now;
            }
        }

        // ---- 第0标签 — 新建动作卡片按钮 ----
        if (this.createBalloon$currentTab == 0 && button == 0) {
            int viewTop = this.topPos + 25, viewBottom = this.topPos + 189;
            int viewHeight = viewBottom - viewTop;
            int count = this.createBalloon$customActions.size();
            int cardW = 195;
            int contentHeight = createBalloon$cardTotalHeight();
            // The maximum scroll leaves 22px for the add button below the cards. contentHeight 200
            // with viewHeight 164 gives 58.
            int maxScroll = Math.max(0, contentHeight + 22 - viewHeight);
            float scrollF = 0f;
            if (this.createBalloon$cardScroll != null) {
                // The scroll value is read reflectively. If the call fails, the scroll stays 0.
                try { scrollF = (float) this.createBalloon$cardScroll.getClass().getMethod("getValue", float.class).invoke(this.createBalloon$cardScroll, 0f); } catch (Exception ignored) {}
            }
            int scroll = (int) scrollF;
            if (scroll < 0) scroll = 0;
            if (scroll > maxScroll) scroll = maxScroll;
            // The add button sits directly after the last card, or at the top of the view when
            // there are no cards.
            int botY = count == 0 ? viewTop : viewTop + contentHeight - scroll;
            // The add button is only clickable while part of it is inside the view.
            if (botY + 22 > viewTop && botY < viewBottom) {
                if (mouseX >= leftPos + 43 && mouseX < leftPos + 238
                        && mouseY >= botY && mouseY < botY + 22) {
                    // -1 opens the editor for a new card.
                    createBalloon$openActionEditor(-1);
                    cir.setReturnValue(true); return;
                }
            }
        }

        // ---- 第0标签 — 卡片操作优先 ----
        if (this.createBalloon$currentTab == 0 && !this.createBalloon$customActions.isEmpty()) {
            int cardW = 195;
            int baseX = this.leftPos + 25;
            int viewTop = this.topPos + 25, viewBottom = this.topPos + 189;
            int viewHeight = viewBottom - viewTop;
            int count = this.createBalloon$customActions.size();
            int contentHeight = createBalloon$cardTotalHeight();
            int maxScroll = Math.max(0, contentHeight + 22 - viewHeight);
            float scrollF = 0f;
            if (this.createBalloon$cardScroll != null) {
                try { scrollF = (float) this.createBalloon$cardScroll.getClass().getMethod("getValue", float.class).invoke(this.createBalloon$cardScroll, 0f); } catch (Exception ignored) {}
            }
            int scroll = (int) scrollF;
            if (scroll < 0) scroll = 0;
            if (scroll > maxScroll) scroll = maxScroll;
            // Cards are laid out with a 10px gap. Cards fully above the view are skipped, and the
            // loop stops at the first card below it.
            int cardY = viewTop - scroll;
            for (int i = 0; i < count; i++) {
                int cardH = createBalloon$cardHeight(i);
                int step = cardH + 10;
                if (cardY + cardH <= viewTop) { cardY += step; continue; }
                if (cardY >= viewBottom) break;
                int ebh = 18; int eby = cardY + cardH - 18;
                // X按钮(右下角)、编辑按钮(紧左)、复制按钮(再左)
                int bw = 18; int bGap = 3;
                // Delete, edit and copy buttons are right-aligned at the bottom of the card, 18px
                // wide with 3px gaps.
                int delX = baseX + cardW - 1 - bw;
                int edX  = delX - bw - bGap;
                int cpyX = edX - bw - bGap;
                // 复制卡片
                if (mouseX >= cpyX && mouseX < cpyX + bw && mouseY >= eby && mouseY < eby + ebh) {
                    List<ActionEntry> src = this.createBalloon$customActions.get(i);
                    ArrayList<ActionEntry> cp = new ArrayList<>();
                    // Entries are copied one by one so the duplicate is edited independently. It
                    // is inserted right after its source.
                    for (ActionEntry e : src) cp.add(e.copy());
                    this.createBalloon$customActions.add(i + 1, cp);
                    createBalloon$pushActions(); cir.setReturnValue(true); return;
                }
                if (mouseX >= edX && mouseX < edX + bw && mouseY >= eby && mouseY < eby + ebh) {
                    createBalloon$openActionEditor(i); cir.setReturnValue(true); return;
                }
                if (mouseX >= delX && mouseX < delX + bw && mouseY >= eby && mouseY < eby + ebh) {
                    this.createBalloon$customActions.remove(i); createBalloon$pushActions();
                    cir.setReturnValue(true); return;
                }
                cardY += step;
            }
        }

        // ---- 点击编辑框外部 → 取消编辑 ----
        if (this.createBalloon$speedEditIdx >= 0 && !createBalloon$isInEditArea(mouseX, mouseY)) {
            this.createBalloon$speedEditIdx = -1;
            this.createBalloon$speedEditBuf = "";
        }
    }

}
