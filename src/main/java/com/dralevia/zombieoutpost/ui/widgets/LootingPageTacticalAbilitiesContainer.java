/*
 * A row of tactical-ability slots for the looting page. It registers itself as an event listener,
 * and each equip, unequip, loadout-change or tactics-added event calls the inherited update().
 * appear() pops the child slots in one after another. hideForTutorial() and showImmediately()
 * cancel that animation and return every slot to full size and visible; they differ only in
 * whether the container itself is shown.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.SnapshotArray;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.events.missions.TacticalsAddedEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalUnequippedEvent;
import com.dralevia.zombieoutpost.logic.livefight.tac.FighterTacticalsManager;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.ui.ITutorialRelated;
import com.dralevia.zombieoutpost.ui.widgets.fight.TacticalAbilitiesContainer;

public class LootingPageTacticalAbilitiesContainer extends TacticalAbilitiesContainer implements EventListener, ITutorialRelated {

    private static final float APPEAR_TIME_SCALE = 4f / 3f;
    /**
     * Each slot grows from 0 to full size over this many seconds. Slots start
     * SLOT_APPEAR_ITERATION_DELAY apart, so the third slot (index 2) starts at about 0.133 s and
     * finishes at about 0.373 s.
     */
    private static final float SLOT_APPEAR_DURATION = 0.24000001f;
    private static final float SLOT_APPEAR_ITERATION_DELAY = 0.06666667f;
    private static final float SLOT_INITIAL_SCALE = 0f;

    public LootingPageTacticalAbilitiesContainer(FighterTacticalsManager manager) {
        super(manager, TacticalsManager.getSaveData());

        API.get(EventModule.class).registerEventListener(this);
    }

    /**
     * The slots are reset even though the container is being hidden, so a later setVisible(true)
     * cannot show slots left at scale 0 by an interrupted appear().
     */
    public void hideForTutorial() {
        clearActions();
        setVisible(false);
        resetSlotsToVisibleState();
    }

    public void showImmediately() {
        clearActions();
        setVisible(true);
        resetSlotsToVisibleState();
    }

    @Override
    public void appear() {
        clearActions();
        setVisible(true);
        // Layout runs first so each slot has its final size before prepareSlotsForAppear() puts
        // its origin at the centre; an origin set on an unsized slot would make it grow from the
        // wrong point.
        validate();
        prepareSlotsForAppear();
        animateSlotsAppear();
    }

    private void prepareSlotsForAppear() {
        SnapshotArray<Actor> children = getChildren();
        for (int i = 0; i < children.size; i++) {
            Actor slot = children.get(i);
            slot.clearActions();
            slot.setOrigin(Align.center);
            slot.setScale(SLOT_INITIAL_SCALE);
            // The slot is hidden as well as set to scale 0, so it is neither drawn nor touchable
            // before its turn. Transform is switched on because a Table applies its scale only
            // when transform is enabled.
            slot.setVisible(false);
            if (slot instanceof Table) {
                ((Table) slot).setTransform(true);
            }
        }
    }

    private void animateSlotsAppear() {
        SnapshotArray<Actor> children = getChildren();
        float slotDelay = 0f;
        int slotCount = children.size;
        for (int i = 0; i < slotCount; i++) {
            final Actor slot = children.get(i);
            // The delay grows by SLOT_APPEAR_ITERATION_DELAY for each child, in child order, so
            // slot i starts after i times that delay.
            slot.addAction(Actions.sequence(
                    Actions.delay(slotDelay),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Scale 0 is applied again at the moment the slot is shown, so the
                            // grow step always starts from 0 whatever happened to the slot while
                            // it waited.
                            slot.setVisible(true);
                            slot.setScale(SLOT_INITIAL_SCALE);
                            if (slot instanceof Table) {
                                ((Table) slot).setTransform(true);
                            }
                        }
                    }),
                    Actions.scaleTo(1f, 1f, SLOT_APPEAR_DURATION, Interpolation.swingOut),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Transform is switched off once the slot is back at scale 1, because
                            // it is only needed while the scale differs from 1.
                            if (slot instanceof Table) {
                                ((Table) slot).setTransform(false);
                            }
                        }
                    })
            ));
            slotDelay += SLOT_APPEAR_ITERATION_DELAY;
        }
    }

    private void resetSlotsToVisibleState() {
        SnapshotArray<Actor> children = getChildren();
        for (int i = 0; i < children.size; i++) {
            Actor slot = children.get(i);
            // Clearing the actions cancels any delayed step left by appear() that would otherwise
            // hide or shrink the slot again after this reset.
            slot.clearActions();
            slot.setVisible(true);
            slot.setScale(1f);
            if (slot instanceof Table) {
                ((Table) slot).setTransform(false);
            }
        }
    }

    @EventHandler
    public void onTacticalEquipped(TacticalEquippedEvent event) {
        // Each tactical event handler only calls the inherited update(); none of them reads its
        // event.
        update();
    }

    @EventHandler
    public void onTacticalUnequipped(TacticalUnequippedEvent event) {
        update();
    }

    @EventHandler
    public void onTacticalLoadoutChanged(TacticalLoadoutChangedEvent event) {
        update();
    }

    @EventHandler
    public void onTacticalsAddedEvent(TacticalsAddedEvent event) {
        update();
    }

    @Override
    protected boolean isClickEnabled() {
        return true;
    }
}
