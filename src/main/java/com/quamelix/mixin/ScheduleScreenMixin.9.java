package com.quamelix.mixin;

import com.quamelix.client.ActionEntry;
import com.simibubi.create.content.trains.schedule.ScheduleMenu;
import com.simibubi.create.content.trains.schedule.ScheduleScreen;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = ScheduleScreen.class, remap = false)
public abstract class ScheduleScreenMixin extends AbstractContainerScreen<ScheduleMenu> {

	@Unique private boolean createBalloon$actionEditorOpen = false;
	// Row mode (2 = text)
	@Unique private int createBalloon$editMode = 0;
	@Unique private int createBalloon$selectedAction = 0;
	@Unique private int createBalloon$selectedConfigIdx = 0;
	@Unique private boolean createBalloon$configEditActive = false;
	@Unique private String createBalloon$configEditBuf = "";
	/**
	 * Null until a value is entered or loaded from a row.
	 */
	@Unique private Object createBalloon$configInputValue = null;

	// Text mode
	@Unique private String  createBalloon$textValue = "";

	// Per-row edit state. loadEditRow/saveEditRow swap the active entry with the
	// row-level fields, so the editor works on one row (new) or many (existing group).
	@Unique private java.util.List<com.quamelix.client.EditRowData> createBalloon$editRows = null;
	@Unique private int createBalloon$activeRow = 0; // which editRows entry the active fields bind to

	@Unique private int createBalloon$editScroll = 0; // target scroll
	@Unique private double createBalloon$editScrollSmooth = 0.0; // smoothed scroll

	@Unique private int createBalloon$selectedRotation = 0;

	@Unique private int createBalloon$redstoneSignal = 1;
	@Unique private int createBalloon$signalMode     = 0;
	@Unique private int createBalloon$intervalFrom   = 1;
	@Unique private int createBalloon$intervalTo     = 15;

	// Custom actions list
	@Unique private List<List<ActionEntry>> createBalloon$customActions = new ArrayList<>();
	@Unique private int createBalloon$editActionIdx = -1; // -1=new, >=0=index

	// Whether the mouse is over one of the speed values, the heading labels or the env pair.
	@Unique private boolean createBalloon$isInEditArea(double mouseX, double mouseY) {
		int textY = createBalloon$sy(createBalloon$altBgY() + 206) + 2;
		// Centres of the four speed values, as two pairs placed 60px apart.
		int[] barCX = { createBalloon$sx(createBalloon$altBgX()+3+7),  createBalloon$sx(createBalloon$altBgX()+28+7),
				        createBalloon$sx(createBalloon$altBgX()+60+3+7), createBalloon$sx(createBalloon$altBgX()+60+28+7) };
		for (int i = 0; i < 4; i++) {
			int vx = barCX[i];
			// Text width scaled by 0.7. The hit box reaches 4px past each side of the centred
			// value.
			int tw = (int)(font.width(String.valueOf(createBalloon$getSpeedValue(i))) * 0.7f);
			if (mouseX >= vx - tw / 2 - 4 && mouseX <= vx + tw / 2 + 4
					&& mouseY >= textY + 1 && mouseY <= textY + 14) return true;
		}
		// Indices 4 and 5 select the two heading labels.
		for (int b = 4; b <= 5; b++) {
			float hs = createBalloon$hTurnScale();
			// Labels start 103 scaled pixels left of the centre and 24px above their row.
			int hx = createBalloon$hTurnCx() - (int)(103 * hs);
			int hy = createBalloon$hTurnCy(b) - 24;
			String label = createBalloon$hTurnLabel(b);
			int lw = (int)(font.width(label) * 0.7f);
			if (mouseX >= hx && mouseX <= hx + lw
					&& mouseY >= hy && mouseY <= hy + 8) return true;
		}
		int pl = createBalloon$envPairLeft(), pw = createBalloon$envPairWidth();
		int pt = createBalloon$envTop(), pb = createBalloon$envBottom();
		if (mouseX >= pl && mouseX <= pl + pw && mouseY >= pt && mouseY <= pb) return true;
		return false;
	}

	/** Current per-row data the row-level fields bind to. */
	@Unique private com.quamelix.client.EditRowData createBalloon$curEditRow() {
		if (createBalloon$editRows == null || createBalloon$editRows.isEmpty()) return null;
		// Clamps a stale activeRow into range, so it binds to the last row instead of throwing.
		return createBalloon$editRows.get(Math.max(0, Math.min(createBalloon$activeRow, createBalloon$editRows.size() - 1)));
	}

