/*
 * Drives a fight scene page. setupWorld stores the input and result and asks the world to set up;
 * when setup completes, the speed controls appear and the result's actions play one at a time,
 * with each action's finish callback starting the next. When no actions remain, onFightFinished
 * hides toasts, shows the win or lose overlay and resets the speed to x1. Skip sets a flag that
 * stops the chain, jumps straight to the finish screen and replays only the last DIED action found
 * in the result. Speed cycles through fixed multipliers up to a settable limit index, and act
 * forwards every frame delta to the world.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MissionAction;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimInput;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimResult;
import com.dralevia.zombieoutpost.logic.worlds.AFightWorld;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.buttons.EasyIconTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.widgets.WinLoseTable;

/**
 * Advances a fight animation/simulation by processing actions for a given world instance.
 * Manages speedup/skip controls, win/lose views and timing controls
 */
public abstract class AFightScenePage<World extends AFightWorld, Result extends FightSimResult> extends APage {

    /**
     * Holds the skip and speed buttons; showSpeedUpTable toggles its visibility, and rebuild
     * re-adds it above the scene each time the page is shown.
     */
    protected final SpeedupTable speedupTable;
    /**
     * Fills the page and is added last in rebuild, so the win/lose table placed in it draws above
     * the scene and the speed buttons.
     */
    protected final Table overlayTable;

    protected World world;

    public Table getOverlayTable() {
        return overlayTable;
    }

    public World getWorld() {
        return world;
    }

    /**
     * Multipliers sent to both the world and the speed button label; timeScaleIndex and
     * speedLimitIndex index into this array.
     */
    private static final int[] TIME_SCALES = new int[]{
            1,
            2,
            4,
            8
    };

    /**
     * Index 0 means x1; resetTimeScale returns it here, and cycleTimeScale wraps it back to 0.
     */
    private int timeScaleIndex = 0;

    protected WinLoseTable winLoseTable;

    private Table sceneWrapper;

    private Table winTable;
    private Table loseTable;

    // Input and result for current fight
    protected FightSimInput currentFightInput;
    protected Result currentFightResult;

    /**
     * Once set, playNextAction returns at once, so the finish callback of an action still
     * animating cannot continue the chain after a skip; resetState clears it.
     */
    private boolean skipFlag;
    /**
     * Highest TIME_SCALES index that cycleTimeScale may reach; it starts at 3 (x8), and resetState
     * does not restore it, only resetTimeScaleLimit does.
     */
    private int speedLimitIndex;

    public AFightScenePage() {
        // The cast selects the Drawable overload of setBackground, since a bare null would match
        // more than one overload.
        setBackground((Drawable) null);
        setFadeOnShow(true);
        setTopPanelEnabled(false);
        setNotchEnabled(true);
        setBottomPanelEnabled(false);

        // UI Overlays
        speedupTable = new SpeedupTable();
        speedupTable.skipButton.setOnClick(this::onSkipClicked);
        speedupTable.speedupButton.setOnClick(this::onSpeedupClicked);
        overlayTable = new Table();
        overlayTable.setFillParent(true);

        speedLimitIndex = TIME_SCALES.length - 1;
    }

    @Override
    protected void constructContent(Table content) {
        // The win and lose tables are built once here through the subclass hooks and reused every
        // time an overlay is shown.
        sceneWrapper = new Table();
        winLoseTable = new WinLoseTable();

        winTable = new Table();
        winTable.setFillParent(true);
        constructWinTable(winTable);

        loseTable = new Table();
        loseTable.setFillParent(true);
        constructLoseTable(loseTable);
    }

    protected void resetState() {
        // Clears skip mode so the next fight's actions can play; the speed limit is left as set.
        skipFlag = false;
        setNotchEnabled(true);
        clearUiLayers();
        resetTimeScale();
    }

    public void resetTimeScaleLimit() {
        speedLimitIndex = TIME_SCALES.length - 1;
    }

    /**
     * Setups world for a fight
     */
    public void setupWorld(FightSimInput input, Result result) {
        this.currentFightResult = result;
        this.currentFightInput = input;

        // The result is captured in the callback so playback starts from the same result that was
        // just stored.
        this.world.setupFight(input, () -> onFightSetupFinished(result));
    }

    /**
     * Called when fight setup is finished
     * Default implementation is to play all the actions
     */
    protected void onFightSetupFinished(Result result) {
        showSpeedUpTable(true);
        playNextAction(result);
    }

    private void playNextAction(Result result) {
        if (skipFlag) return;

        Array<MissionAction> actions = result.getActions();
        // An empty list, either from the start or after the last action, ends the fight here.
        if (actions.isEmpty()) {
            onFightFinished(result);
            return;
        }

        MissionAction action = actions.first();
        // Removing the head before playing means the next call to this method takes the following
        // action.
        actions.removeIndex(0);
        playAction(action, () -> playNextAction(result));
    }

    protected void playAction(MissionAction action, Runnable finishCallback) {
        // Hook for subclasses to wrap or replace how a single action runs; finishCallback must be
        // called for playback to continue.
        action.execute(world, finishCallback);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The world keeps updating after the fight ends, so the win/lose screen still sees
        // animations such as the skip's replayed death.
        world.update(delta);
    }

    /**
     * Called when fight animations are over and the fight result wants to be shown now
     */
    protected void onFightFinished(Result result) {
        ToastSystem.getInstance().hideToast();
        setNotchEnabled(false);
        showWinLoseTable(result);
        resetTimeScale();
    }

