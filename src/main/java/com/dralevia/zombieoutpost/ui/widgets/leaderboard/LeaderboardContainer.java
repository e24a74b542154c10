/*
 * Shows a scrollable leaderboard of player rows above a pinned widget for the local player, with
 * barrier widgets placed after the row of their rank, and animates the player's row from its
 * previous rank to its current one. setData frees and re-obtains pooled row and barrier widgets,
 * marks each barrier broken or whole from the previous points, and calls repopulate, which
 * rebuilds the list so the player's row still sits at its previous place. animate then starts a
 * small state machine that act advances one step at a time, BREAK_TOP_BARRIER, MOVE_PLAYER,
 * FINALIZE and then DONE, and each step waits until the action sequence of the step before clears
 * the animating flag. While the player's row slides, act shifts each row it passes and updates the
 * rank the row shows. finalizeState then stores the current rank and points as the previous ones
 * and lays the list out again.
 */
package com.dralevia.zombieoutpost.ui.widgets.leaderboard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.leaderboard.ALeaderboardData;
import com.dralevia.zombieoutpost.data.leaderboard.BarrierData;
import com.dralevia.zombieoutpost.data.leaderboard.ILeaderboardPlayerData;
import com.dralevia.zombieoutpost.events.UsernameChangedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;

/**
 * Two table rows: the scroll pane wrapping the list container, which takes all spare space, and
 * the pinned own widget below it.
 */
public class LeaderboardContainer extends Table {

    /**
     * Extra gap added to an actor's height when working out how far a row moves to swap places
     * with a neighbour. With the default row height of 220 one step is 252.
     */
    public static final float LEADERBOARD_WIDGET_SPACE = 32f;
    /**
     * Shared and mutable. The four-argument constructor stores this same instance, and row and
     * barrier padding is read from it on every repopulate, so changing it later affects containers
     * that already exist.
     */
    public static LeaderboardContainerConfig DEFAULT_CONFIG = new LeaderboardContainerConfig();

    private final LeaderboardContainerConfig config;
    protected final String leaderboardName;

    /**
     * Row widgets come from obtain and go back through free, so a widget must not be used after
     * initWidgets has freed it.
     */
    private final ILeaderboardWidgetConstructor<? extends ALeaderboardRowWidget> rowWidgetConstructor;
    private final ILeaderboardWidgetConstructor<? extends ALeaderboardBarrierWidget> barrierWidgetConstructor;
    private final ILeaderboardWidgetConstructor<? extends ALeaderboardOwnWidget> ownRowWidgetConstructor;
    /**
     * Row widgets keyed by rank, one per entry of the players data; rebuilt in full on every
     * setData.
     */
    private final IntMap<ALeaderboardRowWidget> widgets = new IntMap<>();
    /**
     * Barrier widgets keyed by barrier rank, in the order of the barrier data keys; repopulate
     * places each one right after the row of the same rank.
     */
    protected final OrderedMap<Integer, ALeaderboardBarrierWidget> barriersRankMap = new OrderedMap<>();

    protected final Table container;
    protected final CustomScrollPane scrollPane;
    /**
     * The pinned widget is built once in the constructor. ownRowWidget is the in-list row found at
     * the player's current rank, and it is null when that rank has no loaded row.
     */
    private final ALeaderboardOwnWidget ownWidget;
    private ALeaderboardRowWidget ownRowWidget;

    /**
     * While set, act recentres the scroll pane on the own row each frame, shifted by
     * -cameraYOffset.
     */
    private boolean fixCameraToPlayer;
    private int cameraYOffset = 0;

    /**
     * Actors the own row must pass during one move, mapped to whether act has already shifted
     * them; refilled by getMoveWidgetToIndexAction.
     */
    private final ObjectMap<Actor, Boolean> actorsToTraverse = new ObjectMap<>();
    private boolean traversing;
    /**
     * Align.top when the own row moves up the list, Align.bottom when it moves down; it decides
     * which overlap test act uses.
     */
    private int traversingDirection;

    /**
     * Unbroken barriers whose required points the current points now reach. Only the first is
     * animated; the rest are marked broken at once.
     */
    protected Array<ALeaderboardBarrierWidget> justBrokenBarriers;

    protected ALeaderboardData<?> leaderboardData;

    /**
     * act runs the step for currentState only while animating is false. breakTopBarrier and
     * movePlayerToNewRank set it true and clear it at the end of their sequences, so a step never
     * starts twice.
     */
    private State currentState;
    private boolean animating;

    /**
     * Holds the player's points as parsed in setData.
     */
    protected BigNumber currentOwnProgress = BigNumber.make();

    public ALeaderboardOwnWidget getOwnWidget() {
        return ownWidget;
    }

    /**
     * uiConfig is stored by reference, not copied.
     */
    public LeaderboardContainer(String leaderboardName,
                                LeaderboardContainerConfig uiConfig,
                                ILeaderboardWidgetConstructor<? extends ALeaderboardRowWidget> rowWidgetConstructor,
                                ILeaderboardWidgetConstructor<? extends ALeaderboardBarrierWidget> barrierWidgetConstructor,
                                ILeaderboardWidgetConstructor<? extends ALeaderboardOwnWidget> ownRowWidgetConstructor) {
        this.config = uiConfig;
        this.leaderboardName = leaderboardName;
        this.rowWidgetConstructor = rowWidgetConstructor;
        this.barrierWidgetConstructor = barrierWidgetConstructor;
        this.ownRowWidgetConstructor = ownRowWidgetConstructor;

        container = new Table();
        // Rows stick to the top with a 30 px gap above them and stretch to the full width.
        container.padTop(30).top()
                .defaults().growX()
                ;

        scrollPane = WidgetLibrary.SCROLL_PANE(container);
        ownWidget = ownRowWidgetConstructor.obtain();
        // Taps are ignored while a step runs, so a manual scroll does not fight the camera of the
        // animation.
        ownWidget.setOnClick(() -> {
            if (animating) return;
            scrollToOwnWidgetInLeaderboard(0, true);
        });

        add(scrollPane)
                .grow()
                ;

        row();

        // Height and padding come from the config; Table.pad takes top, left, bottom, right in
        // that order.
        add(ownWidget).growX()
                .height(config.ownWidgetHeight)
                .pad(config.ownWidgetPadTop, config.ownWidgetPadLeft, config.ownWidgetPadBottom, config.ownWidgetPadRight)
                ;

    }

