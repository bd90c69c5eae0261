package com.quamelix.mixin;

import com.quamelix.ControllerIdHolder;
import com.quamelix.DebugLog;
import com.quamelix.ModConfigs;
import com.quamelix.network.LocalConfigUpdatePacket;
import com.quamelix.network.SpeedConfigSyncPacket;
import com.mojang.math.Axis;
import com.simibubi.create.content.trains.schedule.ScheduleMenu;
import com.simibubi.create.content.trains.schedule.ScheduleScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = ScheduleScreen.class, remap = false)
public abstract class ScheduleScreenMixin extends AbstractContainerScreen<ScheduleMenu> {

    /**
     * Chooses whether speed reads and writes go to the local console values or to the global
     * config.
     */
    @Unique private boolean createBalloon$localConfigEnabled = false;

    // ===== Altimeter drag state =====
    // 0=前进, 1=后退, 2=上升, 3=下降, 4=左转， 5=右转，6=升力
    @Unique private int createBalloon$altDragBar = -1;

    // Speed edit state
    @Unique private int createBalloon$speedEditIdx = -1;
    /**
     * Text typed for the bar at speedEditIdx; while editing, it replaces that bar's number.
     */
    @Unique private String createBalloon$speedEditBuf = "";

    @Unique private static final ResourceLocation createBalloon$ALT_TEX =
            ResourceLocation.fromNamespaceAndPath("create_balloon", "textures/gui/altitude_sensor.png");

    // ===== Speed value accessors =====
    @Unique private double createBalloon$getSpeedValue(int bar) {
        if (createBalloon$localConfigEnabled) {
            if (bar == 0) return ControllerIdHolder.getLocalForwardSpeed();
            if (bar == 1) return ControllerIdHolder.getLocalBackwardSpeed();
            if (bar == 2) return ControllerIdHolder.getLocalAscendSpeed();
            if (bar == 3) return ControllerIdHolder.getLocalDescendSpeed();
            if (bar == 4) return ControllerIdHolder.getLocalTurnLeftSpeed();
            if (bar == 5) return ControllerIdHolder.getLocalTurnRightSpeed();
            return ControllerIdHolder.getLocalLiftPower();
        }
        if (bar == 0) return ModConfigs.FORWARD_SPEED.get();
        if (bar == 1) return ModConfigs.BACKWARD_SPEED.get();
        if (bar == 2) return ModConfigs.ASCEND_SPEED.get();
        if (bar == 3) return ModConfigs.DESCEND_SPEED.get();
        if (bar == 4) return ModConfigs.TURN_LEFT_SPEED.get();
        if (bar == 5) return ModConfigs.TURN_RIGHT_SPEED.get();
        return ModConfigs.LIFT_FORCE.get();
    }

    /**
     * Every call sends a packet, and during a drag that means once per frame.
     */
    @Unique private void createBalloon$setSpeedValue(int bar, int val) {
        if (createBalloon$localConfigEnabled) {
            if (bar == 0) ControllerIdHolder.setLocalForwardSpeed(val);
            else if (bar == 1) ControllerIdHolder.setLocalBackwardSpeed(val);
            else if (bar == 2) ControllerIdHolder.setLocalAscendSpeed(val);
            else if (bar == 3) ControllerIdHolder.setLocalDescendSpeed(val);
            else if (bar == 4) ControllerIdHolder.setLocalTurnLeftSpeed(val);
            else if (bar == 5) ControllerIdHolder.setLocalTurnRightSpeed(val);
            else ControllerIdHolder.setLocalLiftPower(val);
            // Local values go only to the console at the held position; global values use the
            // config sync packet below.
            createBalloon$syncLocalConfig();
        } else {
            if (bar == 0) ModConfigs.FORWARD_SPEED.set(val);
            else if (bar == 1) ModConfigs.BACKWARD_SPEED.set(val);
            else if (bar == 2) ModConfigs.ASCEND_SPEED.set(val);
            else if (bar == 3) ModConfigs.DESCEND_SPEED.set(val);
            else if (bar == 4) ModConfigs.TURN_LEFT_SPEED.set(val);
            else if (bar == 5) ModConfigs.TURN_RIGHT_SPEED.set(val);
            else ModConfigs.LIFT_FORCE.set(val);
            createBalloon$syncSpeedConfig();
        }
    }

