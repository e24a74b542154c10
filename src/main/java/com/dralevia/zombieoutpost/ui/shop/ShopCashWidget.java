/*
 * A shop card that sells coins whose amount is recomputed from game progress. buildFromItemData
 * lays out the card and takes its first reward as a ScalableSCPayload, whose base multiplier also
 * gives the hours shown. reEvaluate then derives the amount from BalanceFormulas times that
 * multiplier and shows it. multiplyReward layers an extra factor on top, and the slot and booster
 * events call reEvaluate again.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.BoosterMultipliersUpdated;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.SlotUnlocked;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.shop.ScalableSCPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

import java.util.concurrent.TimeUnit;

public class ShopCashWidget extends ASimpleShopWidget {
    private Label topTitle;
    private ScalableSCPayload reward;
    private BigNumber rewardNumber;

    public BigNumber getRewardNumber() {
        return rewardNumber;
    }

    @Override
    public void buildFromItemData(ShopOffersData.ShopItemData shopItemData) {
        super.buildFromItemData(shopItemData);

        card.pad(10,20,40,20);

        topTitle = Labels.make(FontSize.SIZE_40, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor());

        // The first reward must be a ScalableSCPayload, or this cast throws ClassCastException.
        reward = (ScalableSCPayload) shopItemData.getPayload().getRewards().first();
        float multiplier = reward.getBaseMultiplier();

        ILabel titleLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#f4e7de"), I18NKeys.X_HOURS_WORTH_COINS.getKey());
        titleLabel.setAlignment(Align.left);
        titleLabel.setWrap(true);
        // The base multiplier is read as seconds and truncated to whole hours: 7200 shows 2, and
        // 5400 shows 1.
        titleLabel.format((int) TimeUnit.SECONDS.toHours((long) multiplier));

        Image timeIcon = new Image(Resources.getDrawable("ui/ui-time-icon"));

        Table timeTable = new Table();
        timeTable.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#847d78")));
        timeTable.add(timeIcon).size(70);
        timeTable.pad(10);
        timeTable.add(titleLabel).spaceLeft(10).width(240);

        Image mainImage = new Image(Resources.getDrawable(shopItemData.getIconName()), Scaling.fit);

        inner.add(topTitle).height(90);
        inner.row();
        inner.add(timeTable).spaceTop(10);
        inner.row();
        inner.add(mainImage).expand().spaceTop(30).padBottom(30);

        // Starting number for reEvaluate, which also needs reward and topTitle, so it can only run
        // once this build has set them.
        rewardNumber = BigNumber.pool(0);

        reEvaluate();
    }

    public void reEvaluate() {
        float multiplier = reward.getBaseMultiplier();
        // Resets any factor left by multiplyReward, so the payload matches the displayed base
        // amount.
        reward.setExternalMultiplier(1f);

        rewardNumber.set(0);

        // The result replaces rewardNumber, so getRewardNumber returns the object the formula
        // hands back. With a base multiplier of 7200, the amount shown is that result times 7200.
        rewardNumber = API.get(BalanceFormulas.class).getScalableSC(this.rewardNumber);

        rewardNumber.multiply(multiplier);
        topTitle.setText(rewardNumber.getFriendlyString());
    }

    /**
     * This multiplies the base amount, so a later call replaces an earlier factor: ×2 then ×3
     * shows ×3, as the payload records. reEvaluate clears it.
     */
    public void multiplyReward(float extraMultiplier) {
        reEvaluate();
        rewardNumber.multiply(extraMultiplier);
        reward.setExternalMultiplier(extraMultiplier);

        topTitle.setText(rewardNumber.getFriendlyString());
    }

    /**
     * Each of these events recomputes the amount and, through reEvaluate, also drops any factor
     * applied by multiplyReward back to 1.
     */
    @EventHandler
    public void onSlotUnlocked(SlotUnlocked event) {
        reEvaluate();
    }

    @EventHandler
    public void onSlotUpgraded(SlotUpgraded event) {
        reEvaluate();
    }

    @EventHandler
    public void onBoosterMultipliersUpdated(BoosterMultipliersUpdated event) {
        reEvaluate();
    }
}