    public IntMap<ALeaderboardRowWidget> getWidgets() {
        return widgets;
    }

    public OrderedMap<Integer, ALeaderboardBarrierWidget> getBarriersRankMap() {
        return barriersRankMap;
    }

    public String getLeaderboardName() {
        return leaderboardName;
    }

    /**
     * Uses the shared DEFAULT_CONFIG, so all containers built this way see later changes to it.
     */
    public LeaderboardContainer(String leaderboardName,
                                ILeaderboardWidgetConstructor<? extends ALeaderboardRowWidget> rowWidgetConstructor,
                                ILeaderboardWidgetConstructor<? extends ALeaderboardBarrierWidget> barrierWidgetConstructor,
                                ILeaderboardWidgetConstructor<? extends ALeaderboardOwnWidget> ownRowWidgetConstructor) {
        this(leaderboardName, DEFAULT_CONFIG, rowWidgetConstructor, barrierWidgetConstructor, ownRowWidgetConstructor);
    }

    /**
     * Clears the animation flags and camera follow. The own row left over from earlier data loses
     * its transform, so it draws unscaled again.
     */
    public void init() {
        animating = false;
        currentState = null;
        fixCameraToPlayer = false;
        if (ownRowWidget != null) ownRowWidget.setTransform(false);
    }

    /**
     * Copies the current rank and points into the previous slots of the data. After this,
     * repopulate sees no rank change and puts the own row at its own rank.
     */
    public void updatePreviousData() {
        leaderboardData.injectPreviousData(getCurrentOwnRank(), getCurrentOwnPoints());
    }

    /**
     * The order matters. Rows must exist before updateOwnData looks up the own row, barriers must
     * exist before claims and broken checks use barriersRankMap, and the own row gets its previous
     * rank as its label so the animation starts from there. With no players the method stops after
     * resetting the state and builds nothing.
     */
    public void setData(ALeaderboardData<?> leaderboardData) {
        init();
        this.leaderboardData = leaderboardData;

        // Parsed before the empty check, so it is set even when no widgets are built.
        currentOwnProgress.set(leaderboardData.getOwnData().getPointsString());

        resetAnimationState();

        if (leaderboardData.getPlayersData().isEmpty()) return;

        initWidgets();

        initBarriers();
        updateOwnData();
        updateBarrierClaims();
        updateJustBrokenBarriers();
        updateOwnRowWidgetStatus();

        repopulate();
        // The row shows the previous rank until the traversal in act or finalizeState changes it.
        if (ownRowWidget != null) ownRowWidget.setRank(getLastOwnRank());
    }

    /**
     * Old widgets have their actions cleared before going back to the pool, so a running move
     * cannot keep driving a pooled widget.
     */
    private void initWidgets() {
        for (IntMap.Entry<ALeaderboardRowWidget> entry : widgets) {
            ALeaderboardRowWidget widget = entry.value;
            widget.clearActions();
            rowWidgetConstructor.free(widget);
        }
        widgets.clear();

        for (IntMap.Entry<ILeaderboardPlayerData> entry : leaderboardData.getPlayersData()) {
            int rank = entry.key;
            ILeaderboardPlayerData playerData = entry.value;
            ALeaderboardRowWidget widget = rowWidgetConstructor.obtain();
            widget.setData(playerData);
            widgets.put(rank, widget);
        }
    }

    /**
     * A barrier is drawn whole when the previous points are below its required points or when
     * there is no previous rank (-1); otherwise it is drawn broken. For example, with previous
     * points 500 and a requirement of 1000 the barrier stays whole, and if the current points are
     * 1200 getJustBrokenBarriers later picks it for the break animation.
     */
    private void initBarriers() {
        for (ObjectMap.Entry<Integer, ALeaderboardBarrierWidget> entry : barriersRankMap) {
            ALeaderboardBarrierWidget widget = entry.value;
            barrierWidgetConstructor.free(widget);
        }
        barriersRankMap.clear();

        BarrierData prev = null;
        int lastRank = getLastOwnRank();
        BigNumber lastPoints = getLastOwnPoints();

        for(int rank : leaderboardData.getBarrierData().keys()) {
            BarrierData data = leaderboardData.getBarrierData().get(rank);
            ALeaderboardBarrierWidget widget = barrierWidgetConstructor.obtain();
            // Each barrier also receives the barrier before it in key order, or null for the
            // first.
            widget.setData(data, prev);

            if (lastPoints.lessThan(widget.getData().getRequiredPoints()) || lastRank == -1) {
                widget.setWhole();
            } else {
                widget.setBroken();
            }

            // Keyed by the rank stored in the barrier data, not by the loop key.
            barriersRankMap.put(data.getRank(), widget);
            prev = data;
        }
    }

    /**
     * Grants the reward of every barrier whose data reports it as claimable, not only the barrier
     * just animated, then lets the data record that the claims were made.
     */
    private void tryClaimingBarrierReward() {
        for (ObjectMap.Entry<Integer, BarrierData> entry : leaderboardData.getBarrierData()) {
            BarrierData value = entry.value;

            if (!value.isClaimable()) continue;

            RewardPayload rewardPayload = value.getReward();
            API.get(TransactionManager.class).grantReward(rewardPayload, null);
        }

        leaderboardData.onBarrierRewardsClaimed();
    }

    /**
     * An empty user id leaves both ownWidget and ownRowWidget as they were. Otherwise the own row
     * is the row widget at the player's current rank, switched to its own-player look, or null
     * when no row has that rank.
     */
    private void updateOwnData() {
        ILeaderboardPlayerData<?> ownData = leaderboardData.getOwnData();
        if (ownData.getPlayerGeneralData().getUserId().isEmpty()) return;

        ownWidget.setData(ownData);

        if (widgets.containsKey(ownData.getRank())) {
            ownRowWidget = widgets.get(ownData.getRank());
            ownRowWidget.setOwnView();
        } else {
            ownRowWidget = null;
        }
    }

