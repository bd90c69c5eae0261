package com.quamelix.mixin;

import com.quamelix.ControllerIdHolder;
import com.quamelix.CreateBalloon;
import com.quamelix.ModConfigs;
import com.quamelix.client.ActionEntry;
import com.mojang.math.Axis;
import com.simibubi.create.content.trains.schedule.ScheduleMenu;
import com.simibubi.create.content.trains.schedule.ScheduleScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ScheduleScreen.class, remap = false)
public abstract class ScheduleScreenMixin extends AbstractContainerScreen<ScheduleMenu> {

    // ── schedule actions ─────────────────────────────────────────────────────
    @Unique private EditBox createBalloon$renameBox;
    @Unique private boolean createBalloon$renaming = false;
    @Unique private boolean createBalloon$localConfigEnabled = false;
    /** 0 = 行程, 1 = 设置, 2 = 姿态 */
    @Unique private int createBalloon$currentTab = 0;
    // ── custom actions ───────────────────────────────────────────────────────
    @Unique private boolean createBalloon$editing = false;
    /**
     * -1 means no action is being edited.
     */
    @Unique private int createBalloon$editIdx = -1;
    @Unique private boolean createBalloon$actionEditorOpen = false;
    @Unique private java.util.List<java.util.List<ActionEntry>> createBalloon$customActions = new java.util.ArrayList<>();

    // ── gyro octagon ────────────────────────────────────────────────────────
    @Unique private double createBalloon$gyroAngle = 0.0;

    // ─────────────────────────────────────────────────────────────────────────
    // 隐藏中央 schedule 图标：将 contentHolder 临时替换为 EMPTY
    // ─────────────────────────────────────────────────────────────────────────
    @Unique private Object createBalloon$savedHolder = null;

    @Unique
    private static final ResourceLocation createBalloon$ALT_TEX = ResourceLocation.fromNamespaceAndPath("create_balloon",
            "textures/gui/altitude_sensor.png");

    @Inject(method = "renderForeground", at = @At("HEAD"))
    private void createBalloon$suppressScheduleIcon(GuiGraphics guiGraphics,
                                                     int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (!ControllerIdHolder.isBalloonScreenActive()) return;
        try {
            // The menu field is declared on AbstractContainerScreen, so it is looked up there
            // rather than on this class. contentHolder must be a public field on the menu's
            // runtime class for getField to find it.
            java.lang.reflect.Field menuField = AbstractContainerScreen.class.getDeclaredField("menu");
            menuField.setAccessible(true);
            Object menu = menuField.get(this);
            java.lang.reflect.Field holderField = menu.getClass().getField("contentHolder");
            // Blanking contentHolder for the duration of renderForeground hides the schedule item
            // icon. The TAIL hook puts the saved value back.
            createBalloon$savedHolder = holderField.get(menu);
            holderField.set(menu, net.minecraft.world.item.ItemStack.EMPTY);
        } catch (Exception ignored) {}
    }

    @Inject(method = "renderForeground", at = @At("TAIL"))
    private void createBalloon$restoreSchedule(GuiGraphics guiGraphics,
                                               int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (!ControllerIdHolder.isBalloonScreenActive()) return;
        // Restores only if the HEAD hook managed to save a holder. If reflection failed there,
        // nothing was replaced and nothing is restored.
        if (createBalloon$savedHolder != null) {
            try {
                java.lang.reflect.Field menuField = AbstractContainerScreen.class.getDeclaredField("menu");
                menuField.setAccessible(true);
                Object menu = menuField.get(this);
                java.lang.reflect.Field holderField = menu.getClass().getField("contentHolder");
                holderField.set(menu, createBalloon$savedHolder);
                // Cleared so a later frame never writes back a stale holder.
                createBalloon$savedHolder = null;
            } catch (Exception ignored) {}
        }
        // Draw Control Console item in right slot (replacing Schedule icon)
        int iconX = leftPos + imageWidth - 56;
        int iconY = topPos + imageHeight - 56;
        try {
            guiGraphics.renderItem(
                CreateBalloon.CONTROL_CONSOLE_ITEM.get().getDefaultInstance(),
                iconX, iconY);
        } catch (Exception ignored) {}
    }

