package com.quamelix.mixin;

import com.quamelix.ConfigItem;
import com.quamelix.ControllerIdHolder;
import com.quamelix.ModConfigs;
import com.simibubi.create.content.trains.schedule.ScheduleMenu;
import com.simibubi.create.content.trains.schedule.ScheduleScreen;
import java.util.List;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ScheduleScreen.class, remap = false)
public abstract class ScheduleScreenMixin extends AbstractContainerScreen<ScheduleMenu> {

    @Unique private EditBox createBalloon$renameBox;
    @Unique private boolean createBalloon$renaming = false;

    // Toggle : réglages locaux au lieu de la config globale
    @Unique private boolean createBalloon$localConfigEnabled = false;

    @Unique private int createBalloon$currentTab = 0; // 0=schedule, 1=movement, 2=gyrophare
    @Unique private java.util.List<ConfigItem> createBalloon$movementConfigItems;
    @Unique private java.util.List<ConfigItem> createBalloon$gyroConfigItems;

    // ── Panneau ─────────────────────────────────────────────────────────────
    @Unique private boolean createBalloon$panelOpen = false;
    @Unique private boolean createBalloon$editing   = false;
    /**
     * -1 means no panel row is being edited.
     */
    @Unique private int     createBalloon$editIdx   = -1;
    @Unique private String  createBalloon$editBuf   = "";
    @Unique private boolean createBalloon$actionEditorOpen = false;

    // ── Champ de saisie inline (config values + text value) ──────────────
    @Unique private boolean createBalloon$configEditActive = false;
    @Unique private String  createBalloon$configEditBuf    = "";
    /**
     * This holds the last committed text, which Escape restores into the shared edit buffer.
     */
    @Unique private String  createBalloon$textValue        = "";

    // ── Speed config row editing ─────────────────────────────────────────
    @Unique private int     createBalloon$speedEditIdx     = -1;
    @Unique private String  createBalloon$speedEditBuf     = "";

    // ── Gyro strength editing ─────────────────────────────────────────────
    @Unique private boolean createBalloon$gyroStrEditing   = false;
    @Unique private String  createBalloon$gyroStrEditBuf   = "";


