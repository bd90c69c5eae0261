/*
 * Shows a config editor over a parent screen. A sidebar of four category buttons picks which of
 * four ConfigItem arrays is drawn as rows. Each row has a reset glyph, and either a value with a
 * slider or an on/off toggle. Each ConfigItem reads and writes one ModConfigs value through
 * getRaw/setRaw overrides, built in the constructor or by the ci factories. render sets hoveredRow
 * on every frame, and the mouse handlers act on that row. Edits mark the screen dirty; Save, and
 * closing while dirty, apply every item in all groups and write ModConfigs.SPEC.
 */
package com.quamelix.client;

import com.quamelix.ModConfigs;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;
import java.util.Locale;

/**
 * 气球控制器配置界面。
 * <p>
 * 布局: 左侧图标侧边栏 + 右侧配置面板。
 * </p>
 */
public final class CreateConfigScreen extends Screen {

    // ==================================================================
    //  布局与配色常量
    // ==================================================================

    private static final int PANEL_W = 312;
    /**
     * panelX and panelY centre the panel, so in a window narrower than 312 pixels the left edge
     * goes negative and the panel is clipped.
     */
    private static final int PANEL_H = 232;
    private static final int TITLE_H = 20;
    /**
     * The content area starts 10 pixels past this column, so it begins 40 pixels into the panel.
     * The sidebar buttons sit at panel x + 5 and are ICON_BTN wide.
     */
    private static final int ICON_COL_W = 30;
    private static final int ICON_BTN = 20;
    /**
     * Each sidebar button starts ICON_BTN + ICON_GAP = 26 pixels below the previous one, in both
     * the drawing code and the click test.
     */
    private static final int ICON_GAP = 6;

    /**
     * Rows repeat every 24 pixels from itemsTop. The hover test covers the 20-pixel body and its
     * bottom edge, so the 4-pixel gap has no row.
     */
    private static final int ROW_H = 20;
    private static final int ROW_GAP = 4;

    /**
     * Both buttons are anchored to contentRight. Exit spans cr-62..cr-6 and save spans
     * cr-126..cr-70, which leaves 8 pixels between them.
     */
    private static final int BTN_W = 56;
    private static final int BTN_H = 16;

    /**
     * Colours are ARGB ints as GuiGraphics.fill and drawString take them, with alpha in the top
     * byte.
     */
    private static final int BRASS = 0xFFD5C368;
    private static final int BRASS_DARK = 0xFF8A6B4A;
    private static final int BG = 0xCC141414;
    private static final int PANEL_BG = 0xCC1C1C1C;

    // ==================================================================
    //  分类名称
    // ==================================================================

    private static final String[] CATEGORIES = {"升降", "移动", "陀螺仪", "其他"};

    // ==================================================================
    //  状态
    // ==================================================================

    private final Screen parent;
    private int selected;          // 当前选中的分类索引
    private int hoveredRow = -1;   // 鼠标悬停的配置行
    private boolean dragging;      // 滑块拖拽中
    private boolean dirty;         // 有未保存修改
    /** 数值输入模式: 点击数值后进入，Enter 确认，ESC 取消 */
    private boolean editing;
    /**
     * Seeded from the row's current value when the value is clicked, changed only by keyPressed,
     * and parsed only on Enter.
     */
    private String editBuf = "";
    /**
     * Index into the current category's array, or -1. Sidebar clicks reset it, so it never points
     * into another category's array.
     */
    private int editIdx = -1;

    // ==================================================================
    //  配置数据
    // ==================================================================

    private final ConfigItem[] liftItems;
    /**
     * The four arrays match CATEGORIES by index through currentItems. A new category needs a
     * CATEGORIES entry, a CAT_ICONS entry, a currentItems case, and a place in the group lists of
     * doSave and init.
     */
    private final ConfigItem[] moveItems;
    private final ConfigItem[] gyroItems;
    private final ConfigItem[] otherItems;

