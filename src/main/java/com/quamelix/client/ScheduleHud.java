/*
 * Every post-GUI render frame, gathers the broadcast lines of each console from the caches in
 * ControllerIdHolder whose expiry game tick has not passed, and draws them centered low on the
 * screen at 1.5x scale. init must run once to register onRender. The titles list is shared scratch
 * state that is rebuilt each frame, and every 40th frame the cache sizes are logged.
 */
package com.quamelix.client;

import com.quamelix.ControllerIdHolder;
import com.quamelix.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * 定时播报（HUD）：在屏幕中央展示各控制台当前有效的播报文本。
 *
 * <p>模块说明：
 * - 仅在客户端渲染阶段读取缓存 {@code activeConsoleTexts/Until}，按有效期筛选后绘制；
 * - 只在无其它屏幕时显示。
 */
@OnlyIn(Dist.CLIENT)
public final class ScheduleHud {
	private ScheduleHud() {}

	/**
	 * Reused across frames: cleared and refilled on each render so lines from earlier frames never
	 * pile up.
	 */
	private static final List<String> titles = new ArrayList<>();
	/**
	 * Counts render calls, so the debug line fires on calls 0, 40, 80 and so on.
	 */
	private static int dbgTick = 0;

	/** 注册 HUD 渲染回调，仅在 GUI 渲染后绘制 */
	public static void init() { NeoForge.EVENT_BUS.addListener(ScheduleHud::onRender); }

	@SubscribeEvent
	static void onRender(RenderGuiEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || mc.player == null) return;
		// 仅在游戏中（无任何 Screen）时显示 HUD
		if (mc.screen != null) return;
		long now = mc.level.getGameTime();

		// 收集有效文本（多控制台）
		Map<BlockPos, List<String>> texts = ControllerIdHolder.getActiveConsoleTexts();
		Map<BlockPos, Long> until = ControllerIdHolder.getActiveConsoleTextsUntil();
		titles.clear();
		if (texts != null && until != null) {
			for (var e : texts.entrySet()) {
				var pos = e.getKey();
				List<String> list = e.getValue();
				if (list == null || list.isEmpty()) continue;
				Long u = until.get(pos);
				// Lines stay visible through their expiry tick: with u=1000, now=1000 still shows
				// and now=1001 skips. A console with no expiry entry is hidden.
				if (u == null || now > u) continue;
				titles.addAll(list);
			}
		}
		if ((dbgTick++ % 40) == 0) {
			long maxUntil = 0L; if (until != null) for (var l : until.values()) maxUntil = Math.max(maxUntil, l);
			DebugLog.log("HUD cacheTexts=%d cacheUntil=%d titles=%d now=%d maxUntil=%d", (texts==null?-1:texts.size()), (until==null?-1:until.size()), titles.size(), now, maxUntil);
		}
		if (titles.isEmpty()) return;

		// 绘制（居中显示，支持多行）
		GuiGraphics g = event.getGuiGraphics();
		int width = mc.getWindow().getGuiScaledWidth();
		int height = mc.getWindow().getGuiScaledHeight();
		float scale = 1.5f;
		int lineH = 16;
		// Coordinates are divided by scale because the pose is scaled next. For example, height
		// 240 gives 240*0.78/1.5=124 scaled units, which is about 186 screen pixels, i.e. 78%
		// down.
		int startY = (int) (height * 0.78 / scale);
		g.pose().pushPose();
		g.pose().scale(scale, scale, 1f);
		for (int i = 0; i < titles.size(); i++) {
			g.drawCenteredString(mc.font, Component.literal(titles.get(i)), (int) (width / scale / 2f), startY + i * lineH, 0xFFF4F0E6);
		}
		// Popping restores the pose so later HUD drawing is not scaled.
		g.pose().popPose();
	}
}
