/*
 * Extends the role information dialog so its role widgets become selectable and an assign button
 * forwards the chosen role to the clans role manager. setData installs a click handler on every
 * role widget that deselects the others, marks the clicked one, and passes the user, the role and
 * the assign button to the role manager. It then preselects the member's current role through the
 * same steps. While the dialog is shown, OwnClanDataUpdatedEvent re-sends the current selection to
 * the role manager. The nested widget class marks selection with a glow layer drawn behind its
 * content.
 */
package com.dralevia.zombieoutpost.clans.dialogs.roles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.clans.ClanMemberData;
import com.dralevia.zombieoutpost.clans.ClanRole;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.events.OwnClanDataUpdatedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.LayerWidget;

public class ClanAssignRoleDialog extends ClanRoleInfoDialog implements EventListener {
	/**
	 * Last widget chosen by click or preselection; read later by the assign handler and the update
	 * handler.
	 */
	private SelectableClanRoleDescriptionWidget currentSelectedRoleWidget;
	private JuicyTextButton assignButton;
	/**
	 * Target of the latest setData; null after setEmpty, which makes the update handler return
	 * early.
	 */
	private String currentTargetUserId;

	public ClanAssignRoleDialog () {
		API.get(EventModule.class).registerEventListener(this);
	}

	@Override
	protected void constructContent (Table contentTable) {
		super.constructContent(contentTable);
		// Drops the inherited content cell's bottom padding so the button segment sits directly
		// under the role list.
		contentCell.padBottom(0);

		Table buttonSegment = constructButtonSegment();
		contentTable.row();
		contentTable.add(buttonSegment).growX().height(318);
	}

	private Table constructButtonSegment () {
		assignButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.STROKED_36, I18NKeys.ASSIGN_ROLE.getKey());

		Table buttonSegment = new Table();
		buttonSegment.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#bdada2")));
		buttonSegment.add(assignButton).size(461, 210);

		return buttonSegment;
	}

	@Override
	protected Class<? extends ClanRoleDescriptionWidget> getRoleDescriptionWidgetClass () {
		return SelectableClanRoleDescriptionWidget.class;
	}

	public void setData (ClanAssignRoleDialogData data) {
		// The inherited no-argument setData runs first, and the loop then reads the widgets from
		// roleDescriptionWidgetsContainer.
		setData();
		String userId = data.getUserId();
		currentTargetUserId = userId;
		ClanMemberData clanMemberData = ClansManager.get().getClanMemberDataByUserId(userId);
		SelectableClanRoleDescriptionWidget roleWidgetToSelect = null;

		for (ClanRoleDescriptionWidget roleDescriptionWidget : roleDescriptionWidgetsContainer.getWidgets()) {
			SelectableClanRoleDescriptionWidget selectableWidget = (SelectableClanRoleDescriptionWidget) roleDescriptionWidget;
			// Each handler captures this call's userId and its own widget, and every setData call
			// installs a fresh handler on every widget.
			selectableWidget.setOnClick(() -> {
				deselectAllRoleWidgets();
				selectableWidget.select();
				currentSelectedRoleWidget = selectableWidget;
				ClansManager.get().getClansRoleManager().onAssignRoleDialogRoleSelected(userId, selectableWidget.getClanRole(), assignButton);
			});

			// preselect the member's current role
			if (clanMemberData != null && clanMemberData.getRole() == selectableWidget.getClanRole()) {
				roleWidgetToSelect = selectableWidget;
			}
		}

		String userName = data.getUserName();
		// The role is read at click time, so the button uses the widget selected last; null is
		// passed if nothing was ever selected, for example when the member's data was not found.
		assignButton.setOnClick(() -> ClansManager.get().getClansRoleManager().onAssignRoleDialogAssignClick(
			userId, userName, currentSelectedRoleWidget == null ? null : currentSelectedRoleWidget.getClanRole(), assignButton));

		// Preselection repeats the click handler's steps so the role manager also sees the initial
		// role; if the member is missing or no widget matches the role, nothing is selected.
		if (roleWidgetToSelect != null) {
			deselectAllRoleWidgets();
			roleWidgetToSelect.select();
			currentSelectedRoleWidget = roleWidgetToSelect;
			ClansManager.get().getClansRoleManager().onAssignRoleDialogRoleSelected(userId, roleWidgetToSelect.getClanRole(), assignButton);
		}
	}

	private void deselectAllRoleWidgets () {
		for (ClanRoleDescriptionWidget roleWidget : roleDescriptionWidgetsContainer.getWidgets()) {
			((SelectableClanRoleDescriptionWidget) roleWidget).deselect();
		}
	}

	@Override
	public void setEmpty () {
		super.setEmpty();
		currentSelectedRoleWidget = null;
		currentTargetUserId = null;
		assignButton.visuallyDisable();
	}

	@EventHandler
	public void onOwnClanDataUpdated (OwnClanDataUpdatedEvent event) {
		// Skips the update while hidden, after setEmpty, or before the button exists.
		if (!isShown() || currentTargetUserId == null || assignButton == null) {
			return;
		}
		ClanRole selectedRole = currentSelectedRoleWidget == null ? null : currentSelectedRoleWidget.getClanRole();
		ClansManager.get().getClansRoleManager().onAssignRoleDialogRoleSelected(currentTargetUserId, selectedRole, assignButton);
	}

	public static class SelectableClanRoleDescriptionWidget extends ClanRoleInfoDialog.ClanRoleDescriptionWidget {
		/**
		 * Outline drawable used as the selection highlight; it is set untouchable so clicks reach
		 * the widget itself.
		 */
		private final LayerWidget glowLayer = new LayerWidget(Resources.getDrawable("ui-looting-skin-drop-outline-stoke-only"), 30);

		static {
			// Registers a factory with the widget pool so instances of this subclass can be
			// obtained by class.
			Pooling.WIDGET_POOL.addPool(SelectableClanRoleDescriptionWidget::new, SelectableClanRoleDescriptionWidget.class);
		}

		public SelectableClanRoleDescriptionWidget () {
			glowLayer.setTouchable(Touchable.disabled);
			glowLayer.setVisible(false);
			addActor(glowLayer);
			// toBack keeps the glow underneath the widget's other children.
			glowLayer.toBack();
		}

		public void select () {
			glowLayer.setVisible(true);
			bringRoleWidgetToFront();
		}

		public void deselect () {
			glowLayer.setVisible(false);
		}

		@Override
		public void setEmpty () {
			super.setEmpty();
			glowLayer.setVisible(false);
		}
	}

}
