/*
 * Offers harbor pass caps for two currencies side by side, each as a CapOfferWidget built from a
 * cost and a reward payload in HarborPassGameData. Pressing an offer's button runs the matching
 * grant method of the controller's CapPurchaseAdapter. The dialog registers itself with the
 * EventModule when constructed, and draws its border and title backing in the same blue.
 */
package com.dralevia.zombieoutpost.ui.dialogs.funds;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.game.funds.HarborPassGameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.logic.funds.HarborPassController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class HarborPassPurchaseCapsDialog extends ADialog implements EventListener {

    public HarborPassPurchaseCapsDialog() {
        API.get(EventModule.class).registerEventListener(this);

        initDialogBorder(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#4db9eb")));
    }

    @Override
    protected void constructContent(Table root) {
        ILabel infoLabel = Labels.make(GameFont.BOLD_36, Color.valueOf("#453e3a"), I18NKeys.GET_TOKENS.getKey());
        infoLabel.setAlignment(Align.center);

        // Both the game data and the controller are obtained through the HARBOR_PASS fund type and
        // cast, so this method assumes they are the harbor pass types.
        HarborPassGameData gameData = (HarborPassGameData) FundsManager.FundType.HARBOR_PASS.getGameData();

        HarborPassController harborPassController = (HarborPassController) FundsManager.FundType.HARBOR_PASS.getController();

        HarborPassController.CapPurchaseAdapter capPurchaseAdapter = harborPassController.getCapPurchaseAdapter();

        // Costs and payloads are read each time content is built. Each offer's method reference is
        // bound to the adapter instance fetched above, one for the RW offer and one for the HC
        // offer.
        CapOfferWidget rwOfferWidget = new CapOfferWidget(
                gameData.getRwCost(),
                gameData.getCapRWRewardPayload(),
                capPurchaseAdapter::grantRWRewards
        );

        CapOfferWidget hcOfferWidget = new CapOfferWidget(
                gameData.getHcCost(),
                gameData.getCapHCRewardPayload(),
                capPurchaseAdapter::grantHCPurchaseRewards
        );


        Table crystalTable = new Table();
        int space = 110;
        // Puts a gap of 110 between the two offer widgets.
        crystalTable.defaults().space(space);

        crystalTable.add(rwOfferWidget);
        crystalTable.add(hcOfferWidget);

        int padSide = 74;
        int padTop = 56;
        // Root padding is 56 on top, 74 on each side and 70 at the bottom. Every cell grows
        // horizontally, and the label and the offer row are 52 apart.
        root.pad(padTop, padSide, 70, padSide).defaults().growX();
        root.defaults().space(52);
        root.add(infoLabel);
        root.row();
        root.add(crystalTable);
    }

    @Override
    protected void constructTitleSegment(Table titleTable) {
        super.constructTitleSegment(titleTable);

        titleTable.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#4db9eb")));
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.GET_CAPS.getKey();
    }

    @Override
    protected GameFont getTitleFont() {
        return GameFont.STROKED_50;
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    /**
     * Stacks a cost button over the bottom of a 360 by 520 reward panel. The button sits in a
     * fill-parent table added as a plain actor rather than as a cell, so it overlays the panel
     * instead of being laid out below it.
     */
    public static class CapOfferWidget extends Table {

        private final CostOffsetButton offerButton;

        public CapOfferWidget(Cost<ICurrency> currencyCost, RewardPayload rewardPayload, Runnable callback) {
            // Only the first reward of the payload is displayed, so the payload must hold at least
            // one reward.
            ARewardWidget rewardWidget = ARewardWidget.obtain(rewardPayload.getRewards().first());

            Table rewardTable = new Table();
            rewardTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#c2b8b0")));
            rewardTable.add(rewardWidget).size(196).expand().top().padTop(80);

            offerButton = CostOffsetButton.makeIconWithText(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_36);
            offerButton.setCost(currencyCost);
            offerButton.setOnClick(callback);

            // The button is recorded as the payload's source actor, linking the payload to the
            // button that triggers it.
            rewardPayload.setSourceActor(offerButton);

            Table buttonTable = new Table();
            buttonTable.setFillParent(true);
            buttonTable.add(offerButton).width(380).height(160).expandY().bottom();

            add(rewardTable).size(360, 520);
            addActor(buttonTable);
        }

        /**
         * Lets a caller replace the displayed cost after construction. It changes only the button;
         * the callback and reward stay as built.
         */
        public void setCost(Cost currencyCost) {
            offerButton.setCost(currencyCost);
        }
    }
}
