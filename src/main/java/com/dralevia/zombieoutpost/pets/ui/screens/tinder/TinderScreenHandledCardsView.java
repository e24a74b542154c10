/*
 * Shows a "picked cards" label above a row of five slots, one per picked bundle. setData clears
 * every slot, fills them in order with pooled rarity mini widgets, and moves a bobbing arrow
 * overlay onto the first empty slot. When the count grows relative to the previous setData, the
 * newest slot bounces. setEmpty clears everything and resets the growth tracking, so the next
 * setData does not animate.
 */
package com.dralevia.zombieoutpost.pets.ui.screens.tinder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.pets.data.tinder.Bundle;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class TinderScreenHandledCardsView extends Table implements IDataContainer<Array<Bundle>> {
    private static final float POINTER_BOB_DISTANCE = 14f;
    private static final float POINTER_BOB_DURATION = 0.45f;
    private static final float CARD_BOINK_MAGNITUDE = 0.35f;
    private static final float CARD_BOINK_DURATION = 0.2f;

    private final Array<HandleCardSlot> slots = new Array<>();

    private Image pointerIcon;
    private Table pointerOverlay;

    /**
     * hasData and lastPickedCount detect growth between setData calls. hasData stays false after
     * construction or setEmpty, so the first fill never bounces.
     */
    private boolean hasData;
    private int lastPickedCount;

    public TinderScreenHandledCardsView () {

        ILabel label = Labels.make(GameFont.BOLD_32, Color.valueOf("#9ae568"), I18NKeys.PICKED_CARDS.getKey());
        Table labelContainer = new Table();
        labelContainer.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#00000066")));
        labelContainer.add(label).padLeft(87f).padRight(87f);

        Table slotContainer = new Table();
        slotContainer.defaults().space(40f);

        // setData fills slots by index, so it expects at most five bundles.
        for (int i = 0; i < 5; i++) {

            HandleCardSlot handleCardSlot = new HandleCardSlot();
            slots.add(handleCardSlot);
            slotContainer.add(handleCardSlot);
        }

        pointerOverlay = constructPointerOverlay();

        defaults().space(60f);
        add(labelContainer);
        row();
        add(slotContainer);
    }

    @Override
    public void setData (Array<Bundle> data) {
        // Read before clearSlots and before lastPickedCount is overwritten below.
        int previousCount = lastPickedCount;
        clearSlots();
        for (int i = 0; i < data.size; i++) {
            Bundle model = data.get(i);
            HandleCardSlot slot = slots.get(i);
            slot.setData(model);
        }
        updateCurrentPointer();
        // Example: previous count 2, new data of 3 gives insertIndex 2 and bounces the third slot;
        // an equal or smaller count bounces nothing.
        if (hasData && data.size > previousCount) {
            int insertIndex = data.size - 1;
            if (insertIndex >= 0 && insertIndex < slots.size) {
                slots.get(insertIndex).animateInsert();
            }
        }
        lastPickedCount = data.size;
        hasData = true;
    }

    @Override
    public void setEmpty () {
        clearSlots();
        lastPickedCount = 0;
        hasData = false;
    }

    private void clearSlots () {
        for (HandleCardSlot slot : slots) {
            slot.setEmpty();
        }
        pointerOverlay.setVisible(false);
        stopPointerAnimation();
    }

    /**
     * addActor moves the single overlay into the first empty slot found; when all five are filled
     * it stays hidden with its animation stopped.
     */
    private void updateCurrentPointer () {
        pointerOverlay.setVisible(false);
        stopPointerAnimation();
        for (HandleCardSlot slot : slots) {
            if (slot.isEmpty()) {
                slot.addActor(pointerOverlay);
                pointerOverlay.setVisible(true);
                startPointerAnimation();
                return;
            }
        }
    }

    /**
     * Scale y of -1 flips the arrow vertically around its center, and the negative bottom pad lets
     * it hang below the slot's bottom edge.
     */
    private Table constructPointerOverlay () {
        Drawable drawable = Resources.getDrawable("ui-farming-arrow-green");
        pointerIcon = new Image(drawable);
        pointerIcon.setSize(drawable.getMinWidth(), drawable.getMinHeight());
        pointerIcon.setOrigin(Align.center);
        pointerIcon.setScale(1f, -1f);

        Table overlay = new Table();
        overlay.setFillParent(true);
        overlay.add(pointerIcon).expand().bottom().padBottom(-95f);
        return overlay;
    }

    private void startPointerAnimation () {
        if (pointerIcon == null) return;
        // Clearing actions first keeps repeated calls from stacking bob loops; each cycle moves up
        // 14 then down 14, for a net change of zero.
        pointerIcon.clearActions();
        pointerIcon.setOrigin(Align.center);
        pointerIcon.setScale(1f, -1f);
        pointerIcon.addAction(Actions.forever(Actions.sequence(Actions.moveBy(0f, POINTER_BOB_DISTANCE, POINTER_BOB_DURATION, Interpolation.sineOut),
                Actions.moveBy(0f, -POINTER_BOB_DISTANCE, POINTER_BOB_DURATION, Interpolation.sineIn))));
    }

    private void stopPointerAnimation () {
        if (pointerIcon == null) return;
        pointerIcon.clearActions();
        pointerIcon.setScale(1f, -1f);
    }

    /**
     * Holds at most one pooled mini widget, obtained in setData and returned to the pool in
     * setEmpty.
     */
    private static class HandleCardSlot extends Table implements IDataContainer<Bundle> {
        private Container<TinderScreenPetRarityMiniWidget> continer;
        private TinderScreenPetRarityMiniWidget currentMiniWidget;
        /**
         * False until setEmpty first runs; the view's clearSlots empties every slot before the
         * pointer is placed.
         */
        private boolean empty;

        public boolean isEmpty () {
            return empty;
        }

        public HandleCardSlot () {

            Drawable slotAsset = Resources.getDrawable("ui-tinder-empty-card-asset");

            // Slot content is twice the background drawable's minimum size.
            float slotWidth = slotAsset.getMinWidth() * 2f;
            float slotHeight = slotAsset.getMinHeight() * 2f;

            setBackground(slotAsset);

            continer = new Container<>();
            continer.fill();
            add(continer).size(slotWidth, slotHeight);

        }

        @Override
        public void setData (Bundle model) {

            // Always frees the previous widget first, so refilling a slot never holds two pooled
            // widgets; a null model leaves the slot empty.
            setEmpty();
            if (model == null) {

                return;
            }

            this.empty = false;

            this.currentMiniWidget = Pooling.WIDGET_POOL.obtain(TinderScreenPetRarityMiniWidget.class);
            currentMiniWidget.setRarity(model.getBestCardRarity().getStyle());
            this.continer.setActor(currentMiniWidget);
        }

        private void animateInsert () {
            if (currentMiniWidget == null) return;
            MiscUtils.boinkActor(currentMiniWidget, CARD_BOINK_MAGNITUDE, 0f, CARD_BOINK_DURATION, false);
        }

        @Override
        public void setEmpty () {
            empty = true;
            if (this.currentMiniWidget != null) {
                // The widget goes back to the pool, and the container drops it, so the same
                // instance is not shown here and reused elsewhere.
                Pooling.WIDGET_POOL.free(this.currentMiniWidget);

            }
            this.currentMiniWidget = null;
            this.continer.setActor(null);
        }
    }
}
