/*
 * Renders one rival clan member as a reusable row: an avatar, a username, a power badge, a points
 * tab pinned to the top, and a right-hand slot that shows either an attack button or a defeated
 * notice. The constructor builds every sub-widget once. setData then clears the row through
 * setEmpty and refills it from a Data object, so a row taken from Pooling.WIDGET_POOL can be
 * reused for another member. Data is pooled through Pooling.DATA_POOL, and its reset puts every
 * field back to null, zero or false.
 */
package com.dralevia.zombieoutpost.clans.dialogs.attack;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.arena.NameSpineCountWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWidget;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class RivalClanMemberRowWidget extends BorderedTable implements IDataContainer<RivalClanMemberRowWidget.Data> {

    private final PlayerAvatarWidget avatarWidget = new PlayerAvatarWidget();
    private final ILabel usernameLabel;
    private final NameSpineCountWidget powerWidget;
    private final ClanWarAttackButton attackButton;
    private final Table attackButtonWrapper;
    private final ILabel defeatLabel;
    private final Table defeatedLabelWrapper;
    private final Container<Table> buttonContainer;
    private final ILabel pointsLabel;

    static {
        // Registers the no-argument constructor as the factory for this class in the widget pool;
        // this runs once, when the class is initialized.
        Pooling.WIDGET_POOL.addPool(RivalClanMemberRowWidget::new, RivalClanMemberRowWidget.class);
    }

    /**
     * Exposes the button to code outside the row; the row itself only wires the callback that
     * shows a toast when the attack is unavailable.
     */
    public ClanWarAttackButton getAttackButton() {
        return attackButton;
    }

    public RivalClanMemberRowWidget() {
        // The avatar sits inside two nested squircle layers, each padded 17 vertically and 20
        // horizontally. That insets it by 34 and 40 in total, so the 254-wide column leaves 174
        // for the avatar.
        Table avatarFrameTable = new Table();
        avatarFrameTable.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#00000020")));
        avatarFrameTable.add(avatarWidget).grow().pad(17, 20, 17, 20);

        Table avatarWrapper = new Table();
        avatarWrapper.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#00000020")));
        avatarWrapper.add(avatarFrameTable).grow().pad(17, 20, 17, 20);

        usernameLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());
        usernameLabel.setEllipsis(true);
        usernameLabel.setAlignment(Align.left);

        powerWidget = createPowerWidget();

        Table infoTable = constructInfoTable();

        attackButton = new ClanWarAttackButton();
        // The lambda reads the attackButton field, which is assigned on the line above, so it is
        // set whenever the callback fires; the toast is anchored to the button.
        attackButton.setOnUnavailable(() -> ToastSystem.getInstance().showToast(attackButton, I18NKeys.NOT_ENOUGH_WAR_TICKETS.getKey(), GameFont.BOLD_24));

        attackButtonWrapper = new Table();
        attackButtonWrapper.add(attackButton).size(360, 198);

        // The label starts with the DEFEATED_BY_X template key; setData fills its placeholder with
        // the name of the member who won.
        defeatLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#453735"), I18NKeys.DEFEATED_BY_X.getKey());
        defeatLabel.setAlignment(Align.center);
        defeatLabel.setWrap(true);

        defeatedLabelWrapper = new Table();
        defeatedLabelWrapper.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#00000020")));
        // A fixed 320 by 173 size with wrapping makes long names break onto new lines instead of
        // widening the slot.
        defeatedLabelWrapper.add(defeatLabel).size(320, 173).pad(20);

        // The container holds at most one of the two wrappers at a time. setData swaps the attack
        // wrapper or the defeated wrapper in, and setEmpty sets it to null.
        buttonContainer = new Container<>();
        buttonContainer.fill();

        Table buttonTable = new Table();
        buttonTable.setBackground(Resources.getDrawable("ui-leaderboard-cloud", Color.valueOf("#00000020")));
        // expandX plus right() pushes the slot content to the right edge of the 460-wide column,
        // 24 pixels in.
        buttonTable.add(buttonContainer).expandX().right().padRight(24);

        pointsLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#b7f251"));

        Table pointsTable = new Table();
        pointsTable.setBackground(Squircle.SQUIRCLE_35_BTM.getDrawable(Color.valueOf("#b0a29a")));
        pointsTable.add(pointsLabel).padBottom(10);


        this.set(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.WHITE.getColor()), Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#2c2927")));
        this.setPressedScale(1f);
        // There are three columns, 40 apart: a fixed 254 for the avatar, a growing middle for the
        // name and power, and a fixed 460 for the button slot.
        defaults().space(40);
        add(avatarWrapper).growY().width(254);
        add(infoTable).growX().left();
        add(buttonTable).growY().width(460);

        // The points tab gets a minimum width of 224 and a height of 58, and is pushed to the top
        // with an 8-pixel offset.
        UIUtils.wrap(pointsTable, this).minWidth(224).height(58).expandY().top().padTop(8);
    }

    /**
     * Reads the usernameLabel and powerWidget fields, so it must run after both are assigned; the
     * constructor calls it right after creating the power widget.
     */
    public Table constructInfoTable() {
        Table table = new Table();
        table.defaults().space(30);
        table.add(usernameLabel).width(400).expandX().left().padTop(20);
        table.row();
        table.add(powerWidget).expandX().left().height(70).width(230).padLeft(40);
        return table;
    }

    /**
     * The count label cell grows horizontally with 25 pixels of right padding, so the power value
     * sits against the right side of the badge.
     */
    private NameSpineCountWidget createPowerWidget() {
        NameSpineCountWidget widget = new NameSpineCountWidget.Builder()
                .font(GameFont.STROKED_28)
                .iconPath("ui-power-icon")
                .animation("idle-static")
                .labelColor(ColorLibrary.WHITE.getColor())
                .build()
                .addSpine(80, 0.75f, 20, 0f)
                .addCountLabel();
        widget.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#4a3427")));
        widget.getCountLabelCell().padRight(25).growX();
        return widget;
    }

    @Override
    public void setData(Data data) {
        // Clearing first keeps values from the previous member out of a reused row. A null Data
        // leaves the row empty, with no button or notice in the slot.
        setEmpty();
        if (data == null) {
            return;
        }
        // Null strings are shown as empty strings.
        avatarWidget.setUserId(data.getUserId() == null ? "" : data.getUserId());
        avatarWidget.setAvatar(data.getAvatar() == null ? "" : data.getAvatar());
        avatarWidget.setFrame(data.getFrame() == null ? "" : data.getFrame());
        usernameLabel.setText(data.getUserName() == null ? "" : data.getUserName());
        powerWidget.setCount(data.getPower() != null ? data.getPower() : "");
        // The points value gets a "+" prefix, so earnedPoints 35 shows as "+35".
        pointsLabel.setText(MiscUtils.append("+", data.getEarnedPoints()));
        // A non-empty defeatedBy name shows the notice instead of the button. The label text is
        // set back to the template before format runs, so each member is formatted from the
        // template.
        if (data.isDefeated()) {
            defeatLabel.setText(I18NKeys.DEFEATED_BY_X.getKey());
            defeatLabel.format(data.getDefeatedBy());
            buttonContainer.setActor(defeatedLabelWrapper);
        } else {
            // Availability is set only for the button branch; setEmpty has already made it
            // unavailable.
            attackButton.setAttackAvailable(data.isAttackAvailable());
            buttonContainer.setActor(attackButtonWrapper);
        }
    }

    @Override
    public void setEmpty() {
        // Leaves the slot empty and the attack unavailable until setData picks a branch.
        avatarWidget.setEmpty();
        usernameLabel.setText("");
        powerWidget.setCount(0);
        buttonContainer.setActor(null);
        defeatLabel.setText(I18NKeys.DEFEATED_BY_X.getKey());
        attackButton.setAttackAvailable(false);
    }

    /**
     * Plain holder for one member's row values; it is filled through setters and read by setData.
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
        private String defeatedBy;
        private int earnedPoints;
        private boolean attackAvailable;

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setFrame(String frame) {
            this.frame = frame;
        }

        public void setPower(String power) {
            this.power = power;
        }

        public void setDefeatedBy(String defeatedBy) {
            this.defeatedBy = defeatedBy;
        }

        public void setEarnedPoints(int earnedPoints) {
            this.earnedPoints = earnedPoints;
        }

        public void setAttackAvailable(boolean attackAvailable) {
            this.attackAvailable = attackAvailable;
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

        public String getDefeatedBy() {
            return defeatedBy;
        }

        public int getEarnedPoints() {
            return earnedPoints;
        }

        public boolean isAttackAvailable() {
            return attackAvailable;
        }

        /**
         * Sample values with defeatedBy null, so the row shows an available attack button and
         * "+35" points.
         */
        public void setDebugData() {
            userId = "1cc67984-0fa6-45d8-9ab7-5a9463704629";
            userName = "RivalPlayer";
            avatar = "raven_avatar";
            frame = "treasure-hunter_frame";
            power = "9999K";
            defeatedBy = null;
            earnedPoints = 35;
            attackAvailable = true;
        }

        /**
         * Both null and "" count as not defeated, so either one shows the attack button.
         */
        public boolean isDefeated() {
            return defeatedBy != null && !defeatedBy.isEmpty();
        }

        @Override
        public void reset() {
            userId = null;
            userName = null;
            avatar = null;
            frame = null;
            power = null;
            defeatedBy = null;
            earnedPoints = 0;
            attackAvailable = false;
        }
    }
}
