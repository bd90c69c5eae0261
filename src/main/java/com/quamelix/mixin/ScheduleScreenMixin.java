package com.quamelix.mixin;

import com.mojang.math.Axis;
import com.quamelix.ConfigItem;
import com.quamelix.ControllerIdHolder;
import com.quamelix.CreateBalloon;
import com.quamelix.DebugLog;
import com.quamelix.ModConfigs;
import com.quamelix.client.ActionEntry;
import com.quamelix.client.EditRowData;
import com.quamelix.network.ActionsUpdatePacket;
import com.quamelix.network.LocalConfigUpdatePacket;
import com.quamelix.network.SpeedConfigSyncPacket;
import com.simibubi.create.content.trains.schedule.IScheduleInput;
import com.simibubi.create.content.trains.schedule.Schedule;
import com.simibubi.create.content.trains.schedule.ScheduleMenu;
import com.simibubi.create.content.trains.schedule.ScheduleScreen;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Because remap is false, the target method names used below, such as init, renderSchedule and
 * startEditing, are matched exactly as written.
 */
@Mixin(value = ScheduleScreen.class, remap = false)
public abstract class ScheduleScreenMixin extends AbstractContainerScreen<ScheduleMenu> {

    private static final Logger createBalloon$LOGGER = LoggerFactory.getLogger("CreateBalloon");

    @Shadow
    private Schedule schedule;

    /**
     * Drawn as the icon of the editor's signal row. It stays EMPTY until init runs, and the
     * renderer draws two filled rectangles in its place while it is empty.
     */
    @Unique
    private ItemStack createBalloon$redstoneTorchStack = ItemStack.EMPTY;

    /**
     * Static, so the 300 ms double-click window on the title is shared by every instance of this
     * screen, not reset per opening.
     */
    @Unique
    private static long createBalloon$lastTitleClickTime = 0L;

    @Unique
    private EditBox createBalloon$renameBox;

    @Unique
    private boolean createBalloon$renaming = false;

    /**
     * Chooses where every speed, lift and gyro getter and setter goes: true uses the per-console
     * values in ControllerIdHolder, false uses the global ModConfigs. It also unlocks tabs 1 and
     * 2.
     */
    @Unique
    private boolean createBalloon$localConfigEnabled = false;

    /**
     * Selected tab, 0 to 2; the click handler only moves it off 0 while local config is enabled.
     */
    @Unique
    private int createBalloon$currentTab = 0;

    /**
     * Tab labels, indexed by currentTab and drawn centred in each tab.
     */
    @Unique
    private static final String[] createBalloon$TAB_NAMES = {"\u63a7\u5236", "\u79fb\u52a8", "\u9640\u87ba"};

    // ===== 配置项数据 =====
    @Unique
    private List<ConfigItem> createBalloon$configItems;

    // 移动速度配置列表
    @Unique
    private List<ConfigItem> createBalloon$movementConfigItems;

    // 陀螺仪配置列表
    @Unique
    private List<ConfigItem> createBalloon$gyroConfigItems;

    /**
     * One flag per item of configItems at the same index. Non-boolean items hold a false
     * placeholder so the indexes stay aligned.
     */
    @Unique
    private List<Boolean> createBalloon$configBooleans;

    /**
     * Parallel to movementConfigItems in the same way as configBooleans.
     */
    @Unique
    private List<Boolean> createBalloon$movementConfigBooleans;

    /**
     * Parallel to gyroConfigItems; saveConfig reads index 1, which matches the gyroEnabled item
     * added second in init.
     */
    @Unique
    private List<Boolean> createBalloon$gyroConfigBooleans;

    // 配置列表展示开关
    @Unique
    private boolean createBalloon$panelOpen = false;

    // 配置编辑状态
    @Unique
    private boolean createBalloon$editing = false;

    /**
     * Index into the current tab's item list of the row being edited in the config panel, or -1
     * for none.
     */
    @Unique
    private int createBalloon$editIdx = -1;

    /**
     * Text typed so far for the config panel row at editIdx, parsed by applyEdit on Enter.
     */
    @Unique
    private String createBalloon$editBuf = "";

    /**
     * While true, the action editor overlay is drawn over the tab contents, and the click and key
     * hooks handle only editor input.
     */
    @Unique
    private boolean createBalloon$actionEditorOpen = false;

    /**
     * Mode of the active edit row: 0 action, 1 config value, 2 text. MODE_KEYS is indexed by it
     * and every branch in renderEditRow follows it.
     */
    @Unique
    private int createBalloon$editMode = 0;

    /**
     * Index 0 to 5 into ACTION_KEYS for the active row in action mode; clicks and scrolls wrap it
     * modulo 6.
     */
    @Unique
    private int createBalloon$selectedAction = 0;

    /**
     * Index into the flattened list from allConfigItems, not into a single tab's list.
     */
    @Unique
    private int createBalloon$selectedConfigIdx = 0;

    // ===== 值编辑相关 =====

    // 配置编辑相关
    @Unique private boolean createBalloon$configEditActive = false;
    /**
     * Text being typed for the config value of the active row while configEditActive is set.
     */
    @Unique private String createBalloon$configEditBuf = "";
    // 当前选中值
    @Unique private Object createBalloon$configInputValue = null;
    /**
     * Committed text of the active row in text mode; the typing buffer itself lives in
     * ControllerIdHolder.textEditBuf.
     */
    @Unique private String createBalloon$textValue = "";

    /**
     * One row per entry of the card being edited. The row-level fields above hold a copy of
     * editRows[activeRow], so they must be saved back before activeRow changes.
     */
    @Unique
    private List<EditRowData> createBalloon$editRows;

    /**
     * Index of the row whose data is loaded into the row-level fields; curEditRow clamps it into
     * range.
     */
    @Unique
    private int createBalloon$activeRow = 0;

    // 编辑视图滚动
    @Unique
    private int createBalloon$editScroll = 0;

    /**
     * Drawn position of the row list. containerTick moves it a quarter of the way toward
     * editScroll each tick, so row positions and the scrollbar glide instead of jumping.
     */
    @Unique
    private double createBalloon$editScrollSmooth = 0.0;

    /**
     * Set by a click on the scrollbar track; containerTick then follows the mouse until the left
     * button is released.
     */
    @Unique
    private boolean createBalloon$editDragScroll = false;

    /**
     * 0 is left and 1 is right. It is one value for the whole card: createActionEntry copies it
     * into every entry.
     */
    @Unique
    private int createBalloon$selectedRotation = 0;

    /**
     * Single signal strength from 1 to 15, also copied into every entry of the card.
     */
    @Unique
    private int createBalloon$redstoneSignal = 1;

    /**
     * 0 single strength, 1 range from intervalFrom to intervalTo, 2 all strengths; scrolling wraps
     * it modulo 3.
     */
    @Unique
    private int createBalloon$signalMode = 0;

    /**
     * Lower end of the range mode; the scroll handler keeps it within 1 to 15.
     */
    @Unique
    private int createBalloon$intervalFrom = 1;

    /**
     * Upper end of the range mode, kept within 1 to 15 the same way.
     */
    @Unique
    private int createBalloon$intervalTo = 15;

    /**
     * Set while drawing to say which editor control is under the mouse: 0 for a row control, 1 for
     * the torch or rotation box, 2 for the signal box, -1 for none.
     */
    @Unique
    private int createBalloon$hoveredRow = -1;

    /**
     * Saved action cards. Each inner list is one card, and each ActionEntry in it is one line of
     * that card.
     */
    @Unique
    private List<List<ActionEntry>> createBalloon$customActions = new ArrayList<>();

    /**
     * Index of the card open in the editor, or -1 when the editor is building a new card that will
     * be appended.
     */
    @Unique
    private int createBalloon$editActionIdx = -1;

    /**
     * Time of the last single click on the lift value, for the 300 ms double-click that starts
     * text entry.
     */
    @Unique
    private long createBalloon$lastSpeedClickTime = 0L;

    /**
     * Slider being dragged: 0 to 3 are the vertical bars, 4 and 5 the turn sliders, 6 the lift
     * strip, and -1 means no drag.
     */
    @Unique
    private int createBalloon$altDragBar = -1;

    @Unique
    private int createBalloon$altSoundStep = -1;

    /**
     * Uses the same numbering as altDragBar for the value being typed, or -1 when none is being
     * edited.
     */
    @Unique
    private int createBalloon$speedEditIdx = -1;

    /**
     * Digits typed for the value at speedEditIdx, shown in place of the stored number until Enter
     * or Escape.
     */
    @Unique
    private String createBalloon$speedEditBuf = "";

    // 陀螺仪旋转状态
    @Unique
    private double createBalloon$gyroAngle = 0.0;

    /**
     * Angular speed of the octagon in radians per second; updateGyroSpin multiplies it by the 0.05
     * s tick length to advance gyroAngle.
     */
    @Unique
    private double createBalloon$gyroOmega = 0.0;

    /**
     * Peak angular speed, reached once the gyro strength is 10 or more.
     */
    @Unique
    private static final double createBalloon$GYRO_TARGET_OMEGA = 0.4;

    /**
     * Fraction of the gap to the target speed closed each tick while the gyro is on.
     */
    @Unique
    private static final double createBalloon$GYRO_ACCEL = 0.06;

    @Unique
    private static final double createBalloon$GYRO_DECEL = 0.92;

    @Unique
    private static final double createBalloon$GYRO_MIN_OMEGA = 0.02;

    /**
     * A LerpedFloat held as Object, so every call on it (tickChaser, getValue, chase) goes through
     * reflection. It stays null if the class cannot be loaded, which stops containerTick early.
     */
    @Unique
    private Object createBalloon$cardScroll;

    @Unique
    private static final String[] createBalloon$ACTION_NAMES = {"\u524d\u8fdb", "\u540e\u9000", "\u4e0a\u5347",
            "\u4e0b\u964d", "\u5de6\u8f6c", "\u53f3\u8f6c"};

    /**
     * Translation keys for the six actions, indexed by ActionEntry.action and selectedAction.
     */
    @Unique
    private static final String[] createBalloon$ACTION_KEYS = {"create_balloon.action.forward",
            "create_balloon.action.backward", "create_balloon.action.ascend", "create_balloon.action.descend",
            "create_balloon.action.turn_left", "create_balloon.action.turn_right"};

    /**
     * Translation keys for the three edit modes, indexed by editMode.
     */
    @Unique
    private static final String[] createBalloon$MODE_KEYS = {"create_balloon.action_editor.mode_action",
            "create_balloon.action_editor.mode_config", "create_balloon.action_editor.mode_text"};