    /**
     * Runs before Create's own handler. Every setReturnValue(true) cancels it and reports the key
     * as consumed, while a plain return lets it run. Modes are checked in a fixed order: action
     * editor, rename, speed row, gyro strength, config panel, then a bare Escape. The first active
     * mode decides the key.
     */
    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void createBalloon$onKeyPressed(int keyCode, int scanCode, int modifiers,
                                            CallbackInfoReturnable<Boolean> cir) {
        // Outside a balloon controller screen, keys reach the normal schedule screen untouched.
        if (!ControllerIdHolder.isBalloonScreenActive()) return;

        // Action editor récapitulatif ouvert
        if (createBalloon$actionEditorOpen) {
            // Champ de saisie inline actif
            if (createBalloon$configEditActive) {
                if (keyCode == 257 || keyCode == 335) {
                    createBalloon$commitConfigInput();
                    createBalloon$configEditActive = false;
                    createBalloon$configEditBuf    = "";
                    createBalloon$saveEditRow();
                    cir.setReturnValue(true); return;
                } else if (keyCode == 256) {
                    createBalloon$configEditActive = false;
                    createBalloon$configEditBuf    = "";
                    createBalloon$saveEditRow();
                    cir.setReturnValue(true); return;
                } else if (keyCode == 259) {
                    if (!createBalloon$configEditBuf.isEmpty())
                        createBalloon$configEditBuf = createBalloon$configEditBuf.substring(0, createBalloon$configEditBuf.length() - 1);
                    cir.setReturnValue(true); return;
                } else if (keyCode == 45) {
                    // The minus sign is prepended at most once, whatever position the cursor would
                    // suggest.
                    if (!createBalloon$configEditBuf.contains("-"))
                        createBalloon$configEditBuf = "-" + createBalloon$configEditBuf;
                    cir.setReturnValue(true); return;
                } else if (keyCode == 46) {
                    if (!createBalloon$configEditBuf.contains("."))
                        createBalloon$configEditBuf = createBalloon$configEditBuf + ".";
                    cir.setReturnValue(true); return;
                } else if (keyCode >= 48 && keyCode <= 57) {
                    // GLFW digit key codes equal their ASCII characters, so this is (char)
                    // keyCode; key 53 gives '5'.
                    createBalloon$configEditBuf = createBalloon$configEditBuf + (char)(48 + keyCode - 48);
                    cir.setReturnValue(true); return;
                } else if (keyCode >= 320 && keyCode <= 329) {
                    // Keypad digits start at GLFW 320, so 320 gives '0' and 327 gives '7'.
                    createBalloon$configEditBuf = createBalloon$configEditBuf + (char)(48 + keyCode - 320);
                    cir.setReturnValue(true); return;
                } else if (keyCode >= 65 && keyCode <= 90) {
                    // GLFW letter codes 65 to 90 match uppercase ASCII, and adding 32 lowercases
                    // them; 65 gives 'a'.
                    createBalloon$configEditBuf = createBalloon$configEditBuf + (char)(keyCode + 32);
                    cir.setReturnValue(true); return;
                }
                // Every other key is swallowed while the inline config field is active.
                cir.setReturnValue(true); return;
            }
            // Champ de saisie texte inline
            if (ControllerIdHolder.textEditActive) {
                if (keyCode == 257 || keyCode == 335) {
                    createBalloon$textValue = ControllerIdHolder.textEditBuf;
                    ControllerIdHolder.textEditActive = false;
                    createBalloon$saveEditRow();
                    cir.setReturnValue(true); return;
                } else if (keyCode == 256) {
                    // Escape restores the last committed text, so changes typed since then are
                    // dropped.
                    ControllerIdHolder.textEditBuf = createBalloon$textValue;
                    ControllerIdHolder.textEditActive = false;
                    createBalloon$saveEditRow();
                    cir.setReturnValue(true); return;
                } else if (keyCode == 259 && !ControllerIdHolder.textEditBuf.isEmpty()) {
                    ControllerIdHolder.textEditBuf = ControllerIdHolder.textEditBuf.substring(0, ControllerIdHolder.textEditBuf.length() - 1);
                    cir.setReturnValue(true); return;
                }
                // Keys other than Enter, Escape and a non-empty Backspace are not consumed here,
                // so the original handler still receives them.
                return;
            }
            if (keyCode == 256) { createBalloon$saveEditRow(); createBalloon$actionEditorOpen = false; cir.setReturnValue(true); return; }
            if (keyCode == 257 || keyCode == 335) { createBalloon$createActionEntry(); createBalloon$actionEditorOpen = false; cir.setReturnValue(true); return; }
            // With the action editor open, no other key reaches the screen below.
            cir.setReturnValue(true); return; // bloque le reste
        }

        // Mode renommage
        if (createBalloon$renaming && createBalloon$renameBox != null) {
            if (keyCode == 257 || keyCode == 335) { // Entrée
                String text = createBalloon$renameBox.getValue().trim();
                // A blank name stores null, which brings back the translated default title.
                ControllerIdHolder.setCustomTitle(text.isEmpty() ? null : text);
                createBalloon$renaming = false;
                // The box is removed from the children and loses focus, so later keys no longer go
                // to it.
                this.children().remove(createBalloon$renameBox);
                this.setFocused(null);
                cir.setReturnValue(true);
                return;
            }
            if (keyCode == 256) { // Echap
                createBalloon$renaming = false;
                this.children().remove(createBalloon$renameBox);
                this.setFocused(null);
                cir.setReturnValue(true);
                return;
            }
        }

        // Clavier pour édition d'une ligne de vitesse
        if (createBalloon$speedEditIdx >= 0) {
            if (keyCode == 257 || keyCode == 335) {
                try {
                    // An empty buffer, a lone "-" or a number outside int range throws here. The
                    // edit still closes, and nothing is written.
                    int val = Integer.parseInt(createBalloon$speedEditBuf.trim());
                    if (createBalloon$speedEditIdx == 6) {
                        val = Mth.clamp(val, 1, 10000);
                        if (createBalloon$localConfigEnabled) { ControllerIdHolder.setLocalLiftPower(val); createBalloon$syncLocalConfig(); }
                        else { ModConfigs.LIFT_FORCE.set(val); createBalloon$syncSpeedConfig(); }
                    } else if (createBalloon$speedEditIdx >= 4) {
                        // Any index above 4 other than 6 is written as the right turn speed.
                        val = Mth.clamp(val, 0, 360);
                        if (createBalloon$localConfigEnabled) {
                            if (createBalloon$speedEditIdx == 4) ControllerIdHolder.setLocalTurnLeftSpeed(val);
                            else ControllerIdHolder.setLocalTurnRightSpeed(val);
                            createBalloon$syncLocalConfig();
                        } else {
                            if (createBalloon$speedEditIdx == 4) ModConfigs.TURN_LEFT_SPEED.set(val);
                            else ModConfigs.TURN_RIGHT_SPEED.set(val);
                            createBalloon$syncSpeedConfig();
                        }
                    } else {
                        // A negative or zero entry is raised to 1. A large one is capped at the
                        // per-row maximum.
                        val = Mth.clamp(val, 1, createBalloon$maxSpeed(createBalloon$speedEditIdx));
                        if (createBalloon$localConfigEnabled) {
                            if (createBalloon$speedEditIdx == 0) ControllerIdHolder.setLocalForwardSpeed(val);
                            else if (createBalloon$speedEditIdx == 1) ControllerIdHolder.setLocalBackwardSpeed(val);
                            else if (createBalloon$speedEditIdx == 2) ControllerIdHolder.setLocalAscendSpeed(val);
                            else ControllerIdHolder.setLocalDescendSpeed(val);
                            createBalloon$syncLocalConfig();
                        } else {
                            if (createBalloon$speedEditIdx == 0) ModConfigs.FORWARD_SPEED.set(val);
                            else if (createBalloon$speedEditIdx == 1) ModConfigs.BACKWARD_SPEED.set(val);
                            else if (createBalloon$speedEditIdx == 2) ModConfigs.ASCEND_SPEED.set(val);
                            else ModConfigs.DESCEND_SPEED.set(val);
                            createBalloon$syncSpeedConfig();
                        }
                    }
                } catch (NumberFormatException ignored) {}
                createBalloon$speedEditIdx = -1;
                createBalloon$speedEditBuf = "";
                cir.setReturnValue(true); return;
            }
            if (keyCode == 256) { createBalloon$speedEditIdx = -1; createBalloon$speedEditBuf = ""; cir.setReturnValue(true); return; }
            if (keyCode == 259) { if (!createBalloon$speedEditBuf.isEmpty()) createBalloon$speedEditBuf = createBalloon$speedEditBuf.substring(0, createBalloon$speedEditBuf.length()-1); cir.setReturnValue(true); return; }
            if (keyCode >= 48 && keyCode <= 57) { createBalloon$speedEditBuf += (char) keyCode; cir.setReturnValue(true); return; }
            if (keyCode >= 320 && keyCode <= 329) { createBalloon$speedEditBuf += (char)('0' + keyCode - 320); cir.setReturnValue(true); return; }
            // The minus sign is accepted only as the first character. Negative values then meet
            // the clamp on Enter.
            if (keyCode == 45) { if (createBalloon$speedEditBuf.isEmpty()) createBalloon$speedEditBuf += '-'; cir.setReturnValue(true); return; }
        }

        // Clavier pour édition gyro strength
        if (createBalloon$gyroStrEditing) {
            if (keyCode == 257 || keyCode == 335) {
                // The parsed value is passed on without clamping at this point.
                try { int v = Integer.parseInt(createBalloon$gyroStrEditBuf.trim()); createBalloon$setGyroStrength(v); } catch (NumberFormatException ignored) {}
                createBalloon$gyroStrEditing = false; createBalloon$gyroStrEditBuf = ""; cir.setReturnValue(true); return;
            }
            if (keyCode == 256) { createBalloon$gyroStrEditing = false; createBalloon$gyroStrEditBuf = ""; cir.setReturnValue(true); return; }
            if (keyCode == 259) { if (!createBalloon$gyroStrEditBuf.isEmpty()) createBalloon$gyroStrEditBuf = createBalloon$gyroStrEditBuf.substring(0, createBalloon$gyroStrEditBuf.length()-1); cir.setReturnValue(true); return; }
            if (keyCode >= 48 && keyCode <= 57) { createBalloon$gyroStrEditBuf += (char) keyCode; cir.setReturnValue(true); return; }
            if (keyCode >= 320 && keyCode <= 329) { createBalloon$gyroStrEditBuf += (char)('0' + keyCode - 320); cir.setReturnValue(true); return; }
            if (keyCode == 45) { if (createBalloon$gyroStrEditBuf.isEmpty()) createBalloon$gyroStrEditBuf += '-'; cir.setReturnValue(true); return; }
        }

        // Clavier pour le panneau éditable
        if (createBalloon$editing && createBalloon$localConfigEnabled && createBalloon$panelOpen) {
            ConfigItem item = createBalloon$getConfigItem(createBalloon$editIdx);
            if (item != null && item.isBoolean) {
                // Booléen : Entrée ou Echap termine l'édition
                if (keyCode == 257 || keyCode == 335 || keyCode == 256) {
                    createBalloon$editing = false;
                    createBalloon$editIdx = -1;
                    cir.setReturnValue(true);
                    return;
                }
            } else {
                // Numeric input
                if (keyCode == 257 || keyCode == 335) { // Enter
                    createBalloon$applyEdit();
                    cir.setReturnValue(true);
                    return;
                }
                if (keyCode == 256) { // Echap
                    createBalloon$editing = false;
                    createBalloon$editIdx = -1;
                    cir.setReturnValue(true);
                    return;
                }
                if (keyCode == 259) {
                    if (!createBalloon$editBuf.isEmpty())
                        createBalloon$editBuf = createBalloon$editBuf.substring(0, createBalloon$editBuf.length() - 1);
                    cir.setReturnValue(true);
                    return;
                }
                if (keyCode >= 48 && keyCode <= 57) {
                    createBalloon$editBuf += (char) keyCode;
                    cir.setReturnValue(true);
                    return;
                }
                if (keyCode >= 320 && keyCode <= 329) { // numpad digits
                    createBalloon$editBuf += (char)('0' + (keyCode - 320));
                    cir.setReturnValue(true);
                    return;
                }
                if (keyCode == 46 || keyCode == 330) { // . or numpad .
                    // Only for double fields
                    ConfigItem item2 = createBalloon$getConfigItem(createBalloon$editIdx);
                    // A decimal point is allowed once, and only on rows whose min is not an
                    // Integer.
                    if (item2 != null && !(item2.min instanceof Integer) && !createBalloon$editBuf.contains(".")) {
                        createBalloon$editBuf += ".";
                    }
                    cir.setReturnValue(true);
                    return;
                }
                if (keyCode == 45) { // -
                    if (createBalloon$editBuf.isEmpty()) createBalloon$editBuf += "-";
                    cir.setReturnValue(true);
                    return;
                }
            }
        }

        if (keyCode == 256) { // Echap
            // Escape outside every mode pushes local settings before closing. The original Escape
            // handling is cancelled.
            createBalloon$syncLocalConfig(); onClose(); cir.setReturnValue(true);
        }
    }

