/*
 * Provides the base layout for activity chat rows: an avatar on the left, then a header with the
 * sender name at the left and a relative send time at the right, above a message box supplied by
 * the subclass. Unlike the title-based variant, it shows no title and formats the date itself.
 * setData feeds both this widget and the box. refresh resolves the sender through the ChatManager
 * user cache and refreshes the box.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.communication.ChatUserInfoModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityChatMessageDataModel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.communication.AChatMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activitynew.AChatActivityMessageBox;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWidget;
import com.dralevia.zombieoutpost.utils.TimeFormatter;

public abstract class AChatActivityWidget<T extends ActivityChatMessageDataModel<?>> extends AChatMessageWidget<T> {

	private final PlayerAvatarWidget avatarWidget;
	private final ILabel userNameLabel;
	private final ILabel sentDateLabel;
	protected final AChatActivityMessageBox<T> messageBox;

	public AChatActivityWidget() {
		avatarWidget = new PlayerAvatarWidget();
		userNameLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#4a403d"));
		sentDateLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#707070"));

		// getMessageBox and construct both run inside this constructor, before subclass fields are
		// initialised. messageBox must exist first because construct adds it to the layout.
		messageBox = getMessageBox();
		construct();
	}

	/**
	 * Overridable layout step; an override also runs before the subclass's own field initializers.
	 */
	protected void construct() {
		Table userInfo = new Table();
		userInfo.add(userNameLabel).expandX().left();
		userInfo.add(sentDateLabel).expandX().right();


		Table infoTable = new Table();
		infoTable.add(userInfo).growX().padLeft(8).padRight(8);
		infoTable.row();
		infoTable.add(messageBox).grow();

		top().left();
		add(avatarWidget).size(125);
		add(infoTable).width(1050).spaceLeft(30);
	}

	@Override
	public void setData(T messageDataModel, ChatClient.MessageData data) {
		super.setData(messageDataModel, data);
		messageBox.setData(messageDataModel, data);
	}

	@Override
	public void refresh() {
		super.refresh();

		String playerUid = messageData.getSender().getUid();

		ChatManager chatManager = API.get(ChatManager.class);
		// The cache must already hold an entry for the sender's uid, because the chain has no null
		// check.
		ChatUserInfoModel userInfoModel = chatManager.getUserCacheInfo(playerUid).getUserInfoModel();

		userNameLabel.setText(userInfoModel.getUserName());
		avatarWidget.setData(userInfoModel);
		messageBox.refreshData();
	}

	@Override
	public void refreshDateLabel() {
		// May be called before setData; the label then keeps its previous text.
		if (messageData == null) return;

		long timestamp = messageData.getTimestamp();
		// The text is relative to the moment of this call, so it only moves forward when this
		// method runs again.
		sentDateLabel.setText(TimeFormatter.timeAgo(timestamp));
	}

	protected abstract AChatActivityMessageBox<T> getMessageBox();
}