    /**
     * Needed only to satisfy the superclass constructor at compile time; the screen itself is
     * built by the target class.
     */
    protected ScheduleScreenMixin(ScheduleMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /**
     * Runs after the stock init, so the widgets it reaches by reflection already exist.
     */
    @Inject(method = "init", at = @At("RETURN"))
    private void createBalloon$onInit(CallbackInfo ci) {
        // Ordinary schedule screens skip everything below, which leaves cardScroll null and keeps
        // the other hooks inert.
        if (!ControllerIdHolder.isBalloonScreenActive()) return;

        // Each stock button is handled in its own try block, so a field that cannot be found or
        // read leaves only that button visible and does not stop the rest of init.
        try {
            // getDeclaredField reads the private field on ScheduleScreen itself; setAccessible is
            // needed before get.
            Field confirmField = ScheduleScreen.class.getDeclaredField("confirmButton");
            confirmField.setAccessible(true);
            Object confirmBtn = confirmField.get(this);
            if (confirmBtn instanceof AbstractWidget aw) aw.visible = false;
        } catch (Exception e) {}

        try {
            Field skipField = ScheduleScreen.class.getDeclaredField("skipProgress");
            skipField.setAccessible(true);
            Object skipBtn = skipField.get(this);
            if (skipBtn instanceof AbstractWidget aw) aw.visible = false;
        } catch (Exception e) {}

        try {
            Field resetField = ScheduleScreen.class.getDeclaredField("resetProgress");
            resetField.setAccessible(true);
            Object resetBtn = resetField.get(this);
            if (resetBtn instanceof AbstractWidget aw) aw.visible = false;
        } catch (Exception e) {}

        try {
            Field cyclicField = ScheduleScreen.class.getDeclaredField("cyclicButton");
            cyclicField.setAccessible(true);
            Object cyclicBtn = cyclicField.get(this);
            // The cyclic button is turned into a reset control. Its new callback clears the local
            // config, closes the panel, syncs the cleared state to the server and ends any
            // config-panel edit.
            if (cyclicBtn != null) {
                Runnable reset = () -> {
                    ControllerIdHolder.clearLocalConfig();
                    createBalloon$localConfigEnabled = false;
                    createBalloon$panelOpen = false;
                    createBalloon$syncLocalConfig();
                    createBalloon$editing = false;
                    createBalloon$editIdx = -1;
                };
                try {
                    // withCallback, the green flag and setToolTip are looked up on the button's
                    // runtime class, and each has its own try block so a missing one leaves the
                    // others applied.
                    cyclicBtn.getClass().getMethod("withCallback", Runnable.class).invoke(cyclicBtn, reset);
                } catch (Exception e2) {}
                try {
                    cyclicBtn.getClass().getField("green").setBoolean(cyclicBtn, true);
                } catch (Exception e2) {}
                try {
                    cyclicBtn.getClass().getMethod("setToolTip", Component.class).invoke(cyclicBtn, Component.translatable("create_balloon.schedule.reset_config"));
                } catch (Exception e2) {}
            }
        } catch (Exception e) {}

        // The lists are rebuilt on every init from the current global values. The order of the add
        // calls fixes each item's index, which saveConfig reads by position and
        // ActionEntry.configIdx stores in the flattened order from allConfigItems.
        createBalloon$configItems = new ArrayList<>();
        createBalloon$movementConfigItems = new ArrayList<>();
        createBalloon$gyroConfigItems = new ArrayList<>();
        createBalloon$addConfigItem("create_balloon.config.lift_force", "liftForce", ModConfigs.LIFT_FORCE.get(), 0, 10000, false);
        createBalloon$addMovementConfigItem("create_balloon.config.ascend_speed", "ascendSpeed", ModConfigs.ASCEND_SPEED.get(), 0, 100, false);
        createBalloon$addMovementConfigItem("create_balloon.config.descend_speed", "descendSpeed", ModConfigs.DESCEND_SPEED.get(), 0, 100, false);
        createBalloon$addMovementConfigItem("create_balloon.config.forward_speed", "forwardSpeed", ModConfigs.FORWARD_SPEED.get(), 0, 100, false);
        createBalloon$addMovementConfigItem("create_balloon.config.backward_speed", "backwardSpeed", ModConfigs.BACKWARD_SPEED.get(), 0, 100, false);
        createBalloon$addMovementConfigItem("create_balloon.config.turn_left_speed", "turnLeftSpeed", ModConfigs.TURN_LEFT_SPEED.get(), 0.0, 360.0, false);
        createBalloon$addMovementConfigItem("create_balloon.config.turn_right_speed", "turnRightSpeed", ModConfigs.TURN_RIGHT_SPEED.get(), 0.0, 360.0, false);
        // The strength range 0.0 to 10010.0 is given as doubles, so applyEdit parses a typed value
        // as a double for this row.
        createBalloon$addGyroConfigItem("create_balloon.config.gyro_strength", "gyroStrength", ModConfigs.GYRO_STRENGTH.get(), 0.0, 10010.0, false);
        // A boolean item has no numeric range; its min and max are false placeholders and only
        // value and isBoolean matter.
        createBalloon$addGyroConfigItem("create_balloon.config.gyro_enabled", "gyroEnabled", ModConfigs.GYRO_ENABLED.get(), false, false, true);

        createBalloon$configBooleans = new ArrayList<>();
        createBalloon$movementConfigBooleans = new ArrayList<>();
        createBalloon$gyroConfigBooleans = new ArrayList<>();
        // Needs the three item lists built just above, because it adds one flag per item.
        createBalloon$initConfigBooleans();

        try {
            // The torch icon for the editor is created once per init; if that fails, the field
            // keeps EMPTY and the editor draws its rectangle fallback.
            createBalloon$redstoneTorchStack = new ItemStack(Items.REDSTONE_TORCH);
        } catch (Exception e) {
            createBalloon$LOGGER.error("Failed to create redstone torch ItemStack", e);
        }

        // The panel opens already in local mode when the holder says local config was left on for
        // this console.
        createBalloon$localConfigEnabled = ControllerIdHolder.isLocalConfigEnabled();
        createBalloon$panelOpen = createBalloon$localConfigEnabled;

        // 初始化卡片滚动动画（通过反射创建 LerpedFloat）
        try {
            // LerpedFloat is loaded by name at run time. linear() returns a new instance and
            // startWithValue(0.0) makes the card list start unscrolled.
            Class<?> lerpCls = Class.forName("net.createmod.catnip.animation.LerpedFloat");
            Object linear = lerpCls.getMethod("linear").invoke(null);
            createBalloon$cardScroll = lerpCls.getMethod("startWithValue", double.class).invoke(linear, 0.0);
        } catch (Exception e) {
            createBalloon$LOGGER.error("Failed to init card scroll LerpedFloat", e);
        }

        // 恢复自定义调度
        createBalloon$customActions = ActionEntry.fromGroups(ControllerIdHolder.getScheduleGroups());
    }

    @Unique
    private void createBalloon$addConfigItem(String labelKey, String configKey, Object value, Object min, Object max, boolean isBoolean) {
        // value is passed both as the value and as the default, so the two start out equal.
        createBalloon$configItems.add(new ConfigItem(labelKey, configKey, value, min, max, value, isBoolean));
    }

    /**
     * Builds the item the same way as addConfigItem, into the movement list; the order of these
     * calls in init gives the positions saveConfig reads.
     */
    @Unique
    private void createBalloon$addMovementConfigItem(String labelKey, String configKey, Object value, Object min, Object max, boolean isBoolean) {
        createBalloon$movementConfigItems.add(new ConfigItem(labelKey, configKey, value, min, max, value, isBoolean));
    }

    /**
     * Builds the item the same way as addConfigItem, into the gyro list.
     */
    @Unique
    private void createBalloon$addGyroConfigItem(String labelKey, String configKey, Object value, Object min, Object max, boolean isBoolean) {
        createBalloon$gyroConfigItems.add(new ConfigItem(labelKey, configKey, value, min, max, value, isBoolean));
    }

    /**
     * Clears and refills the three flag lists so that each holds one entry per item, in item
     * order.
     */
    @Unique
    private void createBalloon$initConfigBooleans() {
        createBalloon$configBooleans.clear();
        createBalloon$movementConfigBooleans.clear();
        createBalloon$gyroConfigBooleans.clear();
        // Returns with the flag lists empty when init has not built the item lists yet.
        if (createBalloon$configItems == null) return;
        for (ConfigItem i : createBalloon$configItems) createBalloon$configBooleans.add(i.isBoolean ? (Boolean) i.value : false);
        for (ConfigItem i : createBalloon$movementConfigItems) createBalloon$movementConfigBooleans.add(i.isBoolean ? (Boolean) i.value : false);
        for (ConfigItem i : createBalloon$gyroConfigItems) createBalloon$gyroConfigBooleans.add(i.isBoolean ? (Boolean) i.value : false);
    }

    /**
     * Writes the item values back to the global ModConfigs by fixed list position: lift at 0, the
     * six movement speeds at 0 to 5, gyro strength and then the enabled flag. A failed cast or
     * index aborts the remaining writes, since one catch covers them all.
     */
    @Unique
    private void createBalloon$saveConfig() {
        if (createBalloon$configItems == null) return;
        try {
            ModConfigs.LIFT_FORCE.set((Integer) createBalloon$configItems.get(0).value);
            ModConfigs.ASCEND_SPEED.set((Integer) createBalloon$movementConfigItems.get(0).value);
            ModConfigs.DESCEND_SPEED.set((Integer) createBalloon$movementConfigItems.get(1).value);
            ModConfigs.FORWARD_SPEED.set((Integer) createBalloon$movementConfigItems.get(2).value);
            ModConfigs.BACKWARD_SPEED.set((Integer) createBalloon$movementConfigItems.get(3).value);
            ModConfigs.TURN_LEFT_SPEED.set((Integer) createBalloon$movementConfigItems.get(4).value);
            ModConfigs.TURN_RIGHT_SPEED.set((Integer) createBalloon$movementConfigItems.get(5).value);
            ModConfigs.GYRO_STRENGTH.set((Double) createBalloon$gyroConfigItems.get(0).value);
            ModConfigs.GYRO_ENABLED.set((Boolean) createBalloon$gyroConfigBooleans.get(1));
        } catch (Exception e) {}
    }

    /**
     * Runs once per client tick, ahead of the stock containerTick.
     */
    @Inject(method = "containerTick", at = @At("HEAD"))
    private void createBalloon$onContainerTick(CallbackInfo ci) {
        // cardScroll is null only when init returned early or LerpedFloat could not be created, so
        // this also skips the gyro and scroll updates on ordinary schedule screens.
        if (createBalloon$cardScroll == null) return;
        try {
            // Advancing the chaser each tick moves the card scroll toward the target set by
            // mouseScrolled.
            createBalloon$cardScroll.getClass().getMethod("tickChaser").invoke(createBalloon$cardScroll);
        } catch (Exception e) {}
        // 陀螺仪旋转状态驱动
        createBalloon$updateGyroSpin();
        // 编辑页卡片滚动平滑
        double scrollTarget = Math.max(0, Math.min(createBalloon$editScroll, createBalloon$editMaxScroll()));
        // Moves 25% of the remaining gap per tick. From 0 toward 40 the drawn offset goes 10,
        // 17.5, 23.1 and so on, which slows as it nears the target.
        createBalloon$editScrollSmooth += (scrollTarget - createBalloon$editScrollSmooth) * 0.25;
        // The easing alone never quite reaches the target, so it snaps once it is within 0.05.
        if (Math.abs(scrollTarget - createBalloon$editScrollSmooth) < 0.05) createBalloon$editScrollSmooth = scrollTarget;
        // 拖拽跟随鼠标
        if (createBalloon$editDragScroll && createBalloon$actionEditorOpen) {
            Minecraft mc = Minecraft.getInstance();
            long w = mc.getWindow().getWindow();
            // The left button is polled directly because a drag started on the scrollbar receives
            // no release event here. Any tick with the button up ends the drag.
            if (GLFW.glfwGetMouseButton(w, 0) == 1) {
                // The window reports the mouse in screen pixels. Scaling by guiScaledHeight /
                // screenHeight converts it to the GUI units that editViewTop uses.
                double my = mc.mouseHandler.ypos() * mc.getWindow().getGuiScaledHeight() / mc.getWindow().getScreenHeight();
                int vt = createBalloon$editViewTop();
                int vb = vt + createBalloon$editViewH();
                int maxS = createBalloon$editMaxScroll();
                // Maps the mouse position in the 64 px view linearly onto 0..maxS. With maxS 16, a
                // mouse 32 px below the view top gives 32 / 64 * 16 = 8.
                createBalloon$editScroll = (int) (((my - vt) / (vb - vt)) * maxS);
                createBalloon$editScroll = Math.max(0, Math.min(maxS, createBalloon$editScroll));
            } else {
                createBalloon$editDragScroll = false;
            }
        }
    }

    /**
     * 陀螺仪旋转状态机。
     * <p>
     * 开启：角速度按陀螺仪力度缓加速到目标值（力度越大转越快）。
     * <p>
     * 关闭：继续沿原方向转到下一个 45° 刻度后停住；已接近刻度时直接对齐并停止。
     */
    @Unique
    private void createBalloon$updateGyroSpin() {
        // Keeps the octagon still unless the balloon screen is active.
        if (!ControllerIdHolder.isBalloonScreenActive()) return;
        // Reads the same on/off source as the render and click code, so the spin follows the flag
        // the user actually toggles.
        boolean enabled = createBalloon$localConfigEnabled
                ? ControllerIdHolder.isLocalGyroEnabled()
                : ModConfigs.GYRO_ENABLED.get();
        // Length of one client tick in seconds (1/20), since this runs once per containerTick.
        double dt = 0.05;
        if (enabled) {
            // 陀螺仪开启：缓加速到目标角速度，力度越大越快
            double strength = createBalloon$getGyroStrength();
            // Scales with strength and caps at 10. Strength 5 gives 0.4 * 5 / 10 = 0.2, and any
            // strength from 10 up to 10010 gives the full 0.4.
            double target = createBalloon$GYRO_TARGET_OMEGA * Math.min(strength, 10.0) / 10.0;
            // Closes 6% of the gap each tick, so the speed rises smoothly, for example from 0 to
            // 0.012 and then 0.0233 toward 0.2.
            createBalloon$gyroOmega += (target - createBalloon$gyroOmega) * createBalloon$GYRO_ACCEL;
            createBalloon$gyroAngle += createBalloon$gyroOmega * dt;
        } else {
            // 陀螺仪关闭：判断剩余角度
            double step = Math.PI / 4;
            // Java's % keeps the sign of gyroAngle, so a negative angle is shifted into 0..step
            // before measuring how far it is past the last 45° mark.
            double r = createBalloon$gyroAngle % step;
            if (r < 0) r += step;
            // Within 0.02 rad past a mark counts as already aligned; otherwise the distance to the
            // next mark ahead is step - r, for example 0.785 - 0.3 = 0.485.
            double fwd = (r < 0.02) ? 0 : (step - r); // 正向剩余角度
            if (fwd > 0.005) {
                // 未到刻度：继续沿原方向轻转到下一个 45° 刻度
                double desired = Math.min(0.3, fwd * 1.5);
                createBalloon$gyroOmega += (desired - createBalloon$gyroOmega) * 0.08;
                createBalloon$gyroAngle += createBalloon$gyroOmega * dt;
            } else {
                // 已接近刻度：对齐并停住
                createBalloon$gyroAngle = Math.round(createBalloon$gyroAngle / step) * step;
                createBalloon$gyroOmega = 0.0;
            }
        }
    }

    // ========== 调度渲染：拦截原版渲染 ==========

    @Inject(method = "renderSchedule", at = @At("HEAD"), cancellable = true)
    private void createBalloon$suppressScheduleEntries(GuiGraphics g, int mx, int my, float pt, CallbackInfo ci) {
        // Cancelling renderSchedule stops the stock schedule entries from drawing; the render TAIL
        // hook draws the custom cards in their place.
        if (!ControllerIdHolder.isBalloonScreenActive()) return;
        ci.cancel();
    }

    // ========== 拦截原版 ActionEditor 打开（添加/编辑指令），改用自定义 UI ==========

    @Inject(method = "startEditing", at = @At("HEAD"), cancellable = true)
    private void createBalloon$preventEditorOpen(IScheduleInput input, Consumer<Boolean> onClose, boolean isCondition, CallbackInfo ci) {
        // Any stock request to open the instruction editor is cancelled and replaced by the custom
        // editor. Only a few fields are reset here, unlike openActionEditor, so editRows keeps
        // whatever it last held.
        if (!ControllerIdHolder.isBalloonScreenActive()) return;
        ci.cancel();
        createBalloon$actionEditorOpen = true;
        createBalloon$editActionIdx = -1;
        createBalloon$selectedAction = 0;
        createBalloon$selectedRotation = 0;
        createBalloon$redstoneSignal = 1;
    }

    /**
     * Holds the menu's contentHolder between the HEAD and TAIL hooks of renderForeground.
     */
    @Unique
    private Object createBalloon$savedHolder = null;

    /**
     * One texture sheet supplies two regions: the 42 x 206 bar at (0, 0) and the 26 x 16 knob at
     * (64, 0), as the blit calls below use it.
     */
    @Unique
    private static final ResourceLocation createBalloon$ALT_TEX = ResourceLocation.fromNamespaceAndPath("create_balloon",
            "textures/gui/altitude_sensor.png");

    /**
     * Before the stock foreground draw, the menu's public contentHolder is swapped for
     * ItemStack.EMPTY, so the stock code sees an empty stack for the whole of its run.
     */
    @Inject(method = "renderForeground", at = @At("HEAD"))
    private void createBalloon$suppressScheduleIcon(GuiGraphics guiGraphics,
                                                     int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (!ControllerIdHolder.isBalloonScreenActive()) return;
        try {
            // menu is read reflectively from AbstractContainerScreen, while contentHolder is a
            // public field found with getField on the menu's runtime class.
            Field menuField = AbstractContainerScreen.class.getDeclaredField("menu");
            menuField.setAccessible(true);
            Object menu = menuField.get(this);
            Field holderField = menu.getClass().getField("contentHolder");
            createBalloon$savedHolder = holderField.get(menu);
            holderField.set(menu, ItemStack.EMPTY);
        } catch (Exception ignored) {}
    }

    /**
     * Puts the saved stack back after the stock foreground draw, so the empty stack is not left on
     * the menu.
     */
    @Inject(method = "renderForeground", at = @At("TAIL"))
    private void createBalloon$restoreSchedule(GuiGraphics guiGraphics,
                                               int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (!ControllerIdHolder.isBalloonScreenActive()) return;
        // A null saved value means the HEAD swap did not happen (for example a reflection
        // failure), and then nothing is written back.
        if (createBalloon$savedHolder != null) {
            try {
                Field menuField = AbstractContainerScreen.class.getDeclaredField("menu");
                menuField.setAccessible(true);
                Object menu = menuField.get(this);
                Field holderField = menu.getClass().getField("contentHolder");
                holderField.set(menu, createBalloon$savedHolder);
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
        // font is checked because the overlay measures text throughout, and it can be null before
        // the screen is initialised.
        if (!ControllerIdHolder.isBalloonScreenActive()) return;
        if (font == null) return;

        // 1. 标题文字
        {
            // A custom title set through renaming wins; otherwise a translated title is built
            // around the controller id from peekId.
            String custom = ControllerIdHolder.getCustomTitle();
            String titleText = custom != null ? custom
                : Component.translatable("create_balloon.schedule.controller_title", ControllerIdHolder.peekId()).getString();
            FormattedCharSequence titleSeq = Component.literal(titleText).getVisualOrderText();
            int titleWidth = this.font.width(titleSeq);
            // Centres the measured title across the panel width, 4 px below the top edge.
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
            // Create's GUI texture and icon enums are reached by name through reflection, here and
            // in the other render helpers; a failed lookup skips only that one drawing.
            Class<?> allGui = Class.forName("com.simibubi.create.foundation.gui.AllGuiTextures");
            Object tex = allGui.getField(cbHovered ? "BUTTON_HOVER" : "BUTTON").get(null);
            tex.getClass().getMethod("render", GuiGraphics.class, int.class, int.class)
               .invoke(tex, guiGraphics, cbX, cbY);
        } catch (Exception ignored) {}
        try {
            Class<?> allIcons = Class.forName("com.simibubi.create.foundation.gui.AllIcons");
            String iconName = createBalloon$localConfigEnabled ? "I_CONFIRM" : "I_DISABLE";
            Object icon = allIcons.getField(iconName).get(null);
            icon.getClass().getMethod("render", GuiGraphics.class, int.class, int.class)
               .invoke(icon, guiGraphics, cbX + 1, cbY + 1);
        } catch (Exception ignored) {}
        // The label shows a translated enabled or disabled text, followed by a green or red 6 x 6
        // square.
        String labelText = createBalloon$localConfigEnabled
            ? Component.translatable("create_balloon.config.status.enabled").getString()
            : Component.translatable("create_balloon.config.status.disabled").getString();
        int dotColor = createBalloon$localConfigEnabled ? 0xFF55AA55 : 0xFFAA5555;
        int labelX = cbX + 22, labelY = cbY + 5;
        guiGraphics.drawString(this.font, labelText, (float) labelX, (float) labelY, 0xFFFFFF, false);
        // The square starts 4 px after the label's measured width, so it follows translations of
        // any length.
        int dotX = labelX + this.font.width(labelText) + 4;
        guiGraphics.fill(dotX, labelY + 2, dotX + 6, labelY + 8, dotColor);

        // 4. 保存按钮
        int saveX = this.leftPos + this.imageWidth - 42;
        int saveY = this.topPos + this.imageHeight - 30;
        boolean saveHov = mouseX >= saveX && mouseX < saveX + 18
                       && mouseY >= saveY && mouseY < saveY + 18;
        try {
            Class<?> allGui = Class.forName("com.simibubi.create.foundation.gui.AllGuiTextures");
            // The idle texture is green and the hover texture replaces it, so the hover state is
            // not green.
            Object tex = allGui.getField(saveHov ? "BUTTON_HOVER" : "BUTTON_GREEN").get(null);
            tex.getClass().getMethod("render", GuiGraphics.class, int.class, int.class)
               .invoke(tex, guiGraphics, saveX, saveY);
            Class<?> allIcons = Class.forName("com.simibubi.create.foundation.gui.AllIcons");
            Object icon = allIcons.getField("I_CONFIRM").get(null);
            icon.getClass().getMethod("render", GuiGraphics.class, int.class, int.class)
               .invoke(icon, guiGraphics, saveX + 1, saveY + 1);
        } catch (Exception ignored) {}

        // 5. Tab bar (always visible)
        createBalloon$renderTabBar(guiGraphics, mouseX, mouseY);

        // 6. 动作编辑器
        createBalloon$editing = false;
        // Along with editing on the line before, this is cleared on each rendered frame, before
        // the tab contents are drawn.
        createBalloon$editIdx = -1;
        // The editor is drawn before the tab contents, but the tab contents below are skipped
        // while it is open, so only one of them shows on a frame.
        if (createBalloon$actionEditorOpen) {
            createBalloon$renderActionEditor(guiGraphics, mouseX, mouseY);
        }

        // 7. 行程 tab: schedule strip + actions
        if (createBalloon$currentTab == 0 && !createBalloon$actionEditorOpen) {
            // With no cards, the strip and its add button still draw, giving an empty list
            // something to click.
            createBalloon$renderScheduleStripBackground(guiGraphics, mouseX, mouseY, partialTick);
        }
        // The card renderer draws the strip again and the add button at the end of the list, so
        // the empty-list version above would be overdrawn when cards exist.
        if (createBalloon$currentTab == 0 && !createBalloon$customActions.isEmpty() && !createBalloon$actionEditorOpen) {
            createBalloon$renderCustomCards(guiGraphics, mouseX, mouseY, partialTick);
        }
        // 7b. 设置 tab: 高度计 + 转角参数 + 气囊预览
        if (createBalloon$currentTab == 1 && !createBalloon$actionEditorOpen) {
            // Tab 1 draws the four vertical speed bars, the two turn sliders and the lift strip,
            // in that order.
            createBalloon$renderAltimeter(guiGraphics, mouseX, mouseY, partialTick);
            createBalloon$renderTurnSliders(guiGraphics, mouseX, mouseY, partialTick);
            createBalloon$renderEnvelopePreview(guiGraphics, mouseX, mouseY, partialTick);
        }
        // 7c. 姿态 tab: 黄铜八边形陀螺仪
        if (createBalloon$currentTab == 2 && !createBalloon$actionEditorOpen) {
            // Tab 2 draws the octagon, then the on/off button, then the strength slider.
            createBalloon$renderBrassOct(guiGraphics);
            createBalloon$renderGyroButton(guiGraphics, mouseX, mouseY);
            createBalloon$renderGyroStrengthSlider(guiGraphics, mouseX, mouseY);
        }
    }

    // ── 陀螺仪配置 ────────────────────────────────────────────────────────────

    @Unique
    private void createBalloon$renderGyroButton(GuiGraphics g, int mouseX, int mouseY) {
        // The text and the 18 px box are laid out as one row centred on the panel: startX = centre
        // - (textWidth + 4 + 18) / 2. The click handler repeats this calculation for its hit box.
        int centerX = this.leftPos + this.imageWidth / 2;
        int centerY = this.topPos + this.imageHeight / 2;
        String label = Component.translatable("create_balloon.config.gyro_enabled").getString();
        int textW = this.font.width(label);
        int gap = 4, cb = 18;
        int totalW = textW + gap + cb;
        int startX = centerX - totalW / 2;
        int rowY   = centerY + 6;
        int textX = startX;
        int cbX   = startX + textW + gap;
        // The box sits 2 px above the text row, at centreY + 4, which is the same y that
        // mouseClicked tests.
        int cbY   = rowY - 2;

        // Uses the same local-or-global choice as updateGyroSpin, so the button and the spin
        // agree.
        boolean enabled = createBalloon$localConfigEnabled
            ? ControllerIdHolder.isLocalGyroEnabled()
            : ModConfigs.GYRO_ENABLED.get();

        // The bounds here are inclusive on both ends, matching the inclusive test in the click
        // handler.
        boolean hover = mouseX >= cbX && mouseX <= cbX + cb
                     && mouseY >= cbY && mouseY <= cbY + cb;
        int color = enabled ? 0xFFD5C368 : 0xFF9A9A9A;
        g.drawString(this.font, label, textX, rowY + 3, color, false);

        try {
            Class<?> allGui = Class.forName("com.simibubi.create.foundation.gui.AllGuiTextures");
            // While enabled, the box stays green even under the mouse; the hover texture only
            // shows when disabled.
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
    /**
     * Set by clicking the strength label; while set, the label shows gyroStrEditBuf and keyPressed
     * collects digits into it.
     */
    @Unique private boolean createBalloon$gyroStrEditing  = false;
    @Unique private String  createBalloon$gyroStrEditBuf  = "";

    /**
     * Scale of the rotated strength slider; the track is 206 * 0.95 ≈ 196 px long on screen.
     */
    @Unique private float createBalloon$gyroStrScale() { return 0.95f; }
    @Unique private int   createBalloon$gyroStrCx()       { return leftPos + imageWidth / 2; }
    /**
     * The slider centre sits 50 px below the panel centre, and its label 24 px above that.
     */
    @Unique private int   createBalloon$gyroStrCy()       { return topPos + imageHeight / 2 + 50; }
    @Unique private int   createBalloon$gyroStrLabelY()   { return createBalloon$gyroStrCy() - 24; }

    /**
     * The strength shown, and used for the spin target, comes from the console in local mode and
     * from the global config otherwise.
     */
    @Unique
    private double createBalloon$getGyroStrength() {
        return createBalloon$localConfigEnabled
            ? ControllerIdHolder.getLocalGyroStrength()
            : ModConfigs.GYRO_STRENGTH.get();
    }

    @Unique
    private void createBalloon$setGyroStrength(double v) {
        // Clamps to 1..10010 and truncates to a whole number, so a computed 1010.7 is stored as
        // 1010. Local mode stores it per console and sends the local packet; global mode writes
        // the config and sends the speed packet.
        int val = (int) Mth.clamp(v, 1, 10010);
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
        // Example: 5 gives (5 - 1) * 500 / 9 = 222, and 1010 gives 500 + 1000 * 500 / 10000 = 550,
        // so the fine range 1 to 10 gets as much track as the other 10000.
        val = Mth.clamp(val, 1.0, 10010.0);
        if (val <= 10) return (int)((val - 1) * 500.0 / 9.0);
        return 500 + (int)((val - 10) * 500.0 / 10000.0);
    }

    @Unique
    private double createBalloon$gyroStrValue(int prog) {
        // The inverse of gyroStrProgress. For example 550 gives 10 + 50 * 10000 / 500 = 1010, and
        // 250 gives 1 + 250 * 9 / 500 = 5.5.
        prog = Mth.clamp(prog, 0, 1000);
        if (prog <= 500) return 1.0 + prog * 9.0 / 500.0;
        return 10.0 + (prog - 500) * 10000.0 / 500.0;
    }

    @Unique
    private void createBalloon$renderGyroStrengthSlider(GuiGraphics g, int mouseX, int mouseY) {
        // drag continuation
        if (createBalloon$gyroStrDragging) {
            // While dragging, the button is polled each frame, so the value follows the mouse
            // without move events, and the first frame with the button up ends the drag.
            long win = Minecraft.getInstance().getWindow().getWindow();
            boolean down = GLFW.glfwGetMouseButton(win, GLFW.GLFW_MOUSE_BUTTON_LEFT)
                           == GLFW.GLFW_PRESS;
            if (down) createBalloon$gyroStrUpdateFromMouse(mouseX);
            else createBalloon$gyroStrDragging = false;
        }

        float s  = createBalloon$gyroStrScale();
        int   cx = createBalloon$gyroStrCx();
        int   cy = createBalloon$gyroStrCy();
        // Reads the strength after any drag update above, so the knob is drawn at this frame's
        // value.
        int   prog  = createBalloon$gyroStrProgress(createBalloon$getGyroStrength());

        // label
        int lx = cx - (int)(103 * s);
        // The label left edge lines up with the left end of the scaled track.
        int ly = createBalloon$gyroStrLabelY();
        // While editing, the raw buffer replaces the label so the digits typed so far are visible.
        String label = createBalloon$gyroStrEditing
            ? createBalloon$gyroStrEditBuf
            : Component.translatable("create_balloon.config.gyro_strength").getString()
              + " " + (int) createBalloon$getGyroStrength();
        // Translate, scale 0.7, translate back: this shrinks the text around its own top-left
        // corner, so it stays anchored at (lx, ly).
        g.pose().pushPose();
        g.pose().translate(lx, ly, 0);
        g.pose().scale(0.7f, 0.7f, 1.0f);
        g.pose().translate(-lx, -ly, 0);
        g.drawString(font, label, (float) lx, (float) ly, 0xFFAAAAAA, false);
        g.pose().popPose();
        // The 1 px caret is placed after the text's width scaled by the same 0.7 as the drawn
        // label.
        if (createBalloon$gyroStrEditing) {
            int lw = (int)(font.width(label) * 0.7f);
            g.fill(lx + lw + 1, ly + 1, lx + lw + 2, ly + 8, 0xFFFFFFFF);
        }

        // slider track (rotated 90°)
        g.pose().pushPose();
        g.pose().translate(cx, cy, 0);
        g.pose().scale(s, s, 1.0f);
        // After this -90° turn, local y runs along screen x, so the vertical texture is laid
        // horizontally and a local y offset becomes a screen x offset times the scale.
        g.pose().mulPose(Axis.ZP.rotationDegrees(-90));
        g.blit(createBalloon$ALT_TEX, -12, -103, 24, 206, 0.0f, 0.0f, 42, 206, 256, 256);
        // Places the knob along the 206 px track: progress 0 puts it at -103, 500 at 0 and 1000 at
        // +103.
        int knobX = -103 + prog * 206 / 1000;
        g.blit(createBalloon$ALT_TEX, -10, knobX - 6, 20, 12, 64.0f, 0.0f, 26, 16, 256, 256);
        g.pose().popPose();
    }

    @Unique
    private void createBalloon$gyroStrUpdateFromMouse(double mx) {
        float s  = createBalloon$gyroStrScale();
        int   cx = createBalloon$gyroStrCx();
        // The track spans cx ± 103 * 0.95 on screen. Progress is the mouse's fraction of that
        // length, clamped to 0..1000, then mapped back to a strength.
        double left = cx - 103 * s;
        double len  = 206 * s;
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
        // The hit box is the whole track length and 12 scaled pixels above and below the centre
        // line, so a click anywhere on the track starts a drag.
        return mx >= left && mx <= left + len && Math.abs(my - cy) <= 12 * s;
    }

    @Unique
    private boolean createBalloon$gyroStrLabelOver(double mx, double my) {
        float s  = createBalloon$gyroStrScale();
        int   cx = createBalloon$gyroStrCx();
        int   lx = cx - (int)(103 * s);
        int   ly = createBalloon$gyroStrLabelY();
        // The hit box is measured from the normal label text, even when the edit buffer is showing
        // instead.
        String label = Component.translatable("create_balloon.config.gyro_strength").getString()
                       + " " + (int) createBalloon$getGyroStrength();
        int lw = (int)(font.width(label) * 0.7f);
        return mx >= lx && mx <= lx + lw && my >= ly && my <= ly + 8;
    }

    // ── BrassOct: 齿轮自旋黄铜八边形 ─────────────────────────────────────────

    @Unique
    private void createBalloon$renderBrassOct(GuiGraphics g) {
        int cx = this.leftPos + this.imageWidth / 2;
        // The octagon is centred 44 px above the middle of the panel.
        int cy = this.topPos  + this.imageHeight / 2 - 44;
        boolean enabled = createBalloon$localConfigEnabled
            ? ControllerIdHolder.isLocalGyroEnabled()
            : ModConfigs.GYRO_ENABLED.get();

        double rot = createBalloon$gyroAngle;

        g.pose().pushPose();
        g.pose().translate(cx, cy, 0);
        // The whole octagon is rotated by gyroAngle around its own centre; translate, rotate and
        // translate back pivot it on (cx, cy).
        g.pose().mulPose(Axis.ZP.rotation((float) rot));
        g.pose().translate(-cx, -cy, 0);

        // Three rings of falling radius give an outer edge, a light band and an inner band; only
        // their colours change with the enabled state.
        if (enabled) {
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
        // An edge of a regular octagon whose centre line is midR from its middle is 2 * midR *
        // tan(22.5°) long, and 0.4142 is tan(22.5°). The extra 1 px lets neighbouring edges
        // overlap at the corners. For midR 39 the half-length is 17.15, drawn as 17.
        double halfW = midR * 0.4142 + 1.0;
        // Integer halving means a thickness of 3 draws 2 px, and a thickness of 2 also draws 2 px.
        int halfH = thickness / 2;
        for (int i = 0; i < 8; i++) {
            double thetaMid = Math.toRadians(i * 45.0);
            double cos = Math.cos(thetaMid), sin = Math.sin(thetaMid);
            // Each edge centre lies at angle i * 45° and distance midR from the centre, and the
            // rectangle is then turned 90° past that angle so it runs along the octagon's side.
            int px = (int)(cx + cos * midR);
            int py = (int)(cy + sin * midR);
            double edgeDir = thetaMid + Math.PI / 2;
            g.pose().pushPose();
            g.pose().translate(px, py, 0);
            g.pose().mulPose(Axis.ZP.rotation((float) edgeDir));
            g.pose().translate(-px, -py, 0);
            g.fill(px - (int)halfW, py - halfH, px + (int)halfW, py + halfH, color);
            g.pose().popPose();
        }
    }

    /**
     * Stretches a Create texture segment over any rectangle by calling
     * UIRenderHelper.drawStretched through reflection; the TextureSheetSegment parameter type is
     * also looked up by name.
     */
    @Unique private void createBalloon$drawCardLayer(GuiGraphics g, int x, int y,
                                                      int w, int h, Object texture) {
        try {
            Class<?> uiRender = Class.forName("net.createmod.catnip.gui.UIRenderHelper");
            Method drawStretched = uiRender.getMethod("drawStretched",
                    GuiGraphics.class, int.class, int.class, int.class, int.class, int.class,
                    Class.forName("net.createmod.catnip.gui.TextureSheetSegment"));
            drawStretched.invoke(null, g, x, y, w, h, 0, texture);
        } catch (Exception e) {}
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  自定义动作卡片（Custom Action Cards）
    // ═══════════════════════════════════════════════════════════════════════

    @Unique
    private void createBalloon$renderScheduleStripBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Pushed forward by 800 on the z axis so the strip and the add button draw over the stock
        // schedule screen content.
        g.pose().pushPose();
        g.pose().translate(0, 0, 800f);
        try {
            Class<?> allGui = Class.forName("com.simibubi.create.foundation.gui.AllGuiTextures");
            Object stripDark   = allGui.getField("SCHEDULE_STRIP_DARK").get(null);

            // The list viewport spans topPos + 25 to topPos + 189, 164 px tall; the card renderer
            // and the click handler use the same numbers.
            int railX = leftPos + 33;
            int viewTop = topPos + 25;
            int viewBottom = topPos + 189;
            int viewHeight = viewBottom - viewTop;

            float scroll = 0;
            if (createBalloon$cardScroll != null) {
                try {
                    scroll = (float) createBalloon$cardScroll.getClass()
                            .getMethod("getValue", float.class)
                            .invoke(createBalloon$cardScroll, partialTick);
                } catch (Exception e) {}
            }
            // With no cards the only content is the 22 px add button, so the limit is max(0, 22 -
            // 164) = 0 and the scroll read above is always clamped to 0.
            int maxScroll = Math.max(0, 22 - viewHeight);
            if (scroll < 0) scroll = 0;
            if (scroll > maxScroll) scroll = maxScroll;

            // The scissor keeps the strip inside the panel's list area.
            g.enableScissor(leftPos + 16, topPos + 16, leftPos + 236, topPos + 189);

            createBalloon$drawCardLayer(g, railX, topPos + 16, 3, 173, stripDark);

            // With no cards, the strip end and the add-card button sit at the very top of the
            // viewport, which is the botY the click handler uses when count is 0.
            int botY = viewTop;
            try {
                Object stripEnd = allGui.getField("SCHEDULE_STRIP_END").get(null);
                stripEnd.getClass().getMethod("render", GuiGraphics.class, int.class, int.class)
                        .invoke(stripEnd, g, leftPos + 29, botY);
                Object cardNewNoHover = allGui.getField("SCHEDULE_CARD_NEW").get(null);
                cardNewNoHover.getClass().getMethod("render", GuiGraphics.class, int.class, int.class)
                        .invoke(cardNewNoHover, g, leftPos + 43, botY);
            } catch (Exception e) {}

            g.disableScissor();
        } catch (Exception e) {
            // Silently fail
        } finally {
            g.pose().popPose();
        }
    }

    /**
     * A card is 46 px tall for one entry plus 14 px for each further entry; a card of 3 entries is
     * 46 + 2 * 14 = 74 px.
     */
    @Unique private int createBalloon$cardHeight(int idx) {
        List<ActionEntry> grp = createBalloon$customActions.get(idx);
        return 46 + Math.max(0, grp.size() - 1) * 14;
    }

    /**
     * Sum of the card heights, each with a 10 px gap; two one-entry cards give 2 * (46 + 10) =
     * 112.
     */
    @Unique private int createBalloon$cardTotalHeight() {
        int h = 0;
        for (int i = 0; i < createBalloon$customActions.size(); i++) {
            h += createBalloon$cardHeight(i) + 10;
        }
        return h;
    }

    /**
     * Builds the one-line text of a card entry. Mode 1 shows the config item and value, mode 2 the
     * text, and anything else is read as an action.
     */
    @Unique private String createBalloon$entrySummary(ActionEntry e) {
        // configIdx is looked up in the flattened list from allConfigItems; an index outside it
        // prints a dash instead of failing.
        if (e.mode == 1) {
            String itemName = "—";
            List<ConfigItem> allCfg = createBalloon$allConfigItems();
            if (e.configIdx >= 0 && e.configIdx < allCfg.size())
                itemName = Component.translatable(allCfg.get(e.configIdx).labelKey).getString();
            // Only Boolean and Double values are formatted. A value of another type, or null,
            // prints a dash.
            String valText = e.configVal instanceof Boolean b
                    ? Component.translatable(b ? "create_balloon.config.on" : "create_balloon.config.off").getString()
                    : e.configVal instanceof Double d
                    ? createBalloon$formatConfigValue(d) : "—";
            return Component.translatable("create_balloon.action_editor.config_item").getString() + ":" + itemName + "=" + valText;
        }
        if (e.mode == 2) {
            String txt = e.text != null && !e.text.isEmpty() ? e.text : "—";
            return Component.translatable("create_balloon.action_editor.text_content").getString() + ":" + txt;
        }
        // Expects action between 0 and 5, because it indexes the six action keys without a range
        // check.
        String act = Component.translatable(createBalloon$ACTION_KEYS[e.action]).getString();
        // Rotation 0 prints a left arrow and any other value a right arrow, followed straight away
        // by the signal text.
        String dir = e.rotation == 0 ? "←" : "→";
        String val;
        // The signal part is the translated word for all, a from-to range such as 3-12, or a
        // single strength.
        if (e.signalMode == 2) val = Component.translatable("create_balloon.action_editor.all").getString();
        else if (e.signalMode == 1) val = e.intervalFrom + "-" + e.intervalTo;
        else val = String.valueOf(e.signal);
        return Component.translatable("create_balloon.action_editor.card_action").getString() + ":" + act + " " + dir + val;
    }

    /**
     * Draws the scrollable card list: strip, one card per group with its entry lines, the copy,
     * edit and delete icons, and the add button after the last card.
     */
    @Unique
    private void createBalloon$renderCustomCards(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.pose().pushPose();
        g.pose().translate(0, 0, 800f);
        // Records whether the scissor is on, so the finally block can turn it off if an exception
        // comes between enable and disable.
        boolean scissorOn = false;
        try {
            Class<?> allGui = Class.forName("com.simibubi.create.foundation.gui.AllGuiTextures");
            Object cardLight   = allGui.getField("SCHEDULE_CARD_LIGHT").get(null);
            Object cardMedium  = allGui.getField("SCHEDULE_CARD_MEDIUM").get(null);
            Object cardDark    = allGui.getField("SCHEDULE_CARD_DARK").get(null);
            Object stripDark   = allGui.getField("SCHEDULE_STRIP_DARK").get(null);
            Object stripDotted = allGui.getField("SCHEDULE_STRIP_DOTTED").get(null);
            Object cardNew     = allGui.getField("SCHEDULE_CARD_NEW").get(null);

            // The geometry here must match mouseClicked's card and add-button tests: cards 195 px
            // wide at leftPos + 25, and the viewport topPos + 25 to topPos + 189.
            int cardW = 195;
            int baseX = leftPos + 25;
            int railX = leftPos + 33;
            int viewTop = topPos + 25;
            int viewBottom = topPos + 189;
            int viewHeight = viewBottom - viewTop;
            int count = createBalloon$customActions.size();

            int contentHeight = createBalloon$cardTotalHeight();
            // The extra 22 leaves room for the add button after the last card. Two one-entry cards
            // give max(0, 112 + 22 - 164) = 0, so no scrolling.
            int maxScroll = Math.max(0, contentHeight + 22 - viewHeight);

            float scroll = 0;
            if (createBalloon$cardScroll != null) {
                try {
                    scroll = (float) createBalloon$cardScroll.getClass()
                            .getMethod("getValue", float.class)
                            .invoke(createBalloon$cardScroll, partialTick);
                } catch (Exception e) {}
            }
            if (scroll < 0) scroll = 0;
            if (scroll > maxScroll) scroll = maxScroll;

            g.enableScissor(leftPos + 16, topPos + 16, leftPos + 236, topPos + 189);
            scissorOn = true;

            // The tooltip is kept until after the scissor is disabled, otherwise the scissor would
            // clip it to the list area.
            Component pendingTip = null;

            createBalloon$drawCardLayer(g, railX, topPos + 16, 3, 173, stripDark);

            // Cards are laid out from the viewport top, shifted up by the truncated scroll value,
            // the same truncation the click handler applies.
            int cardY = viewTop - (int) scroll;
            for (int i = 0; i < count; i++) {
                int cardH = createBalloon$cardHeight(i);
                int step = cardH + 10;
                // Cards wholly above the viewport only advance the y; the first card starting at
                // or below the bottom ends the loop, since later cards are lower still.
                if (cardY + cardH <= viewTop) { cardY += step; continue; }
                if (cardY >= viewBottom) break;

                // From the second card on, a dotted strip piece is drawn 3 px above each card to
                // join it to the one before.
                if (i > 0) {
                    try {
                        int connectorY = cardY - 3;
                        stripDotted.getClass().getMethod("render", GuiGraphics.class, int.class, int.class)
                                .invoke(stripDotted, g, leftPos + 29, connectorY);
                    } catch (Exception e) {}
                }

                // Four layers build the card frame: two light layers offset by one pixel on each
                // axis form a rounded border, then a dark and a medium layer fill the inside.
                createBalloon$drawCardLayer(g, baseX + 0, cardY + 1, cardW,     cardH - 2, cardLight);
                createBalloon$drawCardLayer(g, baseX + 1, cardY + 0, cardW - 2, cardH,     cardLight);
                createBalloon$drawCardLayer(g, baseX + 1, cardY + 1, cardW - 2, cardH - 2, cardDark);
                createBalloon$drawCardLayer(g, baseX + 2, cardY + 2, cardW - 4, cardH - 4, cardMedium);

                List<ActionEntry> grp = createBalloon$customActions.get(i);
                int lineY = cardY + 4;
                int lineNo = 0;
                // Each entry is one line, 14 px apart, matching the 14 px that cardHeight adds per
                // extra entry; the first line is white and the rest grey.
                for (ActionEntry e : grp) {
                    g.drawString(font, createBalloon$entrySummary(e),
                            (float) (baseX + 14), (float) lineY, lineNo == 0 ? 0xFFFFFF : 0xFFC8C8C8, false);
                    lineY += 14; lineNo++;
                }

                // The three icons sit along the card's bottom edge, right to left: delete at baseX
                // + 176, edit at baseX + 155 and copy at baseX + 134, each 18 px with 3 px gaps.
                int ebh = 18;
                int eby = cardY + cardH - ebh;
                int bw = 18, gap = 3;
                int delX  = baseX + cardW - 1 - bw;
                int edX   = delX - bw - gap;
                int cpyX  = edX  - bw - gap;

                boolean cHov = mouseX >= cpyX && mouseX < cpyX + bw && mouseY >= eby && mouseY < eby + ebh;
                boolean eHov = mouseX >= edX  && mouseX < edX  + bw && mouseY >= eby && mouseY < eby + ebh;
                boolean dHov = mouseX >= delX && mouseX < delX + bw && mouseY >= eby && mouseY < eby + ebh;

                try {
                    Class<?> allIcons = Class.forName("com.simibubi.create.foundation.gui.AllIcons");
                    Method iconRender = allIcons.getMethod("render", GuiGraphics.class, int.class, int.class);
                    Object copyIcon = allIcons.getField("I_CONFIG_OPEN").get(null);
                    iconRender.invoke(copyIcon, g, cpyX + (cHov ? 1 : 0), eby + (cHov ? 1 : 0));
                    Object editIcon = allIcons.getField("I_SCHEMATIC").get(null);
                    iconRender.invoke(editIcon, g, edX + (eHov ? 1 : 0), eby + (eHov ? 1 : 0));
                    Object delIcon = allIcons.getField("I_TRASH").get(null);
                    iconRender.invoke(delIcon, g, delX + (dHov ? 1 : 0), eby + (dHov ? 1 : 0));
                } catch (Exception e) {}

                // Only one tooltip is shown per frame; a later card or the add button replaces one
                // set earlier in the same frame.
                if (cHov || eHov || dHov) {
                    pendingTip = Component.translatable(cHov ? "create_balloon.action_editor.copy" : eHov ? "create_balloon.action_editor.edit" : "create_balloon.action_editor.delete");
                }

                cardY += step;
            }

            // The strip end and the add button follow the last card at viewTop + total card height
            // - scroll, the position mouseClicked tests.
            int botY = viewTop + contentHeight - (int) scroll;
            try {
                Object stripEnd = allGui.getField("SCHEDULE_STRIP_END").get(null);
                stripEnd.getClass().getMethod("render", GuiGraphics.class, int.class, int.class)
                        .invoke(stripEnd, g, leftPos + 29, botY);
                cardNew.getClass().getMethod("render", GuiGraphics.class, int.class, int.class)
                        .invoke(cardNew, g, leftPos + 43, botY);
                String tipText = Component.translatable("create_balloon.action_editor.add_hint").getString();
                // The hover test also requires the button to overlap the viewport, so a
                // scrolled-out button gives no tooltip.
                boolean newHov = (botY + 22) > viewTop && botY < viewBottom
                        && mouseX >= leftPos + 43 && mouseX < leftPos + 238
                        && mouseY >= botY && mouseY < botY + 22;
                if (newHov) pendingTip = Component.literal(tipText);
            } catch (Exception e) {}

            g.disableScissor();
            scissorOn = false;

            // Drawn after the scissor is off so the tooltip can extend past the list area.
            if (pendingTip != null) {
                g.renderTooltip(font, pendingTip, mouseX, mouseY);
            }
        } catch (Exception e) {
            createBalloon$LOGGER.error("renderCustomCards failed", e);
        } finally {
            // This repeats the disable for when an exception skipped the earlier one.
            if (scissorOn) try { g.disableScissor(); } catch (Exception e) {}
            g.pose().popPose();
        }
    }

    /**
     * Draws an 18 px Create data-area strip: a stretched middle with start and end caps. The h
     * argument is not used; the strip is 18 px tall whatever h is.
     */
    @Unique
    private void createBalloon$drawRowBackground(GuiGraphics g, int x, int y, int w, int h) {
        try {
            Class<?> allGui = Class.forName("com.simibubi.create.foundation.gui.AllGuiTextures");
            Object middleTex = allGui.getField("DATA_AREA").get(null);
            Object leftTex = allGui.getField("DATA_AREA_START").get(null);
            Object rightTex = allGui.getField("DATA_AREA_END").get(null);

            // Stretch the middle segment across the full row width.
            Class<?> uiRender = Class.forName("net.createmod.catnip.gui.UIRenderHelper");
            Method drawStretched = uiRender.getMethod("drawStretched",
                    GuiGraphics.class, int.class, int.class, int.class, int.class, int.class,
                    Class.forName("net.createmod.catnip.gui.TextureSheetSegment"));
            drawStretched.invoke(null, g, x, y, w, 18, 0, middleTex);

            // Draw the start and end caps at the row's left and right edges.
            leftTex.getClass().getMethod("render", GuiGraphics.class, int.class, int.class)
                    .invoke(leftTex, g, x, y);
            rightTex.getClass().getMethod("render", GuiGraphics.class, int.class, int.class)
                    .invoke(rightTex, g, x + w - 2, y);
        } catch (Exception e) {
            // Reflection failed — fall back to no special background
        }
    }

    /**
     * Draws the editor overlay: the background, the scrolling entry rows, the scrollbar, the
     * signal row with torch, rotation and signal boxes, and the confirm, delete and add buttons.
     */
    @Unique
    private void createBalloon$renderActionEditor(GuiGraphics g, int mouseX, int mouseY) {
        g.pose().pushPose();
        // At z 500 it draws over the tab content but under the card layer's 800; the tab content
        // is not drawn while the editor is open.
        g.pose().translate(0, 0, 500);
        int ex = leftPos - 2, ey = topPos + 40, ew = imageWidth + 4;
        // 100 px tall for a single row, and 169 px once there is a secondary row, so it reaches
        // down to the add button.
        int eh = createBalloon$editEditorH();
        try {
            Class<?> allGui = Class.forName("com.simibubi.create.foundation.gui.AllGuiTextures");
            Object schedEditor = allGui.getField("SCHEDULE_EDITOR").get(null);
            schedEditor.getClass().getMethod("render", GuiGraphics.class, int.class, int.class).invoke(schedEditor, g, ex, ey);
        } catch (Exception e) {
            createBalloon$LOGGER.error("SCHEDULE_EDITOR render failed", e);
        }

        // ── Scrollable entry list (row 0 is always drawn, the others only when visible) ──
        createBalloon$hoveredRow = -1;
        // At least 1 even when editRows is null or empty, so row 0 is always drawn.
        int rowCount = createBalloon$editRowCount();
        // Save full config-edit state so editing one row doesn't bleed into others.
        boolean cfgEd   = createBalloon$configEditActive;
        // These four values are captured before the loop, because loadEditRow clears the
        // inline-edit state each time the loop switches rows.
        String  cfgBuf  = createBalloon$configEditBuf;
        boolean txtEd   = ControllerIdHolder.textEditActive;
        String  txtBuf  = ControllerIdHolder.textEditBuf;
        int     editingRow = createBalloon$activeRow;
        // Rows after the first that lie wholly outside vt..vb are skipped; row 0 has a fixed
        // position above the viewport and is always drawn.
        int vt = createBalloon$editViewTop(), vb = vt + createBalloon$editViewH();
        for (int i = 0; i < rowCount; i++) {
            int ry = createBalloon$editRowY(i);
            if (i > 0 && (ry + 16 <= vt || ry >= vb)) continue;
            // renderEditRow reads the shared row-level fields, so each row is loaded into them
            // before it is drawn.
            createBalloon$activeRow = i;
            createBalloon$loadEditRow();
            // Only the row being edited keeps its config-edit state.
            if (i == editingRow) {
                // Only the row being edited gets back its typing buffer and caret; every other row
                // shows its stored value.
                createBalloon$configEditActive = cfgEd;
                createBalloon$configEditBuf     = cfgBuf;
                ControllerIdHolder.textEditActive = txtEd;
                ControllerIdHolder.textEditBuf     = txtBuf;
            }
            // Row height 16 is passed for every row, while rows in the viewport are 20 px apart,
            // leaving 4 px gaps.
            createBalloon$renderEditRow(g, mouseX, mouseY, ry, 16, i);
        }
        // Restore original active row and re-load its config-edit state.
        createBalloon$activeRow = editingRow;
        // After the loop the row-level fields hold the last drawn row, so the edited row is loaded
        // again and its saved edit state put back.
        createBalloon$loadEditRow();
        createBalloon$configEditActive = cfgEd;
        createBalloon$configEditBuf     = cfgBuf;
        ControllerIdHolder.textEditActive = txtEd;
        ControllerIdHolder.textEditBuf     = txtBuf;
        // A scrollbar is drawn only when the rows overflow the 64 px viewport, which needs at
        // least four secondary rows.
        int maxS = createBalloon$editMaxScroll();
        if (maxS > 0) {
            int sbX = leftPos + 242, sbY = vt, sbH = vb - vt;
            g.fill(sbX, sbY, sbX + 3, sbY + sbH, 0x33FFFFFF);
            // The thumb shrinks as content grows, with a minimum of 10. With maxS 16: 64 * 64 / 80
            // = 51 px tall, and at scroll 8 it sits (64 - 51) * 8 / 16 = 6 px down the track.
            int thumbH = Math.max(10, sbH * sbH / (sbH + maxS));
            int scrollNow = Math.max(0, Math.min((int) createBalloon$editScrollSmooth, maxS));
            int thumbY = sbY + Math.max(0, Math.min(sbH - thumbH, (sbH - thumbH) * scrollNow / maxS));
            g.fill(sbX, thumbY, sbX + 3, thumbY + thumbH, 0x88D5C368);
            // The hover zone is 6 px wide, wider than the 3 px bar, to make it easier to hit.
            if (mouseX >= sbX && mouseX < sbX + 6 && mouseY >= sbY && mouseY < sbY + sbH) {
                List<FormattedCharSequence> tip = new ArrayList<>();
                tip.add(Component.translatable("create_balloon.action_editor.scroll_list").withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
                g.renderTooltip(font, tip, mouseX, mouseY);
            }
        }

        // The signal row has a fixed y that does not scroll with the entry rows.
        int row2Y  = createBalloon$editRow2Y();
        int row2H  = 16;

        // 1. Signal Row (Torch + Config)
        int torchX = leftPos + 30 + 16 + 4 + 4;
        // The torch sits at leftPos + 54, the same x that the scroll and click handlers use for
        // this row.
        int torchSize = 16;
        // If renderItem throws, the same two rectangles are drawn as when the stack is empty.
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

        // Hovering the torch only shows a tooltip; clicks on the torch are not handled.
        if (mouseX >= torchX && mouseX < torchX + torchSize && mouseY >= row2Y && mouseY < row2Y + row2H) {
            createBalloon$hoveredRow = 1;
            List<FormattedCharSequence> tip = new ArrayList<>();
            tip.add(Component.translatable("create_balloon.action_editor.configure_signal").withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
            g.renderTooltip(font, tip, mouseX, mouseY);
        }

        // The row body starts 4 px after the 16 px torch, at leftPos + 74, which the scroll
        // handler writes as torchX + 20.
        int row2X = torchX + torchSize + 4;
        int row2W = 124; // 54 -> 224 = 170 width, minus 46 remaining = 124 for this row
        
        // Draw row background
        createBalloon$drawRowBackground(g, row2X, row2Y, row2W, row2H);

        // Rotation Box
        int dirW = 50;
        // A 1 px divider separates the 50 px rotation box from the signal box.
        g.fill(row2X + dirW, row2Y + 2, row2X + dirW + 1, row2Y + row2H - 2, 0xFF6F6F6F);

        String rotText = (createBalloon$selectedRotation == 0) ? Component.translatable("create_balloon.action_editor.left").getString() : Component.translatable("create_balloon.action_editor.right").getString();
        // The value text shows the single strength, or the translated word for all in mode 2;
        // range mode draws its two numbers separately below.
        String rsVal = (createBalloon$signalMode == 2) ? Component.translatable("create_balloon.action_editor.all").getString() : String.valueOf(createBalloon$redstoneSignal);

        // The signal box splits into a 32 px mode label and a value part of 124 - 50 - 32 = 42 px.
        int modeLabelW = 32;
        int rsX = row2X + dirW;

        // Signal Box
        String modeLabel = (createBalloon$signalMode == 0) ? Component.translatable("create_balloon.action_editor.single").getString()
                        : (createBalloon$signalMode == 1) ? Component.translatable("create_balloon.action_editor.range").getString()
                        : Component.translatable("create_balloon.action_editor.all").getString();

        g.drawString(font, rotText, (float) (row2X + dirW / 2 - font.width(rotText) / 2), (float) (row2Y + 4), 0xFFFFFF, false);
        g.drawString(font, modeLabel, (float) (rsX + modeLabelW / 2 - font.width(modeLabel) / 2), (float) (row2Y + 4), 0xFFFFFF, false);
        
        int valueX = rsX + modeLabelW;
        // Range mode halves the 42 px value part into two 21 px cells for the lower and upper
        // ends.
        int valueW = row2W - dirW - modeLabelW;
        if (createBalloon$signalMode == 1) {
            String fromTxt = String.valueOf(createBalloon$intervalFrom);
            String toTxt   = String.valueOf(createBalloon$intervalTo);
            int subHalf = valueW / 2;
            g.drawString(font, fromTxt, (float) (valueX + subHalf/2 - font.width(fromTxt) / 2), (float) (row2Y + 4), 0xFFFFFF, false);
            g.drawString(font, toTxt, (float) (valueX + subHalf + (valueW - subHalf)/2 - font.width(toTxt) / 2), (float) (row2Y + 4), 0xFFFFFF, false);
        } else {
            g.drawString(font, rsVal, (float) (valueX + valueW / 2 - font.width(rsVal) / 2), (float) (row2Y + 4), 0xFFFFFF, false);
        }
        
        // Left part of the row: the rotation tooltip marks the current choice with an arrow and
        // the other in grey.
        if (mouseX >= row2X && mouseX < row2X + dirW && mouseY >= row2Y && mouseY < row2Y + row2H) {
            createBalloon$hoveredRow = 1;
            List<FormattedCharSequence> tip = new ArrayList<>();
            tip.add(Component.translatable("create_balloon.action_editor.rotation").withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
            String leftName = Component.translatable("create_balloon.action_editor.left").getString();
            String rightName = Component.translatable("create_balloon.action_editor.right").getString();

            if (createBalloon$selectedRotation == 0) {
                tip.add(Component.literal("-> " + leftName).withStyle(ChatFormatting.WHITE).getVisualOrderText());
            } else {
                tip.add(Component.literal("> " + leftName).withStyle(ChatFormatting.GRAY).getVisualOrderText());
            }
            if (createBalloon$selectedRotation == 1) {
                tip.add(Component.literal("-> " + rightName).withStyle(ChatFormatting.WHITE).getVisualOrderText());
            } else {
                tip.add(Component.literal("> " + rightName).withStyle(ChatFormatting.GRAY).getVisualOrderText());
            }
            tip.add(Component.literal("").getVisualOrderText());
            tip.add(Component.translatable("create_balloon.action_editor.scroll_hint").withStyle(ChatFormatting.ITALIC, ChatFormatting.DARK_GRAY).getVisualOrderText());
            g.renderTooltip(font, tip, mouseX, mouseY);
        } else if (mouseX >= row2X + dirW && mouseX <= row2X + row2W && mouseY >= row2Y && mouseY < row2Y + row2H) {
            // Right of the rotation box, the tooltip depends on whether the mouse is over the 32
            // px mode label or the value part.
            createBalloon$hoveredRow = 2;
            List<FormattedCharSequence> tip = new ArrayList<>();
            if (mouseX < row2X + dirW + modeLabelW) {
                tip.add(Component.translatable("create_balloon.action_editor.signal_mode").withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
                String[] modeNames = {Component.translatable("create_balloon.action_editor.single").getString(),
                    Component.translatable("create_balloon.action_editor.range").getString(),
                    Component.translatable("create_balloon.action_editor.all").getString()};
                for (int m = 0; m < 3; m++) {
                    if (m == createBalloon$signalMode) tip.add(Component.literal("-> " + modeNames[m]).withStyle(ChatFormatting.WHITE).getVisualOrderText());
                    else tip.add(Component.literal("> " + modeNames[m]).withStyle(ChatFormatting.GRAY).getVisualOrderText());
                }
                tip.add(Component.literal("").getVisualOrderText());
                tip.add(Component.translatable("create_balloon.action_editor.scroll_switch").withStyle(ChatFormatting.ITALIC, ChatFormatting.DARK_GRAY).getVisualOrderText());
            } else {
                if (createBalloon$signalMode == 0) {
                    tip.add(Component.translatable("create_balloon.action_editor.single_mode").withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
                    tip.add(Component.literal("1-15").withStyle(ChatFormatting.WHITE).getVisualOrderText());
                    tip.add(Component.translatable("create_balloon.action_editor.scroll_switch").withStyle(ChatFormatting.ITALIC, ChatFormatting.DARK_GRAY).getVisualOrderText());
                } else if (createBalloon$signalMode == 1) {
                    // Same split point as the scroll handler, row2X + 50 + 32 + 21, so the tooltip
                    // names the end that a scroll changes.
                    boolean onFrom = (mouseX < row2X + dirW + modeLabelW + (row2W - dirW - modeLabelW) / 2);
                    String epKey = onFrom ? "create_balloon.action_editor.endpoint1" : "create_balloon.action_editor.endpoint2";
                    tip.add(Component.translatable(epKey).withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
                    tip.add(Component.literal("1-15").withStyle(ChatFormatting.WHITE).getVisualOrderText());
                    tip.add(Component.translatable("create_balloon.action_editor.scroll_hint").withStyle(ChatFormatting.ITALIC, ChatFormatting.DARK_GRAY).getVisualOrderText());
                } else if (createBalloon$signalMode == 2) {
                    tip.add(Component.translatable("create_balloon.action_editor.all_mode").withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
                    tip.add(Component.translatable("create_balloon.action_editor.all").withStyle(ChatFormatting.WHITE).getVisualOrderText());
                    tip.add(Component.translatable("create_balloon.action_editor.scroll_switch").withStyle(ChatFormatting.ITALIC, ChatFormatting.DARK_GRAY).getVisualOrderText());
                } else {
                    // Reached only for a signalMode outside 0, 1 and 2.
                    tip.add(Component.translatable("create_balloon.action_editor.strength").withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
                    tip.add(Component.literal("1-15").withStyle(ChatFormatting.WHITE).getVisualOrderText());
                    tip.add(Component.translatable("create_balloon.action_editor.range").withStyle(ChatFormatting.WHITE).getVisualOrderText());
                    tip.add(Component.translatable("create_balloon.action_editor.all").withStyle(ChatFormatting.WHITE).getVisualOrderText());
                    tip.add(Component.translatable("create_balloon.action_editor.scroll_hint").withStyle(ChatFormatting.ITALIC, ChatFormatting.DARK_GRAY).getVisualOrderText());
                }
            }
            g.renderTooltip(font, tip, mouseX, mouseY);
        }

        // 3. Confirm Button (x=224, y=row2Y, size 16)
        int confirmX = leftPos + 224;
        // The confirm button shares the signal row's y, at leftPos + 224, the rectangle the click
        // handler tests.
        int confirmY = row2Y;
        boolean confirmHov = mouseX >= confirmX && mouseX < confirmX + 16
                && mouseY >= confirmY && mouseY < confirmY + 16;
        // If the textures or icons cannot be reached, a plain green square stands in, so the
        // button can still be found and clicked.
        try {
            Class<?> allGui = Class.forName("com.simibubi.create.foundation.gui.AllGuiTextures");
            Object btn = allGui.getField(confirmHov ? "BUTTON_HOVER" : "BUTTON").get(null);
            btn.getClass().getMethod("render", GuiGraphics.class, int.class, int.class).invoke(btn, g, confirmX, confirmY);

            Class<?> allIconsCls = Class.forName("com.simibubi.create.foundation.gui.AllIcons");
            Object icon = allIconsCls.getField("I_CONFIRM").get(null);
            icon.getClass().getMethod("render", GuiGraphics.class, int.class, int.class).invoke(icon, g, confirmX + 2, confirmY + 2);
        } catch (Exception e) {
            // The fallback is lighter green when hovered.
            g.fill(confirmX, confirmY, confirmX + 16, confirmY + 16, confirmHov ? 0xFF55AA55 : 0xFF3F7F3F);
        }

        // 4. Delete Button (x=11, y=row2Y, size 16)
        int deleteX = leftPos + 11;
        // The delete button sits at the left end of the signal row, at leftPos + 11.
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
            g.fill(deleteX, deleteY, deleteX + 16, deleteY + 16, deleteHov ? 0xFFAA5555 : 0xFF7F3F3F);
        }

        // 5. Add Button (horizontally centered)
        int addX = leftPos + imageWidth / 2 - 9;
        // The add button sits at topPos + 115 for a single row and at topPos + 187, below the
        // viewport, once there are secondary rows.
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
            // Fallback when the textures cannot be reached: a green square with a plus sign.
            g.fill(addX, addY, addX + 18, addY + 18, addHov ? 0xFF55AA55 : 0xFF3F7F3F);
            g.drawString(font, "+", addX + 5, addY + 3, 0xFFFFFFFF, false);
        }
        // Pops the z offset pushed at the start; every path above ends here.
        g.pose().popPose();
    }

    /**
     * Draws one entry row from the shared row-level fields. The caller loads the wanted row into
     * them first, so this method reads no row data of its own.
     */
    @Unique private void createBalloon$renderEditRow(GuiGraphics g,
            int mouseX, int mouseY, int rowY, int rowH, int rowIndex) {

        // Column layout: a 40 px mode cell at leftPos + 56, then the middle from leftPos + 96 to
        // leftPos + 199. Config mode splits the middle into a 52 px item cell and a 51 px value
        // cell at leftPos + 148. The scroll and click handlers repeat these numbers.
        int row1Right = leftPos + 199;
        int modeW  = 40;
        int modeX  = leftPos + 56;
        int midX   = modeX + modeW;
        int midW   = row1Right - midX;
        int cfgMidW = 52;
        int valX   = midX + cfgMidW;
        int valW   = row1Right - valX;

        // 带背景的行矩形
        if (rowIndex > 0) {
            // Only secondary rows get a background and dividers here; row 0 is drawn straight onto
            // the editor background.
            createBalloon$drawRowBackground(g, modeX, rowY, row1Right - modeX, rowH);
            g.fill(midX, rowY + 2, midX + 1, rowY + rowH - 2, 0xFF6F6F6F);
            g.fill(valX, rowY + 2, valX + 1, rowY + rowH - 2, 0xFF6F6F6F);
        }

        // 行N的删除按钮
        if (rowIndex > 0) {
            // The delete cell is 12 x 14 at leftPos + 205, the same x range the click handler
            // tests. Row 0 has none, so the first row cannot be removed.
            int delX = row1Right + 6, delY = rowY + 1;
            boolean delHov = mouseX >= delX && mouseX < delX + 12
                          && mouseY >= delY && mouseY < delY + 14;
            g.fill(delX, delY, delX + 12, delY + 14,
                delHov ? 0x66FF5555 : 0x33000000);
            g.drawString(font, "×", delX + 3, delY + 2,
                delHov ? 0xFFFF5555 : 0xFF999999);
        }

        // One of three layouts is chosen by editMode; all three share the mode cell and its
        // tooltip.
        if (createBalloon$editMode == 1) {
            // ───── 配置模式 ──────────────────────────────────────────
            // ── 模式 ──
            String modeName = Component.translatable(createBalloon$MODE_KEYS[createBalloon$editMode]).getString();
            g.drawString(font, modeName,
                (float) (modeX + (modeW - font.width(modeName)) / 2), (float) (rowY + 4), 0xFFFFFF, false);
            // The tooltip lists all three modes with an arrow on the current one; scrolling over
            // the cell steps through them.
            if (mouseX >= modeX && mouseX < midX && mouseY >= rowY && mouseY < rowY + rowH) {
                createBalloon$hoveredRow = 0;
                List<FormattedCharSequence> tip = new ArrayList<>();
                tip.add(Component.translatable("create_balloon.action_editor.mode")
                    .withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
                for (int i = 0; i < createBalloon$MODE_KEYS.length; i++) {
                    String name = Component.translatable(createBalloon$MODE_KEYS[i]).getString();
                    if (i == createBalloon$editMode) tip.add(Component.literal("-> " + name)
                        .withStyle(ChatFormatting.WHITE).getVisualOrderText());
                    else tip.add(Component.literal("> " + name)
                        .withStyle(ChatFormatting.GRAY).getVisualOrderText());
                }
                tip.add(Component.literal("").getVisualOrderText());
                tip.add(Component.translatable("create_balloon.action_editor.scroll_switch")
                    .withStyle(ChatFormatting.ITALIC, ChatFormatting.DARK_GRAY).getVisualOrderText());
                g.renderTooltip(font, tip, mouseX, mouseY);
            }

            // ── 配置项 ──
            List<ConfigItem> all = createBalloon$allConfigItems();
            // With no config items at all, a dash is shown instead of an item name.
            if (all.isEmpty()) {
                g.drawString(font, "—", (float) (midX + (cfgMidW - font.width("—")) / 2),
                    (float) (rowY + 4), 0xFFFFFF, false);
            } else {
                // The index is clamped when drawing, so a stored index beyond the list shows the
                // last item instead of failing.
                int ci = Math.max(0, Math.min(createBalloon$selectedConfigIdx, all.size() - 1));
                String cfgName = Component.translatable(all.get(ci).labelKey).getString();
                g.drawString(font, cfgName,
                    (float) (midX + (cfgMidW - font.width(cfgName)) / 2), (float) (rowY + 4), 0xFFFFFF, false);
                // The item tooltip lists every config item across all three lists, in the
                // flattened order that configIdx uses.
                if (mouseX >= midX && mouseX < valX
                        && mouseY >= rowY && mouseY < rowY + rowH) {
                    createBalloon$hoveredRow = 0;
                    List<FormattedCharSequence> tip = new ArrayList<>();
                    tip.add(Component.translatable("create_balloon.action_editor.config_item").withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
                    for (int i = 0; i < all.size(); i++) {
                        String name = Component.translatable(all.get(i).labelKey).getString();
                        if (i == ci) tip.add(Component.literal("-> " + name).withStyle(ChatFormatting.WHITE).getVisualOrderText());
                        else tip.add(Component.literal("> " + name).withStyle(ChatFormatting.GRAY).getVisualOrderText());
                    }
                    tip.add(Component.literal("").getVisualOrderText());
                    tip.add(Component.translatable("create_balloon.action_editor.scroll_switch").withStyle(ChatFormatting.ITALIC, ChatFormatting.DARK_GRAY).getVisualOrderText());
                    g.renderTooltip(font, tip, mouseX, mouseY);
                }
            }

            // ── 值 ──
            String valText = createBalloon$configEditActive
                ? createBalloon$configEditBuf + "▊"
                : createBalloon$configModeValueText();
            g.drawString(font, valText,
                (float) (valX + (valW - font.width(valText)) / 2), (float) (rowY + 4), 0xFFFFFF, false);
            // The value tooltip explains the value cell; clicking it starts typing and scrolling
            // steps the value.
            if (mouseX >= valX && mouseX < valX + valW
                    && mouseY >= rowY && mouseY < rowY + rowH) {
                createBalloon$hoveredRow = 0;
                List<FormattedCharSequence> tip = new ArrayList<>();
                tip.add(Component.translatable("create_balloon.action_editor.config_value").withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
                tip.add(Component.translatable("create_balloon.action_editor.config_value_hint").withStyle(ChatFormatting.DARK_GRAY).getVisualOrderText());
                g.renderTooltip(font, tip, mouseX, mouseY);
            }

        } else if (createBalloon$editMode == 2) {
            // ───── 文本模式 ──────────────────────────────────────────
            // ── 模式 ──
            String modeName = Component.translatable(createBalloon$MODE_KEYS[createBalloon$editMode]).getString();
            // Text mode draws the same mode cell, then gives the whole middle to the text.
            g.drawString(font, modeName,
                (float) (modeX + modeW / 2 - font.width(modeName) / 2), (float) (rowY + 4), 0xFFFFFF, false);
            if (mouseX >= modeX && mouseX < midX && mouseY >= rowY && mouseY < rowY + rowH) {
                createBalloon$hoveredRow = 0;
                List<FormattedCharSequence> tip = new ArrayList<>();
                tip.add(Component.translatable("create_balloon.action_editor.mode")
                    .withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
                for (int i = 0; i < createBalloon$MODE_KEYS.length; i++) {
                    String name = Component.translatable(createBalloon$MODE_KEYS[i]).getString();
                    if (i == createBalloon$editMode) tip.add(Component.literal("-> " + name)
                        .withStyle(ChatFormatting.WHITE).getVisualOrderText());
                    else tip.add(Component.literal("> " + name)
                        .withStyle(ChatFormatting.GRAY).getVisualOrderText());
                }
                tip.add(Component.literal("").getVisualOrderText());
                tip.add(Component.translatable("create_balloon.action_editor.scroll_switch")
                    .withStyle(ChatFormatting.ITALIC, ChatFormatting.DARK_GRAY).getVisualOrderText());
                g.renderTooltip(font, tip, mouseX, mouseY);
            }

            // ── 文本内容 ──
            String txt = ControllerIdHolder.textEditActive
                ? ControllerIdHolder.textEditBuf + "▊"
                : (createBalloon$textValue.isEmpty()
                    ? Component.translatable("create_balloon.action_editor.text_hint").getString()
                    : createBalloon$textValue);
            // The hint shown for an empty text is drawn grey; typed or stored text is white.
            int txtColor = (createBalloon$textValue.isEmpty() && !ControllerIdHolder.textEditActive)
                ? 0xFF888888 : 0xFFFFFF;
            // The text is drawn from a fixed left margin and is not clipped, so long text can run
            // past the row.
            g.drawString(font, txt, (float) (midX + 3), (float) (rowY + 4), txtColor, false);
            if (mouseX >= midX && mouseX < midX + midW
                    && mouseY >= rowY && mouseY < rowY + rowH) {
                createBalloon$hoveredRow = 0;
                List<FormattedCharSequence> tip = new ArrayList<>();
                tip.add(Component.translatable("create_balloon.action_editor.text_content").withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
                tip.add(Component.translatable("create_balloon.action_editor.text_edit_hint").withStyle(ChatFormatting.DARK_GRAY).getVisualOrderText());
                g.renderTooltip(font, tip, mouseX, mouseY);
            }

        } else {
            // ───── 动作模式（默认）──────────────────────────────────────
            // ── 模式 ──
            String modeName = Component.translatable(createBalloon$MODE_KEYS[createBalloon$editMode]).getString();
            // Action mode is the default layout: the mode cell, then the action name over the
            // whole middle.
            g.drawString(font, modeName,
                (float) (modeX + modeW / 2 - font.width(modeName) / 2), (float) (rowY + 4), 0xFFFFFF, false);
            if (mouseX >= modeX && mouseX < midX && mouseY >= rowY && mouseY < rowY + rowH) {
                createBalloon$hoveredRow = 0;
                List<FormattedCharSequence> tip = new ArrayList<>();
                tip.add(Component.translatable("create_balloon.action_editor.mode")
                    .withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
                for (int i = 0; i < createBalloon$MODE_KEYS.length; i++) {
                    String name = Component.translatable(createBalloon$MODE_KEYS[i]).getString();
                    if (i == createBalloon$editMode) tip.add(Component.literal("-> " + name)
                        .withStyle(ChatFormatting.WHITE).getVisualOrderText());
                    else tip.add(Component.literal("> " + name)
                        .withStyle(ChatFormatting.GRAY).getVisualOrderText());
                }
                tip.add(Component.literal("").getVisualOrderText());
                tip.add(Component.translatable("create_balloon.action_editor.scroll_switch")
                    .withStyle(ChatFormatting.ITALIC, ChatFormatting.DARK_GRAY).getVisualOrderText());
                g.renderTooltip(font, tip, mouseX, mouseY);
            }

            // ── 动作 ──
            String actionName = Component.translatable(createBalloon$ACTION_KEYS[createBalloon$selectedAction]).getString();
            // selectedAction indexes ACTION_KEYS directly, so it must be within 0 to 5.
            g.drawString(font, actionName, (float) (midX + 3), (float) (rowY + 4), 0xFFFFFF, false);
            if (mouseX >= midX && mouseX < midX + midW
                    && mouseY >= rowY && mouseY < rowY + rowH) {
                createBalloon$hoveredRow = 0;
                List<FormattedCharSequence> tip = new ArrayList<>();
                tip.add(Component.translatable("create_balloon.action_editor.action").withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
                // The tooltip lists all six actions with an arrow on the current one.
                for (int i = 0; i < createBalloon$ACTION_KEYS.length; i++) {
                    String name = Component.translatable(createBalloon$ACTION_KEYS[i]).getString();
                    if (i == createBalloon$selectedAction) tip.add(Component.literal("-> " + name).withStyle(ChatFormatting.WHITE).getVisualOrderText());
                    else tip.add(Component.literal("> " + name).withStyle(ChatFormatting.GRAY).getVisualOrderText());
                }
                tip.add(Component.literal("").getVisualOrderText());
                tip.add(Component.translatable("create_balloon.action_editor.scroll_hint").withStyle(ChatFormatting.ITALIC, ChatFormatting.DARK_GRAY).getVisualOrderText());
                g.renderTooltip(font, tip, mouseX, mouseY);
            }
        }
    }

    /**
     * Builds a new list on every call: the lift item at 0, the six movement items at 1 to 6 and
     * the two gyro items at 7 and 8. ActionEntry.configIdx refers to these positions.
     */
    @Unique private List<ConfigItem> createBalloon$allConfigItems() {
        List<ConfigItem> all = new ArrayList<>();
        if (createBalloon$configItems != null) all.addAll(createBalloon$configItems);
        if (createBalloon$movementConfigItems != null) all.addAll(createBalloon$movementConfigItems);
        if (createBalloon$gyroConfigItems != null) all.addAll(createBalloon$gyroConfigItems);
        return all;
    }

    /**
     * Returns the item that selectedConfigIdx points to, clamped into range, or null when there
     * are no items.
     */
    @Unique private ConfigItem createBalloon$configModeItem() {
        List<ConfigItem> all = createBalloon$allConfigItems();
        if (all.isEmpty()) return null;
        int ci = Math.max(0, Math.min(createBalloon$selectedConfigIdx, all.size() - 1));
        return all.get(ci);
    }

    /**
     * Loads the chosen item's current value as the starting value of the row, turning an Integer
     * into a Double (5000 becomes 5000.0) so that scrolling and typing work on one numeric type.
     * It also ends any typing in progress.
     */
    @Unique private void createBalloon$initConfigValue() {
        ConfigItem item = createBalloon$configModeItem();
        if (item == null) { createBalloon$configInputValue = null; return; }
        Object v = item.value;
        if (v instanceof Integer i) createBalloon$configInputValue = (double)i;
        else if (v instanceof Double d) createBalloon$configInputValue = d;
        else if (v instanceof Boolean b) createBalloon$configInputValue = b;
        else createBalloon$configInputValue = v;
        createBalloon$configEditActive = false;
        createBalloon$configEditBuf = "";
    }

    @Unique private String createBalloon$formatConfigValue(double v) {
        // Whole numbers below 1e9 print without decimals, e.g. 3.0 gives "3". Others round to one
        // place, e.g. 0.75 gives "0.8", with a point in every locale so that the edit buffer parses.
        if (v == Math.floor(v) && Math.abs(v) < 1e9) return String.format(Locale.ROOT, "%.0f", v);
        return String.format(Locale.ROOT, "%.1f", v);
    }

    /**
     * Turns the row's value into display text: on or off for booleans, formatConfigValue for
     * numbers, and a dash when there is no value.
     */
    @Unique private String createBalloon$configModeValueText() {
        Object v = createBalloon$configInputValue;
        if (v instanceof Boolean b) return Component.translatable(b ? "create_balloon.config.on" : "create_balloon.config.off").getString();
        if (v instanceof Double d) return createBalloon$formatConfigValue(d);
        if (v instanceof Integer i) return String.valueOf(i);
        if (v instanceof Number n) return createBalloon$formatConfigValue(n.doubleValue());
        return "—";
    }

    /**
     * Parses the typed buffer into the row value. Input that cannot be read leaves the previous
     * value in place, both for booleans and numbers.
     */
    @Unique private void createBalloon$commitConfigInput() {
        ConfigItem item = createBalloon$configModeItem();
        if (item == null) return;
        // Trimmed and lower-cased only for the boolean words; the numeric parse below uses the raw
        // buffer.
        String s = createBalloon$configEditBuf.trim().toLowerCase(Locale.ROOT);
        // A boolean accepts on, 1, true, yes or one literal word for true, and off, 0, false, no
        // or one literal word for false; any other word leaves the value unchanged.
        if (item.isBoolean) {
            if (s.equals("开") || s.equals("on") || s.equals("1") || s.equals("true") || s.equals("yes"))
                createBalloon$configInputValue = true;
            else if (s.equals("关") || s.equals("off") || s.equals("0") || s.equals("false") || s.equals("no"))
                createBalloon$configInputValue = false;
            return;
        }
        try {
            // The value is clamped to the item's range, so "150" for an item with range 0 to 100
            // is stored as 100.0.
            double dv = Double.parseDouble(createBalloon$configEditBuf);
            if (item.min instanceof Number mn && item.max instanceof Number mx)
                dv = Math.max(mn.doubleValue(), Math.min(mx.doubleValue(), dv));
            createBalloon$configInputValue = dv;
        } catch (NumberFormatException ignored) {}
    }


    /**
     * The altimeter and turn sliders are drawn at 70% scale around fixed centres.
     */
    @Unique private float createBalloon$altScale() { return 0.7f; }
    /**
     * The left bar panel is 42 px wide starting at a quarter of the panel width minus 41; the
     * second panel is drawn 60 px to its right.
     */
    @Unique private int createBalloon$altBgX()     { return leftPos + imageWidth / 4 - 41; }
    @Unique private int createBalloon$altBgY()     { return topPos - 6; }

    /**
     * The centre of the 42 x 206 texture, 21 px in and 103 px down, is the pivot of the scale.
     */
    @Unique private int createBalloon$altCenterX() { return createBalloon$altBgX() + 21; }
    @Unique private int createBalloon$altCenterY() { return createBalloon$altBgY() + 103; }

    /**
     * Maps an unscaled x to where the 0.7 scale about the pivot draws it. Both hit tests and text
     * placement use this to match the scaled drawing; a point 100 px right of the pivot lands 70
     * px right.
     */
    @Unique private int createBalloon$sx(int x) {
        float s = createBalloon$altScale();
        int cx = createBalloon$altCenterX();
        return (int)(cx + (x - cx) * s);
    }
    /**
     * The vertical counterpart of sx, about the pivot's y.
     */
    @Unique private int createBalloon$sy(int y) {
        float s = createBalloon$altScale();
        int cy = createBalloon$altCenterY();
        return (int)(cy + (y - cy) * s);
    }

    // 判断鼠标是否位于指定速度条的滑块上
    @Unique private boolean createBalloon$altOverKnob(double mx, double my, int bar) {
        // The knob is located the same way renderAltimeter places it, but in unscaled coordinates,
        // then carried through sx and sy to screen space.
        double val = createBalloon$getSpeedValue(bar);
        int prog = createBalloon$speedProgress(bar, (int)val);
        // Distance from the bar top down to the knob: 200 at the lowest value and 0 at full
        // progress, so the knob rises as the value grows.
        int invMax = 200 - (int)(prog * 200f / 1000f);
        // Bars 0 and 1 are in the first panel and 2 and 3 in the panel 60 px to the right; an even
        // bar uses the left column (+3) and an odd bar the right (+28).
        int panel = bar < 2 ? createBalloon$altBgX() : createBalloon$altBgX() + 60;
        int barX = panel + (bar % 2 == 0 ? 3 : 28);
        int barTop = createBalloon$altBgY() + 3;
        // The knob texture is 26 x 16, starting 6 px left of the bar and 8 px above the knob's
        // value point.
        int x = createBalloon$sx(barX - 6);
        int y = createBalloon$sy(barTop - 8 + invMax);
        int w = (int)(26 * createBalloon$altScale());
        int h = (int)(16 * createBalloon$altScale());
        return mx > x && mx < x + w && my > y && my < y + h;
    }

    // ===== Speed value accessors =====
    @Unique private double createBalloon$getSpeedValue(int bar) {
        // The bar number selects the value: 0 forward, 1 backward, 2 ascend, 3 descend, 4 turn
        // left, 5 turn right, and anything else, in practice 6, lift.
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
     * Uses the same bar numbering as getSpeedValue and follows each write with the packet that
     * matches the mode.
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
            // One local packet carries every local value, so a single slider change resends all of
            // them.
            createBalloon$syncLocalConfig();
        } else {
            if (bar == 0) ModConfigs.FORWARD_SPEED.set(val);
            else if (bar == 1) ModConfigs.BACKWARD_SPEED.set(val);
            else if (bar == 2) ModConfigs.ASCEND_SPEED.set(val);
            else if (bar == 3) ModConfigs.DESCEND_SPEED.set(val);
            else if (bar == 4) ModConfigs.TURN_LEFT_SPEED.set(val);
            else if (bar == 5) ModConfigs.TURN_RIGHT_SPEED.set(val);
            else ModConfigs.LIFT_FORCE.set(val);
            // The speed packet carries all seven global values together.
            createBalloon$syncSpeedConfig();
        }
    }

    // Maps the mouse height over the vertical bar to a speed value for the dragged bar
    @Unique private void createBalloon$altUpdateFromMouse(double mx, double my) {
        // The bar's screen top and its 200 px length scaled to 140 px.
        int barTop = createBalloon$sy(createBalloon$altBgY() + 3);
        int barHeight = (int)(200f * createBalloon$altScale());
        // The top of the bar is full progress and the bottom is zero. A mouse 35 px below the top
        // gives (1 - 35/140) * 1000 = 750.
        int prog = Mth.clamp((int)((1.0 - (my - barTop) / barHeight) * 1000.0), 0, 1000);
        // The result is the value for the dragged bar; for bar 0 a progress of 750 gives 25 + 250
        // * 975 / 500 = 512.
        int val = createBalloon$speedValue(createBalloon$altDragBar, prog);
        createBalloon$setSpeedValue(createBalloon$altDragBar, val);
    }

    /**
     * Draws two bar panels, four knobs and, below them, a name and value for each of the four
     * bars.
     */
    @Unique private void createBalloon$renderAltimeter(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int elemW = 42, elemH = 206;
        int elemX = createBalloon$altBgX();
        int elemY = createBalloon$altBgY();
        // The left button is polled every frame instead of waiting for a release event. The drag
        // ends on the first frame the button is up. The update runs before drawing, so the knob
        // shows this frame's value. Only the vertical bars 0-3 are dragged here.
        if (createBalloon$altDragBar >= 0 && createBalloon$altDragBar <= 3) {
            // Button 0 is the left mouse button and 1 means pressed in GLFW.
            boolean down = GLFW.glfwGetMouseButton(Minecraft.getInstance().getWindow().getWindow(), 0) == 1;
            if (down) createBalloon$altUpdateFromMouse(mouseX, mouseY);
            else createBalloon$altDragBar = -1;
        }

        // Only the textures are drawn under the scale transform; the text below is placed with sx
        // and sy and scaled on its own.
        float s = createBalloon$altScale();
        int cx = createBalloon$altCenterX(), cy = createBalloon$altCenterY();
        g.pose().pushPose();
        g.pose().translate(cx, cy, 0); g.pose().scale(s, s, 1f); g.pose().translate(-cx, -cy, 0);
        // The same bar texture is drawn twice, 60 px apart, for the two panels.
        g.blit(createBalloon$ALT_TEX, elemX, elemY, 0, 0, elemW, elemH, 256, 256);
        g.blit(createBalloon$ALT_TEX, elemX + 60, elemY, 0, 0, elemW, elemH, 256, 256);

        int barLeft = elemX + 3;
        int barTop = elemY + 3;
        int rightBarLeft = elemX + 28;
        double fwdVal = createBalloon$getSpeedValue(0);
        double bwdVal = createBalloon$getSpeedValue(1);
        double ascVal = createBalloon$getSpeedValue(2);
        double descVal = createBalloon$getSpeedValue(3);
        // Values are truncated to whole numbers before they are turned into progress.
        int fwdProg = createBalloon$speedProgress(0, (int) fwdVal);
        int bwdProg = createBalloon$speedProgress(1, (int) bwdVal);
        int ascProg = createBalloon$speedProgress(2, (int) ascVal);
        int descProg = createBalloon$speedProgress(3, (int) descVal);
        // Progress 0..1000 becomes a pixel height 0..200 on the bar; progress 500 gives 100.
        int fwdMax = fwdProg * 200 / 1000;
        int bwdMax = bwdProg * 200 / 1000;
        int ascMax = ascProg * 200 / 1000;
        int descMax = descProg * 200 / 1000;
        // Flips the height so a larger value draws the knob higher: progress 500 puts the knob 100
        // px below the bar top.
        int invFwd = 200 - fwdMax;
        int invBwd = 200 - bwdMax;
        int invAsc = 200 - ascMax;
        int invDesc = 200 - descMax;
        // Each knob's y is the bar top minus half its 16 px height plus the inverted offset, the
        // same formula altOverKnob uses.
        g.blit(createBalloon$ALT_TEX, barLeft - 6, barTop - 8 + invFwd, 64, 0, 26, 16, 256, 256);
        g.blit(createBalloon$ALT_TEX, rightBarLeft - 6, barTop - 8 + invBwd, 64, 0, 26, 16, 256, 256);
        g.blit(createBalloon$ALT_TEX, barLeft + 60 - 6, barTop - 8 + invAsc, 64, 0, 26, 16, 256, 256);
        g.blit(createBalloon$ALT_TEX, rightBarLeft + 60 - 6, barTop - 8 + invDesc, 64, 0, 26, 16, 256, 256);
        g.pose().popPose();

        // The text goes 2 px below the scaled bottom of the 206 px texture.
        int textY = createBalloon$sy(createBalloon$altBgY() + 206) + 2;
        // Each label is centred under the middle of its 14 px bar, 7 px in from the bar's left
        // edge.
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
        // The bar whose number is being typed shows the raw buffer instead of the stored value.
        if (createBalloon$speedEditIdx >= 0 && createBalloon$speedEditIdx < 4) {
            barStrs[createBalloon$speedEditIdx] = createBalloon$speedEditBuf;
        }
        for (int b = 0; b < 4; b++) {
            int bxc = barCX[b];
            g.pose().pushPose();
            // Each label is scaled to 0.7 around its own centre point so it stays centred under
            // the bar.
            g.pose().translate(bxc, textY, 0); g.pose().scale(fs, fs, 1f); g.pose().translate(-bxc, -textY, 0);
            g.drawCenteredString(this.font, barNames[b], bxc, textY, 0xFFAAAAAA);
            g.drawCenteredString(this.font, barStrs[b], bxc, textY + 11, 0xFFFFFFFF);
            if (createBalloon$speedEditIdx == b) {
                int tw = this.font.width(barStrs[b]);
                // The caret goes just right of the centred text, using the unscaled width inside
                // the scaled pose.
                g.fill(bxc + tw / 2 + 1, textY + 12, bxc + tw / 2 + 2, textY + 19, 0xFFFFFFFF);
            }
            g.pose().popPose();
        }
    }

    /**
     * Reads the seven global speed and lift values back from ModConfigs and sends them in one
     * packet; any exception, such as a missing connection, is swallowed.
     */
    @Unique private void createBalloon$syncSpeedConfig() {
        try {
            int ascend = ModConfigs.ASCEND_SPEED.get();
            int descend = ModConfigs.DESCEND_SPEED.get();
            int forward = ModConfigs.FORWARD_SPEED.get();
            int backward = ModConfigs.BACKWARD_SPEED.get();
            int turnLeft = ModConfigs.TURN_LEFT_SPEED.get();
            int turnRight = ModConfigs.TURN_RIGHT_SPEED.get();
            int lift = ModConfigs.LIFT_FORCE.get();
            // getConnection is used without a null check here; a null result throws inside the try
            // and the send is skipped.
            Minecraft.getInstance().getConnection().send(
                new SpeedConfigSyncPacket(ascend, descend, forward, backward, turnLeft, turnRight, lift)
            );
        } catch (Exception ignored) {}
    }

    /**
     * Sends every local speed, lift and gyro value for the current console, together with the
     * local-mode flag, in one packet.
     */
    @Unique private void createBalloon$syncLocalConfig() {
        try {
            Minecraft mc = Minecraft.getInstance();
            LocalPlayer player = mc.player;
            // Nothing is sent outside a world, so the method is harmless while the screen tears
            // down.
            if (player == null || mc.level == null) return;
            BlockPos consolePos = ControllerIdHolder.getConsolePos();
            // The log runs before the position check, so a sync skipped for lack of a console
            // position is still recorded.
            DebugLog.log("SYNC localCfg=%b pos=%s enabled=%b gyroStr=%.1f",
                    ControllerIdHolder.isLocalConfigEnabled(),
                    consolePos == null ? "NULL" : consolePos.toShortString(),
                    ControllerIdHolder.isLocalConfigEnabled(),
                    ControllerIdHolder.getLocalGyroStrength());
            // Without a console position the packet would have no target, so nothing is sent.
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
     * Progress 0..1000 to speed. The first half covers 1 to 25 and the second half 25 to the bar's
     * maximum. Progress 250 gives 1 + 250 * 24 / 500 = 13; for ascend (maximum 100), 750 gives 25
     * + 250 * 75 / 500 = 62.
     */
    @Unique private int createBalloon$speedValue(int bar, int prog) {
        int max = createBalloon$maxSpeed(bar);
        prog = Mth.clamp(prog, 0, 1000);
        if (prog < 500) return 1 + prog * 24 / 500;
        return 25 + (prog - 500) * (max - 25) / 500;
    }
    /**
     * The inverse of speedValue. For bar 0, the value 512 gives 500 + 487 * 500 / 975 = 749, one
     * step below the 750 it came from because integer division truncates twice.
     */
    @Unique private int createBalloon$speedProgress(int bar, int val) {
        int max = createBalloon$maxSpeed(bar);
        // Clamps the input into 1..max, so values outside the bar's range pin the knob to an end.
        val = Mth.clamp(val, 1, max);
        if (val <= 25) return (val - 1) * 500 / 24;
        return 500 + (val - 25) * 500 / (max - 25);
    }

    // ===== Horizontal turn sliders (left/right rotation speed) =====
    @Unique private int createBalloon$turnProgress(double val) {
        // Values up to 60 take the first half of the track and 60 to 360 the second, so small turn
        // speeds are easier to set. For example 30 gives (29 * 500 / 59) = 245 and 180 gives 500 +
        // 120 * 500 / 300 = 700.
        val = Mth.clamp(val, 0.0, 360.0);
        if (val <= 60.0) return (int)((val - 1.0) * 500.0 / 59.0);
        return 500 + (int)((val - 60.0) * 500.0 / 300.0);
    }
    /**
     * The inverse of turnProgress, with integer arithmetic: progress 250 gives 1 + 250 * 59 / 500
     * = 30, and 700 gives 60 + 200 * 300 / 500 = 180.
     */
    @Unique private int createBalloon$turnValue(int prog) {
        prog = Mth.clamp(prog, 0, 1000);
        if (prog < 500) return 1 + prog * 59 / 500;
        return 60 + (prog - 500) * 300 / 500;
    }
    /**
     * The turn sliders share the altimeter's 0.7 scale.
     */
    @Unique private float createBalloon$hTurnScale() { return createBalloon$altScale(); }
    /**
     * Both sliders share one centre x, 56 px right of the panel centre; turn left sits at topPos +
     * 54 and turn right at topPos + 94.
     */
    @Unique private int createBalloon$hTurnCx() { return leftPos + imageWidth / 2 + 35 + 21; }
    @Unique private int createBalloon$hTurnCy(int bar) { return topPos + (bar == 4 ? 54 : 94); }
    /**
     * Builds the label from a fixed name, the whole-number speed and a degrees-per-second unit.
     * Clicks on the label are tested against this same text.
     */
    @Unique private String createBalloon$hTurnLabel(int bar) {
        String name = (bar == 4) ? "左转" : "右转";
        return name + " " + (int) createBalloon$getSpeedValue(bar) + "°/s";
    }

    /**
     * Tests a box 16 x 26 scaled pixels around the knob centre, computed as in renderTurnSliders.
     * For progress 500 the centre is cx itself.
     */
    @Unique private boolean createBalloon$hTurnOverKnob(double mx, double my, int bar) {
        float s = createBalloon$hTurnScale();
        int cx = createBalloon$hTurnCx();
        int cy = createBalloon$hTurnCy(bar);
        int prog = createBalloon$turnProgress(createBalloon$getSpeedValue(bar));
        double kx = cx + (-103 + prog * 206 / 1000.0) * s;
        double ky = cy;
        return mx > kx - 8 * s && mx < kx + 8 * s && my > ky - 13 * s && my < ky + 13 * s;
    }

    /**
     * Maps the mouse x along the track into progress and then into a turn speed for the bar being
     * dragged, 4 or 5.
     */
    @Unique private void createBalloon$hTurnUpdateFromMouse(double mx) {
        float s = createBalloon$hTurnScale();
        int cx = createBalloon$hTurnCx();
        double left = cx - 103 * s;
        double len = 206 * s;
        // The track spans 206 * 0.7 = 144 px centred on cx; a mouse 36 px from its left end gives
        // progress 250.
        int prog = Mth.clamp((int)((mx - left) / len * 1000), 0, 1000);
        createBalloon$setSpeedValue(createBalloon$altDragBar, createBalloon$turnValue(prog));
    }

    /**
     * Draws the two horizontal turn sliders, each with a 0.7-scaled label 24 px above the track.
     */
    @Unique private void createBalloon$renderTurnSliders(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Like the vertical bars, a drag on bar 4 or 5 is continued by polling the button, and
        // stops on the first frame it is up.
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

            // The label starts at the scaled left end of the track.
            int lx = cx - (int)(103 * s), ly = cy - 24;
            String label = (createBalloon$speedEditIdx == bar) ? createBalloon$speedEditBuf : createBalloon$hTurnLabel(bar);
            g.pose().pushPose();
            g.pose().translate(lx, ly, 0); g.pose().scale(0.7f, 0.7f, 1f); g.pose().translate(-lx, -ly, 0);
            g.drawString(this.font, label, (float) lx, (float) ly, 0xFFAAAAAA, false);
            g.pose().popPose();
            if (createBalloon$speedEditIdx == bar) {
                int lw = (int)(this.font.width(label) * 0.7f);
                g.fill(lx + lw + 1, ly + 1, lx + lw + 2, ly + 8, 0xFFFFFFFF);
            }

            g.pose().pushPose();
            // Rotating by -90° maps local y onto screen x, so the vertical altimeter texture lies
            // horizontally. A knob at local y = knobX lands at screen x = cx + knobX * s, which is
            // the same point hTurnOverKnob tests.
            g.pose().translate(cx, cy, 0); g.pose().scale(s, s, 1f); g.pose().mulPose(Axis.ZP.rotationDegrees(-90));
            // The bar is drawn 42 x 206 centred on the origin, so after the rotation it runs 206
            // px across and 42 px down, before scaling.
            g.blit(createBalloon$ALT_TEX, -21, -103, 0, 0, 42, 206, 256, 256);
            int knobX = -103 + prog * 206 / 1000;
            // The knob is 26 x 16 centred on the track line: local x -13 and 8 px before knobX.
            g.blit(createBalloon$ALT_TEX, -13, knobX - 8, 64, 0, 26, 16, 256, 256);
            g.pose().popPose();
        }
    }

    // ===== Envelope area geometry =====
    @Unique private static final ResourceLocation createBalloon$ENVELOPE_TEX =
            ResourceLocation.fromNamespaceAndPath("aeronautics", "textures/block/envelope_block/envelope_white.png");
    /**
     * The envelope preview is two 56 px squares side by side, vertically centred at topPos + 144.
     */
    @Unique private int createBalloon$envSize() { return 56; }
    @Unique private int createBalloon$envCy() { return topPos + 144; }
    /**
     * The lift strip starts where the turn sliders' track starts, cx - 72 (103 * 0.7 truncated),
     * so the columns line up.
     */
    @Unique private int createBalloon$envLeft() {
        return createBalloon$hTurnCx() - (int)(103 * createBalloon$hTurnScale());
    }
    /**
     * The two squares meet at envLeft + 56, and the strip ends at envLeft + 112.
     */
    @Unique private int createBalloon$envCenterX() { return createBalloon$envLeft() + createBalloon$envSize(); }
    @Unique private int createBalloon$envRight() { return createBalloon$envCenterX() + createBalloon$envSize(); }
    @Unique private int createBalloon$envTop() { return createBalloon$envCy() - createBalloon$envSize() / 2; }
    @Unique private int createBalloon$envBottom() { return createBalloon$envCy() + createBalloon$envSize() / 2; }

    // ── 双面包布局辅助方法 ──

    @Unique private int createBalloon$envPairLeft() {
        // The pair helpers return the same edges as the env helpers; the click handler and
        // isInEditArea use these names.
        return createBalloon$envLeft();
    }
    @Unique private int createBalloon$envPairRight() {
        return createBalloon$envRight();
    }
    /**
     * The strip is twice the square size, 112 px.
     */
    @Unique private int createBalloon$envPairWidth() {
        return createBalloon$envPairRight() - createBalloon$envPairLeft();
    }


    /**
     * Draws the lift strip: two envelope textures, a dark mask over the part above the current
     * value, and the value centred on top.
     */
    @Unique
    private void createBalloon$renderEnvelopePreview(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int size = createBalloon$envSize();
        // Each 16 px envelope texture is scaled by 56 / 16 = 3.5 to fill one square.
        float scale = size / 16f;
        int cy = createBalloon$envCy();

        int pairLeft = createBalloon$envPairLeft();
        int pairWidth = createBalloon$envPairWidth();
        int pairRight = pairLeft + pairWidth;
        int pairTop = cy - size / 2;
        int pairBottom = cy + size / 2;

        int centerX = createBalloon$envCenterX();

        // === 速度条拖动处理 ===
        if (createBalloon$altDragBar == 6) {
            // Bar 6 is the lift drag; like the other sliders it polls the button and updates every
            // frame while it is held.
            long win = Minecraft.getInstance().getWindow().getWindow();
            boolean lmb = GLFW.glfwGetMouseButton(win, 0) == GLFW.GLFW_PRESS;
            if (lmb) {
                // The mouse's fraction across the 112 px strip maps linearly onto 1..10000:
                // halfway gives 1 + (int)(0.5 * 9999) = 5000.
                double frac = Mth.clamp((double)(mouseX - pairLeft) / pairWidth, 0.0, 1.0);
                createBalloon$setSpeedValue(6, 1 + (int)(frac * 9999));
            } else {
                createBalloon$altDragBar = -1;
            }
        }

        // === 两个面包图标 ===
        int[] cxList = { centerX - size / 2, centerX + size / 2 };
        // The texture centres are at centerX - 28 and centerX + 28, so the two 56 px squares cover
        // the strip with no gap.
        for (int ex : cxList) {
            g.pose().pushPose();
            g.pose().translate(ex, cy, 0.0f);
            g.pose().scale(scale, scale, 1.0f);
            g.pose().translate(-ex, -cy, 0.0f);
            // The 16 x 16 texture is drawn centred on its point and grown by the scale pushed just
            // above.
            g.blit(createBalloon$ENVELOPE_TEX, ex - 8, cy - 8, 0.0f, 0.0f, 16, 16, 16, 16);
            g.pose().popPose();
        }

        // === 进度条灰色覆盖层（遮罩，从右往左增长） ===
        double val = createBalloon$getSpeedValue(6);
        // The unmasked part grows from the left with the value: lift 5000 leaves 56 of 112 px
        // clear and the right half dimmed.
        double frac = Mth.clamp(val, 1, 10000) / 10000.0;
        int unmaskW = (int)(pairWidth * frac);
        // At full strength (10000) nothing is masked.
        if (unmaskW < pairWidth) {
            g.fill(pairLeft + unmaskW, pairTop, pairRight, pairBottom, 0x66000000); // 半透明黑色遮罩
        }

        // === 数值文字 ===
        String txt = createBalloon$speedEditIdx == 6 ? createBalloon$speedEditBuf : String.valueOf((int) val);
        // The number is centred over the whole strip, not over either square.
        int tcx = (pairLeft + pairRight) / 2;
        g.drawCenteredString(font, txt, tcx, cy - 4, 0xFFFFFFFF);
        // The caret goes 1 px right of the centred text while the lift value is being typed.
        if (createBalloon$speedEditIdx == 6) {
            int tw = font.width(txt);
            g.fill(tcx + tw / 2 + 1, cy - 8, tcx + tw / 2 + 2, cy + 4, 0xFFFFFFFF);
        }
    }

    /**
     * Draws three stacked 36 x 18 tabs hanging 28 px out to the left of the panel with 2 px gaps;
     * mouseClicked tests the same rectangles.
     */
    @Unique
    private void createBalloon$renderTabBar(GuiGraphics guiGraphics, int mouseX, int mouseY) {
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
            // Tab 0 is always usable; tabs 1 and 2 only while local config is on, and they are
            // drawn darker otherwise.
            boolean can = i == 0 || createBalloon$localConfigEnabled;

            // Background priority: unusable, then selected, then hovered, then idle.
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

    /**
     * Draws a list of the current tab's config items with their values, highlighting the row being
     * typed into.
     */
    @Unique
    private void createBalloon$renderConfigPanel(GuiGraphics g, int mx, int my, float pt) {
        // The first tab has no list here, so nothing is drawn for it.
        if (createBalloon$currentTab == 0) return;

        // The items and their flags are picked from the same tab so that index i refers to the
        // same row in both.
        List<ConfigItem> items = createBalloon$currentTab == 1 ? createBalloon$movementConfigItems : createBalloon$gyroConfigItems;
        List<Boolean> bools = createBalloon$currentTab == 1 ? createBalloon$movementConfigBooleans : createBalloon$gyroConfigBooleans;
        if (items == null || items.isEmpty()) return;

        int panelX = leftPos + 4;
        int panelY = topPos + 22;
        int panelW = imageWidth - 8;
        int rowH = 14;
        // The panel is 8 px taller than its 14 px rows, for 4 px of padding above and below.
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
            // A row is in typing mode only while editing is set and editIdx names that row.
            boolean isEditing = createBalloon$editing && createBalloon$editIdx == i;
            boolean hov = mx >= panelX + 4 && mx < panelX + panelW - 4 && my >= rowY && my < rowY + rowH;

            String label = Component.translatable(item.labelKey).getString();
            g.drawString(font, label, (float) (panelX + 6), (float) (rowY + 2), 0xFFAAAAAA, false);

            // A boolean row shows a coloured on or off from the flag list; a numeric row shows the
            // item value or the typing buffer.
            if (item.isBoolean) {
                // Relies on bools having at least as many entries as items, which
                // initConfigBooleans provides.
                boolean val = bools.get(i);
                String valStr = val ? Component.translatable("create_balloon.config.on").getString()
                        : Component.translatable("create_balloon.config.off").getString();
                int valColor = val ? 0xFF55AA55 : 0xFFAA5555;
                int valX = panelX + panelW - 4 - font.width(valStr) - 20;
                if (hov) g.fill(valX - 2, rowY, valX + font.width(valStr) + 2, rowY + rowH, 0xFF3A3A3A);
                g.drawString(font, valStr, (float) valX, (float) (rowY + 2), valColor, false);
            } else {
                // Numbers print with String.valueOf, so a Double shows a trailing .0.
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

    /**
     * Reads the width of Create's editor texture by reflection, so the close-on-outside-click box
     * matches the drawn background.
     */
    @Unique
    private int createBalloon$getEditorW() {
        try {
            Class<?> allGui = Class.forName("com.simibubi.create.foundation.gui.AllGuiTextures");
            Object schedEditor = allGui.getField("SCHEDULE_EDITOR").get(null);
            return (int) schedEditor.getClass().getMethod("getWidth").invoke(schedEditor);
        } catch (Exception e) {
            // If the texture cannot be read, the width falls back to 4 px less than the panel.
            return imageWidth - 4;
        }
    }

    /**
     * Centres an editor of that width on the panel.
     */
    @Unique
    private int createBalloon$getEditorX() {
        int ew = createBalloon$getEditorW();
        return leftPos + imageWidth / 2 - ew / 2;
    }


    /**
     * Handles the wheel over the card list, the editor scrollbar and rows, and the signal row; a
     * consumed event returns true so the stock handler is skipped.
     */
    @Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true)
    private void createBalloon$onMouseScrolled(double mx, double my, double dx, double dy, CallbackInfoReturnable<Boolean> cir) {
        if (!ControllerIdHolder.isBalloonScreenActive()) return;
        // Card scrolling applies only on tab 0 with the editor closed and at least one card.
        if (!createBalloon$actionEditorOpen && createBalloon$currentTab == 0 && !createBalloon$customActions.isEmpty()) {
            int cardW = 195;
            // One wheel notch moves the target 56 px, the height of a one-entry card plus its 10
            // px gap.
            int step = 56;
            int baseX = leftPos + 25;
            int viewTop = topPos + 25;
            int viewBottom = topPos + 189;
            int viewHeight = viewBottom - viewTop;
            if (mx >= baseX && mx < baseX + cardW && my >= viewTop && my <= viewBottom) {
                int contentHeight = createBalloon$cardTotalHeight();
                // Same limit as renderCustomCards, so the scroll cannot move past the add button.
                int maxScroll = Math.max(0, contentHeight + 22 - viewHeight);
                if (maxScroll > 0) {
                    // chase smoothly
                    try {
                        Object scrollObj = createBalloon$cardScroll;
                        if (scrollObj != null) {
                            Class<?> cls = scrollObj.getClass();
                            // EXP is read from the nested Chaser class by name, since LerpedFloat
                            // is only reachable through reflection.
                            Object chaser = Class.forName("net.createmod.catnip.animation.LerpedFloat$Chaser").getField("EXP").get(null);

                            // The new target is taken from the current chase target, not the drawn
                            // value, so quick notches add up. It is clamped to 0..maxScroll; wheel
                            // up (dy > 0) lowers the offset.
                            float target = (float) cls.getMethod("getChaseTarget").invoke(scrollObj);
                            target = Mth.clamp(target - (float)(dy * step), 0, maxScroll);
                            // chase eases the value toward the target at speed 0.7 with
                            // exponential easing; tickChaser in containerTick advances it.
                            cls.getMethod("chase", double.class, double.class, Class.forName("net.createmod.catnip.animation.LerpedFloat$Chaser")).invoke(scrollObj, (double) target, 0.7, chaser);
                        }
                    } catch (Exception e) {
                        createBalloon$LOGGER.error("card scroll chase failed", e);
                    }
                    // With nothing to scroll (maxScroll 0), the event is not consumed and falls
                    // through to the editor check below.
                    cir.setReturnValue(true);
                    return;
                }
            }
        }
        // With the editor closed, an event not used above goes to the stock handler.
        if (!createBalloon$actionEditorOpen) return;

        int vt = createBalloon$editViewTop();
        int vb = vt + createBalloon$editViewH();
        int maxS = createBalloon$editMaxScroll();
        // Over the scrollbar strip, each notch moves the row list 10 px, clamped to 0..maxS.
        if (maxS > 0 && mx >= leftPos + 240 && mx < leftPos + 250 && my >= vt && my < vb) {
            // (int) dy truncates, so a fractional wheel delta under 1 moves nothing.
            createBalloon$editScroll = Mth.clamp(createBalloon$editScroll - (int)dy * 10, 0, maxS);
            cir.setReturnValue(true);
            return;
        }

        // The same column layout as renderEditRow, so a wheel notch acts on the cell under the
        // mouse.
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
            // Rows are tested at the positions they are drawn, including rows scrolled out of
            // view, since editRowY does not clip.
            if (my < ry || my >= ry + 16) continue;

            // Saving first stores any pending change of the previous row before the row-level
            // fields are overwritten with row i.
            createBalloon$saveEditRow();
            createBalloon$activeRow = i;
            createBalloon$loadEditRow();

            if (mx >= modeX && mx < modeX + modeW) {
                // Wheel up steps back and wheel down forward; the + 3 before % 3 keeps the result
                // non-negative when stepping back from 0.
                createBalloon$editMode = (createBalloon$editMode + (dy > 0 ? -1 : 1) + 3) % 3;
                // Switching to config mode loads the chosen item's current value as the row's
                // starting value.
                if (createBalloon$editMode == 1) createBalloon$initConfigValue();
                createBalloon$saveEditRow();
                cir.setReturnValue(true);
                return;
            }

            if (createBalloon$editMode == 1) {
                List<ConfigItem> all = createBalloon$allConfigItems();
                if (mx >= midX && mx < midX + cfgMidW && !all.isEmpty()) {
                    int n = all.size();
                    // Steps through the flattened item list with wrap-around and then loads the
                    // new item's current value.
                    createBalloon$selectedConfigIdx = (createBalloon$selectedConfigIdx + (dy > 0 ? -1 : 1) + n) % n;
                    createBalloon$initConfigValue();
                    createBalloon$saveEditRow();
                    cir.setReturnValue(true);
                    return;
                }
                // Over the value cell, a boolean flips and a number moves by one step within the
                // item's range.
                if (mx >= valX && mx < valX + valW) {
                    ConfigItem item = createBalloon$configModeItem();
                    if (item != null) {
                        if (item.isBoolean) {
                            // A null or non-boolean value counts as not true, so the first step
                            // makes it true.
                            createBalloon$configInputValue = Boolean.TRUE.equals(createBalloon$configInputValue) ? Boolean.FALSE : Boolean.TRUE;
                        } else if (createBalloon$configInputValue instanceof Number num) {
                            // The step is a hundredth of the range, at least 1: lift force (0 to
                            // 10000) steps by 100, turn speed (0 to 360) by 3.6 and ascend (0 to
                            // 100) by 1.
                            double step = (item.max instanceof Number mxN && item.min instanceof Number mnN)
                                ? Math.max(1, (mxN.doubleValue() - mnN.doubleValue()) / 100.0) : 1;
                            double dv = num.doubleValue() + (dy > 0 ? -step : step);
                            if (item.min instanceof Number mnN) dv = Math.max(mnN.doubleValue(), dv);
                            if (item.max instanceof Number mxN) dv = Math.min(mxN.doubleValue(), dv);
                            createBalloon$configInputValue = dv;
                        }
                        createBalloon$configEditActive = false;
                        createBalloon$configEditBuf = "";
                    }
                    createBalloon$saveEditRow();
                    cir.setReturnValue(true);
                    return;
                }
            } else if (createBalloon$editMode == 0 && mx >= midX && mx < midX + midW) {
                // Steps the action with wrap-around over the six actions.
                createBalloon$selectedAction = (createBalloon$selectedAction + (dy > 0 ? -1 : 1) + 6) % 6;
                createBalloon$saveEditRow();
                cir.setReturnValue(true);
                return;
            }
        }

        // Anywhere else in the viewport between leftPos + 40 and leftPos + 240, the wheel scrolls
        // the row list instead of changing a cell.
        if (maxS > 0 && my >= vt && my < vb && mx >= leftPos + 40 && mx < leftPos + 240) {
            createBalloon$editScroll = Mth.clamp(createBalloon$editScroll - (int)dy * 10, 0, maxS);
            cir.setReturnValue(true);
            return;
        }

        int row2Y = createBalloon$editRow2Y();
        int row2H = 16;
        // Same signal-row geometry as renderActionEditor: torch at leftPos + 54 and the row body
        // from leftPos + 74, 124 px wide.
        int torchX = leftPos + 54;
        int row2X = torchX + 20;
        int row2W = 124;
        int dirW = 50;
        if (mx >= row2X && mx < row2X + row2W && my >= row2Y && my < row2Y + row2H) {
            // Left 50 px: rotation, toggling between the two directions. Next 32 px: signal mode,
            // cycling through three. The rest: the value.
            if (mx < row2X + dirW) {
                createBalloon$selectedRotation = (createBalloon$selectedRotation + (dy > 0 ? -1 : 1) + 2) % 2;
            } else if (mx < row2X + dirW + 32) {
                createBalloon$signalMode = (createBalloon$signalMode + (dy > 0 ? -1 : 1) + 3) % 3;
            } else if (createBalloon$signalMode == 1) {
                int valueW = row2W - dirW - 32;
                int subHalf = valueW / 2;
                if (mx < row2X + dirW + 32 + subHalf) {
                    // In range mode, the left half of the value part moves the lower end and the
                    // right half the upper end, each kept within 1 to 15 and with no check that
                    // the lower end stays below the upper.
                    createBalloon$intervalFrom = Math.max(1, Math.min(15, createBalloon$intervalFrom + (dy > 0 ? -1 : 1)));
                } else {
                    createBalloon$intervalTo = Math.max(1, Math.min(15, createBalloon$intervalTo + (dy > 0 ? -1 : 1)));
                }
            } else {
                // Single and all modes both change redstoneSignal here, kept within 1 to 15.
                createBalloon$redstoneSignal = Math.max(1, Math.min(15, createBalloon$redstoneSignal + (dy > 0 ? -1 : 1)));
            }
            cir.setReturnValue(true);
            return;
        }
    }

    /**
     * Mouse clicks on the balloon schedule screen: the action editor when it is open,
     * otherwise tab switching, the local-config toggle, the save button and the
     * per-tab controls.
     */
    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void createBalloon$onMouseClicked(double mouseX, double mouseY,
                                                int button, CallbackInfoReturnable<Boolean> cir) {
        // All branches below return true when they consume the click, which skips the stock
        // handler; a click that matches nothing returns without a value and goes on to it.
        if (!ControllerIdHolder.isBalloonScreenActive()) return;

        // ---- 简化动作编辑器（覆盖在主 GUI 上）----
        if (this.createBalloon$actionEditorOpen) {
            // While the editor is open, only left clicks are handled; other buttons fall through
            // to the stock handler.
            if (button != 0) return;
            // The same column layout that renderEditRow draws.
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

            // Rows are hit-tested by y first, and a matched row becomes the active row before its
            // cells are tested.
            for (int i = 0; i < rowCount; i++) {
                int ry = createBalloon$editRowY(i);
                if (mouseY < ry || mouseY >= ry + 16) continue;
                // The previous row is saved before switching, so its pending changes are not lost
                // when the fields are reloaded.
                createBalloon$saveEditRow();
                createBalloon$activeRow = i;
                createBalloon$loadEditRow();
                // ---- 删除行 (leftPos+205, ry) 12×16 ----
                if (i > 0 && mouseX >= this.leftPos + 205 && mouseX < this.leftPos + 217) {
                    // Only secondary rows (i > 0) can be deleted, which matches the drawn delete
                    // cells.
                    createBalloon$editRows.remove(i);
                    // If the list were emptied, a fresh default row is added so the editor always
                    // has a row to show.
                    if (createBalloon$editRows.isEmpty()) createBalloon$editRows.add(new EditRowData(0, 0, 0, null, ""));
                    // After removal the next row moves up to index i, so that index, clamped to
                    // the new size, stays active.
                    createBalloon$activeRow = Math.max(0, Math.min(i, createBalloon$editRows.size() - 1));
                    // Re-clamps the scroll, since removing a row can lower the maximum.
                    createBalloon$editScroll = Math.max(0, Math.min(createBalloon$editScroll, createBalloon$editMaxScroll()));
                    createBalloon$loadEditRow();
                    cir.setReturnValue(true); return;
                }
                if (mouseX >= modeX && mouseX < modeX + modeW) {
                    // A click cycles the mode forward only; the wheel can go either way.
                    createBalloon$editMode = (createBalloon$editMode + 1) % 3;
                    if (createBalloon$editMode == 1) createBalloon$initConfigValue();
                    createBalloon$saveEditRow();
                    cir.setReturnValue(true); return;
                }

                if (createBalloon$editMode == 1) {
                    List<ConfigItem> all = createBalloon$allConfigItems();
                    if (mouseX >= midX && mouseX < midX + cfgMidW && !all.isEmpty()) {
                        // A click moves to the next config item with wrap-around and loads its
                        // current value.
                        createBalloon$selectedConfigIdx = (createBalloon$selectedConfigIdx + 1) % all.size();
                        createBalloon$initConfigValue(); createBalloon$saveEditRow();
                        cir.setReturnValue(true); return;
                    }
                    if (mouseX >= valX && mouseX < valX + valW) {
                        // Clicking the value starts typing, with the current value text as the
                        // initial buffer so it can be edited instead of retyped.
                        createBalloon$configEditActive = true;
                        createBalloon$configEditBuf = createBalloon$configModeValueText();
                        cir.setReturnValue(true); return;
                    }
                } else if (createBalloon$editMode == 2) {
                    if (mouseX >= midX && mouseX < midX + midW) {
                        // Text typing is started through the shared flag and buffer in
                        // ControllerIdHolder, seeded with the row's current text.
                        ControllerIdHolder.textEditActive = true;
                        ControllerIdHolder.textEditBuf = createBalloon$textValue;
                        cir.setReturnValue(true); return;
                    }
                } else {
                    if (mouseX >= midX && mouseX < midX + midW) {
                        // A click moves to the next action with wrap-around.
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
            // This hit box is 143 px wide, wider than the 124 px drawn row, and a click anywhere
            // on it steps the signal, not the rotation or mode.
            int row2W = 143;
            if (mouseX >= row2X && mouseX < row2X + row2W && mouseY >= row2Y && mouseY < row2Y + row2H) {
                // Steps the strength 1 to 15 and wraps from 15 back to 1.
                this.createBalloon$redstoneSignal = this.createBalloon$redstoneSignal >= 15 ? 1 : this.createBalloon$redstoneSignal + 1;
                cir.setReturnValue(true); return;
            }
            // ---- 行2 确认 ----
            int confirmX = this.leftPos + 224;
            int confirmY = row2Y;
            // Confirm writes the card from the editor rows and closes the editor, clearing any
            // text typing so it does not carry over.
            if (mouseX >= confirmX && mouseX < confirmX + 16 && mouseY >= confirmY && mouseY < confirmY + 16) {
                createBalloon$createActionEntry();
                this.createBalloon$actionEditorOpen = false;
                ControllerIdHolder.textEditActive = false; ControllerIdHolder.textEditBuf = "";
                cir.setReturnValue(true); return;
            }
            // ---- 行2 删除整卡 ----
            int deleteX = this.leftPos + 11;
            int deleteY = row2Y;
            // Deletes the card being edited and sends the new list. A new card (-1) has nothing
            // stored, so it is only discarded.
            if (mouseX >= deleteX && mouseX < deleteX + 16 && mouseY >= deleteY && mouseY < deleteY + 16) {
                // Deletes the card being edited; a new card (-1) is only discarded.
                if (this.createBalloon$editActionIdx >= 0 && this.createBalloon$editActionIdx < this.createBalloon$customActions.size()) {
                    this.createBalloon$customActions.remove(this.createBalloon$editActionIdx);
                    createBalloon$pushActions();
                }
                this.createBalloon$editActionIdx = -1;
                this.createBalloon$actionEditorOpen = false;
                ControllerIdHolder.textEditActive = false; ControllerIdHolder.textEditBuf = "";
                cir.setReturnValue(true); return;
            }
            // ---- 滚动条点击 ----
            int vt = createBalloon$editViewTop(), vb = vt + createBalloon$editViewH();
            int maxS = createBalloon$editMaxScroll();
            // A click on the scrollbar jumps the list to the matching position and starts a drag
            // that containerTick follows until release.
            if (maxS > 0 && mouseX >= this.leftPos + 240 && mouseX < this.leftPos + 250 && mouseY >= vt && mouseY < vb) {
                this.createBalloon$editDragScroll = true;
                // The click's fraction down the 64 px track times maxS; halfway with maxS 16 gives
                // 8.
                this.createBalloon$editScroll = (int)((mouseY - vt) / (double)(vb - vt) * maxS);
                this.createBalloon$editScroll = Math.max(0, Math.min(maxS, this.createBalloon$editScroll));
                cir.setReturnValue(true); return;
            }
            // ---- 行间加号 ----
            int addX = this.leftPos + this.imageWidth / 2 - 9;
            int addY = createBalloon$editAddY();
            // Adds a default row after the current ones, saving the current row first, and makes
            // the new row active.
            if (mouseX >= addX && mouseX < addX + 18 && mouseY >= addY && mouseY < addY + 18) {
                createBalloon$saveEditRow();
                this.createBalloon$editRows.add(new EditRowData(0, 0, 0, null, ""));
                this.createBalloon$activeRow = this.createBalloon$editRows.size() - 1;
                createBalloon$loadEditRow();
                cir.setReturnValue(true); return;
            }
            // 编辑器区域外 → 关闭
            int ex = this.leftPos - 2, ey = this.topPos + 40;
            int editorW = createBalloon$getEditorW();
            int editorH = createBalloon$editEditorH();
            // A click outside the editor box closes the editor without saving the card. The
            // row-level fields are not saved back here.
            if (mouseX < ex || mouseX > ex + editorW || mouseY < ey || mouseY > ey + editorH) {
                this.createBalloon$actionEditorOpen = false;
                ControllerIdHolder.textEditActive = false; ControllerIdHolder.textEditBuf = "";
                cir.setReturnValue(true); return;
            }
            // A click inside the editor on no control is not consumed, so the stock handler still
            // sees it.
            return;
        }

        // ---- Tab 按钮 ----
        if (button != 0) return;

        // The same tab rectangles that renderTabBar draws.
        int tabX = this.leftPos - 28;
        int tabY = this.topPos + 30;
        int tabW = 36, tabH = 18, gap = 2;
        for (int i = 0; i < 3; i++) {
            int x = tabX, y = tabY + i * (tabH + gap);
            if (mouseX >= x && mouseX < x + tabW && mouseY >= y && mouseY < y + tabH) {
                // A click on a locked tab is still consumed, so it cannot reach the stock handler,
                // but the tab does not change.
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
        // Toggles local mode, stores the flag for this console and sends it. Turning it on also
        // rebuilds the flags and returns to tab 0; turning it off leaves the current tab alone.
        if (mouseX >= cbX && mouseX < cbX + 18 && mouseY >= cbY && mouseY < cbY + 18) {
            this.createBalloon$localConfigEnabled = !this.createBalloon$localConfigEnabled;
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
        // Logged for every click that reaches this point, with the save rectangle, to help trace
        // hit-testing.
        DebugLog.log("CLICK mx=%.0f my=%.0f save=(%d,%d) tab=%d editor=%b", mouseX, mouseY, saveX, saveY, this.createBalloon$currentTab, this.createBalloon$actionEditorOpen);
        // Save sends the local config and closes the screen; the global values have already been
        // synced as they changed.
        if (mouseX >= saveX && mouseX < saveX + 18 && mouseY >= saveY && mouseY < saveY + 18) {
            DebugLog.log("SAVE CLICKED");
            if (this.createBalloon$actionEditorOpen && this.createBalloon$editRows != null) {
                createBalloon$createActionEntry();
                this.createBalloon$actionEditorOpen = false;
            }
            createBalloon$syncLocalConfig();
            this.onClose();
            cir.setReturnValue(true);
            return;
        }

        // ---- 第3标签 — 陀螺仪单元格（checkbox + 陀螺仪强度）----
        if (this.createBalloon$currentTab == 2) {
            // Repeats renderGyroButton's layout so the hit box matches the drawn box at centreY +
            // 4.
            int centerX = this.leftPos + this.imageWidth / 2;
            int centerY = this.topPos + this.imageHeight / 2;
            // 复选框区域：标签文字右侧，宽 18px
            String label = Component.translatable("create_balloon.config.gyro_enabled").getString();
            int textW = this.font.width(label);
            int gGap = 4, gCb = 18;
            int totalW = textW + gGap + gCb;
            int gCbX = centerX - totalW / 2 + textW + gGap;
            int gCbY = centerY + 4;
            if (mouseX >= gCbX && mouseX <= gCbX + gCb && mouseY >= gCbY && mouseY <= gCbY + gCb) {
                // In local mode this toggles the local gyro flag and syncs it. Otherwise it flips
                // the global ModConfigs value and syncs the speed config, whose handler saves it.
                if (this.createBalloon$localConfigEnabled) {
                    // 本地模式：切换本地陀螺仪开关
                    ControllerIdHolder.setLocalGyroEnabled(!ControllerIdHolder.isLocalGyroEnabled());
                    createBalloon$syncLocalConfig();
                } else {
                    // 全局模式：切换全局陀螺仪开关
                    ModConfigs.GYRO_ENABLED.set(!(Boolean) ModConfigs.GYRO_ENABLED.get());
                    // The global toggle is sent with syncSpeedConfig, the same packet used for
                    // global speed changes.
                    createBalloon$syncSpeedConfig();
                }
                cir.setReturnValue(true);
                return;
            }

            // 关闭编辑模式（点击标签区域外）
            if (this.createBalloon$gyroStrEditing && !createBalloon$gyroStrLabelOver(mouseX, mouseY)) {
                // Clicking anywhere but the label while typing a strength cancels the typing; the
                // click is then tested against the slider and label below.
                this.createBalloon$gyroStrEditing = false;
                this.createBalloon$gyroStrEditBuf = "";
            }

            // 滑动条拖拽
            if (createBalloon$gyroStrOver(mouseX, mouseY)) {
                // A click on the track sets the strength at once and starts a drag that
                // renderGyroStrengthSlider continues each frame.
                this.createBalloon$gyroStrDragging = true;
                createBalloon$gyroStrUpdateFromMouse(mouseX);
                cir.setReturnValue(true);
                return;
            }

            // 标签点击 → 进入编辑模式
            if (createBalloon$gyroStrLabelOver(mouseX, mouseY)) {
                // The buffer starts with the current whole-number strength.
                this.createBalloon$gyroStrEditing = true;
                this.createBalloon$gyroStrEditBuf = String.valueOf((int) createBalloon$getGyroStrength());
                cir.setReturnValue(true);
                return;
            }
        }

        // ---- 第1标签 — 拖拽优先检测 ----
        if (this.createBalloon$currentTab == 1) {
            // Knobs are tested before value text, so a click that hits both starts a drag.
            for (int b = 0; b < 4; b++) {
                if (createBalloon$altOverKnob(mouseX, mouseY, b)) {
                    this.createBalloon$altDragBar = b;
                    createBalloon$altUpdateFromMouse(mouseX, mouseY);
                    cir.setReturnValue(true);
                    return;
                }
            }
            // The turn sliders' knobs are tested with their own horizontal hit box and update
            // routine.
            for (int b = 4; b <= 5; b++) {
                if (createBalloon$hTurnOverKnob(mouseX, mouseY, b)) {
                    this.createBalloon$altDragBar = b;
                    createBalloon$hTurnUpdateFromMouse(mouseX);
                    cir.setReturnValue(true);
                    return;
                }
            }
        }

        // ---- 第1标签 — 点击数值/标签 → 进入文本编辑 ----
        if (this.createBalloon$currentTab == 1 && button == 0) {
            // Text y and bar centres are computed as in renderAltimeter, so the click box sits on
            // the drawn numbers.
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
                // The box is the number's width scaled by 0.7 plus 4 px either side, and from 1 to
                // 14 px below textY.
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
                // The turn labels are tested as in renderTurnSliders: from the track's left end, 8
                // px tall and 24 px above the track.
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
                // The lift strip takes a double click on its centred number to start typing and
                // any other click on it to set the value and start a drag.
                int pl = createBalloon$envPairLeft(), pw = createBalloon$envPairWidth();
                int pt = createBalloon$envCy() - createBalloon$envSize()/2;
                int pb = createBalloon$envCy() + createBalloon$envSize()/2;
                // 双击检测：点击数值文本（黑条中心）
                int tcx = pl + pw/2;
                // The number's box width is the value text's width at 0.7, a narrower box than the
                // full-size text drawn in renderEnvelopePreview.
                String valStr = String.valueOf((int) createBalloon$getSpeedValue(6));
                int tw = (int)(this.font.width(valStr) * 0.7f);
                if (mouseX >= tcx - tw/2 - 4 && mouseX <= tcx + tw/2 + 4
                    && mouseY >= pt && mouseY <= pb) {
                    // 双击时进入文本编辑
                    long now = System.currentTimeMillis();
                    // Two clicks within 300 ms start typing the lift value.
                    if (now - this.createBalloon$lastSpeedClickTime < 300) {
                        this.createBalloon$speedEditIdx = 6;
                        this.createBalloon$speedEditBuf = String.valueOf((int) createBalloon$getSpeedValue(6));
                        cir.setReturnValue(true); return;
                    }
                    // 单击 — 仅记录时间
                    this.createBalloon$lastSpeedClickTime = now;
                    // A single click on the number only records the time and is consumed, so it
                    // does not set the value the way a click elsewhere on the strip does.
                    cir.setReturnValue(true); return;
                }
                // 点击黑条 → 按位置设置数值并开始拖动
                if (mouseX >= pl && mouseX <= pl + pw && mouseY >= pt && mouseY <= pb) {
                    // Bar 6 marks the lift strip for the drag loop in renderEnvelopePreview.
                    this.createBalloon$altDragBar = 6; // 特殊标记：环境光拖动
                    // Same mapping as the drag: halfway across gives 5000.
                    double frac = Mth.clamp((mouseX - pl) / pw, 0.0, 1.0);
                    createBalloon$setSpeedValue(6, 1 + (int)(frac * 9999));
                    cir.setReturnValue(true);
                    return;
                }
            }

        }

        // ---- 气球重命名编辑：点编辑框外 → 保存 ----
        if (this.createBalloon$renaming && this.createBalloon$renameBox != null) {
            // A click outside the rename box commits the trimmed text as the title, and an empty
            // text restores the default title. The box is then removed from the children and loses
            // focus.
            boolean clickedInBox = this.createBalloon$renameBox.isMouseOver(mouseX, mouseY);
            if (!clickedInBox) {
                String text = this.createBalloon$renameBox.getValue().trim();
                ControllerIdHolder.setCustomTitle(text.isEmpty() ? null : text);
                this.createBalloon$renaming = false;
                // The box was added with addWidget, so removing it from children() stops it
                // receiving input.
                this.children().remove(this.createBalloon$renameBox);
                this.setFocused(null);
                cir.setReturnValue(true);
                return;
            }
        }

        // ---- 气球重命名双击检测 ----
        if (button == 0) {
            // The title hit box is measured from a fixed sample string, not from the title
            // actually drawn, so it is a fixed-width area centred on the panel.
            int titleWidth = this.font.width("气球控制器999");
            int titleX = this.leftPos + (this.imageWidth - titleWidth) / 2;
            int titleY = this.topPos + 4;
            if (mouseX >= titleX && mouseX <= titleX + titleWidth
                    && mouseY >= titleY && mouseY <= titleY + font.lineHeight + 2) {
                long now = System.currentTimeMillis();
                // A second click within 300 ms of the last opens the rename box;
                // lastTitleClickTime is shared across screens.
                if (now - createBalloon$lastTitleClickTime < 300) {
                    createBalloon$startRename();
                    cir.setReturnValue(true);
                    return;
                }
                // A first click records its time and is not consumed, so it goes on to the checks
                // below.
                createBalloon$lastTitleClickTime = now;
            }
        }

        // ---- 第0标签 — 新建动作卡片按钮 ----
        if (this.createBalloon$currentTab == 0 && button == 0) {
            // Repeats the add button's position from renderCustomCards: the top of the viewport
            // with no cards, otherwise just after the last card minus the scroll.
            int viewTop = this.topPos + 25, viewBottom = this.topPos + 189;
            int viewHeight = viewBottom - viewTop;
            int count = this.createBalloon$customActions.size();
            int contentHeight = createBalloon$cardTotalHeight();
            int maxScroll = Math.max(0, contentHeight + 22 - viewHeight);
            float scrollF = 0f;
            if (this.createBalloon$cardScroll != null) {
                // The scroll is read with a partial tick of 0, close to what was drawn on the last
                // frame.
                try { scrollF = (float) this.createBalloon$cardScroll.getClass().getMethod("getValue", float.class).invoke(this.createBalloon$cardScroll, 0f); } catch (Exception ignored) {}
            }
            int scroll = (int) scrollF;
            if (scroll < 0) scroll = 0;
            if (scroll > maxScroll) scroll = maxScroll;
            // With no cards, the button is at the viewport top, matching
            // renderScheduleStripBackground.
            int botY = count == 0 ? viewTop : viewTop + contentHeight - scroll;
            // The button only takes clicks while it overlaps the viewport, so a scrolled-out
            // button cannot be hit.
            if (botY + 22 > viewTop && botY < viewBottom) {
                if (mouseX >= leftPos + 43 && mouseX < leftPos + 238
                        && mouseY >= botY && mouseY < botY + 22) {
                    // -1 opens the editor for a new card, which confirm will append.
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
            // Repeats renderCustomCards' layout: cards laid out from the viewport top minus the
            // scroll, skipping those above and stopping at the first below.
            int cardY = viewTop - scroll;
            for (int i = 0; i < count; i++) {
                int cardH = createBalloon$cardHeight(i);
                int step = cardH + 10;
                if (cardY + cardH <= viewTop) { cardY += step; continue; }
                if (cardY >= viewBottom) break;
                int ebh = 18; int eby = cardY + cardH - 18;
                // X按钮(右下角)、编辑按钮(紧左)、复制按钮(再左)
                int bw = 18; int bGap = 3;
                int delX = baseX + cardW - 1 - bw;
                int edX  = delX - bw - bGap;
                int cpyX = edX - bw - bGap;
                // 复制卡片
                if (mouseX >= cpyX && mouseX < cpyX + bw && mouseY >= eby && mouseY < eby + ebh) {
                    // The copy takes copies of each entry and goes right after the original, then
                    // the whole list is sent.
                    List<ActionEntry> src = this.createBalloon$customActions.get(i);
                    ArrayList<ActionEntry> cp = new ArrayList<>();
                    for (ActionEntry e : src) cp.add(e.copy());
                    this.createBalloon$customActions.add(i + 1, cp);
                    createBalloon$pushActions(); cir.setReturnValue(true); return;
                }
                if (mouseX >= edX && mouseX < edX + bw && mouseY >= eby && mouseY < eby + ebh) {
                    createBalloon$openActionEditor(i); cir.setReturnValue(true); return;
                }
                if (mouseX >= delX && mouseX < delX + bw && mouseY >= eby && mouseY < eby + ebh) {
                    // A card is removed at once, with no confirmation, and the new list is sent.
                    this.createBalloon$customActions.remove(i); createBalloon$pushActions();
                    cir.setReturnValue(true); return;
                }
                cardY += step;
            }
        }

        // ---- 点击编辑框外部 → 取消编辑 ----
        if (this.createBalloon$speedEditIdx >= 0 && !createBalloon$isInEditArea(mouseX, mouseY)) {
            // A click that reaches here away from every value and label ends speed typing without
            // saving.
            this.createBalloon$speedEditIdx = -1;
            this.createBalloon$speedEditBuf = "";
        }
    }

	// Whether the mouse is over one of the speed values, the heading labels or the env pair.
	@Unique private boolean createBalloon$isInEditArea(double mouseX, double mouseY) {
		// Uses the same text positions as the tab-1 click handler, so a click on a value being
		// typed is not treated as outside.
		int textY = createBalloon$sy(createBalloon$altBgY() + 206) + 2;
		int[] barCX = { createBalloon$sx(createBalloon$altBgX()+3+7),  createBalloon$sx(createBalloon$altBgX()+28+7),
				        createBalloon$sx(createBalloon$altBgX()+60+3+7), createBalloon$sx(createBalloon$altBgX()+60+28+7) };
		for (int i = 0; i < 4; i++) {
			int vx = barCX[i];
			// Here the value is measured as a double's text (for example "25.0"), which is wider
			// than the whole number drawn, so the box is slightly larger.
			int tw = (int)(font.width(String.valueOf(createBalloon$getSpeedValue(i))) * 0.7f);
			if (mouseX >= vx - tw / 2 - 4 && mouseX <= vx + tw / 2 + 4
					&& mouseY >= textY + 1 && mouseY <= textY + 14) return true;
		}
		for (int b = 4; b <= 5; b++) {
			float hs = createBalloon$hTurnScale();
			int hx = createBalloon$hTurnCx() - (int)(103 * hs);
			int hy = createBalloon$hTurnCy(b) - 24;
			String label = createBalloon$hTurnLabel(b);
			int lw = (int)(font.width(label) * 0.7f);
			if (mouseX >= hx && mouseX <= hx + lw
					&& mouseY >= hy && mouseY <= hy + 8) return true;
		}
		// The whole lift strip counts as an edit area.
		int pl = createBalloon$envPairLeft(), pw = createBalloon$envPairWidth();
		int pt = createBalloon$envTop(), pb = createBalloon$envBottom();
		if (mouseX >= pl && mouseX <= pl + pw && mouseY >= pt && mouseY <= pb) return true;
		return false;
	}

	/** Current per-row data the row-level fields bind to. */
	@Unique private EditRowData createBalloon$curEditRow() {
		// Returns null when there are no rows; the active index is clamped before use.
		if (createBalloon$editRows == null || createBalloon$editRows.isEmpty()) return null;
		return createBalloon$editRows.get(Math.max(0, Math.min(createBalloon$activeRow, createBalloon$editRows.size() - 1)));
	}

	/** Copy editRows[activeRow] into the row-level fields. */
	@Unique private void createBalloon$loadEditRow() {
		// Copies the active row into the row-level fields that the drawing and input code read.
		EditRowData r = createBalloon$curEditRow();
		if (r == null) return;
		// The row's config value is loaded as stored, with no fresh value from the item.
		createBalloon$editMode = r.mode; createBalloon$selectedAction = r.action;
		createBalloon$selectedConfigIdx = r.configIdx; createBalloon$configInputValue = r.configVal;
		createBalloon$textValue = r.text;
		// Reset any in-progress inline edit so it does not carry over to the newly-active row.
		createBalloon$configEditActive = false; createBalloon$configEditBuf = "";
		ControllerIdHolder.textEditActive = false; ControllerIdHolder.textEditBuf = "";
	}

	/** Store the row-level fields back into editRows[activeRow] before switching rows / finalizing. */
	@Unique private void createBalloon$saveEditRow() {
		// Writes the row-level fields back to the active row; rotation and signal are not per row,
		// so they are not stored here.
		EditRowData r = createBalloon$curEditRow();
		if (r == null) return;
		r.mode = createBalloon$editMode; r.action = createBalloon$selectedAction;
		r.configIdx = createBalloon$selectedConfigIdx; r.configVal = createBalloon$configInputValue;
		r.text = createBalloon$textValue;
	}

	// === Edit-row list layout ==========
	// Row i sits at this absolute y:
	//   i==0       → topPos+65  (primary row)
	//   i>=1       → scrollable viewport, mapped from viewport index (i-1) minus the smooth scroll:
	//                editViewTop() + (i-1)*20 - clamp(editScrollSmooth, 0, maxScroll)
	@Unique private int createBalloon$editRowCount() {
		// At least 1, so the primary row is counted even before any rows exist.
		return createBalloon$editRows == null ? 1 : Math.max(1, createBalloon$editRows.size());
	}

	// Viewport for the scrolling secondary rows; rows are 20px apart.
	@Unique private int createBalloon$editViewTop() { return topPos + 115; }
	/**
	 * The viewport is 64 px tall, room for 3.2 rows at the 20 px spacing.
	 */
	@Unique private int createBalloon$editViewH()   { return 64; }
	// maxScroll = max(0, (rows-1)*20 - viewH) — 0 with one secondary row, never negative.
	@Unique private int createBalloon$editMaxScroll() {
		// Scrolling starts at four secondary rows: 4 * 20 - 64 = 16. Three give 60 - 64, clamped
		// to 0.
		int extra = Math.max(0, createBalloon$editRowCount() - 1);
		return Math.max(0, extra * 20 - createBalloon$editViewH());
	}
	// Absolute y of edit row i.
	@Unique private int createBalloon$editRowY(int i) {
		// The primary row stays above the viewport and does not scroll.
		if (i == 0) return topPos + 65; // primary row, fixed
		// Uses the smoothed scroll, clamped to its range, so rows glide toward the target set by
		// input.
		double s = Math.max(0.0, Math.min(createBalloon$editScrollSmooth, (double) createBalloon$editMaxScroll()));
		return (int)(createBalloon$editViewTop() + (i - 1) * 20 - s); // scrolling secondary row
	}
	// Fixed y of the second editor line.
	@Unique private int createBalloon$editRow2Y() { return topPos + 87; }
	// Add-row button; moves below the viewport once there is a secondary row.
	@Unique private int createBalloon$editAddY() {
		// With one row the add button fills the first slot of the empty viewport; otherwise it
		// sits at topPos + 187, below the viewport.
		int n = createBalloon$editRowCount();
		if (n <= 1) return topPos + 115;                                   // no secondary rows
		return createBalloon$editViewTop() + createBalloon$editViewH() + 8; // 8px below viewport at 1+ secondary
	}
	// Editor box height: fixed for a single row, otherwise down to the add-row button
	// plus 4px bottom padding.
	@Unique private int createBalloon$editEditorH() {
		// For more than one row this gives (topPos + 187 + 22) - (topPos + 40) = 169.
		int n = createBalloon$editRowCount();
		if (n <= 1) return 100;
		// The height does not depend on the row count once it is above 1, since the add button's
		// position is fixed.
		return (createBalloon$editAddY() + 18 + 4) - (topPos + 40);
	}

	/** Store the current editor rows into customActions and push them. */
	@Unique private void createBalloon$createActionEntry() {
		// The active row is saved first so its last changes are included in the entries.
		createBalloon$saveEditRow(); // commit the active row's fields first
		if (createBalloon$editRows == null) return;
		ArrayList<ActionEntry> toAdd = new ArrayList<>();
		// Every row becomes one entry, and each takes the same rotation, signal mode, strength and
		// range from the shared fields.
		for (EditRowData r : createBalloon$editRows) {
			ActionEntry e = new ActionEntry();
			e.mode = r.mode; e.action = r.action;
			e.rotation = createBalloon$selectedRotation;
			e.signalMode = createBalloon$signalMode; e.signal = createBalloon$redstoneSignal;
			e.intervalFrom = createBalloon$intervalFrom; e.intervalTo = createBalloon$intervalTo;
			e.configIdx = r.configIdx; e.configVal = r.configVal;
			// Null text is stored as an empty string.
			e.text = r.text == null ? "" : r.text;
			toAdd.add(e);
		}
		// An index in range replaces that card; -1 or an index beyond the list appends a new card.
		if (createBalloon$editActionIdx >= 0 && createBalloon$editActionIdx < createBalloon$customActions.size()) {
			createBalloon$customActions.set(createBalloon$editActionIdx, toAdd);
		} else {
			createBalloon$customActions.add(toAdd);
		}
		createBalloon$editActionIdx = -1;
		// The edit index is reset before the list is sent, so a later confirm will not overwrite
		// this card.
		createBalloon$pushActions();
	}

	/** Send customActions to the server and mirror them in ControllerIdHolder. */
	@Unique private void createBalloon$pushActions() {
		// Turns the card list into NBT groups, sends them to the console, stores the same groups
		// in ControllerIdHolder for the next init, then counts non-empty text entries for the log.
		try {
			BlockPos pos = ControllerIdHolder.getConsolePos();
			Minecraft mc = Minecraft.getInstance();
			// Without a console position or a connection nothing is sent and the local copy is not
			// updated.
			if (pos == null || mc == null || mc.getConnection() == null) return;
			ListTag groups = ActionEntry.toGroups(createBalloon$customActions);
			mc.getConnection().send(new ActionsUpdatePacket(pos, groups));
			// The local copy is what init reads back through getScheduleGroups when the screen
			// reopens.
			ControllerIdHolder.setConsoleSchedule(pos, groups);
			// Counts entries in mode 2 whose text is not empty, only for the debug log line.
			int txtRows = 0;
			for (Tag gi : groups) {
				if (!(gi instanceof ListTag group)) continue;
				for (Tag ri : group) {
					if (ri instanceof CompoundTag row) {
						if (row.getInt("mode") == 2 && !row.getString("text").isEmpty()) txtRows++;
					}
				}
			}
			DebugLog.log("PUSH ACTIONS groups=%d textRows=%d pos=%s",
					createBalloon$customActions.size(), txtRows, pos.toShortString());
		} catch (Exception e) {
			DebugLog.log("PUSH ACTIONS FAIL %s", e.toString());
		}
	}

	/** Load action at idx into the editor's per-row model (or default-init a new action). */
	@Unique private void createBalloon$openActionEditor(int idx) {
		// An index in range edits that card; any other value builds a fresh card with one default
		// row.
		createBalloon$editActionIdx = idx;
		createBalloon$editMode = 0;
		// Build the per-row model: every entry of the group becomes an editRows row.
		createBalloon$editRows = new ArrayList<>();
		createBalloon$activeRow = 0;
		// For an existing card, the shared rotation and signal settings come from its first entry,
		// and each entry becomes one row.
		if (idx >= 0 && idx < createBalloon$customActions.size()) {
			List<ActionEntry> grp = createBalloon$customActions.get(idx);
			// An empty card keeps the shared settings from before, since nothing here resets them
			// on that path.
			if (!grp.isEmpty()) { // sync row-level fields from the first entry
				ActionEntry e0 = grp.get(0);
				createBalloon$selectedAction    = e0.action;
				createBalloon$selectedRotation  = e0.rotation;
				createBalloon$signalMode        = e0.signalMode;
				createBalloon$redstoneSignal    = e0.signal;
				createBalloon$intervalFrom      = e0.intervalFrom;
				createBalloon$intervalTo        = e0.intervalTo;
			}
			for (ActionEntry e : grp) createBalloon$editRows.add(new EditRowData(
					e.mode, e.action, e.configIdx, e.configVal, e.text == null ? "" : e.text));
		} else { // new: default-init, one empty row
			createBalloon$selectedAction    = 0;
			createBalloon$selectedRotation  = 0;
			createBalloon$signalMode        = 0;
			createBalloon$redstoneSignal    = 1;
			createBalloon$intervalFrom      = 1;
			createBalloon$intervalTo        = 15;
			// A new card starts with one action-mode row, first action, no config value and empty
			// text.
			createBalloon$editRows.add(new EditRowData(0, 0, 0, null, ""));
		}
		// Resets the config and text input state, then loads row 0, which overwrites mode, action,
		// config index, value and text with that row's data.
		createBalloon$actionEditorOpen = true;
		createBalloon$selectedConfigIdx = 0;
		createBalloon$configEditActive  = false;
		createBalloon$configEditBuf     = "";
		createBalloon$configInputValue  = null;
		// With selectedConfigIdx just reset to 0, this loads the first item's value; loadEditRow
		// below then replaces it with the row's own value.
		createBalloon$initConfigValue();
		ControllerIdHolder.textEditActive = false;
		ControllerIdHolder.textEditBuf = "";
		createBalloon$textValue = "";
		createBalloon$editScroll = 0; createBalloon$editScrollSmooth = 0.0;
		// Must come last, so the row's own stored values win over the defaults set above.
		createBalloon$loadEditRow(); // mirror editRows[0] into the row-level fields
	}


    /**
     * Key codes are GLFW's: 256 Escape, 257 Enter, 335 keypad Enter, 259 Backspace, 45 minus, 46
     * period, 48 to 57 digits, 65 to 90 letters and 320 to 329 keypad digits.
     */
    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void createBalloon$onKeyPressed(int keyCode, int scanCode, int modifiers,
                                            CallbackInfoReturnable<Boolean> cir) {
        if (!ControllerIdHolder.isBalloonScreenActive()) return;

        // 动作编辑器已打开
        if (createBalloon$actionEditorOpen) {
            // 行内配置值输入中
            if (createBalloon$configEditActive) {
                // Enter commits the typed value to the row and stores the row.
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
                    // Backspace drops the last character of the buffer.
                    if (!createBalloon$configEditBuf.isEmpty())
                        createBalloon$configEditBuf = createBalloon$configEditBuf.substring(0, createBalloon$configEditBuf.length() - 1);
                    cir.setReturnValue(true); return;
                } else if (keyCode == 45) {
                    // A minus is added to the front, at most once.
                    if (!createBalloon$configEditBuf.contains("-"))
                        createBalloon$configEditBuf = "-" + createBalloon$configEditBuf;
                    cir.setReturnValue(true); return;
                } else if (keyCode == 46) {
                    // A point is added to the end, at most once.
                    if (!createBalloon$configEditBuf.contains("."))
                        createBalloon$configEditBuf = createBalloon$configEditBuf + ".";
                    cir.setReturnValue(true); return;
                } else if (keyCode >= 48 && keyCode <= 57) {
                    // GLFW digit key codes equal their ASCII characters; key 53 gives '5'.
                    createBalloon$configEditBuf = createBalloon$configEditBuf + (char) keyCode;
                    cir.setReturnValue(true); return;
                } else if (keyCode >= 320 && keyCode <= 329) {
                    // Keypad codes 320 to 329 map to the characters '0' to '9': 325 gives '5'.
                    createBalloon$configEditBuf = createBalloon$configEditBuf + (char)(48 + keyCode - 320);
                    cir.setReturnValue(true); return;
                } else if (keyCode >= 65 && keyCode <= 90) {
                    // Letters are added in lower case (key 79 gives 'o'), so words like on or true
                    // can be typed for boolean items.
                    createBalloon$configEditBuf = createBalloon$configEditBuf + (char)(keyCode + 32);
                    cir.setReturnValue(true); return;
                }
                // Every other key is swallowed while typing so it cannot trigger the stock
                // screen's shortcuts.
                cir.setReturnValue(true); return;
            }
            // 行内文本输入中
            if (ControllerIdHolder.textEditActive) {
                // Enter keeps the buffer as the row's text; characters themselves are typed
                // through a path outside this handler.
                if (keyCode == 257 || keyCode == 335) {
                    createBalloon$textValue = ControllerIdHolder.textEditBuf;
                    ControllerIdHolder.textEditActive = false;
                    createBalloon$saveEditRow();
                    cir.setReturnValue(true); return;
                } else if (keyCode == 256) {
                    // Escape puts the last committed text back in the buffer and ends typing.
                    ControllerIdHolder.textEditBuf = createBalloon$textValue;
                    ControllerIdHolder.textEditActive = false;
                    createBalloon$saveEditRow();
                    cir.setReturnValue(true); return;
                } else if (keyCode == 259 && !ControllerIdHolder.textEditBuf.isEmpty()) {
                    // Deletes a whole code point, so a character written as a surrogate pair is
                    // removed at once instead of being split.
                    ControllerIdHolder.textEditBuf = ControllerIdHolder.textEditBuf.substring(0, ControllerIdHolder.textEditBuf.offsetByCodePoints(ControllerIdHolder.textEditBuf.length(), -1));
                    cir.setReturnValue(true); return;
                }
                // Other keys return without a result, so the stock handler still runs for them.
                return;
            }
            // Escape closes the editor after saving the active row, without writing the card.
            if (keyCode == 256) { createBalloon$saveEditRow(); createBalloon$actionEditorOpen = false; cir.setReturnValue(true); return; }
            // Enter writes the card, the same as the confirm button.
            if (keyCode == 257 || keyCode == 335) { createBalloon$createActionEntry(); createBalloon$actionEditorOpen = false; cir.setReturnValue(true); return; }
            // Other keys are swallowed while the editor is open.
            cir.setReturnValue(true); return; // 拦截其余按键
        }

        // 重命名模式
        if (createBalloon$renaming && createBalloon$renameBox != null) {
            // Enter commits the rename the same way a click outside the box does.
            if (keyCode == 257 || keyCode == 335) { // 回车
                String text = createBalloon$renameBox.getValue().trim();
                ControllerIdHolder.setCustomTitle(text.isEmpty() ? null : text);
                createBalloon$renaming = false;
                this.children().remove(createBalloon$renameBox);
                this.setFocused(null);
                cir.setReturnValue(true);
                return;
            }
            // Escape drops the rename without changing the title.
            if (keyCode == 256) { // ESC
                createBalloon$renaming = false;
                this.children().remove(createBalloon$renameBox);
                this.setFocused(null);
                cir.setReturnValue(true);
                return;
            }
        }

        // 速度数值编辑的按键
        if (createBalloon$speedEditIdx >= 0) {
            // Enter parses the buffer and stores it, clamped per bar: lift 1 to 10000, turn 0 to
            // 360, others 1 to the bar maximum. Text that does not parse as a number only ends the
            // typing.
            if (keyCode == 257 || keyCode == 335) {
                try {
                    int val = Integer.parseInt(createBalloon$speedEditBuf.trim());
                    // Lift is stored directly, not through setSpeedValue, with its own clamp.
                    if (createBalloon$speedEditIdx == 6) {
                        val = Mth.clamp(val, 1, 10000);
                        if (createBalloon$localConfigEnabled) { ControllerIdHolder.setLocalLiftPower(val); createBalloon$syncLocalConfig(); }
                        else { ModConfigs.LIFT_FORCE.set(val); createBalloon$syncSpeedConfig(); }
                    } else if (createBalloon$speedEditIdx >= 4) {
                        // Turn speeds accept 0 here, while turnValue from a drag never goes below
                        // 1.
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
                        // Forward and backward clamp to 1..1000, ascend and descend to 1..100;
                        // typing 5000 for ascend stores 100.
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
                // The typing ends whether or not the number parsed.
                createBalloon$speedEditIdx = -1;
                createBalloon$speedEditBuf = "";
                cir.setReturnValue(true); return;
            }
            if (keyCode == 256) { createBalloon$speedEditIdx = -1; createBalloon$speedEditBuf = ""; cir.setReturnValue(true); return; }
            if (keyCode == 259) { if (!createBalloon$speedEditBuf.isEmpty()) createBalloon$speedEditBuf = createBalloon$speedEditBuf.substring(0, createBalloon$speedEditBuf.length()-1); cir.setReturnValue(true); return; }
            // Digits are appended; other keys, letters included, are not consumed and go on to
            // later branches.
            if (keyCode >= 48 && keyCode <= 57) { createBalloon$speedEditBuf += (char) keyCode; cir.setReturnValue(true); return; }
            if (keyCode >= 320 && keyCode <= 329) { createBalloon$speedEditBuf += (char)('0' + keyCode - 320); cir.setReturnValue(true); return; }
            // Minus is accepted only as the first character.
            if (keyCode == 45) { if (createBalloon$speedEditBuf.isEmpty()) createBalloon$speedEditBuf += '-'; cir.setReturnValue(true); return; }
        }

        // 陀螺仪强度编辑的按键
        if (createBalloon$gyroStrEditing) {
            if (keyCode == 257 || keyCode == 335) {
                // setGyroStrength clamps the parsed value into 1..10010 before storing it.
                try { int v = Integer.parseInt(createBalloon$gyroStrEditBuf.trim()); createBalloon$setGyroStrength(v); } catch (NumberFormatException ignored) {}
                createBalloon$gyroStrEditing = false; createBalloon$gyroStrEditBuf = ""; cir.setReturnValue(true); return;
            }
            if (keyCode == 256) { createBalloon$gyroStrEditing = false; createBalloon$gyroStrEditBuf = ""; cir.setReturnValue(true); return; }
            if (keyCode == 259) { if (!createBalloon$gyroStrEditBuf.isEmpty()) createBalloon$gyroStrEditBuf = createBalloon$gyroStrEditBuf.substring(0, createBalloon$gyroStrEditBuf.length()-1); cir.setReturnValue(true); return; }
            if (keyCode >= 48 && keyCode <= 57) { createBalloon$gyroStrEditBuf += (char) keyCode; cir.setReturnValue(true); return; }
            if (keyCode >= 320 && keyCode <= 329) { createBalloon$gyroStrEditBuf += (char)('0' + keyCode - 320); cir.setReturnValue(true); return; }
            if (keyCode == 45) { if (createBalloon$gyroStrEditBuf.isEmpty()) createBalloon$gyroStrEditBuf += '-'; cir.setReturnValue(true); return; }
        }

        // 可编辑配置面板的按键
        if (createBalloon$editing && createBalloon$localConfigEnabled && createBalloon$panelOpen) {
            // Config-panel typing needs local mode, the panel open and an edit in progress.
            ConfigItem item = createBalloon$getConfigItem(createBalloon$editIdx);
            if (item != null && item.isBoolean) {
                // 布尔项：回车或 ESC 结束编辑
                if (keyCode == 257 || keyCode == 335 || keyCode == 256) {
                    createBalloon$editing = false;
                    createBalloon$editIdx = -1;
                    cir.setReturnValue(true);
                    return;
                }
            } else {
                // Numeric input
                if (keyCode == 257 || keyCode == 335) { // Enter
                    // applyEdit parses and clamps the buffer and ends the edit.
                    createBalloon$applyEdit();
                    cir.setReturnValue(true);
                    return;
                }
                if (keyCode == 256) { // ESC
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
                    // GLFW digit codes match their ASCII characters, so the cast adds the digit
                    // itself.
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
                    // A decimal point is allowed once, and only on rows whose min is not an
                    // Integer.
                    if (item != null && !(item.min instanceof Integer) && !createBalloon$editBuf.contains(".")) {
                        createBalloon$editBuf += ".";
                    }
                    cir.setReturnValue(true);
                    return;
                }
                if (keyCode == 45) { // -
                    // Minus only as the first character.
                    if (createBalloon$editBuf.isEmpty()) createBalloon$editBuf += "-";
                    cir.setReturnValue(true);
                    return;
                }
            }
        }

        // Escape with nothing being edited sends the local config and closes the screen.
        if (keyCode == 256) { // ESC
            createBalloon$syncLocalConfig(); onClose(); cir.setReturnValue(true);
        }
    }

    /**
     * Looks up a row of the current tab's config list, or returns null for tab 0 or an index out
     * of range.
     */
    @Unique private ConfigItem createBalloon$getConfigItem(int idx) {
        if (createBalloon$currentTab == 0) return null;
        List<ConfigItem> items = createBalloon$currentTab == 1 ? createBalloon$movementConfigItems : createBalloon$gyroConfigItems;
        if (idx >= 0 && idx < items.size()) return items.get(idx);
        return null;
    }

    /**
     * Parses and stores the config-panel buffer for the row at editIdx, then ends the edit; a
     * boolean row or a missing item only ends it.
     */
    @Unique private void createBalloon$applyEdit() {
        if (!createBalloon$editing || createBalloon$editIdx < 0) return;
        ConfigItem item = createBalloon$getConfigItem(createBalloon$editIdx);
        if (item == null || item.isBoolean) { createBalloon$editing = false; createBalloon$editIdx = -1; return; }
        try {
            // The type of min decides the parse: an Integer range takes whole numbers, anything
            // else is parsed as a double.
            if (item.min instanceof Integer) {
                int val = Integer.parseInt(createBalloon$editBuf.trim());
                val = Math.max((Integer) item.min, Math.min((Integer) item.max, val));
                item.value = val;
            } else {
                double val = Double.parseDouble(createBalloon$editBuf.trim());
                // Clamps into the item's range: 20000 for an item ranged 0.0 to 10010.0 is stored
                // as 10010.0.
                val = Math.max((Double) item.min, Math.min((Double) item.max, val));
                item.value = val;
            }
        } catch (NumberFormatException ignored) {}
        // The edit ends even when parsing failed, and the old value is left.
        createBalloon$editing = false;
        createBalloon$editIdx = -1;
    }

    /**
     * Opens an editable box over the title, prefilled with the current title, and gives it focus.
     * The click and key handlers commit or cancel it.
     */
    @Unique
    private void createBalloon$startRename() {
        String custom = ControllerIdHolder.getCustomTitle();
        String currentTitle = custom != null ? custom : Component.translatable("create_balloon.schedule.controller_title", ControllerIdHolder.peekId()).getString();
        
        // The box is 120 x 16 and placed just above the panel's top edge, centred on it.
        createBalloon$renameBox = new EditBox(this.font, 0, 0, 120, 16, Component.literal("Rename"));
        createBalloon$renameBox.setValue(currentTitle);
        createBalloon$renameBox.setResponder(text -> {});
        createBalloon$renameBox.setEditable(true);
        
        int boxX = this.leftPos + (this.imageWidth - 120) / 2;
        int boxY = this.topPos - 2;
        createBalloon$renameBox.setX(boxX);
        createBalloon$renameBox.setY(boxY);
        
        // addWidget registers the box for input but not for rendering, so render draws it itself
        // while renaming is true.
        this.addWidget(createBalloon$renameBox);
        this.setFocused(createBalloon$renameBox);
        createBalloon$renaming = true;
    }

    /**
     * Runs when the screen closes and clears the shared holder state, so a later schedule screen
     * does not start in balloon mode or with this console's data.
     */
    @Inject(method = "removed", at = @At("RETURN"))
    private void createBalloon$onRemoved(CallbackInfo ci) {
        // Clearing this flag turns the injected handlers back off for every later ScheduleScreen.
        ControllerIdHolder.setBalloonScreenActive(false);
        ControllerIdHolder.setConsolePos(null);
        ControllerIdHolder.clearLocalConfig();
        ControllerIdHolder.setCustomTitle(null);
        ControllerIdHolder.textEditActive = false; ControllerIdHolder.textEditBuf = "";
    }
}
