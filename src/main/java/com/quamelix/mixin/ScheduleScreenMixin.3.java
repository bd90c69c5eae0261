package com.quamelix.mixin;

import com.quamelix.ConfigItem;
import com.quamelix.client.ActionEntry;
import com.simibubi.create.content.trains.schedule.ScheduleMenu;
import com.simibubi.create.content.trains.schedule.ScheduleScreen;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Mixin into Create's schedule screen with remap off. Extending AbstractContainerScreen gives
 * access to leftPos, topPos and font, which every card position below depends on.
 */
@Mixin(value = ScheduleScreen.class, remap = false)
public abstract class ScheduleScreenMixin
        extends AbstractContainerScreen<ScheduleMenu> {

    private static final Logger createBalloon$LOGGER =
            LoggerFactory.getLogger("CreateBalloon");

    // Custom action cards
    @Unique private List<List<ActionEntry>> createBalloon$customActions = new ArrayList<>();
    /**
     * Held as Object and read only through a reflective getValue(float). While it is null, or the
     * call fails, scroll stays 0.
     */
    @Unique private Object createBalloon$cardScroll;
    @Unique private static final String[] createBalloon$ACTION_KEYS = {
            "create_balloon.action.forward",
            "create_balloon.action.backward",
            "create_balloon.action.ascend",
            "create_balloon.action.descend",
            "create_balloon.action.turn_left",
            "create_balloon.action.turn_right"
    };

    /**
     * Reflective stretch draw. Any lookup or invoke failure is swallowed, so the layer is simply
     * not drawn and rendering goes on.
     */
    @Unique private void createBalloon$drawCardLayer(GuiGraphics g, int x, int y,
                                                      int w, int h, Object texture) {
        try {
            Class<?> uiRender = Class.forName("net.createmod.catnip.gui.UIRenderHelper");
            Method drawStretched = uiRender.getMethod("drawStretched",
                    GuiGraphics.class, int.class, int.class, int.class, int.class, int.class,
                    Class.forName("net.createmod.catnip.gui.TextureSheetSegment"));
            // The receiver is null because drawStretched is invoked as a static method.
            drawStretched.invoke(null, g, x, y, w, h, 0, texture);
        } catch (Exception e) {}
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  自定义动作卡片（Custom Action Cards）
    // ═══════════════════════════════════════════════════════════════════════

    @Unique
    private void createBalloon$renderScheduleStripBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        float z = 800f;
        // Pushed before the 800 z offset so the cards draw above the vanilla screen; the finally
        // block always pops it.
        g.pose().pushPose();
        g.pose().translate(0, 0, z);
        try {
            Class<?> allGui = Class.forName("com.simibubi.create.foundation.gui.AllGuiTextures");
            Object stripDark   = allGui.getField("SCHEDULE_STRIP_DARK").get(null);
            Object stripDotted = allGui.getField("SCHEDULE_STRIP_DOTTED").get(null);
            Object cardNewHover = allGui.getField("SCHEDULE_CARD_NEW").get(null);

            int cardW = 195;
            int baseX = leftPos + 25;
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
            // No cards are counted here, so the content is only the 22 px add row. With a 164 px
            // view, max(0, 22 - 164) = 0, and scroll is always clamped to 0.
            int maxScroll = Math.max(0, 22 - viewHeight);
            if (scroll < 0) scroll = 0;
            if (scroll > maxScroll) scroll = maxScroll;

            g.enableScissor(leftPos + 16, topPos + 16, leftPos + 236, topPos + 189);

            createBalloon$drawCardLayer(g, railX, topPos + 16, 3, 173, stripDark);

            // With no cards, the strip end and the add card sit at the top of the view.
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

    @Unique private int createBalloon$cardHeight(int idx) {
        List<ActionEntry> grp = createBalloon$customActions.get(idx);
        // One entry gives 46 px, and each extra entry adds 14. An empty group is also 46. For
        // example, 3 entries give 46 + 2*14 = 74.
        return 46 + Math.max(0, grp.size() - 1) * 14;
    }

    @Unique private int createBalloon$cardTotalHeight() {
        int h = 0;
        for (int i = 0; i < createBalloon$customActions.size(); i++) {
            // Each card adds a 10 px gap, including after the last one. Cards with 1 and 3 entries
            // total 56 + 84 = 140.
            h += createBalloon$cardHeight(i) + 10;
        }
        return h;
    }

    @Unique private String createBalloon$entrySummary(ActionEntry e) {
        if (e.mode == 1) {
            String itemName = "—";
            List<ConfigItem> allCfg = createBalloon$allConfigItems();
            // An out-of-range configIdx shows a dash instead of failing.
            if (e.configIdx >= 0 && e.configIdx < allCfg.size())
                itemName = Component.translatable(allCfg.get(e.configIdx).labelKey).getString();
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
        // e.action indexes ACTION_KEYS, so it must be in 0..5.
        String act = Component.translatable(createBalloon$ACTION_KEYS[e.action]).getString();
        // Rotation 0 shows a left arrow; any other value shows a right arrow.
        String dir = e.rotation == 0 ? "←" : "→";
        String val;
        if (e.signalMode == 2) val = Component.translatable("create_balloon.action_editor.all").getString();
        else if (e.signalMode == 1) val = e.intervalFrom + "-" + e.intervalTo;
        else val = String.valueOf(e.signal);
        return Component.translatable("create_balloon.action_editor.card_action").getString() + ":" + act + " " + dir + val;
    }

    @Unique
    private void createBalloon$renderCustomCards(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        float z = 800f;
        g.pose().pushPose();
        g.pose().translate(0, 0, z);
        try {
            Class<?> allGui = Class.forName("com.simibubi.create.foundation.gui.AllGuiTextures");
            Object cardLight   = allGui.getField("SCHEDULE_CARD_LIGHT").get(null);
            Object cardMedium  = allGui.getField("SCHEDULE_CARD_MEDIUM").get(null);
            Object cardDark    = allGui.getField("SCHEDULE_CARD_DARK").get(null);
            Object stripDark   = allGui.getField("SCHEDULE_STRIP_DARK").get(null);
            Object stripDotted = allGui.getField("SCHEDULE_STRIP_DOTTED").get(null);
            Object cardNew     = allGui.getField("SCHEDULE_CARD_NEW").get(null);

            int cardW = 195;
            int baseX = leftPos + 25;
            int railX = leftPos + 33;
            int viewTop = topPos + 25;
            int viewBottom = topPos + 189;
            int viewHeight = viewBottom - viewTop;
            int count = createBalloon$customActions.size();

            int contentHeight = createBalloon$cardTotalHeight();
            // The 22 px add row is included. With content 200 and view 164, maxScroll = 200 + 22 -
            // 164 = 58.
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

            Component pendingTip = null;

            createBalloon$drawCardLayer(g, railX, topPos + 16, 3, 173, stripDark);

            // Cards fully above the view still advance cardY so the ones below stay aligned. The
            // loop stops at the first card starting at or below viewBottom.
            int cardY = viewTop - (int) scroll;
            for (int i = 0; i < count; i++) {
                int cardH = createBalloon$cardHeight(i);
                int step = cardH + 10;
                if (cardY + cardH <= viewTop) { cardY += step; continue; }
                if (cardY >= viewBottom) break;

                // The dotted connector goes only between cards, 3 px above each card after the
                // first.
                if (i > 0) {
                    try {
                        int connectorY = cardY - 3;
                        stripDotted.getClass().getMethod("render", GuiGraphics.class, int.class, int.class)
                                .invoke(stripDotted, g, leftPos + 29, connectorY);
                    } catch (Exception e) {}
                }

                // The two light layers are offset by one pixel on each axis, so the corner pixels
                // stay uncovered. The dark inset and medium fill then go on top, and this order
                // must be kept.
                createBalloon$drawCardLayer(g, baseX + 0, cardY + 1, cardW,     cardH - 2, cardLight);
                createBalloon$drawCardLayer(g, baseX + 1, cardY + 0, cardW - 2, cardH,     cardLight);
                createBalloon$drawCardLayer(g, baseX + 1, cardY + 1, cardW - 2, cardH - 2, cardDark);
                createBalloon$drawCardLayer(g, baseX + 2, cardY + 2, cardW - 4, cardH - 4, cardMedium);

                List<ActionEntry> grp = createBalloon$customActions.get(i);
                int lineY = cardY + 4;
                int lineNo = 0;
                for (ActionEntry e : grp) {
                    g.drawString(font, createBalloon$entrySummary(e),
                            (float) (baseX + 14), (float) lineY, lineNo == 0 ? 0xFFFFFF : 0xFFC8C8C8, false);
                    lineY += 14; lineNo++;
                }

                int ebh = 18;
                int eby = cardY + cardH - ebh;
                int bw = 18, gap = 3;
                // Buttons are 18 px wide with 3 px gaps, placed right to left as delete, edit,
                // copy. With cardW 195: delX = baseX+176, edX = baseX+155, cpyX = baseX+134.
                int delX  = baseX + cardW - 1 - bw;
                int edX   = delX - bw - gap;
                int cpyX  = edX  - bw - gap;

                // Half-open hit boxes. A hovered icon is drawn shifted by 1 px.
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

                if (cHov || eHov || dHov) {
                    // Only one tooltip is kept. A later card or the add row overwrites an earlier
                    // one, and within a card copy wins over edit, then delete.
                    pendingTip = Component.translatable(cHov ? "create_balloon.action_editor.copy" : eHov ? "create_balloon.action_editor.edit" : "create_balloon.action_editor.delete");
                }

                cardY += step;
            }

            // contentHeight includes the trailing gap of the last card, so the add row starts 10
            // px below it.
            int botY = viewTop + contentHeight - (int) scroll;
            try {
                Object stripEnd = allGui.getField("SCHEDULE_STRIP_END").get(null);
                stripEnd.getClass().getMethod("render", GuiGraphics.class, int.class, int.class)
                        .invoke(stripEnd, g, leftPos + 29, botY);
                cardNew.getClass().getMethod("render", GuiGraphics.class, int.class, int.class)
                        .invoke(cardNew, g, leftPos + 43, botY);
                String tipText = Component.translatable("create_balloon.action_editor.add_hint").getString();
                // The scissor clips drawing but not the hit test, so hover also requires the add
                // row to overlap the view.
                boolean newHov = (botY + 22) > viewTop && botY < viewBottom
                        && mouseX >= leftPos + 43 && mouseX < leftPos + 238
                        && mouseY >= botY && mouseY < botY + 22;
                if (newHov) pendingTip = Component.literal(tipText);
            } catch (Exception e) {}

            g.disableScissor();

            // The tooltip draws after the scissor is disabled, so it is not clipped to the card
            // area.
            if (pendingTip != null) {
                g.renderTooltip(font, pendingTip, mouseX, mouseY);
            }
        } catch (Exception e) {
            createBalloon$LOGGER.error("renderCustomCards failed", e);
        } finally {
            // This repeats the disable for when an exception skipped the earlier one. It is
            // wrapped because it may already be disabled.
            try { g.disableScissor(); } catch (Exception e) {}
            g.pose().popPose();
        }
    }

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
            // The middle segment is always 18 px tall.
            drawStretched.invoke(null, g, x, y, w, 18, 0, middleTex);

            // Draw the start and end caps at the row's left and right edges.
            leftTex.getClass().getMethod("render", GuiGraphics.class, int.class, int.class)
                    .invoke(leftTex, g, x, y);
            // The end cap is drawn 2 px in from the row's right edge.
            rightTex.getClass().getMethod("render", GuiGraphics.class, int.class, int.class)
                    .invoke(rightTex, g, x + w - 2, y);
        } catch (Exception e) {
            // Reflection failed — fall back to no special background
        }
    }
}