    /**
     * Tab 0 has no config rows. Tab 1 uses the movement list and any other tab uses the gyro list,
     * which must then be non-null. An out-of-range index gives null.
     */
    @Unique private ConfigItem createBalloon$getConfigItem(int idx) {
        if (createBalloon$currentTab == 0) return null;
        java.util.List<ConfigItem> items = createBalloon$currentTab == 1 ? createBalloon$movementConfigItems : createBalloon$gyroConfigItems;
        if (idx >= 0 && idx < items.size()) return items.get(idx);
        return null;
    }

    @Unique private void createBalloon$applyEdit() {
        if (!createBalloon$editing || createBalloon$editIdx < 0) return;
        ConfigItem item = createBalloon$getConfigItem(createBalloon$editIdx);
        if (item == null || item.isBoolean) { createBalloon$editing = false; createBalloon$editIdx = -1; return; }
        try {
            // The row's type is read from the runtime class of min. Non-Integer rows must hold
            // Double min and max, or the casts fail.
            if (item.min instanceof Integer) {
                int val = Integer.parseInt(createBalloon$editBuf.trim());
                // This clamps into [min, max]. With min 0 and max 100, "250" becomes 100 and "-5"
                // becomes 0.
                val = Math.max((Integer) item.min, Math.min((Integer) item.max, val));
                item.value = val;
            } else {
                double val = Double.parseDouble(createBalloon$editBuf.trim());
                val = Math.max((Double) item.min, Math.min((Double) item.max, val));
                item.value = val;
            }
        } catch (NumberFormatException ignored) {}
        createBalloon$editing = false;
        createBalloon$editIdx = -1;
    }

