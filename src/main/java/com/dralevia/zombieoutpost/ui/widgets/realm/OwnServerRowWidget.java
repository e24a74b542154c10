/*
 * Builds and fills a server-list row for a realm where the player already has a game account. The
 * row shows a top bar with the realm name and a last-login time, the character's avatar, username,
 * optional title and global level, and an overlay with a status badge and a "you" marker. It
 * reuses the base row's labels, badge cell and click-to-travel behaviour, but replaces the layout
 * in buildInner. setData runs the base logic first and, for own realms only, copies that realm's
 * game account data into the widgets and picks the current-realm or other-realm view.
 */
package com.dralevia.zombieoutpost.ui.widgets.realm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.gameauth.data.GameAccount;
import com.dralevia.engine.gameauth.data.GameAccountMeta;
import com.dralevia.engine.gameauth.data.UniversalAccount;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.realm.RealmDataModel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.GameAccountMetaManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.TitleWidget;

public final class OwnServerRowWidget extends ServerRowWidget {

	private ILabel lastLoggedInLabel;
	private ILabel usernameLabel;
	private TitleWidget titleWidget;
	private PlayerAvatarWidget avatarWidget;
	private Cell<TitleWidget> titleWidgetCell;
	private Image indicatorIcon;
	private ILabel youLabel;
	private Table ownServerIndicator;

	static {
		// Registers a factory so the widget pool can create rows of this class; ServersSegment
		// asks the pool for this class whenever a realm is flagged as own.
		Pooling.WIDGET_POOL.addPool(OwnServerRowWidget::new, OwnServerRowWidget.class);
	}

	@Override
	protected void initVariables () {
		super.initVariables();
		// The N_AGO key is the label's format template; setLoggedInTime later fills it through
		// format.
		lastLoggedInLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#5e8b4a"), I18NKeys.N_AGO.getKey());
		lastLoggedInLabel.setAlignment(Align.right);
		usernameLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#49403d"));
		usernameLabel.setEllipsis(true);
		usernameLabel.setAlignment(Align.left);
		titleWidget = new TitleWidget();
		avatarWidget = new PlayerAvatarWidget();

		youLabel = Labels.make(GameFont.BOLD_24, I18NKeys.YOU.getKey());
		indicatorIcon = new Image(Resources.getDrawable("ui-my-server-icon"), Scaling.fit);

		// Groups the "you" label and the server icon so setCurrentRealmView and setOtherRealmView
		// can switch them as one marker; it is placed bottom-right in the status overlay.
		ownServerIndicator = new Table();
		ownServerIndicator.add(youLabel);
		ownServerIndicator.add(indicatorIcon).spaceLeft(15);

	}

	@Override
	protected void buildInner (Table content) {
		// This override replaces the base layout, so it must call initVariables itself before the
		// construct methods read the fields; the super call inside initVariables also creates
		// nameLabel, globalLevelLabel and both badges.
		initVariables();

		Table mainInfoSegment = constructMainInfoSegment();
		mainInfoSegment.left();
		Table statusOverlay = constructStatusOverlay();
		Table topBar = constructTopBar();

		Table outerHolder = new Table();
		outerHolder.pad(10, 35, 15, 20).defaults().grow();
		outerHolder.add(mainInfoSegment);
		// Added as a plain child actor, not a cell, so the fill-parent overlay covers the padded
		// holder and draws the badge and marker on top of the main info.
		outerHolder.addActor(statusOverlay);

		content.add(topBar).growX();
		content.row();
		content.add(outerHolder).grow();
	}

	private Table constructTopBar () {
		Table table = new Table();
		table.pad(0, 50, 0, 30);
		table.defaults().growX().left();
		table.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#c2b8b0")));

		table.add(nameLabel).top().width(250);
		table.add(lastLoggedInLabel);

		return table;
	}

	@Override
	protected Table constructMainInfoSegment () {

		Table userTitleLevelHolder = new Table();
		userTitleLevelHolder.defaults().expandX().left();

		userTitleLevelHolder.add(usernameLabel).width(300f);
		userTitleLevelHolder.row();
		// An empty cell is reserved for the title; setTitle either puts the title widget into it
		// or shrinks it to nothing for each account.
		titleWidgetCell = userTitleLevelHolder.add();
		userTitleLevelHolder.row();
		userTitleLevelHolder.add(globalLevelLabel).spaceTop(10);

		Table content = new Table();
		content.add(avatarWidget).size(120);
		content.add(userTitleLevelHolder).spaceLeft(30);

		return content;
	}

