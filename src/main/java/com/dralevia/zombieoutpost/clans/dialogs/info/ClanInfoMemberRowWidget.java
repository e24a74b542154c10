/*
 * Builds one clan member row and refills it from a ClanMemberData. The row holds a square avatar
 * box, the name with an optional title under it, a power count on a cloud backdrop, and a role
 * badge placed over the top edge. The constructor builds the layout once, and the class registers
 * itself with the widget pool so rows are reused. setData always calls setEmpty first, and
 * setEmpty clears both click handlers, so callers must attach handlers after setData. setEmpty
 * clears the title, badge and handlers, while the avatar, name and power are only replaced by the
 * next non-null setData.
 */
package com.dralevia.zombieoutpost.clans.dialogs.info;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.clans.ClanMemberData;
import com.dralevia.zombieoutpost.clans.ClanRole;
import com.dralevia.zombieoutpost.clans.ClanRoleBadgeWidget;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.arena.NameSpineCountWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.TitleWidget;

public class ClanInfoMemberRowWidget extends BorderedTable {

	public static final float HEIGHT = 230f;
	private static final float DEFAULT_SPACE = 40f;
	private static final float USERNAME_WIDTH = 300f;
	private static final float USERNAME_HEIGHT = 40f;
	private static final float TITLE_HEIGHT = 50f;
	private static final float POWER_WIDGET_WIDTH = 230f;
	private static final float POWER_SEGMENT_WIDTH = 420f;
	private static final float POWER_WIDGET_PAD_RIGHT = 52f;
	private static final float POWER_WIDGET_HEIGHT = 70f;
	private static final float INFO_TABLE_SPACE = 30f;
	private static final float AVATAR_PADDING_HORIZONTAL = 28f;
	private static final float AVATAR_PADDING_VERTICAL = 22f;

	private static final float ROLE_BADGE_WIDTH = 330f;
	private static final float ROLE_BADGE_HEIGHT = 110f;
	/**
	 * A negative top pad lifts the badge 25 units above the row's top edge, so it overlaps the
	 * border.
	 */
	private static final float ROLE_BADGE_PAD_TOP = -25f;

	/**
	 * Exposes the name cell so callers can change its 300x40 size or alignment after construction.
	 */
	public Cell<ILabel> getUsernameCell () {
		return usernameCell;
	}

	private final PlayerAvatarWidget avatarWidget;
	private final ILabel usernameLabel;
	private final TitleWidget titleWidget;
	private final NameSpineCountWidget powerWidget;
	private final Cell<ILabel> usernameCell;
	private final Cell<TitleWidget> titleCell;
	private final ClanRoleBadgeWidget roleWidget;

	static {
		// Runs once, when the class loads, so the widget pool can create new rows through the
		// no-argument constructor.
		Pooling.WIDGET_POOL.addPool(ClanInfoMemberRowWidget::new, ClanInfoMemberRowWidget.class);
	}

	public ClanInfoMemberRowWidget() {
		set(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.WHITE.getColor()), Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#2c2927")));

		// A pressed scale of 1 keeps the row at full size while it is pressed.
		setPressedScale(1f);

		avatarWidget = new PlayerAvatarWidget();
		// avatarWidget must be assigned before this call, because clearing the handlers also
		// clears the avatar's click.
		setOnPlayerClick(null);

		Table avatarTable = new Table();
		avatarTable.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#00000020")));
		avatarTable.add(avatarWidget).grow().pad(AVATAR_PADDING_VERTICAL, AVATAR_PADDING_HORIZONTAL, AVATAR_PADDING_VERTICAL, AVATAR_PADDING_HORIZONTAL);

		usernameLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());
		usernameLabel.setDynamic(true);
		// The name is cut off with an ellipsis once it passes the 300-unit width of its cell.
		usernameLabel.setEllipsis(true);
		usernameLabel.setAlignment(Align.left);

		titleWidget = new TitleWidget();

		Table infoTable = new Table();
		infoTable.defaults().space(INFO_TABLE_SPACE);