    /**
     * Which ci overload runs depends on the literal types and the ModConfigs value type. Int
     * bounds with an IntValue pick the overload that truncates on write.
     */
    public CreateConfigScreen(Screen parent) {
        super(Component.literal("气球控制器配置"));
        this.parent = parent;

        // ── 升降 ──
        liftItems = new ConfigItem[]{
            ci("升力容量",  "结构总质量超出总升力时不可起飞。调大允许更重结构。", 0, 10000, 100, ModConfigs.LIFT_FORCE),
            ci("上升速度",  "按住空格时控制器将结构推到此垂直速度。",            0, 100,  5,   ModConfigs.ASCEND_SPEED),
            ci("下降速度",  "按住下降键时控制器将结构压到此下沉速度。",          0, 100,  5,   ModConfigs.DESCEND_SPEED),
        };

        // ── 移动 ──
        moveItems = new ConfigItem[]{
            ci("前进速度", "按住 W 时结构在此方向加速到此水平速度。",       0, 100,  10,  ModConfigs.FORWARD_SPEED),
            ci("后退速度", "按住 S 时结构在此方向加速到此水平速度。",       0, 100,  10,  ModConfigs.BACKWARD_SPEED),
            ci("左转速度", "按住 A 时结构绕世界Y轴逆时针旋转到此角速度(°/s)。", 0, 360, 30, ModConfigs.TURN_LEFT_SPEED),
            ci("右转速度", "按住 D 时结构绕世界Y轴顺时针旋转到此角速度(°/s)。", 0, 360, 30, ModConfigs.TURN_RIGHT_SPEED),
        };

        // ── 陀螺仪 ──
        ConfigItem gyroOn = new ConfigItem("陀螺仪开关",
                "关闭后陀螺不运行，结构不自动回正。", 0.0, 1.0, 1.0, true) {
            // The switch is stored as a boolean but shown as 0 or 1. setRaw treats anything above
            // 0.5 as on, so the click toggle's 0 and 1 map to false and true.
            @Override public double getRaw() { return ModConfigs.GYRO_ENABLED.get() ? 1 : 0; }
            @Override public void setRaw(double v) { ModConfigs.GYRO_ENABLED.set(v > 0.5); }
        };
        gyroItems = new ConfigItem[]{
            gyroOn,
            ci("整体强度", "≤10 倍乘增益；>10 启用多虚拟陀螺舰队模式。",  0.0, 10010.0, 10.0,   ModConfigs.GYRO_STRENGTH),
            ci("自然频率 ω", "陀螺响应速度(rad/s)。越大修正越快但可能振荡。", 0.1, 10.0, 3.0, ModConfigs.GYRO_OMEGA),
            ci("阻尼比 ζ",   "0.6=弹性, 1.0=临界阻尼。值小回正猛，值大更平稳。", 0.1, 2.0, 0.6, ModConfigs.GYRO_DAMPING),
            ci("陀螺容量",  "每个陀螺的角动量容量(kg·m²)。容量÷惯量=有效增益。", 10.0, 100000.0, 5000.0, ModConfigs.GYRO_AUTHORITY),
            ci("偏航阻尼",  "抑制结构自发的绕Y轴旋转。玩家A/D转向时自动暂停。0=关闭。",    0.0, 10000.0, 0.8, ModConfigs.GYRO_YAW_DAMPING),
        };

        // ── 其他 ──
        otherItems = new ConfigItem[]{
            new ConfigItem("日志级别", "0=关闭日志 1=简要 (GYRO+LIFT) 2=详细 3=诊断 (含DIAG朝向)", 0.0, 3.0, 1.0, false) {
                // Shown as the enum ordinal, so the 0..3 range depends on the order of the
                // ModConfigs.LogLevel constants.
                @Override public double getRaw() { return ModConfigs.LOG_LEVEL.get().ordinal(); }
                @Override public void setRaw(double v) {
                    ModConfigs.LogLevel[] vals = ModConfigs.LogLevel.values();
                    // The value is truncated, then clamped into the enum's index range. A slider
                    // value of 2.7 selects ordinal 2, and anything past the end selects the last
                    // constant.
                    ModConfigs.LOG_LEVEL.set(vals[Math.max(0, Math.min(vals.length - 1, (int) v))]);
                }
            },
        };
    }

    // ==================================================================
    //  坐标计算
    // ==================================================================

    private int panelX() { return (width - PANEL_W) / 2; }
    /**
     * Layout for a 480 by 270 window: panelX 84, panelY 19, contentX 124, contentRight 386,
     * itemsTop 51, rowY(1) 75.
     */
    private int panelY() { return (height - PANEL_H) / 2; }

    private int contentX() { return panelX() + ICON_COL_W + 10; }
    private int contentRight() { return panelX() + PANEL_W - 10; }
    /**
     * Always 262 whatever the window size, so the slider width used elsewhere, contentW - 194, is
     * always 68.
     */
    private int contentW() { return contentRight() - contentX(); }

