/*
 * Row of navigation buttons in which the one selected button is 390 wide and the others share 1050
 * equally, with a dark hover image that glides to the selected button. Buttons stay in add order,
 * hidden ones are left out, and every change to that set rebuilds the row and recomputes widths
 * and alignments. selectButton shifts current to previous and sets the new current, then act()
 * grows and shrinks the two cells each frame and moves the hover. finishAnimation snaps both
 * widths to their final values whenever a selection starts or an animation ends.
 */
package com.dralevia.zombieoutpost.ui.main.panels.bottom;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.buttons.NavigationBottomPanelButton;

public class NavigationBottomPanel extends ABottomPanel {

    private final static float SELECTED_BUTTON_WIDTH = 390f;

    private Table buttonsContainer;

    /**
     * Add order is display order; membership is checked by identity.
     */
    private final Array<NavigationBottomPanelButton> buttons =
            new Array<>();
    /**
     * Buttons in this set are left out of the row and cannot be selected.
     */
    private final ObjectSet<NavigationBottomPanelButton> hiddenButtons =
            new ObjectSet<>();

    /**
     * The previous selection is kept only so its cell can shrink during the width animation;
     * setButtonVisible clears it, and clears the current one too when that is the button changed.
     */
    private NavigationBottomPanelButton currentSelectedButton;
    private NavigationBottomPanelButton previousSelectedButton;

    /**
     * Whether the change of the selected button is being animated.
     */
    private boolean animatingSelection;

    /**
     * Serves as a hover image that travels to the selected button.
     */
    private Image selectedButtonHover;

    /**
     * Serves as a hover image that travels to the selected button, extended
     * below the inset.
     */
    private Image selectedButtonHoverExtension;

    // Width offset accumulated during the selection animation
    private float tmpCellChangeOffset = 0;

    @Override
    protected void constructContent(Table content) {
        buttonsContainer = new Table();
        buttonsContainer
                .top()
                .defaults()
                .growY();
        buttonsContainer.padBottom(80);

        content.add(buttonsContainer)
                .grow();
    }

    @Override
    public float getPrefHeight() {
        return bottomSafeInset + 340;
    }

