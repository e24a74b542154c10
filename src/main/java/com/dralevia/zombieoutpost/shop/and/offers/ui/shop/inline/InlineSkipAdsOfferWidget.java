/*
 * Builds the skip-ads banner. It reuses the base card decoration with a fixed art image at the
 * bottom-left, puts the rewards and cost button on a tinted inner strip, and shows a "hurry now"
 * label beside a countdown timer. bindData, onCampaignIdSet and setEmpty all route through
 * refreshTimerState or hideTimer. As a result, the timer runs and shows only while the campaign id
 * resolves to a positive end timestamp, and it is stopped and hidden otherwise.
 */
package com.dralevia.zombieoutpost.shop.and.offers.ui.shop.inline;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple.SimpleOfferDescriptionData;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;

public class InlineSkipAdsOfferWidget extends InlineOfferWidget {

    private Image skipAdsArt;
    private static final String DEFAULT_ICON_PATH = "ui-skip-ads-inline-art";
    private final TimerWidget timerWidget;

    public InlineSkipAdsOfferWidget() {
        // The timer text is white with a red accent color and uses the time-remaining label key.
        timerWidget = TimerWidget.MAKE_HORIZONTAL(GameFont.STROKED_24, ColorLibrary.WHITE.getColor(), Color.valueOf("#e93022"));
        timerWidget.setTimeLeftLabel(I18NKeys.TIME_REMAINING.getKey());
    }

    @Override
    protected Table constructContent() {
        ILabel label = Labels.make(GameFont.STROKED_40, Color.valueOf("#6fd6ff"), I18NKeys.HURRY_NOW.getKey());

        Table artOverlay = constructArtOverlay();

        Table rewardsLayer = new Table();
        rewardsLayer.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#e0cdc2")));
        rewardsLayer.pad(15, 25, 15, 25);
        // Inside the strip, padded 15 vertically and 25 horizontally, the rewards expand left and
        // the 378x179 button right.
        rewardsLayer.add(rewardsContainer).expand().left();
        rewardsLayer.add(costButton).expand().right().size(378, 179);

        contentTable = new Table();
        contentTable.setBackground(Squircle.SQUIRCLE_60_100.getDrawable());
        contentTable.addActor(backgroundDecorationLayer);
        // The art is added after the decoration layer, so it draws over the decoration but under
        // the cells.
        contentTable.addActor(artOverlay);

        contentTable.pad(0, 45, 25, 45);

        contentTable.add(titleLabel).colspan(2).expandX().padTop(10);
        contentTable.row();
        // The 750-wide strip is right-aligned across both columns, leaving the left side clear for
        // the 474x402 art.
        contentTable.add(rewardsLayer).right().width(750).colspan(2).expand().spaceTop(40);
        contentTable.row();
        contentTable.add(label).left().top();
        // The timer sits in the second column of the last row, 75 pixels right of the label.
        contentTable.add(timerWidget).top().left().expandX().padLeft(75).spaceTop(15);


        return contentTable;
    }

    @Override
    protected void assembleContent() {
        // The card is added directly at a fixed height of 483, with no wrapper or top pad.
        add(content).growX().height(483);
    }

    private Table constructArtOverlay() {
        skipAdsArt = new Image(Resources.getDrawable(DEFAULT_ICON_PATH), Scaling.fit);

        Table table = new Table();
        table.setFillParent(true);
        table.add(skipAdsArt).size(474, 402).expand().bottom().left().padBottom(11).padLeft(11);
        return table;
    }

    @Override
    protected void bindData(SimpleOfferDescriptionData data) {
        // Cleared before the base bind because the base class only appends rewards, so a rebind
        // would otherwise duplicate them.
        rewardsContainer.freeChildren();
        super.bindData(data);
        if (skipAdsArt != null) {
            // The art is reset to the default drawable on every bind.
            skipAdsArt.setDrawable(Resources.getDrawable(DEFAULT_ICON_PATH));
        }
        refreshTimerState();
    }

    @Override
    protected void onCampaignIdSet(String campaignId) {
        refreshTimerState();
    }

    @Override
    protected void setEmpty() {
        super.setEmpty();
        hideTimer();
    }

    private void refreshTimerState() {
        String campaignId = getCampaignId();
        // A null or empty campaign id hides the timer.
        if (campaignId == null || campaignId.isEmpty()) {
            hideTimer();
            return;
        }

        long endTimestampMillis = OffersManager.resolveEndTimestampMillisForCampaign(campaignId);
        // A non-positive end time is treated as "no deadline", and the timer is hidden.
        if (endTimestampMillis <= 0L) {
            hideTimer();
            return;
        }

        // The timer counts down to the end timestamp, is resumed, and only then made visible.
        timerWidget.setUntilTimestampMode(endTimestampMillis);
        timerWidget.resume();
        timerWidget.setVisible(true);
    }

    private void hideTimer() {
        if (timerWidget == null) return;
        timerWidget.stop();
        timerWidget.setVisible(false);
    }
}
