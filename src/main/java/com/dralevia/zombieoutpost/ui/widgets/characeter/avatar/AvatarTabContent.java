/*
 * Shows every avatar from the game data as a scrollable grid of pooled tiles and drives a bottom
 * panel for the one being previewed. refreshTab rebuilds the tiles in sorted order and then calls
 * reEvaluate, which sets the panel actor and the tile views from two values:
 * currentSelectedAvatar, the tile last clicked, and the avatar stored in save data, the equipped
 * one. Clicking a tile previews it, clears its new-unlock badge and re-runs reEvaluate. The equip
 * button writes the choice through MissionsManager and then previews that avatar again.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.AvatarData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.missions.AvatarUnlockEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ItemOriginInfoDialogAttachmentManager;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.cosmetics.AvatarNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.BottomPanelGoToRow;
import com.dralevia.zombieoutpost.ui.dialogs.missions.CosmeticsPage;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class AvatarTabContent extends AAvatarSelectPageTabContent {

    private final static int PANEL_BUTTON_PAD_RIGHT = 300;
    /**
     * Every instance shares this as scratch space for sorting; refreshTab clears it before each
     * fill, so its contents only hold during one rebuild.
     */
    private static final Array<AvatarData> tempArray = new Array<>();

    /**
     * Maps avatar name to its tile in display order; tiles are looked up here when views or
     * notification badges change.
     */
    private OrderedMap<String, AvatarCosmeticsWidget> allWidgets = new OrderedMap<>();
    private GetFromEventRow eventRow = new GetFromEventRow();
    private BottomPanelGoToRow goToRowButton = new BottomPanelGoToRow();
    private final CosmeticsBottomPanelButton equipButton;
    private final ILabel unlockTextLabel;
    private final ILabel lockedLabel;

    private Cell<?> bottomPanelCell;
    private WidgetsContainer<AvatarCosmeticsWidget> avatarWidgetContainer;
    /**
     * Name of the avatar being previewed, which may differ from the equipped one held in save
     * data.
     */
    private String currentSelectedAvatar;

    public AvatarTabContent() {
        bottomPanelButtons = new Table();
        equipButton = new CosmeticsBottomPanelButton();

        equipButton.setOnClick(() -> {
            equipAvatar(currentSelectedAvatar);
        });

        unlockTextLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.WHITE.getColor(), I18NKeys.AVATAR_UNLOCK_HINT.getKey());
        unlockTextLabel.setAlignment(Align.center);
        unlockTextLabel.setWrap(true);

        lockedLabel = Labels.make(GameFont.BOLD_32, ColorLibrary.WHITE.getColor(), I18NKeys.LOCKED.getKey());
        lockedLabel.setAlignment(Align.center);
        lockedLabel.setWrap(true);

        // The single growing cell whose actor reEvaluateButton swaps among the equip button, event
        // row, go-to row and the two labels.
        bottomPanelCell = bottomPanelButtons.add().grow();

        avatarWidgetContainer = new WidgetsContainer<>(230, 230, 5, 35);
        avatarWidgetContainer.padTop(15f).center();

        add(WidgetLibrary.SCROLL_PANE(avatarWidgetContainer)).grow().padTop(20f).padBottom(20f);

        // Starts with the equipped avatar selected, so the first reEvaluate in refreshTab shows
        // the equipped plate for it.
        String avatarData = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getAvatar();
        currentSelectedAvatar = avatarData;

        refreshTab();
    }

    private void initAvatarWidget(AvatarData data) {
        String avatarKey = data.getName();
        // A tile already stored under this name goes back to the pool before its replacement is
        // put in the map, so the put below does not drop a live tile.
        if (allWidgets.containsKey(avatarKey)) {
            Pools.free(allWidgets.get(avatarKey));
        }
        AvatarCosmeticsWidget widget = Pools.obtain(AvatarCosmeticsWidget.class);
        widget.setData(avatarKey);

        widget.setOnClick(() -> {
            previewItem(avatarKey);
        });
        // Locked state follows the avatar data's unlock flag, and the new-unlock badge comes from
        // the avatar notification provider.
        widget.setLocked(!data.isUnlocked());

        boolean isNewlyUnlocked = NotificationsManager.getNotification(AvatarNotificationProvider.class).shouldShowNotification(avatarKey);
        widget.showNotification(isNewlyUnlocked);

        avatarWidgetContainer.add(widget);

        allWidgets.put(avatarKey, widget);
    }

    private void previewItem(String avatarKey) {
        // Set before reEvaluate runs, so the bottom panel and the tile views reflect this avatar.
        currentSelectedAvatar = avatarKey;

        showItem(avatarKey);

        // Hides the badge on the tile now and clears the provider's just-unlocked entry, which
        // initAvatarWidget reads when tiles are rebuilt.
        AvatarCosmeticsWidget widget = allWidgets.get(avatarKey);
        if (widget != null) {
            widget.showNotification(false);
        }
        NotificationsManager.getNotification(AvatarNotificationProvider.class).clearJustUnlockedNotification(avatarKey);

        reEvaluate();
    }

    @Override
    protected void showItem(String itemKey) {

        // The cosmetics page is only updated while it is shown; otherwise previewing changes only
        // this tab's state.
        CosmeticsPage cosmeticsPage = PageManager.get(CosmeticsPage.class);

        if (cosmeticsPage.isShown()) {
            cosmeticsPage.setAvatar(itemKey);
        }

    }

    private void reEvaluate() {
        // Button first, then tile views; both read currentSelectedAvatar and the saved avatar.
        reEvaluateButton();
        reEvaluateWidgetStates();
    }

    public void reEvaluateWidgetStates() {
        SaveData saveData = API.get(SaveData.class);

        String chosenAvatar = saveData.get().getMissionsData().getMissionGlobalPlayerData().getAvatar();

        // Every tile goes back to the normal view before the chosen and selected ones are marked,
        // so no earlier mark survives.
        for (ObjectMap.Entry<String, AvatarCosmeticsWidget> avatarWidgetEntry : allWidgets) {
            avatarWidgetEntry.value.setNormalView();
        }

        AvatarCosmeticsWidget avatarCosmeticsWidget = allWidgets.get(chosenAvatar);
        if (avatarCosmeticsWidget == null) return; // this means the save data saves deleted avatar

        avatarCosmeticsWidget.setChosenView();

        // When the previewed avatar is also the equipped one, it keeps only the chosen view with
        // its check mark; otherwise the previewed tile gets the selected view. For example,
        // equipped "a" and previewed "b" mark a as chosen and b as selected.
        if (!chosenAvatar.equalsIgnoreCase(currentSelectedAvatar)) {
            allWidgets.get(currentSelectedAvatar).setSelectedView();
        }

    }

    private void reEvaluateButton() {
        // An invalid selection leaves whatever actor the bottom cell already holds.
        if (GameData.isAvatarInvalid(currentSelectedAvatar)) return;
        AvatarData avatarData = GameData.get().getAvatarMap().get(currentSelectedAvatar);

        if (avatarData.isUnlocked()) {
            bottomPanelCell.setActor(equipButton);

            SaveData saveData = API.get(SaveData.class);

            String avatar = saveData.get().getMissionsData().getMissionGlobalPlayerData().getAvatar();
            // An avatar that is already equipped shows the equipped plate instead of an active
            // equip button.
            if (currentSelectedAvatar.equals(avatar)) {
                equipButton.showEquippedPlate();
            } else {
                equipButton.showEquipButton();
            }
        } else {
            configureNonUnlockedButton(avatarData);
        }
    }

    private void configureNonUnlockedButton(AvatarData avatarData) {

        ItemOriginInfoDialogAttachmentManager manager = API.get(ItemOriginInfoDialogAttachmentManager.class);

        // Hints are chosen in a fixed priority: the event source, then the character-unlock hint,
        // then a go-to row when the avatar has a target, else the plain locked label.
        if (manager.hasEventData(avatarData.getName())) {
            eventRow.setData(manager.getEventData(avatarData.getName()));
            bottomPanelCell.setActor(eventRow);
        } else if (GameData.hasCharacter(avatarData)) {
            // size(0) pins both cell dimensions to zero and width() then overrides only the width,
            // so the wrapped label wraps against a fixed width of 800; the locked label below uses
            // 490.
            bottomPanelCell.setActor(unlockTextLabel).size(0).width(800f);
        } else if (avatarData.hasTarget()) {
            goToRowButton.setData(avatarData.getTarget());
            bottomPanelCell.setActor(goToRowButton);
        } else {
            bottomPanelCell.setActor(lockedLabel).size(0).width(490f);
        }
    }


    public void equipAvatar(String avatar) {
        MissionsManager missionsManager = API.get(MissionsManager.class);

        // The choice is written through MissionsManager before previewing, so previewItem and
        // reEvaluate read the new saved avatar and show the equipped plate and check mark on it.
        missionsManager.equipAvatar(avatar);
        previewItem(avatar);

        reEvaluate();
    }

    @EventHandler
    public void onAvatarUnlocked(AvatarUnlockEvent unlockEvent) {
        // Rebuilds every tile so the newly unlocked avatar picks up its unlocked state and badge.
        refreshTab();
    }

    @Override
    public void refreshTab() {
        // The container's tiles are released and the map is cleared together, so no stale tile
        // stays reachable by name.
        avatarWidgetContainer.freeChildren();

        allWidgets.clear();

        tempArray.clear();
        GameData gameData = API.get(GameData.class);
        for (ObjectMap.Entry<String, AvatarData> avatarEntry : gameData.getAvatarMap()) {
            tempArray.add(avatarEntry.value);
        }

        // Natural order is sorted first and the inherited comparator second; libGDX's Array sort
        // is stable, so avatars the comparator ranks equal stay in natural order.
        tempArray.sort();
        tempArray.sort(itemOrderComparator);

        for (AvatarData avatarData : tempArray) {
            initAvatarWidget(avatarData);
        }

        reEvaluate();
    }

    @Override
    public void onTabSelected() {
        // Each time the tab is selected, the preview resets to the equipped avatar from save data.
        previewItem(API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getAvatar());
    }

    /**
     * Grid tile that wraps an AvatarWidget, with a check-mark overlay that is attached only in the
     * chosen view.
     */
    public static class AvatarCosmeticsWidget extends ACosmeticsItemWidget {

        private Table checkMarkOverlay;
        private final AvatarWidget avatarWidget;

        static {
            // Registers the no-arg constructor with the widget pool when the class is first
            // initialized.
            Pooling.WIDGET_POOL.addPool(AvatarCosmeticsWidget::new, AvatarCosmeticsWidget.class);
        }

        public AvatarCosmeticsWidget() {
            setLocked(false);
            constructCheckMarkOverlay();

            // The tile draws no border or background of its own; the inner AvatarWidget paints the
            // colored squircle.
            setBorderDrawable(null);
            setBackground((Drawable) null);

            avatarWidget = new AvatarWidget();
            // Keeps the inner avatar widget at full scale when pressed.
            avatarWidget.setPressedScale(1f);

            pad(0);
            add(avatarWidget).grow();
        }

        private void constructCheckMarkOverlay() {
            Image checkMark = new Image(Resources.getDrawable("ui-quest-collect-icon"));

            checkMarkOverlay = new Table();
            // Fills the tile so the 70-unit check mark sits in its bottom-left corner.
            checkMarkOverlay.setFillParent(true);
            checkMarkOverlay.add(checkMark).size(70f).expand().bottom().left();
        }

        @Override
        public void setChosenView() {
            super.setChosenView();
            // Only the chosen view attaches the overlay; the selected and normal views remove it,
            // and removing an overlay that is not attached changes nothing.
            addActor(checkMarkOverlay);
        }

        @Override
        public void setSelectedView() {
            super.setSelectedView();
            removeActor(checkMarkOverlay);
        }

        @Override
        public void setNormalView() {
            super.setNormalView();
            removeActor(checkMarkOverlay);
        }

        public void setData(String avatar) {
            avatarWidget.setAvatar(avatar);
        }
    }
}
