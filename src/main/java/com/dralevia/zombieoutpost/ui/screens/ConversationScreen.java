/*
 * Shows a conversation as a sequence of text steps in a bubble over a darkened lower part of the
 * screen. Callers use the static play methods, which load the shared screen from
 * CustomScreenManager, reset it with setData and then show it. A full-screen click table and act
 * share a small state machine: taps skip the typing or advance, and act notices when typing
 * finishes on its own. Moving past the last step hides the screen, which clears the overlays and
 * fires ConversationEndEvent with the conversation id.
 */
package com.dralevia.zombieoutpost.ui.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.data.conversations.ConversationData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.ConversationEndEvent;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;
import com.dralevia.zombieoutpost.ui.utils.SmoothDarkActor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConversationScreen extends ACustomScreen {

    private static final Logger log = LoggerFactory.getLogger(ConversationScreen.class);
    private static final float CONVERSATION_BLACK_LAYER_FADE_DURATION = 0.2f;
    private static final float CONVERSATION_BLACK_LAYER_OPACITY = 0.8f;
    private static final float CONVERSATION_BLACK_LAYER_FROM_Y = 0f;
    private static final float CONVERSATION_BLACK_LAYER_TO_Y = 0.25f;
    /**
     * Used as the overlay's top transition size; the bottom transition is set to zero.
     */
    private static final float CONVERSATION_TRANSITION = 500f;
    private Table blackLayer;
    private SmoothDarkActor smoothDarkLayer;
    /**
     * Set by play before each show and only read in show, where it decides whether smoothDarkLayer
     * fades in.
     */
    private boolean showBlackLayer = true;
    private ConversationBubbleWidget conversationBubbleWidget;

    public ConversationBubbleWidget getConversationBubbleWidget() {
        return conversationBubbleWidget;
    }

    /**
     * IDLE ignores taps, TYPEWRITING turns a tap into a skip to the full text, and
     * SHOWING_FULL_TEXT turns a tap into the next step.
     */
    private enum ConversationState {
        IDLE,
        TYPEWRITING,
        SHOWING_FULL_TEXT
    }

    private ConversationData.ConversationModel model;
    private ConversationState currentState = ConversationState.IDLE;
    /**
     * Reset to 0 by setData and raised only by goToNextStep.
     */
    private int stepIndex = 0;

    public ConversationScreen() {
        initBlackLayer();

        conversationBubbleWidget = new ConversationBubbleWidget();
        add(conversationBubbleWidget)
            .expandY()
            .bottom()
            .growX()
            .padLeft(40)
            .padRight(40)
            .padBottom(40 + 82);


        // Added after the bubble and overlays, so it sits on top and takes taps anywhere on the
        // screen.
        Table clickableTable = new Table();
        clickableTable.setFillParent(true);
        clickableTable.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                // IDLE has no case, so taps before the first step starts do nothing.
                switch (currentState) {
                    case TYPEWRITING:
                        goToFullText();
                        break;
                    case SHOWING_FULL_TEXT:
                        goToNextStep();
                        break;
                }
            }
        });
        addActor(clickableTable);

        clickableTable.setTouchable(Touchable.enabled);
    }

    private void initBlackLayer() {
        // A black pixel stretched to fill the table.
        Image image = new Image(Resources.getDrawable("ui-white-pixel", Color.BLACK));
        blackLayer = new Table();
        // Starts fully transparent; show and hide set its alpha back to 0 as well.
        blackLayer.getColor().a = 0;
        blackLayer.setFillParent(true);
        blackLayer.add(image).grow();
        addActor(blackLayer);

        // Smooth dark overlay, faded in on show when the black layer is requested
        smoothDarkLayer = new SmoothDarkActor();
        // Not filling the parent because its bounds cover only part of the screen and are set in
        // updateSmoothDarkLayerBounds.
        smoothDarkLayer.setFillParent(false);
        smoothDarkLayer.setTouchable(Touchable.disabled);
        smoothDarkLayer.setColor(0,0,0,0);
        addActor(smoothDarkLayer);
    }

    /**
     * Runs in show and on every act, so the overlay follows the parent's current size; it does
     * nothing until the screen has a parent. Example: a 1080x1920 parent gives an overlay at y 0,
     * 1080 wide and 480 tall, with a 500 top transition.
     */
    private void updateSmoothDarkLayerBounds() {
        if (getParent() == null) return;
        float screenW = getParent().getWidth();
        float screenH = getParent().getHeight();
        // Overlay spans FROM_Y..TO_Y of the parent's height
        smoothDarkLayer.setTransitionTopSize(CONVERSATION_TRANSITION);
        smoothDarkLayer.setTransitionBottomSize(0);
        smoothDarkLayer.setPosition(0, screenH * CONVERSATION_BLACK_LAYER_FROM_Y);
        smoothDarkLayer.setSize(screenW, screenH * CONVERSATION_BLACK_LAYER_TO_Y);
    }

    public void setData(ConversationData.ConversationModel conversationModel) {
        model = conversationModel;
        stepIndex = 0;
        currentState = ConversationState.IDLE;
    }

    /**
     * Keeps the index inside the step list, so with 3 steps an index of 5 reads as 2; without a
     * model it returns 0.
     */
    private int getStep() {
        if (model == null) {
            return 0;
        }
        return MathUtils.clamp(stepIndex, 0, model.getSteps().size - 1);
    }

    /**
     * Needs a non-null model, because even the fallback index 0 is read from the model's steps.
     */
    private ConversationData.ConversationStep getCurrentStep() {

        int step = getStep();

        ConversationData.ConversationStep currentStep = model.getSteps().get(step);

        return currentStep;
    }

    private void goToNextStep() {
        // With 3 steps, a tap at index 2 hides the screen instead of moving to index 3, so the
        // last step is dismissed by the tap after its full text appears.
        if (stepIndex >= model.getSteps().size - 1) {
            hide();
            return;
        }

        stepIndex++;

        playCurrentStep();
    }

    private void playCurrentStep() {
        // The state is set before the step starts so that act begins polling typewritingEnded on
        // the next frame.
        currentState = ConversationState.TYPEWRITING;

        ConversationData.ConversationStep currentStep = getCurrentStep();
        conversationBubbleWidget.playStep(currentStep);
    }

    private void goToFullText() {
        conversationBubbleWidget.skipToEnd();
        // Going straight to SHOWING_FULL_TEXT means the next tap advances, and act's TYPEWRITING
        // branch no longer runs for this step.
        currentState = ConversationState.SHOWING_FULL_TEXT;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        updateSmoothDarkLayerBounds();

        // Polled each frame because the widget is only asked whether typing has ended and does not
        // report it.
        if (currentState == ConversationState.TYPEWRITING) {
            if (conversationBubbleWidget.typewritingEnded()) {
                currentState = ConversationState.SHOWING_FULL_TEXT;
                conversationBubbleWidget.setFinishedView();
            }
        }
    }

    public static void play(String conversationId) {
        play(conversationId, true, null);
    }

    public static void play(String conversationId, boolean showBlackLayer) {
        play(conversationId, showBlackLayer, null);
    }

    public static void play(String conversationId, Runnable onHide) {
        play(conversationId, true, onHide);
    }

    /**
     * For an unknown id it logs and runs onHide at once, so the caller's follow-up still happens
     * even though nothing is shown.
     */
    public static void play(String conversationId, boolean showBlackLayer, Runnable onHide) {
        ConversationData conversationData = GameData.get().getConversationData();
        ConversationData.ConversationModel conversation = conversationData.getConversationById(conversationId);

        if (conversation == null) {
            log.info("Conversation with id {} not found", conversationId);
            if (onHide != null) {
                onHide.run();
            }
            return;
        }

        play(conversation, showBlackLayer, onHide);
    }

    /**
     * setData resets the step and state before show starts step 0; showBlackLayer and onHide must
     * be stored before show reads them.
     */
    public static void play(ConversationData.ConversationModel conversation, boolean showBlackLayer, Runnable onHide) {
        ConversationScreen screen = CustomScreenManager.get(ConversationScreen.class);
        screen.setData(conversation);
        screen.showBlackLayer = showBlackLayer;
        screen.setOnHide(onHide);
        CustomScreenManager.show(ConversationScreen.class);

    }

    @Override
    public void show() {
        super.show();
        updateSmoothDarkLayerBounds();
        // Drops fade actions left from an earlier showing, so a quick reshow starts from a
        // transparent overlay.
        blackLayer.clearActions();
        blackLayer.getColor().a = 0;
        smoothDarkLayer.clearActions();
        smoothDarkLayer.setColor(0,0,0,0);

        if (showBlackLayer) {
            smoothDarkLayer.addAction(CustomActions.alpha(CONVERSATION_BLACK_LAYER_OPACITY, CONVERSATION_BLACK_LAYER_FADE_DURATION));
        }
        // The fade is queued before this check; with no model, hide clears it again right away.
        if (model == null) {
            hide();
            return;
        }

        playCurrentStep();
    }

    @Override
    public void hide() {
        super.hide();
        // Returns the flag to its initial value after each conversation.
        showBlackLayer = true;
        blackLayer.clearActions();
        blackLayer.getColor().a = 0;
        smoothDarkLayer.clearActions();
        smoothDarkLayer.getColor().a = 0;

        // The event carries the finished conversation's id and is fired only when a model was set.
        if (model != null) {
            ConversationEndEvent.fire(model.getId());
        }
    }
}
