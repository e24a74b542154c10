/*
 * Shows a dialogue panel: two character figures stand above a bordered speech bubble that holds
 * typewriter text, a bobbing continue arrow and two nameplates. playStep shows or hides each side
 * according to its skin, starts typing the text and hides the arrow. It also enlarges and
 * brightens each speaking side while dimming the others, and shows a nameplate only for a side
 * that speaks. skipToEnd and setFinishedView complete the typing and reveal the arrow, and
 * typewritingEnded lets the caller check whether typing is done.
 */
package com.dralevia.zombieoutpost.ui.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.conversations.ConversationData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.ui.CharacterEquippedWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.TypeWriterLabel;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class ConversationBubbleWidget extends Table {

    /**
     * Gray tint tweened onto a side that is not speaking; white restores full color.
     */
    private final Color dimmedBlack = new Color(0.69f, 0.69f, 0.69f, 1f);

    private final CharacterEquippedWidget left = new CharacterEquippedWidget();
    private final CharacterEquippedWidget right = new CharacterEquippedWidget();

    /**
     * Declared after left and right and run before the constructor body, so typeWriterLabel,
     * arrowImg and both nameplates exist before playStep can use them.
     */
    private final Table bubble = constructBubbleSegment();

    private TypeWriterLabel typeWriterLabel;

    private Image arrowImg;

    private SpeakerNameWidget leftSpeakerNameWidget;
    private SpeakerNameWidget rightSpeakerNameWidget;

    private static final float BASE_CHAR_SCALE = 1.56f;

    public ConversationBubbleWidget() {
        Table characterTable = constructCharacterSegment();
        // The negative bottom padding of -200 pulls the characters down so they overlap the top of
        // the bubble.
        add(characterTable).growX().padRight(150).padLeft(150).padBottom(-198 - 2);
        row();
        add(bubble).growX().height(360);
        layout();
    }

    private Table constructCharacterSegment() {
        Table table = new Table();

        table.add(left).expandX().left();
        left.updateForTradeGear();
        // Transform must be on for the scale to render; setSideSpeaking also turns it on before
        // animating.
        left.setTransform(true);
        left.setScale(BASE_CHAR_SCALE);

        table.add(right).expandX().right();
        right.updateForTradeGear();
        right.setTransform(true);
        right.setScale(BASE_CHAR_SCALE);

        return table;
    }

    private Table constructBubbleSegment() {
        BorderedTable table = new BorderedTable();

        table.set(Squircle.SQUIRCLE_90.getDrawable(Color.valueOf("#f4e7de")), Squircle.SQUIRCLE_90_BORDER.getDrawable(Color.valueOf("#2d1d1a")));

        ILabel typeLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#2d1d1a"));
        typeLabel.setWrap(true);
        typeLabel.setAlignment(Align.center);

        typeWriterLabel = new TypeWriterLabel(typeLabel);

        arrowImg = new Image(Resources.getDrawable("ui-convo-arrow-down"));
        arrowImg.setScaling(Scaling.fit);
        // Bobs the arrow 20 units up and back down, 1.6 s per cycle, for as long as the actor
        // lives.
        arrowImg.addAction(Actions.forever(Actions.sequence(Actions.moveBy(0, 20, 0.8f), Actions.moveBy(0, -20, 0.8f))));
        UIUtils.wrap(arrowImg, table).bottom().right().height(60).padBottom(54).padRight(101);

        table.add(typeWriterLabel).grow().padLeft(162).padRight(162);

        leftSpeakerNameWidget = new SpeakerNameWidget();
        rightSpeakerNameWidget = new SpeakerNameWidget();

        // The negative top padding lifts each nameplate 71 units above the bubble's top edge.
        UIUtils.wrap(leftSpeakerNameWidget, table).top().left().padTop(-71).padLeft(80).width(500).height(100);
        UIUtils.wrap(rightSpeakerNameWidget, table).top().right().padTop(-71).padRight(80).width(500).height(100);
        return table;
    }

    private void setSideSpeaking(CharacterEquippedWidget side, boolean speaking) {
        // Clears first so a tween left over from an earlier step does not fight the new scale and
        // color tween.
        side.clearActions();
        side.setTransform(true);
        if (speaking) {
            side.addAction(
                    Actions.parallel(
                            Actions.scaleTo(BASE_CHAR_SCALE + 0.2f, BASE_CHAR_SCALE + 0.2f, 0.2f, Interpolation.sine),
                            Actions.color(Color.WHITE, 0.2f, Interpolation.sine)
                    )
            );
        } else {
            side.addAction(
                    Actions.parallel(
                            Actions.scaleTo(BASE_CHAR_SCALE, BASE_CHAR_SCALE, 0.2f, Interpolation.sine),
                            Actions.color(dimmedBlack, 0.2f, Interpolation.sine)
                    )
            );
        }
    }

    public void setLeftSpeaking(boolean speaking) {
        setSideSpeaking(left, speaking);
    }

    public void setRightSpeaking(boolean speaking) {
        setSideSpeaking(right, speaking);
    }

    public void playStep(ConversationData.ConversationStep step) {
        String text = step.getText();

        String leftSkin = step.getLeft();
        // A null skin hides that side. Its speaking flag below is then forced false, so no
        // nameplate appears for an empty side.
        if (leftSkin == null) {
            left.setVisible(false);
        } else {
            left.setCharacterSkin(leftSkin);
            left.setVisible(true);
        }

        String rightSkin = step.getRight();
        if (rightSkin == null) {
            right.setVisible(false);
        } else {
            right.setCharacterSkin(rightSkin);
            right.setVisible(true);
        }

        typeWriterLabel.setText(text);

        // Each side is checked on its own, so both, one or neither side can be shown as speaking.
        boolean leftSpeaking = leftSkin != null && step.isLeftSpeaking();
        setLeftSpeaking(leftSpeaking);
        if (leftSpeaking) {
            CharSequence speakerName = getSpeakerName(step, leftSkin);
            leftSpeakerNameWidget.setSpeakerName(speakerName);
            leftSpeakerNameWidget.setVisible(true);
        } else {
            leftSpeakerNameWidget.setVisible(false);
        }

        boolean rightSpeaking = rightSkin != null && step.isRightSpeaking();
        setRightSpeaking(rightSpeaking);
        if (rightSpeaking) {
            CharSequence speakerName = getSpeakerName(step, rightSkin);
            rightSpeakerNameWidget.setSpeakerName(speakerName);
            rightSpeakerNameWidget.setVisible(true);
        } else {
            rightSpeakerNameWidget.setVisible(false);
        }

        // The arrow stays hidden while text types; setFinishedView shows it again.
        arrowImg.setVisible(false);
    }

    /**
     * An explicit speaker title on the step wins; otherwise the name comes from the skin.
     */
    private CharSequence getSpeakerName(ConversationData.ConversationStep step, String skin) {
        if (step.getSpeakerTitle() != null) {
            return step.getSpeakerTitle();
        }

        return LiveFightSystem.getEnemyTitleFromSkin(skin);
    }

    /**
     * Used to cut typing short; it forces the same finished state that setFinishedView gives.
     */
    public void skipToEnd() {
        MiscUtils.boinkActor(bubble, 0.03f, 0, false);
        setFinishedView();
    }

    public void setFinishedView() {
        typeWriterLabel.skip();
        arrowImg.setVisible(true);
    }

    public boolean typewritingEnded() {
        return typeWriterLabel.isFinished();
    }

    private static class SpeakerNameWidget extends Table {

        private final ILabel speakerNameLabel;

        public SpeakerNameWidget() {
            setBackground(Resources.getDrawable("ui-convo-nameplate"));
            speakerNameLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.WHITE.getColor());
            speakerNameLabel.setAlignment(Align.center);
            speakerNameLabel.setEllipsis(true);

            // The label takes 80% of the nameplate's width, and long names are cut off with an
            // ellipsis instead of wrapping.
            add(speakerNameLabel).width(Value.percentWidth(0.8f, this)).padTop(60);
        }

        public void setSpeakerName(CharSequence name) {
            speakerNameLabel.setText(name);
        }
    }
}