    // Maps the mouse height over the vertical bar to a speed value for the dragged bar
    @Unique private void createBalloon$altUpdateFromMouse(double mx, double my) {
        int barTop = createBalloon$sy(createBalloon$altBgY() + 3);
        int barHeight = (int)(200f * createBalloon$altScale());
        // The bar is inverted: the mouse at barTop gives 1000 and at barTop + barHeight gives 0.
        // Positions outside the bar clamp to the ends.
        int prog = Mth.clamp((int)((1.0 - (my - barTop) / barHeight) * 1000.0), 0, 1000);
        int val = createBalloon$speedValue(createBalloon$altDragBar, prog);
        createBalloon$setSpeedValue(createBalloon$altDragBar, val);
    }

    @Unique private void createBalloon$renderAltimeter(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int elemW = 42, elemH = 206;
        int elemX = createBalloon$altBgX();
        int elemY = createBalloon$altBgY();
        // The left button is polled every frame instead of waiting for a release event. The drag
        // ends on the first frame the button is up. The update runs before drawing, so the knob
        // shows this frame's value.
        if (createBalloon$altDragBar >= 0) {
            boolean down = GLFW.glfwGetMouseButton(Minecraft.getInstance().getWindow().getWindow(), 0) == 1;
            if (down) createBalloon$altUpdateFromMouse(mouseX, mouseY);
            else createBalloon$altDragBar = -1;
        }

        float s = createBalloon$altScale();
        int cx = createBalloon$altCenterX(), cy = createBalloon$altCenterY();
        g.pose().pushPose();
        // Scales around the altimeter center so the textures grow or shrink in place. Coordinates
        // inside this pose are unscaled.
        g.pose().translate(cx, cy, 0); g.pose().scale(s, s, 1f); g.pose().translate(-cx, -cy, 0);
        g.blit(createBalloon$ALT_TEX, elemX, elemY, 0, 0, elemW, elemH, 256, 256);
        // A second altimeter 60 units to the right holds the ascend and descend bars.
        g.blit(createBalloon$ALT_TEX, elemX + 60, elemY, 0, 0, elemW, elemH, 256, 256);

        int barLeft = elemX + 3;
        int barTop = elemY + 3;
        int rightBarLeft = elemX + 28;
        double fwdVal = createBalloon$getSpeedValue(0);
        double bwdVal = createBalloon$getSpeedValue(1);
        double ascVal = createBalloon$getSpeedValue(2);
        double descVal = createBalloon$getSpeedValue(3);
        int fwdProg = createBalloon$speedProgress(0, (int) fwdVal);
        int bwdProg = createBalloon$speedProgress(1, (int) bwdVal);
        int ascProg = createBalloon$speedProgress(2, (int) ascVal);
        int descProg = createBalloon$speedProgress(3, (int) descVal);
        // Track height is 200 units, so prog 500 puts the knob 100 units up. The knob's y is 200
        // minus this, so higher values sit higher. The -8 centers the 16-unit knob on that point.
        int fwdMax = fwdProg * 200 / 1000;
        int bwdMax = bwdProg * 200 / 1000;
        int ascMax = ascProg * 200 / 1000;
        int descMax = descProg * 200 / 1000;
        int invFwd = 200 - fwdMax;
        int invBwd = 200 - bwdMax;
        int invAsc = 200 - ascMax;
        int invDesc = 200 - descMax;
        g.blit(createBalloon$ALT_TEX, barLeft - 6, barTop - 8 + invFwd, 64, 0, 26, 16, 256, 256);
        g.blit(createBalloon$ALT_TEX, rightBarLeft - 6, barTop - 8 + invBwd, 64, 0, 26, 16, 256, 256);
        g.blit(createBalloon$ALT_TEX, barLeft + 60 - 6, barTop - 8 + invAsc, 64, 0, 26, 16, 256, 256);
        g.blit(createBalloon$ALT_TEX, rightBarLeft + 60 - 6, barTop - 8 + invDesc, 64, 0, 26, 16, 256, 256);
        g.pose().popPose();

        // Text is drawn after popPose, so positions go through sx/sy to follow the scaled
        // altimeter.
        int textY = createBalloon$sy(createBalloon$altBgY() + 206) + 2;
        int fwdCX = createBalloon$sx(barLeft + 7);
        int bwdCX = createBalloon$sx(rightBarLeft + 7);
        int ascCX = createBalloon$sx(barLeft + 60 + 7);
        int descCX = createBalloon$sx(rightBarLeft + 60 + 7);
        float fs = 0.7f;
        int[] barCX = {fwdCX, bwdCX, ascCX, descCX};
        String[] barNames = {"前进", "后退", "上升", "下降"};
        String[] barStrs = {
                String.valueOf((int) createBalloon$getSpeedValue(0)),
                String.valueOf((int) createBalloon$getSpeedValue(1)),
                String.valueOf((int) createBalloon$getSpeedValue(2)),
                String.valueOf((int) createBalloon$getSpeedValue(3))};
        // Only bars 0..3 are labelled here; an edit on bars 4 and 5 shows in the turn slider label
        // instead.
        if (createBalloon$speedEditIdx >= 0 && createBalloon$speedEditIdx < 4) {
            barStrs[createBalloon$speedEditIdx] = createBalloon$speedEditBuf;
        }
        for (int b = 0; b < 4; b++) {
            int bxc = barCX[b];
            g.pose().pushPose();
            g.pose().translate(bxc, textY, 0); g.pose().scale(fs, fs, 1f); g.pose().translate(-bxc, -textY, 0);
            g.drawCenteredString(this.font, barNames[b], bxc, textY, 0xFFAAAAAA);
            g.drawCenteredString(this.font, barStrs[b], bxc, textY + 11, 0xFFFFFFFF);
            if (createBalloon$speedEditIdx == b) {
                // Width is taken in unscaled font units because the caret is drawn inside the 0.7
                // scale pose.
                int tw = this.font.width(barStrs[b]);
                g.fill(bxc + tw / 2 + 1, textY + 12, bxc + tw / 2 + 2, textY + 19, 0xFFFFFFFF);
            }
            g.pose().popPose();
        }
    }

