/*
 * One row in an arena opponent list: avatar, name, arena points, power and a fight button that
 * costs one fight voucher. setData must run before the row is used, because the fight click and
 * updatePowerColor both read the stored ArenaPlayerData. Clicking the fight button either opens
 * the voucher purchase dialog, or closes all dialogs and passes the opponent and cost to
 * ArenaManager. Clicking the avatar opens a player info dialog. Once fake fights are done it is
 * opened by id; before that it is built from the fake-player cache.
 */
package com.dralevia.zombieoutpost.ui.widgets.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.arena.ArenaFakePlayerData;
import com.dralevia.zombieoutpost.data.arena.ArenaPlayerData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.arena.PurchaseFightVouchersDialog;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialogData;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArenaOpponentRowWidget extends Table {

    static {
        // Registers the no-arg constructor with the shared widget pool under this class, so rows
        // can be obtained from Pooling.WIDGET_POOL. It runs once, when the class is first
        // initialized.
        Pooling.WIDGET_POOL.addPool(ArenaOpponentRowWidget::new, ArenaOpponentRowWidget.class);
    }

    private static final Logger log = LoggerFactory.getLogger(ArenaOpponentRowWidget.class);
    private final CostOffsetButton fightButton;
    private ArenaPlayerData data;
    private ILabel playerNameLabel;
    private NameIconCountWidget pointWidget;
    private NameSpineCountWidget powerWidget;
    private final PlayerAvatarWidget avatarWidget;

    public CostOffsetButton getFightButton() {
        return fightButton;
    }

    public ArenaPlayerData getData() {
        return data;
    }

    public ArenaOpponentRowWidget() {
        avatarWidget = new PlayerAvatarWidget();
        avatarWidget.setOnClick(() -> {
            String globalUserId = avatarWidget.getGlobalUserId();
            // An avatar with no global user id has no profile to open, so the click is ignored.
            if (globalUserId == null) {
                return;
            }

            // Until fake fights are completed, opponent info is read from the fake-player
            // generator's cache by id and copied into dialog data, instead of being opened by id.
            // An id missing from the cache only writes a log line.
            if (ArenaManager.areFakeFightsCompleted()) {
                DialogManager.show(PlayerInfoDialog.class).setData(globalUserId);
            } else {
                ArenaManager arenaManager = API.get(ArenaManager.class);
                ArenaFakePlayerData fakePlayerData = arenaManager.getFakePlayerGenerator().getCache().get(globalUserId);
                if (fakePlayerData != null) {
                    PlayerInfoDialogData dialogData = new PlayerInfoDialogData();
                    dialogData.setFrom(fakePlayerData);

                    DialogManager.show(PlayerInfoDialog.class).setData(dialogData);
                } else {
                    log.info("Error, fake user not found by id");
                }
            }
        });
        Table center = constructInfoSegment();
        fightButton = constructFightButton();
        Image sep = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#acacac")));

        setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#cbc8c5")));
        pad(10, 20, 10, 10);

        // Layout from left to right: a 160-unit avatar, the info block taking the remaining space,
        // a 10-unit-wide separator, and the fight button with a minimum width of 326.
        add(avatarWidget).size(160);
        add(center).grow().spaceLeft(40);
        add(sep).growY().width(10).pad(5);
        add(fightButton).spaceLeft(23).minWidth(326);
    }

    private CostOffsetButton constructFightButton() {
        // Each fight costs one fight voucher, and the cost carries the sku "arena-fight".
        Cost<ICurrency> cost = Cost.make(CustomCurrency.FIGHT_VOUCHER, 1);
        cost.setSku("arena-fight");
        CostOffsetButton button = new CostOffsetButton(OffsetButton.Style.YELLOW_35_20, GameFont.BOLD_28, I18NKeys.MISSION_PAGE_FIGHT.getKey());
        button.setIconHeight(53);
        button.setEnabledLabelColor(OffsetButton.Style.YELLOW_35_20.getEnabledBorderColor());
        button.setEnabledAdditionalLabelColor(OffsetButton.Style.YELLOW_35_20.getEnabledBorderColor());
        button.setCost(cost);
        button.setOnClick(this::onFightButtonClicked);

        return button;
    }

    private void onFightButtonClicked() {
        // Without enough vouchers the purchase dialog opens and no fight starts.
        if (!fightButton.canAfford()) {
            DialogManager.show(PurchaseFightVouchersDialog.class);
            return;
        }
        // Otherwise every open dialog is closed first. Then the fight starts against the opponent
        // stored by setData, using the button's current cost.
        DialogManager.closeAll();
        Cost<ICurrency> cost = fightButton.getCost();
        ArenaManager arenaManager = API.get(ArenaManager.class);
        arenaManager.initiateFight(data, cost);
    }

    private Table constructInfoSegment() {
        pointWidget = new NameIconCountWidget.Builder()
                .font(GameFont.BOLD_24)
                .labelColor(Color.valueOf("#49403d"))
                .nameLabelKey(I18NKeys.POINTS_ARENA.getKey())
                .iconPath("ui-arena-points-icon")
                .iconSize(58)
                .iconOnly(true)
                .build();
        pointWidget.getCountLabel().setAlignment(Align.left);
        pointWidget.left();

        powerWidget = new NameSpineCountWidget.Builder()
                .font(GameFont.BOLD_24)
                .labelColor(Color.valueOf("#49403d"))
                .iconPath("ui-power-icon")
                .animation("idle-static")
                .loop(false)
                .build()
                .addSpine(58, 0.6f, 15, 0)
                .addCountLabel();
        powerWidget.getCountLabel().setAlignment(Align.left);
        powerWidget.getCountLabel().setEllipsis(true);
        powerWidget.getCountLabelCell().width(200);
        powerWidget.left();

        playerNameLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#49403d"));
        playerNameLabel.setAlignment(Align.left);

        Table table = new Table();
        table.defaults().left().space(15);
        // The name spans both columns of the first row. Points and power sit side by side beneath
        // it at fixed widths of 200 and 250.
        table.add(playerNameLabel).colspan(2);
        table.row();
        table.add(pointWidget).width(200);
        table.add(powerWidget).spaceLeft(15).width(250);

        Table wrap = new Table();
        // Wrapping the grid lets the wrapper expand horizontally while the grid stays pinned to
        // the left.
        wrap.add(table).expandX().left();

        return wrap;
    }

    public ArenaOpponentRowWidget setData(ArenaPlayerData data) {
        this.data = data;
        String username = data.getGeneralData().getUsername();
        // Names longer than ten characters are cut to their first ten, so "ZombieSlayer99" becomes
        // "ZombieSlay", while "Bob" stays whole.
        playerNameLabel.setText(username.substring(0, Math.min(10, username.length())));
        pointWidget.setCount(data.getPoints());
        powerWidget.setCount(data.getPower());
        avatarWidget.setData(data.getGeneralData());
        updatePowerColor();

        // Returns this so a caller can chain setData right after obtaining the row.
        return this;
    }

    public void updatePowerColor() {
        ColorLibrary color;
        // Power is shown green when ArenaManager.hasMoreOrEqualPower accepts the opponent's power,
        // and gray otherwise. The method reads data, so setData must run first.
        if (ArenaManager.hasMoreOrEqualPower(data.getPower())) {
            color = ColorLibrary.DARK_GREEN_BUTTON_TEXT;
        } else {
            color = ColorLibrary.GRANITE_GRAY;
        }
        powerWidget.getCountLabel().setColor(color.getColor());
    }

}
