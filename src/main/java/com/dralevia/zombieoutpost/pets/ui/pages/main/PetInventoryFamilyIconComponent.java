/*
 * Draws a pet's family icon in the top-right corner of the parent it fills, with its size and
 * inset scaled by a ScaleProvider. setData stores the provider and resolves the drawable, and
 * layout then places the icon. validate forces a new layout whenever the provider's scale differs
 * from the one last used, so the icon follows scale changes without an explicit call.
 */
package com.dralevia.zombieoutpost.pets.ui.pages.main;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.zombieoutpost.pets.data.PetFamilyData;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.ScaleProvider;

public class PetInventoryFamilyIconComponent extends Table {

    private static final float ICON_SIZE = 45f;
    private static final float ICON_TOP_PAD = 7f;
    private static final float ICON_RIGHT_PAD = 14f;

    private final Image familyIcon;
    private ScaleProvider scaleProvider;
    /**
     * -1 means no layout has happened yet, so with any ordinary positive scale the first validate
     * after a provider is set always triggers a layout.
     */
    private float previousScale = -1f;

    public PetInventoryFamilyIconComponent() {
        setFillParent(true);

        familyIcon = new Image();
        familyIcon.setScaling(Scaling.fit);
        familyIcon.setVisible(false);

        // The icon is added as a plain child rather than a table cell, so the table's cell layout
        // never moves it; layoutIcon sets its bounds by hand.
        addActor(familyIcon);
    }

    @Override
    public void validate() {
        // re-layout when the provided scale changed since the last layout
        if (scaleProvider != null && scaleProvider.getScale() != previousScale) {
            invalidate();
        }
        super.validate();
    }

    @Override
    public void layout() {
        super.layout();
        layoutIcon();
    }

    public void setData(ScaleProvider scaleProvider, PetItemData petItemData) {
        this.scaleProvider = scaleProvider;

        familyIcon.setDrawable(resolveFamilyIcon(petItemData));

        invalidate();
    }

    private Drawable resolveFamilyIcon(PetItemData petItemData) {
        // A null item, or an item without family data, gives a null drawable, and layoutIcon then
        // hides the icon.
        if (petItemData == null) {
            return null;
        }
        PetFamilyData familyData = petItemData.getFamilyData();
        if (familyData == null) {
            return null;
        }
        return familyData.getDrawable();
    }

    private void layoutIcon() {
        if (familyIcon.getDrawable() == null) {
            familyIcon.setVisible(false);
            return;
        }

        float s = getScale();
        previousScale = s;

        // At scale 1 the icon is 45x45 and sits 14 in from the right edge and 7 down from the top
        // (y grows upward), so in a 265x272 parent it lands at x 206, y 220.
        float size = ICON_SIZE * s;
        float x = getWidth() - size - ICON_RIGHT_PAD * s;
        float y = getHeight() - size - ICON_TOP_PAD * s;

        familyIcon.setVisible(true);
        familyIcon.setBounds(x, y, size, size);
    }

    private float getScale() {
        if (scaleProvider == null) {
            return 1f;
        }
        return scaleProvider.getScale();
    }
}
