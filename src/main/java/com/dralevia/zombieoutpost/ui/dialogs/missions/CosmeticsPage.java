/*
 * Builds and drives a cosmetics page in scene2d. The top segment shows a preview and the bottom
 * segment holds a tab row with the chosen tab's content. constructContent creates every widget and
 * fills the maps. show then selects the CHARACTERS tab, loads the equipped character from save
 * data and applies any pending inner-tab request. selectTab toggles the top overlays grouped in
 * overlayMap and swaps the tab's content and bottom-panel buttons into cells saved at build time.
 * The page registers for events in its constructor and keeps the avatar preview, frame preview and
 * player name in step with save data.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.AvatarData;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.data.FrameData;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.events.UsernameChangedEvent;
import com.dralevia.zombieoutpost.events.missions.PlayerAvatarChangedEvent;
import com.dralevia.zombieoutpost.events.missions.PlayerFrameChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationContainer;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.cosmetics.ACosmeticNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.cosmetics.AchievementNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.cosmetics.AvatarNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.cosmetics.CharactersTabNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.cosmetics.FrameNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.cosmetics.TitleNotificationProvider;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearItemSkinPayload;
import com.dralevia.zombieoutpost.ui.CharacterEquippedWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.dialogs.SetUsernameDialog;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.JuicyTabWidget;
import com.dralevia.zombieoutpost.ui.widgets.JuicyTabsContainer;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.AAvatarSelectPageTabContent;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.AchievementsTabContent;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.AvatarFrameWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.AvatarTabContent;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.CharacterTabContent;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.FrameTabContent;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.TitleTabContent;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.TitleWidget;
import com.dralevia.zombieoutpost.ui.widgets.containers.CosmeticsPageMilitaryGearContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.StatWidget;

public class CosmeticsPage extends APage implements EventListener {

    public CosmeticsTabsContainer getTabsContainer() {
        return this.tabsContainer;
    }

    /**
     * Each constant carries a title key, two icon names (the same name in both slots for every
     * constant here) and a notification provider class. The tab row creates its widgets in
     * declaration order, so reordering constants reorders the tabs.
     */
    public enum CosmeticsTab {
        CHARACTERS(I18NKeys.CHARACTER.getKey(), "ui-characters-active-icon", "ui-characters-active-icon", CharactersTabNotificationProvider.class),
        AVATAR(I18NKeys.AVATAR.getKey(), "ui-avatars-active-icon", "ui-avatars-active-icon", AvatarNotificationProvider.class),
        FRAME(I18NKeys.FRAME.getKey(), "ui-frame-active-icon", "ui-frame-active-icon", FrameNotificationProvider.class),
        TITLE(I18NKeys.TITLE.getKey(), "ui-title-active-icon", "ui-title-active-icon", TitleNotificationProvider.class),
        ACHIEVEMENTS(I18NKeys.ACHIEVEMENTS.getKey(), "ui-achievements-active-icon", "ui-achievements-active-icon", AchievementNotificationProvider.class),
        ;

        private final String titleKey;
        private final CosmeticsPageTabData data;
        private final Class<? extends ACosmeticNotificationProvider> notificationProviderClass;

        public String getTitleKey() {
            return this.titleKey;
        }

        public CosmeticsPageTabData getData() {
            return this.data;
        }

        CosmeticsTab(String titleKey, String iconName, String selectedIconName, Class<? extends ACosmeticNotificationProvider> notificationProviderClass) {
            this.titleKey = titleKey;
            // The data object links back to its constant, so a tab widget holding only the data
            // can resolve which tab it is. CosmeticsTabWidget's click handler and getSelectedTab
            // rely on that link.
            this.data = new CosmeticsPageTabData(iconName, selectedIconName, titleKey);
            this.data.setTab(this);
            this.notificationProviderClass = notificationProviderClass;
        }

        /**
         * Looks the provider up in NotificationsManager by class on every call; nothing is cached
         * on the constant.
         */
        public ACosmeticNotificationProvider getNotificationProvider() {
            return NotificationsManager.getNotification(this.notificationProviderClass);
        }
    }

    /**
     * Tab data that also remembers its owning CosmeticsTab. setTab is called once from the enum
     * constructor.
     */
    public static class CosmeticsPageTabData extends JuicyTabsContainer.JuicyTabData {

        private CosmeticsTab tab;

        public CosmeticsTab getTab() {
            return tab;
        }

        public void setTab(CosmeticsTab tab) {
            this.tab = tab;
        }

        CosmeticsPageTabData(String iconName, String selectedIconName, String titleKey) {
            super(iconName, selectedIconName, titleKey);
        }
    }

    /**
     * Edge length in pixels shared by the avatar preview and the frame preview.
     */
    private static final int AVATAR_WIDGET_SIZE = 290;
    /**
     * For each tab, the top-segment tables that are visible only while that tab is selected.
     * ACHIEVEMENTS has no entry, so selecting it hides every table listed here.
     */
    private OrderedMap<CosmeticsTab, Array<Table>> overlayMap;
    private CosmeticsTabsContainer tabsContainer;
    private BorderedTable changeNameTable;
    private ILabel playerNameLabel;
    /**
     * One content instance per tab, created once in constructContent and reused on every
     * selection, so refreshTab is what brings it up to date.
     */
    private ObjectMap<CosmeticsTab, AAvatarSelectPageTabContent> tabContentMap;
    /**
     * Holds gear containers only for slots whose hasSkin is true. Slots without skins never get a
     * key.
     */
    private ObjectMap<MilitarySlot, CosmeticsPageMilitaryGearContainer> slotMap;
    private CharacterEquippedWidget characterEquippedWidget;
    private ILabel characterNameLabel;
    private ILabel characterDescriptionLabel;
    private StatWidget atkStatWidget;
    private StatWidget hpStatWidget;
    private Table characterStatsBlock;
    /**
     * Holds either characterStatsBlock or nothing, depending on whether the shown character has an
     * owned-stats map.
     */
    private Cell<?> characterStatsCell;
    private AvatarFrameWidget avatarWidget;
    private ILabel avatarNameLabel;

    private AvatarFrameWidget frameWidget;
    private ILabel frameNameLabel;

    private TitleWidget titleWidget;

    /**
     * Inner tab requested while the page may not be visible. It is kept until
     * applyPendingCharacterInnerTabSelection consumes it and sets it back to null.
     */
    private CharacterTabContent.CharacterInnerTab pendingCharacterInnerTab;
    
    /**
     * Empty cell in the bottom segment; selectTab puts the selected tab's content into it.
     */
    private Cell<?> tabContentCell;
    private Cell<Table> bottomPanelCell;
    /**
     * Null until the first selectTab. The tab row compares against it to skip reselecting, and
     * refreshCurrentTab reads it.
     */
    private CosmeticsTab currentSelectedTab;

    public CosmeticsPage() {
        API.get(EventModule.class).registerEventListener(this);
    }

    public Cell<Table> getBottomPanelCell() {
        return this.bottomPanelCell;
    }

    public ILabel getPlayerNameLabel() {
        return this.playerNameLabel;
    }

    public BorderedTable getChangeNameTable() {
        return this.changeNameTable;
    }

    @Override
    protected void constructContent(Table mainContainer) {
        // The order below matters: the tab row must exist before its widgets are registered for
        // notifications. slotMap and overlayMap must be allocated before
        // constructDisplayedCharacterSegment fills them.
        tabContentMap = new ObjectMap<>();

        tabsContainer = new CosmeticsTabsContainer();

        // Badges are registered on the same widget instances the tab row displays, taken from its
        // map. ACHIEVEMENTS gets no registration here.
        ObjectMap<CosmeticsTab, CosmeticsTabWidget> tabsMap = tabsContainer.getTabsMap();
        CosmeticsTabWidget characterTabWidget = tabsMap.get(CosmeticsTab.CHARACTERS);
        CosmeticsTabWidget avatarTabWidget = tabsMap.get(CosmeticsTab.AVATAR);
        CosmeticsTabWidget frameTabWidget = tabsMap.get(CosmeticsTab.FRAME);
        CosmeticsTabWidget titleTabWidget = tabsMap.get(CosmeticsTab.TITLE);

        NotificationsManager.registerButton(CharactersTabNotificationProvider.class, characterTabWidget);
        NotificationsManager.registerButton(AvatarNotificationProvider.class, avatarTabWidget);
        NotificationsManager.registerButton(FrameNotificationProvider.class, frameTabWidget);
        NotificationsManager.registerButton(TitleNotificationProvider.class, titleTabWidget);

        tabContentMap.put(CosmeticsTab.CHARACTERS, new CharacterTabContent());
        tabContentMap.put(CosmeticsTab.AVATAR, new AvatarTabContent());
        tabContentMap.put(CosmeticsTab.FRAME, new FrameTabContent());
        tabContentMap.put(CosmeticsTab.TITLE, new TitleTabContent());
        tabContentMap.put(CosmeticsTab.ACHIEVEMENTS, new AchievementsTabContent());

        slotMap = new ObjectMap<>();
        overlayMap = new OrderedMap<>();

        Table topContainer = constructDisplayedCharacterSegment();
        Table bottomContainer = constructAllCharactersSegment();

        mainContainer.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(ColorLibrary.WHITE.getColor()));
        // The preview area has a fixed height of 610. The tab area below it takes the remaining
        // space.
        mainContainer.add(topContainer).growX().height(610f).top();
        mainContainer.row();
        mainContainer.add(bottomContainer).top().grow();
    }

    @Override
    protected void initCurrencyArray() {
        // Currencies show in the order they are added.
        this.topPanelCurrencyArray.add(Currency.HC);
        this.topPanelCurrencyArray.add(CustomCurrency.BLACK_VOUCHER);
    }

    @Override
    protected void constructBottomPanelContent(Table bottomPanel) {
        // The empty cell is kept so that selectTab can place each tab's bottom buttons in it. This
        // method must therefore run before the first selectTab.
        this.bottomPanelCell = bottomPanel.add();
    }

    /**
     * Builds the preview segment. Only heroWrapper is laid out as a table cell. Every other
     * overlay is added as a free fill-parent actor stacked over the background, and overlayMap
     * records which of them each tab shows.
     */
    private Table constructDisplayedCharacterSegment() {
        characterEquippedWidget = new CharacterEquippedWidget("character");

        Table heroWrapper = new Table();
        heroWrapper.add(characterEquippedWidget).grow();

        playerNameLabel = Labels.make(GameFont.BOLD_22, ColorLibrary.WHITE.getColor());
        IconButton editButton = new IconButton(Resources.getDrawable("ui-character-edit-name-icon"));
        changeNameTable = new BorderedTable();
        changeNameTable.pad(12f, 70f, 12f, 25f);
        changeNameTable.defaults().space(15);

        changeNameTable.setBackground(Squircle.SQUIRCLE_35_BTM.getDrawable(Color.valueOf("#8a5e3c")));
        changeNameTable.setBorderDrawable(Squircle.SQUIRCLE_35_BORDER_BOTTOM.getDrawable(Color.valueOf("#463224")));

        changeNameTable.add(playerNameLabel);
        changeNameTable.add(editButton).size(60f);

        changeNameTable.setOrigin(Align.top);
        changeNameTable.setClickBoxPad(40);

        // Opening the dialog does not change the label. The new name arrives through
        // onUsernameChangedEvent, which rereads save data.
        changeNameTable.setOnClick(() -> {
            DialogManager.show(SetUsernameDialog.class);
        });

        // Fills the name plate from save data when the page is built.
        updateUsername();

        characterNameLabel = Labels.make(GameFont.STROKED_24);
        characterNameLabel.setAlignment(Align.center);
        characterNameLabel.setEllipsis(true);

        hpStatWidget = StatWidget.MAKE(GameFont.STROKED_24, GameFont.STROKED_24, ColorLibrary.WHITE.getColor(), Color.valueOf("#96f094"));
        atkStatWidget = StatWidget.MAKE(GameFont.STROKED_24, GameFont.STROKED_24, ColorLibrary.WHITE.getColor(), Color.valueOf("#96f094"));

        atkStatWidget.getValueLabelCell().left();
        hpStatWidget.getValueLabelCell().left();

        Table statsBlock = new Table();
        statsBlock.add(atkStatWidget).padRight(25);
        statsBlock.add(hpStatWidget);

        // characterStatsBlock is not placed here. setCharacterNameAndDescription attaches it to
        // characterStatsCell or removes it, per character.
        ILabel bonusStatsLabel = Labels.make(GameFont.STROKED_24, I18NKeys.BONUS_STATS_AFTER_UNLOCKING.getKey());

        characterStatsBlock = new Table();
        characterStatsBlock.pad(25);
        characterStatsBlock.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#cbc8c5")));
        characterStatsBlock.add(bonusStatsLabel);
        characterStatsBlock.row();
        characterStatsBlock.add(statsBlock).growX();

        characterDescriptionLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.SEALSKIN.getColor());
        characterDescriptionLabel.setAlignment(Align.center);
        characterDescriptionLabel.setWrap(true);

        // descriptionTable is never added to the page. It is the content of the toast that the
        // info button opens.
        Table descriptionTable = new Table();
        descriptionTable.pad(30, 50, 30, 50);
        descriptionTable.add(characterDescriptionLabel).width(520f);
        descriptionTable.row();
        // Empty cell reserved under the description for the optional stats block.
        characterStatsCell = descriptionTable.add().spaceTop(30);

        PressableTable characterInfoButton = WidgetLibrary.BLUE_INFO_BUTTON();

        characterInfoButton.setOnClick(() -> {
            ToastSystem.getInstance().showToast(characterInfoButton, descriptionTable);
        });

        Table characterNameTable = new Table();
        characterNameTable.add(characterNameLabel);
        characterNameTable.add(characterInfoButton).size(60f).spaceLeft(5f);

        Table characterNameOverlayContainer = new Table();
        characterNameOverlayContainer.setFillParent(true);
        // Pins the name plate to the top edge, pulled 8 pixels above it, and the character name
        // with its info button to the bottom.
        characterNameOverlayContainer.add(changeNameTable).minWidth(350f).expand().top().padTop(-8f);
        characterNameOverlayContainer.row();
        characterNameOverlayContainer.add(characterNameTable).expand().bottom();

        avatarNameLabel = Labels.make(GameFont.STROKED_28);
        avatarNameLabel.setAlignment(Align.center);
        avatarNameLabel.setEllipsis(true);

        Table avatarNameTable = new Table();
        avatarNameTable.pad(8, 25, 8, 25);
        avatarNameTable.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#cbc8c5")));
        avatarNameTable.add(avatarNameLabel).growX().minWidth(500f);

        frameNameLabel = Labels.make(GameFont.STROKED_28);
        frameNameLabel.setAlignment(Align.center);
        frameNameLabel.setEllipsis(true);

        Table frameNameTable = new Table();
        frameNameTable.pad(8, 25, 8, 25);
        frameNameTable.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#cbc8c5")));
        frameNameTable.add(frameNameLabel).growX().minWidth(500f);

        Table gearTable = new Table();
        gearTable.setFillParent(true);
        gearTable.pad(40);

        // Only skinnable slots get a container. count starts at 1, so odd entries sit left and
        // even entries sit right and end the row, giving two columns. With three skinnable slots,
        // the first goes left, the second right followed by a new row, and the third left on the
        // next row.
        MilitarySlot[] slots = MilitarySlot.CACHE;
        int count = 1;
        for (MilitarySlot slot : slots) {
            if (!slot.hasSkin()) continue;

            CosmeticsPageMilitaryGearContainer gearContainer = new CosmeticsPageMilitaryGearContainer(slot);
            Cell<CosmeticsPageMilitaryGearContainer> cell = gearTable.add(gearContainer).size(180f).space(20f).expandX();
            if (count % 2 == 0) {
                cell.right();
                gearTable.row();
            } else {
                cell.left();
            }

            slotMap.put(slot, gearContainer);
            count++;
        }

        // Saved avatar, frame and title ids seed the three previews.
        MissionGlobalPlayerData missionGlobalPlayerData = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData();

        String avatarId = missionGlobalPlayerData.getAvatar();
        String frameId = missionGlobalPlayerData.getFrame();
        String titleId = missionGlobalPlayerData.getTitle();

        avatarWidget = new AvatarFrameWidget();
        avatarWidget.setTouchable(Touchable.disabled);
        // The avatar preview takes the saved frame directly. setAvatar then checks the id against
        // the avatar map and, only if known, sets both the widget's avatar and its name label.
        avatarWidget.setFrame(frameId);
        setAvatar(avatarId); // Applying new or saved value
        MiscUtils.pulseActor(avatarWidget, 0.01f, 1f);

        frameWidget = new AvatarFrameWidget();
        frameWidget.setTouchable(Touchable.disabled);
        // The frame preview shows the saved avatar inside it. setFrame is skipped for a null id
        // and also ignores ids missing from the frame map, leaving the frame label empty in either
        // case.
        frameWidget.setAvatar(avatarId);
        if(frameId != null){
            setFrame(frameId); // Applying new or saved value
        }
        MiscUtils.pulseActor(frameWidget, 0.01f, 1f);

        titleWidget = new TitleWidget(GameFont.STROKED_28);
        titleWidget.setTouchable(Touchable.disabled);
        titleWidget.setData(titleId);
        MiscUtils.pulseActor(titleWidget, 0.01f, 1f);

        Table avatarTopOverlay = new Table();
        avatarTopOverlay.setFillParent(true);

        avatarTopOverlay.add(avatarNameTable);
        avatarTopOverlay.row();
        avatarTopOverlay.add(avatarWidget).size(AVATAR_WIDGET_SIZE).padTop(60);

        Table frameTopOverlay = new Table();
        frameTopOverlay.setFillParent(true);

        frameTopOverlay.add(frameNameTable);
        frameTopOverlay.row();
        frameTopOverlay.add(frameWidget).size(AVATAR_WIDGET_SIZE).padTop(60);

        Table titleTopOverlay = new Table();
        titleTopOverlay.setFillParent(true);

        titleTopOverlay.add(titleWidget).height(140);

        // The overlays are added with addActor, so they take no part in the table layout. Each
        // fills the container and is drawn in add order, so the title overlay draws last.
        Table container = new Table();
        container.setBackground(Resources.getDrawable("ui-avatar-background"));
        container.addActor(characterNameOverlayContainer);
        container.addActor(gearTable);
        container.addActor(avatarTopOverlay);
        container.addActor(frameTopOverlay);
        container.addActor(titleTopOverlay);
        container.add(heroWrapper).expandY().bottom().padBottom(10);

        characterEquippedWidget.invalidateHierarchy();

        // Every overlay table belongs to exactly one tab, so setOverlayByTab can show one group
        // and hide the rest.
        overlayMap.put(CosmeticsTab.CHARACTERS, new Array<>());
        overlayMap.put(CosmeticsTab.AVATAR, new Array<>());
        overlayMap.put(CosmeticsTab.FRAME, new Array<>());
        overlayMap.put(CosmeticsTab.TITLE, new Array<>());
        overlayMap.get(CosmeticsTab.CHARACTERS).add(gearTable);
        overlayMap.get(CosmeticsTab.CHARACTERS).add(heroWrapper);
        overlayMap.get(CosmeticsTab.CHARACTERS).add(characterNameOverlayContainer);
        overlayMap.get(CosmeticsTab.AVATAR).add(avatarTopOverlay);
        overlayMap.get(CosmeticsTab.FRAME).add(frameTopOverlay);
        overlayMap.get(CosmeticsTab.TITLE).add(titleTopOverlay);

        return container;
    }

    @Override
    public void layout() {
        super.layout();

        titleWidget.layout();
    }

    /**
     * Reads the username from the save root. It runs at build time and on each
     * UsernameChangedEvent.
     */
    private void updateUsername() {
        SaveData saveData = API.get(SaveData.class);
        String username = saveData.get().getUsername();

        playerNameLabel.setText(username);
    }

    @EventHandler
    public void onUsernameChangedEvent(UsernameChangedEvent event) {
        updateUsername();
    }

    @EventHandler
    public void onFrameChanged(PlayerFrameChangedEvent event) {
        MissionGlobalPlayerData missionGlobalPlayerData = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData();
        String frameId = missionGlobalPlayerData.getFrame();

        avatarWidget.setFrame(frameId);
    }

    @EventHandler
    public void onAvatarChanged(PlayerAvatarChangedEvent event) {
        MissionGlobalPlayerData missionGlobalPlayerData = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData();
        String avatarId = missionGlobalPlayerData.getAvatar();

        frameWidget.setAvatar(avatarId);
    }

    /**
     * The order is required: the tab row is told before currentSelectedTab is assigned, because
     * its selectTab returns early when the tab equals the current value. Reselecting the current
     * tab skips the row update but still refreshes the content. Content is refreshed before
     * onTabSelected and before it is placed in tabContentCell. Its bottom buttons replace whatever
     * the previous tab put in bottomPanelCell.
     */
    private void selectTab(CosmeticsTab tab) {
        setOverlayByTab(tab);

        tabsContainer.selectTab(tab, true);

        this.currentSelectedTab = tab;

        AAvatarSelectPageTabContent content = tabContentMap.get(tab);
        content.refreshTab();
        content.onTabSelected();

        tabContentCell.setActor(content).grow();
        bottomPanelCell.setActor(content.getBottomPanelButtons()).growX();
    }

    /**
     * Records the LOCKED inner tab. It is applied at once if the page is shown, otherwise at the
     * end of the next show.
     */
    public void showCharactersGetTab() {
        pendingCharacterInnerTab = CharacterTabContent.CharacterInnerTab.LOCKED;
        if (isShown()) {
            applyPendingCharacterInnerTabSelection();
        }
    }

    /**
     * Assumes a tab has already been selected, which show guarantees, so currentSelectedTab keys a
     * content entry.
     */
    public void refreshCurrentTab() {
        AAvatarSelectPageTabContent content = tabContentMap.get(currentSelectedTab);
        content.refreshTab();
    }

    /**
     * The tab row sits above a holder whose single empty cell is tabContentCell.
     */
    private Table constructAllCharactersSegment() {
        Table contentHolderTable = new Table();
        tabContentCell = contentHolderTable.add();

        Table container = new Table();
        container.add(tabsContainer).growX().height(170).padBottom(20);
        container.row();
        container.add(contentHolderTable).grow().pad(0, 25, 25, 25);

        return container;
    }

    /**
     * Shows an owned character with the save's current loadout. Every gear container is first
     * emptied, then each slot with equipped gear in save data gets that gear. Slots with no
     * equipped gear stay empty. The gear comes from per-slot save data, not from characterName.
     * characterName must be a key of the character map, since its data is passed on without a null
     * check.
     */
    public void initCharacter(String characterName) {
        MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
        ItemLoadoutSaveData<MilitaryGear> currentLoadout = missionsData.getMilitaryGearSaveData().getCurrentLoadout();
        characterEquippedWidget.updateWithOwnedCharacterData(characterName, currentLoadout);

        ObjectMap<String, CharacterData> characterMap = GameData.get().getCharacterMap();
        CharacterData characterData = characterMap.get(characterName);

        for (CosmeticsPageMilitaryGearContainer container : slotMap.values()) {
            container.setEmpty();
        }

        for (ObjectMap.Entry<MilitarySlot, CosmeticsPageMilitaryGearContainer> entry : slotMap) {
            MilitarySlot slot = entry.key;
            MilitaryGear skinnableItem = missionsData.getMilitaryGearSaveData().getEquippedGear(slot);
            if (skinnableItem == null) continue;
            CosmeticsPageMilitaryGearContainer container = entry.value;
            container.setData(skinnableItem);
        }

        setCharacterNameAndDescription(characterData);
    }

    /**
     * Previews a character through updateWithNewCharacterData rather than the owned-loadout path
     * used by initCharacter. Its gear slots show the skins that its reward payload grants.
     */
    public void setEmptyCharacter(String characterName) {
        characterEquippedWidget.updateWithNewCharacterData(characterName);

        ObjectMap<String, CharacterData> characterMap = GameData.get().getCharacterMap();
        CharacterData characterData = characterMap.get(characterName);

        setCharacterNameAndDescription(characterData);

        for (CosmeticsPageMilitaryGearContainer container : slotMap.values()) {
            container.setEmpty();
        }

        RewardPayload payload = characterData.getPayload();

        if (payload == null) {
            for (CosmeticsPageMilitaryGearContainer container : slotMap.values()) {
                container.setEmpty();
                return;
            }
        }

        // Only item-skin rewards fill slots, each into the container for its skin's slot. That
        // slot must be skinnable to have a container. Two rewards for the same slot leave the
        // later one shown.
        for (ARewardPayload rewardPayload : payload.getRewards()) {
            if (!(rewardPayload instanceof MilitaryGearItemSkinPayload)) continue;
            MilitaryGearItemSkinPayload militaryGearItemSkinPayload = (MilitaryGearItemSkinPayload) rewardPayload;
            MilitarySlot militarySlot = militaryGearItemSkinPayload.getSkinData().getMilitarySlot();
            CosmeticsPageMilitaryGearContainer container = slotMap.get(militarySlot);
            container.setGameData(militaryGearItemSkinPayload.getSkinData());
        }
    }

    /**
     * Updates only the title preview; save data is untouched.
     */
    public void setTitle(String titleId) {
        titleWidget.setData(titleId);
    }

    /**
     * Changes only the frame preview and its label, never save data or the avatar preview. An id
     * missing from the frame map returns early and leaves the previous frame and label in place.
     */
    public void setFrame(String frameId) {
        ObjectMap<String, FrameData> frameMap = GameData.get().getFrameMap();
        if (!frameMap.containsKey(frameId)) return;
        frameWidget.setFrame(frameId);
        FrameData data = frameMap.get(frameId);
        frameNameLabel.setText(data.getTitle());
    }

    /**
     * Same rules as setFrame: an unknown avatar id is ignored, and only avatarWidget and its label
     * change.
     */
    public void setAvatar(String avatarId) {
        OrderedMap<String, AvatarData> avatarMap = GameData.get().getAvatarMap();
        if (!avatarMap.containsKey(avatarId)) return;
        avatarWidget.setAvatar(avatarId);
        AvatarData data = avatarMap.get(avatarId);
        avatarNameLabel.setText(data.getTitle());
    }

    /**
     * The name comes from the passed data's title, upper-cased. The description comes from a
     * second lookup of the same name in the mission character map. The stats block appears only
     * when an owned-stats map exists, and a missing stat reads as 0. An owned-stats map holding
     * only ATK 5 shows ATK 5 and HP 0.
     */
    private void setCharacterNameAndDescription(CharacterData characterData) {
        characterNameLabel.setText(MiscUtils.keyToUpperCase(characterData.getTitle()));
        CharacterData missionCharacterData = GameData.get().getMissionCharacterMap().get(characterData.getName());
        CharSequence translatedDescription = missionCharacterData.getTranslatedDescription();
        characterDescriptionLabel.setText(translatedDescription);

        ObjectFloatMap<MStat> ownedStatsMap = characterData.getOwnedStatsMap();
        if (ownedStatsMap == null) {
            characterStatsCell.setActor(null);
        } else {
            atkStatWidget.setStat(MStat.ATK, ownedStatsMap.get(MStat.ATK, 0), false, true);
            hpStatWidget.setStat(MStat.HP, ownedStatsMap.get(MStat.HP, 0), false, true);
            characterStatsCell.setActor(characterStatsBlock);
        }
    }

    /**
     * Tables of the chosen tab become visible and all others hidden. A tab with no entry shows
     * none.
     */
    private void setOverlayByTab(CosmeticsTab tab) {
        for (ObjectMap.Entry<CosmeticsTab, Array<Table>> entry : overlayMap) {
            for (Table table : entry.value) {
                table.setVisible(entry.key == tab);
            }
        }
    }

    /**
     * CHARACTERS is selected before the equipped character is loaded, and the pending inner-tab
     * request is applied last, so a LOCKED request overrides the default view. Applying it selects
     * CHARACTERS again, which refreshes that content a second time.
     */
    @Override
    public void show() {
        super.show();
        selectTab(CosmeticsTab.CHARACTERS);
        String currentEquippedCharakterId = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getCharacter();
        initCharacter(currentEquippedCharakterId);
        applyPendingCharacterInnerTabSelection();

        AudioManager.controller().postGlobalEvent(1790815084L);
    }

    /**
     * Nothing pending means nothing to do. The request is cleared only after selectInnerTab runs,
     * so it stays pending if the content lookup comes back null.
     */
    private void applyPendingCharacterInnerTabSelection() {
        if (pendingCharacterInnerTab == null) {
            return;
        }
        this.selectTab(CosmeticsTab.CHARACTERS);
        // constructContent stores a CharacterTabContent under CHARACTERS, which makes this cast
        // valid.
        CharacterTabContent characterTabContent = (CharacterTabContent) tabContentMap.get(CosmeticsTab.CHARACTERS);
        if (characterTabContent == null) {
            return;
        }
        characterTabContent.selectInnerTab(pendingCharacterInnerTab);
        pendingCharacterInnerTab = null;
    }

    @Override
    public void hide() {
        super.hide();
        AudioManager.controller().postGlobalEvent(2641375662L);
    }

    /**
     * Inner class so it can read the page's currentSelectedTab. The constructor makes one widget
     * per enum constant, in declaration order. ACHIEVEMENTS is marked locked and made untouchable,
     * so its click handler cannot fire.
     */
    public class CosmeticsTabsContainer extends JuicyTabsContainer<CosmeticsTabWidget> {

        private final ObjectMap<CosmeticsTab, CosmeticsTabWidget> tabsMap;

        public ObjectMap<CosmeticsTab, CosmeticsTabWidget> getTabsMap() {
            return this.tabsMap;
        }

        public CosmeticsTabsContainer() {
            super();
            tabsMap = new ObjectMap<>();

            // Empties the inherited widget list so it holds only the widgets added in the loop
            // below.
            tabWidgets.clear();
            for (CosmeticsTab option : CosmeticsTab.values()) {
                CosmeticsTabWidget tabWidget = new CosmeticsTabWidget(option.getData());
                tabsMap.put(option, tabWidget);
                if (option == CosmeticsTab.ACHIEVEMENTS) {
                    tabWidget.setLocked(true);
                    tabWidget.setTouchable(Touchable.disabled);
                }
                addTab(tabWidget);
            }
        }

        /**
         * Rebuilds the row from the given tabs in the given order, reusing the widgets stored in
         * tabsMap. Each tab passed must have a widget there.
         */
        public void showTabs(Array<CosmeticsTab> tabs) {
            tabsContainer.clearChildren();
            tabWidgets.clear();
            for (CosmeticsTab tab : tabs) {
                addTab(tabsMap.get(tab));
            }

            selectTab(currentSelectedTab, false);
        }

        /**
         * Does nothing when the tab equals the page's current selection, as read through
         * getSelectedTab.
         */
        public void selectTab(CosmeticsTab tab, boolean scroll) {
            if (tab == getSelectedTab()) return;
            super.selectTab(tabsMap.get(tab), scroll);
        }

        /**
         * Resolves through the data back-reference, which yields the same constant as
         * currentSelectedTab.
         */
        public CosmeticsTab getSelectedTab() {
            if (currentSelectedTab == null) return null;
            return currentSelectedTab.getData().getTab();
        }
    }

    /**
     * A tab widget whose click asks the page to select the tab stored in its data. It also hosts a
     * wrapper that receives notification badges.
     */
    public class CosmeticsTabWidget extends JuicyTabWidget<CosmeticsPageTabData> implements INotificationContainer {
        private final NotificationWidget.Wrapper notificationWidgetWrapper;

        public CosmeticsTabWidget(CosmeticsPageTabData data) {
            super(data);
            this.setOnClick(() -> {
                CosmeticsPage.this.selectTab(data.tab);
            });

            notificationWidgetWrapper = new NotificationWidget.Wrapper();
            this.addActor(notificationWidgetWrapper);
        }

        /**
         * Both overrides call the INotificationContainer defaults explicitly.
         */
        @Override
        public boolean isShowNotification() {
            return INotificationContainer.super.isShowNotification();
        }

        @Override
        public boolean isShowNumber() {
            return INotificationContainer.super.isShowNumber();
        }

        @Override
        public void addNotificationWidget(NotificationWidget widget) {
            // Every badge added marks the wrapper with RED priority.
            notificationWidgetWrapper.addNotificationWidget(widget);
            notificationWidgetWrapper.setPriority(INotificationProvider.Priority.RED);
        }
    }
}