		usernameCell = infoTable.add(usernameLabel).width(USERNAME_WIDTH).height(USERNAME_HEIGHT).expandX().left();
		infoTable.row();
		// The cell is kept so setData can remove the title and collapse the row to zero height
		// when there is no valid title.
		titleCell = infoTable.add(titleWidget).height(TITLE_HEIGHT).expandX().left();

		powerWidget = new NameSpineCountWidget.Builder()
				.font(GameFont.STROKED_28)
				.iconPath("ui-power-icon")
				.animation("idle-static")
				.labelColor(ColorLibrary.WHITE.getColor())
				.build()
				.addSpine(80, 0.75f, 20f, 0f)
				.addCountLabel();
		powerWidget.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#4a3427")));
		// The count label takes all the width left beside the spine icon and keeps 25 units clear
		// on the right.
		powerWidget.getCountLabelCell().padRight(25f).growX();

		Table powerWidgetTable = new Table();
		powerWidgetTable.setBackground(Resources.getDrawable("ui-leaderboard-cloud", Color.valueOf("#00000020")));

		// The 230x70 power widget sits at the right of its 420-wide segment, 52 units in from the
		// edge.
		powerWidgetTable.add(powerWidget).expand().right().padRight(POWER_WIDGET_PAD_RIGHT).height(POWER_WIDGET_HEIGHT).width(POWER_WIDGET_WIDTH);

		roleWidget = new ClanRoleBadgeWidget(GameFont.STROKED_20);

		defaults().space(DEFAULT_SPACE);
		// Sets the width to 100% of the box's own height, so the avatar box stays square as it
		// grows to the row's height.
		add(avatarTable).growY().width(Value.percentHeight(1f, avatarTable));
		add(infoTable).growX().left();
		add(powerWidgetTable).growY().width(POWER_SEGMENT_WIDTH);

		UIUtils.wrap(roleWidget, this).size(ROLE_BADGE_WIDTH, ROLE_BADGE_HEIGHT).expand().top().padTop(ROLE_BADGE_PAD_TOP);

	}

	/**
	 * Sets the same runnable on the whole row and on the avatar; passing null clears both.
	 */
	public void setOnPlayerClick(Runnable onClick) {
		setOnRowClick(onClick);
		setOnAvatarClick(onClick);
	}

	public void setOnRowClick(Runnable onClick) {
		setOnClick(onClick);
	}

	public void setOnAvatarClick(Runnable onClick) {
		avatarWidget.setOnClick(onClick);
	}

	public void showRoleBadgeWidget(boolean visible) {
		roleWidget.setVisible(visible);
	}

	/**
	 * Resetting first stops the title or badge of the last member from carrying over to a reused
	 * row; a null input leaves the row in that cleared state.
	 */
	public void setData(ClanMemberData data) {
		setEmpty();

		if (data == null) return;

		avatarWidget.setUserId(data.getUserId());

		avatarWidget.setAvatar(data.getAvatarName());
		avatarWidget.setFrame(data.getFrameName());

		usernameLabel.setText(data.getName());

		// The title widget always gets the name, but GameData.isTitleValid decides whether the
		// cell shows it. An invalid title removes the actor and sets the height to 0, so only the
		// name line takes space.
		titleWidget.setData(data.getTitleName());
		if (GameData.isTitleValid(data.getTitleName())) {
			titleCell.setActor(titleWidget);
			titleCell.height(TITLE_HEIGHT);
		} else {
			titleCell.setActor(null);
			titleCell.height(0);
		}

		// A member with no role has its badge hidden rather than left showing the last role.
		ClanRole role = data.getRole();
		if (role != null) {
			roleWidget.setRole(role);
			showRoleBadgeWidget(true);
		} else {
			showRoleBadgeWidget(false);
		}

		powerWidget.setCount(data.getPower());
	}

	@Override
	public void setEmpty() {
		// The handlers are cleared here, so any click handler set before setData is lost.
		setOnRowClick(null);
		setOnAvatarClick(null);
		titleWidget.setData(null);
		titleCell.setActor(null);
		titleCell.height(0);
		showRoleBadgeWidget(false);
	}
}
