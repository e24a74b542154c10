/*
 * Rank badge that shows a rank number on labels pinned to bones of a Spine skeleton and animates
 * changes between ranks. construct builds the SpineActor and two label bindings. After every draw
 * of that actor, updateLabels moves the labels onto their bones, tints them from their slots and
 * has the second label copy the first one's text. animateRankChange walks from the old rank to the
 * new one range by range, queuing number counts, tier-change skeleton animations and sounds into
 * one sequence on the first label. Subclasses define the ranges through getRangeFirst,
 * getRangeLast and rangeIndexByRank, and the range index falls by one each time the rank number
 * crosses into a lower range.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.actions.LabelNumberToAction;
import com.dralevia.zombieoutpost.ui.entities.ArrowTextEntity;

public abstract class AbstractRankBadge extends Table {

    /**
     * Localization key used to format the rank; when null the rank is shown as "#" followed by the
     * number.
     */
    private String key;

    private SpineActor spineActor;

    public SpineActor getSpineActor() {
        return spineActor;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Audio event ids posted when the matching up animation starts; "change-up" has no entry, so
     * it plays without a sound.
     */
    private final ObjectMap<String, Long> animations = new ObjectMap<String, Long>() {{
        put("change-up-to-bronze", 3311421688L);
        put("change-up-to-blue", 1590802884L);
        put("change-up-to-purple", 1260525246L);
        put("change-up-to-gold", 1685622850L );
    }};

    private final Array<Binding> bindings = new Array<>();

    /**
     * animFromRank reads this in reverse: range index 0 picks the last entry, and index 4 or
     * higher picks the first.
     */
    private static final String[] upAnimations = new String[] {
        "change-up",
        "change-up-to-bronze",
        "change-up-to-blue",
        "change-up-to-purple",
        "change-up-to-gold" };

    /**
     * animFromRank reads this at range index minus one, so index 1 picks the first entry and index
     * 5 or higher picks the last.
     */
    private static final String[] downAnimations = new String[] {
        "change-down-to-purple",
        "change-down-to-blue",
        "change-down-to-bronze",
        "change-down-to-regular",
        "change-down"
    };

    /**
     * Must run before any other method, since the bindings, setRank and animateRankChange all
     * dereference spineActor; maxW and maxH bound the skeleton scale.
     */
    public void construct(String skeletonName, int maxW, int maxH) {
        spineActor = new SpineActor() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);
                // Runs after the skeleton is drawn, so the labels follow the bone positions and
                // slot colors of the current frame.
                updateLabels(getX(), getY());
            }
        };
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setFromAssetRepository(skeletonName);
        spineActor.playAnimation("change-up", false);
        spineActor.setSpineScale(1.0f, maxW, maxH);
        add(spineActor).grow();

        // Both labels share the same font and color; only index 0 has its text set, and the other
        // mirrors it in updateLabels.
        Binding labelB = new Binding(Labels.make(FontSize.SIZE_22, FontType.BOLD, Color.valueOf("#f4e6de")), "rank-label-regular");
        Binding labelBReg = new Binding(Labels.make(FontSize.SIZE_22, FontType.BOLD, Color.valueOf("#f4e6de")), "rank-label");

        initBinding(labelB);
        initBinding(labelBReg);
    }

    private void initBinding(Binding labelB) {
        addActor(labelB.getLabel());
        bindings.add(labelB);
    }

    public abstract int getRangeFirst(int rank);

    public abstract int getRangeLast(int rank);

    public abstract int rangeIndexByRank(int rank);

    /**
     * A from value of 999 skips the animation and sets the rank directly. Otherwise one
     * SequenceAction is built on the first label, replacing any actions it already had.
     */
    public void animateRankChange(int from, int to) {
        if(from == 999) {
            setRank(to);
            return;
        }

        // Positive when the rank number drops, which counts as moving up; for example, going from
        // 12 to 5 gives 7.
        int direction = -(to - from);

        ILabel label = bindings.first().getLabel();
        label.clearActions();
        SequenceAction action = Actions.sequence();

        boolean wasARankAnimationPlayed = false;

        while (from != to) {
            int currentRangeIndex = rangeIndexByRank(from);
            // When the target lies in another range, step one range toward it; otherwise stay in
            // the current range.
            int nextRangeIndex = rangeIndexByRank(to) != currentRangeIndex ? (direction > 0 ? currentRangeIndex - 1 : currentRangeIndex + 1) : currentRangeIndex;
            int fromRank = from;
            // Unless the target is in this range, counting stops at the edge of the current range:
            // its first rank when moving up, its last rank when moving down.
            int toRank = nextRangeIndex != currentRangeIndex ? (direction > 0 ? getRangeFirst(currentRangeIndex) : getRangeLast(currentRangeIndex)) : to;

            LabelNumberToAction regularAction = null;

            // No count is queued when from already sits on the range edge.
            if(from != toRank) {
                regularAction = getRegularAction(fromRank, toRank);

                // this means it's a jump across ranges, best to have it quick.
                if(currentRangeIndex != nextRangeIndex) {
                    regularAction.setDuration(0.1f);
                    regularAction.setInterpolation(Interpolation.linear);
                }

                action.addAction(mergeParallel(regularAction, getTextChangeAnim(currentRangeIndex, direction > 0)));
                from = toRank;
                wasARankAnimationPlayed = true;
            }

            // we are jumping ranks.
            if(currentRangeIndex != nextRangeIndex) {

                // Steps one rank past the edge into the next range and queues that range's tier
                // animation; its delay holds the next count until the animation ends.
                if(direction > 0) {
                    from--;
                    action.addAction(getAnimationAction(from, true));
                } else {
                    from++;
                    action.addAction(getAnimationAction(from, false));
                }

                // When the walk lands exactly on rank 1, the count just queued is made to end
                // instantly on 1.
                if(from == 1 && to == 1) {
                    if(regularAction != null) {
                        regularAction.setEndNum(1);
                        regularAction.setDuration(0);
                        regularAction.setInterpolation(Interpolation.linear);
                    }
                }
            }

        }

        // If no count was queued, the text is set at once to the final rank.
        if(!wasARankAnimationPlayed) {
            if (key == null) {
                MiscUtils.builder.setLength(0);
                MiscUtils.builder.append("#");
                MiscUtils.builder.append(to);
                label.setText(MiscUtils.builder);
            } else {
                label.setText(key);
                label.format(to);
            }
        }

        // An instant count to 1 is appended, so a change to rank 1 always finishes with the label
        // showing 1.
        if(to == 1) {
            TemporalAction regularAction = getRegularAction(from, to);
            regularAction.setDuration(0);
            regularAction.setInterpolation(Interpolation.linear);
            action.addAction(regularAction);
        }

        int finalDirection = direction;
        // After all the steps, an arrow is spawned with the direction, at x 100 and 100 units
        // above the badge's top edge, converted through the shared MiscUtils.vec into stage
        // coordinates.
        action.addAction(Actions.run(() -> {
            MiscUtils.vec.set(100, getHeight());
            localToStageCoordinates(MiscUtils.vec);
            ArrowTextEntity.animate(MiscUtils.vec.x, MiscUtils.vec.y + 100, finalDirection);
        }));

        label.clearActions();
        label.addAction(action);
    }

    /**
     * Plays the text-change animation on track 1 only when the count lasts at least as long as
     * that animation. A 0.3s count against a 0.5s animation returns the count alone, as does a
     * missing animation. Otherwise the track loops for the count's duration and is then cleared.
     */
    private Action mergeParallel(LabelNumberToAction action, String anim) {
        Animation animation = spineActor.getSkeleton().getData().findAnimation(anim);
        if(animation == null) {
            return action;
        }

        float fullAnimDuration = animation.getDuration();

        if(action.getDuration() < fullAnimDuration) {
            return action;
        }

        return Actions.parallel(
            action,
            Actions.sequence(
                Actions.run(() -> {
                    spineActor.getState().setAnimation(1, spineActor.findAnimation(anim), true);
                }),
                Actions.delay(action.getDuration()),
                Actions.run(() -> {
                    spineActor.getState().clearTrack(1);
                })
            )
        );
    }

    /**
     * Range index 4 and above use the regular variants; lower indices use the tier variants.
     */
    private String getTextChangeAnim(int rangeIndex, boolean isUp) {
        if(isUp) {
            if(rangeIndex >= 4) {
                return "text-regular-up";
            }
            return "text-tier-up";
        } else {
            if(rangeIndex >= 4) {
                return "text-regular-down";
            }
            return "text-tier-down";
        }
    }

    /**
     * The trailing delay holds the sequence until the skeleton animation finishes. Up animations
     * post their mapped audio event if they have one, and every down animation posts one fixed
     * event.
     */
    private Action getAnimationAction(int from, boolean isUp) {
        String anim = animFromRank(from, isUp);
        Animation animation = spineActor.getSkeleton().getData().findAnimation(anim);
        float duration = animation.getDuration();
        return Actions.sequence(
            Actions.run(() -> {
                spineActor.playAnimation(anim, false);
                if(isUp) {
                    if(animations.containsKey(anim)) {
                        AudioManager.controller().postGlobalEvent(animations.get(anim));
                    }
                } else {
                    AudioManager.controller().postGlobalEvent(903869972);
                }
            }),
            Actions.delay(duration)
        );
    }

    /**
     * Changes under 30 ranks take 0.3s and larger ones 0.8s; the sign is ignored, so -40 gives
     * 0.8s.
     */
    private float getDurationFrom(int delta) {
        return Math.abs(delta) < 30 ? 0.3f : 0.8f;
    }

    /**
     * For example, range index 1 moving up gives upAnimations[3], "change-up-to-purple", and
     * moving down gives downAnimations[0], "change-down-to-purple"; indices past the end are
     * clamped to the last entry.
     */
    private String animFromRank(int from, boolean isUp) {
        int index = rangeIndexByRank(from);

        if(isUp) {
            if (index >= upAnimations.length) {
                index = upAnimations.length - 1;
            }
            return upAnimations[upAnimations.length - index - 1];
        } else {
            if (--index >= upAnimations.length) {
                index = upAnimations.length - 1;
            }
            return downAnimations[index];
        }
    }

    /**
     * Sets the text and the badge at once, without counting, and ignores 999; the up animation of
     * the target's range is played once.
     */
    public void setRank(int to) {
        if(to == 999) {
            return;
        }
        String anim = animFromRank(to, true);

        if(key == null) {
            // MiscUtils.builder is a shared buffer, so it is cleared before "#" and the rank are
            // appended.
            MiscUtils.builder.setLength(0);
            MiscUtils.builder.append("#");
            MiscUtils.builder.append(to);
            ILabel label = bindings.first().getLabel();
            label.setText(MiscUtils.builder);
        } else {
            ILabel label = bindings.first().getLabel();
            label.setText(key);
            label.format(to);
        }
        spineActor.playAnimation(anim, false);
    }

    /**
     * Counts the label from one rank to the other with exp5Out easing, using the "#" prefix and
     * the badge key; callers may change the duration and easing afterward.
     */
    public LabelNumberToAction getRegularAction(int from, int to) {
        LabelNumberToAction action = LabelNumberToAction.make(from, to, getDurationFrom(to - from), Interpolation.exp5Out);
        action.setPrefix("#");
        action.setKey(key);
        return action;
    }


    /**
     * Pins a label to the bone and slot that share one name in the skeleton; update dereferences
     * both, so the skeleton needs a bone and a slot under each name used.
     */
    private class Binding {
        final ILabel label;
        final Slot slot;
        final Bone bone;

        public ILabel getLabel() {
            return label;
        }

        public Binding(ILabel label, String slotName) {
            this.label = label;
            this.slot = spineActor.getSkeleton().findSlot(slotName);
            this.bone = spineActor.getSkeleton().findBone(slotName);
        }

        public void update(float parentX, float parentY) {
            // Centers the label horizontally on the bone; subtracting the SpineActor position
            // passed in from draw turns the bone's world coordinates into local ones.
            label.setPosition(bone.getWorldX() - parentX - label.getPrefWidth() / 2f, bone.getWorldY() - parentY);
            // Copying the slot color lets skeleton animations tint and fade the label.
            label.setColor(slot.getColor());
        }
    }

    private void updateLabels(float x, float y) {

        for(int i = 0; i < bindings.size; i++) {
            Binding b = bindings.get(i);
            b.update(x, y);
            if(i != 0) {
                // Only the first label's text is set anywhere else; the rest copy it every frame.
                b.getLabel().setText(bindings.first().getLabel().getText());
            }
        }

    }

}