	/** Copy editRows[activeRow] into the row-level fields. */
	@Unique private void createBalloon$loadEditRow() {
		com.quamelix.client.EditRowData r = createBalloon$curEditRow();
		if (r == null) return;
		createBalloon$editMode = r.mode; createBalloon$selectedAction = r.action;
		createBalloon$selectedConfigIdx = r.configIdx; createBalloon$configInputValue = r.configVal;
		createBalloon$textValue = r.text;
		// Reset any in-progress inline edit so it does not carry over to the newly-active row.
		createBalloon$configEditActive = false; createBalloon$configEditBuf = "";
		// These are static fields in ControllerIdHolder, so an unfinished text edit would
		// otherwise leak into the next row.
		com.quamelix.ControllerIdHolder.textEditActive = false; com.quamelix.ControllerIdHolder.textEditBuf = "";
	}

	/** Store the row-level fields back into editRows[activeRow] before switching rows / finalizing. */
	@Unique private void createBalloon$saveEditRow() {
		com.quamelix.client.EditRowData r = createBalloon$curEditRow();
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
		// A null or empty list still counts as one row, so the primary row always has a place in
		// the layout.
		return createBalloon$editRows == null ? 1 : Math.max(1, createBalloon$editRows.size());
	}

	// Viewport for the scrolling secondary rows; rows are 20px apart.
	@Unique private int createBalloon$editViewTop() { return topPos + 115; }
	@Unique private int createBalloon$editViewH()   { return 64; }
	// maxScroll = max(0, (rows-1)*20 - viewH) — 0 with one secondary row, never negative.
	@Unique private int createBalloon$editMaxScroll() {
		int extra = Math.max(0, createBalloon$editRowCount() - 1);
		// Example: 5 rows gives 4 secondary rows, 80 - 64 = 16. With 4 rows, 60 - 64 clamps to 0.
		return Math.max(0, extra * 20 - createBalloon$editViewH());
	}
	// Absolute y of edit row i.
	@Unique private int createBalloon$editRowY(int i) {
		if (i == 0) return topPos + 65; // primary row, fixed
		// The smoothed value is clamped while it animates past either end. Example: i=3, s=16
		// gives topPos+115+40-16 = topPos+139.
		double s = Math.max(0.0, Math.min(createBalloon$editScrollSmooth, (double) createBalloon$editMaxScroll()));
		return (int)(createBalloon$editViewTop() + (i - 1) * 20 - s); // scrolling secondary row
	}
	// Fixed y of the second editor line.
	@Unique private int createBalloon$editRow2Y() { return topPos + 87; }
	// Add-row button; moves below the viewport once there is a secondary row.
	@Unique private int createBalloon$editAddY() {
		int n = createBalloon$editRowCount();
		if (n <= 1) return topPos + 115;                                   // no secondary rows
		// That is topPos+115+64+8 = topPos+187.
		return createBalloon$editViewTop() + createBalloon$editViewH() + 8; // 8px below viewport at 1+ secondary
	}
	// Editor box height: fixed for a single row, otherwise down to the add-row button
	// plus 4px bottom padding.
	@Unique private int createBalloon$editEditorH() {
		int n = createBalloon$editRowCount();
		if (n <= 1) return 100;
		// Example: (topPos+187+18+4) - (topPos+40) = 169.
		return (createBalloon$editAddY() + 18 + 4) - (topPos + 40);
	}

	/** Store the current editor rows into customActions and push them. */
	@Unique private void createBalloon$createActionEntry() {
		// Runs before the null check; with no rows it does nothing.
		createBalloon$saveEditRow(); // commit the active row's fields first
		if (createBalloon$editRows == null) return;
		java.util.ArrayList<ActionEntry> toAdd = new java.util.ArrayList<>();
		for (com.quamelix.client.EditRowData r : createBalloon$editRows) {
			ActionEntry e = new ActionEntry();
			e.mode = r.mode; e.action = r.action;
			// Rotation, signal mode, signal and interval come from the editor-level fields, so
			// every entry in a group gets the same values. Only mode, action, config and text
			// differ per row.
			e.rotation = createBalloon$selectedRotation;
			e.signalMode = createBalloon$signalMode; e.signal = createBalloon$redstoneSignal;
			e.intervalFrom = createBalloon$intervalFrom; e.intervalTo = createBalloon$intervalTo;
			e.configIdx = r.configIdx; e.configVal = r.configVal;
			e.text = r.text == null ? "" : r.text;
			toAdd.add(e);
		}
		// A stale or negative index falls through to append, so a saved edit is never lost.
		if (createBalloon$editActionIdx >= 0 && createBalloon$editActionIdx < createBalloon$customActions.size()) {
			createBalloon$customActions.set(createBalloon$editActionIdx, toAdd);
		} else {
			createBalloon$customActions.add(toAdd);
		}
		// Reset so the next save appends unless the editor is reopened on an existing group.
		createBalloon$editActionIdx = -1;
		createBalloon$pushActions();
	}

