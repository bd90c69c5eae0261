package com.quamelix.mixin;

import com.quamelix.ConfigItem;
import com.quamelix.ControllerIdHolder;
import com.quamelix.ModConfigs;
import com.quamelix.client.ActionEntry;
import com.quamelix.client.EditRowData;
import com.simibubi.create.content.trains.schedule.IScheduleInput;
import com.simibubi.create.content.trains.schedule.Schedule;
import com.simibubi.create.content.trains.schedule.ScheduleMenu;
import com.simibubi.create.content.trains.schedule.ScheduleScreen;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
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

/**
 * remap = false because every targeted member belongs to Create's ScheduleScreen rather than to
 * Minecraft, so the names are used exactly as written.
 */
@Mixin(value = ScheduleScreen.class, remap = false)
public abstract class ScheduleScreenMixin extends AbstractContainerScreen<ScheduleMenu> {

    private static final Logger createBalloon$LOGGER = LoggerFactory.getLogger("CreateBalloon");

    @Shadow
    private Schedule schedule;

    @Unique
    private ItemStack createBalloon$redstoneTorchStack = ItemStack.EMPTY;

    /**
     * This is static, so the value is shared by all screen instances and survives reopening the
     * screen.
     */
    @Unique
    private static long createBalloon$lastTitleClickTime = 0L;

    @Unique
    private EditBox createBalloon$renameBox;

    @Unique
    private boolean createBalloon$renaming = false;

    @Unique
    private boolean createBalloon$localConfigEnabled = false;

    @Unique
    private int createBalloon$currentTab = 0;

    /**
     * currentTab indexes this array, so it ranges from 0 to 2.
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

    @Unique
    private List<Boolean> createBalloon$configBooleans;

    @Unique
    private List<Boolean> createBalloon$movementConfigBooleans;

    @Unique
    private List<Boolean> createBalloon$gyroConfigBooleans;

    // 配置列表展示开关
    @Unique
    private boolean createBalloon$panelOpen = false;

    // 配置编辑状态
    @Unique
    private boolean createBalloon$editing = false;

    @Unique
    private int createBalloon$editIdx = -1;

    @Unique
    private String createBalloon$editBuf = "";

    @Unique
    private boolean createBalloon$actionEditorOpen = false;

    @Unique
    private int createBalloon$editMode = 0;

    @Unique
    private int createBalloon$selectedAction = 0;

    @Unique
    private int createBalloon$selectedConfigIdx = 0;

    // ===== 值编辑相关 =====

    // 配置编辑相关
    @Unique private boolean createBalloon$configEditActive = false;
    @Unique private String createBalloon$configEditBuf = "";
    // 当前选中值
    @Unique private Object createBalloon$configInputValue = null;
    @Unique private String createBalloon$textValue = "";

    @Unique
    private List<EditRowData> createBalloon$editRows;

    @Unique
    private int createBalloon$activeRow = 0;

    // 编辑视图滚动
    @Unique
    private int createBalloon$editScroll = 0;

    @Unique
    private double createBalloon$editScrollSmooth = 0.0;

    @Unique
    private boolean createBalloon$editDragScroll = false;

    @Unique
    private int createBalloon$selectedRotation = 0;

    @Unique
    private int createBalloon$redstoneSignal = 1;

    @Unique
    private int createBalloon$signalMode = 0;

    @Unique
    private int createBalloon$intervalFrom = 1;

    @Unique
    private int createBalloon$intervalTo = 15;

    @Unique
    private int createBalloon$hoveredRow = -1;

    @Unique
    private List<List<ActionEntry>> createBalloon$customActions = new ArrayList<>();

    @Unique
    private int createBalloon$editActionIdx = -1;

    @Unique
    private long createBalloon$lastSpeedClickTime = 0L;

    @Unique
    private int createBalloon$altDragBar = -1;

    @Unique
    private int createBalloon$altSoundStep = -1;

    @Unique
    private int createBalloon$speedEditIdx = -1;

    @Unique
    private String createBalloon$speedEditBuf = "";

    // 陀螺仪旋转状态
    @Unique
    private double createBalloon$gyroAngle = 0.0;

    @Unique
    private double createBalloon$gyroOmega = 0.0;

    @Unique
    private static final double createBalloon$GYRO_TARGET_OMEGA = 0.4;

    @Unique
    private static final double createBalloon$GYRO_ACCEL = 0.06;

    @Unique
    private static final double createBalloon$GYRO_DECEL = 0.92;

    @Unique
    private static final double createBalloon$GYRO_MIN_OMEGA = 0.02;

    @Unique
    private Object createBalloon$cardScroll;

    /**
     * ACTION_NAMES and ACTION_KEYS are parallel arrays. The same index refers to the same action
     * in both, and each holds six entries.
     */
    @Unique
    private static final String[] createBalloon$ACTION_NAMES = {"\u524d\u8fdb", "\u540e\u9000", "\u4e0a\u5347",
            "\u4e0b\u964d", "\u5de6\u8f6c", "\u53f3\u8f6c"};

