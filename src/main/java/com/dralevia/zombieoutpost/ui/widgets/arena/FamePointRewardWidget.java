/*
 * A card for one fame point reward tier. It shows the first reward of the tier's payload with its
 * count, the fame point threshold, a tier name derived from the tier's position, and one of three
 * states in a shared cell. setReward must be called first, because it sets the points key that
 * refreshAvailability, the claim button and the reward lookup all use. refreshAvailability resets
 * the state view and picks claimed, claimable or locked from the save data. The lazily created
 * claim button records the claim, refreshes the card, pulses the reward and updates the fame
 * points notification state.
 */
package com.dralevia.zombieoutpost.ui.widgets.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.PetPayload;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.arena.FamePointsRewardsNotificationProvider;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.PressableTable;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyTextButton;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.CurrencyWidget;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

public class FamePointRewardWidget extends Table {
    /** The stages of famepoint rewards, defining bundled naming (first stage is the bundle of first 5 ...etc) */
    private static final int[] namingStages = {5, 7, 6, 5, 4, 1};
    /**
     * Pressable frame around the reward icon. setReward sets its click action by reward type, the
     * claim animation scales it, and it is the payload's source actor.
     */
    private final PressableTable rewardContainer;
    private final Image icon;
    private final ILabel countLabel;
    private final ILabel nameLabel;
    private final Image checkMarkIcon;
    private final CurrencyWidget costWidget;
    /**
     * Shared slot on the lower right that holds either the claim button or the checkmark;
     * refreshAvailability empties it before choosing.
     */
    private final Cell<?> stateViewCell;
    /**
     * Created the first time the card becomes claimable and reused after that.
     */
    private EasyTextButton claimButton;
    /**
     * This tier's fame point threshold, which is also the key into the fame point reward data.
     */
    private int points;
    /**
     * Fill-parent overlay laid over the whole card in the locked state; created on first use.
     */
    private Table lockedLayer;

