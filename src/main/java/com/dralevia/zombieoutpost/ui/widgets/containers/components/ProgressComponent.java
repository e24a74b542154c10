/*
 * Wraps a styled progress bar whose label shows current/max and whose colours follow one of three
 * states. setState stores the state and applies its fill, background and shine, and setData sets
 * the progress values and label text. The two are independent. Calling setState(MAXED) after
 * setData overwrites the values with 1 of 1 while the label keeps the old text, and calling
 * setData afterwards replaces the full bar with the given values.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;

public class ProgressComponent extends Table {

    public enum State {
        MAXED, PROGRESS, LOCKED
    }

    private static final String BACKGROUND_DRAWABLE_PATH = Squircle.SQUIRCLE_25.getRegionName();
    private static final Color BACKGROUND_COLOR = ColorLibrary.WHITE.getColor();

    private static final String FOREGROUND_DRAWABLE_PATH = Squircle.SQUIRCLE_25.getRegionName();
    private static final Color FOREGROUND_COLOR = Color.valueOf("#59cf50");

    private static final Color MAXED_FOREGROUND_COLOR = Color.valueOf("#ffbb4b");

    private static final Color LOCKED_BACKGROUND_COLOR = Color.valueOf("#726a65");

    private static final String SHINE_DRAWABLE_PATH = Squircle.SQUIRCLE_4.getRegionName();
    private static final Color SHINE_COLOR = Color.valueOf("#ffffff80");

    private static final Color SHADOW_COLOR = Color.valueOf("#00000026");
    private static final String SHADOW_DRAWABLE_PATH = Squircle.SQUIRCLE_25_BOTTOM_SHADOW.getRegionName();

    /**
     * Null until setState is called; while it is null the bar keeps the colours given to the
     * builder.
     */
    private State currentState;

    /**
     * Label updates are turned off in the builder, so the text changes only through setData.
     */
    private final UniversalProgressBar progressBar = new UniversalProgressBar.Builder(FOREGROUND_DRAWABLE_PATH, FOREGROUND_COLOR)
            .background(BACKGROUND_DRAWABLE_PATH, BACKGROUND_COLOR)
            .border(Squircle.SQUIRCLE_25_BORDER_6.getRegionName(), Color.valueOf("#4a3427"))
            .label(Labels.make(GameFont.STROKED_18, ColorLibrary.WHITE.getColor())).updateLabelAutomatically(false).labelPad(0, 0, 13, 0)
            .shadow(SHADOW_DRAWABLE_PATH, SHADOW_COLOR)
            .shine(SHINE_DRAWABLE_PATH, SHINE_COLOR)
            .build();

    public ProgressComponent() {
        this.add(progressBar).grow();
    }

    public void updateState() {
        if (currentState == null) {
            return;
        }

        // Every branch sets the background drawable again because LOCKED replaces it with a
        // differently tinted one.
        switch (currentState) {
            case MAXED -> {
                progressBar.setFillColor(MAXED_FOREGROUND_COLOR);

                progressBar.setBackground(Resources.getDrawable(BACKGROUND_DRAWABLE_PATH, BACKGROUND_COLOR));

                progressBar.setShineDrawable(Resources.getDrawable(SHINE_DRAWABLE_PATH, SHINE_COLOR));

                // Equal current and max make the bar read as full, whatever data was set before.
                progressBar.setCurrentProgress(1f);
                progressBar.setMaxProgress(1f);
            }
            case PROGRESS -> {
                progressBar.setFillColor(FOREGROUND_COLOR);

                progressBar.setBackground(Resources.getDrawable(BACKGROUND_DRAWABLE_PATH, BACKGROUND_COLOR));

                progressBar.setShineDrawable(Resources.getDrawable(SHINE_DRAWABLE_PATH, SHINE_COLOR));
            }
            case LOCKED -> {
                progressBar.setFillColor(LOCKED_BACKGROUND_COLOR);

                progressBar.setBackground(Resources.getDrawable(BACKGROUND_DRAWABLE_PATH, LOCKED_BACKGROUND_COLOR));

                // No shine in the locked state; MAXED and PROGRESS restore it.
                progressBar.setShineDrawable(null);
            }
        }

    }

    public void setState(State state) {
        this.currentState = state;
        updateState();
    }

    public void setData(int current, int max) {
        setData(current, max, true);
    }

    /**
     * Label text is built from the raw numbers, so 3 and 10 give 3/10; animate is passed to the
     * bar only for the current value.
     */
    public void setData(int current, int max, boolean animate) {
        progressBar.setCurrentProgress(current, animate);
        progressBar.setMaxProgress(max);

        progressBar.getLabel().setText(MiscUtils.append(current, "/", max));
    }

}
