/*
 * Shows the results of enhancing tactical items: a centered "enhanced" title, an animated power
 * readout and a list of item cards that each show a level change. Callers pass the power from
 * before the enhancement through setPreviousPower, and the items with their earlier levels through
 * setData. When resetScreen runs, it starts the power animation from that stored value toward the
 * freshly calculated total. When the animation ends, the widget shows the gained difference. Each
 * blink actor from the list base is attached to an item card along with a sound event.
 */
package com.dralevia.zombieoutpost.ui.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MTacticalItem;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.widgets.missions.PowerWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.TacticalItemContainer;

public class TacticalsEnhanceScreen extends ListScreen<TacticalsEnhanceScreen.EnhancedTacticalItemContainer>{

    protected final Label enhancedLabel = Labels.make(GameFont.BOLD_60, I18NKeys.ENHANCED.getKey());

    /**
     * Power total from before the enhancement; it must be set before resetScreen, because
     * updatePowerWidget reads it as the animation's starting value.
     */
    private float previousPower;

    private PowerWidget powerWidget;

    /**
     * New total minus previousPower, computed in updatePowerWidget and shown once the animation
     * stops; e.g. 120 before and 150 after gives 30.
     */
    private float powerDifference;

    public void setPreviousPower(float previousPower){
        this.previousPower = previousPower;
    }
    public TacticalsEnhanceScreen() {
        enhancedLabel.setAlignment(Align.center);
        enhancedLabel.setWidth(200);
        addActor(enhancedLabel);

        // The anonymous subclass reads the powerWidget field inside stopAnimation, which works
        // because the animation can only end after the constructor has assigned the field.
        powerWidget = new PowerWidget(GameFont.BOLD_50, 100, 20) {
            @Override
            protected void stopAnimation() {
                super.stopAnimation();
                powerWidget.showDifferenceLabel(powerDifference);
            }
        };

        powerWidget.removeBackground();
        addActor(powerWidget);
    }

    @Override
    protected void resetScreen() {
        super.resetScreen();
        powerWidget.setVisible(true);
        // Hiding the difference label first keeps the previous run's value from showing until the
        // new animation finishes.
        powerWidget.hideDifferenceLabel();
        updatePowerWidget();
    }


    /**
     * Starts the readout at previousPower and sets up the animation for the gap to the current
     * total from MissionsManager.calculatePower.
     */
    private void updatePowerWidget() {
        powerWidget.setPower(previousPower);
        powerWidget.removeBackground();
        MissionsManager missionsManager = API.get(MissionsManager.class);
        float newPower = MissionsManager.calculatePower();
        powerDifference = newPower - previousPower;
        powerWidget.setupAnimation(powerDifference);
    }

    /**
     * levels must hold one entry per item, in the same order, because levels.get(index) pairs them
     * by position.
     */
    public void setData(Array<MTacticalItem> mTacticalItemArray, Array<Integer> levels){
        Array<EnhancedTacticalItemContainer> enhancedTacticalItemContainers = new Array<>();

        int index = 0;
        for (MTacticalItem mTacticalItem : mTacticalItemArray) {
            EnhancedTacticalItemContainer itemWidget = new EnhancedTacticalItemContainer();
            itemWidget.setData(mTacticalItem, levels.get(index));
            enhancedTacticalItemContainers.add(itemWidget);
            index++;
        }

        // The first card's preferred size becomes the cell size for every card, with a 5-unit
        // padding, so all cards are laid out as if they share one size.
        EnhancedTacticalItemContainer guide = enhancedTacticalItemContainers.first();
        float w = guide.getPrefWidth();
        float h = guide.getPrefHeight();

        int padding = 5;

        setData(enhancedTacticalItemContainers, w, h, padding, 40);
    }

    @Override
    protected void addBlink(EnhancedTacticalItemContainer widget, Actor blink) {
        // The blink becomes a child of the inner item tile rather than the whole card, so it sits
        // over the tile and not over the level row below.
        widget.getItemContainer().addActor(blink);

        AudioManager.controller().postGlobalEvent(3055381918l);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        float x, y;
        // Centers the label horizontally and places it 400 units below the top; e.g. a width of
        // 1080 and a label width of 200 give x = 440.
        x = (getWidth() - enhancedLabel.getWidth()) / 2f;
        y = getHeight() - 400;

        enhancedLabel.setPosition(x, y);

        x = (getWidth() - powerWidget.getWidth()) / 2f;
        // The power widget is centered the same way and sits 75 units below the label's bottom
        // edge.
        y = enhancedLabel.getY() - powerWidget.getHeight() - 75;

        powerWidget.setPosition(x, y);
    }

    /**
     * One result card: the item tile on top at 192 square, with a row below showing previous
     * level, arrow and new level.
     */
    public static class EnhancedTacticalItemContainer extends Table{

        private final ILabel previousLevel = Labels.make(GameFont.BOLD_24, Color.WHITE);
        private final ILabel currentLevel = Labels.make(GameFont.BOLD_24, Color.WHITE);

        private TacticalItemContainer itemContainer = new TacticalItemContainer();

        public TacticalItemContainer getItemContainer() {
            return itemContainer;
        }

        public EnhancedTacticalItemContainer(){

            Image arrow = new Image(Resources.getDrawable("ui/ui-little-arrow-right"));

            Table levelsTable = new Table();

            levelsTable.defaults().space(10);

            levelsTable.add(previousLevel);
            levelsTable.add(arrow).size(24);
            levelsTable.add(currentLevel);


            add(itemContainer).size(192);
            row();
            add(levelsTable);

        }

        public void setData(MTacticalItem item, Integer level){
            itemContainer.setData(item);
            // The tile's progress bar, level label and notification are hidden because the row
            // below already shows the level change.
            itemContainer.getProgressBar().setVisible(false);
            itemContainer.getLevelLabel().setVisible(false);
            itemContainer.setShowNotification(false);

            // Both numbers display one more than the raw value; e.g. level 2 and an enhancement
            // count of 3 show 3 then 4.
            previousLevel.setText(level+1);
            currentLevel.setText(item.getEnhancementCount()+1);
        }


    }
}