    @Unique
    private static final String[] createBalloon$ACTION_KEYS = {"create_balloon.action.forward",
            "create_balloon.action.backward", "create_balloon.action.ascend", "create_balloon.action.descend",
            "create_balloon.action.turn_left", "create_balloon.action.turn_right"};

    @Unique
    private static final String[] createBalloon$MODE_KEYS = {"create_balloon.action_editor.mode_action",
            "create_balloon.action_editor.mode_config", "create_balloon.action_editor.mode_text"};

    protected ScheduleScreenMixin(ScheduleMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Inject(method = "init", at = @At("RETURN"))
    private void createBalloon$onInit(CallbackInfo ci) {
        // Every injection checks this flag first, so the ordinary train schedule screen keeps its
        // own behavior and only the balloon variant is altered.
        if (!ControllerIdHolder.isBalloonScreenActive()) return;

        try {
            // Create's buttons are looked up by field name; if a name does not match, the
            // exception is swallowed and that button simply stays visible.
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
            // The cyclic button is reused as a reset-config button, with a new callback, a green
            // look and its own tooltip.
            Field cyclicField = ScheduleScreen.class.getDeclaredField("cyclicButton");
            cyclicField.setAccessible(true);
            Object cyclicBtn = cyclicField.get(this);
            if (cyclicBtn != null) {
                // The local flags are cleared before syncLocalConfig is called, and editing is
                // closed afterwards.
                Runnable reset = () -> {
                    ControllerIdHolder.clearLocalConfig();
                    createBalloon$localConfigEnabled = false;
                    createBalloon$panelOpen = false;
                    createBalloon$syncLocalConfig();
                    createBalloon$editing = false;
                    createBalloon$editIdx = -1;
                };
                // Each reflective call has its own try, so a missing method skips only that one
                // step and not the ones after it.
                try {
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

        createBalloon$configItems = new ArrayList<>();
        createBalloon$movementConfigItems = new ArrayList<>();
        createBalloon$gyroConfigItems = new ArrayList<>();
        // saveConfig reads these lists by position. Lift force is index 0 here. Movement indexes 0
        // to 5 are ascend, descend, forward, backward, turn left and turn right. Gyro index 0 is
        // strength and index 1 is enabled. Reordering these calls changes what gets saved.
        createBalloon$addConfigItem("create_balloon.config.lift_force", "liftForce", ModConfigs.LIFT_FORCE.get(), 0, 10000, false);
        createBalloon$addMovementConfigItem("create_balloon.config.ascend_speed", "ascendSpeed", ModConfigs.ASCEND_SPEED.get(), 0, 100, false);
        createBalloon$addMovementConfigItem("create_balloon.config.descend_speed", "descendSpeed", ModConfigs.DESCEND_SPEED.get(), 0, 100, false);
        createBalloon$addMovementConfigItem("create_balloon.config.forward_speed", "forwardSpeed", ModConfigs.FORWARD_SPEED.get(), 0, 100, false);
        createBalloon$addMovementConfigItem("create_balloon.config.backward_speed", "backwardSpeed", ModConfigs.BACKWARD_SPEED.get(), 0, 100, false);
        createBalloon$addMovementConfigItem("create_balloon.config.turn_left_speed", "turnLeftSpeed", ModConfigs.TURN_LEFT_SPEED.get(), 0.0, 360.0, false);
        createBalloon$addMovementConfigItem("create_balloon.config.turn_right_speed", "turnRightSpeed", ModConfigs.TURN_RIGHT_SPEED.get(), 0.0, 360.0, false);
        createBalloon$addGyroConfigItem("create_balloon.config.gyro_strength", "gyroStrength", ModConfigs.GYRO_STRENGTH.get(), 0.0, 10010.0, false);
        // This is a boolean item, so false fills both range slots and isBoolean is true.
        createBalloon$addGyroConfigItem("create_balloon.config.gyro_enabled", "gyroEnabled", ModConfigs.GYRO_ENABLED.get(), false, false, true);

        createBalloon$configBooleans = new ArrayList<>();
        createBalloon$movementConfigBooleans = new ArrayList<>();
        createBalloon$gyroConfigBooleans = new ArrayList<>();
        // This must run after all three item lists are filled. It adds one entry per item, false
        // for non-boolean items, so the indexes match the item lists.
        createBalloon$initConfigBooleans();

        try {
            createBalloon$redstoneTorchStack = new ItemStack(Items.REDSTONE_TORCH);
        } catch (Exception e) {
            createBalloon$LOGGER.error("Failed to create redstone torch ItemStack", e);
        }

        createBalloon$localConfigEnabled = ControllerIdHolder.isLocalConfigEnabled();
        // The panel starts open exactly when local config is already enabled.
        createBalloon$panelOpen = createBalloon$localConfigEnabled;

        // 初始化卡片滚动动画（通过反射创建 LerpedFloat）
        try {
            // LerpedFloat is created through reflection. If this fails, cardScroll stays null and
            // containerTick returns early, which also stops the gyro spin and the scroll
            // smoothing.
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
    private void createBalloon$addConfigItem(String l, String k, Object v, Object mn, Object mx, boolean b) {
        // v is passed both as the value and in the sixth position, so the two start out equal.
        createBalloon$configItems.add(new ConfigItem(l, k, v, mn, mx, v, b));
    }

    @Unique
    private void createBalloon$addMovementConfigItem(String l, String k, Object v, Object mn, Object mx, boolean b) {
        createBalloon$movementConfigItems.add(new ConfigItem(l, k, v, mn, mx, v, b));
    }

    @Unique
    private void createBalloon$addGyroConfigItem(String l, String k, Object v, Object mn, Object mx, boolean b) {
        createBalloon$gyroConfigItems.add(new ConfigItem(l, k, v, mn, mx, v, b));
    }

    @Unique
    private void createBalloon$initConfigBooleans() {
        createBalloon$configBooleans.clear();
        createBalloon$movementConfigBooleans.clear();
        createBalloon$gyroConfigBooleans.clear();
        if (createBalloon$configItems == null) return;
        for (ConfigItem i : createBalloon$configItems) createBalloon$configBooleans.add(i.isBoolean ? (boolean)(Boolean)i.value : false);
        for (ConfigItem i : createBalloon$movementConfigItems) createBalloon$movementConfigBooleans.add(i.isBoolean ? (boolean)(Boolean)i.value : false);
        for (ConfigItem i : createBalloon$gyroConfigItems) createBalloon$gyroConfigBooleans.add(i.isBoolean ? (boolean)(Boolean)i.value : false);
    }

    @Unique
    private void createBalloon$saveConfig() {
        // The lists exist only if init ran while the balloon screen was active.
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
            // The enabled toggle is saved from the boolean list at index 1, not from the item's
            // own value.
            ModConfigs.GYRO_ENABLED.set((Boolean) createBalloon$gyroConfigBooleans.get(1));
        } catch (Exception e) {}
    }

    @Inject(method = "containerTick", at = @At("HEAD"))
    private void createBalloon$onContainerTick(CallbackInfo ci) {
        // Card scroll, gyro and edit-scroll updates all depend on cardScroll having been created.
        if (createBalloon$cardScroll == null) return;
        try {
            createBalloon$cardScroll.getClass().getMethod("tickChaser").invoke(createBalloon$cardScroll);
        } catch (Exception e) {}
        // 陀螺仪旋转状态驱动
        createBalloon$updateGyroSpin();
        // 编辑页卡片滚动平滑
        double scrollTarget = Math.max(0, Math.min(createBalloon$editScroll, createBalloon$editMaxScroll()));
        // Each tick closes 25% of the remaining gap. For a gap of 40 that gives 30, then 22.5,
        // then 16.9, and so on.
        createBalloon$editScrollSmooth += (scrollTarget - createBalloon$editScrollSmooth) * 0.25;
        // The value snaps onto the target once it is within 0.05, so it settles exactly instead of
        // approaching forever.
        if (Math.abs(scrollTarget - createBalloon$editScrollSmooth) < 0.05) createBalloon$editScrollSmooth = scrollTarget;
        // 拖拽跟随鼠标
        if (createBalloon$editDragScroll && createBalloon$actionEditorOpen) {
            Minecraft mc = Minecraft.getInstance();
            long w = mc.getWindow().getWindow();
            // The left button (0) is polled every tick while dragging, and a result of 1 means
            // pressed. Releasing the button ends the drag.
            if (GLFW.glfwGetMouseButton(w, 0) == 1) {
                // Raw window pixels are converted to GUI-scaled units. With a 1080 px window, a
                // scaled height of 270 and ypos 540, this gives 135.
                double my = mc.mouseHandler.ypos() * mc.getWindow().getGuiScaledHeight() / mc.getWindow().getScreenHeight();
                int vt = createBalloon$editViewTop();
                int vb = vt + createBalloon$editViewH();
                int maxS = createBalloon$editMaxScroll();
                // The pointer's position inside the view maps linearly onto the scroll range. For
                // example, with vt 40, a view height of 100, maxS 200 and my 90, scroll becomes
                // 100.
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
        if (!ControllerIdHolder.isBalloonScreenActive()) return;
        boolean enabled = createBalloon$localConfigEnabled
                ? ControllerIdHolder.isLocalGyroEnabled()
                : (boolean) ModConfigs.GYRO_ENABLED.get();
        // One tick is 0.05 seconds at Minecraft's 20 ticks per second.
        double dt = 0.05;
        if (enabled) {
            // 陀螺仪开启：缓加速到目标角速度，力度越大越快
            double strength = createBalloon$getGyroStrength();
            // Strength is capped at 10. Strength 5 gives a target of 0.2, and any strength of 10
            // or more gives 0.4.
            double target = createBalloon$GYRO_TARGET_OMEGA * Math.min(strength, 10.0) / 10.0;
            // Each tick omega moves 6% of the way toward the target.
            createBalloon$gyroOmega += (target - createBalloon$gyroOmega) * createBalloon$GYRO_ACCEL;
            createBalloon$gyroAngle += createBalloon$gyroOmega * dt;
        } else {
            // 陀螺仪关闭：判断剩余角度
            double step = Math.PI / 4;
            // Java's % keeps the sign of the dividend, so a negative angle gives a negative
            // remainder. Adding step brings it into the range [0, step).
            double r = createBalloon$gyroAngle % step;
            if (r < 0) r += step;
            // Up to 0.02 rad past a mark counts as already on the mark, so the spin never takes a
            // full extra 45° turn.
            double fwd = (r < 0.02) ? 0 : (step - r); // 正向剩余角度
            // Within 0.005 rad short of the next mark also counts as arrived.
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
        if (!ControllerIdHolder.isBalloonScreenActive()) return;
        // Cancelling at HEAD skips Create's own rendering of the schedule entries entirely.
        ci.cancel();
    }

    // ========== 拦截原版 ActionEditor 打开（添加/编辑指令），改用自定义 UI ==========

    @Inject(method = "startEditing", at = @At("HEAD"), cancellable = true)
    private void createBalloon$preventEditorOpen(IScheduleInput input, Consumer<Boolean> onClose, boolean isCondition, CallbackInfo ci) {
        if (!ControllerIdHolder.isBalloonScreenActive()) return;
        // Create's editor is never opened here. Instead, the custom editor opens with the first
        // action, rotation 0 and a redstone signal of 1.
        ci.cancel();
        createBalloon$actionEditorOpen = true;
        createBalloon$editActionIdx = -1;
        createBalloon$selectedAction = 0;
        createBalloon$selectedRotation = 0;
        createBalloon$redstoneSignal = 1;
    }

    @Unique
    private Object createBalloon$savedHolder = null;

}
