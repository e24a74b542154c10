/*
 * Draws a notification badge as a fixed-size table. Its background is a red badge drawable tinted
 * by priority, and it holds a centred count label that shows only in number mode. Every setter
 * that changes the priority or the mode calls updateView to swap the background and the label's
 * visibility, while setCount only changes the text. The nested Wrapper lies over a parent, holds
 * at most one badge and, in layout, puts the badge's centre on the chosen corner or edge.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

/**
 * The badge a button shows while its notification provider has something to report: the
 * exclamation badge, or, with showNumber, a circle tinted by priority with the count in it.
 */
public class NotificationWidget extends Table {

    private static final float DEFAULT_SIZE = 55;

    private final ILabel countLabel;
    /**
     * Red is the default and the fallback for null, so getPriorityColor never receives null from
     * setPriority.
     */
    private INotificationProvider.Priority priority = INotificationProvider.Priority.RED;
    private boolean showNumber;
    private int count;

    public NotificationWidget() {
        this(DEFAULT_SIZE);
    }

    public NotificationWidget(float size) {
        this(size, size);
    }

    public NotificationWidget(float width, float height) {
        this(width, height, Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor()));
    }

    public NotificationWidget(float size, FontSize fontSize) {
        this(size, size, Labels.make(fontSize, FontType.STROKED, ColorLibrary.WHITE.getColor()));
    }

    private NotificationWidget(float width, float height, ILabel countLabel) {
        this.countLabel = countLabel;
        countLabel.setAlignment(Align.center);
        setSize(width, height);
        // A badge never takes the touches meant for the button under it.
        setTouchable(Touchable.disabled);
        add(countLabel).grow();
        // Applies the starting look: the exclamation art and a hidden count, since showNumber
        // starts false.
        updateView();
    }

    public INotificationProvider.Priority getPriority() {
        return priority;
    }

    public void setPriority(INotificationProvider.Priority priority) {
        this.priority = priority == null ? INotificationProvider.Priority.RED : priority;
        updateView();
    }

    public void showNumber(boolean showNumber) {
        this.showNumber = showNumber;
        updateView();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        // Only the text changes; whether the count shows depends on showNumber alone, so a count
        // of 0 still shows as 0 in number mode.
        countLabel.setText(String.valueOf(count));
    }

    /**
     * Pops the badge in from nothing around its centre.
     */
    public void showAnim() {
        // Transform must be on for the scale to be drawn, and the centre origin makes the badge
        // grow outward from its middle.
        setTransform(true);
        setOrigin(Align.center);
        // Cancels a pop that is still running, so repeated calls restart from zero.
        clearActions();
        setScale(0f);
        // swingOut overshoots 1 slightly before settling, over 0.3 seconds.
        addAction(Actions.scaleTo(1f, 1f, 0.3f, Interpolation.swingOut));
    }

    @Override
    public float getPrefWidth() {
        // The preferred size is whatever size the badge already has, so a layout cell keeps it
        // instead of measuring the label.
        return getWidth();
    }

    @Override
    public float getPrefHeight() {
        return getHeight();
    }

    private void updateView() {
        countLabel.setVisible(showNumber);
        if (showNumber) {
            // The empty circle frames the count; the other drawable is the exclamation badge.
            setBackground(Resources.getDrawable("ui/ui-notification-empty", getPriorityColor(priority)));
        } else {
            setBackground(Resources.getDrawable("ui/ui-notification", getPriorityColor(priority)));
        }
    }

    /**
     * The badge art is red; other priorities tint it.
     */
    private static Color getPriorityColor(INotificationProvider.Priority priority) {
        // The WHITE tint leaves the art as drawn, which covers RED.
        switch (priority) {
            case ORANGE:
                return ColorLibrary.ROYAL_ORANGE.getColor();
            case PURPLE:
                return ColorLibrary.BRIGHT_LAVENDER.getColor();
            default:
                return ColorLibrary.WHITE.getColor();
        }
    }

    /**
     * Fills its parent without taking part in its layout, and keeps the badge centred on one of the
     * parent's corners or edges (top right by default), moved by the offsets.
     */
    public static class Wrapper extends WidgetGroup {

        private NotificationWidget notificationWidget;
        private int notificationAlignment = Align.topRight;
        private float notificationOffsetX;
        private float notificationOffsetY;

        public Wrapper() {
            setFillParent(true);
            setTouchable(Touchable.disabled);
        }

        public NotificationWidget getNotificationWidget() {
            return notificationWidget;
        }

        public void addNotificationWidget(NotificationWidget widget) {
            // Removing the previous badge keeps at most one badge in the wrapper.
            if (notificationWidget != null) {
                notificationWidget.remove();
            }
            notificationWidget = widget;
            // Passing null only removes the current badge.
            if (widget != null) {
                addActor(widget);
            }
            // Invalidating makes the next layout place the new badge.
            invalidate();
        }

        public void addNotificationWidget() {
            addNotificationWidget(INotificationProvider.Priority.RED);
        }

        public void addNotificationWidget(INotificationProvider.Priority priority) {
            // An existing badge is reused, so only its priority changes.
            if (notificationWidget == null) {
                addNotificationWidget(new NotificationWidget());
            }
            setPriority(priority);
        }

        public void setPriority(INotificationProvider.Priority priority) {
            if (notificationWidget != null) {
                notificationWidget.setPriority(priority);
            }
        }

        public void setNotificationAlignment(int notificationAlignment) {
            this.notificationAlignment = notificationAlignment;
            invalidate();
        }

        public void setNotificationOffsetX(float notificationOffsetX) {
            this.notificationOffsetX = notificationOffsetX;
            invalidate();
        }

        public void setNotificationOffsetY(float notificationOffsetY) {
            this.notificationOffsetY = notificationOffsetY;
            invalidate();
        }

        @Override
        public void layout() {
            if (notificationWidget == null) return;
            float width = notificationWidget.getWidth();
            float height = notificationWidget.getHeight();

            // Each axis starts centred. A left or right bit puts the badge's centre on that edge,
            // with left winning when both are set, and bottom wins over top the same way. Example:
            // a 200 by 100 wrapper and a 55 px badge at topRight give x 172.5 and y 72.5, before
            // the offsets.
            float x = (getWidth() - width) / 2f;
            if ((notificationAlignment & Align.left) != 0) {
                x = -width / 2f;
            } else if ((notificationAlignment & Align.right) != 0) {
                x = getWidth() - width / 2f;
            }
            float y = (getHeight() - height) / 2f;
            if ((notificationAlignment & Align.bottom) != 0) {
                y = -height / 2f;
            } else if ((notificationAlignment & Align.top) != 0) {
                y = getHeight() - height / 2f;
            }
            notificationWidget.setPosition(x + notificationOffsetX, y + notificationOffsetY);
        }
    }
}
