/*
 * Lays out a row of JuicyTabWidget tabs inside a padded panel and makes the selected tab wide
 * while the rest stay narrow. addTab appends a tab and reassigns arrow alignments. selectTab
 * records the previous and current selection, then either resizes their cells at once or starts an
 * animation. While animating, each act call moves width from the old selection's cell to the new
 * one until the full difference has moved, and finishAnimation then snaps both cells to their
 * final widths.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.resources.Resources;

public class JuicyTabsContainer<T extends JuicyTabWidget> extends Table {

    private static final float TAB_SPACE = 50f;
    private static final float WALL_OFFSET = 60f;
    private static final float SELECTED_TAB_WIDTH = 550f;
    private static final float DESELECTED_TAB_WIDTH = 142.5f;

    /**
     * 550 - 142.5 = 407.5 is the width that passes from the old selection to the new one; at the
     * default speed of 3000 that takes about 0.136 s.
     */
    private static final float MAX_CELL_CHANGE_OFFSET_DIFFERENCE = SELECTED_TAB_WIDTH - DESELECTED_TAB_WIDTH;

    protected final Array<T> tabWidgets = new Array<>();
    protected Table tabsContainer;

    protected T previousSelectedTab;
    protected T currentSelectedTab;

    private boolean animatingSelection;
    /**
     * Width moved so far in the running animation; startAnimation resets it to 0.
     */
    private float tmpCellChangeOffset = 0f;

    /**
     * Offset growth in layout units per second of delta.
     */
    protected float animationSpeed = 3000f;

    public JuicyTabsContainer() {
        setBackground(Resources.getDrawable("ui-juicy-tabs-panel-background"));
        padLeft(WALL_OFFSET).padRight(WALL_OFFSET);

        tabsContainer = new Table();
        // Every tab cell starts at the deselected width; only selection changes a cell's width.
        tabsContainer.defaults().height(130).space(TAB_SPACE).width(DESELECTED_TAB_WIDTH);
        add(tabsContainer).grow();
    }

    public void addTab(T newTabWidget) {
        newTabWidget.setArrowAlignment(Align.left);
        // The new tab is always left-aligned and the previous last tab is reassigned: with tabs A,
        // B, C added in order, A becomes right when B arrives, B becomes center when C arrives,
        // and C stays left.
        if (tabWidgets.notEmpty()) {
            JuicyTabWidget lastTabWidget = tabWidgets.peek();
            if (tabWidgets.size == 1) {
                lastTabWidget.setArrowAlignment(Align.right);
            } else {
                lastTabWidget.setArrowAlignment(Align.center);
            }
        }
        tabWidgets.add(newTabWidget);
        tabsContainer.add(newTabWidget);
    }

    public void selectTab(T tabWidget, boolean animate) {
        // Identity check, so only tabs added through addTab can be selected and getCell can find
        // their cells.
        if (!tabWidgets.contains(tabWidget, true)) return;
        // Snapping any running animation first stops a half-resized pair of cells from carrying
        // into the next selection.
        finishAnimation();

        if (currentSelectedTab == tabWidget) return;

        previousSelectedTab = currentSelectedTab;
        currentSelectedTab = tabWidget;
        if (animate) {
            // Widths are left as they are here and change frame by frame in act; the other branch
            // sets the final widths now.
            startAnimation();
        } else {
            finishAnimation();
        }

        if (previousSelectedTab != null) {
            previousSelectedTab.deselect(animate);
        }
        currentSelectedTab.select(animate);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        updateSelectedButtonCell(delta);
    }

    private void updateSelectedButtonCell(float delta) {
        if (!animatingSelection) return;
        // On the first selection there is no previous tab to shrink, so the new tab is snapped to
        // full width instead.
        if (currentSelectedTab == null || previousSelectedTab == null) {
            finishAnimation();
            return;
        }

        if (currentSelectedTab == previousSelectedTab) return;

        // Example: with delta 0.05 the offset grows by 150 per frame, so after three frames it
        // reaches 450 ≥ 407.5 and the animation ends.
        tmpCellChangeOffset += delta * animationSpeed;
        if (tmpCellChangeOffset >= MAX_CELL_CHANGE_OFFSET_DIFFERENCE ) {
            finishAnimation();
            return;
        }

        Cell previousSelectedCell = tabsContainer.getCell(previousSelectedTab);
        Cell currentSelectedCell = tabsContainer.getCell(currentSelectedTab);
        if (previousSelectedCell != null && currentSelectedCell != null) {
            // The two widths always sum to 692.5, so the row's total width stays constant during
            // the animation.
            previousSelectedCell.width(SELECTED_TAB_WIDTH - tmpCellChangeOffset);
            currentSelectedCell.width(DESELECTED_TAB_WIDTH + tmpCellChangeOffset);
        }
        // The new cell widths only take effect after the table lays out again.
        tabsContainer.invalidate();
    }

    private void startAnimation() {
        animatingSelection = true;
        tmpCellChangeOffset = 0f;
    }

    /**
     * Sets only the previous and current tabs' cells; other tabs keep whatever width they had.
     */
    private void finishAnimation() {
        animatingSelection = false;
        if (previousSelectedTab != null) {
            Cell previousSelectedCell = tabsContainer.getCell(previousSelectedTab);
            if (previousSelectedCell != null) previousSelectedCell.width(DESELECTED_TAB_WIDTH);
        }
        if (currentSelectedTab != null) {
            Cell currentSelectedCell = tabsContainer.getCell(currentSelectedTab);
            if (currentSelectedCell != null) currentSelectedCell.width(SELECTED_TAB_WIDTH);
        }
        tabsContainer.invalidate();
    }

    /**
     * Holds a key and two icon resource names; each icon getter looks the drawable up through
     * Resources on every call.
     */
    public static class JuicyTabData {
        private final String activeIconPath;
        private final String passiveIconPath;
        private final String key;

        public JuicyTabData(String activeIconPath, String passiveIconPath, String key) {
            this.activeIconPath = activeIconPath;
            this.passiveIconPath = passiveIconPath;
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public Drawable getActiveIcon() {
            return Resources.getDrawable(activeIconPath);
        }

        public Drawable getPassiveIcon() {
            return Resources.getDrawable(passiveIconPath);
        }
    }

}