    public FamePointRewardWidget() {
        setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#cdcfd0")));

        BorderedTable rewardTable = new BorderedTable(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#9280a3")), Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#78648a")));
        rewardTable.setPressedScale(1f);

        Table cornerRewardFrame = new Table();
        cornerRewardFrame.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#d6dce2")));

        rewardContainer = new PressableTable();
        rewardContainer.pad(12);
        rewardContainer.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#6b7985")));
        rewardContainer.add(cornerRewardFrame).grow();

        icon = new Image();
        icon.setScaling(Scaling.fit);

        rewardTable.pad(25, 30, 20, 35);

        countLabel = Labels.make(GameFont.STROKED_28);

        nameLabel = Labels.make(GameFont.BOLD_36, ColorLibrary.WHITE.getColor(), I18NKeys.ARENA_MASTER_N.getKey());

        Drawable checkmarkDrawable = Resources.getDrawable("ui/ui-checkmark-stroke", Color.valueOf("#7ed97b"));

        checkMarkIcon = new Image(checkmarkDrawable, Scaling.fit);

        Table countYWrapper = new Table();
        countYWrapper.setFillParent(true);
        // A fill-parent wrapper lets the count sit in the frame's bottom-right corner, on top of
        // the icon.
        countYWrapper.add(countLabel).expand().right().bottom().pad(15);

        cornerRewardFrame.add(icon).size(158);
        cornerRewardFrame.addActor(countYWrapper);

        costWidget = new CurrencyWidget(GameFont.BOLD_24);
        costWidget.setTextColor(Color.valueOf("#3e3634"));
        costWidget.setIconDrawable(Resources.getDrawable("ui/icons/arena/ui-fame-point-icon"));
        costWidget.getIcon().setSize(101, 101);
        costWidget.setIconOffset(0, 15);

        Table lowerSegment = new Table();

        lowerSegment.add(costWidget).expandX().left().width(250);


        stateViewCell = lowerSegment.add().expandX().right().height(133);

        Table leftSegment = new Table();

        leftSegment.add(nameLabel).expand().top().left();
        leftSegment.row();
        leftSegment.add(lowerSegment).expandX().growX().bottom();

        rewardTable.add(leftSegment).grow();
        rewardTable.add(rewardContainer).size(250, 250).spaceLeft(38);


        pad(10);
        add(rewardTable).grow();
    }

    private void initClaimButton() {
        claimButton = new EasyTextButton(EasyOffsetButton.Style.GREEN_PASTEL_35_25_8_30, GameFont.BOLD_28, I18NKeys.CLAIM_CAMEL.getKey());
        claimButton.setEnabledLabelColor(Color.valueOf("#5e8b4b"));
        claimButton.setOffset(23);
        claimButton.getLabelCell().pad(0);
        claimButton.setOnClick(() -> {
            SaveData saveData = API.get(SaveData.class);
            // After the claim is recorded, points is in the claimed set, so refreshAvailability
            // switches the cell to the checkmark.
            saveData.get().getMissionsData().getFamePointsSaveData().claimFamePointReward(points);
            refreshAvailability();
            animate();

            // Notification state is computed again after the claim so the badge reflects the new
            // claimed set.
            NotificationsManager.updateNotificationState(FamePointsRewardsNotificationProvider.class);
        });

        NotificationWidget notificationWidget = new NotificationWidget(40);
        claimButton.addNotificationWidget(notificationWidget);
        claimButton.setNotificationAlignment(18);
        // The badge is shown as soon as the button exists, since the button is only created for a
        // claimable tier.
        claimButton.showNotification();

        GameData gameData = GameData.get();
        // Uses points as it is at creation time; because the button is reused, the source actor is
        // set only once.
        RewardPayload rewardPayload = gameData.getFamePointRewardData().get(points);
        rewardPayload.setSourceActor(rewardContainer);
    }

    private void animate() {
        float scaleUp = 0.8f;
        float downTime = 0f;
        float upTime = 0.2f;
        MiscUtils.boinkActor(rewardContainer, scaleUp, downTime, upTime, false);
    }


    private void initLockedLayer() {
        lockedLayer = new Table();
        lockedLayer.setFillParent(true);
        lockedLayer.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("10101040")));
    }

    private void setClaimableState() {
        if (claimButton == null) {
            initClaimButton();
        }
        stateViewCell.setActor(claimButton).minWidth(275);
    }

    private void setLockedState() {
        if (lockedLayer == null) {
            initLockedLayer();
        }
        // refreshAvailability removes the overlay first, so it is added once and drawn over the
        // other children.
        addActor(lockedLayer);
    }

    private void setClaimedState() {
        stateViewCell.setActor(checkMarkIcon).width(120);
    }

    public void refreshAvailability() {
        SaveData saveData = API.get(SaveData.class);
        MissionsSaveData missionsData = saveData.get().getMissionsData();
        ObjectSet<Integer> claimedFamePointRewards = missionsData.getFamePointsSaveData().getClaimedFamePointRewards();
        CustomCurrencyBank bank = missionsData.getBank();

        if (lockedLayer != null) {
            // Resetting both the overlay and the cell lets this method run repeatedly without
            // leftover views from the previous state.
            lockedLayer.remove();
        }

        stateViewCell.setActor(null);

        // Claimed is checked first, so a claimed tier shows the checkmark even when the balance
        // still covers it. Example: with threshold 500 and balance 620, an unclaimed tier shows
        // the claim button; with balance 400 it is locked.
        if (claimedFamePointRewards.contains(points)) {
            setClaimedState();
        } else if (bank.getAmount(CustomCurrency.FAME_POINTS) >= points) {
            setClaimableState();
        } else {
            setLockedState();
        }
    }

    public void setReward(int points) {
        this.points = points;

        GameData gameData = GameData.get();
        OrderedMap<Integer, RewardPayload> famePointRewardData = gameData.getFamePointRewardData();
        RewardPayload rewardPayload = famePointRewardData.get(points);

        // Only the first reward of the payload is displayed and wired to the click.
        ARewardPayload firstReward = rewardPayload.getRewards().first();

        countLabel.setText("x" + firstReward.getCount());

        // Pets get a fixed icon, and no click action is set for them here.
        if (firstReward instanceof PetPayload) {

            icon.setDrawable(Resources.getDrawable("ui/icons/arena/ui-arena-mystic-marauder-bordered"));
        } else if (firstReward instanceof ChestPayload) {
            rewardContainer.setOnClick(UIUtils.getOnChestClickRunnable(rewardContainer, (ChestPayload) firstReward, false));
            icon.setDrawable(UIUtils.getBorderedDrawable(firstReward));
        } else {
            rewardContainer.setOnClick(UIUtils.getToastForReward(rewardContainer, firstReward));
            icon.setDrawable(UIUtils.getBorderedDrawable(firstReward));
        }

        costWidget.setCount(points);

        // Position of this threshold among the ordered reward keys, which drives the tier name.
        int index = famePointRewardData.orderedKeys().indexOf(points, false);
        int namingIndexBlock = 0;
        int lastBlockIndex = 0;

        // Subtracts stage sizes until the remaining index falls inside a stage. Example: index 7
        // is not below 5, so it becomes 2 with block 1; 2 is below 7, so the position within that
        // block is 2.
        for (int i : namingStages) {
            if (index < i) {
                lastBlockIndex = index;
                break;
            } else {
                index -= i;
                namingIndexBlock++;
            }
        }

        // Both values become 1-based. Example: index 7 gives 2-3, and index 0 gives 1-1.
        namingIndexBlock += 1;
        lastBlockIndex += 1;

        // The label's localized text takes this block-position string as its argument.
        nameLabel.format(namingIndexBlock + "-" + lastBlockIndex);
    }

}
