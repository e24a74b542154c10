/*
 * A pooled scene2d cell that shows one lucky-spinner wheel reward, with a limit banner in its
 * top-left corner and a dark overlay that covers the reward once its drop limit is used up. make
 * takes an instance from the widget pool and calls setData, which stores the wheel entry and then
 * builds the inner reward widget through setPayload. Callers then report drops through updateLimit
 * or decreaseLimit, which switch between the in-progress view (remaining count shown) and the
 * claimed view (overlay shown).
 */
package com.dralevia.zombieoutpost.rush.questrush.luckyspinnerrush;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.lucky.spinner.LuckySpinnerRewardsData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class LuckySpinnerRushRewardWidgetWrapper<T extends ARewardPayload> extends Table {
    /**
     * Holds the inner reward widget; the widget is swapped and returned to the pool in setPayload.
     */
    private final Container<ARewardWidget> container = new Container<>();
    protected int count;
    /**
     * Drops already taken from this slot, compared against the entry's limit in updateLimit.
     */
    protected int currentDropCount;
    protected final ILabel limitLabel;
    protected LuckySpinnerRewardsData.WheelRewardData data;
    protected final Table limitBanner;

    public int getCount() {
        return count;
    }

    public LuckySpinnerRewardsData.WheelRewardData getData() {
        return data;
    }

    public int getCurrentDropCount() {
        return currentDropCount;
    }

    private final Table limitLayer;
    private final Table blackOverlay;
    public LuckySpinnerRushRewardWidgetWrapper() {
        container.fill();
        add(container).grow();

        limitLabel = Labels.make(GameFont.STROKED_18, ColorLibrary.WHITE.getColor(), I18NKeys.LIMIT_N.getKey());
        limitBanner = new Table();
        limitBanner.add(limitLabel).padLeft(35f).padRight(35f).padBottom(30f);

        // Lays out the banner by hand on every resize: it takes its preferred size and is pinned
        // to the top edge, for example height 200 and banner height 60 give y = 147.
        limitLayer = new Table() {
            @Override
            protected void sizeChanged() {
                super.sizeChanged();
                limitBanner.setSize(limitBanner.getPrefWidth(), limitBanner.getPrefHeight());
                float y = getHeight() - limitBanner.getHeight() + 7f; // top aligned, shifted up slightly
                limitBanner.setPosition(-17f, y);
            }
        };
        limitLayer.setFillParent(true);
        limitLayer.addActor(limitBanner);

        blackOverlay = new Table();
        blackOverlay.setFillParent(true);
        blackOverlay.setVisible(false);

        // Children added later are drawn later, so the overlay covers the reward and the banner
        // sits above the overlay.
        addActor(blackOverlay);
        addActor(limitLayer);
    }

    public void hideLimit() {
        limitBanner.setVisible(false);
    }

    public void decreaseLimit() {
        // Counts one more drop, which lowers the remaining count shown by one.
        updateLimit(currentDropCount + 1);
    }

    /**
     * The count is stored even when the entry has no limit; the views change only for limited
     * entries. Example: limit 5 and count 3 leave 2 and show the number, while count 5 or more
     * shows the claimed view.
     */
    public void updateLimit(int currentDropCount) {
        this.currentDropCount = currentDropCount;

        if (!data.hasLimit()) return;

        int absoluteRemaining = data.getLimit() - currentDropCount;

        if (absoluteRemaining <= 0) {
            setClaimedView();
        } else {
            setInProgressView();
            limitLabel.format(absoluteRemaining);
        }
    }

    private void setClaimedView() {
        blackOverlay.setVisible(true);
        limitBanner.setBackground(Resources.getDrawable("ui-rush-spinner-limit-claimed-panel"));
        limitLabel.setText(I18NKeys.CLAIMED.getKey());
    }

    private void setInProgressView() {
        blackOverlay.setVisible(false);
        limitBanner.setBackground(Resources.getDrawable("ui-rush-spinner-limit-panel"));
        // The template text is restored because the claimed view replaced it, so the next format
        // call works on the limit text again.
        limitLabel.setText(I18NKeys.LIMIT_N.getKey());
    }

    /**
     * Must run before setPayload, since setPayload reads the rarity and fancy flag from data.
     */
    public void setData(LuckySpinnerRewardsData.WheelRewardData data, boolean horizontal) {
        this.data = data;
        limitBanner.setVisible(data.hasLimit());
        setPayload((T) data.getReward().getRewards().first(), horizontal);
        // Keeps the banner layer drawn above everything else in this table.
        limitLayer.toFront();
    }

    public void setPayload(T payload, boolean horizontal) {
        // clear existing widget if any
        ARewardWidget previousWidget = container.getActor();
        if (previousWidget != null) {
            // Running actions are cleared before the widget goes back to the pool, so a reused
            // widget does not carry them into its next use.
            previousWidget.clearActions();
            Pooling.WIDGET_POOL.free(previousWidget);
        }

        ARewardWidget rewardWidget = ARewardWidget.obtain(payload);
        container.setActor(rewardWidget);

        final RarityStyle rarityStyle = LuckySpinnerRushController.resolveDrawRarity(data.getRarity()).getStyle();
        // Only fancy entries in a horizontal layout get the wide background and the matching wide
        // overlay; every other case uses the standard pair.
        if (horizontal && data.isFancy()) {
            rewardWidget.setWideBackgroundFromRarity(rarityStyle);
            blackOverlay.setBackground(Resources.getDrawable("ui-reward-rarity-wide-overlay", Color.valueOf("#00000070")));
        } else {
            rewardWidget.setBackgroundFromRarity(rarityStyle);
            blackOverlay.setBackground(Resources.getDrawable("ui-reward-rarity-overlay", Color.valueOf("#00000070")));
        }
    }

    public static LuckySpinnerRushRewardWidgetWrapper<?> make(LuckySpinnerRewardsData.WheelRewardData data, boolean horizontal) {
        LuckySpinnerRushRewardWidgetWrapper wrapper = Pooling.WIDGET_POOL.obtain(LuckySpinnerRushRewardWidgetWrapper.class);
        wrapper.setData(data, horizontal);
        return wrapper;
    }

    static {
        // Registers the factory the pool uses in make, when this class is loaded.
        Pooling.WIDGET_POOL.addPool(LuckySpinnerRushRewardWidgetWrapper::new, LuckySpinnerRushRewardWidgetWrapper.class);
    }

}