	@Override
	protected Table constructStatusOverlay () {
		Table statusOverlay = new Table();
		statusOverlay.setFillParent(true);
		statusOverlay.defaults().right().expand().pad(10);
		// Assigns the inherited badgeCell so the base update() can swap the full and new badges
		// into this layout.
		badgeCell = statusOverlay.add().minWidth(170).height(46).top();
		statusOverlay.row();
		statusOverlay.add(ownServerIndicator).bottom();
		return statusOverlay;
	}

	@Override
	public void setData (RealmDataModel data) {
		// The base call stores the model, sets the short realm name and badge, and disables touch
		// for the realm the player is on; everything below applies to own realms only.
		super.setData(data);

		if (!data.isOwn()) {
			return;
		}

		UniversalAccount universalAccount = API.get(SaveData.class).getUniversalAccount();
		String currentGameAccountId = API.get(SaveData.class).getUniversalAccount().getCurrentGameAccountId();

		// Realm of the game account the player is currently playing, used to tell whether this row
		// is that realm.
		String playerAccountRealmID = universalAccount.findCurrentGameAccount(currentGameAccountId).getRealmId();


		// we want to find what our character name is for this realm
		for (GameAccount account : universalAccount.getGameAccounts()) {
			// Only the first account on this realm is used because of the break; if none matches,
			// the account-specific labels are left unchanged.
			if (account.getRealmId().equals(data.getRealmId())) {
				setGameAccount(account);
				break;
			}
		}

		boolean playerIsHere = data.getRealmId().equals(playerAccountRealmID);
		if (playerIsHere) {
			setCurrentRealmView();
		} else {
			setOtherRealmView();
		}
		// Writes the result back into the model so other code reading the realm data sees which
		// realm is current.
		data.getRealmInjectableData().setCurrent(playerIsHere);
	}

	private void setGameAccount (GameAccount account) {
		GameAccountMeta metaV2 = account.getMeta();
		// Level, avatar, frame and title come from the per-account meta looked up by account id,
		// while username and save time come from the account's own meta.
		GameAccountMetaManager.IOGameAccountMeta meta = GameAccountMetaManager.getIOGameAccountMeta(account.getGameAccountId());

		setGlobalLevel(meta.getGlobalLevel());
		setAvatar(meta.getAvatar());
		setFrame(meta.getFrame());
		setTitle(meta.getTitle());

		setUsernameLabel(metaV2.getUsername());

		long latestSaveTime = metaV2.getLatestSaveTime();
		setLoggedInTime(latestSaveTime);

		// The latest save time is also stored on the realm data as its last-login value.
		data.getRealmInjectableData().setLastLoggedIn(latestSaveTime);
	}

	private void setUsernameLabel (String username) {
		this.usernameLabel.setText(username);
	}

	private void setAvatar (String avatar) {
		this.avatarWidget.setAvatar(avatar);
	}

	private void setFrame (String frame) {
		this.avatarWidget.setFrame(frame);
	}

	private void setTitle (String title) {
		this.titleWidget.setData(title);
		// With a null or empty title the cell loses its actor, spacing and size, so the level
		// label moves up under the username.
		if (title == null || title.isEmpty()) {
			this.titleWidgetCell.setActor(null).spaceTop(0).size(0);
			return;
		}
		this.titleWidgetCell.setActor(this.titleWidget).height(75).width(600).spaceTop(10);
	}

	private void setGlobalLevel (int globalLevel) {
		globalLevelLabel.format(GameData.get().getFormattedLevelNumber(globalLevel));
	}

	private void setLoggedInTime (long lastLoginTime) {
		long currentTime = API.get(PlatformUtils.class).Misc().currentTimeMillis();
		// Milliseconds are turned into whole seconds before formatting, e.g. now 1,000,090,000 and
		// last save 1,000,000,000 give 90,000 ms, so 90 seconds.
		long diff = (currentTime - lastLoginTime) / 1000;
		int secondsTilNow = (int)diff;
		String timeDifference = MiscUtils.formatSeconds(secondsTilNow).toString();
		lastLoggedInLabel.format(timeDifference);

	}

	/**
	 * On the current realm the "ago" text is hidden and the green "you" label with the icon is
	 * shown.
	 */
	private void setCurrentRealmView () {
		indicatorIcon.setVisible(true);
		lastLoggedInLabel.setVisible(false);
		youLabel.setColor(Color.valueOf("#5e8b4a"));
		youLabel.setVisible(true);
	}

	/**
	 * On another own realm only the last-login text is visible.
	 */
	private void setOtherRealmView() {
		indicatorIcon.setVisible(false);
		lastLoggedInLabel.setVisible(true);
		youLabel.setVisible(false);
	}

}
