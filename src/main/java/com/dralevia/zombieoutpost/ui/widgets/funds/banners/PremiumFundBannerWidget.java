/*
 * Banner for the premium column, tinted with the fund type's accent colour and selling the premium
 * cost under keys derived from the fund type name. Its background override frames the banner with
 * left and right patterns in the darker accent colour.
 */
package com.dralevia.zombieoutpost.ui.widgets.funds.banners;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.funds.FundsGameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;

import java.util.Locale;

public class PremiumFundBannerWidget extends AFundBannerWidget {
    public PremiumFundBannerWidget (FundsManager.FundType fundType) {
        super(fundType);

        // A fund type named FOO gives key foo_premium and IAPKey foo_premium_iap.
        String key = MiscUtils.append(fundType.name().toLowerCase(Locale.ENGLISH), "_", FundsGameData.RewardColumn.PREMIUM.name().toLowerCase(Locale.ENGLISH)).toString();
        String IAPKey = MiscUtils.append(key, "_iap").toString();

        setTitle(I18NKeys.PREMIUM_CAPS.getKey());
        setCost(fundType.getGameData().getCostMap().get(FundsGameData.RewardColumn.PREMIUM), key, IAPKey);
        setBackgroundColor(fundType.getVisuals().getAccentColor());
    }


    /**
     * Called from the base constructor, so fundType is already set here but this constructor's key
     * and cost lines have not run yet.
     */
    @Override
    protected void decorateBackground() {
        Table leftSide = new Table();
        leftSide.setBackground(Resources.getDrawable("ui-funds-premium-header-pattern-left", fundType.getVisuals().getDarkerAccentColor()));

        Table rightSide = new Table();
        rightSide.setBackground(Resources.getDrawable("ui-funds-premium-header-pattern-right", fundType.getVisuals().getDarkerAccentColor()));


        Table holder = new Table();
        holder.setFillParent(true);
        holder.padBottom(40f);
        holder.defaults().growY().expandX();

        holder.add(leftSide).left();
        holder.add(rightSide).right();

        addActor(holder);

        super.decorateBackground();
    }
}