    @Override
    protected void initBackground() {
        // The super call sets the background and creates backgroundLayerWrapper, which the hover
        // wrapper is added to below, so it has to come first.
        super.initBackground();

        selectedButtonHover = new Image(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#262525")));
        selectedButtonHover.setWidth(SELECTED_BUTTON_WIDTH);
        selectedButtonHoverExtension = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#262525")));
        selectedButtonHoverExtension.setWidth(SELECTED_BUTTON_WIDTH);
        // The extension's height equals the inset, and updateSelectedButtonHover places it at y =
        // -bottomSafeInset, directly under the wrapper's bottom edge.
        selectedButtonHoverExtension.setHeight(bottomSafeInset);

        Table wrapper = new Table() {
            @Override
            protected void sizeChanged() {
                super.sizeChanged();

                // Keep the hover as tall as the wrapper.
                selectedButtonHover.setHeight(getHeight());
            }
        };
        wrapper.setFillParent(true);
        wrapper.addActor(selectedButtonHover);
        wrapper.addActor(selectedButtonHoverExtension);

        backgroundLayerWrapper.addActor(wrapper);
    }

    /**
     * A button already present (same instance) is ignored. A new one is appended at the end of the
     * row unselected, and the row is rebuilt so widths and alignments reflect the new count.
     */
    public void addButton(NavigationBottomPanelButton button) {
        if (buttons.contains(button, true)) {
            return;
        }

        button.setPanel(this);

        buttons.add(button);

        rebuildButtonsContainer();
    }

    /**
     * Buttons not added through addButton are ignored. The selection is cleared only for the
     * button whose visibility changes, so no later animation resizes a cell that has left the row.
     */
    protected void setButtonVisible(NavigationBottomPanelButton button,
                                    boolean state) {
        if (!buttons.contains(button, true)) {
            return;
        }

        boolean added = false;

        // Despite its name, added is true whenever the set changed: showing removes the button
        // from hiddenButtons, and hiding adds it.
        if (state) {
            if (hiddenButtons.remove(button)) {
                added = true;
            }
        } else {
            if (hiddenButtons.add(button)) {
                added = true;
            }
        }

        if (!added) {
            // The button's state hasn't changed.
            return;
        }

        if (currentSelectedButton == button) {
            currentSelectedButton = null;
            previousSelectedButton = null;
        } else if (previousSelectedButton == button) {
            previousSelectedButton = null;
        }

        rebuildButtonsContainer();
    }

    public void selectButton(NavigationBottomPanelButton button,
                             boolean shouldAnimate) {
        if (!buttons.contains(button, true)) {
            return;
        }

        if (hiddenButtons.contains(button)) {
            return;
        }

        // If the selected button is the same, nothing changes.
        if (currentSelectedButton == button) {
            return;
        }

        // Finish the current animation and apply changes right away
        finishAnimation();

        // Reassign buttons to begin the transition to the newly selected button.
        previousSelectedButton = currentSelectedButton;
        // Unknown, hidden and already-selected buttons have returned above, so current and
        // previous always differ here.
        currentSelectedButton = button;

        // Start transition
        if (shouldAnimate) {
            // With animation, the first selection has no previous button, so the next
            // updateSelectedButtonCell call finishes at once and the new cell jumps to 390 wide;
            // only the hover glides.
            startAnimation();
        } else {
            finishAnimation();
        }

        // Set appropriate states for buttons
        if (previousSelectedButton != null) {
            previousSelectedButton.deselect(shouldAnimate);
        }
        currentSelectedButton.select(shouldAnimate);
    }

    @Override
    public void act(float delta) {
        // Cell widths and the hover position are updated once per frame, after the children have
        // acted.
        super.act(delta);

        updateSelectedButtonCell(delta);
        updateSelectedButtonHover(delta);
    }

    private void updateSelectedButtonCell(float delta) {
        if (!animatingSelection) {
            return;
        }

        if (currentSelectedButton == null || previousSelectedButton == null) {
            finishAnimation();
            return;
        }

        // We need to make the current button wider while making the previous
        // button more narrow.
        if (currentSelectedButton == previousSelectedButton) {
            return;
        }

        // The offset grows by 5000 units per second. With five visible buttons the width gap is
        // 390 - 262.5 = 127.5. At delta 1/60 the offset is 83.3 after one frame (previous cell
        // 306.7, current 345.8, sum still 652.5) and 166.7 after two, which ends the animation.
        tmpCellChangeOffset += delta * 5_000;

        float maxCellChangeOffsetDifference = getMaxCellChangeOffsetDifference();

        // If the deselected width exceeds 390, as with three visible buttons (1050 / 2 = 525), the
        // difference is negative and the animation finishes on its first frame.
        if (tmpCellChangeOffset >= maxCellChangeOffsetDifference) {
            finishAnimation();
            return;
        }

        Cell previousCell = buttonsContainer.getCell(previousSelectedButton);
        if (previousCell != null) {
            // getCell returns null for a button that is not currently in the row.
            previousCell.width(SELECTED_BUTTON_WIDTH - tmpCellChangeOffset);
        }
        Cell currentCell = buttonsContainer.getCell(currentSelectedButton);
        if (currentCell != null) {
            currentCell.width(getDeselectedButtonWidth() + tmpCellChangeOffset);
        }
        buttonsContainer.invalidate();
    }

    private void startAnimation() {
        animatingSelection = true;
        // The offset restarts at zero, so the new transition begins from the final widths that
        // finishAnimation just set.
        tmpCellChangeOffset = 0;
    }

    /**
     * Gives the current cell 390 and the previous cell the shared deselected width, then ends the
     * animation; with no animation running, it only reapplies those widths.
     */
    private void finishAnimation() {
        animatingSelection = false;

        float deselectedWidth = getDeselectedButtonWidth();

        if (previousSelectedButton != null) {
            Cell previousCell = buttonsContainer.getCell(previousSelectedButton);
            if (previousCell != null) {
                previousCell.width(deselectedWidth);
            }
        }
        if (currentSelectedButton != null) {
            Cell currentCell = buttonsContainer.getCell(currentSelectedButton);
            if (currentCell != null) {
                currentCell.width(SELECTED_BUTTON_WIDTH);
            }
        }

        buttonsContainer.invalidate();
    }

    private void updateSelectedButtonHover(float delta) {
        if (currentSelectedButton == null) {
            return;
        }

        float currentSelectedButtonX = currentSelectedButton.getX();
        float selectedButtonHoverX = selectedButtonHover.getX();
        // Eases the hover toward the selected button: each frame it covers 15 × delta of the
        // remaining gap, such as a quarter at delta 1/60, so it slows as it arrives.
        float dx = (currentSelectedButtonX - selectedButtonHoverX) * 15;

        selectedButtonHover.setX(selectedButtonHoverX + dx * delta);
        // The extension uses the hover's pre-move x plus the same step, so both end up at the same
        // x.
        selectedButtonHoverExtension.setX(selectedButtonHoverX + dx * delta);
        selectedButtonHoverExtension.setY(-bottomSafeInset);
    }

    private void rebuildButtonsContainer() {
        // Null until constructContent has run during the ABottomPanel constructor, so earlier
        // calls change nothing.
        if (buttonsContainer == null) {
            return;
        }

        refreshVisibleButtonAlignments();

        // All cells are removed and each visible button is re-added in add order, the selected one
        // at 390 and the rest at the shared width.
        buttonsContainer.clearChildren();

        float deselectedWidth = getDeselectedButtonWidth();

        for (NavigationBottomPanelButton button : buttons) {
            if (hiddenButtons.contains(button)) {
                continue;
            }

            float buttonWidth = button == currentSelectedButton ?
                    SELECTED_BUTTON_WIDTH :
                    deselectedWidth;

            buttonsContainer
                    .add(button)
                    .growY()
                    .width(buttonWidth);
        }

        // invalidateHierarchy is used rather than invalidate so that the parents also lay out
        // again, because the row's contents changed.
        buttonsContainer.invalidateHierarchy();
    }

    /**
     * Outer buttons face inward: with five visible the alignments are right, center, center,
     * center, left, and a single visible button is centered.
     */
    private void refreshVisibleButtonAlignments() {
        Array<NavigationBottomPanelButton> visibleButtons = new Array<>();

        for (NavigationBottomPanelButton button : buttons) {
            if (hiddenButtons.contains(button)) {
                continue;
            }
            visibleButtons.add(button);
        }

        for (int i = 0; i < visibleButtons.size; i++) {
            NavigationBottomPanelButton button = visibleButtons.get(i);

            if (visibleButtons.size == 1) {
                button.setButtonAlignment(Align.center);
            } else if (i == 0) {
                button.setButtonAlignment(Align.right);
            } else if (i == visibleButtons.size - 1) {
                button.setButtonAlignment(Align.left);
            } else {
                button.setButtonAlignment(Align.center);
            }
        }
    }

    private float getDeselectedButtonWidth() {
        // The 1050 is shared among all visible buttons except the selected one. With one visible
        // button the divisor is clamped to 1, giving a width of 1050 and avoiding division by
        // zero.
        return (1050f / Math.max(1, getVisibleButtonsCount() - 1));
    }

    private float getMaxCellChangeOffsetDifference() {
        return SELECTED_BUTTON_WIDTH - getDeselectedButtonWidth();
    }

    /**
     * Counts visible buttons but never returns less than 1, even when all are hidden.
     */
    private int getVisibleButtonsCount() {
        int count = 0;
        for (NavigationBottomPanelButton button : buttons) {
            if (!hiddenButtons.contains(button)) {
                count++;
            }
        }
        return Math.max(1, count);
    }
}
