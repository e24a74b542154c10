/*
 * Base class for the per-fund controllers: each one is tied to one FundType and builds that fund's
 * bottom-panel button and its content widget. Subclasses supply the content, the milestone widget
 * and data setup. FundsManager.init calls initUI and then initData, and getButton and getContent
 * return null until initUI has run. The two fire methods forward to the fund analytics events.
 */
package com.dralevia.zombieoutpost.logic.funds;

import com.dralevia.zombieoutpost.data.game.funds.FundsGameData;
import com.dralevia.zombieoutpost.events.fund.FundLevelCompletedEvent;
import com.dralevia.zombieoutpost.events.fund.FundPurchasedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.FundsPage;
import com.dralevia.zombieoutpost.ui.widgets.funds.AFundMilestoneWidget;
import com.dralevia.zombieoutpost.ui.widgets.funds.contents.AFundContent;

public abstract class AFundController<T extends AFundContent> {
    protected FundsPage.FundBottomPanelButton button;
    protected T content;
    protected final FundsManager.FundType fundType;

    public T getContent() {
        return content;
    }

    public FundsPage.FundBottomPanelButton getButton() {
        return button;
    }

    public AFundController(FundsManager.FundType fundType) {
        this.fundType = fundType;
    }

    /**
     * Clicking the button opens this fund's tab on FundsPage. The button is registered with the
     * fund's notification provider class before the content is built through the subclass hook.
     */
    public void initUI() {
        button = new FundsPage.FundBottomPanelButton(fundType.getVisuals().getButtonIconPath(),
                                                     () -> {
                                                         PageManager.get(FundsPage.class).setFundTab(fundType);
                                                     });

        NotificationsManager.registerButton(fundType.getNotificationProviderClass(), button);

        content = constructContent();
    }

    public void firePurchasedAnalyticsEvent(FundsGameData.RewardColumn rewardColumn) {
        // The level is recomputed from saved points with calculateLevel, not read from the cache.
        FundPurchasedEvent.fire(fundType, rewardColumn, FundsManager.calculateLevel(fundType));
    }

    public void fireLevelCompletedAnalyticsEvent(int level) {
        FundLevelCompletedEvent.fire(fundType, level);
    }

    protected abstract T constructContent();

    public abstract void initData();

    public abstract AFundMilestoneWidget makeMilestoneWidget();
}
