/*
 * Rolls credits upward over a black background until they have scrolled past, or until the user
 * taps. The first show reads credits.txt and builds one centered label row per non-blank line, and
 * later shows reuse that table. Each show repositions the table so its top edge starts 200 units
 * above the stage's vertical center. After that, act moves it up at a fixed speed every frame.
 */
package com.dralevia.zombieoutpost.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;

import java.util.Locale;

public class CreditsScreen extends ACustomScreen {

    private Table movingContainer;
    private boolean initialized = false;

    public CreditsScreen() {
        setBackground(Resources.getDrawable("ui-white-pixel", Color.BLACK));

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });

        setTouchable(Touchable.enabled);
    }

    @Override
    public void show() {
        super.show();

        initialize(); // it will skip if already initialized

        // The table must be packed before positioning, because both offsets depend on its computed
        // size.
        movingContainer.pack();

        // Puts the top edge at half the stage height plus 200; for a 1920-high stage the top
        // starts at 1160.
        movingContainer.setY(-movingContainer.getHeight() + getStage().getHeight() / 2f + 200);
        movingContainer.setX(getStage().getWidth() / 2f - movingContainer.getWidth() / 2f);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        final float startY = movingContainer.getY();
        // Units per second, so a 0.5 s frame moves the text 40 units.
        float speed = 80f;

        float newY = startY + delta * speed;

        // Hides once the bottom edge is more than 50 units above the table's own height; the
        // position is still updated for this frame.
        if (newY > movingContainer.getHeight() + 50){
            hide();
        }

        movingContainer.setY(newY);
    }

    private void initialize() {
        if (initialized) return;

        FileHandle fileHandle = Gdx.files.internal("credits.txt");
        String creditText = fileHandle.readString();

        // Windows line endings leave a trailing carriage return on each line, which the trim below
        // removes.
        String[] lines = creditText.split("\n");

        movingContainer = new Table();

        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty()) continue;

            boolean isHeader = false;
            // A line such as "#team" becomes the header "TEAM", drawn in the larger font with
            // extra space above and below.
            if (line.startsWith("#")) {
                isHeader = true;
                line = line.substring(1);
                line = line.toUpperCase(Locale.ROOT);
            }

            ILabel label;
            if (isHeader) {
                label = Labels.make(GameFont.BOLD_60, Color.valueOf("#FBFAF9"), "");
                movingContainer.add(label).padTop(120f).padBottom(80f);
                movingContainer.row();
            } else {
                label = Labels.make(GameFont.BOLD_28, Color.valueOf("#FBFAF9"), "");
                movingContainer.add(label).pad(4f);
                movingContainer.row();
            }

            // Every label is created empty and gets its text once it has been added to its row.
            label.setText(line);
        }

        addActor(movingContainer);
        initialized = true;

    }
}