	/** Send customActions to the server and mirror them in ControllerIdHolder. */
	@Unique private void createBalloon$pushActions() {
		// Any failure is only logged; the local list is not rolled back.
		try {
			net.minecraft.core.BlockPos pos = com.quamelix.ControllerIdHolder.getConsolePos();
			net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
			// Without a console position or connection nothing is sent or mirrored, but
			// customActions keeps the local change.
			if (pos == null || mc == null || mc.getConnection() == null) return;
			net.minecraft.nbt.ListTag groups = ActionEntry.toGroups(createBalloon$customActions);
			mc.getConnection().send(new com.quamelix.network.ActionsUpdatePacket(pos, groups));
			com.quamelix.ControllerIdHolder.setConsoleSchedule(pos, groups);
			int txtRows = 0;
			for (net.minecraft.nbt.Tag gi : groups) {
				if (!(gi instanceof net.minecraft.nbt.ListTag)) continue;
				net.minecraft.nbt.ListTag group = (net.minecraft.nbt.ListTag) gi;
				for (net.minecraft.nbt.Tag ri : group) {
					if (ri instanceof net.minecraft.nbt.CompoundTag) {
						net.minecraft.nbt.CompoundTag row = (net.minecraft.nbt.CompoundTag) ri;
						// Counts only text-mode rows (mode 2) with non-empty text, and only for
						// the log line.
						if (row.getInt("mode") == 2 && !row.getString("text").isEmpty()) txtRows++;
					}
				}
			}
			com.quamelix.DebugLog.log("PUSH ACTIONS groups=%d textRows=%d pos=%s",
					createBalloon$customActions.size(), txtRows, pos.toShortString());
		} catch (Exception e) {
			com.quamelix.DebugLog.log("PUSH ACTIONS FAIL %s", e.toString());
		}
	}

	/** Load action at idx into the editor's per-row model (or default-init a new action). */
	@Unique private void createBalloon$openActionEditor(int idx) {
		createBalloon$editActionIdx = idx;
		createBalloon$editMode = 0;
		// Build the per-row model: every entry of the group becomes an editRows row.
		createBalloon$editRows = new java.util.ArrayList<>();
		createBalloon$activeRow = 0;
		if (idx >= 0 && idx < createBalloon$customActions.size()) {
			java.util.List<ActionEntry> grp = createBalloon$customActions.get(idx);
			// An empty group keeps the previous shared settings and yields no edit rows, so saving
			// it stores an empty group again.
			if (!grp.isEmpty()) { // sync row-level fields from the first entry
				// The shared settings are read from the first entry only; the other entries supply
				// just their per-row data.
				ActionEntry e0 = grp.get(0);
				createBalloon$selectedAction    = e0.action;
				createBalloon$selectedRotation  = e0.rotation;
				createBalloon$signalMode        = e0.signalMode;
				createBalloon$redstoneSignal    = e0.signal;
				createBalloon$intervalFrom      = e0.intervalFrom;
				createBalloon$intervalTo        = e0.intervalTo;
			}
			for (ActionEntry e : grp) createBalloon$editRows.add(new com.quamelix.client.EditRowData(
					e.mode, e.action, e.configIdx, e.configVal, e.text == null ? "" : e.text));
		} else { // new: default-init, one empty row
			createBalloon$selectedAction    = 0;
			createBalloon$selectedRotation  = 0;
			createBalloon$signalMode        = 0;
			createBalloon$redstoneSignal    = 1;
			createBalloon$intervalFrom      = 1;
			createBalloon$intervalTo        = 15;
			// A new row starts in mode 0 with no config value and empty text.
			createBalloon$editRows.add(new com.quamelix.client.EditRowData(0, 0, 0, null, ""));
		}
		createBalloon$actionEditorOpen = true;
		createBalloon$selectedConfigIdx = 0;
		createBalloon$configEditActive  = false;
		createBalloon$configEditBuf     = "";
		createBalloon$configInputValue  = null;
		createBalloon$initConfigValue();
		com.quamelix.ControllerIdHolder.textEditActive = false;
		com.quamelix.ControllerIdHolder.textEditBuf = "";
		createBalloon$textValue = "";
		createBalloon$editScroll = 0; createBalloon$editScrollSmooth = 0.0;
		// Runs last, so for an existing group the first row's mode, action, config index, config
		// value and text replace the resets above. For an empty group there is no row and those
		// resets stay.
		createBalloon$loadEditRow(); // mirror editRows[0] into the row-level fields
	}

}