    // ─────────────────────────────────────────────────────────────────────────
    // 渲染覆盖层
    // ─────────────────────────────────────────────────────────────────────────
    @Inject(method = "render", at = @At("TAIL"))
    private void createBalloon$renderOverlay(GuiGraphics guiGraphics,
                                              int mouseX, int mouseY, float partialTick,
                                              CallbackInfo ci) {
        if (!ControllerIdHolder.isBalloonScreenActive()) return;
        if (font == null) return;

        // 1. 标题文字
        {
            String custom = ControllerIdHolder.getCustomTitle();
            String titleText = custom != null ? custom
                : Component.translatable("create_balloon.schedule.controller_title", ControllerIdHolder.peekId()).getString();
            FormattedCharSequence titleSeq = Component.literal(titleText).getVisualOrderText();
            int titleWidth = this.font.width(titleSeq);
            // Centres the title over the screen width. Odd leftover pixels are dropped by integer
            // division.
            int x = this.leftPos + (this.imageWidth - titleWidth) / 2;
            guiGraphics.drawString(this.font, titleSeq, x, this.topPos + 4, 0x505050, false);
        }

        // 2. 重命名 EditBox
        if (createBalloon$renaming && createBalloon$renameBox != null) {
            createBalloon$renameBox.render(guiGraphics, mouseX, mouseY, partialTick);
        }

        // 3. 本地配置 checkbox
        int cbX = this.leftPos + 41;
        int cbY = this.topPos + 196;
        boolean cbHovered = mouseX >= cbX && mouseX < cbX + 18
                         && mouseY >= cbY && mouseY < cbY + 18;
        try {
            // Create's GUI textures and icons are reached by reflection. Any lookup or invoke
            // failure just skips that piece of drawing.
            Class<?> allGui = Class.forName("com.simibubi.create.foundation.gui.AllGuiTextures");
            Object tex = allGui.getField(cbHovered ? "BUTTON_HOVER" : "BUTTON").get(null);
            tex.getClass().getMethod("render", net.minecraft.client.gui.GuiGraphics.class, int.class, int.class)
               .invoke(tex, guiGraphics, cbX, cbY);
        } catch (Exception ignored) {}
        try {
            Class<?> allIcons = Class.forName("com.simibubi.create.foundation.gui.AllIcons");
            String iconName = createBalloon$localConfigEnabled ? "I_CONFIRM" : "I_DISABLE";
            Object icon = allIcons.getField(iconName).get(null);
            icon.getClass().getMethod("render", net.minecraft.client.gui.GuiGraphics.class, int.class, int.class)
               .invoke(icon, guiGraphics, cbX + 1, cbY + 1);
        } catch (Exception ignored) {}
        String labelText = createBalloon$localConfigEnabled
            ? Component.translatable("create_balloon.config.status.enabled").getString()
            : Component.translatable("create_balloon.config.status.disabled").getString();
        int dotColor = createBalloon$localConfigEnabled ? 0xFF55AA55 : 0xFFAA5555;
        int labelX = cbX + 22, labelY = cbY + 5;
        guiGraphics.drawString(this.font, labelText, (float) labelX, (float) labelY, 0xFFFFFF, false);
        int dotX = labelX + this.font.width(labelText) + 4;
        guiGraphics.fill(dotX, labelY + 2, dotX + 6, labelY + 8, dotColor);

        // 4. 保存按钮
        int saveX = this.leftPos + this.imageWidth - 42;
        int saveY = this.topPos + this.imageHeight - 30;
        boolean saveHov = mouseX >= saveX && mouseX < saveX + 18
                       && mouseY >= saveY && mouseY < saveY + 18;
        try {
            Class<?> allGui = Class.forName("com.simibubi.create.foundation.gui.AllGuiTextures");
            Object tex = allGui.getField(saveHov ? "BUTTON_HOVER" : "BUTTON_GREEN").get(null);
            tex.getClass().getMethod("render", net.minecraft.client.gui.GuiGraphics.class, int.class, int.class)
               .invoke(tex, guiGraphics, saveX, saveY);
            Class<?> allIcons = Class.forName("com.simibubi.create.foundation.gui.AllIcons");
            Object icon = allIcons.getField("I_CONFIRM").get(null);
            icon.getClass().getMethod("render", net.minecraft.client.gui.GuiGraphics.class, int.class, int.class)
               .invoke(icon, guiGraphics, saveX + 1, saveY + 1);
        } catch (Exception ignored) {}

        // 5. Tab bar (always visible)
        createBalloon$renderTabBar(guiGraphics, mouseX, mouseY);

        // 6. 动作编辑器
        createBalloon$editing = false;
        createBalloon$editIdx = -1;
        if (createBalloon$actionEditorOpen) {
            createBalloon$renderActionEditor(guiGraphics, mouseX, mouseY);
        }

        // 7. 行程 tab: schedule strip + actions
        if (createBalloon$currentTab == 0 && !createBalloon$actionEditorOpen) {
            createBalloon$renderScheduleStripBackground(guiGraphics, mouseX, mouseY, partialTick);
        }
        if (createBalloon$currentTab == 0 && !createBalloon$customActions.isEmpty() && !createBalloon$actionEditorOpen) {
            createBalloon$renderCustomCards(guiGraphics, mouseX, mouseY, partialTick);
        }
        // 7b. 设置 tab: 高度计 + 转角参数 + 气囊预览
        if (createBalloon$currentTab == 1 && !createBalloon$actionEditorOpen) {
            createBalloon$renderAltimeter(guiGraphics, mouseX, mouseY, partialTick);
            createBalloon$renderTurnSliders(guiGraphics, mouseX, mouseY, partialTick);
            createBalloon$renderEnvelopePreview(guiGraphics, mouseX, mouseY, partialTick);
        }
        // 7c. 姿态 tab: 黄铜八边形陀螺仪
        if (createBalloon$currentTab == 2 && !createBalloon$actionEditorOpen) {
            createBalloon$renderBrassOct(guiGraphics);
            createBalloon$renderGyroButton(guiGraphics, mouseX, mouseY);
            createBalloon$renderGyroStrengthSlider(guiGraphics, mouseX, mouseY);
        }
    }