    @Unique private void createBalloon$syncSpeedConfig() {
        try {
            int ascend = ModConfigs.ASCEND_SPEED.get();
            int descend = ModConfigs.DESCEND_SPEED.get();
            int forward = ModConfigs.FORWARD_SPEED.get();
            int backward = ModConfigs.BACKWARD_SPEED.get();
            int turnLeft = ModConfigs.TURN_LEFT_SPEED.get();
            int turnRight = ModConfigs.TURN_RIGHT_SPEED.get();
            int lift = ModConfigs.LIFT_FORCE.get();
            // Failures are swallowed so a change made while dragging never throws out of
            // rendering.
            Minecraft.getInstance().getConnection().send(
                new SpeedConfigSyncPacket(ascend, descend, forward, backward, turnLeft, turnRight, lift)
            );
        } catch (Exception ignored) {}
    }

    @Unique private void createBalloon$syncLocalConfig() {
        try {
            Minecraft mc = Minecraft.getInstance();
            LocalPlayer player = mc.player;
            // Without a player, a level or a console position, nothing is sent and the local
            // values stay only on the client.
            if (player == null || mc.level == null) return;
            BlockPos consolePos = ControllerIdHolder.getConsolePos();
            DebugLog.log("SYNC localCfg=%b pos=%s enabled=%b gyroStr=%.1f",
                    ControllerIdHolder.isLocalConfigEnabled(),
                    consolePos == null ? "NULL" : consolePos.toShortString(),
                    ControllerIdHolder.isLocalConfigEnabled(),
                    ControllerIdHolder.getLocalGyroStrength());
            if (consolePos == null) return;
            mc.getConnection().send(new LocalConfigUpdatePacket(
                consolePos, ControllerIdHolder.isLocalConfigEnabled(),
                ControllerIdHolder.getLocalForwardSpeed(),
                ControllerIdHolder.getLocalBackwardSpeed(),
                ControllerIdHolder.getLocalAscendSpeed(),
                ControllerIdHolder.getLocalDescendSpeed(),
                ControllerIdHolder.getLocalTurnLeftSpeed(),
                ControllerIdHolder.getLocalTurnRightSpeed(),
                ControllerIdHolder.getLocalLiftPower(),
                ControllerIdHolder.getLocalGyroOmega(),
                ControllerIdHolder.getLocalGyroDamping(),
                ControllerIdHolder.getLocalGyroAuthority(),
                ControllerIdHolder.getLocalGyroStrength(),
                ControllerIdHolder.getLocalGyroYawDamping(),
                ControllerIdHolder.isLocalGyroEnabled()
            ));
        } catch (Exception ignored) {}
    }

