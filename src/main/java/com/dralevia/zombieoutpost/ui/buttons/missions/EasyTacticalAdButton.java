/*
 * Button that lets the player watch a rewarded ad for tactical draws, up to three per day with a
 * cooldown between ads. A click runs a zero-cost RW transaction tagged with the tactical SKU. The
 * reward comes later through onAdRewardGrantedEvent, which draws tacticals, records the watch,
 * starts the cooldown timer, saves and refreshes the view. Handlers for timer, ticket and billing
 * events keep the enabled state, style, icon and counters current. The counter label, timer widget
 * and their cells exist only after buildInner, so checkAvailability and reEvaluateText depend on
 * it having run.
 */
package com.dralevia.zombieoutpost.ui.buttons.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.ads.AdUnits;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TicketsCountUpdatedEvent;
import com.dralevia.engine.events.list.AdAvailablityChangedEvent;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.events.list.TimerUpdatedEvent;
import com.dralevia.engine.events.list.billing.BillingSKUDetailsFetchedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.missions.tactical.TacticalsChestDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;

@Deprecated
public class EasyTacticalAdButton extends OffsetButton implements EventListener {

    /**
     * Used both as the cost's SKU and as the placement that the reward event is matched against.
     */
    public static final String TACTICAL_AD_SKU = "tactical_ad_watch";

    /**
     * Cooldown duration handed to TimerManager.startTimer after each rewarded ad.
     */
    private static final int COOLDOWN_PER_AD = 600;

    /**
     * Key shared by the cooldown timer, the TimerWidget countdown and both timer event handlers.
     */
    public static final String TACTICAL_AD_COOL_DOWN_TIMER = "tactical-ad-cooldown";

    private final Image icon;
    private final ILabel label;

    /**
     * Set once by setCost; it makes a second setCost call throw and keeps the billing and ad
     * handlers inert until a cost exists.
     */
    private boolean configured = false;

    private Cost<ICurrency> cost;

    private ILabel drawCountLabel;
    private Table drawCountContainer;
    private TimerWidget timerWidget;

    public ILabel getLabel() {
        return label;
    }

    public Cell<ILabel> getLabelCell() {
        return labelCell;
    }

    private Cell<ILabel> labelCell;
    /**
     * Second row of the inner table; checkAvailability swaps its actor between the draw-count
     * container and the cooldown timer.
     */
    private Cell<?> timerWidgetCell;

    public EasyTacticalAdButton(Style style, GameFont font) {
        API.get(EventModule.class).registerEventListener(this);

        icon = new Image();
        icon.setScaling(Scaling.fit);
        label = Labels.make(font, I18NKeys.DRAW.getKey());

        build(style);
        // reEvaluateView writes to drawCountLabel, which only buildInner creates, so the view is
        // refreshed only after build.
        reEvaluateView();

        // A zero RW cost tagged with the tactical SKU; the draws come from the ad reward event,
        // not from this transaction.
        cost = Cost.make(Currency.RW, 0);
        cost.setSku(TACTICAL_AD_SKU);
        setCost(cost, AdUnits.getAdUnit("TACTICAL_AD"));

        setOnClick(() -> {
            // Only starts the transaction named "tactical-ad-watched"; the counter, cooldown and
            // draw are applied later in onAdRewardGrantedEvent.
            API.get(ASaveData.class).performTransaction(cost, "tactical-ad-watched");
        });
    }

    /**
     * Puts the draw-count container back in the timer cell first, then picks the state. Three or
     * more watches today disable the button. Otherwise an active cooldown disables it and shows
     * the countdown in that cell, and with no cooldown it is enabled. For example, one watch with
     * the timer running gives a disabled button showing the countdown.
     */
    public void checkAvailability() {
        int tacticalAdsWatchedToday = API.get(SaveData.class).get().getMissionsData().getTacticalAdsWatchedToday();
        timerWidgetCell.setActor(drawCountContainer);
        if (tacticalAdsWatchedToday >= 3) {
            disable();
        } else {
            if (API.get(TimerManager.class).isTimerActive(TACTICAL_AD_COOL_DOWN_TIMER)) {
                disable();
                timerWidgetCell.setActor(timerWidget);
            } else {
                enable();
            }
        }
    }

    /**
     * Re-checks availability on any update of the cooldown timer, so the button locks as soon as
     * the cooldown starts.
     */
    @EventHandler
    public void onTimerStarted(TimerUpdatedEvent event) {
        if (event.key.equals(TACTICAL_AD_COOL_DOWN_TIMER)) {
            checkAvailability();
        }
    }

    /**
     * When the cooldown ends the button enables again, unless three ads were already watched
     * today.
     */
    @EventHandler
    public void onCoolDownFinished(TimerFinishedEvent event) {
        if (event.key.equals(TACTICAL_AD_COOL_DOWN_TIMER)) {
            checkAvailability();
        }
    }

    private void reEvaluateView() {
        reEvaluateText();
        reEvaluateIcon();
    }

