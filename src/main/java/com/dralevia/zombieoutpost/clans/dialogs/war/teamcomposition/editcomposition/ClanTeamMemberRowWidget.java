/*
 * A pooled row for one clan member in the team editor, showing the avatar, the name with an MVP
 * badge, a role badge, a power counter and either an Assign or a Remove button. setData clears the
 * row and then fills it from a Data snapshot, using empty strings in place of null text. Members
 * already in the edited team get Remove, and everyone else gets Assign. The team tag at the bottom
 * shows the one-based number of another team the member belongs to. It stays hidden for members in
 * no team (index -1) and for members of this team. Every setEmpty clears both callbacks, so owners
 * set onAssign and onRemove after setData.
 */
package com.dralevia.zombieoutpost.clans.dialogs.war.teamcomposition.editcomposition;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.clans.ClanRole;
import com.dralevia.zombieoutpost.clans.ClanRoleBadgeWidget;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.arena.NameSpineCountWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWidget;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class ClanTeamMemberRowWidget extends BorderedTable implements IDataContainer<ClanTeamMemberRowWidget.Data> {

    private final PlayerAvatarWidget avatarWidget;
    private final ClanRoleBadgeWidget roleWidget;
    private final NameSpineCountWidget powerWidget;

    private final JuicyTextButton assignButton;
    private final JuicyTextButton removeButton;
    /**
     * Holds the assign or the remove button, chosen in setData. fill makes the chosen button fill
     * the container.
     */
    private final Container<JuicyTextButton> buttonContainer;

    private final ILabel teamNameLabel;
    private final Table teamWidget;

    /**
     * Assigned inside constructInfoTable during the constructor, so these cannot be final.
     */
    private Image mvpIcon;
    private ILabel usernameLabel;

    private Runnable onAssign;
    private Runnable onRemove;

    public void setOnAssign(Runnable onAssign) {
        this.onAssign = onAssign;
    }

    public void setOnRemove(Runnable onRemove) {
        this.onRemove = onRemove;
    }

    static {
        // Registers a factory with the widget pool when the class is initialized.
        Pooling.WIDGET_POOL.addPool(ClanTeamMemberRowWidget::new, ClanTeamMemberRowWidget.class);
    }

    public ClanTeamMemberRowWidget() {

        this.avatarWidget = new PlayerAvatarWidget();

        Table avatarTable = new Table();
        // The avatar is framed twice: two translucent squircle layers, each padded 17 by 20.
        avatarTable.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#00000020")));
        avatarTable.add(avatarWidget).grow().pad(17, 20, 17, 20);

        Table avatarContainerTable = new Table();
        avatarContainerTable.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#00000020")));
        avatarContainerTable.add(avatarTable).grow().pad(17, 20, 17, 20);

        // Power widget
        powerWidget = createPowerWidget();

        // Infos widget
        Table infoWidget = constructInfoTable();

        // Role badge
        roleWidget = new ClanRoleBadgeWidget(GameFont.STROKED_20);

        // Assign/Remove buttons
        assignButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_30_6, GameFont.STROKED_28, I18NKeys.ASSIGN.getKey()) {
            @Override
            protected void buildInner(Table mainTable) {
                constructLabel();
                labelCell = mainTable.add(label).expand().center().pad(0, 25, 0, 25);
            }
        };
        // onAssign is read when the click happens. Since setEmpty nulls it, a click does nothing
        // until a callback is set after setData.
        assignButton.setOnClick(() -> {
            if (onAssign != null) onAssign.run();
        });

        removeButton = new JuicyTextButton(OffsetButton.Style.RED_JUICY_30_6, GameFont.STROKED_28, I18NKeys.REMOVE.getKey()) {
            @Override
            protected void buildInner(Table mainTable) {
                constructLabel();
                labelCell = mainTable.add(label).expand().center().pad(0, 25, 0, 25);
            }
        };
        removeButton.setOnClick(() -> {
            if (onRemove != null) onRemove.run();
        });

        buttonContainer = new Container<>();
        buttonContainer.fill();

        Table buttonsTable = new Table();
        // The power counter is stacked above the action button on the right side of the cloud
        // backdrop.
        buttonsTable.defaults().space(30);
        buttonsTable.setBackground(Resources.getDrawable("ui-leaderboard-cloud", Color.valueOf("#00000020")));
        buttonsTable.add(powerWidget).height(70f).width(230f).expandX().right().padRight(24);
        buttonsTable.row();
        buttonsTable.add(buttonContainer).height(107f).expandX().right().padRight(24);

        // Team Name Label
        teamNameLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#453735"), I18NKeys.TEAM_N.getKey());

        // Team widget
        teamWidget = new Table();
        teamWidget.setBackground(Squircle.SQUIRCLE_20_TOP.getDrawable(Color.valueOf("#dccbc1")));
        teamWidget.add(teamNameLabel).pad(0, 20, 0, 20);

        // White squircle fill with a dark squircle border.
        this.set(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.WHITE.getColor()),
            Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#2c2927")));

        this.setPressedScale(1f);

        this.defaults().space(40f);

        // Three columns: the avatar at a fixed 254 width, info taking the remaining width, and
        // buttons at a fixed 460 width.
        this.add(avatarContainerTable).growY().width(254f);
        this.add(infoWidget).grow().left();
        this.add(buttonsTable).growY().width(460f);

        // The role badge is overlaid at the top and raised 30 units above the row edge. The team
        // tag is overlaid at the bottom, 8 units up.
        UIUtils.wrap(roleWidget, this).size(357f, 136f).expand().top().padTop(-30f);
        UIUtils.wrap(teamWidget, this).expandY().bottom().padBottom(8f);
    }

    // ---------------------------------------------------
    //                  Construction
    // ---------------------------------------------------

    public Table constructInfoTable() {

        usernameLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());
        // Long names are cut with an ellipsis inside the 400-wide cell.
        usernameLabel.setEllipsis(true);
        usernameLabel.setAlignment(Align.left);

        mvpIcon = new Image(Resources.getDrawable("ui-clan-mvp-badge"));

        Table container = new Table();

        container.add(usernameLabel).width(400).expandX().left().padTop(20f);
        // The MVP badge is overlaid at the top-left of the info area; setData controls whether it
        // is visible.
        UIUtils.wrap(mvpIcon, container).expand().left().top().padTop(20f);

        return container;
    }

    private NameSpineCountWidget createPowerWidget() {
        NameSpineCountWidget powerWidget = new NameSpineCountWidget.Builder()
            .font(GameFont.STROKED_28)
            .iconPath("ui-power-icon")
            .animation("idle-static")
            .labelColor(ColorLibrary.WHITE.getColor())
            .build()
            .addSpine(80, 0.75f, 20, 0)
            .addCountLabel();

        powerWidget.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#4a3427")));
        powerWidget.getCountLabelCell().padRight(25).growX();
        return powerWidget;
    }

    // ---------------------------------------------------
    //                  Setters / Getters
    // ---------------------------------------------------

    @Override
    public void setData(Data data) {
        // Clearing first removes anything left from earlier pool use, including the callbacks.
        setEmpty();

        if (data == null) {
            return;
        }

        // Null strings become empty, so a fresh Data whose fields were never set still displays.
        avatarWidget.setUserId(data.getUserId() == null ? "" : data.getUserId());
        avatarWidget.setAvatar(data.getAvatar() == null ? "" : data.getAvatar());
        avatarWidget.setFrame(data.getFrame() == null ? "" : data.getFrame());

        usernameLabel.setText(data.getUserName() == null ? "" : data.getUserName());
        powerWidget.setCount(data.getPower() != null ? data.getPower() : "");

        ClanRole role = data.getRole();
        // With a null role the badge stays hidden, as setEmpty left it.
        if (role != null) {
            roleWidget.setRole(role);
            showRoleBadgeWidget(true);
        }

        // Members already in this team get Remove; anyone else gets Assign.
        if (data.isFromThisTeam()) {
            buttonContainer.setActor(removeButton);
        } else {
            buttonContainer.setActor(assignButton);
        }

        mvpIcon.setVisible(data.isMvp());

        // team widget
        if (data.getTeamIndex() == -1 || data.isFromThisTeam()) {
            teamWidget.setVisible(false);
        } else {
            teamWidget.setVisible(true);
            teamNameLabel.format(data.getTeamIndex() + 1);
        }
    }

    @Override
    public void setEmpty() {
        avatarWidget.setEmpty();
        usernameLabel.setText("");
        powerWidget.setCount(0);
        roleWidget.setRole(null);
        showRoleBadgeWidget(false);
        buttonContainer.setActor(null);
        mvpIcon.setVisible(false);
        teamWidget.setVisible(false);

        onAssign = null;
        onRemove = null;
    }

    private void showRoleBadgeWidget(boolean show) {
        roleWidget.setVisible(show);
    }

    /**
     * Plain snapshot of one member row. A team index of -1 means the member is in no team.
     */
    public static class Data implements Pool.Poolable {

        static {
            Pooling.DATA_POOL.addPool(Data::new, Data.class);
        }

        private String userId;
        private String userName;
        private String avatar;
        private String frame;
        private String power;
        private ClanRole role;
        private boolean isFromThisTeam;
        private boolean mvp;
        private int teamIndex = -1;

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setFrame(String frame) {
            this.frame = frame;
        }

        public void setFromThisTeam(boolean fromThisTeam) {
            isFromThisTeam = fromThisTeam;
        }

        public void setMvp(boolean mvp) {
            this.mvp = mvp;
        }

        public void setPower(String power) {
            this.power = power;
        }

        public void setRole(ClanRole role) {
            this.role = role;
        }

        public void setTeamIndex(int teamIndex) {
            this.teamIndex = teamIndex;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getFrame() {
            return frame;
        }

        public String getPower() {
            return power;
        }

        public ClanRole getRole() {
            return role;
        }

        public boolean isFromThisTeam() {
            return isFromThisTeam;
        }

        public boolean isMvp() {
            return mvp;
        }

        public int getTeamIndex() {
            return teamIndex;
        }

        /**
         * Copies every field by value or reference. Copying from itself returns early, and a null
         * source resets this instance.
         */
        public void setFrom(Data other) {
            if (other == this) return;
            if (other == null) {
                reset();
                return;
            }

            this.userId = other.userId;
            this.userName = other.userName;
            this.avatar = other.avatar;
            this.frame = other.frame;
            this.power = other.power;
            this.role = other.role;
            this.isFromThisTeam = other.isFromThisTeam;
            this.mvp = other.mvp;
            this.teamIndex = other.teamIndex;
        }

        @Override
        public void reset() {
            userId = "";
            userName = "";
            avatar = "";
            frame = "";
            power = "0";
            role = null;
            isFromThisTeam = false;
            mvp = false;
            teamIndex = -1;
        }
    }

}