    // ===== Progress mapping (ascend/descend: 1-100, others: 1-1000) =====
    @Unique private int createBalloon$maxSpeed(int bar) { return (bar == 2 || bar == 3) ? 100 : 1000; }
    /**
     * Inverse of speedProgress: the lower half of the track covers 1..24 finely and the upper half
     * covers 25..max. For bar 0 (max 1000), prog 250 gives 1 + 250*24/500 = 13, prog 500 gives 25
     * and prog 1000 gives 1000. For bar 2 (max 100), prog 750 gives 25 + 250*75/500 = 62.
     */
    @Unique private int createBalloon$speedValue(int bar, int prog) {
        int max = createBalloon$maxSpeed(bar);
        prog = Mth.clamp(prog, 0, 1000);
        if (prog < 500) return 1 + prog * 24 / 500;
        return 25 + (prog - 500) * (max - 25) / 500;
    }
    /**
     * Maps a value back to 0..1000 so knob positions match speedValue. For bar 0, a value of 13
     * gives 12*500/24 = 250. Values outside 1..max are clamped first, so the knob never leaves the
     * track.
     */
    @Unique private int createBalloon$speedProgress(int bar, int val) {
        int max = createBalloon$maxSpeed(bar);
        val = Mth.clamp(val, 1, max);
        if (val <= 25) return (val - 1) * 500 / 24;
        return 500 + (val - 25) * 500 / (max - 25);
    }

    // ===== Horizontal turn sliders (left/right rotation speed) =====
    @Unique private int createBalloon$turnProgress(double val) {
        val = Mth.clamp(val, 0.0, 360.0);
        if (val <= 60.0) return (int)((val - 1.0) * 500.0 / 59.0);
        return 500 + (int)((val - 60.0) * 500.0 / 300.0);
    }
    /**
     * Inverse of turnProgress: prog 0 gives 1, prog 500 gives 60 and prog 1000 gives 360.
     */
    @Unique private int createBalloon$turnValue(int prog) {
        prog = Mth.clamp(prog, 0, 1000);
        if (prog < 500) return 1 + prog * 59 / 500;
        return 60 + (prog - 500) * 300 / 500;
    }
    @Unique private float createBalloon$hTurnScale() { return createBalloon$altScale(); }
    @Unique private int createBalloon$hTurnCx() { return leftPos + imageWidth / 2 + 35 + 21; }
    /**
     * Bar 4 (left turn) sits 40 units above bar 5 (right turn).
     */
    @Unique private int createBalloon$hTurnCy(int bar) { return topPos + (bar == 4 ? 54 : 94); }
    @Unique private String createBalloon$hTurnLabel(int bar) {
        String name = (bar == 4) ? "左转" : "右转";
        return name + " " + (int) createBalloon$getSpeedValue(bar) + "°/s";
    }

    @Unique private boolean createBalloon$hTurnOverGrabby(double mx, double my, int bar) {
        float s = createBalloon$hTurnScale();
        int cx = createBalloon$hTurnCx();
        int cy = createBalloon$hTurnCy(bar);
        int prog = createBalloon$turnProgress(createBalloon$getSpeedValue(bar));
        // Knob center in screen space, matching the rotated blit in renderTurnSliders. The hit box
        // is 16 by 26 units scaled by s, centred on the knob.
        double kx = cx + (-103 + prog * 206 / 1000.0) * s;
        double ky = cy;
        return mx > kx - 8 * s && mx < kx + 8 * s && my > ky - 13 * s && my < ky + 13 * s;
    }

