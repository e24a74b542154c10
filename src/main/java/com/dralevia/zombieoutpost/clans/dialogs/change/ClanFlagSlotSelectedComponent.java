/*
 * Checkmark overlay that marks a selected slot. It fills its parent and places the checkmark in
 * the bottom-right corner. Instances are pooled and attached or detached by the slot that uses
 * them.
 */
package com.dralevia.zombieoutpost.clans.dialogs.change;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;

public class ClanFlagSlotSelectedComponent extends Table {
    static {
        Pooling.WIDGET_POOL.addPool(ClanFlagSlotSelectedComponent::new, ClanFlagSlotSelectedComponent.class, 200);
    }

    public ClanFlagSlotSelectedComponent() {
        setFillParent(true);
        // Touch is disabled so the overlay never takes presses meant for the slot's pressable
        // content beneath it.
        setTouchable(Touchable.disabled);
        Drawable checkmarkDrawable = Resources.getDrawable("ui-gear-set-equipped-checkmark");

        Image checkmarkImage = new Image(checkmarkDrawable);

        // The expanded cell lets bottom().right() pin the 94 by 83 checkmark into the corner,
        // inset by 16 pixels from the bottom and 23 from the right.
        add(checkmarkImage).size(94f, 83f).expand().bottom().right().padBottom(16f).padRight(23f);
    }
}