    /**
     * Passed-player counts are keyed by barrier rank; counts for ranks with no barrier widget are
     * skipped.
     */
    private void updateBarrierClaims() {
        for(IntMap.Entry<Integer> barrierClaim : leaderboardData.getBarrierClaimsData()) {
            int rank = barrierClaim.key;
            ALeaderboardBarrierWidget barrierWidget = barriersRankMap.get(rank);
            if (barrierWidget == null) continue;
            barrierWidget.setPassedPlayersCount(barrierClaim.value);
        }
    }

    /**
     * Handles a player with no previous rank (-1) whose rank is within the loaded list. A previous
     * rank is injected at the bottom so the row will climb from there. The bottom is the highest
     * rank, or one past it when that rank is the last barrier key, so that the row starts below
     * that barrier and not above it.
     */
    private void updateOwnRowWidgetStatus() {
        int highestRank = getHighestRank();
        // A current rank beyond every loaded rank and barrier means the own row is not in the
        // list, so nothing is injected.
        if (highestRank < getCurrentOwnRank()) return;

        if (getLastOwnRank() == -1) {
            OrderedMap<Integer, BarrierData> barrierData = leaderboardData.getBarrierData();

            int injectedRank = highestRank;
            // orderedKeys().peek() returns the last barrier key in insertion order.
            if (barrierData != null
                    && barrierData.notEmpty()
                    && highestRank == barrierData.orderedKeys().peek()) {
                injectedRank = highestRank + 1;
            }

            leaderboardData.injectPreviousRank(injectedRank);

            // The injected rank changes where repopulate places the own row, so the list is
            // rebuilt and the shown rank is reset to match.
            repopulate();
            if (ownRowWidget != null) ownRowWidget.setRank(getLastOwnRank());
        }
    }

    protected int getCurrentOwnRank() {
        return leaderboardData.getOwnData().getRank();
    }

    protected String getCurrentOwnPoints() {
        return leaderboardData.getOwnData().getPointsString();
    }

    /**
     * Largest of the last barrier key, every player's rank and the previous own rank; 0 when all
     * are missing, so repopulate then adds nothing.
     */
    private int getHighestRank() {
        int highestRank = 0;

        if (!leaderboardData.getBarrierData().isEmpty()) {
            highestRank = leaderboardData.getBarrierData().orderedKeys().peek();
        }

        for (IntMap.Entry<ILeaderboardPlayerData> entry : leaderboardData.getPlayersData()) {
            highestRank = Math.max(highestRank, entry.value.getRank());
        }

        return Math.max(highestRank, getLastOwnRank());
    }

    /**
     * Walks ranks 1..highest and adds the row of each rank, then the barrier of that rank if there
     * is one. When the rank changed, the own row, which is the widget stored at the current rank,
     * is left out there and put at its previous place. For example, with previous 10 and current 7
     * the order is 6, 8, 9, 10, own, and with previous 7 and current 10 it is 6, own, 7, 8, 9, 11.
     */
    public void repopulate() {
        container.clearChildren();

        int highestRank = getHighestRank();

        int previousOwnRank = getLastOwnRank();
        int currentOwnRank = getCurrentOwnRank();

        boolean ascending = currentOwnRank < previousOwnRank;
        boolean descending = currentOwnRank > previousOwnRank;

        // True only when the rank is the same, as neither flag can then be set.
        boolean rankUnchanged = ascending == descending;

        for (int i = 1; i <= highestRank; i++) {
            ALeaderboardRowWidget widget = widgets.get(i);

            // Moving down: the own row goes above the row that now holds its old rank.
            if (i == previousOwnRank && descending) {
                addLeaderboardWidget(ownRowWidget);
            }

            if (widget != null && (rankUnchanged || i != currentOwnRank))
                addLeaderboardWidget(widget);

            // Moving up: the own row goes below the row that now holds its old rank.
            if (i == previousOwnRank && ascending) {
                addLeaderboardWidget(ownRowWidget);
            }

            if (barriersRankMap.containsKey(i)) {
                addBarrier(i);
            }
        }
    }

    /**
     * Reads the config on each call, so config changes take effect at the next repopulate.
     */
    private void addLeaderboardWidget(ALeaderboardRowWidget rowWidget) {
        int rowWidgetPadTop = config.rowWidgetPadTop;
        int rowWidgetPadLeft = config.rowWidgetPadLeft;
        int rowWidgetPadBottom = config.rowWidgetPadBottom;
        int rowWidgetPadRight = config.rowWidgetPadRight;
        int rowWidgetHeight = config.rowWidgetHeight;

        container.add(rowWidget)
                .height(rowWidgetHeight)
                .pad(rowWidgetPadTop, rowWidgetPadLeft, rowWidgetPadBottom, rowWidgetPadRight);
        container.row();
    }

    /**
     * Barriers use their own height and padding; by default that is 170 px high with no side
     * padding, so they span the full width.
     */
    private void addBarrier(int rank) {
        ALeaderboardBarrierWidget barrierWidget = barriersRankMap.get(rank);
        int rowWidgetHeight = config.barrierWidgetHeight;

        int rowWidgetPadTop = config.barrierWidgetPadTop;
        int rowWidgetPadLeft = config.barrierWidgetPadLeft;
        int rowWidgetPadBottom = config.barrierWidgetPadBottom;
        int rowWidgetPadRight = config.barrierWidgetPadRight;

        container.add(barrierWidget).height(rowWidgetHeight)
                .pad(rowWidgetPadTop, rowWidgetPadLeft, rowWidgetPadBottom, rowWidgetPadRight);
        container.row();
    }

    public void resetAnimationState() {
        animating = false;
        currentState = null;
    }

