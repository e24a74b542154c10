/*
 * Pet-inventory equipped badge that registers its own factory with the widget pool in a static
 * initializer and uses a fixed right padding of 50 for its label.
 */
package com.dralevia.zombieoutpost.pets.ui.pages.main;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.InvEquippedBadgeComponent;

public class PetInvEquippedBadgeComponent extends InvEquippedBadgeComponent {

    private final static float PET_LABEL_RIGHT_PAD = 50f;

    static {
        Pooling.WIDGET_POOL.addPool(PetInvEquippedBadgeComponent::new, PetInvEquippedBadgeComponent.class);
    }

    @Override
    protected float getLabelRightPad() {
        return PET_LABEL_RIGHT_PAD;
    }
}
