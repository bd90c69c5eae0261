/*
 * Read-only modal panel listing the effective balloon configuration. Rows are built once in the
 * constructor, from the local overrides in ControllerIdHolder when local config is enabled and
 * otherwise from ModConfigs; the gyro omega, damping, authority and yaw-damping rows and the
 * log-level row always come from ModConfigs. render and mouseClicked each recompute the same panel
 * geometry from rows.length, so the click areas match the drawn buttons only while both stay
 * identical. Confirm closes every screen, back returns to the parent screen, and ESC also closes.
 */
package com.quamelix.client;

import com.quamelix.ControllerIdHolder;
import com.quamelix.ModConfigs;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 客户端只读：设置总览。列出当前生效的配置值并提供确认/返回按钮。
 *
 * <p>模块说明：
 * - 仅展示现有生效配置，不做编辑；
 * - 启用本地配置时优先显示本地值，否则显示 {@link ModConfigs} 中的值；
 * - 启用本地配置时顶部标注“本地”，底部提供“确认(关闭)/返回(上级)”双按钮。</p>
 */
public final class SettingsOverviewScreen extends Screen {
	private static final int BRASS = 0xFFD5C368;
	private static final int BRASS_DARK = 0xFF8A6B4A;
	private static final int PANEL_W = 280;
	private static final int ROW_H = 15;

	private final Screen parent;
	/**
	 * Fixed at construction, so config changes made while the screen is open are not reflected
	 * until it is reopened.
	 */
	private String[][] rows; // pairs of key,value

	public SettingsOverviewScreen(Screen parent) {
		super(Component.literal("设置总览"));
		this.parent = parent;
		buildRows();
	}

	/**
	 * Whole values below 1e9 print with no decimals, e.g. 12.0 gives "12". Anything else gets one
	 * decimal, e.g. 2.5 gives "2.5", and a whole 5e9 gives "5000000000.0".
	 */
	private String fmt(double v) { return (v == Math.floor(v) && Math.abs(v) < 1e9) ? String.format("%.0f", v) : String.format("%.1f", v); }

	private void buildRows() {
		// Read once, so every overridable row comes from the same source.
		boolean loc = ControllerIdHolder.isLocalConfigEnabled();
		String on = Component.translatable("create_balloon.config.on").getString();
		String off = Component.translatable("create_balloon.config.off").getString();
		rows = new String[][]{
				{ t("config.create_balloon.lift_power"), fmt(loc ? ControllerIdHolder.getLocalLiftPower() : ModConfigs.LIFT_FORCE.get()) },
				{ t("config.create_balloon.ascend_speed"), fmt(loc ? ControllerIdHolder.getLocalAscendSpeed() : ModConfigs.ASCEND_SPEED.get()) },
				{ t("config.create_balloon.descend_speed"), fmt(loc ? ControllerIdHolder.getLocalDescendSpeed() : ModConfigs.DESCEND_SPEED.get()) },
				{ t("config.create_balloon.forward_speed"), fmt(loc ? ControllerIdHolder.getLocalForwardSpeed() : ModConfigs.FORWARD_SPEED.get()) },
				{ t("config.create_balloon.backward_speed"), fmt(loc ? ControllerIdHolder.getLocalBackwardSpeed() : ModConfigs.BACKWARD_SPEED.get()) },
				{ t("config.create_balloon.turn_left_speed"), fmt(loc ? ControllerIdHolder.getLocalTurnLeftSpeed() : ModConfigs.TURN_LEFT_SPEED.get()) },
				{ t("config.create_balloon.turn_right_speed"), fmt(loc ? ControllerIdHolder.getLocalTurnRightSpeed() : ModConfigs.TURN_RIGHT_SPEED.get()) },
				{ t("config.create_balloon.gyro_enabled"), (loc ? ControllerIdHolder.isLocalGyroEnabled() : ModConfigs.GYRO_ENABLED.get()) ? on : off },
				{ t("config.create_balloon.gyro_strength"), fmt(loc ? ControllerIdHolder.getLocalGyroStrength() : ModConfigs.GYRO_STRENGTH.get()) },
				{ t("config.create_balloon.gyro_omega"), fmt(ModConfigs.GYRO_OMEGA.get()) },
				{ t("config.create_balloon.gyro_damping"), fmt(ModConfigs.GYRO_DAMPING.get()) },
				{ t("config.create_balloon.gyro_authority"), fmt(ModConfigs.GYRO_AUTHORITY.get()) },
				{ t("config.create_balloon.gyro_yaw_damping"), fmt(ModConfigs.GYRO_YAW_DAMPING.get()) },
				{ t("config.create_balloon.log_level"), String.valueOf(ModConfigs.LOG_LEVEL.get().ordinal()) },
		};
	}
	private String t(String key) { return Component.translatable(key).getString(); }

	/**
	 * Returning false keeps the game running while the panel is open.
	 */
	@Override public boolean isPauseScreen() { return false; }

