/*
 * Works on card target data. After the player reaches the home world, it shows the subscriptions
 * page. It then scrolls, in a posted runnable, to the subscription named by the target data. No
 * tutorial feature is attached.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.badlogic.gdx.Gdx;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.zombieoutpost.data.game.URSData;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.SubscriptionsPage;

public class CardNavigator extends ANavigator<URSData.CardTargetDataInstance> {
    @Override
    public void navigate() {
        if (API.get(Navigation.class).getState() == Navigation.NavigationState.HOME) {
            afterNavigate();
        } else {
            GameLogic.travelToHomeWorld(this::afterNavigate);
        }
    }

    private void afterNavigate() {
        // show returns the page instance, which the deferred scroll needs.
        SubscriptionsPage page = PageManager.show(SubscriptionsPage.class);

        // targetDataInstance is the inherited field. It is read when the runnable runs, a
        // main-loop pass after the page is shown, not when the runnable is posted.
        Gdx.app.postRunnable(() -> page.scrollTo(targetDataInstance.getSubscription()));
    }

    @Override
    public AbstractFeature getAttachedFeature() {
        // Returns null, meaning no tutorial feature is attached.
        return null;
    }
}