    /**
     * super.act runs first so actions queued this frame advance before the state check.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        if (!animating && currentState != null) {
            switch (currentState) {
                // Any exception while setting up the break is reported as a non-fatal error with
                // the player's ids, and the state then jumps to DONE, so the animation stops and
                // act does not retry it every frame.
                case BREAK_TOP_BARRIER:
                    try {
                        breakTopBarrier();
                    }
                    catch (Exception e) {
                        String userId = leaderboardData.getOwnData() != null ? leaderboardData.getOwnData().getPlayerGeneralData().getUserId() : "null";
                        String data = "UserId: " + userId + "\n";
                        if (userId != null) {
                            String rankWidgetUserId = widgets.get(leaderboardData.getOwnData().getRank()).getData().getPlayerGeneralData().getUserId();
                            data += "UserIdFromRankWidget: " + rankWidgetUserId + "\n";
                        }

                        if (ownRowWidget != null) {
                            data += "OwnWidgetHasParent: " + (ownRowWidget.getParent() != null) + "\n";
                        }

                        try {
                            API.get(PlatformUtils.class).Firebase().recordNonFatal(new Exception("DebugData: " + data, e), true);
                        }
                        catch (Exception ignored) {}

                        animating = false;
                        currentState = State.DONE;
                    }
                    break;
                // Runs once: movePlayerToNewRank sets animating at once, and the FINALIZE step
                // moves on to DONE, which does nothing.
                case MOVE_PLAYER:
                    movePlayerToNewRank();
                    break;
                case FINALIZE:
                    finalizeState();
                    break;
                default:
                    break;
            }
        }

        // Everything below needs the in-list own row.
        if (ownRowWidget == null) return;

        // Follows only while the row is attached, since centring needs its place in the scroll
        // pane.
        if (fixCameraToPlayer && ownRowWidget.getParent() != null) {
            scrollPane.centerActorY(ownRowWidget, -cameraYOffset);
            scrollPane.updateVisualScroll();
        }

        // Traversal: each frame, every actor not yet passed is checked for overlap with the own
        // row. Once they overlap, the actor slides by the own row's height plus the gap over 0.25
        // s into the space the own row left. The sound plays, the own row takes that actor's rank
        // as its label, and the actor is marked so it is not moved again.
        if (!traversing) return;

        float distance = ownRowWidget.getHeight()  + LEADERBOARD_WIDGET_SPACE;
        for(ObjectMap.Entry<Actor, Boolean> entry : actorsToTraverse) {
            Actor actor = entry.key;
            boolean updated = entry.value;

            if (updated) continue;

            // Moving up, an actor is passed once the own row's y reaches the actor's y minus its
            // height, and it then slides down; moving down, the test is mirrored and the actor
            // slides up.
            if (Align.isTop(traversingDirection)) {
                if (ownRowWidget.getY() >= actor.getY() - actor.getHeight()) {
                    actor.addAction(
                            Actions.moveTo(actor.getX(), actor.getY() - distance, 0.25F, Interpolation.sine)
                    );
                }
                else continue;
            }
            else {
                if (ownRowWidget.getY() - ownRowWidget.getHeight() <= actor.getY()) {
                    actor.addAction(
                            Actions.moveTo(actor.getX(), actor.getY() + distance, 0.25F, Interpolation.sine)
                    );
                }
                else continue;
            }

            // Plays one global sound event for each actor passed.
            AudioManager.controller().postGlobalEvent(1165187278L);

            tryUpdatingOwnRowWidgetRankFrom(actor);
            actorsToTraverse.put(actor, true);
        }
    }

    /**
     * Only row and barrier widgets carry a rank; any other actor leaves the label unchanged.
     * Layout on the own row stays blocked until finalizeState unblocks it.
     */
    private void tryUpdatingOwnRowWidgetRankFrom(Actor actor) {
        int rank;
        if (actor instanceof ALeaderboardRowWidget) {
            rank = ((ALeaderboardRowWidget) actor).getData().getRank();
        } else if (actor instanceof ALeaderboardBarrierWidget) {
            rank = ((ALeaderboardBarrierWidget) actor).getData().getRank();
        }
        else return;

        ownRowWidget.setLayoutBlocked(true);
        ownRowWidget.setRank(rank);
    }

    /**
     * Deferred with postRunnable so it runs on the render thread before the next frame. Depends on
     * justBrokenBarriers from an earlier setData. With no barrier to break, the camera centres on
     * the own row, waits, and starts MOVE_PLAYER only if the previous and current ranks differ;
     * otherwise currentState stays null and no FINALIZE step runs.
     */
    public void animate() {
        Gdx.app.postRunnable(() -> {
            if (ownRowWidget == null) return;
            ownRowWidget.setOrigin(Align.center);

            if (justBrokenBarriers.isEmpty()) {
                ownRowWidget.addAction(Actions.sequence(
                        Actions.run(() -> scrollPane.centerActorY(ownRowWidget)),
                        Actions.delay(getDurationToOwn()),
                        Actions.run(() -> {
                            updateOwnRowWidgetStatus();
                            if (getLastOwnRank() != getCurrentOwnRank()) {
                                transitionTo(State.MOVE_PLAYER);
                            }
                        })
                ));
            }
            else {
                // Barrier breaking comes first; MOVE_PLAYER follows when its sequence ends.
                transitionTo(State.BREAK_TOP_BARRIER);
            }
        });
    }

    private void transitionTo(State state) {
        currentState = state;
    }

    /**
     * Animates only the first just-broken barrier. The camera follows the own row 300 px off
     * centre during the approach and break, is released and recentred, and after a 0.4 s pause the
     * state moves to MOVE_PLAYER. Transform is turned on first so the scale steps in the break
     * action are drawn.
     */
    private void breakTopBarrier() {
        animating = true;

        ALeaderboardBarrierWidget barrierWidget = justBrokenBarriers.get(0);

        // Drops any pending centring sequence queued by animate.
        ownRowWidget.clearActions();
        ownRowWidget.addAction(Actions.sequence(
                Actions.run(() -> {
                    ownRowWidget.setTransform(true);

                    cameraYOffset = 300;
                    scrollToOwnWidgetInLeaderboard(-300, false);
                    scrollPane.updateVisualScroll();

                    fixCameraToPlayer = true;
                }),

                Actions.delay(getDurationToOwn()),

                getBreakBarrierAction(barrierWidget),
                Actions.delay(0.1F),
                Actions.run(() -> {
                    fixCameraToPlayer = false;

                    cameraYOffset = 0;
                    scrollPane.centerActorY(ownRowWidget);
                }),

                Actions.delay(0.4F),

                Actions.run(() -> {
                    animating = false;
                    transitionTo(State.MOVE_PLAYER);
                    ownRowWidget.setTransform(false);
                })
        ));
    }

