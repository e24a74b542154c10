/*
 * Card with a star "bonus" header and one line of bonus text that scales in from its right edge,
 * stays for a set time and then shrinks away. popup() records the slot the widget occupies and
 * queues the animation, which ends with the caller's callback. clearActions() is overridden to
 * also reset alpha, scale, transform and the slot, so an interrupted animation leaves the widget
 * fully visible and unassigned. UpgradeBonusPopup relies on that reset when it reuses a widget.
 */
package com.dralevia.zombieoutpost.ui.widgets.popup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class UpgradeBonusWidget extends Table {

    private final ILabel bonusDataLabel;
    /**
     * -1 means the widget holds no slot in UpgradeBonusPopup.
     */
    private int slot = -1;

    public UpgradeBonusWidget() {
        setBackground(API.get(Resources.class).obtainDrawable("ui-white-squircle-40", ColorLibrary.WHITE.getColor()));

        Image ic = new Image(API.get(Resources.class).obtainDrawable("ui-star-ic", ColorLibrary.EMERALD_MID.getColor()), Scaling.fit);
        ILabel bonusLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.EMERALD_MID.getColor(), I18NKeys.BONUS.getKey());
        Table bonusTopTable = new Table();
        bonusTopTable.add(ic).size(45);
        bonusTopTable.add(bonusLabel).padBottom(12);

        bonusDataLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor());

        Table bonusDataTable = new Table();
        bonusDataTable.add(bonusDataLabel);

        add(bonusTopTable).height(50).growX();
        row();
        add(bonusDataTable).height(50).growX().padBottom(10);
    }

    public int getSlot() {
        return slot;
    }

    public void setBonusType(UpgradeBonusPopup.BonusType bonusType) {
        // Shows the type's localization key text; setAmount() later formats the label with the
        // amount.
        bonusDataLabel.setText(bonusType.getKey().getKey());
    }

    /**
     * Scales in and fades in over 0.3 s, holds for time − 0.3 s, shrinks to half size while fading
     * out over 0.3 s, then runs callback; with time 1.2 the callback fires after 1.5 s.
     */
    public void popup(float time, Runnable callback, int slot) {
        this.slot = slot;
        pack();

        float popupTime = 0.3f;

        setOrigin(Align.right);
        // Transform is needed for the scale animation to render; clearActions turns it off again.
        setTransform(true);
        setScale(0);

        addAction(Actions.sequence(
                Actions.parallel(Actions.scaleTo(1, 1, popupTime, Interpolation.swingOut), CustomActions.fadeIn(popupTime)),
                Actions.delay(time - popupTime),
                Actions.parallel(Actions.scaleTo(0.5f, 0.5f, popupTime, Interpolation.swingIn), CustomActions.fadeOut(popupTime)),
                Actions.run(callback)
        ));
    }

    @Override
    public void clearActions() {
        super.clearActions();
        // Restores the visible, untransformed state that the animation changes, and clears the
        // slot, so callers must read getSlot() before calling this.
        getColor().a = 1;
        setScale(1);
        setTransform(false);
        slot = -1;
    }

    public void setAmount(int amount) {
        // Formats the bonus text label with the amount.
        this.bonusDataLabel.format(amount);
    }
}
