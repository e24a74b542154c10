/*
 * Plays a three-step Spine cutscene full-screen, with speech bubbles that type themselves out and
 * a held touch that fast-forwards. show resets all state and calls toNextStep to start "anim-0".
 * Each animation's complete callback calls toNextStep again, and after the last step it sets
 * canHide and hides the screen. Every frame, act moves rampProgress while the screen is pressed
 * and maps it to a time scale from 1 to 4. That scale is shared by Spine, cinematic audio and
 * typewriter delays. act then refits the skeleton to the stage and moves the bubble to follow
 * textBone.
 */
package com.dralevia.zombieoutpost.ui.cutScenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.PreloadingEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.ui.GameUI;

public class IntroCinematicScreen extends CutsceneScreen {

    private SpineActor spineActor;

    private static final String ANIMATION_PREFIX = "anim-";

    /**
     * Number of animations played, named "anim-0" up to "anim-2"; toNextStep finishes once
     * animationIndex reaches this.
     */
    private static final int STEPS = 3;
    private static final float MAX_TIME = 4f;

    /**
     * Seconds to go from normal speed to full speed while held; releasing brings it back in
     * RAMP_DOWN_DURATION seconds.
     */
    private static final float RAMP_UP_DURATION = 0.25f;
    private static final float RAMP_DOWN_DURATION = 0.20f;

    /**
     * Index of the next animation to start: it is 1 while "anim-0" plays, so it also counts the
     * animations started so far.
     */
    private int animationIndex;

    private float timescale = 1;
    /**
     * Sum of every animation duration in the skeleton data, computed once in constructContent and
     * used as the denominator for pan progress.
     */
    private float animationsTotalDuration;
    private float animationsCurrentTime = 0;

    private boolean pressing;
    /**
     * Kept in 0..1 by act: 0 is normal speed and 1 is full fast-forward.
     */
    private float rampProgress;

    /**
     * Black bars above and below the skeleton; repositionSpine sets their heights to letterbox it.
     */
    private Cell<Table> topCell;
    private Cell<Table> bottomCell;

    private Rectangle boundBoxRect;

    private ILabel convLabel;
    /**
     * Bone the bubble follows in act; while null, the bubble is not moved and no text is shown.
     */
    private Bone textBone;
    private Table conversationBubbleTable;

    private final float bubbleWidth = 1200f;
    /**
     * The bubble is placed so that this pointer offset from its right edge lines up with
     * textBone's x.
     */
    private final float bubblePointerRightMargin = 300f;

    private boolean typewriting;
    private CharSequence typewritingText;

    private boolean canHide;



    /**
     * builder holds the line being measured during word wrap and is later reused as the typed
     * prefix; builder2 collects the wrapped text.
     */
    private final CharArray builder = new CharArray();
    private final CharArray builder2 = new CharArray();

    private final GlyphLayout glyphLayout = new GlyphLayout();

