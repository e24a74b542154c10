/*
 * Shows the soft currency earned while the player was away, capped by a boostable maximum offline
 * time, and pays it out when the dialog closes. show measures the time since the last level
 * activity and skips the dialog for short absences, for players at level one or below, and for
 * earnings not above one. Otherwise it parks the computed amount in the player's offline earnings
 * buffer. hide pays the buffer at face value. Two buttons pay it multiplied: x2 after a rewarded
 * ad, announced through AdRewardGrantedEvent, and x3 for 10 hard currency. Each payout zeroes the
 * buffer, force-saves and plays a currency fly-out.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.ads.AdUnits;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.aq.RVShowEvent;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.PermanentPerkData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.ReturnedAfterAWhileEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.CostState;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBar;

@Deprecated
public class OfflineEarningsDialog extends ADialog implements EventListener {
    /**
     * Shared builder for the progress text; show clears it before each use.
     */
    public static CharArray sb = new CharArray();


    /**
     * SKU of the ad-backed x2 claim. onAdRewardGrantedEvent also compares ad reward placements
     * against it to recognise this dialog's reward.
     */
    private String doubleOfflineSku;

    private String tripleOfflineSku;



    private Container<Table> buttonSegmentContainer;
    private Table buttonsSegment;

    private ILabel earningsMulLabel;
    private ILabel offlineTimeMulLabel;

    private Label earningLabel;

    private Table earningBoosterInfoTable;
    private Table offlineTimeBoosterInfoTable;

    private ProgressBar progressBar;
    private Label progressLabel;

    /**
     * When fewer seconds than this have passed, show returns without displaying anything. The
     * value stays at zero until the setter is called.
     */
    private float minRequiredPassedTimeInSecondsForShowingDialog;
    /**
     * Below this many seconds away, show removes the x2 and x3 buttons, though the dialog can
     * still appear.
     */
    private float minRequiredPassedTimeInSecondsForBoostButtons = 40;

    public String getDoubleOfflineSku() {
        return doubleOfflineSku;
    }

    public void setMinRequiredPassedTimeInSecondsForShowingDialog(float requiredPassedTimeInSeconds) {
        this.minRequiredPassedTimeInSecondsForShowingDialog = requiredPassedTimeInSeconds;
    }

    @Override
    protected void constructContent(Table content) {
        // Registration happens once, when the content is built, so that onAdRewardGrantedEvent
        // receives ad rewards.
        API.get(EventModule.class).registerEventListener(this);
        setTitle(I18NKeys.OFFLINE_EARNINGS.getKey());

        Table earningsOverlayTable = new Table();
        Table greyBackground = new Table();
        earningBoosterInfoTable = new Table();
        earningBoosterInfoTable.bottom().right();

        // Each info panel is a stack: a grey rounded background holds the text, and the perk icon
        // and multiplier label sit over one corner (bottom right here, top right for offline
        // time).
        earningsOverlayTable.stack(greyBackground, earningBoosterInfoTable).grow();

        PermanentPerkData permanentPerkData = API.get(GameData.class).getPermanentPerkData("offlineEarningBaseMultiplier");
        Image icon = new Image(Resources.getDrawable(permanentPerkData.getIcon() + ""), Scaling.fit);

        earningsMulLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, Color.valueOf("#8d847c"));
        earningsMulLabel.setAlignment(Align.left);

        earningBoosterInfoTable.add(icon).size(100);
        earningBoosterInfoTable.add(earningsMulLabel).padLeft(10).padRight(20);

        Table offlineTimeOverlayTable = new Table();

        Table offlineTimeGreyBackground = new Table();
        offlineTimeBoosterInfoTable = new Table();

        offlineTimeBoosterInfoTable.top().right();

        offlineTimeOverlayTable.stack(offlineTimeGreyBackground, offlineTimeBoosterInfoTable).grow();

        PermanentPerkData offlineTimePermanentPerkData = API.get(GameData.class).getPermanentPerkData("offlineTimeMaxMul");
        Image offlineTimeIcon = new Image(Resources.getDrawable(offlineTimePermanentPerkData.getIcon() + ""), Scaling.fit);

        offlineTimeMulLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, Color.valueOf("#8d847c"));
        earningsMulLabel.setAlignment(Align.left);

        offlineTimeBoosterInfoTable.add(offlineTimeIcon).size(100);
        offlineTimeBoosterInfoTable.add(offlineTimeMulLabel).padLeft(10).padRight(20);

        buttonsSegment = constructButtonsSegment();
        // The buttons sit in a container so show can remove or restore them without rebuilding the
        // table.
        buttonSegmentContainer = new Container<>();
        buttonSegmentContainer.fill();
        buttonSegmentContainer.setActor(buttonsSegment);

        greyBackground.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#c2b8b0")));
        offlineTimeGreyBackground.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#c2b8b0")));
        content.pad(50).defaults().spaceTop(24);
        content.add(earningsOverlayTable).width(1120);
        content.row();
        content.add(offlineTimeOverlayTable).width(1120);
        content.row();
        content.add(buttonSegmentContainer).growX();

        Label descriptionLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, Color.valueOf("#8d847c"), I18NKeys.HERE_IS_WHAT_YOU_MADE.getKey());
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.center);
        greyBackground.add(descriptionLabel).pad(20, 30, 20, 30).growX();
        greyBackground.row();

        Label offlineTimeLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, Color.valueOf("#8d847c"), I18NKeys.MAX_OFFLINE_REWARD_TIME.getKey());
        offlineTimeLabel.setWrap(true);

        offlineTimeGreyBackground.add(offlineTimeLabel).expand().left().pad(30).width(700);
        offlineTimeGreyBackground.row();

        Table labelTable = new Table();
        Image icon1 = new Image(Currency.SC.getDrawable());
        icon1.setScaling(Scaling.fit);
        labelTable.add(icon1).size(90).pad(20).padBottom(10);
        earningLabel = Labels.make(FontSize.SIZE_50, FontType.BOLD, Color.valueOf("#49403d"), "9999");
        labelTable.add(earningLabel);
        greyBackground.add(labelTable).padBottom(30);

        progressBar = new ProgressBar("ui-white-squircle-35", "ui-white-squircle-35", Color.valueOf("#4f4f4f"), Color.valueOf("#43a6f2"));
        Table progressLabelTable = new Table();
        progressLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, Color.valueOf("#f4e7de"), "13m / 4h");
        progressLabelTable.add(progressLabel).expandX().padBottom(15);
        // The bar and its label are stacked so the text is drawn over the bar.
        offlineTimeGreyBackground.stack(progressBar, progressLabelTable).pad(30).growX().height(70).padTop(20);
    }

    private Table constructButtonsSegment() {

        // The SKU is the app package name followed by ".doubleOffline".
        doubleOfflineSku = EngineGlobal.getPackageName() + ".doubleOffline";
        Cost cost = Cost.makeRW(AdUnits.getAdUnit("DOUBLE_OFFLINE"));
        cost.setSku(doubleOfflineSku);
        String text = API.get(Localization.class).format(I18NKeys.CLAIM_X_N.getKey(), 2).toString();


        CostOffsetButton doubleOfflineEarningsButton = new CostOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_15, GameFont.BOLD_36);
        doubleOfflineEarningsButton.setCost(cost);
        doubleOfflineEarningsButton.setStateCountTextOverride(CostState.RW, text);
        // Clicking only starts the rewarded-ad transaction; the x2 payout happens in
        // onAdRewardGrantedEvent when the reward arrives.
        doubleOfflineEarningsButton.setOnClick(() -> {
            API.get(ASaveData.class).performTransaction(cost, "offline_dialog", "main");
        });


        tripleOfflineSku = EngineGlobal.getPackageName() + ".trippleOffline";
        Cost tripleOfflineCost = Cost.make(Currency.HC, 10);
        tripleOfflineCost.setSku(tripleOfflineSku);
        CostOffsetButton tripleOfflineEarningsButton = CostOffsetButton.makeAboveText(OffsetButton.Style.BLUE_40_35_7_13, GameFont.BOLD_36, GameFont.BOLD_28, I18NKeys.CLAIM_X_N.getKey());
        tripleOfflineEarningsButton.setEnabledAdditionalLabelColor(Color.WHITE);
        tripleOfflineEarningsButton.setEnabledLabelColor(Color.WHITE);
        tripleOfflineEarningsButton.setCost(tripleOfflineCost);
        tripleOfflineEarningsButton.getAdditionalTextLabel().format(3);
        tripleOfflineEarningsButton.setOnClick(() -> {
            // grantBiggerReward(3) is handed to performTransaction as a callback rather than
            // called directly here.
            API.get(SaveData.class).performTransaction(tripleOfflineCost, "offline_dialog", "main", () -> grantBiggerReward(3));
        });

        Table buttonsSegment = new Table();
        buttonsSegment.defaults().height(200).minWidth(445).space(50);

        buttonsSegment.add(doubleOfflineEarningsButton);
        buttonsSegment.add(tripleOfflineEarningsButton);

        return buttonsSegment;
    }

    @EventHandler
    public void onAdRewardGrantedEvent(AdRewardGrantedEvent event) {
        // Only rewards whose placement equals the double-offline SKU are handled; rewards from
        // other placements are ignored.
        if (event.getPlacement().equals(doubleOfflineSku)) {
            grantBiggerReward(2);
        }
    }

    @Override
    public void show() {
        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();
        BoosterManager boosterManager = API.get(BoosterManager.class);

        long lastLevelActivity = playerData.getMainGameLevelData().lastLevelActivity;

        // This flag is set before any early return, so it is set even when the dialog ends up not
        // shown.
        saveData.setCanUpdateLastLevelActivityTime(true);

        long currentTime = API.get(PlatformUtils.class).Misc().currentTimeMillis();


        // Milliseconds are truncated to whole seconds: 125,900 ms gives 125.
        int passedTimeInSeconds = (int) ((currentTime - lastLevelActivity) / 1000);


        // This early return and the ones below skip super.show, so the dialog never appears and
        // the buffer is left unchanged.
        if (passedTimeInSeconds < minRequiredPassedTimeInSecondsForShowingDialog) {
            return;
        }
        if (passedTimeInSeconds < minRequiredPassedTimeInSecondsForBoostButtons) {
            buttonSegmentContainer.setActor(null);
        } else {
            buttonSegmentContainer.setActor(buttonsSegment);
        }

        // Players at global level 1 or lower get no dialog and no ReturnedAfterAWhileEvent.
        if (saveData.get().globalLevel <= 1) {
            return;
        }

        API.get(EventModule.class).quickFire(ReturnedAfterAWhileEvent.class);

        float bonusTimeSeconds = boosterManager.getMulValue(GameParams.MAX_OFFLINE_TIME_MUL.get());

        // The base cap of 7200 seconds (two hours) is scaled by the boost; a boost of 1.5 gives
        // 10,800 seconds.
        int maxOfflineTimeSeconds = (int) (7200 * bonusTimeSeconds);


        if (bonusTimeSeconds > 1f) {
            offlineTimeBoosterInfoTable.setVisible(true);
            offlineTimeMulLabel.setText("x" + bonusTimeSeconds);
        } else {
            offlineTimeBoosterInfoTable.setVisible(false);
        }


        // Time beyond the cap earns nothing: with a 7200 second cap, 9000 seconds away counts as
        // 7200.
        if (passedTimeInSeconds > maxOfflineTimeSeconds) {
            passedTimeInSeconds = maxOfflineTimeSeconds;
        }

        float multiplier = boosterManager.getMulValue(GameParams.OFFLINE_REV_MUL.get());
        if (multiplier > 1f) {
            earningBoosterInfoTable.setVisible(true);
            // Truncates to two decimals: 1.256 becomes 125.6, then 125, then 1.25, shown as
            // "x1.25". A value of 2.0 is shown as "x2".
            float val = ((int) (multiplier * 100f)) / 100f;
            // whole numbers are shown without a fraction part
            if (Math.abs((val - Math.round(val))) < 0.0001f) {
                earningsMulLabel.setText("x" + (int) val);
            } else {
                earningsMulLabel.setText("x" + val);
            }
        } else {
            earningBoosterInfoTable.setVisible(false);
        }


        BigNumber zerroBonus = BigNumber.make(0);
        BigNumber offlineEarnings = API.get(BalanceFormulas.class).getOfflineEarnings(passedTimeInSeconds, zerroBonus);
        // Any amount still in the buffer is added, so unclaimed earnings carry over into this
        // total.
        offlineEarnings.add(playerData.getOfflineEarningsBuffer());

        earningLabel.setText(offlineEarnings.getFriendlyString());


        // compareTo(...) < 1 means the total is at most one, so a total of exactly one is also not
        // shown.
        if (offlineEarnings.compareTo(BigNumber.ONE) < 1) {
            // We are too small, refuse to show it
            return;
        }

        // Minutes are rounded down: 150 seconds gives 2 minutes, which is formatted as
        // formatSeconds(120).
        int minutes = MathUtils.floor(passedTimeInSeconds / (60f));

        progressBar.setMaxProgress(50f);
        // The bar runs on a 0 to 50 scale, so 3600 seconds of a 7200 second cap gives 25.
        progressBar.setCurrentProgress((passedTimeInSeconds / (float) (maxOfflineTimeSeconds)) * 50f);
        sb.setLength(0);
        // Under a minute is written as "0m" instead of passing zero to formatSeconds.
        sb.append(passedTimeInSeconds < 60 ? "0m" : MiscUtils.formatSeconds(minutes * 60));
        sb.append(" / ");
        sb.append(MiscUtils.formatSeconds((maxOfflineTimeSeconds)));
        progressLabel.setText(sb);


        // The buffer now holds the full amount that hide or grantBiggerReward will pay. It is set
        // before showing, so it is in place whichever path closes the dialog.
        playerData.getOfflineEarningsBuffer().set(offlineEarnings);

        super.show();

        // Fired only once the dialog is actually shown, tagged "LTE" or "main" according to
        // saveData.inLTE().
        RVShowEvent.fire("offline_dialog", saveData.inLTE() ? "LTE" : "main");
    }

    @Override
    public void hide() {

        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();

        // A plain close pays the buffer at face value, then zeroes it so it cannot be paid again,
        // and force-saves.
        saveData.addSC(playerData.getOfflineEarningsBuffer());
        playerData.getOfflineEarningsBuffer().setZero();

        saveData.forceSave();

        showAnimation();

        super.hide();

    }

    /**
     * Pays the buffer times the multiplier instead of at face value. It calls super.hide rather
     * than this class's hide, so the payout, save and fly-out each run once instead of being
     * repeated by hide.
     */
    private void grantBiggerReward(float multiplier) {
        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();

        saveData.addSC(playerData.getOfflineEarningsBuffer().multiply(multiplier));
        playerData.getOfflineEarningsBuffer().setZero();

        saveData.forceSave();

        showAnimation();

        super.hide();
    }

    private void showAnimation() {
        // Flies soft-currency icons from this dialog toward the destination that GameUI returns
        // for soft currency.
        FlyOutCurrency.execute(Currency.SC, this, GameUI.getCurrencyFlyoutDestination(Currency.SC));
    }


}
