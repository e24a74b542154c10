/*
 * Shows the characters the player has unlocked, lets the player preview any of them, and equips
 * the previewed one from the bottom panel. repopulateCharacters builds one widget per unlocked
 * name that exists in the character map, in the saved unlock order, and resets the selection to
 * the equipped character. Previewing sets currentSelectedName, updates the cosmetics page and
 * clears that character's notification; equipping goes through MissionsManager and then previews
 * the same name. reEvaluateWidgetStates marks the equipped widget as chosen and the previewed one
 * as selected, and the bottom button switches between an equip button and an equipped plate.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.OrderedSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.MissionItemSkinVisibilityChangeEvent;
import com.dralevia.zombieoutpost.events.missions.CharacterUnlockEvent;
import com.dralevia.zombieoutpost.events.missions.MilitaryGearSkinEquippedEvent;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.cosmetics.OwnCharactersNotificationProvider;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.dialogs.ACharacterTabContent;
import com.dralevia.zombieoutpost.ui.dialogs.missions.CosmeticsPage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CharacterOwnedTabContent extends ACharacterTabContent {

    private static final Logger log = LoggerFactory.getLogger(CharacterOwnedTabContent.class);

    /**
     * Widgets keyed by character name; OrderedMap keeps them in the order they were added to the
     * table.
     */
    private OrderedMap<String, OwnedCharacterWidget> allWidgets;

    private AAvatarSelectPageTabContent.CosmeticsBottomPanelButton equipButton;
    /**
     * Name of the previewed character; each repopulate and each selection of the tab reset it to
     * the equipped character.
     */
    private String currentSelectedName;

    /**
     * Scratch buffer shared by all instances; cleared at the start of each repopulateCharacters.
     */
    private static final Array<CharacterData> tempArray = new Array<>();

    public CharacterOwnedTabContent() {
        super();
        this.allWidgets = new OrderedMap<>();
        repopulateCharacters();
    }

    @Override
    public void constructBottomPanelContent(Table bottomPanel) {

        equipButton = new AAvatarSelectPageTabContent.CosmeticsBottomPanelButton();
        // The lambda reads currentSelectedName when clicked, so the button equips whichever
        // character is being previewed at that moment.
        equipButton.setOnClick(() -> equipCharacter(currentSelectedName));

        bottomPanel.add(equipButton).size(530, 200);
    }

    @EventHandler
    public void onCharacterUnlocked(CharacterUnlockEvent event) {
        // The rebuild gives the new character a widget and resets the selection to the equipped
        // character.
        repopulateCharacters();
    }

    @Override
    public void repopulateCharacters() {
        getCharactersTable().freeChildren();
        allWidgets.clear();
        tempArray.clear();

        PlayerData playerData = API.get(SaveData.class).get();
        MissionGlobalPlayerData missionGlobalPlayerData = playerData.getMissionsData().getMissionGlobalPlayerData();
        // An OrderedSet iterates in insertion order, so unlock order becomes the display order.
        OrderedSet<String> characterData = playerData.getMissionsData().getMissionGlobalPlayerData().getUnlockedCharacters();
        OrderedMap<String, CharacterData> characterMap = API.get(GameData.class).getCharacterMap();

        currentSelectedName = missionGlobalPlayerData.getCharacter();

        for (String name : characterData) {
            // Unlocked names with no entry in the character map are skipped and get no widget.
            if (!characterMap.containsKey(name))
                continue;
            tempArray.add(characterMap.get(name));
        }

        for (CharacterData stickerData : tempArray) {
            initCharacterWidget(stickerData.getName());
        }

        reEvaluateTab();
    }

    public void initCharacterWidget(String characterName) {
        OwnedCharacterWidget widget = Pooling.WIDGET_POOL.obtain(OwnedCharacterWidget.class);
        widget.setData(characterName);
        widget.setOnClick(() -> previewItem(characterName));
        widget.setSpecial(GameData.isCharacterSpecial(characterName));
        widget.setNormalView();
        // A widget starts with a notification dot when the provider reports one for its character;
        // previewing clears the dot.
        widget.showNotification(NotificationsManager.getNotification(OwnCharactersNotificationProvider.class).shouldShowNotification(characterName));
        getCharactersTable().add(widget);
        allWidgets.put(characterName, widget);
    }

    @Override
    public void reEvaluateActionButton() {
        PlayerData playerData = API.get(SaveData.class).get();
        String character = playerData.getMissionsData().getMissionGlobalPlayerData().getCharacter();

        // The equipped plate shows only when the previewed character equals the equipped one.
        if (currentSelectedName.equals(character)) {
            equipButton.showEquippedPlate();
        } else {
            equipButton.showEquipButton();
        }
    }

    public void equipCharacter(String name) {
        MissionsManager missionsManager = API.get(MissionsManager.class);
        // The manager equips the character first, so previewItem and the refresh read the updated
        // saved character.
        missionsManager.equipCharacter(name);
        previewItem(name);
        reEvaluateTab();
    }

    private void previewItem(String name) {
        currentSelectedName = name;
        showCharacter(currentSelectedName);
        // The dot is cleared both on the widget and in the provider, so the two stay in step.
        OwnedCharacterWidget widget = allWidgets.get(currentSelectedName);
        if (widget != null) {
            widget.showNotification(false);
        }
        NotificationsManager.getNotification(OwnCharactersNotificationProvider.class)
                .clearJustUnlockedNotification(currentSelectedName);
        reEvaluateTab();
    }

    @Override
    public void reEvaluateWidgetStates() {
        PlayerData playerData = API.get(SaveData.class).get();
        String name = playerData.getMissionsData().getMissionGlobalPlayerData().getCharacter();

        for (ObjectMap.Entry<String, OwnedCharacterWidget> entry : allWidgets) {
            entry.value.setNormalView();
        }

        // The equipped character has no widget when its name is missing from the unlocked set or
        // from the character map.
        OwnedCharacterWidget equippedWidget = allWidgets.get(name);
        if (equippedWidget == null) {
            OrderedSet<String> unlockedCharacters = playerData.getMissionsData().getMissionGlobalPlayerData().getUnlockedCharacters();
            // Check if we are missing data
            try {
                // The report carries the older unlocked list, the global one and the equipped
                // name; any exception while reporting is logged and swallowed so the steps after
                // it still run.
                API.get(PlatformUtils.class).Firebase().recordNonFatal(new Throwable("Old owned characters: " + playerData.getMissionsData().getUnlockedCharacters().toString()
                        + ", New owned characters: " + playerData.getMissionsData().getMissionGlobalPlayerData().getUnlockedCharacters()
                        + ", Current character " + name), true);
            } catch (Exception e) {
                e.printStackTrace();
                log.warn("Failed to record non fatal");
            }
            // Adds the equipped name to the saved unlocked set, so a later repopulate builds a
            // widget for it if the character map has the name.
            unlockedCharacters.add(name);
        } else {
            equippedWidget.setChosenView();
        }

        // The selected view is applied only when the preview differs from the equipped character,
        // compared ignoring case; this expects the previewed name to have a widget.
        if (!name.equalsIgnoreCase(currentSelectedName)) {
            OwnedCharacterWidget selectedWidget = allWidgets.get(currentSelectedName);
            selectedWidget.setSelectedView();
        }
    }

    @Override
    protected void showCharacter(String characterName) {
        CosmeticsPage page = PageManager.get(CosmeticsPage.class);
        // The preview is updated only while the page is shown.
        if (page.isShown())
            page.initCharacter(characterName);
    }

    @Override
    public void onSelect() {
        super.onSelect();
        // postRunnable defers this to the next frame on the application thread; it then previews
        // the equipped character, so each visit to the tab starts on it.
        Gdx.app.postRunnable(() -> {
            // Preview the equipped character
            String character = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getCharacter();
            previewItem(character);
        });
    }

    @EventHandler
    public void onMilitaryGearSkinEquippedEvent(MilitaryGearSkinEquippedEvent event) {
        // Redraws the current preview so the equipped gear skin appears; skipped when nothing is
        // selected.
        if (currentSelectedName != null) {
            showCharacter(currentSelectedName);
        }
    }

    @EventHandler
    public void onMissionItemSkinVisibilityChangeEvent(MissionItemSkinVisibilityChangeEvent event) {
        // Same redraw after a change in item skin visibility.
        if (currentSelectedName != null) {
            showCharacter(currentSelectedName);
        }
    }
}
