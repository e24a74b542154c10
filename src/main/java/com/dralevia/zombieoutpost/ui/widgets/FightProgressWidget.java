/*
 * Shows live-fight progress: a heading with the location name, the location-level index and the
 * encounter number, and below it either a wave bar with one circle per wave or, while the fight
 * loops, a boss challenge button. The widget registers itself with the event module when
 * constructed, and updateData rebuilds the display whenever the wave, level, encounter, location
 * or loop state changes. Circles are pooled ProgressMilestone widgets set in two overlaid layers,
 * borders behind the bar and fills in front, and their spacing is recomputed from the widget width
 * on every resize. When a background simulation finishes, the boss button wiggles and the tutorial
 * highlights it if the simulator says the current boss may be beatable.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSaveData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.event.LFBackgroundSimulationFinishedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEncounterChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLevelChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLocationChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLoopSwitchedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightWaveChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.sim.LFBackgroundWaveSimulator;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.ChallengeBossReminderTutorial;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;

public class FightProgressWidget extends Table implements EventListener {

    public enum View {
        PROGRESS_BAR,
        BOSS_BUTTON
    }

    /**
     * Null until the first view method runs, so the first updateData always builds the container
     * layout; later calls rebuild the layout only when the view changes.
     */
    private View view;
    private UniversalProgressBar progressBar;
    private final int circleSize = 70;
    private final int circleBorder = 7;
    private final Array<ProgressMilestone> circles = new Array<>();
    private final ILabel levelLabel;
    /**
     * Wave count of the current encounter, set by updateData; it sets the number of circles and
     * the divisor for their spacing.
     */
    private int maxProgress;
    private final BossButton bossButton;
    private final Table progressContainer;
    private Table progressBarWrapper, circlesWrapper, circleBordersWrapper;


    public FightProgressWidget() {
        API.get(EventModule.class).registerEventListener(this);

        levelLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor(), I18NKeys.FIGHT_LOC_LEVEL.getKey());

        initProgressBar();


        bossButton = new BossButton();
        // Jumps to the boss wave and then redraws straight away from the new save state.
        bossButton.setOnClick(() -> {
            LiveFightSystem.goToBossWave();
            updateData();
        });
        // Hands the button to the reminder tutorial; onBgSimEnd and resetBossButtonAttentionState
        // later drive that tutorial through highlightButton and hideFinger.
        API.get(TutorialFeatureManager.class).getTutorial(ChallengeBossReminderTutorial.class).setBossButton(bossButton);
        progressContainer = new Table();
        progressContainer.top();


        add(levelLabel);
        row();
        add(progressContainer).width(602f).expand().top().padTop(20f);
    }


    private void initProgressBar() {

        progressBar = new UniversalProgressBar.Builder(Squircle.SQUIRCLE_20.getRegionName(), Color.valueOf("#1d90d4"))
                .background(Squircle.SQUIRCLE_20.getRegionName(), Color.valueOf("#cdc3ba"))
                .border(Squircle.SQUIRCLE_20_BORDER_6.getRegionName(), Color.valueOf("#4a3427"))
                .shine(Squircle.SQUIRCLE_2.getRegionName(), Color.valueOf("#ffffff80"))
                .build();

        // Border circles are 84 units wide (70 + 2 * 7) and sit in a fill-parent layer added
        // before the bar, so they draw behind it.
        circleBordersWrapper = new Table();
        circleBordersWrapper.defaults().size(circleSize + circleBorder * 2);
        circleBordersWrapper.setFillParent(true);

        // Fill circles form a second fill-parent layer, added after the bar, so they draw on top
        // of it.
        circlesWrapper = new Table();
        circlesWrapper.defaults().size(circleSize);
        circlesWrapper.setFillParent(true);

        progressBarWrapper = new Table();
        progressBarWrapper.addActor(circleBordersWrapper);

        progressBarWrapper.add(progressBar).height(40).growX();
        progressBarWrapper.addActor(circlesWrapper);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Circle spacing depends on getWidth, so it must be recomputed every time the size
        // changes.
        reevaluateCirclePositions();
    }

    private void reevaluateCirclePositions() {
        // Each layer gets its own gap, but the step between neighbouring centres (size plus gap)
        // comes out as width / (waves - 1) for either size, so each border stays centred under its
        // circle.
        float circleSpace = calculateSpace(circleSize);
        for (Cell<?> cell : circlesWrapper.getCells()) {
            cell.space(circleSpace);
        }
        float circleBorderSpace = calculateSpace(circleSize +circleBorder*2);
        for (Cell<?> cell : circleBordersWrapper.getCells()) {
            cell.space(circleBorderSpace);
        }
    }

    public void updateData() {
        maxProgress = LiveFightSystem.getCurrentEncounterData().getWaveCount();
        LiveFightSaveData save = LiveFightSystem.getSave();
        // Save indices are zero-based; each one is shifted by one for display.
        int currentLocationIndex = save.getLocation() + 1;
        int currentLevelIndex = save.getLevel() + 1;
        int currentEncounterIndex = save.getEncounter() + 1;
        int currentStageIndex = save.getWave() + 1;


        CharSequence levelIndexIncludingLocation = MiscUtils.append(currentLocationIndex, "-", currentLevelIndex);
        CharSequence locationName = API.get(Localization.class).getTranslatedKey(LiveFightSystem.getCurrentLocationMeta().getTitle());

        levelLabel.format(locationName, levelIndexIncludingLocation, currentEncounterIndex);

        // In looping mode the boss button is shown; otherwise the bar gets the one-based wave
        // number.
        if (save.isLooping()) {
            setBossButtonView();
        } else {
            setProgressBarView(currentStageIndex);
        }
    }


    /**
     * Circles are rebuilt from scratch on each call: old ones go back to the pool, then one
     * milestone is added per wave, with its border image going into the layer behind the bar.
     */
    private void repopulateCircles() {
        freeCircles();

        for (int i = 0; i < maxProgress; i++) {
            ProgressMilestone progressMilestone = Pooling.WIDGET_POOL.obtain(ProgressMilestone.class);
            circlesWrapper.add(progressMilestone);
            circleBordersWrapper.add(progressMilestone.getCircleBackground());
            circles.add(progressMilestone);
        }

        reevaluateCirclePositions();
    }

    /**
     * Removes each boss icon before pooling, so a reused circle shows no boss icon unless it is
     * marked again; filled state is left as is, because setProgressBarView sets it for every
     * circle.
     */
    public void freeCircles() {
        for (ProgressMilestone circle : circles) {
            circle.setEmpty();
            Pooling.WIDGET_POOL.free(circle);
        }
        circles.clear();

        circlesWrapper.clear();
        circleBordersWrapper.clear();
    }

    public void setProgressBarView(int currentProgress) {
        // Clears any wiggle, rotation and tutorial finger left over from the looping boss view.
        resetBossButtonAttentionState();
        // The bar runs from 0 to waves - 1. Example: with 5 waves and save wave 2, currentProgress
        // is 3, the bar shows 2 of 4, circles 0 to 2 are filled and circle 4 gets the boss icon.
        int newMax = maxProgress - 1;
        progressBar.setCurrentProgress(currentProgress - 1, true);
        progressBar.setMaxProgress(newMax);

        repopulateCircles();
        for (int i = 0; i < maxProgress; i++) {
            ProgressMilestone milestone = circles.get(i);
            milestone.setFilled(i < currentProgress);

            if (i == maxProgress - 1) {
                milestone.setBossView();
            }
        }

        if (view != View.PROGRESS_BAR) {
            view = View.PROGRESS_BAR;
            progressContainer.clearChildren();
            progressContainer.add(progressBarWrapper).growX();
        }
    }

    /**
     * Only the layout is rebuilt, and only on a change of view; the bar and circles keep the state
     * from the last progress-bar view.
     */
    public void setBossButtonView() {
        if (view != View.BOSS_BUTTON) {
            view = View.BOSS_BUTTON;

            progressContainer.clearChildren();
            progressContainer.add(progressBarWrapper).grow();
            progressContainer.row();
            progressContainer.add(bossButton);
        }
    }


    /**
     * Returns the gap for n items of the given size so that the distance from the first centre to
     * the last equals this widget's width, because the n - 1 steps of size plus gap add up to that
     * width. Example: width 602, 5 waves, size 70 gives (602 - 4 * 70) / 4 = 80.5, a step of
     * 150.5, and four steps of 602. A zero width (before layout) or fewer than two waves gives 0.
     */
    public float calculateSpace(float space) {
        float actualWidth = getWidth();

        // Check if actualWidth is not zero to avoid division by zero
        if (actualWidth != 0 && maxProgress > 1) {
            return (actualWidth - (maxProgress - 1) * space) / (maxProgress - 1);
        } else {
            // Return a default space value when actualWidth is zero or maxProgress is not greater than 1
            return 0;
        }
    }

    @EventHandler
    public void onWaveChangedEvent(LiveFightWaveChangedEvent event) {
        updateData();
    }

    @EventHandler
    public void onLevelChangedEvent(LiveFightLevelChangedEvent event) {
        updateData();
    }

    @EventHandler
    public void onEncounterChangedEvent(LiveFightEncounterChangedEvent event) {
        updateData();
    }

    @EventHandler
    public void onLocationChangedEvent(LiveFightLocationChangedEvent event) {
        updateData();
    }

    @EventHandler
    public void onLiveFightLoopingEvent(LiveFightLoopSwitchedEvent event) {
        updateData();
    }

    @EventHandler
    public void onBgSimEnd(LFBackgroundSimulationFinishedEvent event) {
        LFBackgroundWaveSimulator backgroundWaveSimulator = LiveFightSystem.get().getBackgroundWaveSimulator();
        // Attention state is cleared first, so a new wiggle never piles onto an unfinished one,
        // and the finger hides when the boss is no longer in reach.
        resetBossButtonAttentionState();
        if (backgroundWaveSimulator.canMaybeKillCurrentBoss()) {
            MiscUtils.wiggleRotateActor(bossButton, 4f, .3f, 2f, 3, Interpolation.sine);
            API.get(TutorialFeatureManager.class).getTutorial(ChallengeBossReminderTutorial.class).highlightButton();
        }
    }

    private void resetBossButtonAttentionState() {
        bossButton.clearActions();
        bossButton.setRotation(0f);
        API.get(TutorialFeatureManager.class).getTutorial(ChallengeBossReminderTutorial.class).hideFinger();
    }


    /**
     * One wave circle: white when empty, blue when filled, with a shadow and a shine overlay and
     * an optional boss icon. Its border image is created here, but the outer widget places it in
     * the layer behind the bar.
     */
    public static class ProgressMilestone extends Table {
        private boolean filled;

        private final Image bossIcon = new Image(Resources.getDrawable("ui-fight-progress-bar-boss-icon"));

        private final Image circleBackground;
        private final Image shadow;

        static {
            // Registers a constructor-based factory with the shared widget pool, which
            // repopulateCircles obtains milestones from.
            Pooling.WIDGET_POOL.addPool(ProgressMilestone::new, ProgressMilestone.class);
        }

        public Image getCircleBackground() {
            return circleBackground;
        }

        public ProgressMilestone() {
            // The icon is offset and scaled about its centre so that it overhangs the circle.
            bossIcon.setPosition(-5f, -5f);
            bossIcon.setScale(1.35f);
            bossIcon.setOrigin(Align.center);

            circleBackground = new Image(Resources.getDrawable("ui-white-circle", Color.valueOf("#4a3427")));
            Image whiteShine = new Image(Resources.getDrawable("ui-fight-enemey-lvl-progress-bar-highlight", Color.valueOf("#FFFFFF60")));

            shadow = new Image();
            // The shadow covers the whole circle and is added as a plain actor, separate from the
            // table cells.
            shadow.setFillParent(true);
            addActor(shadow);

            add(whiteShine).expand().top().left().padTop(10f).padLeft(14f);
            setEmptyView();
        }

        public void setFilled(boolean filled) {
            // Skips the work when the state is unchanged; filled starts false, which matches the
            // empty view the constructor sets.
            if (this.filled == filled) return;

            this.filled = filled;

            if (this.filled) {
                setFilledView();
            } else {
                setEmptyView();
            }
        }

        private void setFilledView() {
            setBackground(Resources.getDrawable("ui-white-circle", ColorLibrary.PICTON_BLUE.getColor()));
            shadow.setDrawable(Resources.getDrawable("ui-fight-enemey-lvl-progress-bar-shadow", Color.valueOf("#1d90d4")));
        }

        private void setEmptyView() {
            setBackground(Resources.getDrawable("ui-white-circle", ColorLibrary.WHITE.getColor()));
            shadow.setDrawable(Resources.getDrawable("ui-fight-enemey-lvl-progress-bar-shadow", Color.valueOf("#cdc3ba")));
        }

        private void setBossView() {
            addActor(bossIcon);
        }

        public void setEmpty() {
            removeActor(bossIcon);
        }
    }


    /**
     * Boss challenge button: an icon with a label badge beneath it, pulled up 30 units so the
     * badge overlaps the bottom of the icon.
     */
    public static class BossButton extends PressableTable {
        protected final IconButton iconButton;
        protected final ILabel challengeLabel;

        public BossButton() {
            addListener(UIUtils.getTouchdownConsumeListener());

            iconButton = new IconButton(Resources.getDrawable("ui-fight-progress-bar-boss-icon"));
            iconButton.getIconCell().grow();

            challengeLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor(), I18NKeys.CHALLENGE.getKey());

            Table cc = new Table();
            cc.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#4a3427")));
            cc.add(challengeLabel).pad(7f);


            add(iconButton).size(181, 205).padLeft(15f);
            row();
            add(cc).padTop(-30f);
        }
    }
}
