/*
 * A table row for one arena opponent, showing the avatar, a shortened name, rank points, a
 * colour-coded power value, an optional booster banner and a fight button that costs one fight
 * voucher. setData stores the opponent and fills every view, so it must run before any click.
 * Clicking the avatar, or the fight button when the voucher is affordable, calls onMoreDetails.
 * That method fills FightFoeDialog with the opponent and a callback that starts a fake or real
 * fight through ArenaClient. When the voucher cannot be afforded, the fight button opens the fight
 * voucher source dialog instead.
 */
package com.dralevia.zombieoutpost.ui.widgets.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MissionStatPerkData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.ArenaPlayerData;
import com.dralevia.zombieoutpost.data.arena.FakeArenaPlayerData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.logic.arena.ArenaClient;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionCurrencyCost;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.SourceType;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.dialogs.arena.FightFoeDialog;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerMissionsCharacterAvatarWidget;

public class ArenaPlayerStatsRowWidget extends Table {
    private static final Color backgroundColor = ColorLibrary.SILVER_FOIL.getColor();
    private final PlayerMissionsCharacterAvatarWidget characterWidget;
    private final ArenaFightButton fightButton;
    private ILabel playerNameLabel;
    private NameIconCountWidget pointWidget;
    private NameIconCountWidget powerWidget;
    private Image banner;

    private ArenaPlayerData opponentData;
    /**
     * Cached by setData so updatePowerColor can run again later and callers can read it through
     * getOpponentPower.
     */
    private float opponentPower;

    public ArenaFightButton getFightButton() {
        return fightButton;
    }

    public float getOpponentPower() {
        return opponentPower;
    }

    public ArenaPlayerStatsRowWidget() {
        setBackground(Squircle.SQUIRCLE_35.getDrawable(backgroundColor));
        pad(19, 28, 25, 20);

        characterWidget = new PlayerMissionsCharacterAvatarWidget();
        characterWidget.setOnClick(this::onMoreDetails);

        Table infoSegment = constructInfoSegment();


        MissionCurrencyCost cost = new MissionCurrencyCost();
        // Puts a count of one FIGHT_VOUCHER into the cost, starting from 0; the button checks
        // canAfford against it and onMoreDetails passes it on to the fight.
        cost.getCurrencyItems().getAndIncrement(CustomCurrency.FIGHT_VOUCHER, 0, 1);

        fightButton = new ArenaFightButton();
        fightButton.setCost(cost);
        fightButton.setOnClick(() -> {
            if(fightButton.canAfford()) {
                onMoreDetails();
            } else {
                GameUI.showSourceTargetDialog(SourceType.FIGHT_VOUCHER);
            }
        });

        add(characterWidget);
        add(infoSegment).grow().spaceLeft(40);
        add(fightButton).spaceLeft(23).minWidth(326);
    }

    private void onMoreDetails() {
        // The cost is read from the button at click time and captured by the dialog callback in
        // both branches.
        MissionCurrencyCost cost = fightButton.getCost();
        ArenaClient client = API.get(ArenaClient.class);
        SaveData saveData = API.get(SaveData.class);
        int completedFakeArenaFights = saveData.get().getCompletedFakeArenaFights();
        FightFoeDialog dialog = GameUI.getDialog(FightFoeDialog.class);

        // the first few fights are against fake opponents
        if (5 > completedFakeArenaFights) {
            // The cast requires that setData was given a FakeArenaPlayerData while fewer than five
            // fake fights are completed. Example: with 4 completed this branch runs; with 5 the
            // real-fight branch runs.
            FakeArenaPlayerData opponentData = (FakeArenaPlayerData) this.opponentData;
            dialog.setFakeData(opponentData, ()->{
                client.initiateFakeFight(opponentData, cost);
            });
        } else {
            // Here opponentData is the field, read when the callback runs, not a local copy taken
            // at click time.
            dialog.setData(opponentData, ()->{
                client.initiateFight(opponentData, cost);
            });

        }
        // The dialog is configured before it is shown, so it opens with this opponent's data.
        GameUI.showDialog(FightFoeDialog.class);
    }


    private Table constructInfoSegment() {
        GameFont font = GameFont.BOLD_20;
        Color color = ColorLibrary.GRANITE_GRAY.getColor();
        pointWidget = NameIconCountWidget.MAKE_POINT_CONNECTED(font, color, 58);
        powerWidget = NameIconCountWidget.MAKE_POWER_CONNECTED(font, color, 58);

        playerNameLabel = Labels.make(font, color);
        playerNameLabel.setAlignment(Align.left);

        Table textTable = new Table();
        textTable.top();
        textTable.add(playerNameLabel).expandX().left();
        textTable.row();
        textTable.add(pointWidget).expandX().left();
        textTable.row();
        textTable.add(powerWidget).expandX().left();

        Table bannerTable = new Table();
        // The banner Image starts empty; setBanner later gives it a drawable and a click toast.
        bannerTable.add(banner = new Image());

        Table segmentTable = new Table();
        segmentTable.add(textTable).expandX().left();
        segmentTable.add(bannerTable).expandY().size(100, 130).padRight(20).padLeft(20);

        return segmentTable;
    }

    public ArenaPlayerStatsRowWidget setData(ArenaPlayerData opponentData) {
        this.opponentData = opponentData;
        String username = opponentData.getGeneralData().getUsername();
        // Names are cut to at most 10 characters. Example: a 14-character name keeps its first 10,
        // and shorter names are shown whole.
        playerNameLabel.setText(username.substring(0, Math.min(10, username.length())));
        pointWidget.setCount(opponentData.getRankPoints());
        opponentPower = opponentData.getPower();
        // Power is cast to int before abbreviation, which drops any fractional part.
        powerWidget.setCount(MiscUtils.numberToAbbreviation((int) opponentPower).toString());

        updatePowerColor();

        characterWidget.setData(opponentData);

        if(opponentData.getBooster() != null) {
            setBanner(opponentData.getBooster());
        } else {
            // Without a booster, the old click listener is removed so a tap no longer shows the
            // previous opponent's booster description.
            banner.clearListeners();
        }

        // Returns this so calls can be chained after construction.
        return this;
    }

    public void updatePowerColor() {
        // Uses the green button text colour when ArenaManager.hasMoreOrEqualPower accepts the
        // opponent's power, and granite grey otherwise. It is public so it can run again without
        // new data.
        ColorLibrary powerColor = ArenaManager.hasMoreOrEqualPower(opponentPower) ? ColorLibrary.DARK_GREEN_BUTTON_TEXT : ColorLibrary.GRANITE_GRAY;
        powerWidget.getCountLabel().setColor(powerColor.getColor());
    }

    public void setBanner(String boosterId) {
        MissionStatPerkData statPerkData = GameData.get().getStatPerkData(boosterId);
        Drawable icon = statPerkData.getIcon();
        banner.setDrawable(icon);
        CharSequence description = statPerkData.getDescription();
        // Listeners are cleared first, so reusing the row for another opponent does not stack
        // several toasts on one tap.
        banner.clearListeners();
        banner.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The description is captured when the banner is set, not looked up at click time.
                ToastSystem.getInstance().showToast(banner, description, 900, GameFont.BOLD_24, Color.WHITE);
            }
        });
    }

}
