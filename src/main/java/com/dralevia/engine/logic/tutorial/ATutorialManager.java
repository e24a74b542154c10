/*
 * Provides shared tutorial UI plumbing: an arrow actor pointed at a target, and a
 * TutorialConstraints overlay that limits touch input to a chosen area. The constructor registers
 * the manager with the EventModule and creates the overlay. initUIContainer stores the table, and
 * setArrowActor supplies the arrow; both must run before any showArrow call. Each showArrow adds
 * the arrow to that table and hands target tracking to the arrow. Each enableConstraints overload
 * ends in enable plus one area setter on the overlay.
 */
package com.dralevia.engine.logic.tutorial;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Disposable;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.ui.tutorial.ITutorialArrow;
import com.dralevia.engine.ui.widgets.TutorialConstraints;
import com.lorbenia.talos.runtime.utils.Supplier;

public abstract class ATutorialManager implements EventListener, Disposable {

    protected ITutorialArrow arrowRef;
    private Vector2 tmp = new Vector2();
    private Supplier<Vector2> positionBind;
    protected Actor arrowActor;
    private Table container;
    private TutorialConstraints tutorialConstraints;


    public ITutorialArrow getArrowRef() {
        return arrowRef;
    }

    public Actor getArrowActor() {
        return arrowActor;
    }

    public ATutorialManager() {
        API.get(EventModule.class).registerEventListener(this);
        tutorialConstraints = new TutorialConstraints();
    }

    public TutorialConstraints getTutorialConstraints() {
        return tutorialConstraints;
    }

    public Table getContainer() {
        return container;
    }

    /**
     * The argument must also be an Actor, since it is cast and kept under both fields. Touch is
     * disabled so the arrow never intercepts taps meant for the target it points at.
     */
    public void setArrowActor(ITutorialArrow tutorialArrow) {
        arrowActor = (Actor) tutorialArrow;
        this.arrowRef = tutorialArrow;
        arrowActor.setTouchable(Touchable.disabled);
    }

    public void showArrow(Supplier<Vector2> bind, float verticalOffset, float depth) {
        container.addActor(arrowActor);
        // Rotation is the offset minus 180 degrees, so an offset of 90 gives -90 and an offset of
        // 180 gives 0.
        float rotate = verticalOffset - 180;
        arrowActor.setRotation(rotate);
        arrowRef.set(bind, depth);

        // Moved to the end of the container's children so it draws above the constraint overlay
        // and anything added earlier.
        arrowActor.toFront();
    }

    public void showArrow(Actor bind, int verticalOffset, float depth) {
        container.addActor(arrowActor);
        float rotate = verticalOffset - 180;
        arrowActor.setRotation(rotate);
        arrowRef.set(bind, depth);

        arrowActor.toFront();
    }

    public void hideArrow() {
        arrowActor.remove();
    }


    public void showArrow(float x, float y, int verticalOffset, float depth) {
        container.addActor(arrowActor);
        float rotate = verticalOffset - 180;
        arrowActor.setRotation(rotate);
        arrowRef.set(x, y, depth);
    }

    public void showBubble(String text, float x, float y) {

    }


    /**
     * Centres actorToSet on referenceActor's centre, then shifts it by offset. The centre is
     * converted from the reference's local space through stage space into actorToSet's parent
     * space, and half of actorToSet's size is subtracted. A 20x20 actor with offset (0, 10)
     * therefore lands 10 units above the centred spot. actorToSet must already have a parent.
     */
    public void setActorToActor(Actor actorToSet, Actor referenceActor, Vector2 offset) {
        Vector2 pos = new Vector2();
        pos.set(referenceActor.getWidth()/2f, referenceActor.getHeight()/2f);
        referenceActor.localToStageCoordinates(pos);
        actorToSet.getParent().stageToLocalCoordinates(pos);

        float x = pos.x - actorToSet.getWidth()/2f + offset.x;
        float y = pos.y - actorToSet.getHeight()/2f + offset.y;

        actorToSet.setPosition(x, y);
    }

    public void enableConstraints(Supplier<Rectangle> rect, float depth, boolean additive) {
        tutorialConstraints.enable(additive);
        tutorialConstraints.setAreaBinding(rect, depth);
    }

    public void enableConstraints(Supplier<Rectangle> rect, float depth) {
        enableConstraints(rect, depth, false);
    }

    public void enableConstraints(Actor actor, float depth) {
        enableConstraints(actor, depth, false);
    }

    public void enableConstraints(Actor actor, float depth, boolean additive) {
        tutorialConstraints.enable(additive);
        tutorialConstraints.setActor(actor, depth);
    }

    public void enableConstraints(Rectangle rect, float depth) {
        enableConstraints(rect, depth, false);
    }

    /**
     * Converts width and height into corner coordinates, so a rectangle at (10, 20) sized 30x40
     * becomes the corners (10, 20) and (40, 60).
     */
    public void enableConstraints(Rectangle rect, float depth, boolean additive) {
        tutorialConstraints.enable(additive);
        tutorialConstraints.setRect(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height, depth);
    }

    public void enableConstraints(float x, float y, float x2, float y2, float depth) {
        enableConstraints(x, y, x2, y2, depth, false);
    }

    public void enableConstraints(float x, float y, float x2, float y2, float depth, boolean additive) {
        tutorialConstraints.enable(additive);
        tutorialConstraints.setRect(x, y, x2, y2, depth);
    }

    public void disableConstraints() {
        tutorialConstraints.disable();
    }


    /**
     * The overlay fills the table and is made touchable so it receives input over the whole table.
     * The table is kept as the parent for later showArrow calls.
     */
    public void initUIContainer(Table container) {
        tutorialConstraints.setFillParent(true);
        container.addActor(tutorialConstraints);
        tutorialConstraints.setTouchable(Touchable.enabled);
        this.container = container;
    }

    public void initInStage(Stage stage) {
        tutorialConstraints.initInStage(stage);
    }

    @Override
    public void dispose() {

    }


    public abstract void init();


    public void reportStepComplete() {
    }
}