	@Override
	public void render(GuiGraphics g, int mx, int my, float pt) {
		int px = (this.width - PANEL_W) / 2;
		int listH = rows.length * ROW_H;
		// Height is a 24-pixel header (title plus divider at 22), the rows, and a 30-pixel button
		// strip. With 14 rows: 24+210+30=264.
		int panelH = 24 + listH + 30; // +30 button
		// Centers the panel vertically; on a screen shorter than the panel, py goes negative and
		// the top is cut off.
		int py = (this.height - panelH) / 2;
		g.fill(0, 0, this.width, this.height, 0x88000000);
		// frame
		g.fill(px - 2, py - 2, px + PANEL_W + 2, py + panelH + 2, BRASS_DARK);
		g.fill(px, py, px + PANEL_W, py + panelH, 0xCC141414);
		g.fill(px, py + 22, px + PANEL_W, py + 23, 0x66D5C368);
		// title
		g.drawString(font, Component.translatable("create_balloon.settings_overview.title").getString(), px + 8, py + 6, BRASS);
		if (ControllerIdHolder.isLocalConfigEnabled()) {
			// Right-aligned by subtracting the label's own width from the right padding edge.
			g.drawString(font, Component.translatable("create_balloon.settings_overview.local").getString(), px + PANEL_W - 8 - font.width(Component.translatable("create_balloon.settings_overview.local").getString()), py + 6, 0xFF55AA55);
		}
		// rows
		for (int i = 0; i < rows.length; i++) {
			// Rows begin 26 below the panel top, just under the divider line at 22–23.
			int ry = py + 26 + i * ROW_H;
			// Highlights the row under the cursor by y alone; x is not checked.
			if (my >= ry && my < ry + ROW_H) g.fill(px + 4, ry, px + PANEL_W - 4, ry + ROW_H, 0x1AFFFFFF);
			g.drawString(font, rows[i][0], px + 10, ry + 3, 0xFFDDDDDD);
			// The value is right-aligned 10 pixels in from the panel's right edge.
			g.drawString(font, rows[i][1], px + PANEL_W - 10 - font.width(rows[i][1]), ry + 3, BRASS);
		}
		// buttons
		int btnY = py + panelH - 26;
		int btnW = 90;
		int btnH = 16;
		// Hover bounds are inclusive on both edges, matching the click test in mouseClicked.
		boolean overExit = mx >= px + 20 && mx <= px + 20 + btnW && my >= btnY && my <= btnY + btnH;
		boolean overBack = mx >= px + PANEL_W - 20 - btnW && mx <= px + PANEL_W - 20 && my >= btnY && my <= btnY + btnH;
		// 确认(关闭)
		g.fill(px + 20, btnY, px + 20 + btnW, btnY + btnH, overExit ? 0x55D5C368 : 0x22D5C368);
		g.fill(px + 20, btnY, px + 20 + btnW, btnY + 1, BRASS);
		g.drawString(font, Component.translatable("create_balloon.settings_overview.confirm").getString(), px + 26, btnY + 3, overExit ? BRASS : 0xFFC0C0C0);
		// 返回(上级)
		g.fill(px + PANEL_W - 20 - btnW, btnY, px + PANEL_W - 20, btnY + btnH, overBack ? 0x44FFFFFF : 0x11000000);
		g.fill(px + PANEL_W - 20 - btnW, btnY, px + PANEL_W - 20, btnY + 1, 0x888A6B4A);
		g.drawString(font, Component.translatable("create_balloon.settings_overview.back").getString(), px + PANEL_W - 16 - btnW, btnY + 3, overBack ? 0xFFFFFFFF : 0xFF909090);
	}

	@Override public boolean mouseClicked(double mx, double my, int btn) {
		// Only the left button is handled here; other buttons go to default handling.
		if (btn != 0) return super.mouseClicked(mx, my, btn);
		int px = (this.width - PANEL_W) / 2;
		int listH = rows.length * ROW_H;
		int panelH = 24 + listH + 30;
		int py = (this.height - panelH) / 2;
		int btnY = py + panelH - 26;
		int btnW = 90;
		int btnH = 16;
		// Same geometry as render; any layout change there must be repeated here or clicks will
		// miss the buttons.
		if (my >= btnY && my <= btnY + btnH) {
			if (mx >= px + 20 && mx <= px + 20 + btnW) { // exit
				// Passing null closes all screens instead of returning to the parent.
				this.minecraft.setScreen(null); return true;
			}
			if (mx >= px + PANEL_W - 20 - btnW && mx <= px + PANEL_W - 20) { // back
				this.minecraft.setScreen(parent); return true;
			}
		}
		return super.mouseClicked(mx, my, btn);
	}

	@Override public boolean keyPressed(int key, int scan, int mod) {
		// 256 is the GLFW escape key; it closes outright, unlike the back button.
		if (key == 256) { this.minecraft.setScreen(null); return true; } // ESC：关闭而非返回
		return super.keyPressed(key, scan, mod);
	}
}