    public IntroCinematicScreen() {
        setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#000000")));
        setTouchable(Touchable.enabled);
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                pressing = true;
                // Returning true claims the touch so that touchUp is delivered and pressing is
                // cleared.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                pressing = false;
                super.touchUp(event, x, y, pointer, button);
            }
        });
        constructContent();
    }

    /**
     * Advances the cutscene: it plays the next "anim-N", or, once all STEPS have played, allows
     * and performs hide.
     */
    private void toNextStep() {
        if (animationIndex >= STEPS) {
            //Finish
            canHide = true;
            hide();
            return;
        }

        //play next index
        spineActor.playAnimation(ANIMATION_PREFIX + animationIndex);
        animationIndex++;
    }

    /**
     * The skeleton must be loaded before the animation-duration loop and the listener below,
     * because both read its data and state.
     */
    protected void constructContent() {
        spineActor = new SpineActor();
        spineActor.setFromAssetRepository("intro-cinematic");
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());

        Table rootTable = new Table();
        rootTable.setFillParent(true);

        add(spineActor);

        addActor(rootTable);

        Drawable whiteDrawble = API.get(Resources.class).obtainDrawable("ui-white-pixel", Color.BLACK);

        Table topTable = new Table();
        topTable.setBackground(whiteDrawble);

        Table bottomTable = new Table();
        bottomTable.setBackground(whiteDrawble);

        // Three rows: top bar, a growing spacer that leaves the middle open, and bottom bar.
        topCell = rootTable.add(topTable).growX();
        rootTable.row();
        rootTable.add().grow();//center spacer
        rootTable.row();
        bottomCell = rootTable.add(bottomTable).growX();

        for (Animation animation : spineActor.getSkeleton().getData().getAnimations()) {
            animationsTotalDuration += animation.getDuration();
        }


        spineActor.getState().addListener(new AnimationState.AnimationStateListener() {
            @Override
            public void start (AnimationState.TrackEntry entry) {
            }

            @Override
            public void interrupt (AnimationState.TrackEntry entry) {
            }

            @Override
            public void end (AnimationState.TrackEntry entry) {
            }

            @Override
            public void dispose (AnimationState.TrackEntry entry) {
            }

            @Override
            public void complete (AnimationState.TrackEntry entry) {
                // Chains the steps: finishing one animation starts the next.
                toNextStep();
            }

            @Override
            public void event (AnimationState.TrackEntry entry, Event event) {
                // Only "text-1-1" sets a translationKey, so every other event returns at the guard
                // below without showing text; textBone stays set once assigned.
                String translationKey = null;

                if (event.getData().getName().equals("text-1-1")) {
                    textBone = spineActor.getSkeleton().findBone("bubble-1");
                    translationKey = "CINEMATIC_MESSAGE_1_2";

                } else if (event.getData().getName().equals("text-end")) {
                    // Hides the bubble two seconds later and cuts any typing short. This Timer is
                    // not driven by act, so fast-forward does not shorten the wait.
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            conversationBubbleTable.remove();
                            endTypewriting();
                        }
                    }, 2f);

                } else if(event.getData().getName().equals("swoosh")) {
                    AudioManager.controller().postGlobalEvent(1323846727L);
                } else if(event.getData().getName().equals("tear-drop")) {
                    AudioManager.controller().postGlobalEvent(2790747934L);
                }


                if (textBone == null || translationKey == null) return;

                addActor(conversationBubbleTable);

                String s = "" + API.get(Localization.class).getTranslatedKey(translationKey);
                // The translated text is word-wrapped by hand so that the typewriter never reflows
                // a word mid-type.
                String[] s1 = s.split(" ");


                builder.setLength(0);
                builder2.setLength(0);

                // For a token with a newline, such as "world\nNext", "world\n" is emitted and the
                // measured line restarts at "Next ". The part before the newline is not measured.
                for (int i = 0; i < s1.length; i++) {
                    if (s1[i].contains("\n")) {
                        String[] str = s1[i].split("\n", 2);
                        builder2.append(str[0]).append('\n');
                        builder.setLength(0);
                        if (str[1].length() > 0) { // length can be 0
                            builder2.append(str[1]).append(' ');
                            builder.append(str[1]).append(' ');
                        }
                    } else {
                        builder.append(s1[i]).append(' ');
                        glyphLayout.setText(convLabel.getStyle().font, builder.toString());
                        if (glyphLayout.width >= 1270f) {
                            builder.setLength(0);
                            builder.append(s1[i]).append(' ');
                            builder2.append('\n').append(s1[i]).append(' ');
                        } else {
                            builder2.append(s1[i]).append(' ');
                        }
                    }
                }

                // Cleared first so the label does not show old text while the new text types in.
                convLabel.setText("");
                startTypewriter(builder2.toString());
            }
        });


        conversationBubbleTable = new Table();
        conversationBubbleTable.setWidth(bubbleWidth);
        conversationBubbleTable.setHeight(470);
        conversationBubbleTable.bottom();

        Table bubbleTextTable = new Table();
        bubbleTextTable.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("d7cfb8")));

        Image bubblePointer = new Image(Resources.getDrawable("ui-dialog-pointer", Color.valueOf("d7cfb8")), Scaling.fit);
        bubblePointer.setOrigin(Align.center);
        bubblePointer.setScaleY(-1);

        conversationBubbleTable.add(bubbleTextTable).grow().row();
        conversationBubbleTable.add(bubblePointer).size(150).padTop(-100f).expandX().right().padRight(bubblePointerRightMargin);

        convLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, Color.WHITE);
        convLabel.setWrap(true);
        convLabel.setAlignment(Align.topLeft);
        bubbleTextTable.add(convLabel).grow().pad(50, 60, 50, 60);
    }


    /**
     * Clears builder, which still holds wrap data, so typing starts from an empty prefix.
     */
    private void startTypewriter(CharSequence s) {
        builder.setLength(0);

        startTypewriter(0, s);
    }

    /**
     * Types one step of text. It adds one character, or a whole "[...]" run at once so bracketed
     * markup never shows half-typed. It then schedules the next step as a label action.
     */
    private void startTypewriter(int ind, CharSequence s) {
        typewriting = true;
        typewritingText = s;

        int i = ind;
        if (s.charAt(i) == '[') {
            while (i < s.length()) {
                builder.append(s.charAt(i));
                if (s.charAt(i) == ']') {
                    break;
                } else {
                    i++;
                }
            }
        } else {
            builder.append(s.charAt(i));
        }

        convLabel.setText(builder.toString());

        // The pause depends on the character just typed: ',' 0.5s, '?' or '!' 0.15s, a space after
        // "..." 0.7s, '.' 0.01s, anything else 0.005s. The pause is divided by the time scale, so
        // a comma at full speed 4 waits 0.125s.
        if (i < s.length() - 1) {
            float delay = s.charAt(i) == ',' ? 0.5f :
                s.charAt(i) == '.' ? 0.01f :
                    (s.charAt(i) == '?' || s.charAt(i) == '!') ? 0.15f :
                        (s.charAt(i) == ' ' && i >= 3 && s.charAt(i - 3) == '.' && s.charAt(i - 2) == '.' && s.charAt(i - 1) == '.') ? 0.7f : 0.005f;
            delay /= Math.max(timescale, 1f);
            int finalI = i;
            // Clearing first keeps a single pending chain on the label.
            convLabel.clearActions();
            convLabel.addAction(Actions.sequence(
                Actions.delay(delay),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        startTypewriter(finalI + 1, s);
                        AudioManager.controller().postGlobalEvent(1081563622L);
                    }
                })
            ));
        } else {
            // The final character has been shown, so nothing more is scheduled.
            typewriting = false;
        }
    }

    /**
     * Stops the pending chain and shows the whole text at once.
     */
    private void endTypewriting() {
        typewriting = false;
        if (typewritingText != null) {
            convLabel.clearActions();
            convLabel.setText(typewritingText);
        }
    }

    @Override
    public void show(Runnable onShow) {
        super.show(onShow);
        // Every field is reset here because the same instance can be shown again after an earlier
        // run.
        canHide = false;

        animationIndex = 0;
        pressing = false;
        rampProgress = 0;
        timescale = 1;

        typewriting = false;
        typewritingText = null;

        textBone = null;
        conversationBubbleTable.remove();
        convLabel.clearActions();
        convLabel.setText("");

        spineActor.getState().setTimeScale(timescale);

        AudioManager.setCinematicPlaybackSpeed(timescale);

        toNextStep();

        PreloadingEvent.fire("intro_start");

        AudioManager.controller().postGlobalEvent(2270750521L);
    }

    /**
     * Ramp example: after holding for 0.1s, rampProgress is 0.4. pow2Out maps this to 1 + 3 × (1 −
     * 0.6²) = 2.92.
     */
    @Override
    public void act (float deltaTime) {
        super.act(deltaTime);

        if (pressing) {
            rampProgress = Math.min(rampProgress + deltaTime / RAMP_UP_DURATION, 1f);
        } else {
            rampProgress = Math.max(rampProgress - deltaTime / RAMP_DOWN_DURATION, 0f);
        }

        timescale = Interpolation.pow2Out.apply(1f, 4f, rampProgress);

        spineActor.getState().setTimeScale(timescale);

        AudioManager.setCinematicPlaybackSpeed(timescale);

        // Skipped until show has started the first animation, since repositionSpine reads the
        // current track.
        if (animationIndex > 0) {
            repositionSpine();
        }

        if (textBone != null) {
            // With width 1200 and margin 300, the bubble's left edge sits 900 units left of the
            // bone.
            conversationBubbleTable.setX(textBone.getWorldX() - bubbleWidth + bubblePointerRightMargin);
            conversationBubbleTable.setY(textBone.getWorldY());
        }
    }

    /**
     * Compares aspect ratios, with ratio = box height / width. A relatively taller stage keeps
     * scale 1 and pads equal bars of (stageHeight − boxHeight)/2. A wider stage scales the
     * skeleton and pans it vertically with progress. Example: a 1000×2000 box on a 1080×1920 stage
     * gives a scale of 1080/(1920/2) = 1.125. That makes bottom 1125 − 960 = 165, so y moves from
     * −165 to 165.
     */
    private void repositionSpine() {
        if (getStage() == null) return;

        boundBoxRect = spineActor.getBoundBoxRect();
        animationsCurrentTime = getAnimationCurrentTime();

        float ratio = boundBoxRect.height / boundBoxRect.width;

        float stageWidth = getStage().getWidth();
        float stageHeight = getStage().getHeight();

        float fitHorizontalRatio = stageHeight / ratio;
        float fitWidthSpineScale = stageWidth / fitHorizontalRatio;

        if (stageHeight / stageWidth >= ratio) {
            //apply simple scissors
            float requiredHeight = boundBoxRect.height;

            float top = (stageHeight - requiredHeight) / 2f;
            topCell.height(top);
            bottomCell.height(top);

            spineActor.setSpineScale(1f, 0, 0);


        } else {
            float delayRatio = 1.5f;
            // Multiplied by 1.5 and clamped, so the pan ends at two thirds of the total duration
            // and holds there.
            float animationProgressRatio = (animationsCurrentTime / animationsTotalDuration) * delayRatio;
            animationProgressRatio = MathUtils.clamp(animationProgressRatio, 0f, 1f);


            float bottom = (boundBoxRect.height * fitWidthSpineScale / 2f) - (stageHeight / 2f);

            float clampedPosition = MathUtils.lerp(-bottom, bottom, animationProgressRatio);
            spineActor.setSpineScale(fitWidthSpineScale, 0, clampedPosition);
        }
    }

    /**
     * Elapsed time across the cutscene. It adds the durations of the first animationIndex−1
     * animations, in the order the skeleton data lists them, to track 0's time. Example: with
     * animationIndex 2, that is the first listed duration plus the current time of "anim-1".
     */
    private float getAnimationCurrentTime() {

        float lastFullAnimationsTime = 0;

        int index = 1;
        if (animationIndex < STEPS + 1) {
            for (Animation animation : spineActor.getSkeleton().getData().getAnimations()) {
                if (index >= animationIndex) break;

                lastFullAnimationsTime += animation.getDuration();
                index++;
            }
            float animationTime = spineActor.getState().getCurrent(0).getAnimationTime();
            return lastFullAnimationsTime + animationTime;
        }

        return animationsTotalDuration;
    }

    @Override
    public void hide() {
        // Only the finish path in toNextStep sets canHide, so any other hide call is ignored until
        // the cutscene ends.
        if (!canHide) return;

        pressing = false;
        rampProgress = 0;
        timescale = 1;

        // Resets the speed so that later Spine and cinematic audio play at normal rate.
        spineActor.getState().setTimeScale(timescale);

        AudioManager.setCinematicPlaybackSpeed(timescale);

        super.hide();

        PreloadingEvent.fire("intro_finish");

        AudioManager.controller().postGlobalEvent(2888330188L);
    }
}
