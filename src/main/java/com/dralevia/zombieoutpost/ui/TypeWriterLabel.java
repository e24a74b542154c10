/*
 * Reveals a translated text one character per act call while keeping the whole string laid out
 * from the start. updateLabel rebuilds the visible prefix, wraps the rest in a transparent color
 * markup tag, hands the result to the label and posts the typing sound. setText restarts the
 * reveal and skip jumps to the end.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.CharArray;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.audio.AudioManager;

public class TypeWriterLabel extends Table {
    private final ILabel label;
    private final CharArray fullText;

    private final CharArray displayBuilder;

    private int visibleCount = 0;

    public TypeWriterLabel(ILabel label) {
        this.label = label;
        this.fullText = new CharArray();
        this.displayBuilder = new CharArray();

        add(label).grow();
    }

    public void setText(String text) {
        // The argument is treated as a localization key and translated before display.
        CharSequence translated = API.get(Localization.class).getTranslatedKey(text);
        fullText.set(translated);
        visibleCount = 0;
        updateLabel();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Advances by one character per frame regardless of delta, so a 30-character text takes 30
        // frames. Once everything is visible, updates and their sound stop.
        if (visibleCount < fullText.size) {
            visibleCount++;
            updateLabel();
        }
    }

    private void updateLabel() {
        // Cleared and rebuilt in full each time, so the buffer never holds stale text.
        displayBuilder.setLength(0);
        for (int i = 0; i < visibleCount; i++) {
            displayBuilder.append(fullText.get(i));
        }

        if (visibleCount < fullText.size) {
            // remaining characters are laid out but fully transparent
            displayBuilder.append("[#00000000]");
            for (int i = visibleCount; i < fullText.size; i++) {
                displayBuilder.append(fullText.get(i));
            }
            // Closes the transparent color tag opened above.
            displayBuilder.append("[]");
        }

        label.setText(displayBuilder);

        // audio event id for the letter-by-letter sound
        AudioManager.controller().postGlobalEvent(1081563622L);
    }

    /**
     * Shows everything at once; this still posts the typing sound a single time.
     */
    public void skip() {
        visibleCount = fullText.size;
        updateLabel();
    }

    public boolean isFinished() {
        // Also true right after setText with an empty translation, since both values are 0.
        return visibleCount == fullText.size;
    }
}
