/*
 * Base tile for cosmetics items that layers three decorations over a bordered table: a glow drawn
 * behind the background, a lock overlay, and a notification badge. The view setters choose whether
 * the glow shows and its tint, setLocked adds or removes the overlay, and showNotification toggles
 * the badge's visibility. The glow is resized on every size change and positioned just before
 * drawing, so it extends GLOW_OFFSET past each edge of the tile.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

/**
 * Simple widget meant to be base for different cosmetics item widgets
 */
public abstract class ACosmeticsItemWidget extends BorderedTable {

    /**
     * Glow margin on each side: a 200 by 200 tile gets a 244 by 244 glow placed 22 left of and
     * below its corner.
     */
    private static final float GLOW_OFFSET = 22;

    private boolean shouldGlow;

    private final Image glow;

    private final NotificationWidget.Wrapper notificationWidgetWrapper;

    private final Table lockedOverlay;

    public ACosmeticsItemWidget() {
        shouldGlow = false;
        glow = new Image(Resources.getDrawable("ui-glow"));

        notificationWidgetWrapper = new NotificationWidget.Wrapper();
        notificationWidgetWrapper.addNotificationWidget();


        lockedOverlay = new Table();
        // Called from the constructor, so a subclass override runs before that subclass's own
        // fields are initialised.
        constructLockedOverlay(lockedOverlay);
        addActor(lockedOverlay);

        addActor(notificationWidgetWrapper);

        showNotification(false);

        // Removes the overlay added above, so a new tile starts unlocked.
        setLocked(false);
    }

    protected void constructLockedOverlay(Table lockedOverlay) {
        Image lockBadge = new Image(Resources.getDrawable("ui-lock-icon"));
        lockedOverlay.setFillParent(true);
        lockedOverlay.add(lockBadge).size(83, 100).expand().bottom().right().pad(5);
        lockedOverlay.setVisible(true);
        lockedOverlay.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("10101070")));
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        glow.setSize(getWidth() + GLOW_OFFSET * 2, getHeight() + GLOW_OFFSET * 2);
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        // Drawing the glow before super.drawBackground keeps it beneath the tile's own background.
        if (shouldGlow) {
            glow.setPosition(x - GLOW_OFFSET, y - GLOW_OFFSET);
            glow.draw(batch, parentAlpha);
        }
        super.drawBackground(batch, parentAlpha, x, y);
    }

    public void setChosenView() {
        shouldGlow = true;
        glow.setColor(Color.valueOf("#7ed97b"));
    }

    public void setSelectedView() {
        shouldGlow = true;
        glow.setColor(Color.valueOf("#e3af5b"));
    }

    public void setNormalView() {
        shouldGlow = false;
    }

    public void setLocked(boolean locked) {
        if (locked) {
            addActor(lockedOverlay);
            // toFront keeps the lock above any children added after construction.
            lockedOverlay.toFront();
        } else {
            removeActor(lockedOverlay);
        }
    }

    public void showNotification(boolean enable) {
        if (enable) {
            showNotification();
        } else {
            hideNotification();
        }
    }

    private void showNotification() {
        // The widget is added again if the wrapper no longer holds one, while hiding simply
        // returns in that case.
        if (notificationWidgetWrapper.getNotificationWidget() == null) {
            notificationWidgetWrapper.addNotificationWidget();
        }
        notificationWidgetWrapper.getNotificationWidget().setVisible(true);
        // Brought to front so the badge draws above the lock overlay too.
        notificationWidgetWrapper.toFront();
    }

    private void hideNotification() {
        if (notificationWidgetWrapper.getNotificationWidget() == null) {
            return;
        }
        notificationWidgetWrapper.getNotificationWidget().setVisible(false);
    }

}
