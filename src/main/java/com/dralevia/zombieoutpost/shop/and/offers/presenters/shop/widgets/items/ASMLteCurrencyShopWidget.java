/*
 * Shop card that shows an upgrade-currency reward as a count label above an icon. The count is
 * scaled by the rush balance's adjustment factor. onPresenterDataSet builds the two actors, and
 * onDescriptionDataSet reads the first reward, computes the adjusted count and writes the matching
 * multiplier back into that reward. After an in-app purchase, and only while the remote-config
 * flag is on, every upgrade-currency reward's real count is reported to ASMRushController.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteBalance;
import com.dralevia.zombieoutpost.logic.shop.UpgradeCurrencyPayload;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ASMLteCurrencyShopWidget extends ASimpleShopWidget {

    private static final Logger log = LoggerFactory.getLogger(ASMLteCurrencyShopWidget.class);

    private ILabel countLabel;
    private Image rewardImage;
    private UpgradeCurrencyPayload reward;

    /**
     * Upper cap on the balance adjustment factor; there is no lower bound, so a factor below 1
     * still shrinks the shown count.
     */
    public static final float UC_ADJUST_MAX = 1.5f;

    @Override
    protected void onPresenterDataSet(SimpleShopItemPresenterData presenterData) {
        // These actors are created before the superclass call because assembleInnerLayout places
        // countLabel and rewardImage into the inner table.
        this.countLabel = Labels.make(GameFont.STROKED_40, ColorLibrary.WHITE.getColor());
        this.countLabel.setAlignment(Align.center);

        this.rewardImage = new Image();
        this.rewardImage.setScaling(Scaling.fit);
        if (presenterData != null && presenterData.getIcon() != null && !presenterData.getIcon().isEmpty()) {
            String iconRef = presenterData.getIcon();
            // The prefix is added only when it is absent, so "coin" becomes "asm/coin" while
            // "asm/coin" is left unchanged.
            if (!iconRef.startsWith("asm/")) {
                iconRef = "asm/" + iconRef;
            }
            this.rewardImage.setDrawable(Resources.getDrawable(iconRef));
        }

        super.onPresenterDataSet(presenterData);
    }

    @Override
    protected void onDescriptionDataSet(AOfferDescriptionData descriptionData) {
        super.onDescriptionDataSet(descriptionData);
        // Runs after the superclass handler and reads this.payload to find the reward.
        this.reward = extractReward();
        updateCountLabel();
    }

    /**
     * Only the first reward is considered. A missing payload, an empty reward list or a reward of
     * another type each log a warning and yield null, which leaves the label untouched.
     */
    private UpgradeCurrencyPayload extractReward() {
        if (this.payload == null || this.payload.getRewards().size == 0) {
            log.warn("Missing upgrade currency payload for ASMLteCurrencyShopWidget.");
            return null;
        }
        ARewardPayload rewardPayload = this.payload.getRewards().first();
        if (!(rewardPayload instanceof UpgradeCurrencyPayload upgradeCurrencyPayload)) {
            log.warn("Unexpected reward type for ASMLteCurrencyShopWidget: {}", rewardPayload.getClass().getSimpleName());
            return null;
        }
        return upgradeCurrencyPayload;
    }

    private void updateCountLabel() {
        if (this.reward == null || this.countLabel == null) {
            return;
        }

        int currencyAmount = this.reward.getCount();

        ASMRushController controller = ASMRushController.get();
        final ASMLteBalance balance = controller != null ? controller.getBalance() : null;
        // Without a controller or balance the factor is 1, so the count is shown as configured.
        float mult = balance != null ? balance.getUCAdjust() : 1f;

        // adjusted amount is capped, rounded, and fed back to the payload as a multiplier
        mult = Math.min(mult, UC_ADJUST_MAX);
        // The compound assignment narrows the float product back to int by truncation: count 7
        // with factor 1.5 gives 10.5, which becomes 10 before smartRound.
        currencyAmount *= mult;
        currencyAmount = UpgradeCurrencyPayload.smartRound(currencyAmount);

        // The multiplier is the rounded amount over the original count. For count 100 and factor
        // 2.0, the cap gives 1.5 and the product is 150; if smartRound leaves 150, the multiplier
        // is 1.5.
        this.reward.setMul((float) currencyAmount / (float) this.reward.getCount());

        this.countLabel.setText("x" + currencyAmount);
    }

    @Override
    protected void assembleCardLayout() {
        super.assembleCardLayout();
        this.card.pad(10f, 10f, 35f, 10f);
    }

    @Override
    protected void assembleInnerLayout() {
        super.assembleInnerLayout();

        // The count row spans the full width at 100 high, and the icon takes all remaining space,
        // inset by 35 at the top and 75 on the other sides.
        this.inner.add(this.countLabel).growX().height(100f);
        this.inner.row();
        this.inner.add(this.rewardImage).expand().pad(35f, 75f, 75f, 75f);
    }

    @Override
    protected void customIAPProcess() {
        super.customIAPProcess();
        if (payload == null) return;

        // Unlike extractReward, this loop scans all rewards, not just the first. Inside the if,
        // payload is the pattern variable and shadows the field.
        if (!API.get(PlatformUtils.class).Firebase().getRCBoolean("feature_asm_uc_convert")) return;
        for (ARewardPayload reward : payload.getRewards()) {
            if (reward instanceof UpgradeCurrencyPayload payload) {
                int realCount = payload.getRealCount();
                ASMRushController.addPurchasedUC(realCount);
            }

        }
    }
}