    // ── 陀螺仪配置 ────────────────────────────────────────────────────────────

    @Unique
    private void createBalloon$renderGyroButton(GuiGraphics g, int mouseX, int mouseY) {
        int centerX = this.leftPos + this.imageWidth / 2;
        int centerY = this.topPos + this.imageHeight / 2;
        String label = Component.translatable("create_balloon.config.gyro_enabled").getString();
        int textW = this.font.width(label);
        int gap = 4, cb = 18;
        int totalW = textW + gap + cb;
        // Centres the label plus checkbox row as one unit on the screen centre.
        int startX = centerX - totalW / 2;
        int rowY   = centerY + 6;
        int textX = startX;
        int cbX   = startX + textW + gap;
        int cbY   = rowY - 2;

        // The checkbox reflects the per-controller setting when local config is on, otherwise the
        // global config.
        boolean enabled = createBalloon$localConfigEnabled
            ? ControllerIdHolder.isLocalGyroEnabled()
            : ModConfigs.GYRO_ENABLED.get();

        boolean hover = mouseX >= cbX && mouseX <= cbX + cb
                     && mouseY >= cbY && mouseY <= cbY + cb;
        int color = enabled ? 0xFFD5C368 : 0xFF9A9A9A;
        g.drawString(this.font, label, textX, rowY + 3, color, false);

        try {
            Class<?> allGui = Class.forName("com.simibubi.create.foundation.gui.AllGuiTextures");
            // An enabled checkbox is always green, and hover styling applies only when disabled.
            String texName = enabled ? "BUTTON_GREEN" : (hover ? "BUTTON_HOVER" : "BUTTON");
            Object tex = allGui.getField(texName).get(null);
            tex.getClass().getMethod("render", GuiGraphics.class, int.class, int.class)
               .invoke(tex, g, cbX, cbY);
            if (enabled) {
                Class<?> allIcons = Class.forName("com.simibubi.create.foundation.gui.AllIcons");
                Object icon = allIcons.getField("I_CONFIRM").get(null);
                icon.getClass().getMethod("render", GuiGraphics.class, int.class, int.class)
                   .invoke(icon, g, cbX + 1, cbY + 1);
            }
        } catch (Exception ignored) {}
    }

