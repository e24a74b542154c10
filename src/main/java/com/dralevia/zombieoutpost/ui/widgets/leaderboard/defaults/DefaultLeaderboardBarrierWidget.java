/*
 * Shows one leaderboard barrier as a Spine lock animation, with three free-floating overlays: a
 * rank-range label, a required-points row (icon plus amount), and the reward widget. setData fills
 * the overlays from BarrierData and shows the reward only while the barrier has a claim limit and
 * is not broken. animateBreak plays the break clip and switches to the broken state once that clip
 * completes. setWhole and setBroken swap between idle clips and show or hide the points row. Every
 * act() moves the overlays to follow named bones of the skeleton.
 */
package com.dralevia.zombieoutpost.ui.widgets.leaderboard.defaults;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.XmlReader;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.leaderboard.BarrierData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.ALeaderboardBarrierRewardWidget;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.ALeaderboardBarrierWidget;

public class DefaultLeaderboardBarrierWidget extends ALeaderboardBarrierWidget {

    /**
     * Default clip names; initFromXML can replace them with the brokenAnimName and breakAnimName
     * attributes.
     */
    private String brokenAnimName = "idle-2";
    private String breakAnimName = "break";

    private final SpineActor spineActor;

    private final ILabel unlockedRanksLabel;
    private final Image lteIcon;
    private final ILabel requiredProgressLabel;
    private final Table requiredProgressWrapper;

    /**
     * Bones are looked up once by name in the constructor, and act() reads their positions on
     * every frame.
     */
    private final Bone unlockedRanksBone;
    private final Bone requiredProgressBone;
    private final Bone rewardedBreakBone;

    public DefaultLeaderboardBarrierWidget() {
        spineActor = new SpineActor();
        spineActor.setFromAssetRepository("lock-break");
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setSpineScale(1f, 0, 55);

        unlockedRanksLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());
        unlockedRanksLabel.setAlignment(Align.center);

        lteIcon = new Image();
        lteIcon.setScaling(Scaling.fit);

        requiredProgressLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());

        requiredProgressWrapper = new Table();
        requiredProgressWrapper.defaults().space(10f);
        requiredProgressWrapper.add(lteIcon).size(60);
        requiredProgressWrapper.add(requiredProgressLabel);

        unlockedRanksBone = spineActor.getSkeleton().findBone("text-rank");
        requiredProgressBone = spineActor.getSkeleton().findBone("text-xp");
        rewardedBreakBone = spineActor.getSkeleton().findBone("reward-bone");

        reconstruct();
    }

    @Override
    protected void reconstruct() {
        // Only the Spine actor is a table cell (growing vertically). The other three are added
        // with addActor, so the table does not lay them out and act() positions them by hand.
        clearChildren();
        add(spineActor).growY();
        addActor(unlockedRanksLabel);
        addActor(requiredProgressWrapper);
        addActor(rewardWidget);
    }

    @Override
    public ALeaderboardBarrierRewardWidget constructRewardWidget() {
        return new DefaultLeaderboardBarrierRewardWidget();
    }

    @Override
    public void setData(BarrierData data, BarrierData previousData) {
        super.setData(data, previousData);

        final int unlockedRank = data.getRank();

        // The label covers ranks from just after the previous barrier up to this one. For example,
        // previous rank 10 and rank 25 give "11-25", and with no previous barrier it gives "1-25".
        if (previousData == null) {
            setRank(1, unlockedRank);
        } else {
            //we show the ranks unlocked from the last one onwards
            setRank(previousData.getRank() + 1, unlockedRank);
        }

        // Once the barrier is broken the reward marker stays hidden, even when a claim limit
        // exists.
        setBarrierRewardVisible(data.hasClaimLimit() && !isBroken());

        requiredProgressLabel.setText(data.getRequiredPoints().getFriendlyString());
        lteIcon.setDrawable(data.getPointDrawable());
    }

    /**
     * Writes either a single rank or a "from-to" range, e.g. (5, 5) gives "5" and (5, 9) gives
     * "5-9". The reused builder is cleared first so no earlier text leaks into the label.
     */
    protected void setRank(int from, int to) {
        MiscUtils.builder.setLength(0);
        if (from == to) {
            MiscUtils.builder.append(from);
        } else {
            MiscUtils.builder.append(from).append("-").append(to);
        }
        unlockedRanksLabel.setText(MiscUtils.builder.toString());
    }

    @Override
    public void animateBreak() {
        super.animateBreak();

        AudioManager.controller().postGlobalEvent(224347317L);

        // The break clip is played without looping, so its complete event fires when the clip
        // ends.
        spineActor.playAnimation(breakAnimName, false);
        // One-shot listener: it removes itself on the first complete callback, then forces the
        // broken state. Forcing skips the isBroken() check, so the broken idle clip plays and the
        // points row is hidden whatever state the base class holds.
        spineActor.getState().addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry trackEntry) {
                super.complete(trackEntry);
                spineActor.getState().removeListener(this);

                setBroken(true);
            }
        });
    }

    @Override
    public void setWhole() {
        setWhole(false);
    }

    public void setWhole(boolean force) {
        // Without force, this acts only when the barrier is currently broken, so repeated calls do
        // not restart the idle-1 clip.
        if (!force && !isBroken()) return;

        super.setWhole();

        requiredProgressWrapper.setVisible(true);
        spineActor.playAnimation("idle-1");
    }

    @Override
    public void setBroken() {
        setBroken(false);
    }

    public void setBroken(boolean force) {
        // Mirror of setWhole(boolean): without force, a barrier that is already broken keeps its
        // current clip.
        if (!force && isBroken()) return;

        super.setBroken();

        requiredProgressWrapper.setVisible(false);
        spineActor.playAnimation(brokenAnimName);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The reused vector is zeroed and mapped to stage coordinates, which gives this widget's
        // origin on the stage.
        final Vector2 vec = MiscUtils.vec.setZero();
        localToStageCoordinates(vec);

        // Each overlay is centered on a bone. X is the bone's world x minus the widget's stage x:
        // a bone at world x 300 in a widget at stage x 120 puts the label at x 180. Y is the
        // bone's local y raised by 100.
        unlockedRanksLabel.setPosition(unlockedRanksBone.getWorldX() - vec.x, unlockedRanksBone.getY() + 100f, Align.center);
        requiredProgressWrapper.setPosition(requiredProgressBone.getWorldX() - vec.x, requiredProgressBone.getY() + 100f, Align.center);

        // The reward uses the bone's local position, mapped through the Spine actor to stage space
        // and back into this widget's space. It is then placed by its bottom-left corner, 5 right
        // and 100 up.
        vec.set(rewardedBreakBone.getX(), rewardedBreakBone.getY());
        spineActor.localToStageCoordinates(vec);
        stageToLocalCoordinates(vec);

        rewardWidget.setPosition(vec.x + 5, vec.y + 100f);
    }

    @Override
    public void initFromXML(UIXScene scene, XmlReader.Element element) throws UIXException {
        brokenAnimName = element.getAttribute("brokenAnimName", brokenAnimName);
        breakAnimName = element.getAttribute("breakAnimName", breakAnimName);
        super.initFromXML(scene, element);
    }
}