    @Unique
    private void createBalloon$startRename() {
        String custom = ControllerIdHolder.getCustomTitle();
        String currentTitle = custom != null ? custom : Component.translatable("create_balloon.schedule.controller_title", ControllerIdHolder.peekId()).getString();
        
        createBalloon$renameBox = new EditBox(this.font, 0, 0, 120, 16, Component.literal("Rename"));
        createBalloon$renameBox.setValue(currentTitle);
        createBalloon$renameBox.setResponder(text -> {});
        createBalloon$renameBox.setEditable(true);
        
        // The 120-pixel box is centred over the image, so an imageWidth of 256 puts it 68 pixels
        // in from leftPos. It sits 2 pixels above the top edge.
        int boxX = this.leftPos + (this.imageWidth - 120) / 2;
        int boxY = this.topPos - 2;
        createBalloon$renameBox.setX(boxX);
        createBalloon$renameBox.setY(boxY);
        
        // addWidget registers the box for input and focus only, not for rendering.
        this.addWidget(createBalloon$renameBox);
        this.setFocused(createBalloon$renameBox);
        createBalloon$renaming = true;
    }

    @Inject(method = "removed", at = @At("RETURN"))
    private void createBalloon$onRemoved(CallbackInfo ci) {
        // The holder fields are static, so they are reset here to keep the next screen from
        // inheriting this one's state.
        ControllerIdHolder.setBalloonScreenActive(false);
        ControllerIdHolder.setConsolePos(null);
        ControllerIdHolder.clearLocalConfig();
    }
}