    protected void showWinLoseTable(Result result) {
        // Any result other than WIN, including draws or null, shows the lose view.
        if (result.getFightResult() == FightSimResult.FightResult.WIN) {
            showWinView();
        } else {
            showLoseView();
        }
    }

    public void showWinView() {
        // Clearing first keeps exactly one WinLoseTable in the overlay even if both views are
        // requested in turn.
        overlayTable.clearChildren();
        winLoseTable.playWinAnimations();
        winLoseTable.setContent(winTable);
        overlayTable.addActor(winLoseTable);
    }

    public void showLoseView() {
        overlayTable.clearChildren();
        winLoseTable.playLoseAnimations();
        winLoseTable.setContent(loseTable);
        overlayTable.addActor(winLoseTable);
    }

    @Override
    public void show() {
        super.show();
        rebuild();
    }

    public void cycleTimeScale() {
        timeScaleIndex++;
        // The limit is capped at the last index, so for example limitSpeed(1) gives 0, 1, 0 (x1,
        // x2, x1) and limitSpeed(9) still stops at x8. This only moves the index; the caller must
        // call setTimeScale to apply it.
        if (timeScaleIndex > Math.min(speedLimitIndex, TIME_SCALES.length - 1)) {
            timeScaleIndex = 0;
        }
    }

    protected void rebuild() {
        // The insertion order sets draw order: the scene in a growing cell, then the speed buttons
        // and the overlay as fill-parent actors stacked on top.
        content.clearChildren();
        content.add(sceneWrapper).grow();

        sceneWrapper.clearChildren();
        sceneWrapper.addActor(world.getGameObjectActor());
        content.addActor(speedupTable);
        content.addActor(overlayTable);
    }

    protected void clearUiLayers() {
        showSpeedUpTable(false);
        overlayTable.clearChildren();
    }

    protected void resetTimeScale() {
        timeScaleIndex = 0;
        // Pushes x1 to both the button label and the world.
        setTimeScale(getTimeScale());
    }

    protected void onSkipClicked() {
        // Skip does nothing before a fight has a result, or once its action list is empty.
        if (currentFightResult == null) return;

        Array<MissionAction> actions = currentFightResult.getActions();
        if (actions == null || actions.isEmpty()) return;

        skipFlag = true;
        showSpeedUpTable(false);

        // The fight is finished first so the win/lose overlay is already up while the death
        // replays underneath.
        onFightFinished(currentFightResult);

        // Replay only the last death so the final state is visible
        for (int i = actions.size - 1; i >= 0; i--) {
            // Searching from the end finds the most recent DIED action; if none is left, nothing
            // replays.
            MissionAction action = actions.get(i);
            if (action.getAction() == MissionAction.Action.DIED) {
                // The empty callback keeps the replay from continuing to any further actions.
                playAction(action, () -> {
                });
                return;
            }
        }
    }


    private void showSpeedUpTable(boolean show) {
        speedupTable.setVisible(show);
    }

    protected void onSpeedupClicked() {
        cycleTimeScale();
        setTimeScale(getTimeScale());
    }

    protected void setTimeScale(int timeScale) {
        speedupTable.updateSpeedUpButton(timeScale);
        world.setTimeScaleMultiplier(timeScale);
    }

    private int getTimeScale() {
        // The clamp keeps the array access in bounds whatever the index holds.
        int index = MathUtils.clamp(timeScaleIndex, 0, TIME_SCALES.length - 1);
        return TIME_SCALES[index];
    }

    public void setSkipButtonEnabled(boolean set) {
        speedupTable.getSkipButton().setVisible(set);
    }

    /**
     * Takes an index into TIME_SCALES, not a multiplier: limitSpeed(1) allows x1 and x2. The
     * current speed is not lowered; the next cycle wraps it to x1 if it is above the new limit.
     */
    public void limitSpeed(int speedLimit) {
        this.speedLimitIndex = speedLimit;
    }

    public Table getWinTable() {
        return winTable;
    }

    protected void constructLoseTable(Table content) {}

    protected void constructWinTable(Table content) {}

    /**
     * Fill-parent layer that pins the skip and speed buttons to the bottom-right corner of the
     * page.
     */
    protected static class SpeedupTable extends Table {
        private final TextOffsetButton speedupButton;
        private final EasyIconTextButton skipButton;

        public EasyIconTextButton getSkipButton() {
            return skipButton;
        }

        public TextOffsetButton getSpeedupButton() {
            return speedupButton;
        }

        public SpeedupTable() {
            setFillParent(true);
            speedupButton = new TextOffsetButton(OffsetButton.Style.BLUE_PASTEL_35_30, GameFont.STROKED_28);
            speedupButton.getLabelCell().pad(0).padBottom(12);

            skipButton = EasyIconTextButton.ICON_TEXT_HORIZONTAL(
                    OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.STROKED_24, I18NKeys.SKIP_REGULAR.getKey(),
                    Resources.getDrawable("ui/icons/arena/ui-arena-skip-icon")
            );

            skipButton.getImgCell().size(71, 49).padLeft(15);
            skipButton.getLabelCell().padRight(15).padBottom(12);

            Table buttonTable = new Table();
            buttonTable.defaults().height(120).height(150).spaceLeft(71);
            buttonTable.add(skipButton).minWidth(265).maxWidth(320);
            buttonTable.add(speedupButton).width(180);
            add(buttonTable).expand().bottom().right().padBottom(200).padRight(85);
        }

        private void updateSpeedUpButton(int timeScale) {
            // The label shows "x" followed by the multiplier, for example x4.
            speedupButton.setText(MiscUtils.append("x", timeScale));
        }
    }

}
