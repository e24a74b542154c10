/*
 * Shows a row of text tabs in a padded panel, widening the selected tab with an animated resize as
 * in the icon-tab container. Here widths are derived from a 1440-wide content area, the wall
 * offset and the tab count, and are recomputed for all tabs after each addTab and at the end of
 * every animation. The Style picks the panel background and is handed to each tab. Subclasses can
 * override getWallOffset and useUniformTabWidths; the latter gives all tabs one equal width and
 * turns the resize animation off.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.resources.Resources;

public class JuicyTextTabsContainer<T extends JuicyTextTabWidget> extends Table {

    /**
     * The key is used as the tab label's text.
     */
    public static class JuicyTextTabData {
        private final String key;

        public JuicyTextTabData(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    public static class Style {
        /**
         * Used whenever a null style is passed in.
         */
        public static final Style DEFAULT = new Style("ui-juicy-tabs-panel-background", "ui-juicy-tab-disabled");

        private final String panelBackgroundPath;
        private final String disabledTabBackgroundPath;

        public Style(String panelBackgroundPath, String disabledTabBackgroundPath) {
            this.panelBackgroundPath = panelBackgroundPath;
            this.disabledTabBackgroundPath = disabledTabBackgroundPath;
        }

        public String getPanelBackgroundPath() {
            return panelBackgroundPath;
        }

        public String getDisabledTabBackgroundPath() {
            return disabledTabBackgroundPath;
        }
    }

    private static final float TAB_SPACE = 50f;
    private static final float WALL_OFFSET = 60f;
    private static final float CONTENT_WIDTH = 1440f;
    private static final float DEFAULT_SELECTED_TAB_WIDTH = 450f;
    private static final float MIN_DESELECTED_TAB_WIDTH = 300f;

    protected final Array<T> tabWidgets = new Array<>();
    protected final Table tabsContainer;
    protected final Style style;

    protected T previousSelectedTab;
    protected T currentSelectedTab;

    private boolean animatingSelection;
    private float tmpCellChangeOffset = 0f;

    protected float animationSpeed = 3000f;

    public JuicyTextTabsContainer() {
        this(Style.DEFAULT);
    }

    public JuicyTextTabsContainer(Style style) {
        this.style = style == null ? Style.DEFAULT : style;
        setBackground(Resources.getDrawable(this.style.getPanelBackgroundPath()));
        // Padding uses the same overridable wall offset as the width calculations, so the cells
        // fill exactly the padded area.
        padLeft(getWallOffset()).padRight(getWallOffset());

        tabsContainer = new Table();
        // No default width; every cell width is set by applyFinalCellWidths.
        tabsContainer.defaults().height(130).space(TAB_SPACE);
        add(tabsContainer).grow();
    }

    public void addTab(T newTabWidget) {
        newTabWidget.setStyle(style);
        newTabWidget.setArrowAlignment(Align.left);
        if (tabWidgets.notEmpty()) {
            JuicyTextTabWidget lastTabWidget = tabWidgets.peek();
            if (tabWidgets.size == 1) {
                lastTabWidget.setArrowAlignment(Align.right);
            } else {
                lastTabWidget.setArrowAlignment(Align.center);
            }
        }
        tabWidgets.add(newTabWidget);
        tabsContainer.add(newTabWidget);
        // The deselected width depends on the tab count, so every existing tab is resized, not
        // only the new one.
        applyFinalCellWidths();
    }

    public void selectTab(T tabWidget, boolean animate) {
        if (!tabWidgets.contains(tabWidget, true)) return;
        finishAnimation();

        if (currentSelectedTab == tabWidget) return;

        previousSelectedTab = currentSelectedTab;
        currentSelectedTab = tabWidget;
        if (animate) {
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
        // In uniform mode every tab already has the same width, so frames do nothing.
        if (!animatingSelection || useUniformTabWidths()) return;
        if (currentSelectedTab == null || previousSelectedTab == null) {
            finishAnimation();
            return;
        }

        if (currentSelectedTab == previousSelectedTab) return;

        // Example with three tabs: selected is 450 and deselected (1320 - 100 - 450) / 2 = 385, so
        // 65 units move. With two tabs deselected is 820, the distance is negative and the first
        // frame ends the animation.
        float animationDistance = getSelectedTabWidth() - getDeselectedTabWidth();
        tmpCellChangeOffset += delta * animationSpeed;
        if (tmpCellChangeOffset >= animationDistance) {
            finishAnimation();
            return;
        }

        Cell previousSelectedCell = tabsContainer.getCell(previousSelectedTab);
        Cell currentSelectedCell = tabsContainer.getCell(currentSelectedTab);
        if (previousSelectedCell != null && currentSelectedCell != null) {
            previousSelectedCell.width(getSelectedTabWidth() - tmpCellChangeOffset);
            currentSelectedCell.width(getDeselectedTabWidth() + tmpCellChangeOffset);
        }
        tabsContainer.invalidate();
    }

    private void startAnimation() {
        animatingSelection = true;
        tmpCellChangeOffset = 0f;
    }

    private void finishAnimation() {
        animatingSelection = false;
        applyFinalCellWidths();
        tabsContainer.invalidate();
    }

    private void applyFinalCellWidths() {
        if (useUniformTabWidths()) {
            applyUniformCellWidths();
            return;
        }
        float deselectedWidth = getDeselectedTabWidth();
        float selectedWidth = getSelectedTabWidth();
        for (T tab : tabWidgets) {
            Cell cell = tabsContainer.getCell(tab);
            if (cell == null) continue;
            // Only the current tab gets the selected width; the previous selection and all others
            // get the deselected width.
            cell.width(tab == currentSelectedTab ? selectedWidth : deselectedWidth);
        }
    }

    private void applyUniformCellWidths() {
        // Clamping the count to 1 keeps the division from being by zero when no tabs exist.
        int tabCount = Math.max(1, tabWidgets.size);
        // Example with three tabs: (1440 - 120 - 100) / 3 ≈ 406.7 per tab.
        float availableWidth = CONTENT_WIDTH - getWallOffset() * 2f - Math.max(0, tabCount - 1) * TAB_SPACE;
        float tabWidth = availableWidth / tabCount;
        for (T tab : tabWidgets) {
            Cell cell = tabsContainer.getCell(tab);
            if (cell == null) continue;
            cell.width(tabWidth);
        }
    }

    private float getSelectedTabWidth() {
        int tabCount = Math.max(1, tabWidgets.size);
        float availableWidth = CONTENT_WIDTH - getWallOffset() * 2f;
        float spaceWidth = Math.max(0, tabCount - 1) * TAB_SPACE;
        float minDeselectedWidth = Math.max(0, tabCount - 1) * MIN_DESELECTED_TAB_WIDTH;
        float maxSelectedWidth = availableWidth - spaceWidth - minDeselectedWidth;
        // The result is clamped between 300 and 450. Example with four tabs: 1320 - 150 - 900 =
        // 270, so 300 is returned.
        return Math.max(MIN_DESELECTED_TAB_WIDTH, Math.min(DEFAULT_SELECTED_TAB_WIDTH, maxSelectedWidth));
    }

    private float getDeselectedTabWidth() {
        int tabCount = Math.max(1, tabWidgets.size);
        // A single tab takes the selected width.
        if (tabCount == 1) return getSelectedTabWidth();
        float availableWidth = CONTENT_WIDTH - getWallOffset() * 2f - TAB_SPACE * (tabCount - 1) - getSelectedTabWidth();
        // The width left after spacing and the selected tab is shared equally by the other tabs.
        return availableWidth / (tabCount - 1);
    }

    /**
     * Override hook; it feeds both the panel padding and every width calculation.
     */
    protected float getWallOffset() {
        return WALL_OFFSET;
    }

    /**
     * Override hook; returning true switches to equal widths and disables the resize animation.
     */
    protected boolean useUniformTabWidths() {
        return false;
    }
}
