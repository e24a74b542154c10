/*
 * A bottom navigation tab wrapping a BottomPanelButton. Selecting it swaps in the yellow style,
 * grows the button from 191x202 to 212x221 and shows side arrows chosen by the alignment. The
 * wrapper table reports its preferred size from the selected flag. Animations size the button
 * toward that size and then snap it there through clearButtonAnimationState. Clicks on an already
 * selected tab are ignored. Lock, unlock, enable, disable and notification calls are forwarded to
 * the inner button.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationContainer;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.NavigationBottomPanel;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

public class NavigationBottomPanelButton extends Table implements INotificationContainer {

    /**
     * Durations are in seconds, as Scene2D actions take them.
     */
    private static final float BUTTON_SELECT_ANIMATION_DURATION = 0.03f;
    private static final float BUTTON_DESELECT_ANIMATION_DURATION = 0.03f;

    /**
     * Size used while selected; the unselected 191x202 is written inline in the wrapper's
     * getPrefWidth and getPrefHeight.
     */
    private static final int SELECTED_BUTTON_WIDTH = 212;
    private static final int SELECTED_BUTTON_HEIGHT = 221;
    private static final OffsetButton.Style SELECTED_STYLE = OffsetButton.Style.YELLOW_35_20;

    private static final float ARROW_SHOW_ANIMATION_DURATION = 0.2f;
    private static final float ARROW_SHOW_ANIMATION_OFFSET_X = 20;

    private boolean selected;

    private NavigationBottomPanel panel;
    /**
     * Holds a Scene2D Align value and starts at 0. That matches no case in updateArrowVisibility,
     * so the default branch shows both arrows.
     */
    private int buttonAlignment;

    private final BottomPanelButton button;
    private final Table wrapper;

    private Image leftArrow;
    private Image rightArrow;

    public boolean isSelected () {
        return selected;
    }

    public void setPanel (NavigationBottomPanel panel) {
        this.panel = panel;
    }

    public BottomPanelButton getButton () {
        return button;
    }

    public void setButtonAlignment (int buttonAlignment) {
        this.buttonAlignment = buttonAlignment;
    }

    public NavigationBottomPanelButton (String text, Runnable handler) {
        button = new BottomPanelButton(text, () -> handleClick(handler));

        // Preferred size follows the selected flag, so flipping the flag is what resizes the
        // layout. The animation and snap code read these values as their targets.
        wrapper = new Table() {
            @Override
            public float getPrefWidth () {
                return isSelected() ? SELECTED_BUTTON_WIDTH : 191;
            }

            @Override
            public float getPrefHeight () {
                return isSelected() ? SELECTED_BUTTON_HEIGHT : 202;
            }
        };
        wrapper.add(button).grow();

        // Bottom alignment with expandY keeps the button on the bottom edge, so growing when
        // selected extends it upward.
        add(wrapper).expandY().bottom();

        initArrows();

        // Starts deselected without animation: regular style, unselected size and both arrows
        // hidden.
        deselect(false);
    }

    public Cell<Image> getButtonIconCell () {
        return button.getIconCell();
    }

    private void initArrows () {
        leftArrow = new Image(Resources.getDrawable("ui-main-buttons-left-arrow"), Scaling.fit);

        // The right arrow reuses the left-arrow drawable, mirrored by a scaleX of -1 around its
        // centre origin.
        rightArrow = new Image(Resources.getDrawable("ui-main-buttons-left-arrow"), Scaling.fit);
        rightArrow.setOrigin(Align.center);
        rightArrow.setScaleX(-1);

        Table arrows = new Table();
        // The arrows table overlays the whole button as a free actor, so the arrows do not take
        // part in the wrapper's layout.
        arrows.setFillParent(true);
        // Offset arrows to bring them closer to the button's rounded corners
        final float arrowsOffsetX = 5;
        arrows.add(leftArrow).expand().left().padLeft(-arrowsOffsetX);
        arrows.add(rightArrow).expand().right().padRight(-arrowsOffsetX);
        addActor(arrows);
    }

    private void updateArrowVisibility () {
        if(!selected) {
            leftArrow.setVisible(false);
            rightArrow.setVisible(false);
            return;
        }

        // Example: with Align.right only the right arrow shows; with Align.left only the left one.
        switch (buttonAlignment) {
            case Align.right:
                leftArrow.setVisible(false);
                rightArrow.setVisible(true);
                break;
            case Align.left:
                leftArrow.setVisible(true);
                rightArrow.setVisible(false);
                break;
            case Align.center:
            default:
                leftArrow.setVisible(true);
                rightArrow.setVisible(true);
        }
    }

    protected void handleClick (Runnable handler) {
        // Prevents re-running the handler when the active tab is tapped again.
        if(isSelected()) return; // we are already selected

        button.onClick(handler);
    }

    public void select (boolean animated) {
        // Stops any animation still running toward the previous state before the flag and style
        // change.
        clearAnimationState();

        selected = true;
        // After this, wrapper.getPrefWidth and getPrefHeight return the selected 212x221, which
        // animateSelect reads as its targets.
        button.setStyle(SELECTED_STYLE);

        if(animated) {
            animateSelect();
        } else {
            // The non-animated path snaps the button to its final size and position and sets the
            // arrows' visibility at once.
            clearAnimationState();
        }
    }

    public void deselect (boolean animated) {
        clearAnimationState();

        selected = false;
        button.setStyle(BottomPanelButton.REGULAR_STYLE);

        if(animated) {
            animateDeselect();
        } else {
            clearAnimationState();
        }
    }

    private void animateSelect () {
        final float buttonTargetWidth = wrapper.getPrefWidth();
        final float buttonTargetHeight = wrapper.getPrefHeight();

        button.clearActions();
        // Only the size is animated here. The x position is set when clearButtonAnimationState
        // runs at the end of the sequence.
        button.addAction(Actions.sequence(
                Actions.sizeTo(buttonTargetWidth, buttonTargetHeight, BUTTON_SELECT_ANIMATION_DURATION, Interpolation.linear),
                Actions.run(this::clearButtonAnimationState)
        ));

        // The clear at the start of select ran while selected was still false, hiding the arrows.
        // animateArrowShow clears again now that the flag is true, which makes the right arrows
        // visible before they slide.
        animateArrowShow();
    }

    private void animateDeselect () {
        final float buttonTargetWidth = wrapper.getPrefWidth();
        final float buttonTargetHeight = wrapper.getPrefHeight();
        // Centres the button horizontally in the wrapper. For example, a wrapper 212 wide with a
        // 191 target gives x = 10.5.
        final float buttonTargetX = (wrapper.getWidth() - buttonTargetWidth) / 2;

        button.clearActions();
        button.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.sizeTo(buttonTargetWidth, buttonTargetHeight, BUTTON_DESELECT_ANIMATION_DURATION, Interpolation.sine),
                        Actions.moveTo(buttonTargetX, 0, BUTTON_DESELECT_ANIMATION_DURATION)
                ),
                Actions.run(this::clearButtonAnimationState)
        ));

        animateArrowHide();
    }

    private void animateArrowShow () {
        clearArrowsAnimationState();
        if(leftArrow.isVisible()) {
            // The left arrow jumps 20 to the right instantly, then swings back over 0.2 s, so its
            // net offset is zero. The right arrow does the mirror image.
            leftArrow.addAction(Actions.sequence(
                    Actions.moveBy(ARROW_SHOW_ANIMATION_OFFSET_X, 0, 0),
                    Actions.moveBy(-ARROW_SHOW_ANIMATION_OFFSET_X, 0, ARROW_SHOW_ANIMATION_DURATION, Interpolation.swingOut),
                    Actions.run(this::clearArrowsAnimationState)
            ));
        }
        if(rightArrow.isVisible()) {
            rightArrow.addAction(Actions.sequence(
                    Actions.moveBy(-ARROW_SHOW_ANIMATION_OFFSET_X, 0, 0),
                    Actions.moveBy(ARROW_SHOW_ANIMATION_OFFSET_X, 0, ARROW_SHOW_ANIMATION_DURATION, Interpolation.swingOut),
                    Actions.run(this::clearArrowsAnimationState)
            ));
        }
    }

    private void animateArrowHide () {
        clearArrowsAnimationState();
        // Hiding is immediate; only showing is animated.
        leftArrow.setVisible(false);
        rightArrow.setVisible(false);
    }

    private void clearAnimationState () {
        clearButtonAnimationState();
        clearArrowsAnimationState();
    }

    private void clearButtonAnimationState () {
        wrapper.clearActions();

        button.clearActions();
        final float buttonTargetWidth = wrapper.getPrefWidth();
        final float buttonTargetHeight = wrapper.getPrefHeight();
        // Same centring as animateDeselect. Setting it here also fixes x after animateSelect,
        // which never moves the button.
        final float buttonTargetX = (wrapper.getWidth() - buttonTargetWidth) / 2;
        button.setX(buttonTargetX);
        button.setSize(buttonTargetWidth, buttonTargetHeight);
        // Bottom origin makes any scaling of the button grow from its bottom edge.
        button.setOrigin(Align.bottom);
    }

    private void clearArrowsAnimationState () {
        leftArrow.clearActions();
        rightArrow.clearActions();
        // Visibility is recomputed from selected and buttonAlignment each time the arrows' actions
        // are cleared.
        updateArrowVisibility();
    }

    public void unlock () {
        button.unlock();
    }

    public void lockByGlobalLevel (int level) {
        button.lockByGlobalLevel(level);
    }

    public void lockBySlotLevel (int slotId, int level) {
        button.lockBySlotLevel(slotId, level);
    }

    public void lockByText (CharSequence status) {
        button.lockByText(status);
    }

    public void lockByText (CharSequence status, Color color) {
        button.lockByText(status, color);
    }

    public void lockByText (CharSequence status, CharSequence buttonText) {
        button.lockByText(status, buttonText);
    }

    public Runnable getOnClick () {
        return button.getOnClick();
    }

    public void disable () {
        button.disable();
    }

    public void enable () {
        button.enable();
    }

    @Override
    public void addNotificationWidget (NotificationWidget widget) {
        button.addNotificationWidget(widget);
    }

    @Override
    public boolean isShowNumber () {
        return button.isShowNumber();
    }

    @Override
    public boolean isShowNotification () {
        return button.isShowNotification();
    }
}
