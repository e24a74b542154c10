/*
 * Builds scene2d actions from an XML action element and runs them on one or more actors looked up
 * in a UIXScene. Static registries map tag names to readers: plain readers build one action from
 * attributes, special readers build containers by calling back into parseAction for each child,
 * and reset readers set actor properties directly. The constructor reads the name and the
 * comma-separated actor ids and derives an id from them. apply() then, for each actor, runs the
 * optional reset block first and replaces the actor's actions with one sequence of the parsed
 * children.
 */
package com.dralevia.engine.sceneuix.elements;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.engine.utils.Function;

public class UIXAction {

    private final String name;
    private final String id;
    /**
     * Filled once by the constructor from the attachedActorId attribute; its order is kept and
     * decides both the derived id and the order in which actors are processed.
     */
    private final Array<String> attachedActorIds = new Array<>();
    /**
     * The action element itself; it is parsed again on every apply, so each call builds fresh
     * Action objects rather than reusing finished ones.
     */
    private final XmlReader.Element xml;

    private final UIXScene sceneRef;

    /**
     * Name of the optional child element holding reset instructions; the action sequence skips it.
     */
    private static final String RESET_KEY = "reset";


    @FunctionalInterface
    public interface ActionReader {
        Action read(XmlReader.Element element);
    }
    /**
     * Reader for container tags; it receives the recursive parser so nested children can be any
     * registered tag, including other containers.
     */
    public interface SpecialActionReader {
        Action read(XmlReader.Element element, Function<XmlReader.Element, Action> actionParser);
    }
    @FunctionalInterface
    public interface ResetReader {
        void reset(Actor actor, XmlReader.Element element);
    }

    /**
     * Public registry keyed by tag name; a tag is accepted only if a reader for it is in this map
     * or in the special map when parseAction runs.
     */
    public static final ObjectMap<String, ActionReader> ACTION_READERS_MAP = new ObjectMap<>();
    /**
     * Each reset reader falls back to the actor's current value for a missing attribute, so only
     * the listed properties change.
     */
    public static final ObjectMap<String, ResetReader> RESET_READERS_MAP = new ObjectMap<>();

    public static final ObjectMap<String, SpecialActionReader> SPECIAL_ACTION_READERS_MAP = new ObjectMap<>();