    /**
     * Moves from the previous rank to the current one. After a barrier break the previous rank is
     * already one past the barrier, so only the rest of the climb is left.
     */
    private void movePlayerToNewRank() {
        animating = true;

        ownRowWidget.clearActions();
        ownRowWidget.addAction(Actions.sequence(
                Actions.run(() -> scrollPane.centerActorY(ownRowWidget)),

                Actions.delay(getDurationToOwn()),

                Actions.run(() -> {
                    fixCameraToPlayer = true;
                    cameraYOffset = 0;
                }),

                getMovePlayerToProperPlaceAction(getLastOwnRank(), getCurrentOwnRank()),

                Actions.run(() -> {
                    animating = false;
                    fixCameraToPlayer = false;
                    transitionTo(State.FINALIZE);
                })
        ));
    }

    /**
     * Runs as a plain call, not an action sequence, so the state reaches DONE in the same frame.
     */
    public void finalizeState() {
        fixCameraToPlayer = false;

        // With the player's rank out of the loaded rows there is no own row to restore.
        if (ownRowWidget != null) {
            ownRowWidget.setTransform(false);

            ownRowWidget.setLayoutBlocked(false);
            // Setting the same data again refreshes the row, so it drops the rank labels set while
            // traversing.
            ownRowWidget.setData(ownRowWidget.getData());
        }

        // Must come before repopulate, so the rebuilt list puts the own row at its current rank.
        updatePreviousData();
        repopulate();

        invalidateHierarchy();

        transitionTo(State.DONE);
    }

    private float getDurationToOwn() {
        return getDurationToOwn(300f, 0.1f, 0.8f);
    }

    /**
     * Scales the scroll distance to the own row into a duration: max(distance, minDistance) *
     * minDuration / minDistance, clamped to [minDuration, maxDuration]. With the defaults, a
     * distance of 1500 gives 0.5 s, 3000 is clamped to 0.8 s, and 100 is raised to 300, giving 0.1
     * s.
     */
    private float getDurationToOwn(float minDistance, float minDuration, float maxDuration) {
        float y = scrollPane.getActorScrollY(ownRowWidget);
        float height = Math.abs(scrollPane.getScrollY() - y);

        return MathUtils.clamp(Math.max(height, minDistance) * minDuration / minDistance, minDuration, maxDuration);
    }

    /**
     * Same scaling, but the distance is measured from the pinned own widget to the actor. With
     * 300, 0.08 and 0.1, a distance of 350 gives about 0.093 s, and anything from 375 up gives 0.1
     * s.
     */
    private float getDurationToTarget(Actor actor, float minDistance, float minDuration, float maxDuration) {
        float height = Math.abs(ownWidget.getY() - actor.getY());

        return MathUtils.clamp(Math.max(height, minDistance) * minDuration / minDistance, minDuration, maxDuration);
    }

    private void scrollToOwnWidgetInLeaderboard(int offset, boolean animate) {
        if (ownRowWidget == null) return;

        scrollPane.centerActorY(ownRowWidget, offset);
        // Taps get a bounce on the row; other calls apply the visual scroll at once instead.
        if (animate) MiscUtils.boinkActor(ownRowWidget, 0.2F,0.48F, false);
        else scrollPane.updateVisualScroll();
    }

    /**
     * The own row dips 60 px, then climbs to the slot just below the barrier while scaling up to
     * 1.04. After that, the previous rank is set to barrierRank + 1 and the list is rebuilt so the
     * layout matches where the row now is, and the row rises 70 px. The barrier then plays its
     * break, rewards are claimed, the whole container shakes, and the row drops 170 and rises 100.
     */
    private Action getBreakBarrierAction(ALeaderboardBarrierWidget barrierWidget) {
        int barrierRank = barrierWidget.getData().getRank();
        int ownRank = getLastOwnRank();

        float dur = getDurationToTarget(barrierWidget, 300, 0.08f, 0.1f);

        return Actions.sequence(

                Actions.moveBy(0, -60, 0.1f, Interpolation.sine),

                Actions.parallel(
                        Actions.sequence(
                                getMovePlayerToProperPlaceAction(ownRank, barrierRank + 1, 0.9f * dur, Interpolation.slowFast),

                                Actions.run(() -> {
                                    leaderboardData.injectPreviousRank(barrierRank + 1);
                                    repopulate();
                                    invalidateHierarchy();
                                }),

                                Actions.moveBy(0, 70,0.1F * dur, Interpolation.fastSlow)
                        ),

                        Actions.scaleTo(1.04f,1.04f, dur * 0.3f, Interpolation.sine)
                ),

                Actions.run(() -> {
                    barrierWidget.animateBreak();
                    tryClaimingBarrierReward();

                    MiscUtils.shakeActor(this, 15f, 0);
                }),

                Actions.moveBy(0, -170, 0.3f, Interpolation.fastSlow),
                Actions.moveBy(0, 100, 0.3f, Interpolation.fastSlow)
        );
    }

    private Action getMovePlayerToProperPlaceAction(int ownRank, int targetRank) {
        return getMovePlayerToProperPlaceAction(ownRank, targetRank, -1f, Interpolation.sine);
    }

    /**
     * Finds the child index the own row should end at, by scanning the container's children from
     * top to bottom for the first row or barrier whose rank is at least targetRank. The result is
     * an empty action when the row is already there or no index is found, and the last index when
     * every rank is below the target. A stepDuration of -1 means 1.2 / max(steps, 4) per step: 2
     * steps take 0.3 s each, and 12 steps take 0.1 s each, 1.2 s in all.
     */
    private Action getMovePlayerToProperPlaceAction(int ownRank, int targetRank, float stepDuration, Interpolation interpolation) {
        if (ownRank == targetRank) return Actions.delay(0);

        widgets.keys().toArray().sort();
        int currentRank;


        SnapshotArray<Actor> actors = container.getChildren();

        currentRank = -1;
        int targetIndex = -1;

        for(int i = 0; i < actors.size; i++) {
            Actor actor = actors.get(i);

            if (actor == ownRowWidget) continue;

            // Actors that are neither a row nor a barrier keep the rank of the last actor that was
            // one.
            if (actor instanceof ALeaderboardBarrierWidget) currentRank = ((ALeaderboardBarrierWidget)actor).getData().getRank();
            else if (actor instanceof ALeaderboardRowWidget) currentRank = ((ALeaderboardRowWidget)actor).getData().getRank();

            if (currentRank >= targetRank) {
                // Moving up takes this actor's place, moving down stops right above it
                if (ownRank > targetRank) targetIndex = i;
                break;
            }
            targetIndex = i;
        }

        if (targetIndex == container.getChildren().indexOf(ownRowWidget, true)) {
            return Actions.sequence();
        }

        if (currentRank < targetRank) {
            targetIndex = actors.size - 1;
        }

        if (targetIndex == -1) return Actions.sequence();

        int dist = Math.abs((actors.indexOf(ownRowWidget, true) - targetIndex));

        if (stepDuration == -1f) stepDuration = 1.2f / Math.max(dist, 4f);
        return getMoveWidgetToIndexAction(ownRowWidget, targetIndex, stepDuration, interpolation);
    }

