/*
 * Shows a player's portrait in a frame that switches between a regular and a VIP look, and opens
 * the player info dialog on click. Each setData overload copies the icon name, VIP flag and user
 * id from a chat, general or fight data model. The id is registered with the chat manager's
 * online-status tracker, and act polls that tracker every frame to show or hide a green indicator
 * in the top-right corner. The VIP badge overlay is built on the first VIP view and reused
 * afterwards.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.communication.ChatUserInfoModel;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.data.arena.IPlayerFightData;
import com.dralevia.zombieoutpost.logic.OnlineStatus;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialog;

public class PlayerCharacterAvatarWidget extends BasicCharacterAvatarWidget {

	/**
	 * When false, act stops updating the online indicator, which keeps the visibility it last had.
	 */
	private boolean onlineStatusReportingEnabled = true;

	protected String globalUserId;

	private Table vipOverlay;


	protected Table onlineStatusOverlay;

	public PlayerCharacterAvatarWidget () {
		// The field is read at click time, so the latest id is used; with no id set, a click does
		// nothing.
		setOnClick(() -> {
			if (globalUserId == null) {
				return;
			}
			GameUI.showDialog(PlayerInfoDialog.class).setData(globalUserId);
		});


		final Image image = new Image(Resources.getDrawable("ui/icons/ui-toggle-green-button"), Scaling.fit);
		// Fills the avatar and anchors a 40-unit icon, padded by 4, to the top-right corner; it
		// stays hidden until act finds the user online.
		onlineStatusOverlay = new Table();
		onlineStatusOverlay.setFillParent(true);
		final Cell<Image> expand = onlineStatusOverlay.add(image).expand().top().right();
		expand.size(40);
		expand.pad(4);
		onlineStatusOverlay.setVisible(false);
		addActor(onlineStatusOverlay);
	}

	/**
	 * Builds the animated badge, placed 46 units down and 21 right from the top-left; the outer
	 * table's negative padding of 5 lets it reach past the frame edges.
	 */
	private void initVipOverlay () {
		vipOverlay = new Table();
		vipOverlay.setFillParent(true);
		vipOverlay.pad(-5);
		final SpineActor actor = new SpineActor();
		actor.setFromAssetRepository("ui-vip-badge");
		actor.playAnimation("animation", true);
		actor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());

		Table wrapper = new Table();
		wrapper.setFillParent(true);

		wrapper.add(actor).expand().top().left().padTop(46).padLeft(21);

		vipOverlay.addActor(wrapper);
		wrapper.setZIndex(10);
	}

	protected void setUserId (String userId) {
		final OnlineStatus onlineStatus = API.get(ChatManager.class).getOnlineStatus();

		// An id is unregistered only when it is replaced by a different id or by null, but the new
		// id is registered again even when it equals the old one.
		if (globalUserId != null && !globalUserId.equals(userId)) {
			onlineStatus.unregister(globalUserId);
		}
		globalUserId = userId;

		if (globalUserId != null) {
			onlineStatus.register(userId);
		}
	}

	@Override
	public void act (float delta) {
		super.act(delta);

		if (this.onlineStatusReportingEnabled) {
			// With a null id the indicator is left as it is, so code that clears the id must hide
			// it itself.
			if (globalUserId != null) {
				final OnlineStatus onlineStatus = API.get(ChatManager.class).getOnlineStatus();

				onlineStatusOverlay.setVisible(onlineStatus.isOnline(globalUserId));
			}
		}

	}

	public void setData (ChatUserInfoModel chatUserInfoModel) {
		setIcon(chatUserInfoModel.getIcon());
		setVIP(chatUserInfoModel.isVip());
		this.setUserId(chatUserInfoModel.getGlobalUserId());
	}

	public void setData (PlayerGeneralData generalData) {
		setIcon(generalData.getCharacterName());
		setVIP(generalData.isVIP());
		this.setUserId(generalData.getUserId());
	}

	public void setData (IPlayerFightData playerFightData) {
		setIcon(playerFightData.getCharacter());
		setVIP(playerFightData.isVip());
		this.setUserId(playerFightData.getUserId());
	}

	protected void setIcon (String icon) {
		// Builds the drawable path from the character name, e.g. "mason" gives
		// "ui/icons/ui-chmini-mason", which is also the fallback passed for names with no
		// drawable.
		setIcon(Resources.getDrawable("ui/icons/ui-chmini-" + icon, Color.WHITE, "ui/icons/ui-chmini-mason"));
	}

	public void setOnlineStatusReportingEnabled (boolean onlineStatusReportingEnabled) {
		this.onlineStatusReportingEnabled = onlineStatusReportingEnabled;
	}

	protected void setRegularView () {
		setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.WHITE.getColor()));
		setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#49403d")));

		// Detaches the badge without dropping it, so a later setVipView re-adds the same instance.
		if (vipOverlay != null) vipOverlay.remove();
	}

	public void setVIP (boolean isVip) {
		if (isVip) {
			setVipView();
		} else {
			setRegularView();
		}
	}

	protected void setVipView () {
		setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#c6a5d8")));
		setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(ColorLibrary.WHITE.getColor()));

		if (vipOverlay == null) {
			initVipOverlay();
		}
		addActor(vipOverlay);
	}
}
