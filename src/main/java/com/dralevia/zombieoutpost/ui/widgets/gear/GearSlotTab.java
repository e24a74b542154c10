/*
 * Draws a selectable tab for one gear slot, with the slot's icon on a top-rounded background and a
 * notification badge in the top-right corner. The constructor registers the tab with
 * NotificationsManager under the slot's provider class. Badges then come in through
 * addNotificationWidget into the wrapper. No background is set until setSelected is called, so the
 * owner must call it once after creating the tab.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationContainer;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;
import com.dralevia.zombieoutpost.ui.widgets.containers.EquippedTradeGearSlot;

public class GearSlotTab extends PressableTable implements INotificationContainer {

    private static final Color REGULAR_COLOR = Color.valueOf("#918377");
    private static final Color SELECTED_COLOR = Color.valueOf("#d0c3bb");

    private final PeacefulGearSlot slot;

    private final NotificationWidget.Wrapper notificationWrapper;

    public PeacefulGearSlot getSlot() {
        return slot;
    }

    public GearSlotTab (PeacefulGearSlot slot) {
        super();

        this.slot = slot;

        // The slot must have an entry in slotRegions, since that value names the icon drawable.
        String regionName = EquippedTradeGearSlot.slotRegions.get(slot);


        Image icon = new Image(Resources.getDrawable(regionName), Scaling.fit);

        icon.setColor(Color.valueOf("#453e3b"));

        add(icon).size(90).pad(23, 95, 22, 95);

        notificationWrapper = new NotificationWidget.Wrapper();
        notificationWrapper.setNotificationAlignment(Align.topRight);

        // Added as a free actor rather than a cell, so the badge overlays the icon without
        // changing the layout.
        addActor(notificationWrapper);

        NotificationsManager.registerButton(slot.getNotificationProviderClass(), this);
    }

    public void setSelected(boolean selected) {
        if(selected) {
            setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(SELECTED_COLOR));
        } else {
            setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(REGULAR_COLOR));
        }
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // Reapplied on every resize because the origin is a point measured from the current size;
        // it keeps any scaling anchored at the bottom edge.
        setOrigin(Align.bottom);
    }

    @Override
    public void addNotificationWidget(NotificationWidget notificationWidget) {
        notificationWrapper.addNotificationWidget(notificationWidget);
    }
}