    /**
     * Moves the actor by the summed heights plus gaps of the siblings between its index and
     * targetIndex: up for a smaller index, down for a larger one. It records those siblings so act
     * can shift each one as the actor passes it. Passing two 220 px rows upward gives a change of
     * 2 * (220 + 32) = 504. The total duration is steps * stepDuration, with a 1.04 scale pulse
     * over the same time. The Table parent is required and indexes outside its children throw.
     */
    public Action getMoveWidgetToIndexAction(final Actor actor, int targetIndex, float stepDuration, Interpolation interpolation) {
        Table parent = actor.getParent() instanceof Table ? (Table) actor.getParent() : null;

        if (parent == null) {
            throw new IllegalArgumentException("The widget must have a parent Table.");
        }
        // A copy taken before toFront reorders the parent's children, so the indexes still match
        // the visual order.
        Array<Actor> children = new Array<>(parent.getChildren());

        int currentIndex = children.indexOf(actor, true);

        if (targetIndex < 0 || targetIndex >= children.size) {
            throw new IllegalArgumentException("Target index is out of bounds. " + targetIndex);
        }

        // Make the actor render in front of all siblings
        actor.toFront();


        float totalDuration = Math.abs(currentIndex - targetIndex) * stepDuration;
        float totalYChange = 0f;

        actorsToTraverse.clear();
        if (currentIndex < targetIndex) {
            traversingDirection = Align.bottom;
            for (int i = currentIndex; i < targetIndex; i++) {
                Actor currentActor = children.get(i + 1);
                actorsToTraverse.put(currentActor, false);

                totalYChange -= (currentActor.getHeight() + LEADERBOARD_WIDGET_SPACE);
            }
        } else if (currentIndex > targetIndex) {
            traversingDirection = Align.top;

            for (int i = currentIndex; i > targetIndex; i--) {
                Actor currentActor = children.get(i - 1);
                actorsToTraverse.put(currentActor, false);

                totalYChange += (currentActor.getHeight() + LEADERBOARD_WIDGET_SPACE);
            }
        }

        return Actions.sequence(
                Actions.run(() -> {
                    // Traversal starts when the sequence runs, not when it is built, so act does
                    // not shift rows during earlier delays.
                    traversing = true;
                    ownRowWidget.setTransform(true);
                }),

                Actions.parallel(
                        Actions.moveBy(0, totalYChange, totalDuration, interpolation),

                        Actions.sequence(
                                Actions.scaleTo(1.04f,1.04f, totalDuration * 0.5f, interpolation),
                                Actions.scaleTo(1,1, totalDuration * 0.5f, interpolation)
                        )
                ),

                Actions.run(() -> {
                    traversing = false;
                    ownRowWidget.setTransform(false);
                })
        );
    }

    /**
     * Only the first just-broken barrier stays whole for breakTopBarrier to animate; the others
     * are marked broken here at once.
     */
    public void updateJustBrokenBarriers() {
        justBrokenBarriers = getJustBrokenBarriers();

        if (justBrokenBarriers.isEmpty()) return;

        for (int i = 1; i < justBrokenBarriers.size; i++) {
            justBrokenBarriers.get(i).setBroken();
        }
    }

    /**
     * Checks barriers in barriersRankMap order and keeps those not yet broken whose required
     * points the current points reach. The BigNumber comes from a pool and goes back before
     * returning.
     */
    private Array<ALeaderboardBarrierWidget> getJustBrokenBarriers() {
        BigNumber currentPoints = BigNumber.pool().set(leaderboardData.getOwnData().getPointsString());
        Array<ALeaderboardBarrierWidget> barriers = new Array<>();

        for(int rank : barriersRankMap.keys()) {
            ALeaderboardBarrierWidget barrierWidget = barriersRankMap.get(rank);
            if (barrierWidget.isBroken()) continue;

            BarrierData barrierData = leaderboardData.getBarrierData().get(rank);

            if (currentPoints.lessThan(barrierData.getRequiredPoints())) continue;
            barriers.add(barrierWidget);
        }

        currentPoints.free();
        return barriers;
    }

    /**
     * Writes the saved username into the player's data and refreshes both the pinned widget and
     * the in-list own row from it.
     */
    @EventHandler
    public void onUsernameChanged(UsernameChangedEvent event) {
        String username = API.get(SaveData.class).get().getUsername();

        ILeaderboardPlayerData<?> ownData = leaderboardData.getOwnData();
        ownData.getPlayerGeneralData().setUsername(username);

        ownWidget.setData(ownData);
        ownRowWidget.setData(ownData);
    }

    /**
     * -1 means no previous rank, as the checks in initBarriers and updateOwnRowWidgetStatus treat
     * it.
     */
    protected int getLastOwnRank() {
        return leaderboardData.getPreviousRank();
    }

    private BigNumber getLastOwnPoints() {
        return leaderboardData.getPreviousPoints();
    }

    /**
     * Acts only when the in-list own row exists and its user id matches. The row gets the number
     * and the pinned widget gets its friendly string.
     */
    public void setPointsIfOwn(String userId, BigNumber points) {
        if (ownRowWidget == null) return;
        if (ownRowWidget.getData().getPlayerGeneralData().getUserId().equals(userId)) {
            ownRowWidget.setPoints(points);
            ownWidget.setPoints(points.getFriendlyString());
        }
    }

