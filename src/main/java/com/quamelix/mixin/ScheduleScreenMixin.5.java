package com.quamelix.mixin;

import com.quamelix.ConfigItem;
import com.quamelix.ControllerIdHolder;
import com.simibubi.create.content.trains.schedule.ScheduleMenu;
import com.simibubi.create.content.trains.schedule.ScheduleScreen;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = ScheduleScreen.class, remap = false)
public abstract class ScheduleScreenMixin extends AbstractContainerScreen<ScheduleMenu> {

    // ══════════════════════════════════════════════════════════════════════════
    // 动作编辑器
    // ══════════════════════════════════════════════════════════════════════════

    @Unique private List<ConfigItem> createBalloon$configItems;
    @Unique private List<ConfigItem> createBalloon$movementConfigItems; // 移动操作
    @Unique private List<ConfigItem> createBalloon$gyroConfigItems;    // 陀螺控制

    /**
     * Used directly as an index into MODE_KEYS in every branch, so it must stay within 0..2. Any
     * value other than 1 or 2 renders the action layout.
     */
    @Unique private int createBalloon$editMode = 0; // 0=动作 1=配置 2=文本
    /**
     * Used directly as an index into ACTION_KEYS with no clamping, so it must stay within 0..5.
     */
    @Unique private int createBalloon$selectedAction = 0;      // 索引
    /**
     * May run past the end of the combined config list, because every reader clamps it to
     * 0..size-1 first.
     */
    @Unique private int createBalloon$selectedConfigIdx = 0;  // 配置项索引
    @Unique private boolean createBalloon$configEditActive = false;
    @Unique private String createBalloon$configEditBuf = "";
    @Unique private Object createBalloon$configInputValue = null;
    @Unique private String createBalloon$textValue = "";

    /**
     * Set to 0 whenever any cell in the edit row is hovered.
     */
    @Unique private int createBalloon$hoveredRow = -1;

    @Unique private static final String[] createBalloon$ACTION_KEYS = {
        "create_balloon.action.forward", "create_balloon.action.backward",
        "create_balloon.action.ascend", "create_balloon.action.descend",
        "create_balloon.action.turn_left", "create_balloon.action.turn_right",
    };
    @Unique private static final String[] createBalloon$MODE_KEYS = {
        "create_balloon.action_editor.mode_action",
        "create_balloon.action_editor.mode_config",
        "create_balloon.action_editor.mode_text"
    };

    /**
     * Column layout, e.g. modeX = leftPos+56, midX = leftPos+96, midW = 103, valX = leftPos+148,
     * valW = 51, ending at row1Right = leftPos+199. Every tooltip branch sets hoveredRow to 0
     * whatever rowIndex is.
     */
    @Unique private void createBalloon$renderEditRow(GuiGraphics g,
            int mouseX, int mouseY, int rowY, int rowH, int rowIndex) {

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
            createBalloon$drawRowBackground(g, modeX, rowY, row1Right - modeX, rowH);
            g.fill(midX, rowY + 2, midX + 1, rowY + rowH - 2, 0xFF6F6F6F);
            g.fill(valX, rowY + 2, valX + 1, rowY + rowH - 2, 0xFF6F6F6F);
        }

        // 行N的删除按钮
        if (rowIndex > 0) {
            // The delete button is a 12x14 box 6 px right of the row. Its hover test is half-open,
            // so the right and bottom edges are outside.
            int delX = row1Right + 6, delY = rowY + 1;
            boolean delHov = mouseX >= delX && mouseX < delX + 12
                          && mouseY >= delY && mouseY < delY + 14;
            g.fill(delX, delY, delX + 12, delY + 14,
                delHov ? 0x66FF5555 : 0x33000000);
            g.drawString(font, "×", delX + 3, delY + 2,
                delHov ? 0xFFFF5555 : 0xFF999999);
        }