    // ── 陀螺仪强度滑轨 ────────────────────────────────────────────────────────

    @Unique private boolean createBalloon$gyroStrDragging = false;
    @Unique private boolean createBalloon$gyroStrEditing  = false;
    @Unique private String  createBalloon$gyroStrEditBuf  = "";

    /**
     * Shared by rendering and both hit tests. Changing it in one place only would misalign clicks
     * with the drawn track.
     */
    @Unique private float createBalloon$gyroStrScale() { return 0.95f; }
    @Unique private int   createBalloon$gyroStrCx()       { return leftPos + imageWidth / 2; }
    /**
     * The slider sits 50 pixels below the screen centre, with its label 24 pixels above the track.
     */
    @Unique private int   createBalloon$gyroStrCy()       { return topPos + imageHeight / 2 + 50; }
    @Unique private int   createBalloon$gyroStrLabelY()   { return createBalloon$gyroStrCy() - 24; }

    @Unique
    private double createBalloon$getGyroStrength() {
        // Reads from the same source setGyroStrength writes to, chosen by localConfigEnabled.
        return createBalloon$localConfigEnabled
            ? ControllerIdHolder.getLocalGyroStrength()
            : ModConfigs.GYRO_STRENGTH.get();
    }

    @Unique
    private void createBalloon$setGyroStrength(double v) {
        // Upper bound is 10010, matching the top of the slider mapping. The value is truncated to
        // an int, so fractional strengths from the slider are stored as whole numbers.
        int val = (int) Mth.clamp(v, 1, 1010 + 9000);
        if (createBalloon$localConfigEnabled) {
            ControllerIdHolder.setLocalGyroStrength(val);
            createBalloon$syncLocalConfig();
        } else {
            ModConfigs.GYRO_STRENGTH.set((double) val);
            createBalloon$syncSpeedConfig();
        }
    }

    // Piecewise mapping: first half of the track covers 1..10, second half 10..10010
    @Unique
    private int createBalloon$gyroStrProgress(double val) {
        // Maps a strength to a 0..1000 track position in two linear halves: 1..10 fills 0..500 and
        // 10..10010 fills 500..1000. For example, 5 gives 222, 10 gives 500, 5010 gives 750 and
        // 10010 gives 1000. The result is truncated, so the round trip through gyroStrValue can
        // differ slightly.
        val = Mth.clamp(val, 1.0, 1010.0 + 9000.0);
        if (val <= 10) return (int)((val - 1) * 500.0 / 9.0);
        return 500 + (int)((val - 10) * 500.0 / 10000.0);
    }

    @Unique
    private double createBalloon$gyroStrValue(int prog) {
        // Inverse of gyroStrProgress over the same two halves. For example, 250 gives 5.5 and 750
        // gives 5010. Out-of-range input is clamped to 0..1000 first.
        prog = Mth.clamp(prog, 0, 1000);
        if (prog <= 500) return 1.0 + prog * 9.0 / 500.0;
        return 10.0 + (prog - 500) * 10000.0 / 500.0;
    }

