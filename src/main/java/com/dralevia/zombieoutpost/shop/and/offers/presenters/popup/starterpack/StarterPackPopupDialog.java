/*
 * Builds a popup that shows up to two starter packs side by side. Each pack is loaded from
 * OffersManager by a fixed description id and presenter id, then wrapped in a StarterPackOffer
 * that prepares its reward payload and registers its transaction handling once, at load time.
 * constructContent lays out the header, the segments and the timer, and wires each segment's cost
 * button. show() then refreshes the countdown and re-checks purchase state from save data. A click
 * starts the transaction through ASaveData and hides the dialog: non-IAP packs grant their reward
 * in the success callback and then report the purchase, while IAP packs rely on the processor
 * registered earlier.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.starterpack;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.DynamicLabelController;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.ATransactionManager;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterData;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple.SimpleOfferDescriptionData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.StarterPackOfferPresenterData;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostState;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StarterPackPopupDialog extends ADialog {

    /**
     * Ids used to look up the basic pack; the campaign id is used only to find the timer's end
     * time.
     */
    private static final String BASIC_OFFER_ID = "des.starterpack1";
    private static final String BASIC_PRESENTER_ID = "pres.starterpack1";
    private static final String BASIC_CAMPAIGN_ID = "com.starterpack1";

    private static final String ADVANCED_OFFER_ID = "des.starterpack2";
    private static final String ADVANCED_PRESENTER_ID = "pres.starterpack2";
    private static final String ADVANCED_CAMPAIGN_ID = "com.starterpack2";

    private static final Logger log = LoggerFactory.getLogger(StarterPackPopupDialog.class);

    /**
     * Segments and offers stay null when their pack fails to load, so every later use checks them
     * for null first.
     */
    private StarterPackSegment basicSegment;
    private StarterPackSegment advancedSegment;
    private TimerWidget timerWidget;
    private StarterPackOffer basicOffer;
    private StarterPackOffer advancedOffer;

    public StarterPackPopupDialog() {

        // With the close button hidden, the dialog is dismissed here by a purchase click or by
        // refreshTimerState when no campaign end time exists.
        hideCloseButton();
    }

    @Override
    protected Table constructContentWrapper() {
        // Returns the inherited content table itself, so no extra wrapper table sits around the
        // dialog content.
        return content;
    }

    @Override
    protected void constructContent(Table table) {
        ILabel titleLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(), I18NKeys.STARTER_PACKS.getKey());
        titleLabel.setDynamic(true);
        titleLabel.setFitMode(DynamicLabelController.FitMode.BOTH);
        titleLabel.setAlignment(Align.center);
        Table titleContainer = new Table();
        titleContainer.setBackground(Resources.getDrawable("ui-header-panel"));
        // The negative bottom padding lets the header label extend 20 units past the bottom of its
        // panel.
        titleContainer.add(titleLabel).size(500, 70).padLeft(200).padRight(200).padBottom(-20);

        ILabel subtitleLabel = Labels.make(GameFont.STROKED_28, I18NKeys.GET_A_FRESH_START_ON_SURVIVAL.getKey());
        subtitleLabel.setAlignment(Align.center);
        subtitleLabel.setFitMode(DynamicLabelController.FitMode.BOTH);

        // Either result may be null when its descriptor or presenter is missing or of the wrong
        // type; the layout below then skips that segment.
        basicOffer = loadOffer(BASIC_OFFER_ID, BASIC_PRESENTER_ID);
        advancedOffer = loadOffer(ADVANCED_OFFER_ID, ADVANCED_PRESENTER_ID);

        // The timer is created even when both offers failed to load; its mode and visibility are
        // set later, in show().
        timerWidget = TimerWidget.MAKE_HORIZONTAL(GameFont.STROKED_24, Color.valueOf("#f4e7de"), Color.valueOf("#e93022"));
        timerWidget.setTimeLeftLabel(I18NKeys.TIME_REMAINING.getKey());
        if (basicOffer != null) {
            basicSegment = new StarterPackSegment(basicOffer.getDescriptionData(), basicOffer.getPresenterData());
            applyButtonAction(basicSegment.getCostButton(), basicOffer);
            // Checked at construction so that an already-bought pack renders disabled from the
            // start, before show() runs.
            if (isOfferPurchased(basicOffer.getDescriptionData())) {
                markAsPurchased(basicSegment.getCostButton());
            }
        }

        if (advancedOffer != null) {
            advancedSegment = new StarterPackSegment(advancedOffer.getDescriptionData(), advancedOffer.getPresenterData());
            applyButtonAction(advancedSegment.getCostButton(), advancedOffer);
            if (isOfferPurchased(advancedOffer.getDescriptionData())) {
                markAsPurchased(advancedSegment.getCostButton());
            }
        }

        Table offersTable = new Table();
        // The 30-unit spacing only shows between the two segments when both of them were built.
        offersTable.defaults().space(30);
        if (basicSegment != null) {
            offersTable.add(basicSegment);
        }
        if (advancedSegment != null) {
            offersTable.add(advancedSegment);
        }

        table.pad(30, 57, 35, 57);

        table.add(titleContainer).height(171).maxWidth(890).spaceBottom(40);
        table.row();
        table.add(subtitleLabel).size(890, 60).spaceBottom(55);
        table.row();
        // expand().bottom() lets the offers row take the leftover height and pushes the segments
        // to its bottom, above the timer row.
        table.add(offersTable).expand().bottom().pad(20).spaceBottom(30);
        table.row();
        table.add(timerWidget);

    }

    /**
     * Left empty because the title header is built inside constructContent instead.
     */
    @Override
    protected void constructTitleSegment(Table table) {

    }

    @Override
    protected Drawable getDialogBackground() {
        return null;
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    @Override
    protected GameFont getTitleFont() {
        return GameFont.STROKED_36;
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DIALOG_TITLE_STARTER_PACK.getKey();
    }

    private void refreshTimerState() {
        if (timerWidget == null) return;
        // The timer follows the basic campaign whenever the basic offer loaded; otherwise it uses
        // the advanced campaign, even if that offer also failed to load.
        String campaignForTimer = (basicOffer != null) ? BASIC_CAMPAIGN_ID : ADVANCED_CAMPAIGN_ID;
        long endTs = OffersManager.resolveEndTimestampMillisForCampaign(campaignForTimer);
        // A non-positive end timestamp is treated as having no running campaign, so the dialog
        // hides itself right after being shown.
        if (endTs <= 0L) {
            hide();
            return;
        }
        timerWidget.setUntilTimestampMode(endTs);
        timerWidget.resume();
        timerWidget.setVisible(true);
    }

    @Override
    public void show() {
        // super.show() runs first, so a hide() triggered by the timer check acts on a dialog that
        // is already showing.
        super.show();
        refreshTimerState();
        refreshPurchaseButtons();
    }

    /**
     * Runs on every show because the save data use counts may have changed since construction. It
     * only ever marks buttons as purchased and never re-enables one.
     */
    private void refreshPurchaseButtons() {
        if (basicOffer != null && isOfferPurchased(basicOffer.getDescriptionData())) {
            markAsPurchased(basicSegment == null ? null : basicSegment.getCostButton());
        }
        if (advancedOffer != null && isOfferPurchased(advancedOffer.getDescriptionData())) {
            markAsPurchased(advancedSegment == null ? null : advancedSegment.getCostButton());
        }
    }
    private StarterPackOffer loadOffer(String descriptionId, String presenterId) {
        AOfferDescriptionData descriptionData = OffersManager.getDescriptionData(descriptionId);
        // instanceof is also false for null, so a missing descriptor and a wrongly typed one both
        // log a warning and return null.
        if (!(descriptionData instanceof SimpleOfferDescriptionData)) {
            log.warn("Starter pack offer '{}' is missing or not a simple offer description.", descriptionId);
            return null;
        }

        AOfferPresenterData presenterData = OffersManager.getPresenterData(presenterId);
        if (!(presenterData instanceof StarterPackOfferPresenterData)) {
            log.warn("Starter pack presenter '{}' is missing or not a StarterPackOfferPresenterData.", presenterId);
            return null;
        }

        StarterPackOffer offer = new StarterPackOffer(descriptionId, (SimpleOfferDescriptionData) descriptionData, (StarterPackOfferPresenterData) presenterData);
        // configurePayload runs first, so the payload already carries its origin and origin type
        // when configureTransaction registers it.
        offer.configurePayload();
        offer.configureTransaction();
        return offer;
    }

    private void applyButtonAction(JuicyCostButton button, StarterPackOffer offer) {
        if (button == null || offer == null) return;

        // The lambda captures this button and offer. The dialog hides straight after
        // startTransaction, without waiting for the transaction's outcome.
        button.setOnClick(() -> {
            if (offer.payload != null) {
                offer.payload.setSourceActor(button);
            }
            TransactionManager transactionManager = API.get(TransactionManager.class);
            transactionManager.setPlacement("main_game");

            startTransaction(offer);
            hide();
        });
    }

    private boolean isOfferPurchased(SimpleOfferDescriptionData description) {
        if (description == null) return false;
        String offerId = description.getId();
        if (offerId == null || offerId.isEmpty()) return false;
        // A pack counts as purchased when its offer use count in save data is above zero; a null
        // or empty id counts as not purchased.
        return API.get(ASaveData.class).get().getOfferUseCount(offerId) > 0;
    }

    private void markAsPurchased(JuicyCostButton button) {
        if (button == null) return;

        String purchasedLabel = I18NKeys.PURCHASED.getKey();

        // The label override is set for every CostState, so the button shows the purchased text
        // whatever state it is later put in.
        for (CostState costState : CostState.values()) {
            button.setStateCountTextOverride(costState, purchasedLabel);
        }

        button.setIapDiscountPercent(0);
        button.disable();
        button.setVisible(true);
    }


    private void startTransaction(StarterPackOffer offer) {
        // Returns silently when the cost or payload is missing, although the click handler still
        // hides the dialog.
        if (offer == null || offer.cost == null || offer.payload == null) return;

        API.get(ASaveData.class).performTransaction(offer.cost, "iap", "shop", () -> {
            // IAP rewards go through the dynamic processor registered in configureTransaction
            if (offer.isIap) return;

            // Only non-IAP costs reach this line. The reward is granted here, and once granting
            // completes, transactionFinished reports the purchase.
            API.get(ATransactionManager.class).grantReward(offer.payload, () -> transactionFinished(offer));
        }, 1);
    }

    private void transactionFinished(StarterPackOffer offer) {
        if (offer == null || offer.offerId == null) return;

        // When the cost is null, an empty SKU is reported instead.
        String boundSku = offer.cost != null ? offer.cost.getSku() : "";
        OffersManager.get().getPurchaseManager().onNonIapOfferPurchased(offer.offerId, boundSku);
    }


    /**
     * Holds one pack's loaded data. The cost and payload are read from the descriptor at
     * construction, and the configure methods then change that payload object in place.
     */
    private static class StarterPackOffer {
        private final String offerId;
        private final SimpleOfferDescriptionData descriptionData;
        private final StarterPackOfferPresenterData presenterData;
        private final Cost<ICurrency> cost;
        private final RewardPayload payload;
        /**
         * transactionConfigured makes configureTransaction run only once per instance. isIap tells
         * the success callback in startTransaction whether to skip granting.
         */
        private boolean transactionConfigured;
        private boolean isIap;

        private StarterPackOffer(String offerId,
                                 SimpleOfferDescriptionData descriptionData,
                                 StarterPackOfferPresenterData presenterData) {
            this.offerId = offerId;
            this.descriptionData = descriptionData;
            this.presenterData = presenterData;
            cost = descriptionData.getCost();
            payload = descriptionData.getRewardPayload();
        }

        private void configurePayload() {
            // The origin type is chosen in order: IAP gives "iap", a free cost gives "reward", and
            // HC gives "currency" when its count is above zero, otherwise "reward". RW gives "rv",
            // and any other currency leaves the origin type unset. For example, an HC cost of 50
            // that is not free yields "currency".
            if (payload == null || cost == null) return;

            payload.setOrigin(offerId);

            if (cost.getCurrency() == Currency.IAP) {
                payload.setOriginType("iap");
            } else if (cost.isFree()) {
                payload.setOriginType("reward");
            } else if (cost.getCurrency() == Currency.HC) {
                payload.setOriginType(cost.getCount().compareTo(BigNumber.ZERO) > 0
                    ? "currency"
                    : "reward");
            } else if (cost.getCurrency() == Currency.RW) {
                payload.setOriginType("rv");
            }
        }

        private void configureTransaction() {
            if (transactionConfigured || cost == null || payload == null) return;

            // The flag is set before any registration, so a repeated call returns at the guard
            // above.
            transactionConfigured = true;
            isIap = false;

            if (cost.getCurrency() == Currency.IAP) {
                isIap = true;
                ATransactionManager transactionManager = API.get(ATransactionManager.class);
                // If a batch registration is already open, it is left for its owner to close; only
                // a batch opened here is ended below.
                boolean wasRegistering = transactionManager.isBatchRegistering();
                if (!wasRegistering) {
                    transactionManager.beginBatchRegister();
                }

                // When a custom payload SKU exists, the payload is registered under both that SKU
                // and the main SKU; otherwise it is registered under the main SKU alone.
                if (cost.getCustomPayloadSKU() != null) {
                    transactionManager.registerDynamicPayload(cost.getSku(), cost.getCustomPayloadSKU(), payload);
                } else {
                    transactionManager.registerDynamicPayload(cost.getSku(), payload);
                }

                // IAP purchases are reported through onOfferPurchased from this processor, while
                // non-IAP purchases are reported through onNonIapOfferPurchased in
                // transactionFinished.
                ATransactionManager.DynamicIAPProcessor callback = iapTransaction -> {
                    if (offerId != null) {
                        OffersManager.get().getPurchaseManager().onOfferPurchased(offerId, cost.getSku());
                    }
                };

                if (cost.getCustomPayloadSKU() != null) {
                    transactionManager.registerDynamicIAPProcessor(cost.getSku(), cost.getCustomPayloadSKU(), callback);
                } else {
                    transactionManager.registerDynamicIAPProcessor(cost.getSku(), callback);
                }

                if (!wasRegistering) {
                    transactionManager.endBatchRegister();
                }
            } else {
                ATransactionManager transactionManager = API.get(ATransactionManager.class);
                // For non-IAP costs, the cost object handles registering the payload with the
                // transaction manager.
                cost.registerPayloadsForTransactionManager(transactionManager, payload);
            }
        }

        private SimpleOfferDescriptionData getDescriptionData() {
            return descriptionData;
        }

        private StarterPackOfferPresenterData getPresenterData() {
            return presenterData;
        }
    }

}