    private int itemsTop() { return panelY() + TITLE_H + 12; }

    private int rowY(int i) { return itemsTop() + i * (ROW_H + ROW_GAP); }

    /**
     * Index 3 and any other value outside 0..2 fall through to otherItems.
     */
    private ConfigItem[] currentItems() {
        switch (selected) {
            case 0: return liftItems;
            case 1: return moveItems;
            case 2: return gyroItems;
            default: return otherItems;
        }
    }

    // ==================================================================
    //  保存机制
    // ==================================================================

    private void doSave() {
        // Items of all four categories are applied, not just the visible one, so edits made on
        // other tabs are kept too. SPEC.save runs after every item has been applied, and only then
        // is dirty cleared.
        for (ConfigItem[] group : new ConfigItem[][]{liftItems, moveItems, gyroItems, otherItems}) {
            for (ConfigItem it : group) it.apply();
        }
        ModConfigs.SPEC.save();
        dirty = false;
    }

    // ==================================================================
    //  Screen 实现
    // ==================================================================

    @Override public boolean isPauseScreen() { return false; }

    /**
     * Reached from the exit button and from Escape outside edit mode, so unsaved edits are saved,
     * not discarded, before the parent returns.
     */
    @Override public void onClose() {
        if (dirty) doSave();
        minecraft.setScreen(parent);
    }

    /**
     * Calls snapshot on every item in every group each time the screen framework runs init.
     */
    @Override
    protected void init() {
        for (ConfigItem[] group : new ConfigItem[][]{liftItems, moveItems, gyroItems, otherItems}) {
            for (ConfigItem it : group) it.snapshot();
        }
    }

    // ==================================================================
    //  渲染
    // ==================================================================

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        int px = panelX(), py = panelY();

        // ── 全屏暗背景 ──
        g.fill(0, 0, width, height, 0x88000000);

        // ── 面板 ──
        g.fill(px - 2, py - 2, px + PANEL_W + 2, py + PANEL_H + 2, BRASS_DARK);
        g.fill(px,     py,      px + PANEL_W,     py + PANEL_H,      PANEL_BG);

        // ── 标题栏 ──
        g.fill(px, py + TITLE_H, px + PANEL_W, py + TITLE_H + 1, 0x66D5C368);
        g.drawString(font, "气球控制器配置", px + 8, py + 5, BRASS);

        // ── 左侧图标侧边栏 ──
        for (int i = 0; i < CATEGORIES.length; i++) {
            // Same geometry as the click test in mouseClicked. With px 84 and itemsTop 51, button
            // 2 spans x 89..109 and y 101..121.
            int bx = px + 5, by = itemsTop() - 2 + i * (ICON_BTN + ICON_GAP);
            boolean sel = (i == selected);
            boolean hov = mx >= bx && mx <= bx + ICON_BTN && my >= by && my <= by + ICON_BTN;

            // Selection takes priority over hover, and hover over the idle fill.
            int fill = sel ? 0x66D5C368 : hov ? 0x33FFFFFF : 0x22000000;
            g.fill(bx, by, bx + ICON_BTN, by + ICON_BTN, fill);
            g.fill(bx, by, bx + ICON_BTN, by + 1, sel ? BRASS : 0x44D5C368);
            g.fill(bx, by + ICON_BTN, bx + ICON_BTN, by + ICON_BTN + 1, 0x338A6B4A);

            // 用文本符号代替图标
            int tw = font.width(CAT_ICONS[i]);
            // CAT_ICONS is indexed by the CATEGORIES loop, so the two arrays must stay the same
            // length.
            g.drawString(font, CAT_ICONS[i], bx + (ICON_BTN - tw) / 2, by + 5,
                         sel ? BRASS : 0xFFB0B0B0);
        }

        // ── 配置条目 ──
        ConfigItem[] items = currentItems();
        // Recomputed every frame except during a slider drag, which keeps the grabbed row; the mouse
        // handlers act on this row rather than doing their own row hit test.
        if (!dragging) hoveredRow = -1;

        // sliderX, sliderW and resetX are recomputed the same way in mouseClicked, mouseScrolled
        // and applySlider. Changing one copy alone misaligns drawing and hit tests.
        int cx = contentX(), cr = contentRight();
        int sliderX = cx + 128;
        int sliderW = contentW() - 128 - 66;
        int resetX = cr - 16; // 重置按钮右对齐