    @Unique private void createBalloon$hTurnUpdateFromMouse(double mx) {
        float s = createBalloon$hTurnScale();
        int cx = createBalloon$hTurnCx();
        double left = cx - 103 * s;
        double len = 206 * s;
        int prog = Mth.clamp((int)((mx - left) / len * 1000), 0, 1000);
        createBalloon$setSpeedValue(createBalloon$altDragBar, createBalloon$turnValue(prog));
    }

    @Unique private void createBalloon$renderTurnSliders(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (createBalloon$altDragBar >= 4 && createBalloon$altDragBar <= 5) {
            boolean down = GLFW.glfwGetMouseButton(Minecraft.getInstance().getWindow().getWindow(), 0) == 1;
            if (down) createBalloon$hTurnUpdateFromMouse(mouseX);
            else createBalloon$altDragBar = -1;
        }

        float s = createBalloon$hTurnScale();
        int[] bars = {4, 5};
        for (int i = 0; i < 2; i++) {
            int bar = bars[i];
            int cx = createBalloon$hTurnCx(), cy = createBalloon$hTurnCy(bar);
            int prog = createBalloon$turnProgress(createBalloon$getSpeedValue(bar));

            int lx = cx - (int)(103 * s), ly = cy - 24;
            String label = (createBalloon$speedEditIdx == bar) ? createBalloon$speedEditBuf : createBalloon$hTurnLabel(bar);
            g.pose().pushPose();
            g.pose().translate(lx, ly, 0); g.pose().scale(0.7f, 0.7f, 1f); g.pose().translate(-lx, -ly, 0);
            g.drawString((Font) this.font, label, (float) lx, (float) ly, 0xFFAAAAAA, false);
            g.pose().popPose();
            if (createBalloon$speedEditIdx == bar) {
                // The label pose has already been popped, so the 0.7 text scale is applied to the
                // width by hand.
                int lw = (int)(this.font.width(label) * 0.7f);
                g.fill(lx + lw + 1, ly + 1, lx + lw + 2, ly + 8, 0xFFFFFFFF);
            }

            g.pose().pushPose();
            // Rotating by -90° maps local y onto screen x, so the vertical altimeter texture lies
            // horizontally. A knob at local y = knobX lands at screen x = cx + knobX * s, which is
            // the same point hTurnOverGrabby tests.
            g.pose().translate(cx, cy, 0); g.pose().scale(s, s, 1f); g.pose().mulPose(Axis.ZP.rotationDegrees(-90));
            g.blit(createBalloon$ALT_TEX, -21, -103, 0, 0, 42, 206, 256, 256);
            int knobX = -103 + prog * 206 / 1000;
            g.blit(createBalloon$ALT_TEX, -13, knobX - 8, 64, 0, 26, 16, 256, 256);
            g.pose().popPose();
        }
    }

    // ===== Envelope area geometry =====
    @Unique private static final ResourceLocation createBalloon$ENVELOPE_TEX =
            ResourceLocation.fromNamespaceAndPath("aeronautics", "textures/block/envelope_block/envelope_white.png");
    @Unique private int createBalloon$envSize() { return 56; }
    @Unique private int createBalloon$envCy() { return topPos + 144; }
    @Unique private int createBalloon$envLeft() {
        return createBalloon$hTurnCx() - (int)(103 * createBalloon$hTurnScale());
    }
    /**
     * The envelope area is two sizes wide (112) and one size tall (56), starting at the left end
     * of the turn sliders.
     */
    @Unique private int createBalloon$envCenterX() { return createBalloon$envLeft() + createBalloon$envSize(); }
    @Unique private int createBalloon$envRight() { return createBalloon$envCenterX() + createBalloon$envSize(); }
    @Unique private int createBalloon$envTop() { return createBalloon$envCy() - createBalloon$envSize() / 2; }
    @Unique private int createBalloon$envBottom() { return createBalloon$envCy() + createBalloon$envSize() / 2; }

}
