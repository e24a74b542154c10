/*
 * Callbacks the news components invoke for go-to buttons, external link buttons and reward claims.
 */
package com.dralevia.zombieoutpost.ui.dialogs.news;

import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.inbox.NewsData;

public interface NewsActionHandler {
    void onGotoButtonClicked(NewsData.Button button);
    void onExternalLinkClicked(String link);
    void onRewardClaimed(RewardPayload payload);
}
