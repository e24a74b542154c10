/*
 * Shows the offline earnings dialog and hands its rewards to TradeAfkManager. setData fills the
 * elapsed-time label and splits the free reward's payloads between the SC widget and a panel of
 * other reward widgets; it also keeps a second reward that sits behind the cost button. The free
 * button claims the free reward, and a plain hide() claims it too. An AdRewardGrantedEvent whose
 * placement equals the cost's SKU claims the second reward. Each claim first calls reset(), which
 * clears both stored rewards. The two boolean flags let the claim callback and
 * CustomScreenOpenedEvent close the dialog once, without claiming again during that close.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.aq.RVShowEvent;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.TradeGeneralBalance;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.CustomScreenOpenedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.TradeAfkManager;
import com.dralevia.zombieoutpost.logic.shop.SCPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.screens.RewardsDropScreen;
import com.dralevia.zombieoutpost.ui.widgets.ACurrencyWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class JuicyOfflineEarningsDialog extends AUniversalDialog implements EventListener {

    public JuicyOfflineEarningsDialog() {
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
    }


    /**
     * Holds extraStuffSegment only when there are non-SC rewards, and holds no actor otherwise.
     */
    private Container<ExtraOfflineStuffSegment> extraStuffContainer;
    private ExtraOfflineStuffSegment extraStuffSegment;

    private ILabel offlineTimeLabel;

    private OfflineScWidget scWidget;

    /**
     * Both rewards are null after reset(), and that makes every claim path below return early.
     */
    private RewardPayload freeReward;
    private RewardPayload rwReward;

    private JuicyTextButton freeButton;
    private JuicyCostButton rwButton;


    /**
     * One-shot flag that is consumed by hide(). When it is set, hide() closes the dialog without
     * calling onClaimPressed.
     */
    private boolean suppressAutoClaimOnHide;
    /**
     * Set when a claim starts. The claim callback and onCustomScreenOpened both check it, and
     * whichever runs first clears it and hides the dialog, so the other does nothing.
     */
    private boolean hideAfterRewardsScreenOpen;

    @Override
    protected void constructContent(Table dialogTable) {

        Table topSegment = constructTopTextSegment();
        Table claimButtonsSegment = constructClaimSegment();

        extraStuffContainer = new Container<>();
        extraStuffContainer.fill();

        extraStuffSegment = new ExtraOfflineStuffSegment();

        dialogTable.pad(39, 126, 44, 126);
        dialogTable.add(topSegment).grow();
        dialogTable.row();
        dialogTable.add(extraStuffContainer).growX().spaceTop(50);
        dialogTable.row();
        dialogTable.add(claimButtonsSegment).grow().spaceTop(48).minWidth(860);

    }

    private Table constructTopTextSegment() {

        Table topSegment = new Table();

        ILabel comeBackInMessageLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#453e3a"), I18NKeys.OFFLINE_REWARD_COLLECTION_TIME.getKey());
        comeBackInMessageLabel.setAlignment(Align.center);
        comeBackInMessageLabel.setWrap(true);
        offlineTimeLabel = Labels.builder()
                .font(GameFont.STROKED_32)
                .align(Align.center)
                .build();

        scWidget = new OfflineScWidget(GameFont.STROKED_32, Currency.SC);

        topSegment.add(comeBackInMessageLabel).growX();
        topSegment.row();
        topSegment.add(offlineTimeLabel).growX();
        topSegment.row();
        topSegment.add(scWidget).height(100).width(420).spaceTop(37);

        return topSegment;
    }

    private Table constructClaimSegment() {
        Table claimsTable = new Table();

        // The cost and bonus hours come from the AFK balance data, which is read once when the
        // dialog is built.
        TradeGeneralBalance.AfkBalance balance = GameData.get().getTradeGeneralBalanceData().getAfk();

        float afkRwPlusHours = balance.getAfkRwPlusHours();
        Cost<ICurrency> afkRwClaimPrice = balance.getAfkRwClaimCost();

        rwButton = JuicyCostButton.makeAboveText(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.STROKED_22, GameFont.STROKED_24,  I18NKeys.CLAIM_PLUS_HOURS.getKey());
        rwButton.setEnabledAdditionalLabelColor(ColorLibrary.WHITE.getColor());
        rwButton.setShowRwLimitLabel(true);
        // The hours are truncated to an int for the label, so a balance of 2.5 shows as 2.
        rwButton.getAdditionalTextLabel().format((int) afkRwPlusHours);
        rwButton.setCost(afkRwClaimPrice);
        rwButton.setOnClick(this::onDoubleClaimPressed);

        freeButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_24, I18NKeys.CLAIM_CAMEL.getKey());
        freeButton.setOnClick(this::onClaimPressed);

        // Both buttons get 360x214 cells, and expand() spreads them across the row: the cost
        // button goes left and the free button goes right.
        claimsTable.defaults().expand().size(360, 214);

        claimsTable.add(rwButton).left();
        claimsTable.add(freeButton).right();

        return claimsTable;
    }


    /**
     * Only starts the transaction for the button's cost. The success callback is empty, and the
     * second reward is claimed in onRwGranted, when the granted placement matches this cost's SKU.
     */
    private void onDoubleClaimPressed() {
        if (rwReward == null) return;

        Cost cost = rwButton.getCost();
        if (cost == null) return;

        SaveData saveData = API.get(SaveData.class);
        saveData.performTransaction(cost, "offline_double", () -> {
            //success
        });
    }

    private void onClaimPressed() {
        // This early return also stops the claim that hide() triggers once a reward has already
        // been claimed and reset() has run.
        if (freeReward == null) return;

        // copy locally if we reset afterwards
        RewardPayload copy = freeReward;
        // Clearing the rewards before the claim means a second tap, or the hide() that follows,
        // finds null and claims nothing.
        reset();
        hideAfterRewardsScreenOpen = true;
        TradeAfkManager tradeAfkManager = API.get(TradeAfkManager.class);
        tradeAfkManager.claimReward(copy, () -> {
            // If onCustomScreenOpened already handled the close, the flag is false and the
            // callback stops here.
            if (!hideAfterRewardsScreenOpen) return;
            hideAfterRewardsScreenOpen = false;
            if (!isShown()) return;

            // don't show this itself again when the reward dialog is hidden
            suppressAutoClaimOnHide = true;
            hide();
        });
    }

    /**
     * Needs constructContent to have run and both rewards to be non-null, because it sets their
     * source actors and reads the labels. For example, 3600 seconds offline with a 28800 maximum
     * gives the green two-value text, while 28800 or more gives the white maximum-only text.
     */
    public void setData(RewardPayload freeReward, RewardPayload rwReward, int offlineTimeSeconds, int maxTimeSeconds) {
        if (offlineTimeSeconds >= maxTimeSeconds) {
            offlineTimeLabel.setColor(Color.WHITE);
            offlineTimeLabel.setText(I18NKeys.HOURS_SLASH_MAX.getKey());
            offlineTimeLabel.format(MiscUtils.formatSeconds(maxTimeSeconds));
        } else {
            offlineTimeLabel.setColor(Color.valueOf("#60d726"));
            offlineTimeLabel.setText(I18NKeys.SLASH.getKey());
            offlineTimeLabel.format(MiscUtils.formatSeconds(offlineTimeSeconds).toString(), MiscUtils.formatSeconds(maxTimeSeconds).toString());
        }

        this.freeReward = freeReward;
        this.rwReward = rwReward;
        // Each reward is tied to its own button as its source actor.
        rwReward.setSourceActor(rwButton);
        freeReward.setSourceActor(freeButton);

        // Only the free reward's contents are displayed. The second reward is shown through the
        // cost button alone.
        setRewards(freeReward);
    }

    @Override
    public void show() {
        super.show();
        String context = "offline_dialog";
        // The event context is "offline_dialog" and the mode is "LTE" or "main", depending on
        // SaveData.inLTE().
        RVShowEvent.fire(context, API.<SaveData>get(SaveData.class).inLTE() ? "LTE" : "main");
    }

    private void setRewards(RewardPayload rewards) {
        // Frees the widgets from any earlier setData call before the new payloads are added.
        extraStuffSegment.reset();

        Array<ARewardPayload> rewardPayloads = rewards.getRewards();
        for (ARewardPayload payload : rewardPayloads) {
            if (payload instanceof SCPayload) {
                // Each SCPayload overwrites the count, so if there are several, the last amount is
                // the one shown.
                scWidget.setCount(((SCPayload) payload).getAmount());
            } else {
                extraStuffSegment.addReward(payload);
            }
        }

        // Emptying the container removes the background panel when there are no non-SC rewards.
        if (extraStuffSegment.rewardWidgets.getWidgets().isEmpty()) {
            extraStuffContainer.setActor(null);
        } else {
            extraStuffContainer.setActor(extraStuffSegment);
        }
    }

    @EventHandler
    public void onRwGranted(AdRewardGrantedEvent event) {
        // With no stored second reward or no cost, an event for this dialog cannot be matched, so
        // it is ignored.
        if (rwReward == null) return;

        Cost<ICurrency> cost = rwButton.getCost();
        if (cost == null) return;

        // Only an event whose placement equals the button's cost SKU counts. Grants from other
        // placements pass through untouched.
        if (event.getPlacement().equals(cost.getSku())) {
            //we granted it so we need to show that got some
            // copy locally if we reset afterwards
            RewardPayload copy = rwReward;
            reset();
            hideAfterRewardsScreenOpen = true;
            TradeAfkManager tradeAfkManager = API.get(TradeAfkManager.class);
            tradeAfkManager.claimReward(copy, () -> {
                if (!hideAfterRewardsScreenOpen) return;
                hideAfterRewardsScreenOpen = false;
                if (!isShown()) return;

                // don't show this itself again when the reward dialog is hidden
                suppressAutoClaimOnHide = true;
                hide();
            });
        }
    }

    @EventHandler
    public void onCustomScreenOpened(CustomScreenOpenedEvent event) {
        // Acts only while a claim from this dialog is waiting, and only for the RewardsDropScreen.
        if (!hideAfterRewardsScreenOpen) return;
        if (event.getAClass() != RewardsDropScreen.class) return;

        hideAfterRewardsScreenOpen = false;
        if (!isShown()) return;

        // don't show this itself again when the reward dialog is hidden, as the rewards dialog is now open
        suppressAutoClaimOnHide = true;
        hide();
    }

    @Override
    public void reset() {
        freeReward = null;
        rwReward = null;
    }

    @Override
    public void hide() {
        // ignore the auto-claim on hide in the case we closed the dialog as rewards waiting are a thing
        if (suppressAutoClaimOnHide) {
            // this was intended to bypass auto claiming the rewards - consumed
            suppressAutoClaimOnHide = false;
            super.hide();
            return;
        }

        super.hide();
        // Every other close claims the free reward. After a claim, freeReward is null, so this
        // call does nothing.
        onClaimPressed(); //anyway - we need to show the reward
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.AFK_REWARDS.getKey();
    }

    /**
     * Panel showing the non-SC rewards under a fixed info label, laid out in a horizontal row of
     * 189x194 cells.
     */
    private static class ExtraOfflineStuffSegment extends Table {

        final WidgetsContainer<ARewardWidget<?>> rewardWidgets;

        public ExtraOfflineStuffSegment() {
            setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#c9b9ad")));

            ILabel extraRewardInfoLabel;
            rewardWidgets = WidgetsContainer.makeHorizontal();
            rewardWidgets.defaults().size(189, 194).space(51).expand();

            pad(30, 109, 31, 109);
            extraRewardInfoLabel = Labels.builder()
                    .text(I18NKeys.SHARED_BY_LOVING_SURVIVORS.getKey())
                    .font(GameFont.BOLD_24)
                    .color(Color.valueOf("#453e3a"))
                    .align(Align.center)
                    .wrap(true)
                    .build();
            add(extraRewardInfoLabel).growX();
            row();
            add(rewardWidgets).grow().spaceTop(21);
        }

        @Override
        public void reset() {
            // Releases the current reward widgets so that setRewards can refill the row.
            rewardWidgets.freeChildren();
        }

        public void addReward(ARewardPayload payload) {

            ARewardWidget<?> widget = ARewardWidget.obtain(payload);

            rewardWidgets.add(widget);
        }
    }



    /**
     * Currency widget for the SC amount. It shows the currency's icon at 113x114 with a white
     * count on a dark squircle.
     */
    public static class OfflineScWidget extends ACurrencyWidget {

        public OfflineScWidget(GameFont font, ICurrency currency) {
            super(font);
            setContentBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#4a3427")));
            getCountLabel().setColor(ColorLibrary.WHITE.getColor());

            setIconDrawable(currency.getDrawable());
            getCurrencyIcon().setSize(113, 114);

            getCountLabelCell().padBottom(9);
        }
    }
}
