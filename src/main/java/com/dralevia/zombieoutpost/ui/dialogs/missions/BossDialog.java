/*
 * Shows a boss enemy's name, level step, power, stats and spine animation, together with the free
 * and premium reward chests for the next win and either a fight button or a fatigue cooldown view.
 * setData must run before show: it fills the labels and chests and computes the cooldown length
 * and the ad-skip amount that show, the inner progress button and the skip callback all read. The
 * cooldown is measured from the last tired time stored in the missions save data. The ad skip
 * works by moving that stored time earlier. The inner progress button polls that time every frame
 * and switches the dialog back to the fight view once the cooldown has run out.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MissionEnemyData;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.AdSkipButton;
import com.dralevia.zombieoutpost.ui.buttons.TextButtonWithOffset;
import com.dralevia.zombieoutpost.ui.dialogs.AFighterInfoDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionEnemy;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionLootDropDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionWinRewardDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionsPage;
import com.dralevia.zombieoutpost.ui.widgets.chest.ChestContainer;
import com.dralevia.zombieoutpost.ui.widgets.extracontent.ExtraContentWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBar;

import java.util.Locale;

public class BossDialog extends AFighterInfoDialog {

    private ChestContainer freeChestContainer;
    private ChestContainer rwChestContainer;
    private DummyFightProgressButton dummyFightProgressButton;
    private TextButtonWithOffset fightButton;
    private Cell<TextButtonWithOffset> fightButtonCell;
    private Cell<?> skipAdButtonCell;
    /**
     * Callback supplied by setData and run when the fight button is clicked, so setData has to be
     * called before any click.
     */
    private Runnable onFight;

    private SpineActor spineActor;
    /**
     * How far one ad skip moves the tired timestamp back, in milliseconds, derived from
     * maxCooldownDurationInSeconds by updateCooldownSkipAmount.
     */
    private long cooldownSkipDurationInMills;
    /**
     * Cooldown length in seconds, recomputed on every setData from remote config and the win
     * count.
     */
    private long maxCooldownDurationInSeconds;
    private AdSkipButton adSkipButton;

    public TextButtonWithOffset getFightButton() {
        return fightButton;
    }

    @Override
    protected void constructContent(Table content) {
        super.constructContent(content);

        Table rewardsSegment = constructRewardsSegment();
        Table fightSegment = constructFightSegment();

        content.row();
        content.add(rewardsSegment)
                .growX()
                .height(276)
                .spaceTop(36)
                .width(1250);
        content.row();
        content.add(fightSegment)
                .growX()
                .minHeight(200)
                .padTop(30)
                .padBottom(30);
    }

    @Override
    protected Table constructPlayerViewSegment() {
        // The spine actor is added with addActor rather than as a cell, so its fixed position and
        // size are absolute inside imageTable and are not laid out by the table.
        spineActor = new SpineActor();
        spineActor.setPosition(220, 20);
        spineActor.setSize(230, 230);

        // The border image fills its parent and is added before the spine actor, so it is drawn
        // over the colored background but under the zombie.
        Image bgImage = new Image(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#514946")));
        bgImage.setFillParent(true);

        Table imageTable = new Table();
        imageTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#ae9d90")));
        imageTable.pad(8);
        imageTable.addActor(bgImage);
        imageTable.addActor(spineActor);
        return imageTable;
    }

    /**
     * Takes the remote config value plus 30 seconds per win, capped at 1800 seconds; if the remote
     * value were 600 and wins were 10, the result is 600 + 300 = 900, and at 40 wins 600 + 1200 =
     * 1800 hits the cap.
     */
    private void updateCooldownDuration() {
        MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
        // Add 30 sec to the max timer value for every win, but make sure it's not longer than 30 min
        maxCooldownDurationInSeconds = Math.min(API.get(PlatformUtils.class).Firebase().getRCInt("boss_fight_cooldown") + missionsData.getWinsCount() * 30, 60 * 30);
    }

    private void updateCooldownSkipAmount() {
        // One skip is a third of the cooldown but never under five minutes: 900 s gives
        // max(300000, 300000) = 300000 ms, and 1800 s gives max(600000, 300000) = 600000 ms.
        cooldownSkipDurationInMills = Math.max((maxCooldownDurationInSeconds * 1000) / 3, 5 * 60000);
    }

    @Override
    protected void setTitle(String title) {
        // Uppercasing with a fixed English locale keeps the result the same whatever the device
        // locale is.
        super.setTitle(title.toUpperCase(Locale.ENGLISH));
    }

    public void setData(MissionEnemyData enemyData, Runnable onFight) {
        this.onFight = onFight;

        setZombie(enemyData);
        setStats(enemyData.getStatMap());
        setRewards();

        // The order matters, because the skip amount is derived from the freshly computed maximum
        // cooldown.
        updateCooldownDuration();
        updateCooldownSkipAmount();
    }

    private void setZombie(MissionEnemyData enemyData) {
        String name = enemyData.getName();
        titleLabel.setText(name);

        // The level text shown for the boss depends only on how many missions have been won, not
        // on the enemy data.
        String bossLevelStep = GameData.get().getMissionGameData().getBossLevelStep(API.get(SaveData.class).get().getMissionsData().getWinsCount());

        playerLvlLabel.setText(bossLevelStep);

        powerWidget.setCountLabelColor(Color.valueOf("#519f4f"));
        MissionsManager missionsManager = API.get(MissionsManager.class);
        float missionPower = missionsManager.calculatePower(enemyData.getStatMap());
        // Power is truncated to an int before abbreviation, so fractional power is dropped.
        powerWidget.setCount(MiscUtils.numberToAbbreviation((int) missionPower).toString());
        playerInfoWrapperCell.padTop(0);
        pointWidget.setText(I18NKeys.NOT_AVAILABLE);
        rankWidget.setText(I18NKeys.NOT_AVAILABLE);

        float playerPower = missionsManager.calculatePower();
        // The power count starts green and turns red only when the boss is strictly stronger than
        // the player; equal power stays green.
        if (missionPower > playerPower) {
            powerWidget.setCountLabelColor(Color.valueOf("#fd6c67"));
        }

        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setFromAssetRepository("zombie-mission");
        // The skin is picked from the current win count, the same source show uses to reset it.
        spineActor.getSkeleton().setSkin(MissionEnemy.getSkinForWinCount());
        spineActor.setScale(250);
        spineActor.playAnimation("idle");
    }

    @Override
    public void show() {
        // The skin, slots and idle animation are reset on every show, so state left from a
        // previous showing is not carried over.
        spineActor.getSkeleton().setSkin(MissionEnemy.getSkinForWinCount());
        spineActor.getSkeleton().setSlotsToSetupPose();
        spineActor.playAnimation("idle");

        MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
        long lastTiredTime = missionsData.getLastTiredTime();

        // Seconds since the player last became tired; the cooldown view is chosen only while some
        // of maxCooldownDurationInSeconds is still left.
        float delta = (API.get(PlatformUtils.class).Misc().currentTimeMillis() - lastTiredTime) / 1000f;
        if (maxCooldownDurationInSeconds - delta > 0) {
            setCooldownView();
        } else {
            setFightView();
        }

        MissionsPage missionsPage = GameUI.createOrGetPage(MissionsPage.class);
        MissionsManager missionsManager = API.get(MissionsManager.class);
        // The fight button is disabled while loot is being handed out, a mission fight is running
        // or the loot drop dialog is open. This is checked even when the cooldown view hides the
        // button.
        if (missionsManager.isLootInProgress() || missionsPage.isFighting() || GameUI.getDialog(MissionLootDropDialog.class).isShown()) {
            fightButton.disable();
        } else {
            fightButton.enable();
        }

        super.show();
    }

    private Table constructRewardsSegment() {
        ILabel rewardsLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.WHITE.getColor(), I18NKeys.REWARDS_UPPERCASE.getKey());
        // The first container shows the free chest and the second the premium one; both are filled
        // by setRewards.
        freeChestContainer = new ChestContainer();
        rwChestContainer = new ChestContainer();

        ILabel orLabel = Labels.make(GameFont.BOLD_40, ColorLibrary.WHITE.getColor(), MiscUtils.keyToUpperCase(I18NKeys.OR.getKey()));

        Table rewardsContainer = new Table();
        rewardsContainer.defaults().spaceLeft(75);
        rewardsContainer.add(freeChestContainer).size(186);
        rewardsContainer.add(orLabel);
        rewardsContainer.add(rwChestContainer).size(186);

        Table segmentRoot = new Table();
        segmentRoot.pad(10, 10, 20, 10);
        segmentRoot.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#ae9e91")));
        segmentRoot.add(rewardsLabel);
        segmentRoot.row();
        segmentRoot.add(rewardsContainer).growX();
        return segmentRoot;
    }

    private Table constructFightSegment() {
        dummyFightProgressButton = new DummyFightProgressButton();

        fightButton = WidgetLibrary.GREEN_BUTTON_WITH_OFFSET(I18NKeys.FIGHT_EXCLAMATION.getKey());
        fightButton.setOffset(37);

        adSkipButton = new AdSkipButton();

        // A skip moves the stored tired time earlier by the skip amount, so the elapsed time
        // computed in updateTimer grows by the same amount on the next frame.
        adSkipButton.setSkip(() -> {
            MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
            missionsData.setLastTiredTime(missionsData.getLastTiredTime() - cooldownSkipDurationInMills);
        });

        Table segmentRoot = new Table();
        segmentRoot.defaults().space(24).minHeight(210).expandY().bottom();

        // These two cells are the slots that setFightView and setCooldownView swap actors into;
        // the skip cell starts empty.
        fightButtonCell = segmentRoot.add(fightButton).minWidth(520).top().growY();
        skipAdButtonCell = segmentRoot.add().spaceLeft(20).top().growY();

        // The callback runs before the dialog hides itself.
        fightButton.setOnClick(() -> {
            onFight.run();
            hide();
        });

        return segmentRoot;
    }

    private void setCooldownView() {
        // Below 7 wins the cooldown is never shown, even when the timer has not run out.
        if (API.get(SaveData.class).get().getMissionsData().getWinsCount() < 7) {
            // no cooldown view below 7 wins
            setFightView();
            return;
        }

        dummyFightProgressButton.setDefaults();
        // The progress button takes the fight button's cell, and the ad skip button fills the
        // second cell with a minimum width of 400.
        fightButtonCell.setActor(dummyFightProgressButton);
        skipAdButtonCell.setActor(adSkipButton).minWidth(400);
        MiscUtils.boinkActor(adSkipButton, 0.5f, 0.1f, 0.25F, true);
    }

    private void setFightView() {
        // Clearing the skip cell and setting its width to 0 removes its space, so the fight button
        // fills the row.
        skipAdButtonCell.setActor(null).width(0);
        fightButtonCell.setActor(fightButton);

        MiscUtils.boinkActor(fightButton, 0.5f, 0.0f, 0.25F, true);
    }

    private void setStats(ObjectFloatMap<MStat> stats) {
        playerStatsWidget.updateFrom(stats);
        updateStatBadges(stats);
    }

    private void setRewards() {
        SaveData saveData = API.get(SaveData.class);
        MissionsSaveData missionsData = saveData.get().getMissionsData();
        // The rewards are those for winning this fight, so the chest names are looked up for the
        // win count after it.
        int nextWinCount = missionsData.getWinsCount() + 1;
        String rewardChestName = MissionWinRewardDialog.getRewardChestName(false, nextWinCount);
        String premiumChestName = MissionWinRewardDialog.getRewardChestName(true, nextWinCount);
        freeChestContainer.setChest(rewardChestName);
        rwChestContainer.setChest(premiumChestName);
    }

    /**
     * Left empty so that the boss dialog adds no equipment container.
     */
    @Override
    protected void addEquipContainer() {
    }

    private void onTimerFinished() {
        setFightView();
    }

    @Override
    protected ExtraContentWidget getExtraContent() {
        // No extra content is shown until the player's global level reaches 3.
        if (((PlayerData) API.get(SaveData.class).get()).globalLevel < 3) return null;
        return GameUI.get().getSubscribeExtraWidget("boss_dialog");
    }

    public class DummyFightProgressButton extends Table {

        private final ProgressBar topProgress;
        private final ProgressBar bottomProgress;

        private final ILabel fightLabel;
        private final ILabel timerLabel;
        /**
         * Set once the countdown has ended so act stops polling; setDefaults clears it each time
         * the cooldown view is shown.
         */
        private boolean timerFinished;

        public DummyFightProgressButton() {
            final Label fatigueLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.AMERICANO.getColor(),
                    I18NKeys.YOURE_TIRED.getKey());

            fatigueLabel.setWrap(true);
            fatigueLabel.setAlignment(Align.center);

            topProgress = new ProgressBar("ui/ui-gray-button", "ui/ui-green-button", Color.WHITE, Color.WHITE);
            bottomProgress = new ProgressBar("ui/ui-white-squircle-40", "ui/ui-white-squircle-40", ColorLibrary.OLD_SILVER.getColor(), ColorLibrary.MAY_GREEN.getColor());
            Table progressContainer = new Table();
            progressContainer.setFillParent(true);
            progressContainer.add(topProgress).grow().padBottom(37);

            fightLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, ColorLibrary.WHITE.getColor(), I18NKeys.FIGHT_EXCLAMATION.getKey());
            timerLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.WHITE.getColor(), I18NKeys.N_LEFT.getKey());
            
            topProgress.pad(10);
            topProgress.add(fightLabel);
            topProgress.row();
            topProgress.add(timerLabel);
            // Both bars use a maximum of 1, so updateTimer passes the elapsed fraction directly.
            topProgress.setMaxProgress(1);
            bottomProgress.setMaxProgress(1);


            // The bottom bar is drawn first, and the top bar with the labels is layered over it.
            Stack stack = new Stack();
            stack.add(bottomProgress);
            stack.add(progressContainer);

            add(fatigueLabel)
                    .expandY().bottom().width(450).top();

            row();
            add(stack)
                    .minHeight(210)
                    .growX();

        }

        @Override
        public void act(float delta) {
            super.act(delta);

            // Once the timer has finished, the outer dialog is not switched to the fight view
            // again on later frames.
            if (!timerFinished) {
                updateTimer();
            }
        }

        private void onTimerFinished() {
            // The flag is set before the view switch so the next act call does no further work.
            timerFinished = true;
            setFightView();
        }

        private void updateTimer() {
            SaveData saveData = API.get(SaveData.class);
            MissionsSaveData missionsData = saveData.get().getMissionsData();
            long lastTiredTime = missionsData.getLastTiredTime();

            float delta = (API.get(PlatformUtils.class).Misc().currentTimeMillis() - lastTiredTime) / 1000f;
            // Seconds still left. For example, a 900 s cooldown with 300 s elapsed leaves 600,
            // giving progress 1 - 600/900 ≈ 0.33.
            float left = maxCooldownDurationInSeconds - delta;
            if (left > 0) {
                // There is still time left
                float progress = 1 - (left / maxCooldownDurationInSeconds);
                topProgress.setCurrentProgress(progress);
                bottomProgress.setCurrentProgress(progress);

                // Truncates fractional seconds, so 599.7 shows as 599.
                int remainingTime = (int) left;

                timerLabel.format(MiscUtils.formatSeconds(remainingTime));
                // The skip button gets the remaining time and the skip amount, both in whole
                // seconds.
                adSkipButton.reEvaluateText(remainingTime, (int) (cooldownSkipDurationInMills / 1000f));
            } else {
                // cooldown is over
                onTimerFinished();
            }

        }

        /**
         * Must be called before the button is shown again, otherwise a finished timer would stay
         * frozen.
         */
        public void setDefaults() {
            timerFinished = false;
        }
    }
}