        for (int i = 0; i < items.length; i++) {
            int ry = rowY(i);
            boolean hover = mx >= cx && mx <= cr && my >= ry && my <= ry + ROW_H;
            if (hover && !dragging) hoveredRow = i;

            // 悬停行背景
            if (hover) g.fill(cx, ry, cr, ry + ROW_H, 0x22FFFFFF);

            // 名称
            g.drawString(font, items[i].name, cx + 4, ry + 5, 0xFFDDDDDD);

            double val = items[i].get();

            // 重置按钮
            boolean overReset = mx >= resetX && mx <= cr - 2 && my >= ry && my <= ry + ROW_H;
            g.drawString(font, "\u21ba", resetX, ry + 5, overReset ? BRASS : BRASS_DARK);

            // Bool rows show a coloured marker. Numeric rows show the edit buffer plus a cursor
            // glyph while that row is being edited. Otherwise the value is a whole number for
            // ranges from 0 to an integer max of at most 10 (log level 1 shows "1"), and has one
            // decimal for other ranges (100 shows "100.0").
            if (items[i].isBool) {
                // ── 布尔开关: ■/□ ──
                boolean on = val > 0.5;
                String sym = on ? "\u25A0 开" : "\u25A1 关";
                int sc = on ? 0xFF55FF55 : 0xFFFF5555;
                g.drawString(font, sym, sliderX, ry + 5, sc);
            } else {
                // ── 可编辑数值 + 滑块条 ──
                String vs = (editing && editIdx == i) ? editBuf + "\u258A"
                        : (items[i].min == 0 && items[i].max <= 10 && (items[i].max - (int)items[i].max) < 0.001)
                        ? String.format("%.0f", val) : String.format("%.1f", val);
                // The value text starts 4 pixels right of the track, which is the x where
                // mouseClicked's 56-pixel edit zone begins.
                int vx = sliderX + sliderW + 4;
                g.drawString(font, vs, vx, ry + 5, 0xFFEEEEEE);

                // 条
                int trackY = ry + 10;
                g.fill(sliderX, trackY - 1, sliderX + sliderW, trackY + 1, 0x55333333);
                // Maps the value onto the track. Ascend speed 25 in 0..100 gives 0.25, so the fill
                // ends 17 pixels into the 68-pixel track.
                double frac = (val - items[i].min) / (items[i].max - items[i].min);
                int fillX = sliderX + (int)(sliderW * frac);
                g.fill(sliderX, trackY - 1, fillX, trackY + 1, 0x66D5C368);
                int r = 3;
                // The knob is a 6 by 6 square centred on fillX. The inner fill starts one pixel in
                // from the top-left, so brass shows only along those two edges.
                g.fill(fillX - r, trackY - r, fillX + r, trackY + r, BRASS);
                g.fill(fillX - r + 1, trackY - r + 1, fillX + r, trackY + r, 0xFFFFFFFF);
                if (editing && editIdx == i) {
                    g.fill(vx - 2, ry, vx + font.width(vs) + 2, ry + ROW_H, 0x33D5C368);
                }
            }

            // ── 悬停说明 ──
            if (hover && items[i].desc != null) {
                // The box is the description's text width plus 12 pixels, drawn up and right of
                // the cursor. It is drawn during this row's pass, so later rows paint over it.
                int tw = font.width(items[i].desc);
                g.fill(mx + 10, my - 18, mx + tw + 22, my, 0xEE181818);
                g.fill(mx + 10, my - 18, mx + tw + 22, my - 17, 0x88D5C368);
                g.drawString(font, items[i].desc, mx + 16, my - 15, 0xFFDDDDDD);
            }
        }

        // ── 底部按钮 ──
        int btnY = panelY() + PANEL_H - BTN_H - 10;
        g.fill(cx, btnY - 2, cr, panelY() + PANEL_H, 0xCC1A1A1A);
        g.fill(cx, btnY - 2, cr, btnY - 1, 0x448A6B4A);

        // These spans must match the ranges tested in mouseClicked: save cr-126..cr-70, exit
        // cr-62..cr-6.
        boolean overSave = mx >= cr - BTN_W*2 - 14 && mx <= cr - BTN_W - 14 && my >= btnY && my <= btnY + BTN_H;
        boolean overExit = mx >= cr - BTN_W - 6 && mx <= cr - 6 && my >= btnY && my <= btnY + BTN_H;

