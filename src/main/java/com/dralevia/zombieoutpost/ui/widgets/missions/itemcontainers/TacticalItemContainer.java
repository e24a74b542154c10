/*
 * Shows one tactical item as a mission item card, with a level label, a vertical star widget and a
 * small progress bar on top, a lock layer and a corner notification badge. It is filled either
 * from a player-owned MTacticalItem (enhancement progress, level, rarity) or from static
 * TacticalItemData (zero progress, rarity, icon). Both setData overloads end in
 * updateNotificationStatus. That call shows the badge only when showNotification is set and either
 * an enhancement is affordable or the owned, unequipped item has a rarity the equip provider
 * suggests. setShowNotification only stores the flag, and the badge changes on the next
 * updateNotificationStatus call.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MTacticalItem;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.tacticals.EquipTacticalsNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.StarWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.BorderedLabeledProgressBar;

import java.util.Comparator;

public class TacticalItemContainer extends MissionItemContainer<MTacticalItem> {
    /**
     * Orders containers by the rarity of the static data found under each container's saved item
     * name. The map is read once, when this static comparator is built during class
     * initialization, so game data must already be loaded by then.
     */
    public static final Comparator<TacticalItemContainer> tacticalItemContainerComparator = new Comparator<TacticalItemContainer>() {

        final ObjectMap<String, TacticalItemData> tacticalsItemMap = GameData.get().getMissionGameData().getTacticalsItemMap();

        @Override
        public int compare(TacticalItemContainer itemContainer1, TacticalItemContainer itemContainer2) {
            TacticalItemData data1 = tacticalsItemMap.get(itemContainer1.getItemSaveData().getName());
            TacticalItemData data2 = tacticalsItemMap.get(itemContainer2.getItemSaveData().getName());

            return MissionsManager.Tacticals.ITEM_DATA_RARITY_SORTER.compare(data1, data2);
        }
    };

    private BorderedLabeledProgressBar progressBar;
    private NotificationWidget.Wrapper notificationWrapper;
    /**
     * Master switch for the badge; it stays false until setShowNotification(true) and a later
     * status update.
     */
    private boolean showNotification;
    /**
     * True when the owned quantity covers the next enhancement cost and the item is not maxed;
     * setProgress recomputes it.
     */
    private boolean showEnhanceNotification;
    private TacticalItemData itemData;
    private MRarity rarity;
    /**
     * Set only by the MTacticalItem overload; when it is non-null, the container is treated as
     * bound to an owned item.
     */
    private MTacticalItem mItemData;

    public TacticalItemData getItemData() {
        return itemData;
    }

    public BorderedLabeledProgressBar getProgressBar() {
        return progressBar;
    }

    public NotificationWidget.Wrapper getNotificationWrapper() {
        return notificationWrapper;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public TacticalItemContainer() {
        initNotification();
    }

    @Override
    protected void constructOverlay(Table overlay) {
        levelLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), I18NKeys.LV_N.getKey());
        starWidget = StarWidget.MAKE_VERTICAL();
        progressBar = BorderedLabeledProgressBar.MAKE_SMALL_GRAY_BLUE();

        // The first row puts the level label top-left and the stars top-right; the progress bar in
        // the second row spans both columns.
        overlay.add(levelLabel).expand().left().top().padTop(3).padLeft(13);
        overlay.add(starWidget).expand().right().top().padTop(13).padRight(13);
        overlay.row();
        overlay.add(progressBar).height(40).colspan(2).growX().padBottom(15).padLeft(13).padRight(13);
    }

    @Override
    protected void initLockedLayer(Table lockedLayer) {
        Image lockIcon = new Image(Resources.getDrawable("ui/ui-lock"), Scaling.fit);

        lockedLayer.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("10101070")));

        lockedLayer.add(lockIcon).size(62, 84).expand().top().left();
    }

    /**
     * The badge is anchored bottom-right and shifted 10 on x; the wrapper is attached only by
     * showNotification.
     */
    protected void initNotification() {
         notificationWrapper = new NotificationWidget.Wrapper();
         notificationWrapper.setNotificationAlignment(Align.bottomRight);
         notificationWrapper.setNotificationOffsetX(10);
    }

    @Override
    public void setData(MTacticalItem data) {
        super.setData(data);
        if (data == null) return;
        rarity = data.getRarity();
        mItemData = data;
        // A maxed item shows a full bar and never offers enhancement. Otherwise the bar shows
        // quantity against the cost for the current level: quantity 3 with cost 5 gives 3/5 and no
        // enhance badge, while quantity 5 raises it.
        if (MissionBalance.Tacticals.tacticalReachedMaxEnhancement(data)) {
            progressBar.setMaxed();
            showEnhanceNotification = false;
        } else {
            setProgress(data.getQuantity().getAsInt(), MissionBalance.Tacticals.getTacticalEnhancementCost(data));
        }

        setLevel(data.getEnhancementCount());
        setRarity(data.getRarity());
        updateNotificationStatus();
    }

    public void setData(TacticalItemData itemData) {
        if (itemData == null) return;
        this.itemData = itemData;
        MRarity rarity = this.rarity = itemData.getRarity();

        // Static data has no owned quantity, so the bar shows 0 of the base enhancement cost.
        setProgress(0, MissionBalance.Tacticals.getTacticalEnhancementCost(0));

        setRarity(rarity);
        setIcon(itemData.getIcon());
        updateNotificationStatus();
    }

    public void setProgress(int progress, int maxProgress) {
        progressBar.setProgress(progress, maxProgress);
        // The maxed check uses mItemData, not the passed numbers, so a maxed item gets no enhance
        // badge even when progress >= maxProgress.
        if (mItemData != null && MissionBalance.Tacticals.tacticalReachedMaxEnhancement(mItemData)) {
            showEnhanceNotification = false;
        } else {
            showEnhanceNotification = progress >= maxProgress;
        }
    }

    public void updateNotificationStatus() {
        EquipTacticalsNotificationProvider notification = NotificationsManager.getNotification(EquipTacticalsNotificationProvider.class);
        // True when the rarity ordinal is absent from the suggested set. rarity is dereferenced
        // here, so one of the setData overloads must have run first.
        boolean rareEnoughOnLootScreen = !notification.getRaritiesSuggestedToEquip().contains(rarity.getRarity().ordinal());


        boolean isContainerForEquippedTactical = false;
        if (mItemData != null) {
            isContainerForEquippedTactical = MissionsManager.Tacticals.isTacticalEquipped(mItemData);
        }

        // only containers bound to a player item can suggest equipping
        boolean rareEnoughOnEquippedTactical = mItemData != null && !rareEnoughOnLootScreen && !isContainerForEquippedTactical;

        // Example: with the flag on, a not-yet-affordable item of a suggested rarity that is owned
        // but unequipped still shows the badge; the same item when equipped, or when only static
        // data is set, hides it.
        if (showNotification && (showEnhanceNotification || rareEnoughOnEquippedTactical)) {
            showNotification(notification.getPriority());
        } else {
            hideNotification();
        }
    }

    private void showNotification(INotificationProvider.Priority priority) {
        // The inner widget is created on first display only; later calls reuse it and re-attach
        // the wrapper.
        if (notificationWrapper.getNotificationWidget() == null) notificationWrapper.addNotificationWidget();
        notificationWrapper.setPriority(priority);
        addActor(notificationWrapper);
    }

    public void hideNotification() {
        notificationWrapper.remove();
    }

    @Override
    public void setLocked(boolean locked) {
        super.setLocked(locked);
        // The level label is hidden while locked so only the lock layer reads.
        levelLabel.setVisible(!locked);
    }

    @Override
    public void setEmpty() {
        super.setEmpty();
    }

}