    /**
     * Steps of the animation in the order they run, after animate picks the first one.
     */
    private enum State {
        BREAK_TOP_BARRIER,
        MOVE_PLAYER,
        FINALIZE,
        DONE
    }

    /**
     * Heights and padding in pixels for the pinned own widget, the player rows and the barrier
     * widgets. The constructor sets the defaults, and loadFromXml can override any of them.
     */
    public static class LeaderboardContainerConfig {
        private int ownWidgetHeight;
        private int ownWidgetPadTop;
        private int ownWidgetPadLeft;
        private int ownWidgetPadBottom;
        private int ownWidgetPadRight;

        private int rowWidgetHeight;
        private int rowWidgetPadTop;
        private int rowWidgetPadBottom;
        private int rowWidgetPadLeft;
        private int rowWidgetPadRight;

        private int barrierWidgetHeight;
        private int barrierWidgetPadTop;
        private int barrierWidgetPadBottom;
        private int barrierWidgetPadLeft;
        private int barrierWidgetPadRight;

        public LeaderboardContainerConfig() {
            this.ownWidgetHeight = 220;
            this.ownWidgetPadTop = 42;
            this.ownWidgetPadLeft = 72;
            this.ownWidgetPadBottom = 0;
            this.ownWidgetPadRight = 70;

            this.rowWidgetHeight = 220;
            this.rowWidgetPadTop = 16;
            this.rowWidgetPadBottom = 16;
            this.rowWidgetPadLeft = 82;
            this.rowWidgetPadRight = 82;

            this.barrierWidgetHeight = 170;
            this.barrierWidgetPadTop = 16;
            this.barrierWidgetPadBottom = 16;
            this.barrierWidgetPadLeft = 0;
            this.barrierWidgetPadRight = 0;
        }

        protected boolean canEqual(final Object other) {
            return other instanceof LeaderboardContainerConfig;
        }