    @Unique
    private void createBalloon$renderGyroStrengthSlider(GuiGraphics g, int mouseX, int mouseY) {
        // drag continuation
        if (createBalloon$gyroStrDragging) {
            long win = Minecraft.getInstance().getWindow().getWindow();
            // The left button is polled straight from the window each frame. A drag therefore ends
            // on the first rendered frame where the button is up, wherever the cursor is.
            boolean down = GLFW.glfwGetMouseButton(win, GLFW.GLFW_MOUSE_BUTTON_LEFT)
                           == GLFW.GLFW_PRESS;
            if (down) createBalloon$gyroStrUpdateFromMouse(mouseX);
            else createBalloon$gyroStrDragging = false;
        }

        float s  = createBalloon$gyroStrScale();
        int   cx = createBalloon$gyroStrCx();
        int   cy = createBalloon$gyroStrCy();
        int   prog  = createBalloon$gyroStrProgress(createBalloon$getGyroStrength());

        // label
        int lx = cx - (int)(103 * s);
        int ly = createBalloon$gyroStrLabelY();
        String label = createBalloon$gyroStrEditing
            ? createBalloon$gyroStrEditBuf
            : Component.translatable("create_balloon.config.gyro_strength").getString()
              + " " + (int) createBalloon$getGyroStrength();
        g.pose().pushPose();
        g.pose().translate(lx, ly, 0);
        // Scaling around (lx, ly) keeps the label's top-left corner fixed while it shrinks to 70%.
        g.pose().scale(0.7f, 0.7f, 1.0f);
        g.pose().translate(-lx, -ly, 0);
        g.drawString(font, label, (float) lx, (float) ly, 0xFFAAAAAA, false);
        g.pose().popPose();
        if (createBalloon$gyroStrEditing) {
            // Width is scaled by the same 0.7 as the label so the caret sits right after the
            // shrunken text.
            int lw = (int)(font.width(label) * 0.7f);
            g.fill(lx + lw + 1, ly + 1, lx + lw + 2, ly + 8, 0xFFFFFFFF);
        }

        // slider track (rotated 90°)
        g.pose().pushPose();
        g.pose().translate(cx, cy, 0);
        g.pose().scale(s, s, 1.0f);
        // After the -90° turn, local y runs along screen x. So the track's local span -103..103
        // becomes cx-103*s..cx+103*s on screen, the same span gyroStrUpdateFromMouse and
        // gyroStrOver use.
        g.pose().mulPose(Axis.ZP.rotationDegrees(-90));
        g.blit(createBalloon$ALT_TEX, -12, -103, 24, 206, 0.0f, 0.0f, 42, 206, 256, 256);
        // Position along local y, which is screen x after the rotation. Progress 0 puts the knob
        // at the left end and 1000 at the right, e.g. 500 puts it at 0, the track centre.
        int knobX = -103 + prog * 206 / 1000;
        g.blit(createBalloon$ALT_TEX, -10, knobX - 6, 20, 12, 64.0f, 0.0f, 26, 16, 256, 256);
        g.pose().popPose();
    }

    @Unique
    private void createBalloon$gyroStrUpdateFromMouse(double mx) {
        float s  = createBalloon$gyroStrScale();
        int   cx = createBalloon$gyroStrCx();
        double left = cx - 103 * s;
        double len  = 206 * s;
        // Mouse positions left or right of the track clamp to the ends, so dragging past either
        // end pins the strength at 1 or 10010.
        int prog = Mth.clamp((int)((mx - left) / len * 1000), 0, 1000);
        createBalloon$setGyroStrength(createBalloon$gyroStrValue(prog));
    }

