/*
 * Shows one equipped gear slot: a dark rounded background, a border, a gear widget for the item,
 * and a glow image drawn behind them. equip sets or clears the item shown, and glow turns the glow
 * on in green or red, with red also starting an endless shake; disableGlow stops the shake and
 * hides the glow. The glow keeps a fixed margin around the slot whenever the slot's size changes.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class GearSlot extends Table {

    private final int slotIndex;

    private final Image border;
    private final Image glowBorder;
    /**
     * The glow extends this many pixels past each side of the slot.
     */
    private final float glowOffset = 55;

    private GearWidget gearWidget;
    private ItemSaveData equippedGearItem;

    public int getSlotIndex() {
        return slotIndex;
    }

    public ItemSaveData getEquippedGearItem() {
        return equippedGearItem;
    }

    public GearSlot(ItemSaveData item, int slotIndex) {
        setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#10101050")));
        this.slotIndex = slotIndex;

        border = new Image(Squircle.SQUIRCLE_50_BORDER.getDrawable(ColorLibrary.TEA.getColor()));
        border.setFillParent(true);


        glowBorder = new Image(Resources.getDrawable("ui/ui-gear-item-glow"));

        // A negative offset places the glow's corner outside the slot, so it surrounds it evenly
        // once sizeChanged sets its size.
        glowBorder.setPosition(-glowOffset, -glowOffset);


        // Must run before equip, which uses the gear widget that build creates.
        build();


        equip(item);

        addListeners();

        // Starts with the glow hidden and no rotation.
        disableGlow();
    }

    public GearWidget getGearWidget() {
        return gearWidget;
    }

    private void addListeners() {
        setTouchable(Touchable.enabled);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                slotClicked();
            }
        });
    }

    public void slotClicked () {
        PlayerData playerData = API.get(SaveData.class).get();
    }

    /**
     * Only the red case adds a shake; a green glow does not stop a shake already running, which
     * only disableGlow clears.
     */
    public void glow (boolean positive) {
        glowBorder.setVisible(true);

        if (positive) {
            glowBorder.setColor(ColorLibrary.EMERALD_LIGHT.getColor());
        } else {
            glowBorder.setColor(ColorLibrary.RED_LIGHT.getColor());

            // A Table does not draw rotation unless transform is on, and the centre origin makes
            // it shake in place.
            setTransform(true);
            setOrigin(Align.center);
            setRotation(0);
            // Loops without end: a 0.3 second pause, then tilts of 12, -7, 5 and back to 0 degrees
            // at 0.125 seconds each.
            addAction(Actions.forever(Actions.sequence(
                    Actions.delay(0.3f),
                    Actions.rotateTo(12, 0.125f, Interpolation.sineOut),
                    Actions.rotateTo(-7, 0.125f, Interpolation.sineIn),
                    Actions.rotateTo(5, 0.125f, Interpolation.sineOut),
                    Actions.rotateTo(0, 0.125f, Interpolation.sineIn)
            )));
        }


    }

    /**
     * clearActions removes the endless shake along with any other action on the slot, and
     * transform is turned off again once rotation and scale are reset.
     */
    public void disableGlow () {
        clearActions();
        setScale(1, 1);
        setTransform(false);
        setOrigin(Align.center);
        setRotation(0);
        glowBorder.setVisible(false);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // A 200 by 200 slot gets a 310 by 310 glow, so with its -55 offset it reaches 55 pixels
        // past every edge.
        float width = getWidth() + glowOffset * 2;
        float height = getHeight() + glowOffset * 2;

        glowBorder.setSize(width, height);
    }

    private void build() {
        // The glow is added first so it draws under the border and the gear widget.
        addActor(glowBorder);
        addActor(border);

        gearWidget = new GearWidget();
        gearWidget.setPressedScale(1.2f);
        add(gearWidget).grow();
    }

    /**
     * A null item only hides the widget, so the widget still holds the last item it showed.
     */
    public void equip(ItemSaveData item) {
        this.equippedGearItem = item;

        if (item == null) {
            gearWidget.setVisible(false);
        } else {
            gearWidget.setVisible(true);
            gearWidget.setItem(item);
        }
    }
}
