/*
 * A full-screen scene2d table that keeps its own shown flag and hands the actual showing and
 * hiding to the GameUI singleton; allowExternalClose starts true and is only stored here for
 * callers to read.
 */
package com.dralevia.zombieoutpost.ui.customScreens;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.ui.GameUI;

public class AbstractCustomScreen extends Table {
    protected boolean isShown;

    public boolean isShown() {
        return isShown;
    }

    protected boolean allowExternalClose = true;

    public AbstractCustomScreen() {
        setFillParent(true);
    }

    public boolean isAllowExternalClose() {
        return allowExternalClose;
    }

    public void setAllowExternalClose(boolean allowExternalClose) {
        this.allowExternalClose = allowExternalClose;
    }

    public void show() {
        // The flag is set before GameUI is called, so isShown already reads true while
        // showCustomScreen runs.
        isShown = true;
        GameUI.get().showCustomScreen(this);
    }

    public void hide() {
        isShown = false;
        GameUI.get().hideCustomScreen(this);
    }
}
