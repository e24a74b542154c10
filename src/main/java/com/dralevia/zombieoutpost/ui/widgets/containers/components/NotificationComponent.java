/*
 * Wraps a NotificationWidget in a table that fills its parent and pins the widget to one corner.
 * The single cell expands over the whole table. Each alignNotification method sets that cell's
 * alignment to a corner, pads the two sides touching it and zeroes the other two. setDefault,
 * called by the constructor and the pool factory, selects the top-right corner with 50-unit
 * offsets.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.components;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

public class NotificationComponent extends Table {

    static {
        Pooling.WIDGET_POOL.addPool(() -> {
            NotificationComponent notificationComponent = new NotificationComponent();
            notificationComponent.setDefault();
            return notificationComponent;
        }, NotificationComponent.class);
    }

    private static final int DEFAULT_OFFSET = 50;

    protected final NotificationWidget notificationWidget;
    private final Cell<NotificationWidget> cell;

    public NotificationWidget getNotificationWidget() {
        return notificationWidget;
    }

    public NotificationComponent() {
        this.setFillParent(true);

        // add Notification widget
        notificationWidget = new NotificationWidget();
        // Expanding the cell lets its alignment push the widget into any corner of the full area.
        cell = this.add(notificationWidget).expand();
        setDefault();
    }

    private void alignNotification(int align) {
        cell.align(align);
    }

    /**
     * Arguments follow Cell.pad order (top, left, bottom, right) and replace all four pads; the
     * alignment stays as it was.
     */
    public void setNotificationOffset(float top, float left, float bottom, float right) {
        cell.pad(top, left, bottom, right);
    }

    public void alignNotificationTopRight() {
        alignNotificationTopRight(DEFAULT_OFFSET, DEFAULT_OFFSET);
    }

    public void alignNotificationTopRight(float topDistance, float rightDistance) {
        // Only the sides touching the corner get distance: (20, 30) leaves the widget 20 below the
        // top and 30 from the right.
        setNotificationOffset(topDistance, 0, 0, rightDistance);
        alignNotification(Align.topRight);
    }

    public void alignNotificationTopLeft() {
        alignNotificationTopLeft(DEFAULT_OFFSET, DEFAULT_OFFSET);
    }

    public void alignNotificationTopLeft(float topDistance, float leftDistance) {
        setNotificationOffset(topDistance, leftDistance, 0, 0);
        alignNotification(Align.topLeft);
    }

    public void alignNotificationBottomRight() {
        alignNotificationBottomRight(DEFAULT_OFFSET, DEFAULT_OFFSET);
    }

    public void alignNotificationBottomRight(float bottomDistance, float rightDistance) {
        setNotificationOffset(0, 0, bottomDistance, rightDistance);
        alignNotification(Align.bottomRight);
    }

    public void alignNotificationBottomLeft() {
        alignNotificationBottomLeft(DEFAULT_OFFSET, DEFAULT_OFFSET);
    }

    public void alignNotificationBottomLeft(float bottomDistance, float leftDistance) {
        setNotificationOffset(0, leftDistance, bottomDistance, 0);
        alignNotification(Align.bottomLeft);
    }

    public void setDefault() {
        alignNotificationTopRight();
    }

    public void setPriority(INotificationProvider.Priority priority) {
        notificationWidget.setPriority(priority);
    }
}