        /**
         * Equal when every one of the fifteen size and padding values matches; canEqual lets a
         * subclass refuse equality.
         */
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof LeaderboardContainerConfig)) return false;
            final LeaderboardContainerConfig other = (LeaderboardContainerConfig) o;
            if (!other.canEqual((Object) this)) return false;
            if (this.getOwnWidgetHeight() != other.getOwnWidgetHeight()) return false;
            if (this.getOwnWidgetPadTop() != other.getOwnWidgetPadTop()) return false;
            if (this.getOwnWidgetPadLeft() != other.getOwnWidgetPadLeft()) return false;
            if (this.getOwnWidgetPadBottom() != other.getOwnWidgetPadBottom()) return false;
            if (this.getOwnWidgetPadRight() != other.getOwnWidgetPadRight()) return false;
            if (this.getRowWidgetHeight() != other.getRowWidgetHeight()) return false;
            if (this.getRowWidgetPadTop() != other.getRowWidgetPadTop()) return false;
            if (this.getRowWidgetPadBottom() != other.getRowWidgetPadBottom()) return false;
            if (this.getRowWidgetPadLeft() != other.getRowWidgetPadLeft()) return false;
            if (this.getRowWidgetPadRight() != other.getRowWidgetPadRight()) return false;
            if (this.getBarrierWidgetHeight() != other.getBarrierWidgetHeight()) return false;
            if (this.getBarrierWidgetPadTop() != other.getBarrierWidgetPadTop()) return false;
            if (this.getBarrierWidgetPadBottom() != other.getBarrierWidgetPadBottom()) return false;
            if (this.getBarrierWidgetPadLeft() != other.getBarrierWidgetPadLeft()) return false;
            if (this.getBarrierWidgetPadRight() != other.getBarrierWidgetPadRight()) return false;
            return true;
        }

        /**
         * Mixes all fifteen values with the multiplier 59, so configs that are equal also share a
         * hash.
         */
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getOwnWidgetHeight();
            result = result * PRIME + this.getOwnWidgetPadTop();
            result = result * PRIME + this.getOwnWidgetPadLeft();
            result = result * PRIME + this.getOwnWidgetPadBottom();
            result = result * PRIME + this.getOwnWidgetPadRight();
            result = result * PRIME + this.getRowWidgetHeight();
            result = result * PRIME + this.getRowWidgetPadTop();
            result = result * PRIME + this.getRowWidgetPadBottom();
            result = result * PRIME + this.getRowWidgetPadLeft();
            result = result * PRIME + this.getRowWidgetPadRight();
            result = result * PRIME + this.getBarrierWidgetHeight();
            result = result * PRIME + this.getBarrierWidgetPadTop();
            result = result * PRIME + this.getBarrierWidgetPadBottom();
            result = result * PRIME + this.getBarrierWidgetPadLeft();
            result = result * PRIME + this.getBarrierWidgetPadRight();
            return result;
        }

        public void setBarrierWidgetHeight(final int barrierWidgetHeight) {
            this.barrierWidgetHeight = barrierWidgetHeight;
        }

        public void setBarrierWidgetPadBottom(final int barrierWidgetPadBottom) {
            this.barrierWidgetPadBottom = barrierWidgetPadBottom;
        }

        public void setBarrierWidgetPadLeft(final int barrierWidgetPadLeft) {
            this.barrierWidgetPadLeft = barrierWidgetPadLeft;
        }

        public void setBarrierWidgetPadRight(final int barrierWidgetPadRight) {
            this.barrierWidgetPadRight = barrierWidgetPadRight;
        }

        public void setBarrierWidgetPadTop(final int barrierWidgetPadTop) {
            this.barrierWidgetPadTop = barrierWidgetPadTop;
        }

        public void setOwnWidgetHeight(final int ownWidgetHeight) {
            this.ownWidgetHeight = ownWidgetHeight;
        }

        public void setOwnWidgetPadBottom(final int ownWidgetPadBottom) {
            this.ownWidgetPadBottom = ownWidgetPadBottom;
        }

        public void setOwnWidgetPadLeft(final int ownWidgetPadLeft) {
            this.ownWidgetPadLeft = ownWidgetPadLeft;
        }

        public void setOwnWidgetPadRight(final int ownWidgetPadRight) {
            this.ownWidgetPadRight = ownWidgetPadRight;
        }

        public void setOwnWidgetPadTop(final int ownWidgetPadTop) {
            this.ownWidgetPadTop = ownWidgetPadTop;
        }

        public void setRowWidgetHeight(final int rowWidgetHeight) {
            this.rowWidgetHeight = rowWidgetHeight;
        }

        public void setRowWidgetPadBottom(final int rowWidgetPadBottom) {
            this.rowWidgetPadBottom = rowWidgetPadBottom;
        }

        public void setRowWidgetPadLeft(final int rowWidgetPadLeft) {
            this.rowWidgetPadLeft = rowWidgetPadLeft;
        }

        public void setRowWidgetPadRight(final int rowWidgetPadRight) {
            this.rowWidgetPadRight = rowWidgetPadRight;
        }

        public void setRowWidgetPadTop(final int rowWidgetPadTop) {
            this.rowWidgetPadTop = rowWidgetPadTop;
        }

        public String toString() {
            return "LeaderboardContainer.LeaderboardContainerConfig(ownWidgetHeight=" + this.getOwnWidgetHeight() + ", ownWidgetPadTop=" + this.getOwnWidgetPadTop() + ", ownWidgetPadLeft=" + this.getOwnWidgetPadLeft() + ", ownWidgetPadBottom=" + this.getOwnWidgetPadBottom() + ", ownWidgetPadRight=" + this.getOwnWidgetPadRight() + ", rowWidgetHeight=" + this.getRowWidgetHeight() + ", rowWidgetPadTop=" + this.getRowWidgetPadTop() + ", rowWidgetPadBottom=" + this.getRowWidgetPadBottom() + ", rowWidgetPadLeft=" + this.getRowWidgetPadLeft() + ", rowWidgetPadRight=" + this.getRowWidgetPadRight() + ", barrierWidgetHeight=" + this.getBarrierWidgetHeight() + ", barrierWidgetPadTop=" + this.getBarrierWidgetPadTop() + ", barrierWidgetPadBottom=" + this.getBarrierWidgetPadBottom() + ", barrierWidgetPadLeft=" + this.getBarrierWidgetPadLeft() + ", barrierWidgetPadRight=" + this.getBarrierWidgetPadRight() + ")";
        }

        public int getOwnWidgetHeight() {
            return this.ownWidgetHeight;
        }

        public int getOwnWidgetPadTop() {
            return this.ownWidgetPadTop;
        }

        public int getOwnWidgetPadLeft() {
            return this.ownWidgetPadLeft;
        }

        public int getOwnWidgetPadBottom() {
            return this.ownWidgetPadBottom;
        }

        public int getOwnWidgetPadRight() {
            return this.ownWidgetPadRight;
        }

        public int getRowWidgetHeight() {
            return this.rowWidgetHeight;
        }

        public int getRowWidgetPadTop() {
            return this.rowWidgetPadTop;
        }

        public int getRowWidgetPadBottom() {
            return this.rowWidgetPadBottom;
        }

        public int getRowWidgetPadLeft() {
            return this.rowWidgetPadLeft;
        }

        public int getRowWidgetPadRight() {
            return this.rowWidgetPadRight;
        }

        public int getBarrierWidgetHeight() {
            return this.barrierWidgetHeight;
        }

        public int getBarrierWidgetPadTop() {
            return this.barrierWidgetPadTop;
        }

        public int getBarrierWidgetPadBottom() {
            return this.barrierWidgetPadBottom;
        }

        public int getBarrierWidgetPadLeft() {
            return this.barrierWidgetPadLeft;
        }

        public int getBarrierWidgetPadRight() {
            return this.barrierWidgetPadRight;
        }

        /**
         * Arguments run top, right, bottom, left, while the fields, like Table.pad, store top,
         * left, bottom, right.
         */
        public void setOwnWidgetPad(int top, int right, int bottom, int left) {
            ownWidgetPadTop = top;
            ownWidgetPadLeft = left;
            ownWidgetPadBottom = bottom;
            ownWidgetPadRight = right;
        }

        public void setRowWidgetPad(int top, int right, int bottom, int left) {
            rowWidgetPadTop = top;
            rowWidgetPadLeft = left;
            rowWidgetPadBottom = bottom;
            rowWidgetPadRight = right;
        }

        /**
         * Each attribute is optional; a missing one keeps the current value, so XML can override
         * only some defaults.
         */
        public void loadFromXml(XmlReader.Element xml) {
            ownWidgetHeight = xml.getIntAttribute("ownWidgetHeight", ownWidgetHeight);
            ownWidgetPadTop = xml.getIntAttribute("ownWidgetPadTop", ownWidgetPadTop);
            ownWidgetPadLeft = xml.getIntAttribute("ownWidgetPadLeft", ownWidgetPadLeft);
            ownWidgetPadBottom = xml.getIntAttribute("ownWidgetPadBottom", ownWidgetPadBottom);
            ownWidgetPadRight = xml.getIntAttribute("ownWidgetPadRight", ownWidgetPadRight);

            rowWidgetHeight = xml.getIntAttribute("rowWidgetHeight", rowWidgetHeight);
            rowWidgetPadTop = xml.getIntAttribute("rowWidgetPadTop", rowWidgetPadTop);
            rowWidgetPadBottom = xml.getIntAttribute("rowWidgetPadBottom", rowWidgetPadBottom);
            rowWidgetPadLeft = xml.getIntAttribute("rowWidgetPadLeft", rowWidgetPadLeft);
            rowWidgetPadRight = xml.getIntAttribute("rowWidgetPadRight", rowWidgetPadRight);

            barrierWidgetHeight = xml.getIntAttribute("barrierWidgetHeight", barrierWidgetHeight);
            barrierWidgetPadTop = xml.getIntAttribute("barrierWidgetPadTop", barrierWidgetPadTop);
            barrierWidgetPadBottom = xml.getIntAttribute("barrierWidgetPadBottom", barrierWidgetPadBottom);
            barrierWidgetPadLeft = xml.getIntAttribute("barrierWidgetPadLeft", barrierWidgetPadLeft);
            barrierWidgetPadRight = xml.getIntAttribute("barrierWidgetPadRight", barrierWidgetPadRight);
        }
    }
}
