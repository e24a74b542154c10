/*
 * Shows a toast listing the currency rewards for a zombie-hunt level under a "previous" or
 * "current" heading. Each call to setData returns every shown mini widget to a pool, empties the
 * container and fills it again. Only the CurrencyPayload entries of the new payload are added,
 * each as an icon with a count beneath. setPrevious or setCurrent set the heading text and color,
 * since the label starts empty.
 */
package com.dralevia.zombieoutpost.ui.pages.missions.zombhunt;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.ToastWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class ZombieHuntLevelRewardsWidget extends ToastWidget {
    /**
     * The pool creates a MiniMarbleWidget only when no freed one is available for reuse across
     * setData calls.
     */
    private final Pool<MiniMarbleWidget> miniWidgetPool = new Pool<MiniMarbleWidget>() {
        @Override
        protected MiniMarbleWidget newObject () {
            return new MiniMarbleWidget();
        }
    };
    private final ILabel levelLabel;
    private final WidgetsContainer<MiniMarbleWidget> widgetsContainer;

    public ZombieHuntLevelRewardsWidget() {
        levelLabel = Labels.make(GameFont.STROKED_24);
        levelLabel.setAlignment(Align.center);
        
        setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#00000033")));
        
        widgetsContainer = WidgetsContainer.makeHorizontal();
        widgetsContainer.defaults().space(50f);
        
        Table contentTable = new Table();
        contentTable.pad(27, 22, 27, 22);
        
        contentTable.add(levelLabel).grow();
        contentTable.row();
        contentTable.add(widgetsContainer).spaceTop(10);

        setPointerAlignment(Align.bottom);
        setPointerXOffset(0);
        setContent(contentTable);
    }
    
    /**
     * The previous and current headings differ only in text key and color.
     */
    public void setPrevious() {
        levelLabel.setText(I18NKeys.PREVIOUS_LEVEL.getKey());
        levelLabel.setColor(Color.valueOf("#af8de7"));
    }
    
    public void setCurrent() {
        levelLabel.setText(I18NKeys.CURRENT_LEVEL.getKey());
        levelLabel.setColor(Color.valueOf("#ffbb4b"));
    }
    
    /**
     * Widgets are freed to the pool before clearChildren, while getWidgets still lists them.
     * Clearing first would leave nothing to free. A payload with no currency rewards leaves the
     * container empty.
     */
    public void setData(RewardPayload rewardPayload) {

        for (MiniMarbleWidget child : widgetsContainer.getWidgets()) {
            miniWidgetPool.free(child);
        }

        widgetsContainer.clearChildren();

        for (ARewardPayload reward : rewardPayload.getRewards()) {
            // Rewards that are not currencies have no mini drawable here and are skipped.
            if (!(reward instanceof CurrencyPayload)) {
                continue;
            }

            CurrencyPayload currencyPayload = (CurrencyPayload) reward;

            MiniMarbleWidget miniMarbleWidget = miniWidgetPool.obtain();
            miniMarbleWidget.set(currencyPayload.getMiniDrawable(), currencyPayload.getCount());

            widgetsContainer.add(miniMarbleWidget);
        }


    }

    private static class MiniMarbleWidget extends Table {

        private final Image icon;
        private final ILabel countLabel;

        public MiniMarbleWidget() {
            icon = new Image();
            icon.setScaling(Scaling.fit);

            countLabel = Labels.builder()
                .font(GameFont.STROKED_20).align(Align.center)
                .color(ColorLibrary.WHITE.getColor())
                .build();

            add(icon).size(74);
            row();
            add(countLabel).spaceTop(5).growX();
        }

        /**
         * Both the icon and the text are overwritten on each call, so a pooled widget carries over
         * nothing from its previous use.
         */
        public void set(Drawable drawable, int count) {
            icon.setDrawable(drawable);
            countLabel.setText(MiscUtils.append("x", count));
        }
    }

}
