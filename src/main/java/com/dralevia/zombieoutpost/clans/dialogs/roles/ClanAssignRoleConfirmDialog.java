/*
 * Shows a confirmation dialog before a clan member's role is changed. It fills two formatted
 * labels from ClanAssignRoleConfirmDialogData and runs a caller-supplied Runnable when Confirm is
 * pressed. Button state depends on two inputs: a network-busy flag set through setButtonsEnabled,
 * and, once both a target user and a role are known, a permission check against the clans role
 * manager. That check runs again on each OwnClanDataUpdatedEvent while the dialog is shown.
 * setData and setEmpty use the labels created in constructContent, so they must run after it.
 */
package com.dralevia.zombieoutpost.clans.dialogs.roles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.clans.ClanRole;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.events.OwnClanDataUpdatedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;

public class ClanAssignRoleConfirmDialog extends AUniversalDialog implements EventListener {
	private ILabel areYouSureLabel;
	private ILabel losePermissionsLabel;
	private JuicyTextButton cancelButton;
	private JuicyTextButton confirmButton;
	/**
	 * Callback for the Confirm button; replaced by setData or setOnConfirm and cleared by
	 * setEmpty, but kept across hide.
	 */
	private Runnable onConfirm;
	private String targetUserId;
	private ClanRole selectedRole;
	/**
	 * While true, both buttons are disabled whatever the permission check would say.
	 */
	private boolean networkBusy;

	public void setOnConfirm (Runnable onConfirm) {
		this.onConfirm = onConfirm;
	}

	/**
	 * The listener is registered at construction, so events arrive even before the first showing;
	 * the handler ignores them while the dialog is hidden.
	 */
	public ClanAssignRoleConfirmDialog () {
		API.get(EventModule.class).registerEventListener(this);
	}

	@Override
	protected String getDialogTitle () {
		return I18NKeys.ASSIGN_ROLE.getKey();
	}

	@Override
	protected void constructContent (Table contentTable) {
		Table mainContentSegment = constructMainContent();
		Table bottomContentSegment = constructBottomContent();

		contentTable.add(mainContentSegment);
		contentTable.row();
		contentTable.add(bottomContentSegment).growX().height(290);
	}

	private Table constructMainContent () {
		areYouSureLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#514543"), I18NKeys.ROLE_CHANGE_CONFIRMATION_TEXT.getKey());
		areYouSureLabel.setWrap(true);
		areYouSureLabel.setAlignment(Align.center);

		losePermissionsLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#e03333"), I18NKeys.ROLE_CHANGE_LOSE_PERMISSIONS_TEXT.getKey());
		losePermissionsLabel.setWrap(true);
		losePermissionsLabel.setAlignment(Align.center);

		Table loseAndAssignTable = new Table();
		{
			Table areYouSureTable = new Table();
			areYouSureTable.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1")));
			areYouSureTable.pad(64, 0, 64, 0);
			areYouSureTable.add(areYouSureLabel).width(1113);

			loseAndAssignTable.pad(120, 31, 30, 31);
			loseAndAssignTable.add(areYouSureTable).size(1258, 235);
			loseAndAssignTable.row();
			loseAndAssignTable.add(losePermissionsLabel).width(846).spaceTop(35);
		}

		return loseAndAssignTable;
	}

	private Table constructBottomContent () {
		cancelButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_50_20, GameFont.STROKED_28, I18NKeys.CANCEL.getKey());
		cancelButton.setOnClick(this::hide);
		confirmButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.STROKED_28, I18NKeys.CONFIRM.getKey());
		confirmButton.setOnClick(this::onConfirmClick);

		Table buttonTable = new Table();
		buttonTable.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#c9b9ad")));
		buttonTable.defaults().size(461f, 211f).space(71);
		buttonTable.add(cancelButton);
		buttonTable.add(confirmButton);

		return buttonTable;
	}

	/**
	 * Passing false marks the dialog busy and disables both buttons; passing true does not simply
	 * enable Confirm but falls through to the permission check.
	 */
	public void setButtonsEnabled (boolean enabled) {
		networkBusy = !enabled;
		applyButtonState();
	}

	/**
	 * Clearing the target, role and busy flag keeps a stale user or role from driving the
	 * permission check the next time the dialog opens.
	 */
	@Override
	public void hide () {
		targetUserId = null;
		selectedRole = null;
		networkBusy = false;
		super.hide();
	}

	@EventHandler
	public void onOwnClanDataUpdated (OwnClanDataUpdatedEvent event) {
		if (!isShown()) {
			return;
		}
		applyButtonState();
	}

	private void applyButtonState () {
		// Guards calls that arrive before constructContent has created the buttons.
		if (cancelButton == null || confirmButton == null) {
			return;
		}

		if (networkBusy) {
			cancelButton.disable();
			confirmButton.disable();
			return;
		}

		cancelButton.enable();

		// Confirm defaults to enabled, and the role manager is consulted only when both target and
		// role are set; for example, a known target with a null role still leaves Confirm enabled.
		boolean canConfirm = true;
		if (targetUserId != null && selectedRole != null) {
			canConfirm = ClansManager.get().getClansRoleManager().canAssignRole(targetUserId, selectedRole);
		}
		if (canConfirm) {
			confirmButton.enable();
		} else {
			confirmButton.disable();
		}
	}

	/**
	 * Null data, or a null user or role name, blanks the dialog through setEmpty instead. Both
	 * labels receive the same two format arguments, user name then role name, and the permission
	 * warning is shown only when the caller asks for it.
	 */
	public void setData (ClanAssignRoleConfirmDialogData data, boolean shouldShowLostPermissionMessage) {
		if (data == null) {
			setEmpty();
			return;
		}

		String userName = data.getUserName();
		String roleName = data.getRoleName();

		if (userName == null || roleName == null) {
			setEmpty();
			return;
		}

		targetUserId = data.getUserId();
		selectedRole = data.getSelectedRole();

		areYouSureLabel.format(userName, roleName);
		losePermissionsLabel.format(userName, roleName);
		losePermissionsLabel.setVisible(shouldShowLostPermissionMessage);

		onConfirm = data.getOnConfirm();
	}

	private void onConfirmClick () {
		if (onConfirm != null) {
			onConfirm.run();
		}
	}

	/**
	 * Also drops the callback and target, so pressing Confirm on a blanked dialog does nothing and
	 * the permission check falls back to enabled.
	 */
	private void setEmpty () {
		onConfirm = null;
		targetUserId = null;
		selectedRole = null;
		areYouSureLabel.format("", "");
		losePermissionsLabel.format("", "");
		losePermissionsLabel.setVisible(false);
	}
}