    @Unique
    private boolean createBalloon$gyroStrOver(double mx, double my) {
        float s  = createBalloon$gyroStrScale();
        int   cx = createBalloon$gyroStrCx();
        int   cy = createBalloon$gyroStrCy();
        double left = cx - 103 * s;
        double len  = 206 * s;
        // The vertical tolerance of 12*s matches the track's 24-pixel width drawn from -12 to 12
        // before scaling.
        return mx >= left && mx <= left + len && Math.abs(my - cy) <= 12 * s;
    }

    @Unique
    private boolean createBalloon$gyroStrLabelOver(double mx, double my) {
        float s  = createBalloon$gyroStrScale();
        int   cx = createBalloon$gyroStrCx();
        int   lx = cx - (int)(103 * s);
        int   ly = createBalloon$gyroStrLabelY();
        // Always measures the non-editing label, so the clickable area is the same width whether
        // or not an edit is in progress.
        String label = Component.translatable("create_balloon.config.gyro_strength").getString()
                       + " " + (int) createBalloon$getGyroStrength();
        int lw = (int)(font.width(label) * 0.7f);
        return mx >= lx && mx <= lx + lw && my >= ly && my <= ly + 8;
    }

    // ── BrassOct: 齿轮自旋黄铜八边形 ─────────────────────────────────────────

    @Unique
    private void createBalloon$renderBrassOct(GuiGraphics g) {
        int cx = this.leftPos + this.imageWidth / 2;
        int cy = this.topPos  + this.imageHeight / 2 - 44;
        boolean enabled = createBalloon$localConfigEnabled
            ? ControllerIdHolder.isLocalGyroEnabled()
            : ModConfigs.GYRO_ENABLED.get();

        // The angle is in radians because Axis.ZP.rotation takes radians. The whole octagon turns
        // about (cx, cy).
        double rot = createBalloon$gyroAngle;

        g.pose().pushPose();
        g.pose().translate(cx, cy, 0);
        g.pose().mulPose(Axis.ZP.rotation((float) rot));
        g.pose().translate(-cx, -cy, 0);

        if (enabled) {
            // Three concentric rings, outer to inner. The grey set is used when the gyro is
            // disabled.
            createBalloon$drawOctRing(g, cx, cy, 39, 3, 0xFF6D4B31);
            createBalloon$drawOctRing(g, cx, cy, 36, 2, 0xFFD5C368);
            createBalloon$drawOctRing(g, cx, cy, 34, 2, 0xFFA07747);
        } else {
            createBalloon$drawOctRing(g, cx, cy, 39, 3, 0xFF666666);
            createBalloon$drawOctRing(g, cx, cy, 36, 2, 0xFFAAAAAA);
            createBalloon$drawOctRing(g, cx, cy, 34, 2, 0xFF888888);
        }

        g.pose().popPose();
    }

    @Unique
    private void createBalloon$drawOctRing(GuiGraphics g, int cx, int cy,
                                            double midR, int thickness, int color) {
        // 0.4142 is tan(22.5°), so this is half the side length of a regular octagon with apothem
        // midR. The +1 makes neighbouring edges overlap at the corners. For example, midR 39 gives
        // 17.15, drawn as 17.
        double halfW = midR * 0.4142 + 1.0;
        // Integer halving makes both thickness 3 and thickness 2 draw 2-pixel-tall edges.
        int halfH = thickness / 2;
        for (int i = 0; i < 8; i++) {
            double thetaMid = Math.toRadians(i * 45.0);
            double cos = Math.cos(thetaMid), sin = Math.sin(thetaMid);
            int px = (int)(cx + cos * midR);
            int py = (int)(cy + sin * midR);
            // Each edge is centred on its apothem point at i*45° and turned perpendicular to the
            // radius.
            double edgeDir = thetaMid + Math.PI / 2;
            g.pose().pushPose();
            g.pose().translate(px, py, 0);
            g.pose().mulPose(Axis.ZP.rotation((float) edgeDir));
            g.pose().translate(-px, -py, 0);
            g.fill(px - (int)halfW, py - halfH, px + (int)halfW, py + halfH, color);
            g.pose().popPose();
        }
    }

}