    static {
        // Left-out attributes fall back to a zero duration and linear interpolation, so the fade
        // completes on its first update.
        ACTION_READERS_MAP.put("fadeIn", elem ->
            CustomActions.fadeIn(
                elem.getFloatAttribute("duration", 0f),
                readInterpolation(elem)
            )
        );
        ACTION_READERS_MAP.put("fadeOut", elem ->
            CustomActions.fadeOut(
                elem.getFloatAttribute("duration", 0f),
                readInterpolation(elem)
            )
        );
        ACTION_READERS_MAP.put("visible", elem ->
            Actions.visible(
                elem.getBooleanAttribute("value", true)
            )
        );
        ACTION_READERS_MAP.put("alpha", elem ->
            CustomActions.alpha(
                elem.getFloatAttribute("value", 0),
                elem.getFloatAttribute("duration", 0f),
                readInterpolation(elem)
            )
        );
        ACTION_READERS_MAP.put("moveTo", elem ->
            Actions.moveTo(
                elem.getFloatAttribute("x", 0f),
                elem.getFloatAttribute("y", 0f),
                elem.getFloatAttribute("duration", 0f),
                readInterpolation(elem)
            )
        );
        ACTION_READERS_MAP.put("rotateBy", elem ->
            Actions.rotateBy(
                elem.getFloatAttribute("amount", 0),
                elem.getFloatAttribute("duration", 0),
                readInterpolation(elem)
            )
        );
        ACTION_READERS_MAP.put("rotateTo", elem ->
            Actions.rotateTo(
                elem.getFloatAttribute("rotation", 0),
                elem.getFloatAttribute("duration", 0),
                readInterpolation(elem)
            )
        );
        ACTION_READERS_MAP.put("scaleTo", elem ->
            Actions.scaleTo(
                elem.getFloatAttribute("x", 0),
                elem.getFloatAttribute("y", 0),
                elem.getFloatAttribute("duration", 0f),
                readInterpolation(elem)
            )
        );
        ACTION_READERS_MAP.put("delay", elem ->
            Actions.delay(
                elem.getFloatAttribute("duration", 0f)
            )
        );
        // The element's attributes are ignored; the built action only writes a log line when
        // reached.
        ACTION_READERS_MAP.put("run", elem ->
            Actions.run(() -> {
                Gdx.app.log("UIXAction", "Run block executed.");
            })
        );
        ACTION_READERS_MAP.put("remove", elem -> Actions.removeActor());


        RESET_READERS_MAP.put("position", (actor, elem) ->
            actor.setPosition(
                elem.getFloatAttribute("x", actor.getX()),
                elem.getFloatAttribute("y", actor.getY())
            )
        );
        RESET_READERS_MAP.put("scale", (actor, elem) ->
            actor.setScale(
                elem.getFloatAttribute("x", actor.getScaleX()),
                elem.getFloatAttribute("y", actor.getScaleY())
            )
        );
        RESET_READERS_MAP.put("rotation", (actor, elem) ->
            actor.setRotation(
                elem.getFloatAttribute("value", actor.getRotation())
            )
        );
        RESET_READERS_MAP.put("color", (actor, elem) -> {
            // getColor returns the actor's own Color object, so setting it changes the actor's
            // tint in place.
            Color color = actor.getColor();
            color.set(
                elem.getFloatAttribute("r", color.r),
                elem.getFloatAttribute("g", color.g),
                elem.getFloatAttribute("b", color.b),
                elem.getFloatAttribute("a", color.a)
            );
        });

        // Children run one after another in document order, each parsed through the same
        // recursion, so sequences can contain parallels and other containers.
        SPECIAL_ACTION_READERS_MAP.put("sequence", (elem, actionParser) -> {
            SequenceAction sequence = Actions.sequence();
            for (int i = 0; i < elem.getChildCount(); i++) {
                XmlReader.Element child = elem.getChild(i);
                Action childAction = actionParser.apply(child);
                sequence.addAction(childAction);
            }
            return sequence;
        });

        // All children start together, and the parallel ends when its longest child ends.
        SPECIAL_ACTION_READERS_MAP.put("parallel", (elem, actionParser) -> {
            ParallelAction parallel = Actions.parallel();
            for (int i = 0; i < elem.getChildCount(); i++) {
                XmlReader.Element child = elem.getChild(i);
                Action childAction = actionParser.apply(child);
                parallel.addAction(childAction);
            }
            return parallel;
        });

        SPECIAL_ACTION_READERS_MAP.put("repeat", (elem, actionParser) -> {
            // A missing count repeats once; the single-child check runs before parsing, so a bad
            // repeat element fails early.
            int count = elem.getIntAttribute("count", 1);
            if (elem.getChildCount() != 1) {
                throw new GdxRuntimeException("<repeat> must have exactly one child action");
            }
            Action child = actionParser.apply(elem.getChild(0));
            return Actions.repeat(count, child);
        });

        // Wraps its only child in an action that never finishes, so anything after it in an
        // enclosing sequence is never reached.
        SPECIAL_ACTION_READERS_MAP.put("forever", (elem, actionParser) -> {
            if (elem.getChildCount() != 1) {
                throw new GdxRuntimeException("<forever> must have exactly one child action");
            }
            Action child = actionParser.apply(elem.getChild(0));
            return Actions.forever(child);
        });
    }


    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Needs a name and an attachedActorId attribute; the id is derived last because it reads both
     * the name and the filled id list.
     */
    public UIXAction(UIXScene scene, XmlReader.Element element) {
        this.xml = element;
        this.sceneRef = scene;

        this.name = xml.getAttribute("name");
        populateAttachedActorIds(xml.getAttribute("attachedActorId", null));

        this.id = parseId();
    }



    public Array<String> getAttachedActorIds() {
        return attachedActorIds;
    }

    /**
     * Splits on commas and trims each part, so "panel, icon" gives panel and icon; an empty
     * segment becomes an empty id string.
     */
    private void populateAttachedActorIds(String attribute) {
        String[] split = attribute.split(",");

        for (String element: split) {
            attachedActorIds.add(element.trim());
        }
    }

