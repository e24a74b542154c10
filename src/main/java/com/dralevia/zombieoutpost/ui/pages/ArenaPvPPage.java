/*
 * Replays a precomputed arena PvP fight in a PvpWorld scene, then shows a post-fight summary of
 * both players over the scene. setFromResult stores the result and starts the world. When the
 * world runs its start callback, playNextAction executes the result's MissionActions one at a
 * time, each starting from the previous one's completion callback. When the list is empty it posts
 * an ArenaFightOverEvent. onWinLoseAnimationComplete fills and positions the summary at a scene
 * object, and three seconds later a tap on the page may leave it. Taps on a full-screen overlay
 * raise a speed multiplier that act() keeps decaying, and fame points for a win are granted when a
 * ChestOpenPage closes.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ShopData;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.ArenaPlayerData;
import com.dralevia.zombieoutpost.data.arena.FakeArenaPlayerData;
import com.dralevia.zombieoutpost.data.arena.IPlayerFightData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.ArenaFightOverEvent;
import com.dralevia.zombieoutpost.events.PageClosedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.logic.missions.MFighter;
import com.dralevia.zombieoutpost.logic.missions.MissionAction;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.arena.FamePointTaskNotificationProvider;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimInput;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimResult;
import com.dralevia.zombieoutpost.logic.shop.MissionCurrencyPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyTextButton;
import com.dralevia.zombieoutpost.ui.dialogs.SetUsernameDialog;
import com.dralevia.zombieoutpost.ui.dialogs.arena.FightFoeDialog;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialog;
import com.dralevia.zombieoutpost.ui.main.AFullScreenPage;
import com.dralevia.zombieoutpost.ui.pages.missions.ArenaWinRewardDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.HPBarWidget;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionCharacter;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionFighter;
import com.dralevia.zombieoutpost.ui.pages.missions.PvpWorld;
import com.dralevia.zombieoutpost.ui.pages.missions.UsernameBindableWidget;
import com.dralevia.zombieoutpost.ui.shop.MissionsItemOfferWidget;
import com.dralevia.zombieoutpost.ui.widgets.arena.ArenaPVPBubble;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerCharacterAvatarWidget;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class ArenaPvPPage extends AFullScreenPage implements EventListener {

    public static final String AD_PLACEMENT_NAME = "rw_win_arena";

    /**
     * Assigned in the constructor from a remote-config integer; being static, every new page
     * overwrites the one shared value.
     */
    private static int SPEED_UP_BUTTON_APPEAR_DELAY;

    private ILabel winLoseLabel;

    /**
     * Set by setFromResult on a win (result 1) and reset by onPageClosedEvent when it grants fame
     * points, so one win yields at most one grant.
     */
    private boolean shouldGiveReward;

    /**
     * False from show() until three seconds after the summary is placed; the page click handler
     * ignores taps while it is false.
     */
    private boolean canClose;

    private Table postFightTable;

    private ArenaResultPlayerWidget ownWidget;
    private ArenaResultPlayerWidget enemyWidget;
    private Table labelWrapper;

    /**
     * Dereferenced by the page click handler and by nextPressed, so setFromResult must run before
     * either can be reached.
     */
    private FightSimResult fightResult;

    private final PvpWorld missionWorld;
    private final Table sceneWrapper;

    /**
     * One payload reused for every fame-point grant; its amount and origin fields are rewritten
     * before each grant.
     */
    private final MissionCurrencyPayload famePointPayloadTemp;
    private Table overlayTable;
    /**
     * Invisible actor whose scaleX carries the animated speed multiplier, so a scene2d scaleTo
     * action can interpolate the value over time.
     */
    private Actor speedActor;
    private int speedUpCoefficientIndex;

    /**
     * Chooses the smaller fame reward, 10 instead of 25, both in the amount granted and in the
     * amount shown on the summary.
     */
    private boolean revenge = false;

    public PvpWorld getMissionWorld () {
        return missionWorld;
    }

    public ArenaPvPPage () {

        SPEED_UP_BUTTON_APPEAR_DELAY = API.get(PlatformUtils.class).Firebase()
            .getRCInt("feature_arena_speedup_button_shown_delay_seconds");

        // The world receives this page; getEffectLayer and the fighter widget init methods are
        // public so they can be reached from outside the page.
        missionWorld = new PvpWorld(this);
        sceneWrapper = new Table();
        famePointPayloadTemp = new MissionCurrencyPayload();
        famePointPayloadTemp.setType(CustomCurrency.FAME_POINTS);
        famePointPayloadTemp.setOrigin("fame-points-win");

        EventModule eventModule = API.get(EventModule.class);
        // Registering with the event module lets the @EventHandler methods below receive
        // page-closed, tick and fight-over events.
        eventModule.registerEventListener(this);

        setTouchable(Touchable.enabled);
        addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                // Check if username dialog should be shown first
                boolean shouldShowUsernameChangeDialog = checkShowUsernameChangeDialog();

                // check if arena page created-initialized, if not initialize.
                ArenaPage arenaPage = GameUI.createOrGetPage(ArenaPage.class);

                // The username prompt is hooked onto ArenaPage before the canClose check, so a tap
                // can schedule it even when it is otherwise ignored; the dialog opens only after
                // ArenaPage finishes showing.
                if (shouldShowUsernameChangeDialog) {
                    arenaPage.setOnShowComplete(() -> {
                        SetUsernameDialog dialog = GameUI.getDialog(SetUsernameDialog.class);
                        dialog.setShowEmpty(true);
                        GameUI.showDialog(SetUsernameDialog.class);
                    });
                }
                if (!canClose) {
                    return;
                }
                // A tap on the page never leaves after a win; the win goes through the next button
                // and the reward dialog instead.
                if (fightResult.getFightResult() == 1) {
                    return;
                }
                GameUI.showPage(ArenaPage.class);
                showOffer();
            }
        });
    }

    /**
     * Walks the shop offers in order and opens the dialog for the first offer tagged
     * "mission-equip-offer" that the player has active. It skips inactive ones and stops after one
     * is shown. If no offer matches, nothing happens. The item is cast to MissionsItemOfferWidget,
     * so the shop page must hold that widget type under the offer name.
     */
    private void showOffer() {
         final PlayerData playerData = API.get(SaveData.class).get();
         // find arena offer, if available, show the dialog
         Array<ShopData.OfferItemData> offers = GameData.get().getShopData().getOffers();
         for (ShopData.OfferItemData offer : offers) {
             if(offer.getTags().contains("mission-equip-offer")) {
                 if(!playerData.isOfferActive(offer)) continue;

                 // show offer
                 final ShopPage shopPage = GameUI.createOrGetPage(ShopPage.class);
                 final MissionsItemOfferWidget itemById = (MissionsItemOfferWidget) shopPage.getItemById(offer.getName());

                 itemById.showOfferDialogAndFireAnalytics("arena_page", "show");

                 break;
             }
         }
    }

    /**
     * True only when SetUsernameDialog.shouldBeShown() agrees and the player's total fight count
     * is exactly 1. The prompt therefore follows only the very first fight.
     */
    private boolean checkShowUsernameChangeDialog () {
        boolean shouldBeShown = SetUsernameDialog.shouldBeShown();

        if (!shouldBeShown) {
            return false;
        }

        return API.get(SaveData.class).get().persistedAnalyticsData.totalFights == 1;
    }

    @Override
    protected void constructContent (Table content) {
        setHasTopPanel(false);

        // create fight table
        postFightTable = constructPostFightTable();

        // A scale of 1 means normal speed; the actor is added to the page so its actions advance
        // during act().
        speedActor = new Actor();
        speedActor.setScale(1);
        addActor(speedActor);
    }

    private Table constructPostFightTable () {
        winLoseLabel = Labels.make(FontSize.SIZE_60, FontType.BOLD, Color.WHITE);
        winLoseLabel.setAlignment(Align.center);

        ownWidget = new ArenaResultPlayerWidget();
        enemyWidget = new ArenaResultPlayerWidget();

        ownWidget.getCharacterWidget().setOnClick(() -> {
            String gameAccountId = API.get(SaveData.class).getCurrentGameAccount()
                .getGameAccountId();
            PlayerInfoDialog dialog = GameUI.showDialog(PlayerInfoDialog.class);
            dialog.setData(gameAccountId);
        });
        // With fewer than 5 completed fake fights, for example 4, the opponent data is cast to
        // FakeArenaPlayerData and handed over directly. From 5 on, the dialog gets only the
        // opponent's user id.
        enemyWidget.getCharacterWidget().setOnClick(() -> {
            ArenaPlayerData playerArenaData = enemyWidget.getPlayerArenaData();
            int completedFakeArenaFights = API.get(SaveData.class).get().getCompletedFakeArenaFights();
            PlayerInfoDialog dialog = GameUI.getDialog(FightFoeDialog.class);
            if (5 > completedFakeArenaFights) {
                dialog.setData((FakeArenaPlayerData) playerArenaData);
            } else {
                dialog.setData(playerArenaData.getGeneralData().getUserId());
            }
            GameUI.showDialog(FightFoeDialog.class);
        });

        EasyTextButton nextButton = new EasyTextButton(EasyOffsetButton.Style.BLUE_PASTEL_35_25_8_30, GameFont.BOLD_32,
            I18NKeys.NEXT.getKey());
        nextButton.getLabel().setColor(ColorLibrary.WHITE.getColor());
        nextButton.setOnClick(this::nextPressed);

        // Built once here and attached to content in show(), after the scene, so it sits on top
        // and receives the touches.
        overlayTable = constructOverlayTable();


        ILabel vsLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, "VS");

        Table resultsTable = new Table();
        resultsTable.add(ownWidget);
        resultsTable.add(vsLabel);
        resultsTable.add(enemyWidget);

        labelWrapper = new Table();
        // The 540 cap matches the shrink step in onWinLoseAnimationComplete, which scales the
        // wrapper down when its preferred width is larger.
        labelWrapper.add(winLoseLabel).growX().padLeft(5).padRight(5).maxWidth(540f);

        postFightTable = new Table();
        postFightTable.add(labelWrapper).maxWidth(540f).padLeft(5).padRight(5);
        postFightTable.row();
        postFightTable.add(resultsTable).padTop(100f);
        postFightTable.row();
        postFightTable.add(nextButton).size(414f, 178f).padTop(100f);
        return postFightTable;
    }

    /**
     * The table fills its parent and accepts touches, so a touch-down anywhere over the scene
     * counts as a request to speed up.
     */
    private Table constructOverlayTable() {
        Table t = new Table();
        t.setFillParent(true);
        t.bottom().right();
        t.setTouchable(Touchable.enabled);
        t.addListener(new ClickListener(){
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                speedUrged();
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {

            }
        });
        return t;
    }

    /**
     * On a win the reward dialog opens; any other result returns straight to the arena page.
     */
    private void nextPressed() {
        if (fightResult.getFightResult() == 1) {
            GameUI.showDialog(ArenaWinRewardDialog.class);
        } else {
            GameUI.showPage(ArenaPage.class);
        }
    }

    @EventHandler
    public void onPageClosedEvent (PageClosedEvent event) {
        // Only the closing of ChestOpenPage can trigger the pending fame-point grant; every other
        // page close is ignored.
        if (event.getAClass() != ChestOpenPage.class) {
            return;
        }

        if (shouldGiveReward) {
            shouldGiveReward = false;
            //pop the reward
            famePointPayloadTemp.setCurrencyAmount((revenge?10:25));
            famePointPayloadTemp.setSourceActor(GameUI.createOrGetPage(ArenaPage.class).getArenaNameLabel());
            famePointPayloadTemp.setOrigin("fame-points-win");
            famePointPayloadTemp.setOriginType("reward");
            famePointPayloadTemp.silentGrant();
            // After the grant completes, the fame-point task notification state is recomputed.
            famePointPayloadTemp.grantReward(() -> {
                NotificationsManager.updateNotificationState(FamePointTaskNotificationProvider.class);
            });
        }
    }

    @EventHandler
    public void onGameTickEvent (GameTickEvent event) {
        float delta = event.delta;

        // Each game tick advances the fight world by the tick's delta, which the world may scale
        // by the speed multiplier.
        missionWorld.update(delta);
    }

    @Override
    public void show () {
        super.show();

        // Closing is locked again on every show, so a new fight cannot be left until its summary's
        // three-second timer has run.
        canClose = false;

        content.clearChildren();
        // Size 0 with grow lets the wrapper take all free space without its own preferred size
        // driving the layout.
        content.add(sceneWrapper).size(0f).grow();

        // Clearing the wrapper also removes the HP bars, username widgets and bubbles added for
        // the previous fight.
        sceneWrapper.clearChildren();
        missionWorld.getGameObjectActor().setFillParent(true);
        sceneWrapper.addActor(missionWorld.getGameObjectActor());
        missionWorld.setGameActorOffsetToViewport();

        content.addActor(overlayTable);

        AudioManager.controller().postGlobalEvent(2833803249L);

    }

    /**
     * Millisecond timestamps of the last accepted tap and the last decay step; starting at 0 makes
     * the first tap and first decay run at once.
     */
    private long lastUrge = 0;
    private long lastDecrease = 0;
    /**
     * currSpeedMul is the value last pushed to the world. targetSpeedMul is where the latest tween
     * ends, so quick taps stack onto the target instead of onto a half-finished value.
     */
    float currSpeedMul = 1;
    float targetSpeedMul = 1;

    /**
     * Clamps the target to the range 1 to 5. Clearing the actor's actions drops any running tween,
     * so only the newest target animates over 0.2 seconds.
     */
    private void animateMultiplierTo(float val) {
        if(val<1) val = 1;//min 1
        if(val>5) val = 5;//max 5
        targetSpeedMul = val;
        speedActor.clearActions();
        speedActor.addAction(Actions.scaleTo(val, 0.2f));
    }

    private void speedUrged() {
        long ms = API.get(PlatformUtils.class)
            .Misc().currentTimeMillis();

        float sinceClick = (float)(ms-lastUrge)/1000f;
        // Taps under 0.1 seconds after the last accepted one are ignored. Each accepted tap raises
        // the target by 1, for example 1 to 2; a second tap 0.05 seconds later leaves it at 2.
        if(sinceClick>0.1f) {
            lastUrge = ms;
            animateMultiplierTo(targetSpeedMul + 1f);
        }
    }

    @Override
    public void act (float delta) {
        super.act(delta);

        float scaleX = speedActor.getScaleX();
        // The world's time scale is updated only when the tweened scale has actually changed since
        // the last frame.
        if(scaleX!=currSpeedMul) {
            currSpeedMul = scaleX;
            missionWorld.setTimeScaleMultiplier(currSpeedMul);
        }

        long ms = API.get(PlatformUtils.class)
            .Misc().currentTimeMillis();

        float sinceDecrease = (float)(ms-lastDecrease)/1000f;
        // The decay interval shrinks as speed grows: 0.2 seconds at 1x and 0.05 seconds at 4x.
        // Each step lowers the target by 0.3, so fast play falls back quickly without taps. At 1x
        // the step clamps back to 1.
        if(sinceDecrease>(0.2f/currSpeedMul)) {
            lastDecrease = ms;
            animateMultiplierTo(targetSpeedMul - 0.3f);
        }
    }

    public void setLeague (int league) {
        missionWorld.setLeague(league);
    }

    /**
     * Stores the result and the revenge flag, then asks the world to reset and start. Action
     * playback is deferred to the world's start callback, and arena data is refreshed from the
     * backend.
     */
    public void setFromResult (FightSimInput context, FightSimResult responseObject, boolean revenge) {
        this.fightResult = responseObject;
        this.revenge = revenge;

        if (fightResult.getFightResult() == 1) {
            shouldGiveReward = true;
        }

        missionWorld.resetAndStartFight(context, responseObject, new Runnable() {
            @Override
            public void run () {
                playFightActions(responseObject);
            }
        });


        ArenaManager arenaManager = API.get(ArenaManager.class);
        arenaManager.updateFromBackend(false);
    }

    private void playFightActions (FightSimResult result) {
        playNextAction(result);
    }

    /**
     * Consumes the result's action array from the front, so the same FightSimResult cannot be
     * replayed afterwards. Each action's completion callback recurses here, which keeps the
     * actions strictly sequential. Once the list is empty, it fires fight-over and then hands the
     * result to the world.
     */
    private void playNextAction (FightSimResult result) {
        if (result.getActions().isEmpty()) {
            onFightAnimationOver();
            missionWorld.onFightResult(result);
            return;
        }

        final MissionAction action = result.getActions().first();
        result.getActions().removeIndex(0);

        action.execute(missionWorld, new Runnable() {
            @Override
            public void run () {
                playNextAction(result);
            }
        });
    }

    private void onFightAnimationOver() {
        // Posting to the application thread fires the event on a later frame, outside the current
        // action callback stack.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                ArenaFightOverEvent.quickFire((int) fightResult.getFightResult());
            }
        });
    }

    @EventHandler
    public void onArenaFightOver(ArenaFightOverEvent event) {

    }

    /**
     * The id must name a fighter already in the world. The bar follows the fighter at offset (0,
     * 315) and lives in sceneWrapper, so the next show() discards it.
     */
    public void initFighterHPBar (String id, float maxHealth, float health) {
        MissionFighter fighter = missionWorld.getFighters().get(id);
        HPBarWidget bar = new HPBarWidget();
        fighter.setBar(bar);
        bar.bindTo(fighter, 0, 315);

        bar.init(maxHealth, health);
        sceneWrapper.addActor(bar);
    }

    public void initFighterUsernameWidget (String id) {
        MissionFighter missionFighter = missionWorld.getFighters().get(id);
        // Casts the fighter to MissionCharacter, so this only works for character fighters that
        // carry player fight data.
        IPlayerFightData playerFightData = ((MissionCharacter) missionFighter).getPlayerFightData();

        UsernameBindableWidget usernameWidget = new UsernameBindableWidget(GameFont.BOLD_24, Color.WHITE);
        usernameWidget.setUsername(playerFightData.getUsername());
        usernameWidget.bindTo(missionFighter, 0, 375);
        missionFighter.setUsernameWidget(usernameWidget);
        sceneWrapper.addActor(usernameWidget);
    }

    public void initFighterPVPBubbleWidget (String id) {
        MissionFighter missionFighter = missionWorld.getFighters().get(id);
        IPlayerFightData playerFightData = ((MissionCharacter) missionFighter).getPlayerFightData();

        ArenaPVPBubble bubble = new ArenaPVPBubble();
        bubble.setSize(350, 120);
        // A horizontal offset of -175, half the 350 width, centres the bubble over its anchor. It
        // starts hidden until something makes it visible.
        bubble.bindTo(missionFighter, -175, 460);
        bubble.setPlayer(playerFightData);
        bubble.setVisible(false);
        missionFighter.setArenaPVPBubble(bubble);
        sceneWrapper.addActor(bubble);
    }

    public void onWinLoseAnimationComplete (FightSimInput context, FightSimResult responseObject,
                                            GameObject gameObject) {

        Vector2 labelPosition = gameObject.getComponent(TransformComponent.class).worldPosition;

        float fightResult = responseObject.getFightResult();

        if (fightResult == 1) {
            winLoseLabel.setText(I18NKeys.MAD_WIN.getKey());
        } else {
            winLoseLabel.setText(I18NKeys.FAIL.getKey());
        }

        // The fight input maps the local player under "me" and the opponent under "opponent".
        MFighter own = (MFighter) context.getIdMap().get("me");
        MFighter enemy = (MFighter) context.getIdMap().get("opponent");

        int ratingChange = responseObject.getRatingChange();

        ownWidget.set(own, responseObject, ratingChange, true, revenge);
        // The enemy gets the negated rating change, so its widget shows the opposite sign; for
        // example +12 for the player shows -12 for the opponent.
        enemyWidget.set(enemy, responseObject, -ratingChange, false, revenge);

        labelWrapper.pack();

        float prefWidth = labelWrapper.getPrefWidth();
        float v = 1f;
        // A label wider than 540 is shrunk around its horizontal middle (x 270); for example a
        // preferred width of 675 gives a scale of 0.8. Otherwise the scale resets to 1.
        if (prefWidth > 540f) {
            labelWrapper.setTransform(true);
            float height = labelWrapper.getHeight();
            labelWrapper.setOrigin(270f, height / 2f);
            v = 540f/ prefWidth;
        }
        labelWrapper.setScale(v);


        // The world position is copied so the transform component's own vector is not changed by
        // the coordinate conversion.
        Vector2 tempVector = new Vector2(labelPosition);
        content.stageToLocalCoordinates(tempVector);
        postFightTable.pack();

        float labelHeight = winLoseLabel.getHeight();
        // The table is centred on the anchor's x. Its top edge lands at the anchor's y plus half
        // the label height plus 20, so the win/lose label sits roughly centred about 20 units
        // above the anchor.
        postFightTable.setPosition(tempVector.x - postFightTable.getWidth() / 2f, tempVector.y - postFightTable.getHeight() + labelHeight / 2f + 20f);

        content.addActor(postFightTable);

        postFightTable.addAction(Actions.fadeIn(0.3f));

        // Closing unlocks only three seconds after the summary appears, which keeps early taps
        // from skipping it.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run () {
                canClose = true;
            }
        }, 3f);
    }

    public Group getEffectLayer () {
        return this;
    }

    /**
     * Vertical card showing a name, a winner/loser tag, an avatar, a rank row and a fame row;
     * set() refills it for each fight.
     */
    private static class ArenaResultPlayerWidget extends Table {
        private final ILabel usernameLabel;

        private final PlayerCharacterAvatarWidget characterWidget;
        private final ILabel winLoseLabel;
        private final ILabel rankChangeLabel;
        private final ILabel famePointChangeLabel;

        private final Table fameChangeRow;
        /**
         * Kept so the avatar click handler can open player info for the shown opponent.
         */
        private ArenaPlayerData playerArenaData;

        public PlayerCharacterAvatarWidget getCharacterWidget () {
            return characterWidget;
        }

        public ArenaPlayerData getPlayerArenaData () {
            return playerArenaData;
        }

        public ArenaResultPlayerWidget () {
            usernameLabel = Labels.make(GameFont.BOLD_28, Color.WHITE);
            usernameLabel.setAlignment(Align.center);

            characterWidget = new PlayerCharacterAvatarWidget();
            winLoseLabel = Labels.make(GameFont.BOLD_36, Color.WHITE);

            rankChangeLabel = Labels.make(GameFont.BOLD_28, Color.WHITE);
            famePointChangeLabel = Labels.make(GameFont.BOLD_28, Color.WHITE);

            Table rankChangeRow = makeRankChangeRow();
            fameChangeRow = makeFameChangeRow();

            add(usernameLabel);
            row();
            add(winLoseLabel);
            row();
            add(characterWidget).size(154f);
            row();
            add(rankChangeRow).spaceTop(15f).expandX().left().padLeft(12f);
            row();
            add(fameChangeRow).spaceTop(15f).expandX().left().padLeft(12f);
        }

        private Table makeRankChangeRow () {
            Resources resources = API.get(Resources.class);
            Image rankIcon = new Image(resources.getRegion("ui/ui-trophy-icon"));
            rankIcon.setScaling(Scaling.fit);
            rankIcon.setColor(Color.valueOf("#E5AD48"));
            Table rankChangeRow = new Table();
            rankChangeRow.add(rankIcon).size(65f);
            rankChangeRow.add(rankChangeLabel).spaceLeft(10f);
            return rankChangeRow;
        }

        private Table makeFameChangeRow () {
            Resources resources = API.get(Resources.class);
            Image rankIcon = new Image(resources.getRegion("ui/icons/arena/ui-fame-point-icon"));
            rankIcon.setScaling(Scaling.fit);
            Table fameChangeRow = new Table();
            fameChangeRow.add(rankIcon).size(65f);
            fameChangeRow.add(famePointChangeLabel).spaceLeft(10f);
            return fameChangeRow;
        }

        /**
         * The winner tag depends only on the sign of ratingChange, so 0 shows as loser. The fame
         * row is visible only on the player's own card after a win.
         */
        public void set (MFighter fighter, FightSimResult fightSimResult, int ratingChange, boolean amIOwnWidget, boolean revenge) {
            playerArenaData = fighter.getPlayerArenaData();

            final IPlayerFightData pfd = fighter.getPlayerFightData();

            String userName = pfd.getUsername();
            usernameLabel.setText(userName);
            characterWidget.setData(pfd);

            //set win lose label
            setWinLoseLabel(ratingChange > 0);

            // set rank data
            updateRankChangeRow(pfd, ratingChange);

            if (fightSimResult.getFightResult() == 1 && amIOwnWidget) {
                updateFameChangeRow(ratingChange, revenge);
                fameChangeRow.setVisible(true);
            } else {
                fameChangeRow.setVisible(false);
            }
        }

        /**
         * Builds the text as points, a colour tag, then the signed change in brackets: 1200 and
         * +15 give "1200[#96f094] (+15)", while -15 gives "1200[#fe3f3f] (-15)". It reuses the
         * shared MiscUtils.builder2 after resetting its length.
         */
        private void updateRankChangeRow (IPlayerFightData pfd, int ratingChange) {
            int rankPoints = pfd.getRankPoints();
            StringBuilder stringBuilder = MiscUtils.builder2;

            stringBuilder.setLength(0);
            stringBuilder.append(rankPoints);
            if (ratingChange > 0) {
                // color green
                stringBuilder.append("[#96f094]");
            } else {
                // color red
                stringBuilder.append("[#fe3f3f]");
            }
            stringBuilder.append(" (");
            if (ratingChange > 0) {
                stringBuilder.append("+");
            }
            stringBuilder.append(ratingChange).append(")");

            rankChangeLabel.setText(stringBuilder);
        }

        /**
         * Shows the fame-point bank balance read at display time, then the fixed reward: "(+25)",
         * or "(+10)" for revenge. The colour tag follows the sign of ratingChange, so a bank of
         * 340 on a revenge win reads "340[#96f094] (+10)".
         */
        private void updateFameChangeRow (int ratingChange, boolean revenge) {
            int amount = API.get(SaveData.class).get().getMissionsData().getBank().getAmount(CustomCurrency.FAME_POINTS);
            StringBuilder stringBuilder = MiscUtils.builder2;

            stringBuilder.setLength(0);
            stringBuilder.append(amount);
            if (ratingChange > 0) {
                // color green
                stringBuilder.append("[#96f094]");
            } else {
                // color red
                stringBuilder.append("[#fe3f3f]");
            }
            stringBuilder.append(" (");

            int reward = 25;
            if (revenge) {
                reward = 10;
            }
            stringBuilder.append("+").append(reward);
            stringBuilder.append(")");

            famePointChangeLabel.setText(stringBuilder);
        }

        /**
         * Green with the winner key, otherwise red with the loser key; these are the same two
         * colours the change rows use.
         */
        private void setWinLoseLabel (boolean winner) {
            if (winner) {
                winLoseLabel.setColor(Color.valueOf("#96f094"));
                winLoseLabel.setText(I18NKeys.WINNER.getKey());
            } else {
                winLoseLabel.setColor(Color.valueOf("#fe3f3f"));
                winLoseLabel.setText(I18NKeys.LOSER.getKey());
            }
        }
    }
}
