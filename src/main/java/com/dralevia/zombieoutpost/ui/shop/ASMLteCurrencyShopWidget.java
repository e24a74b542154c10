/*
 * Shop card for an upgrade-currency offer. While the card is built, it scales the offer's first
 * reward by the event balance's adjust factor, rounds the result, and writes the ratio back onto
 * the reward as a multiplier. It then shows the final count above the offer icon. After a
 * purchase, if a remote config flag is on, the real count of each upgrade-currency reward is added
 * to the rush controller's purchased total.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteBalance;
import com.dralevia.zombieoutpost.logic.shop.UpgradeCurrencyPayload;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class ASMLteCurrencyShopWidget extends ASimpleShopWidget {

    private Label countLabel;
    private Image rewardImage;

    /**
     * Upper cap on the balance's adjust factor. No lower cap is applied.
     */
    public static final float UC_ADJUST_MAX = 1.5f;

    @Override
    protected void initComponentsFromItemData(ShopOffersData.ShopItemData shopItemData) {
        super.initComponentsFromItemData(shopItemData);

        // Only the first reward is read, and it must be an UpgradeCurrencyPayload or the cast
        // throws.
        UpgradeCurrencyPayload reward = (UpgradeCurrencyPayload) shopItemData.getPayload().getRewards().first();

        ASMLteBalance balance = ASMRushController.get().getBalance();

        int baseCount = reward.getCount();
        float adjust = balance.getUCAdjust();
        if(adjust > UC_ADJUST_MAX) {
            adjust = UC_ADJUST_MAX;
        }

        // The compound assignment truncates toward zero: a count of 100 with an adjust of 1.234
        // gives 123.
        baseCount *= adjust;

        baseCount = UpgradeCurrencyPayload.smartRound(baseCount);

        // Stores final count over base count, for example 120 / 100 = 1.2, so the reward carries
        // the same scaling that the label shows.
        reward.setMul(((float)baseCount)/reward.getCount());

        countLabel = Labels.make(GameFont.STROKED_40, ColorLibrary.WHITE.getColor());
        countLabel.setAlignment(Align.center);
        countLabel.setText("x" + baseCount);

        // The icon is looked up under the "asm/" prefix plus the offer's icon name and scaled to
        // fit its cell.
        rewardImage = new Image(Resources.getDrawable("asm/" + shopItemData.getIconName()), Scaling.fit);
    }

    @Override
    protected void assembleCardLayout() {
        super.assembleCardLayout();
        // Wider bottom padding leaves room under the cost button.
        card.pad(10f, 15, 35, 15);
    }

    @Override
    protected void assembleInnerLayout() {
        super.assembleInnerLayout();
        // Top part with count label
        inner.add(countLabel).growX().height(100);

        inner.row();
        // Large side and bottom padding keep the icon in the middle of the inner area.
        inner.add(rewardImage).expand().pad(35, 75, 75 ,75);
    }

    @Override
    protected void customIAPProcess() {
        // The Firebase remote config boolean "feature_asm_uc_convert" gates the whole
        // post-purchase grant.
        boolean ebable = API.get(PlatformUtils.class).Firebase().getRCBoolean("feature_asm_uc_convert");

        if(!ebable) {
            // Disabled remote config feature
            return;
        }

        // Each upgrade-currency reward in the payload adds its real count, and rewards of other
        // types are ignored.
        for (ARewardPayload aRewardPayload : payload.getRewards()) {
            if (aRewardPayload instanceof UpgradeCurrencyPayload) {
                int count = ((UpgradeCurrencyPayload) aRewardPayload).getRealCount();
                ASMRushController.addPurchasedUC(count);
            }
        }
    }
}