    @Override
    protected void buildInner(Table table) {
        super.buildInner(table);
        // Countdown bound to the cooldown key; its finish callback is empty because
        // onCoolDownFinished reacts to the end.
        timerWidget = TimerWidget.MAKE_HORIZONTAL_WITH_ICON(GameFont.BOLD_22, () -> {
        }, Color.WHITE, Color.WHITE);
        timerWidget.setTimerKey(TACTICAL_AD_COOL_DOWN_TIMER);
        timerWidget.setActive(true);

        drawCountLabel = Labels.make(GameFont.BOLD_22);

        drawCountContainer = new Table();
        drawCountContainer.defaults().space(15f);
        drawCountContainer.add(icon).size(73f, 82f);
        drawCountContainer.add(drawCountLabel);

        Table table1 = new Table();

        labelCell = table1.add(label);
        table1.row();
        // The timer widget occupies this cell until checkAvailability first runs.
        timerWidgetCell = table1.add(timerWidget).padTop(2f);

        table.add(table1).grow();
    }

    /**
     * Keeps the icon and style in step with the ad ticket balance.
     */
    @EventHandler
    public void onTicketsCountUpdatedEvent(TicketsCountUpdatedEvent event) {
        reEvaluateIcon();
    }

    /**
     * With at least one ad ticket the button turns yellow and shows the RW currency icon; with
     * none it is blue with the ads icon.
     */
    private void reEvaluateIcon() {
        if (API.get(ASaveData.class).get().adTickets > 0) {
            setStyle(Style.YELLOW_PASTEL_35_30);
            icon.setDrawable(Currency.RW.getDrawable());
        } else {
            setStyle(Style.BLUE_PASTEL_35_30);
            icon.setDrawable(API.get(Resources.class).obtainDrawable("ui/ui-ads-icon"));
        }
    }

    private void reEvaluateText() {
        int tacticalAdsWatchedToday = API.get(SaveData.class).get().getMissionsData().getTacticalAdsWatchedToday();

        // MiscUtils.builder is shared, so it is cleared before use; the text shows the draws left,
        // so one watch today gives "(2/3)".
        MiscUtils.builder.setLength(0);
        MiscUtils.builder.append("(");
        MiscUtils.builder.append(3 - tacticalAdsWatchedToday);
        MiscUtils.builder.append("/");
        MiscUtils.builder.append(3);
        MiscUtils.builder.append(")");
        drawCountLabel.setText(MiscUtils.builder);

        int tacticalFromAdCount = MissionBalance.Tacticals.getTacticalFromAdCount();
        // Fills the DRAW label with the number of tacticals that one ad grants.
        label.format(tacticalFromAdCount);
    }

    @EventHandler
    public void onBillingSKUDetailsFetchedEvent(BillingSKUDetailsFetchedEvent event) {
        // Only IAP costs need their SKU data fetched from billing.
        if (!configured) return;

        if (cost.getCurrency() == Currency.IAP) {
            tryFetchSkyData();
        }
    }

    private void tryFetchSkyData() {
        API.get(PlatformUtils.class).Billing().getSkuData(cost.getSku());
    }

    private void setCost(Cost<ICurrency> cost, AdUnits.AdUnitData data) {
        // The cost can be set only once per button; a second call throws.
        if (configured) throw new GdxRuntimeException("Cannot call setCost twice on a cost object");

        this.cost = cost;
        configured = true;

        reEvaluateIcon();

        if (cost.getCurrency().equals(Currency.RW)) {
            cost.getSku();
        }

        reEvaluateIcon();
    }

    @EventHandler
    public void onAdReadyEvent(AdAvailablityChangedEvent event) {
        if (!configured) return;

        if (cost.getCurrency() == Currency.RW) {
        }
    }

    @EventHandler
    public void onAdRewardGrantedEvent(AdRewardGrantedEvent event) {
        // The placement must equal the tactical SKU, so rewards from other ad placements are
        // ignored.
        if (event.getPlacement().equals(TACTICAL_AD_SKU)) {
            MissionsManager.Tacticals.draw(MissionBalance.Tacticals.getTacticalFromAdCount());
            SaveData data = API.get(SaveData.class);
            MissionsSaveData missionsData = data.get().getMissionsData();
            // The counter, cooldown start and watch time are recorded and saved before the view
            // refresh, so checkAvailability below sees the new count and the active timer.
            missionsData.incrementTacticalAdsWatched();
            API.get(TimerManager.class).startTimer(TACTICAL_AD_COOL_DOWN_TIMER, COOLDOWN_PER_AD);
            missionsData.registerAdWatchedTime();
            data.forceSave();
            reEvaluateView();
            reEvaluate();
            checkAvailability();
            // Keeps the tactical chest dialog's ad progress bar in line with the new count.
            DialogManager.get(TacticalsChestDialog.class).refreshAdProgressBar();
        }
    }

    /**
     * A disabled button stays disabled; otherwise it is enabled only when the cost is affordable
     * and is left as it is when not.
     */
    protected void reEvaluate() {
        if (isDisabled()) {
            disable();
        } else {
            if (canAfford()) {
                super.enable();
            }
        }
    }

    public boolean canAfford() {
        // Before a cost is set, nothing counts as affordable.
        if (cost == null) return false;

        return API.get(SaveData.class).canAfford(cost);
    }

}
