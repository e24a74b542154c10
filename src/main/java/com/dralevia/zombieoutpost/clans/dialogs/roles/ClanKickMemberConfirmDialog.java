/*
 * Asks the player to confirm kicking a clan member. It formats the target's name into one label
 * and runs a caller-supplied Runnable when Confirm is pressed. Button state combines a
 * network-busy flag set through setButtonsEnabled with a static ClansRoleManager.canKickMember
 * check for the stored target. That check runs again on each OwnClanDataUpdatedEvent while the
 * dialog is shown. hide clears the target and busy flag, but the callback is set only through
 * setOnConfirm and survives hide.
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
import com.dralevia.zombieoutpost.clans.ClansRoleManager;
import com.dralevia.zombieoutpost.events.OwnClanDataUpdatedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;

public class ClanKickMemberConfirmDialog extends AUniversalDialog implements EventListener {
	private ILabel areYouSureLabel;
	private JuicyTextButton cancelButton;
	private JuicyTextButton confirmButton;
	private Runnable onConfirm;
	private String targetUserId;
	/**
	 * While true, both buttons are disabled whatever the kick permission says.
	 */
	private boolean networkBusy;

	public void setOnConfirm (Runnable onConfirm) {
		this.onConfirm = onConfirm;
	}

	public ClanKickMemberConfirmDialog () {
		// Registered from construction on; the handler returns early while the dialog is hidden.
		API.get(EventModule.class).registerEventListener(this);
	}

	@Override
	protected String getDialogTitle () {
		return I18NKeys.KICK.getKey();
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
		areYouSureLabel = Labels.make(GameFont.BOLD_28, I18NKeys.CLAN_KICK_PLAYER_CONFIRMATION_TEXT.getKey());
		areYouSureLabel.setWrap(true);
		areYouSureLabel.setAlignment(Align.center);

		Table areYouSureTable = new Table();
		areYouSureTable.pad(200, 98, 200, 98);
		areYouSureTable.add(areYouSureLabel).width(1110);

		return areYouSureTable;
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
	 * The target id is stored even when the name is null, so the kick check still uses it; only
	 * the label is blanked in that case.
	 */
	public void setData (String targetUserName, String targetUserId) {
		this.targetUserId = targetUserId;
		if (targetUserName == null) {
			setEmpty();
		} else {
			areYouSureLabel.format(targetUserName);
		}
	}

	/**
	 * Passing true does not force Confirm on; it falls through to the kick permission check.
	 */
	public void setButtonsEnabled (boolean enabled) {
		networkBusy = !enabled;
		applyButtonState();
	}

	@Override
	public void hide () {
		// Resetting the target lets a later showing without setData fall back to an enabled
		// Confirm instead of checking a stale member.
		targetUserId = null;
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
		if (cancelButton == null || confirmButton == null) {
			return;
		}

		if (networkBusy) {
			cancelButton.disable();
			confirmButton.disable();
			return;
		}

		cancelButton.enable();

		// With no target, Confirm stays enabled; otherwise the static check decides, so a false
		// result leaves Cancel enabled and Confirm disabled.
		boolean canConfirm = true;
		if (targetUserId != null) {
			canConfirm = ClansRoleManager.canKickMember(targetUserId);
		}
		if (canConfirm) {
			confirmButton.enable();
		} else {
			confirmButton.disable();
		}
	}

	private void onConfirmClick () {
		if (onConfirm != null) {
			onConfirm.run();
		}
	}

	/**
	 * Only the label is blanked here; the callback and the target id stay as they were.
	 */
	private void setEmpty () {
		areYouSureLabel.format("");
	}
}