        // 保存
        g.fill(cr - BTN_W*2 - 14, btnY, cr - BTN_W - 14, btnY + BTN_H,
               overSave ? 0x55D5C368 : 0x22D5C368);
        g.fill(cr - BTN_W*2 - 14, btnY, cr - BTN_W - 14, btnY + 1, BRASS);
        g.drawString(font, "保存", cr - BTN_W*2 - 10, btnY + 3, overSave ? BRASS : 0xFFC0C0C0);

        // 退出
        g.fill(cr - BTN_W - 6, btnY, cr - 6, btnY + BTN_H,
               overExit ? 0x44FFFFFF : 0x11000000);
        g.fill(cr - BTN_W - 6, btnY, cr - 6, btnY + 1, 0x888A6B4A);
        g.drawString(font, "退出", cr - BTN_W - 2, btnY + 3, overExit ? 0xFFFFFFFF : 0xFF909090);

        // 未保存指示
        if (dirty) {
            // The unsaved-changes dot sits just left of the save button and disappears once doSave
            // clears dirty.
            g.drawString(font, "\u25CF", cr - BTN_W*2 - 22, btnY + 3, 0xFFFFAA00);
        }
    }

    // ==================================================================
    //  输入处理
    // ==================================================================

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Only the left button is handled here; other buttons go straight to the superclass.
        if (btn != 0) return super.mouseClicked(mx, my, btn);
        int px = panelX();

        // 图标栏点击
        for (int i = 0; i < CATEGORIES.length; i++) {
            // A sidebar click also ends edit mode, because editIdx indexes the array being left.
            int bx = px + 5, by = itemsTop() - 2 + i * (ICON_BTN + ICON_GAP);
            if (mx >= bx && mx <= bx + ICON_BTN && my >= by && my <= by + ICON_BTN) {
                selected = i;
                editing = false;
                editIdx = -1;
                return true;
            }
        }

        // 底部按钮
        int cx = contentX(), cr = contentRight();
        int sliderX = cx + 128;
        int sliderW = contentW() - 128 - 66;
        int vx = sliderX + sliderW + 4;
        int resetX = cr - 16;
        int btnY = panelY() + PANEL_H - BTN_H - 10;
        // Buttons are tested before rows. Both clear edit mode first, so no stale editIdx survives
        // a save or close.
        if (my >= btnY && my <= btnY + BTN_H) {
            if (mx >= cr - BTN_W*2 - 14 && mx <= cr - BTN_W - 14) {
                editing = false; editIdx = -1;
                doSave(); return true;
            }
            if (mx >= cr - BTN_W - 6 && mx <= cr - 6) {
                editing = false; editIdx = -1;
                onClose(); return true;
            }
        }

        ConfigItem[] items = currentItems();

        // 编辑模式下任意点击→取消编辑
        if (editing && editIdx >= 0) { editing = false; editIdx = -1; }

        // hoveredRow comes from the last render pass, not from mx and my. Only x ranges are
        // checked below, so a click in a row gap selects nothing.
        if (hoveredRow >= 0) {
            ConfigItem item = items[hoveredRow];

            // 重置按钮
            if (mx >= resetX && mx <= cr - 2) {
                // Tested before the value area, so in the span cr-16..cr-6 where the reset glyph
                // and the edit zone overlap, reset takes the click.
                item.resetToDefault();
                dirty = true;
                return true;
            }

            // 点击数值文本区域进入编辑
            if (!item.isBool && mx >= vx && mx <= vx + 56) {
                editing = true;
                editIdx = hoveredRow;
                // Only ranges with min of 10 or more start with a whole-number buffer; the rest,
                // integer settings included, start like "100.0" (a point in every locale), which
                // parseDouble still accepts.
                editBuf = item.min >= 10 ? String.format(Locale.ROOT, "%.0f", item.get()) : String.format(Locale.ROOT, "%.1f", item.get());
                return true;
            }

            // 布尔开关点击
            if (item.isBool) {
                // Flips between 0 and 1; the gyro switch's setRaw turns those into false and true.
                item.set(item.get() > 0.5 ? 0 : 1);
                dirty = true;
                return true;
            }

            // 在滑块轨道上按下→开始拖拽
            if (mx >= sliderX && mx <= sliderX + sliderW) {
                // While dragging, render keeps hoveredRow fixed, so later drag events keep
                // changing this row even after the cursor leaves it.
                dragging = true;
                applySlider(mx);
                return true;
            }
        }

        return super.mouseClicked(mx, my, btn);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int btn, double dx, double dy) {
        // Applies to the row grabbed when the drag began.
        if (dragging && hoveredRow >= 0) {
            applySlider(mx);
            return true;
        }
        return super.mouseDragged(mx, my, btn, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int btn) {
        // Cleared on any button release, which lets the next render recompute hoveredRow from the
        // cursor.
        dragging = false;
        return super.mouseReleased(mx, my, btn);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        int cx = contentX();
        int sliderX = cx + 128;
        int sliderW = contentW() - 128 - 66;
        ConfigItem[] items = currentItems();
        // Works only over the track of a numeric row. Each notch moves 1% of the range, e.g. 100
        // for lift capacity (0..10000), clamped to the bounds.
        if (mx >= sliderX && mx <= sliderX + sliderW && hoveredRow >= 0
                && hoveredRow < items.length && !items[hoveredRow].isBool) {
            double step = (items[hoveredRow].max - items[hoveredRow].min) / 100.0;
            double v = Math.max(items[hoveredRow].min,
                    Math.min(items[hoveredRow].max, items[hoveredRow].get() + step * sy));
            items[hoveredRow].set(v);
            dirty = true;
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    private void applySlider(double mx) {
        ConfigItem[] items = currentItems();
        // hoveredRow can be -1 or belong to a shorter array, so it is checked against the current
        // array before indexing.
        if (hoveredRow < 0 || hoveredRow >= items.length) return;
        if (items[hoveredRow].isBool) return;
        int sliderX = contentX() + 128;
        int sliderW = contentW() - 128 - 66;
        // The fraction is clamped to the track. With sliderW 68, a cursor 34 pixels in gives 0.5,
        // so lift capacity becomes 5000; positions left or right of the track give min or max.
        double frac = Math.max(0, Math.min(1, (mx - sliderX) / sliderW));
        items[hoveredRow].set(items[hoveredRow].min + frac * (items[hoveredRow].max - items[hoveredRow].min));
        dirty = true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mod) {
        if (editing && editIdx >= 0) {
            if (key == 257 || key == 256) { // Enter/Escape
                if (key == 257) {
                    try {
                        // An empty, lone "-" or lone "." buffer throws NumberFormatException and
                        // is ignored, so Enter then leaves edit mode with the value unchanged.
                        double v = Double.parseDouble(editBuf);
                        ConfigItem[] it = currentItems();
                        // Typed values are clamped the same way as slider values: typing 500 in
                        // the 0..100 ascend speed row stores 100.
                        v = Math.max(it[editIdx].min, Math.min(it[editIdx].max, v));
                        it[editIdx].set(v);
                        dirty = true;
                    } catch (NumberFormatException ignored) {}
                }
                editing = false; editIdx = -1; return true;
            }
            // Keys are matched as raw key codes, not typed characters, so only these codes change
            // the buffer.
            if (key == 259 && !editBuf.isEmpty()) { editBuf = editBuf.substring(0, editBuf.length() - 1); return true; }
            if (key == 45) { editBuf = "-" + editBuf; return true; }    // '-'
            if (key == 46 && !editBuf.contains(".")) { editBuf += "."; return true; } // '.'
            // Codes 48..57 append the digits 0..9 by their offset from '0'.
            if (key >= 48 && key <= 57) { editBuf += (char)(key - 48 + '0'); return true; }
            // Other keys return false without calling super, so they do nothing while a value is
            // being edited.
            return false;
        }
        // Escape outside edit mode goes through onClose, which saves pending edits instead of
        // discarding them.
        if (key == 256) { onClose(); return true; }
        return super.keyPressed(key, scan, mod);
    }

    // ==================================================================
    //  分类图标文字
    // ==================================================================

    private static final String[] CAT_ICONS = {"升", "移", "陀", "其"};

    // ==================================================================
    //  静态工厂
    // ==================================================================

    private static ConfigItem ci(String n, String d, double min, double max,
                                  double def, ModConfigSpec.DoubleValue dv) {
        // Double-backed items pass values through unchanged in both directions.
        return new ConfigItem(n, d, min, max, def, false) {
            @Override public double getRaw() { return dv.get(); }
            @Override public void setRaw(double v) { dv.set(v); }
        };
    }

    private static ConfigItem ci(String n, String d, int min, int max,
                                  int def, ModConfigSpec.IntValue iv) {
        // Int-backed items truncate on write: a slider value of 57.9 stores 57.
        return new ConfigItem(n, d, min, max, def, false) {
            @Override public double getRaw() { return iv.get(); }
            @Override public void setRaw(double v) { iv.set((int) v); }
        };
    }
}
