/*
 * Base for layouts built as a three-cell table holding a top panel, a page and a bottom panel.
 * Subclasses supply the cells and the main layout. setMainView puts the panels and the main layout
 * back, brings the panels forward and turns world rendering on. Both select and onLastPageClosed
 * lead to setMainView, while onPageShownStart and deselect are empty hooks.
 */
package com.dralevia.zombieoutpost.ui.main.layouts;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.screens.OutpostGameScreen;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.ABottomPanel;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.HierarchicBottomPanel;
import com.dralevia.zombieoutpost.ui.main.panels.top.TopPanel;

public abstract class AUILayout extends Table {

    public abstract Cell<?> getTopPanelCell();
    public abstract Cell<?> getPageCell();
    public abstract Cell<?> getBottomPanelCell();

    public abstract Table getMainLayout();

    public TopPanel getTopPanel() {
        // The default panels come from GameUI. Subclasses override these getters to supply their
        // own.
        return GameUI.get().getDefaultTopPanel();
    }

    public ABottomPanel getBottomPanel() {
        return GameUI.get().getDefaultBottomPanel();
    }

    public HierarchicBottomPanel getHierarchicBottomPanel() {
        return GameUI.get().getDefaultBottomPanel();
    }

    public void onPageShownStart(APage page) {

    }

    public void setMainView() {
        TopPanel topPanel = getTopPanel();
        Table mainLayout = getMainLayout();
        ABottomPanel bottomPanel = getBottomPanel();

        getBottomPanelCell().setActor(bottomPanel);
        getPageCell().setActor(mainLayout);
        getTopPanelCell().setActor(topPanel);
        // The height is set to the new top panel's preferred height so the row fits the panel just
        // swapped in.
        getTopPanelCell().height(topPanel.getPrefHeight());
        // The panels are moved forward after the actors are swapped so they draw above the page
        // content.
        topPanel.toFront();
        bottomPanel.toFront();
        API.get(OutpostGameScreen.class).setRenderWorld(true);
    }

    public void onPageShownComplete(APage page) {
        // Once a page finishes showing, only the panels it has enabled are moved to the front.
        if(page.isTopPanelEnabled()) {
            page.getTopPanel().toFront();
        }

        if(page.isBottomPanelEnabled()) {
            page.getBottomPanel().toFront();
        }
    }

    public void onLastPageClosed() {
        setMainView();
    }

    public void select() {
        setMainView();
    }

    public void deselect() {

    }
}