    /**
     * Joins the name and every actor id with dashes, e.g. name "show" with ids panel and icon
     * gives "show-panel-icon", so one action name bound to different actors yields distinct ids.
     */
    private String parseId() {
        CharArray id = new CharArray();
        id.setLength(0);
        id.append(name);

        for (String actorId: attachedActorIds) {
            id.append("-").append(actorId);
        }

        return id.toString();
    }


    /**
     * Special tags are checked first, so a name present in both maps resolves to the container
     * reader; any tag in neither map throws.
     */
    private Action parseAction(XmlReader.Element elem) {
        String tag = elem.getName();

        if (SPECIAL_ACTION_READERS_MAP.containsKey(tag)) {
            return SPECIAL_ACTION_READERS_MAP.get(tag).read(elem, this::parseAction);
        }

        ActionReader reader = ACTION_READERS_MAP.get(tag);
        if (reader == null) {
            throw new GdxRuntimeException("Unknown action tag: " + tag);
        }
        return reader.read(elem);
    }

    private void applyPreAction(Actor actor, XmlReader.Element elem) {

    }

    public void apply() {
        // Checked once for the whole element; when present, each actor is reset right before its
        // actions are replaced, so the animation starts from the reset values.
        boolean resetPreSetup = xml.hasChild(RESET_KEY);
        for (String id: attachedActorIds) {
            Actor actor = sceneRef.get(id).view();
            if (resetPreSetup) {
                reset(actor);
            }
            apply(actor);
        }
    }

    private void apply(Actor actor) {
        // Wraps all top-level children so they play in document order, like an implicit sequence
        // element.
        SequenceAction seq = Actions.sequence();

        // With no child elements the method returns before clearActions, so actions already
        // running on the actor keep going.
        if (xml.getChildren() == null) {
            return;
        }

        for (XmlReader.Element elem : xml.getChildren()) {
            if (elem.getName().equals(RESET_KEY)) continue;
            seq.addAction(parseAction(elem));
        }

        // A Group draws rotated or scaled children only with transform on, so transform is
        // switched on and the origin centred, making scale and rotation pivot around the middle.
        if (actor instanceof Group) {
            Group group = (Group)actor;
            group.setTransform(true);
            boolean realTransform = group.isTransform();
            group.setOrigin(Align.center);
            // Appended after the parsed steps: a 0.1 second pause, then a step that sets transform
            // to the value read just after enabling it.
            seq.addAction(Actions.delay(0.1f));
            seq.addAction(Actions.run(() -> {
                group.setTransform(realTransform);
            }));
        }

        // Clearing first means a second apply restarts the animation instead of running a new
        // sequence alongside the old one.
        actor.clearActions();
        actor.addAction(seq);
    }

    /**
     * Applies only the reset block to every attached actor without starting any action; nothing
     * changes when the element has no reset child.
     */
    public void reset() {
        for (String id: attachedActorIds) {
            Actor actor = sceneRef.get(id).view();
            reset(actor);
        }
    }

    private void reset(Actor actor) {
        if (!xml.hasChild(RESET_KEY)) return;
        XmlReader.Element resetElement = xml.getChildByName(RESET_KEY);

        if (resetElement.getChildren() == null) return;
        // Unknown tags inside the reset block are skipped silently, unlike unknown action tags,
        // which throw.
        for (XmlReader.Element elem : resetElement.getChildren()) {
            String tag = elem.getName();
            if (RESET_READERS_MAP.containsKey(tag)) {
                RESET_READERS_MAP.get(tag).reset(actor, elem);
            }
        }
    }


    /**
     * A missing attribute means linear; otherwise the name must match a public static field of
     * Interpolation, e.g. interpolation="pow2Out", and any lookup or cast failure becomes a
     * GdxRuntimeException naming the value.
     */
    private static Interpolation readInterpolation(XmlReader.Element elem) {
        String name = elem.getAttribute("interpolation", null);
        if (name == null) return Interpolation.linear;
        try {
            // lookup static field from Interpolation class by name
            return (Interpolation)Interpolation.class.getField(name).get(null);
        } catch (Exception e) {
            throw new GdxRuntimeException("Invalid interpolation: " + name);
        }
    }
}