        if (createBalloon$editMode == 1) {
            // ───── 配置模式 ──────────────────────────────────────────
            // ── 模式 ──
            String modeName = Component.translatable(createBalloon$MODE_KEYS[createBalloon$editMode]).getString();
            // This centring subtracts before halving, while the other two modes halve each part.
            // With an odd text width the results differ by one pixel, e.g. width 15 gives 12 here
            // and 13 there.
            g.drawString(font, modeName,
                (float) (modeX + (modeW - font.width(modeName)) / 2), (float) (rowY + 4), 0xFFFFFF, false);
            if (mouseX >= modeX && mouseX < midX && mouseY >= rowY && mouseY < rowY + rowH) {
                createBalloon$hoveredRow = 0;
                List<FormattedCharSequence> tip = new ArrayList<>();
                tip.add(Component.translatable("create_balloon.action_editor.mode")
                    .withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
                for (int i = 0; i < createBalloon$MODE_KEYS.length; i++) {
                    String name = Component.translatable(createBalloon$MODE_KEYS[i]).getString();
                    if (i == createBalloon$editMode) tip.add(Component.literal("-> " + name)
                        .withStyle(net.minecraft.ChatFormatting.WHITE).getVisualOrderText());
                    else tip.add(Component.literal("> " + name)
                        .withStyle(net.minecraft.ChatFormatting.GRAY).getVisualOrderText());
                }
                // The empty line separates the option list from the scroll hint.
                tip.add(Component.literal("").getVisualOrderText());
                tip.add(Component.translatable("create_balloon.action_editor.scroll_switch")
                    .withStyle(net.minecraft.ChatFormatting.ITALIC, net.minecraft.ChatFormatting.DARK_GRAY).getVisualOrderText());
                g.renderTooltip(font, tip, mouseX, mouseY);
            }

            // ── 配置项 ──
            List<ConfigItem> all = createBalloon$allConfigItems();
            if (all.isEmpty()) {
                g.drawString(font, "—", (float) (midX + (cfgMidW - font.width("—")) / 2),
                    (float) (rowY + 4), 0xFFFFFF, false);
            } else {
                // Same clamp as configModeItem, so the label and the edited item always match.
                int ci = Math.max(0, Math.min(createBalloon$selectedConfigIdx, all.size() - 1));
                String cfgName = Component.translatable(all.get(ci).labelKey).getString();
                g.drawString(font, cfgName,
                    (float) (midX + (cfgMidW - font.width(cfgName)) / 2), (float) (rowY + 4), 0xFFFFFF, false);
                if (mouseX >= midX && mouseX < valX
                        && mouseY >= rowY && mouseY < rowY + rowH) {
                    createBalloon$hoveredRow = 0;
                    List<FormattedCharSequence> tip = new ArrayList<>();
                    tip.add(Component.translatable("create_balloon.action_editor.config_item").withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
                    for (int i = 0; i < all.size(); i++) {
                        String name = Component.translatable(all.get(i).labelKey).getString();
                        if (i == ci) tip.add(Component.literal("-> " + name).withStyle(net.minecraft.ChatFormatting.WHITE).getVisualOrderText());
                        else tip.add(Component.literal("> " + name).withStyle(net.minecraft.ChatFormatting.GRAY).getVisualOrderText());
                    }
                    tip.add(Component.literal("").getVisualOrderText());
                    tip.add(Component.translatable("create_balloon.action_editor.scroll_switch").withStyle(net.minecraft.ChatFormatting.ITALIC, net.minecraft.ChatFormatting.DARK_GRAY).getVisualOrderText());
                    g.renderTooltip(font, tip, mouseX, mouseY);
                }
            }

            // ── 值 ──
            String valText = createBalloon$configEditActive
                ? createBalloon$configEditBuf + "▊"
                : createBalloon$configModeValueText();
            g.drawString(font, valText,
                (float) (valX + (valW - font.width(valText)) / 2), (float) (rowY + 4), 0xFFFFFF, false);
            if (mouseX >= valX && mouseX < valX + valW
                    && mouseY >= rowY && mouseY < rowY + rowH) {
                createBalloon$hoveredRow = 0;
                List<FormattedCharSequence> tip = new ArrayList<>();
                tip.add(Component.translatable("create_balloon.action_editor.config_value").withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
                tip.add(Component.translatable("create_balloon.action_editor.config_value_hint").withStyle(net.minecraft.ChatFormatting.DARK_GRAY).getVisualOrderText());
                g.renderTooltip(font, tip, mouseX, mouseY);
            }

        } else if (createBalloon$editMode == 2) {
            // ───── 文本模式 ──────────────────────────────────────────
            // ── 模式 ──
            String modeName = Component.translatable(createBalloon$MODE_KEYS[createBalloon$editMode]).getString();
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
                        .withStyle(net.minecraft.ChatFormatting.WHITE).getVisualOrderText());
                    else tip.add(Component.literal("> " + name)
                        .withStyle(net.minecraft.ChatFormatting.GRAY).getVisualOrderText());
                }
                tip.add(Component.literal("").getVisualOrderText());
                tip.add(Component.translatable("create_balloon.action_editor.scroll_switch")
                    .withStyle(net.minecraft.ChatFormatting.ITALIC, net.minecraft.ChatFormatting.DARK_GRAY).getVisualOrderText());
                g.renderTooltip(font, tip, mouseX, mouseY);
            }

            // ── 文本内容 ──
            String txt = ControllerIdHolder.textEditActive
                ? ControllerIdHolder.textEditBuf + "▊"
                : (createBalloon$textValue.isEmpty()
                    ? Component.translatable("create_balloon.action_editor.text_hint").getString()
                    : createBalloon$textValue);
            // The grey colour marks the placeholder hint, shown only when the text is empty and
            // not being edited.
            int txtColor = (createBalloon$textValue.isEmpty() && !ControllerIdHolder.textEditActive)
                ? 0xFF888888 : 0xFFFFFF;
            g.drawString(font, txt, (float) (midX + 3), (float) (rowY + 4), txtColor, false);
            if (mouseX >= midX && mouseX < midX + midW
                    && mouseY >= rowY && mouseY < rowY + rowH) {
                createBalloon$hoveredRow = 0;
                List<FormattedCharSequence> tip = new ArrayList<>();
                tip.add(Component.translatable("create_balloon.action_editor.text_content").withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
                tip.add(Component.translatable("create_balloon.action_editor.text_edit_hint").withStyle(net.minecraft.ChatFormatting.DARK_GRAY).getVisualOrderText());
                g.renderTooltip(font, tip, mouseX, mouseY);
            }

        } else {
            // ───── 动作模式（默认）──────────────────────────────────────
            // ── 模式 ──
            String modeName = Component.translatable(createBalloon$MODE_KEYS[createBalloon$editMode]).getString();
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
                        .withStyle(net.minecraft.ChatFormatting.WHITE).getVisualOrderText());
                    else tip.add(Component.literal("> " + name)
                        .withStyle(net.minecraft.ChatFormatting.GRAY).getVisualOrderText());
                }
                tip.add(Component.literal("").getVisualOrderText());
                tip.add(Component.translatable("create_balloon.action_editor.scroll_switch")
                    .withStyle(net.minecraft.ChatFormatting.ITALIC, net.minecraft.ChatFormatting.DARK_GRAY).getVisualOrderText());
                g.renderTooltip(font, tip, mouseX, mouseY);
            }

            // ── 动作 ──
            String actionName = Component.translatable(createBalloon$ACTION_KEYS[createBalloon$selectedAction]).getString();
            g.drawString(font, actionName, (float) (midX + 3), (float) (rowY + 4), 0xFFFFFF, false);
            if (mouseX >= midX && mouseX < midX + midW
                    && mouseY >= rowY && mouseY < rowY + rowH) {
                createBalloon$hoveredRow = 0;
                List<FormattedCharSequence> tip = new ArrayList<>();
                tip.add(Component.translatable("create_balloon.action_editor.action").withStyle(s -> s.withColor(0xADD8E6)).getVisualOrderText());
                for (int i = 0; i < createBalloon$ACTION_KEYS.length; i++) {
                    String name = Component.translatable(createBalloon$ACTION_KEYS[i]).getString();
                    if (i == createBalloon$selectedAction) tip.add(Component.literal("-> " + name).withStyle(net.minecraft.ChatFormatting.WHITE).getVisualOrderText());
                    else tip.add(Component.literal("> " + name).withStyle(net.minecraft.ChatFormatting.GRAY).getVisualOrderText());
                }
                tip.add(Component.literal("").getVisualOrderText());
                tip.add(Component.translatable("create_balloon.action_editor.scroll_hint").withStyle(net.minecraft.ChatFormatting.ITALIC, net.minecraft.ChatFormatting.DARK_GRAY).getVisualOrderText());
                g.renderTooltip(font, tip, mouseX, mouseY);
            }
        }
    }

    /**
     * The order here (general, movement, gyro) fixes what selectedConfigIdx points at. Null lists
     * are skipped, and a fresh list is built on every call.
     */
    @Unique private List<ConfigItem> createBalloon$allConfigItems() {
        List<ConfigItem> all = new ArrayList<>();
        if (createBalloon$configItems != null) all.addAll(createBalloon$configItems);
        if (createBalloon$movementConfigItems != null) all.addAll(createBalloon$movementConfigItems);
        if (createBalloon$gyroConfigItems != null) all.addAll(createBalloon$gyroConfigItems);
        return all;
    }

    /**
     * Returns null only when all three lists are null or empty. Otherwise a stale index falls back
     * to the first or last item.
     */
    @Unique private ConfigItem createBalloon$configModeItem() {
        List<ConfigItem> all = createBalloon$allConfigItems();
        if (all.isEmpty()) return null;
        int ci = Math.max(0, Math.min(createBalloon$selectedConfigIdx, all.size() - 1));
        return all.get(ci);
    }

    /**
     * Integer values are widened to Double, so display and commit only ever see Double, Boolean or
     * the raw object. The input box is also closed and its buffer cleared.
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
        // place, e.g. 0.75 gives "0.8". String.format uses the default locale, so the separator
        // may be a comma.
        if (v == Math.floor(v) && Math.abs(v) < 1e9) return String.format("%.0f", v);
        return String.format("%.1f", v);
    }

    /**
     * Checked in order Boolean, Double, Integer, other Number. Null or any other type shows "—".
     */
    @Unique private String createBalloon$configModeValueText() {
        Object v = createBalloon$configInputValue;
        if (v instanceof Boolean b) return Component.translatable(b ? "create_balloon.config.on" : "create_balloon.config.off").getString();
        if (v instanceof Double d) return createBalloon$formatConfigValue(d);
        if (v instanceof Integer i) return String.valueOf(i);
        if (v instanceof Number n) return createBalloon$formatConfigValue(n.doubleValue());
        return "—";
    }

    @Unique private void createBalloon$commitConfigInput() {
        ConfigItem item = createBalloon$configModeItem();
        if (item == null) return;
        // Trimmed and lower-cased for the boolean words only. The numeric path parses the raw
        // buffer, and Double.parseDouble ignores surrounding whitespace itself.
        String s = createBalloon$configEditBuf.trim().toLowerCase(java.util.Locale.ROOT);
        if (item.isBoolean) {
            if (s.equals("开") || s.equals("on") || s.equals("1") || s.equals("true") || s.equals("yes"))
                createBalloon$configInputValue = true;
            else if (s.equals("关") || s.equals("off") || s.equals("0") || s.equals("false") || s.equals("no"))
                createBalloon$configInputValue = false;
            // Boolean items never fall through to number parsing. A word outside both lists leaves
            // the value unchanged.
            return;
        }
        try {
            // A failed parse leaves the previous value in place. The buffer and the editing flag
            // are not reset here.
            double dv = Double.parseDouble(createBalloon$configEditBuf);
            // The value is clamped only when both min and max are numbers; with only one bound set
            // it is stored unclamped.
            if (item.min instanceof Number mn && item.max instanceof Number mx)
                dv = Math.max(mn.doubleValue(), Math.min(mx.doubleValue(), dv));
            createBalloon$configInputValue = dv;
        } catch (NumberFormatException ignored) {}
    }

    // ══════════════════════════════════════════════════════════════════════════
    // 气压计
    // ══════════════════════════════════════════════════════════════════════════

    @Unique private static final ResourceLocation createBalloon$ALT_TEX =
        ResourceLocation.fromNamespaceAndPath("create_balloon", "textures/gui/altitude_sensor.png");


    /**
     * The gauge is drawn at 0.7 scale about the centre point below, so hit tests must go through
     * sx and sy.
     */
    @Unique private float createBalloon$altScale() { return 0.7f; }
    @Unique private int createBalloon$altBgX()     { return leftPos + imageWidth / 4 - 41; }
    @Unique private int createBalloon$altBgY()     { return topPos - 6; }

    /**
     * Scaling pivot, 21 px right of and 103 px below the gauge background origin.
     */
    @Unique private int createBalloon$altCenterX() { return createBalloon$altBgX() + 21; }
    @Unique private int createBalloon$altCenterY() { return createBalloon$altBgY() + 103; }

    /**
     * Scales a screen x toward the pivot, truncating toward zero. For example, with the pivot at
     * 100, x = 150 gives 135.
     */
    @Unique private int createBalloon$sx(int x) {
        float s = createBalloon$altScale();
        int cx = createBalloon$altCenterX();
        return (int)(cx + (x - cx) * s);
    }
    @Unique private int createBalloon$sy(int y) {
        float s = createBalloon$altScale();
        int cy = createBalloon$altCenterY();
        return (int)(cy + (y - cy) * s);
    }

    // 判断鼠标是否位于指定速度条的滑块上
    @Unique private boolean createBalloon$altOverGrabby(double mx, double my, int bar) {
        // The speed is truncated to int before being turned into progress.
        double val = createBalloon$getSpeedValue(bar);
        int prog = createBalloon$speedProgress(bar, (int)val);
        // Progress on a 0..1000 scale maps to a 0..200 px offset from the top, inverted. For
        // example, 1000 gives 0 (top), 250 gives 150, and 0 gives 200.
        int invMax = 200 - (int)(prog * 200f / 1000f);
        int panel = bar < 2 ? createBalloon$altBgX() : createBalloon$altBgX() + 60;
        int barX = panel + (bar % 2 == 0 ? 3 : 28);
        int barTop = createBalloon$altBgY() + 3;
        int x = createBalloon$sx(barX - 6);
        int y = createBalloon$sy(barTop - 8 + invMax);
        // The 26x16 hit box shrinks with the gauge scale to 18x11 after truncation. The strict
        // comparisons below exclude its edges.
        int w = (int)(26 * createBalloon$altScale());
        int h = (int)(16 * createBalloon$altScale());
        return mx > x && mx < x + w && my > y && my < y + h;
    }

}
