/*
 * Builds one clan member list row: a square avatar on a tinted background, the ellipsized
 * username, a power counter on a cloud backdrop, and a role badge overlaid at the top. setData
 * fills the row from ClanMemberData after calling setEmpty, which clears both click handlers and
 * hides the badge, so callers must attach click handlers after setData. The class registers itself
 * with the widget pool when it loads.
 */
package com.dralevia.zombieoutpost.clans.pages;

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
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.arena.NameSpineCountWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.TitleWidget;

public class ClanMemberRowWidget extends BorderedTable {

    static {
        Pooling.WIDGET_POOL.addPool(ClanMemberRowWidget::new, ClanMemberRowWidget.class);
    }

    protected final PlayerAvatarWidget avatarWidget;
    protected final ILabel usernameLabel;

    private final TitleWidget titleWidget;
    protected final NameSpineCountWidget powerWidget;
    protected final Table powerSegment;
    private final ClanRoleBadgeWidget roleWidget;

    /**
     * Assigned in constructInfoTable and exposed so callers can change the username column's
     * layout.
     */
    private Cell<ILabel> usernameCell;

    public TitleWidget getTitleWidget() {
        return titleWidget;
    }

    public Cell<ILabel> getUsernameCell() {
        return usernameCell;
    }

    public ClanMemberRowWidget() {
        set(
                Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.WHITE.getColor()),
                Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#2c2927"))
        );
        setPressedScale(1f);

        avatarWidget = new PlayerAvatarWidget();
        // Must come after the avatar is created, because this also sets the avatar's click handler
        // through avatarWidget.
        setOnPlayerClick(null);

        Table avatarSection = new Table();
        avatarSection.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#00000020")));

        avatarSection.add(avatarWidget).grow().pad(28, 30, 28, 30);

        usernameLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());
        usernameLabel.setEllipsis(true);
        usernameLabel.setAlignment(Align.left);

        titleWidget = new TitleWidget();

        Table infoTable = constructInfoTable();
        // powerWidget must be assigned before constructPowerSegment, which adds this.powerWidget
        // to the segment.
        powerWidget = createPowerWidget();
        powerSegment = constructPowerSegment();
        roleWidget = new ClanRoleBadgeWidget(GameFont.STROKED_20);

        defaults().space(40);

        // Width is 100 percent of the section's own height, which keeps the avatar section square
        // as the row height changes.
        add(avatarSection).growY().width(Value.percentHeight(1, avatarSection));
        add(infoTable).growX().left();
        add(powerSegment).growY().width(480);

        // The badge is layered over the row rather than placed in a cell, pinned to the top and
        // raised 20 above the top edge.
        UIUtils.wrap(roleWidget, this).size(357, 136).expand().top().padTop(-20);
    }

    public Table constructInfoTable() {
        Table table = new Table();
        table.defaults().space(20);

        // A fixed 500 width lets ellipsis trim long names instead of widening the row.
        usernameCell = table.add(usernameLabel).width(500).expandX().left();

        return table;
    }

    /**
     * Sets the same runnable on the row and the avatar; setOnRowClick and setOnAvatarClick give
     * them different actions.
     */
    public void setOnPlayerClick(Runnable onPlayerClick) {
        setOnRowClick(onPlayerClick);
        setOnAvatarClick(onPlayerClick);
    }

    public void setOnRowClick(Runnable onPlayerClick) {
        setOnClick(onPlayerClick);
    }

    public void setOnAvatarClick(Runnable onAvatarClick) {
        avatarWidget.setOnClick(onAvatarClick);
    }

    private NameSpineCountWidget createPowerWidget() {
        NameSpineCountWidget nameSpineCountWidget = new NameSpineCountWidget.Builder()
                .font(GameFont.STROKED_28)
                .iconPath("ui-power-icon")
                .animation("idle-static")
                .labelColor(ColorLibrary.WHITE.getColor())
                .build()
                .addSpine(80, 0.75f, 20, 0)
                .addCountLabel();
        nameSpineCountWidget.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#4a3427")));

        // The count label takes the remaining width, with 25 of right padding from the background
        // edge.
        nameSpineCountWidget.getCountLabelCell().padRight(25).growX();

        return nameSpineCountWidget;
    }

    private Table constructPowerSegment() {
        Table powerSegment = new Table();
        powerSegment.setBackground(Resources.getDrawable("ui-leaderboard-cloud", Color.valueOf("#00000020")));

        // The 230 by 70 power counter is pushed to the right of the cloud, 52 from its right edge.
        powerSegment.add(this.powerWidget).expand().right().padRight(52).height(70).width(230);

        return powerSegment;
    }

    public void showRoleBadgeWidget(boolean show) {
        roleWidget.setVisible(show);
    }

    public void setData(ClanMemberData data) {

        setEmpty();

        if (data == null) return;

        avatarWidget.setUserId(data.getUserId());
        avatarWidget.setAvatar(data.getAvatarName());
        avatarWidget.setFrame(data.getFrameName());

        usernameLabel.setText(data.getName());

        titleWidget.setData(data.getTitleName());

        final ClanRole clanRole = data.getRole();

        // The badge shows only for members with a role; a null role keeps it hidden.
        if (clanRole != null) {
            roleWidget.setRole(clanRole);
            showRoleBadgeWidget(true);
        } else {
            showRoleBadgeWidget(false);
        }

        powerWidget.setCount(data.getPower());
    }

    @Override
    public void setEmpty() {
        // Only the click handlers and the badge visibility are reset here.
        setOnRowClick(null);
        setOnAvatarClick(null);
        showRoleBadgeWidget(false);
    }
}
