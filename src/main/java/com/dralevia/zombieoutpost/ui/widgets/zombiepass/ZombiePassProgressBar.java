/*
 * Horizontal zombie-pass bar laid out as level badge, bottle-cap button, progress bar and a plus
 * button. The progress bar is an anonymous subclass whose updateProgressBar also rewrites a
 * centered "current/max" label that sits over it. The plus button opens the cap purchase dialog.
 * The public setters only forward to the level widget and the progress bar.
 */
package com.dralevia.zombieoutpost.ui.widgets.zombiepass;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.dialogs.zombiepass.ZombiePassCapPurchaseDialog;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBar;

public class ZombiePassProgressBar extends Table {

    private final IconButton bottleCapIcon;
    private final ZombiePassLevelWidget levelWidget;
    private final Label progressLabel;
    private final ProgressBar progressBar;
    private final IconButton plusIcon;

    public ZombiePassProgressBar() {
        bottleCapIcon = WidgetLibrary.ICON_BUTTON("ui/zombiepass/ui-cap");
        // Widens the cap's touch area well past its drawn icon (400 by 20 padding, shifted 150 to
        // the right).
        bottleCapIcon.setClickBoxPad(400, 20);
        bottleCapIcon.setClickBoxOffset(150, 0);
        bottleCapIcon.getIconCell().grow();

        levelWidget = new ZombiePassLevelWidget(GameFont.BOLD_28);
        levelWidget.setSize(112, 112);
        levelWidget.setLocked(false);

        progressLabel = Labels.make(GameFont.BOLD_28, Color.WHITE);
        progressLabel.setFillParent(true);
        progressLabel.setAlignment(Align.center);

        progressBar = new ProgressBar("ui/ui-white-pixel", "ui/ui-white-pixel",
                ColorLibrary.DAVIS_GRAY.getColor(), ColorLibrary.EMERALD_LIGHT.getColor()
        ) {
            // Each refresh writes the values truncated to whole numbers, so progress 12.7 of 40.0
            // displays as "12/40".
            @Override
            public void updateProgressBar() {
                super.updateProgressBar();

                // A pooled builder may still hold earlier text, so it is cleared before use and
                // given back with Pools.free afterwards.
                StringBuilder builder = Pools.obtain(StringBuilder.class);
                builder.setLength(0);

                builder.append((int) currentProgress).append("/").append((int) maxProgress);
                ZombiePassProgressBar.this.progressLabel.setText(builder.toString());

                Pools.free(builder);
            }
        };

        progressBar.setFillPadding(7, 7);
        // Because the label fills its parent, it covers the whole bar and its centered text stays
        // in the middle of the bar.
        progressBar.addActor(progressLabel);

        plusIcon = WidgetLibrary.ICON_BUTTON("ui/ui-plus-btn");
        plusIcon.getIconCell().grow();
        plusIcon.setOnClick(() -> GameUI.showDialog(ZombiePassCapPurchaseDialog.class));

        plusIcon.setClickBoxPad(70);

        add(levelWidget);
        // The negative right padding makes the cap overlap the start of the progress bar by 50 px.
        add(bottleCapIcon).padRight(-50);
        add(progressBar).growX().height(70);
        // A negative left padding of 10 pulls the 90 px plus button onto the bar's right end.
        add(plusIcon).size(90).padLeft(-10);

        addActor(bottleCapIcon);
        pack();

        // Set after pack(); the bar gets child index 0 so it is drawn first, and the plus button
        // is drawn right after it.
        progressBar.setZIndex(0);
        plusIcon.setZIndex(1);
    }

    public IconButton getBottleCapIcon() {
        return bottleCapIcon;
    }

    public void setCurrentProgress(int currentProgress) {
        progressBar.setCurrentProgress(currentProgress);
    }

    public void setLevel(int level) {
        levelWidget.setLevel(level);
    }

    public void setMaxProgress(int maxProgress) {
        progressBar.setMaxProgress(maxProgress);
    }
}
