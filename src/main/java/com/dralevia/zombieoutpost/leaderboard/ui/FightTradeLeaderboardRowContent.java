/*
 * Abstract row layout for fight and trade leaderboards that adds a player avatar and a title under
 * the name to the base row's rank, name and progress parts. initialize creates the avatar and
 * title, assemble lays out the row, and setData fills both widgets from player data or clears them
 * when given null.
 */
package com.dralevia.zombieoutpost.leaderboard.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.TitleWidget;

public abstract class FightTradeLeaderboardRowContent extends ALeaderboardRowContent {

    private static final float TITLE_HEIGHT = 55f;
    private static final float TITLE_TOP_PAD = 26f;
    private static final GameFont TITLE_FONT = GameFont.STROKED_20;

    protected PlayerAvatarWidget avatarWidget;
    protected TitleWidget titleWidget;

    public FightTradeLeaderboardRowContent(ARealmLeaderboardProgressWidget progressWidget) {
        super(progressWidget);
    }

    @Override
    protected void initialize() {
        // The avatar and title are created here because assemble adds them to the layout.
        super.initialize();
        avatarWidget = new PlayerAvatarWidget();
        titleWidget = new TitleWidget(TITLE_FONT);
    }

    @Override
    protected void assemble() {
        progressSegment.add(progressWidget).expandX().right().padRight(52f).padLeft(125f);

        Table userDataTable = new Table();
        userDataTable.add(nameLabel).left().size(500, 45);
        userDataTable.row();
        userDataTable.add(titleWidget).height(TITLE_HEIGHT).left().padTop(TITLE_TOP_PAD);

        // Spacing is set before any cell is added so that every cell in the row gets 40 units
        // between it and its neighbours.
        defaults().space(40f);
        // The progress segment is wrapped in first, so it comes before the rank, avatar and name
        // columns.
        UIUtils.wrap(progressSegment, this).width(500).pad(8f).right().fillY();
        add(rankWidgetWrapper).size(210, 204);
        add(avatarWidget).size(140, 140);
        add(userDataTable).expandX().left();

        bringBorderFront();
    }

    public void setData(PlayerGeneralData data) {
        // Null data clears exactly the four values that the full path sets, so no title, avatar or
        // frame from earlier data remains.
        if (data == null) {
            setEmptyData();
            return;
        }

        // Only the title and avatar are filled here; the name label is not touched.
        titleWidget.setData(data.getTitleName());
        avatarWidget.setUserId(data.getUserId());
        avatarWidget.setAvatar(data.getAvatarName());
        avatarWidget.setFrame(data.getFrameName());
    }

    protected void setEmptyData() {
        titleWidget.setData(null);
        avatarWidget.setUserId(null);
        avatarWidget.setAvatar(null);
        avatarWidget.setFrame(null);
    }
}
