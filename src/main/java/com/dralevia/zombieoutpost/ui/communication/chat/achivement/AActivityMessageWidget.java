/*
 * Provides the base row layout for an activity chat message: an avatar on the left, and to its
 * right the sender name, an optional title and a message box supplied by the subclass. setData
 * passes the models to both this widget and the box. refresh looks up the sender's cached user
 * info by uid, fills the name and avatar, refreshes the box, and then shows the title or reserves
 * blank space. Date refreshing is left entirely to the message box.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.communication.ChatUserInfoModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityMessageDataModel;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.communication.AChatMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.TitleWidget;

@Deprecated
public abstract class AActivityMessageWidget<T extends ActivityMessageDataModel> extends AChatMessageWidget<T> {

	private static final float TITLE_HEIGHT = 50f;
	private static final float TITLE_TOP_SPACE = 10f;

	/**
	 * These keep rows with and without a title the same height. With a title: username pad 0, plus
	 * spacing 10, plus height 50, gives 60. Without one: pad 16, plus spacing 10, plus height 34,
	 * also gives 60.
	 */
	private static final float NO_TITLE_RESERVED_TITLE_HEIGHT = 34f;
	private static final float NO_TITLE_USERNAME_TOP_PAD = 16f;

	private static final GameFont TITLE_FONT = GameFont.STROKED_16;

	protected final PlayerAvatarWidget avatarWidget;
	protected final ActivityMessageBox<T> messageBox;

	private final ILabel usernameLabel;
	private final TitleWidget titleWidget;
	private final Cell<?> userNameCell;
	/**
	 * Kept so refresh can swap the title actor in and out of the same cell.
	 */
	private Cell<?> titleCell;

	public AActivityMessageWidget() {
		super();

		avatarWidget = new PlayerAvatarWidget();
		// This abstract call runs inside the base constructor, before subclass field initializers,
		// so implementations must not depend on their own instance fields.
		messageBox = getMessageBox();
		usernameLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#534e49"));
		titleWidget = new TitleWidget(TITLE_FONT);


		Table userInfo = new Table();
		userNameCell = userInfo.add(usernameLabel).expandX().left();
		userInfo.row();
		titleCell = userInfo.add(titleWidget).expandX().left();

		Table infoTable = new Table();
		infoTable.padLeft(10);
		infoTable.add(userInfo).growX();
		infoTable.row();
		// The box width matches the 1050 width given to infoTable below.
		infoTable.add(messageBox).width(1050).spaceLeft(30).spaceTop(15);

		left();
		// expandY with top keeps the avatar pinned to the top of a tall message, 10 below the
		// edge.
		add(avatarWidget).size(125).expandY().top().padTop(10);
		add(infoTable).width(1050).spaceLeft(30);
	}

	@Override
	public void refresh() {
		super.refresh();

		String playerUid = messageData.getSender().getUid();

		ChatManager chatManager = API.get(ChatManager.class);
		// The chained call has no null check, so the cache must already hold an entry for the
		// sender's uid.
		ChatUserInfoModel userInfoModel = chatManager.getUserCacheInfo(playerUid).getUserInfoModel();

		usernameLabel.setText(userInfoModel.getUserName());
		avatarWidget.setData(userInfoModel);
		messageBox.refreshData();

		String title = userInfoModel.getTitle();
		// An invalid or absent title removes the title actor but keeps the cell's height, so the
		// layout stays the same height.
		if (GameData.isTitleValid(title)) {
			userNameCell.padTop(0);
			titleCell.setActor(titleWidget).spaceTop(TITLE_TOP_SPACE).height(TITLE_HEIGHT);
			titleWidget.setData(title);
		} else {
			userNameCell.padTop(NO_TITLE_USERNAME_TOP_PAD);
			titleCell.setActor(null).height(NO_TITLE_RESERVED_TITLE_HEIGHT).spaceTop(TITLE_TOP_SPACE);
		}
	}

	@Override
	public void refreshDateLabel() {
		messageBox.refreshDateLabel();
	}

	@Override
	public void setData(T messageDataModel, ChatClient.MessageData data) {
		super.setData(messageDataModel, data);
		messageBox.setData(messageDataModel, data);
	}

	protected abstract ActivityMessageBox<T> getMessageBox();
}
