/*
 * Pressable card showing a synergy group's icon and title; pressing it opens a toast, anchored at
 * the info button, holding the full PetSynergyBlock for that group. The group is stored by
 * setSynergy and read on each press, so the toast always reflects the latest group. Instances are
 * pooled through the static registration, and removal closes the toast if it belongs to this card.
 */
package com.dralevia.zombieoutpost.ui.widgets.pets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.pets.data.PetSynergyGroup;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;

public class PetSynergyWidget extends PressableTable {
    private final Image icon;
    private final ILabel nameLabel;
    private final PressableTable infoButton;
    private final PetSynergyToastContent synergyToastContent;

    private PetSynergyGroup synergyGroup;

    static {
        // Registers the constructor with the shared widget pool so callers can obtain and free
        // cards instead of creating them.
        Pooling.WIDGET_POOL.addPool(PetSynergyWidget::new, PetSynergyWidget.class, 200);
    }

    public PetSynergyWidget() {
        setPressedScale(0.975f);
        setBackground(Squircle.SQUIRCLE_55.getDrawable(Color.valueOf("#c4bab2")));

        icon = new Image();
        icon.setScaling(Scaling.fit);

        nameLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
        nameLabel.setEllipsis(true);
        nameLabel.setAlignment(Align.center);

        infoButton = WidgetLibrary.BLUE_INFO_BUTTON();
        // A 100-unit click-box pad widens the button's hit area, and pressed scale 1 keeps it from
        // shrinking, since the whole card already scales on press.
        infoButton.setClickBoxPad(100);
        infoButton.setPressedScale(1f);

        synergyToastContent = new PetSynergyToastContent();

        pad(10, 25, 10, 35);
        add(icon).size(80).expandY();
        // The name takes 60% of this card's own width and is ellipsised when longer.
        add(nameLabel).width(Value.percentWidth(0.6f, this)).padBottom(7);
        add(infoButton).size(50).expandY().padTop(3).spaceLeft(5);

        // The handler is on the whole card, not only on infoButton, so a press anywhere opens the
        // toast.
        setOnClick(this::onInfoClicked);
    }

    private void onInfoClicked() {
        if (synergyGroup == null) {
            return;
        }

        ToastSystem toastSystem = ToastSystem.getInstance();
        // If this card's toast is already up it is hidden first, then refilled and shown again at
        // the button.
        if (toastSystem.getShownContent() == synergyToastContent) {
            toastSystem.hideToast();
        }

        synergyToastContent.setData(synergyGroup);
        toastSystem.showToast(infoButton, synergyToastContent);
    }

    /**
     * A null group blanks the title and icon and makes presses do nothing.
     */
    public void setSynergy(PetSynergyGroup synergy) {
        synergyGroup = synergy;
        if (synergy == null) {
            nameLabel.setText("");
            icon.setDrawable(null);
            return;
        }

        nameLabel.setText(synergy.getTitle());
        icon.setDrawable(synergy.getDrawable());
    }

    @Override
    public boolean remove() {
        // Hides the toast only when it shows this card's content, so a detached card does not
        // leave its toast on screen.
        ToastSystem toastSystem = ToastSystem.getInstance();
        if (toastSystem.getShownContent() == synergyToastContent) {
            toastSystem.hideToast();
        }
        return super.remove();
    }
}
