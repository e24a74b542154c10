/*
 * Shows up to five mention candidates as a tappable list and passes the chosen one to a listener.
 * The rows are created once and reused. setData clears the container and adds back only as many
 * rows as there are candidates, and setEmpty hides the dropdown and undoes a half-played
 * animation. playOpenAnimation slides and fades the dropdown in from wherever it has already been
 * placed. The nested Data class holds a capped copy of a candidate list to pass into setData.
 */
package com.dralevia.zombieoutpost.ui.communication.chat;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class ChatMentionSuggestionDropdown extends Table implements IDataContainer<ChatMentionSuggestionDropdown.Data> {

    /**
     * Caps both the number of prebuilt rows and the number of candidates Data keeps.
     */
    private static final int MAX_SUGGESTIONS = 5;
    private static final float OPEN_DURATION = 0.16f;
    private static final float OPEN_SLIDE_OFFSET = 36f;
    private static final Color TEXT_COLOR = Color.valueOf("#454545");

    private final Array<SuggestionRow> rows = new Array<>(MAX_SUGGESTIONS);
    private final Table rowsContainer = new Table();
    private final MentionSelectionListener listener;
    /**
     * Counts how many prebuilt rows are currently in rowsContainer; getFirstSuggestion relies on
     * it to ignore stale candidates left in rows after setEmpty.
     */
    private int activeSuggestionCount;

    public ChatMentionSuggestionDropdown(MentionSelectionListener listener) {
        this.listener = listener;
        // childrenOnly lets the rows receive taps while the dropdown's own background does not.
        setTouchable(Touchable.childrenOnly);
        setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(ChatMessageBox.BACKGROUND_COLOR));

        rowsContainer.setBackground(Squircle.SQUIRCLE_35.getDrawable(ChatMessageBox.TEXT_FIELD_BACKGROUND_COLOR));
        // Each added row stretches to the container's width at a fixed height of 92.
        rowsContainer.defaults().growX().height(92f);

        for (int i = 0; i < MAX_SUGGESTIONS; i++) {
            rows.add(new SuggestionRow());
        }

        pad(30f, 30f, 10f, 30f);
        add(rowsContainer).growX();

        // The dropdown starts hidden and empty until setData supplies candidates.
        setEmpty();
    }

    @Override
    public void setData(ChatMentionSuggestionDropdown.Data data) {
        // Clearing first means a null or empty input leaves the dropdown hidden.
        setEmpty();

        if (data == null) return;

        Array<ChatMentionUtils.MentionCandidate> dataSuggestions = data.getSuggestions();
        if (dataSuggestions == null || dataSuggestions.isEmpty()) return;

        // The count is capped again here so that a Data whose array was filled directly still fits
        // the five rows. With 8 candidates, rows 0 to 4 show the first five.
        activeSuggestionCount = Math.min(MAX_SUGGESTIONS, dataSuggestions.size);
        for (int i = 0; i < activeSuggestionCount; i++) {
            SuggestionRow row = rows.get(i);
            row.setData(dataSuggestions.get(i));
            rowsContainer.add(row);
            // A new table row is started between entries but not after the last, so no empty row
            // is laid out at the end.
            if (i < activeSuggestionCount - 1) {
                rowsContainer.row();
            }
        }
        // The number of rows changes the preferred height, so the parent layout has to be redone.
        invalidateHierarchy();
        setVisible(true);
    }

    public void playOpenAnimation() {
        clearActions();
        // Scene2d applies scale to a Group only when transform is enabled. A bottom origin makes
        // the vertical squash open out from the bottom edge.
        setTransform(true);
        setOrigin(Align.bottom);

        Color color = getColor();
        setColor(color.r, color.g, color.b, 0f);

        // The current position is taken as the end point, so the dropdown must already be placed
        // before this call. It then starts 36 units lower, fully transparent and at 94% height.
        float targetX = getX();
        float targetY = getY();
        setPosition(targetX, targetY - OPEN_SLIDE_OFFSET);
        setScale(1f, 0.94f);

        // The three tweens run together for 0.16 s, and swingOut lets the slide overshoot
        // slightly. Transform is switched off afterwards because it is only needed while scaling.
        addAction(Actions.sequence(
            Actions.parallel(
                Actions.moveTo(targetX, targetY, OPEN_DURATION, Interpolation.swingOut),
                Actions.fadeIn(OPEN_DURATION, Interpolation.sineOut),
                Actions.scaleTo(1f, 1f, OPEN_DURATION, Interpolation.sineOut)
            ),
            Actions.run(() -> setTransform(false))
        ));
    }

    @Override
    public void setEmpty() {
        // Resetting actions, scale and alpha here means setData, which shows the dropdown without
        // animating, always shows it at full opacity and size, even if an open animation was cut
        // short.
        clearActions();
        activeSuggestionCount = 0;
        rowsContainer.clearChildren();

        setTransform(false);
        setScale(1f);

        Color color = getColor();
        setColor(color.r, color.g, color.b, 1f);
        setVisible(false);
    }

    public ChatMentionUtils.MentionCandidate getFirstSuggestion() {
        // Rows keep their last candidate after setEmpty, so visibility and the active count decide
        // whether row 0 is current.
        if (!isVisible() || activeSuggestionCount <= 0) {
            return null;
        }
        return rows.get(0).candidate;
    }

    public interface MentionSelectionListener {
        void onMentionSelected(ChatMentionUtils.MentionCandidate candidate);
    }

    public static class Data {
        private final Array<ChatMentionUtils.MentionCandidate> suggestions = new Array<>(MAX_SUGGESTIONS);

        public Array<ChatMentionUtils.MentionCandidate> getSuggestions() {
            return suggestions;
        }

        /**
         * Clearing first makes repeated calls replace the list rather than append to it; only
         * references to the candidates are copied.
         */
        public void setData(Array<ChatMentionUtils.MentionCandidate> sourceSuggestions) {
            setEmpty();
            if (sourceSuggestions == null || sourceSuggestions.isEmpty()) {
                return;
            }

            int count = Math.min(MAX_SUGGESTIONS, sourceSuggestions.size);
            for (int i = 0; i < count; i++) {
                suggestions.add(sourceSuggestions.get(i));
            }
        }

        public void setEmpty() {
            suggestions.clear();
        }
    }

    /**
     * The class is an inner class rather than a static one, so its click handler can reach the
     * dropdown's listener.
     */
    private class SuggestionRow extends PressableTable {
        private static final float ROW_HORIZONTAL_PADDING = 28f;

        private final ILabel mentionPrefixLabel;
        private final ILabel userNameLabel;
        private ChatMentionUtils.MentionCandidate candidate;

        private SuggestionRow() {
            setTouchable(Touchable.enabled);
            setPressedScale(0.98f);
            pad(0f, ROW_HORIZONTAL_PADDING, 0f, ROW_HORIZONTAL_PADDING);

            mentionPrefixLabel = Labels.make(GameFont.BOLD_28, TEXT_COLOR);
            mentionPrefixLabel.setText("@", false);

            userNameLabel = Labels.make(GameFont.BOLD_28, TEXT_COLOR);
            userNameLabel.setEllipsis(true);

            add(mentionPrefixLabel).left().padRight(4f);
            add(userNameLabel).growX().left();

            // candidate is read at click time, so a reused row reports the candidate it currently
            // shows; with a null listener, taps do nothing.
            setOnClick(() -> {
                if (listener != null) {
                    listener.onMentionSelected(candidate);
                }
            });
        }

        private void setData(ChatMentionUtils.MentionCandidate nextCandidate) {
            candidate = nextCandidate;
            // A null candidate shows an empty name, and a click on such a row passes null to the
            // listener.
            userNameLabel.setText(nextCandidate == null ? "" : nextCandidate.getUserName());
        }
    }
}
