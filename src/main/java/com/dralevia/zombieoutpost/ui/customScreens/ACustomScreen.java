/*
 * Base for full-screen overlays tracked by CustomScreenManager. show and hide set isShown and add
 * or remove the screen from the manager. A callback given through setOnHide runs on the next hide
 * only.
 */
package com.dralevia.zombieoutpost.ui.customScreens;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;

public abstract class ACustomScreen extends Table {

    protected boolean isShown;
    protected boolean allowExternalClose = true;
    protected boolean fadeOnShow;
    protected float fadeDuration = 0.2f;
    /**
     * One-shot callback: hide runs it and then clears it, so a later hide does not run it again
     * unless it is set anew.
     */
    private Runnable onHide;

    public boolean isShown() {
        return isShown;
    }

    public ACustomScreen() {
        setFillParent(true);
    }

    public boolean isAllowExternalClose() {
        return allowExternalClose;
    }

    public void setAllowExternalClose(boolean allowExternalClose) {
        this.allowExternalClose = allowExternalClose;
    }

    public boolean isFadeOnShow() {
        return fadeOnShow;
    }

    public float getFadeDuration() {
        return fadeDuration;
    }

    public void setOnHide(Runnable onHide) {
        this.onHide = onHide;
    }

    public void show() {
        isShown = true;

        CustomScreenManager.add(this);
    }

    public void hide() {
        isShown = false;

        CustomScreenManager.remove(this);

        // Cleared after running so repeated hide calls do not fire it twice.
        if (onHide != null) {
            onHide.run();
            onHide = null;
        }
    }


}
