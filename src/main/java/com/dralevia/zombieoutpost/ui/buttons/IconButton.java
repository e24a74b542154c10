/*
 * Pressable table that shows one fit-scaled icon in a single cell, and carries a notification
 * wrapper actor to which notification widgets are forwarded.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationContainer;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

public class IconButton extends PressableTable implements INotificationContainer {

    protected final Image icon = new Image();
    private final Cell<Image> iconCell;
    protected NotificationWidget.Wrapper notificationWidgetWrapper;
    private boolean notificationOnLeft;

    public Image getIcon() {
        return icon;
    }

    public Cell<Image> getIconCell() {
        return iconCell;
    }

    public void setNotificationOnLeft(boolean notificationOnLeft) {
        this.notificationOnLeft = notificationOnLeft;
    }

    /**
     * Chains to the no-argument constructor first, so the icon cell and the wrapper exist before
     * the drawable is set.
     */
    public IconButton(Drawable drawable) {
        this();
        icon.setDrawable(drawable);
    }


    public IconButton() {
        icon.setScaling(Scaling.fit);
        iconCell = this.add(icon);
        // Added with addActor rather than as a table cell, so the wrapper stays outside the
        // table's cell layout.
        addActor(notificationWidgetWrapper = new NotificationWidget.Wrapper());
    }

    public void setPadding(int padding) {
        // Sets the same padding on all four sides of the icon cell, replacing the previous
        // padding.
        iconCell.pad(padding);
    }

    @Override
    public void addNotificationWidget(NotificationWidget widget) {
        notificationWidgetWrapper.addNotificationWidget(widget);
    }

    public void setIcon(Drawable drawable) {
        icon.setDrawable(drawable);
    }
}
