/*
 * Screen base that runs a caller-supplied callback after each hide; the no-argument show stores an
 * empty callback so hide always has one to run.
 */
package com.dralevia.zombieoutpost.ui.cutScenes;

import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;

public class CutsceneScreen extends ACustomScreen {
    protected Runnable endRunnable;

    @Override
    public void show() {
        show(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void show(Runnable endRunnable) {
        this.endRunnable = endRunnable;
        super.show();
    }

    @Override
    public void hide() {
        super.hide();

        endRunnable.run();
    }
}
