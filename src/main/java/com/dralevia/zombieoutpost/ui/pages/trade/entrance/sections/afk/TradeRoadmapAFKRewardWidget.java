/*
 * Shows one reward widget inside a fixed 189 by 194 cell, with the widget and the cell both drawn
 * from a shared widget pool. setData always clears the cell first and then fills it with a widget
 * obtained for the payload.
 */
package com.dralevia.zombieoutpost.ui.pages.trade.entrance.sections.afk;

import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class TradeRoadmapAFKRewardWidget extends Table implements IDataContainer<ARewardPayload> {

    private final Container<ARewardWidget<?>> rewardWidgetContainer;

    static {
        // Registers the no-argument constructor with the widget pool when the class loads, so the
        // pool can create instances.
        Pooling.WIDGET_POOL.addPool(TradeRoadmapAFKRewardWidget::new, TradeRoadmapAFKRewardWidget.class);
    }

    public TradeRoadmapAFKRewardWidget() {
        rewardWidgetContainer = new Container<>();
        // Makes the reward widget stretch to the container's fixed size.
        rewardWidgetContainer.fill();
        add(rewardWidgetContainer).size(189f, 194f);
    }

    @Override
    public void setData(ARewardPayload aRewardPayload) {
        // Runs before the null check, so a null payload still returns the old widget to the pool
        // and leaves the cell empty.
        setEmpty();

        if(aRewardPayload == null)return;

        final ARewardWidget<?> aRewardWidget = ARewardWidget.obtain(aRewardPayload);
        rewardWidgetContainer.setActor(aRewardWidget);
    }

    @Override
    public void setEmpty() {
        if(rewardWidgetContainer.getActor() != null) {
            Pooling.WIDGET_POOL.free(rewardWidgetContainer.getActor());
            // Detaching after freeing means a second setEmpty call finds no actor and does not
            // free the same widget twice.
            rewardWidgetContainer.setActor(null);
        }
    }
}
