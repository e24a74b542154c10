/*
 * Lists special-type mission characters the player has not unlocked and shows how to get the
 * selected one. repopulateCharacters collects every special character from the mission character
 * map, skips the unlocked ones and builds pooled widgets in the map's iteration order, without
 * sorting. Clicking a widget makes it the selection and previews it on the cosmetics page, and
 * reEvaluateActionButton then fills the bottom cell with an event row, a go-to row for the
 * character's target, or a locked label. When no special character is left locked, a coming-soon
 * layer is shown.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedSet;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.missions.CharacterUnlockEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ItemOriginInfoDialogAttachmentManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.BottomPanelGoToRow;
import com.dralevia.zombieoutpost.ui.dialogs.ACharacterTabContent;
import com.dralevia.zombieoutpost.ui.dialogs.missions.CosmeticsPage;

public class CharacterSpecialTabContent extends ACharacterTabContent {

    /**
     * Scratch buffer shared by all instances; cleared at the start of each repopulateCharacters.
     */
    private static final Array<CharacterData> tempCharacterArray = new Array<>();
    private ObjectMap<String, SelectableCharacterWidget> allWidgets;

    /**
     * The three bottom panel views are built once and swapped into buttonCell by
     * reEvaluateActionButton.
     */
    private BottomPanelGoToRow goToRow;
    private GetFromEventRow eventRow;
    private final ILabel lockedLabel;

    /**
     * Name of the clicked character, or null before any click.
     */
    private String currentSelectedWidget;
    private Table allCharactersUnlockedLayer;

    private Cell<?> buttonCell;

    public CharacterSpecialTabContent() {
        super();
        goToRow = new BottomPanelGoToRow();
        eventRow = new GetFromEventRow();
        lockedLabel = Labels.make(GameFont.BOLD_32, ColorLibrary.WHITE.getColor(), I18NKeys.LOCKED.getKey());
        lockedLabel.setAlignment(Align.center);
        // Centered and wrapped so the locked text stays inside the bottom cell.
        lockedLabel.setWrap(true);
        allWidgets = new ObjectMap<>();
        ILabel missionsCommingSoonLabel = Labels.make(GameFont.BOLD_40, ColorLibrary.SEALSKIN.getColor(),
                I18NKeys.NEW_CHARACTERS_COMING_SOON.getKey());
        allCharactersUnlockedLayer = new Table();
        allCharactersUnlockedLayer.setFillParent(true);
        allCharactersUnlockedLayer.add(missionsCommingSoonLabel);
        allCharactersUnlockedLayer.setVisible(false);
        addActor(allCharactersUnlockedLayer);

        repopulateCharacters();
        reEvaluateTab();
    }

    @Override
    public void constructBottomPanelContent(Table bottomPanel) {
        // The cell grows to fill the bottom panel; the actor it holds is chosen per selection.
        buttonCell = bottomPanel.add().grow();
    }

    @Override
    public void reEvaluateTab() {
        super.reEvaluateTab();
        checkIfAllPurchased();
    }

    private void checkIfAllPurchased() {
        // An empty map means no special character is left locked, so the coming-soon message is
        // shown.
        if(allWidgets.isEmpty()) {
            allCharactersUnlockedLayer.setVisible(true);
        }
    }

    @Override
    public void reEvaluateActionButton() {
        // Without a selection nothing changes, and the cell keeps whatever it showed before.
        if(currentSelectedWidget == null) return;

        // Looked up in the general character map; a name missing there leaves the cell unchanged.
        CharacterData characterData = GameData.get().getCharacterMap().get(currentSelectedWidget);
        if(characterData == null) return;

        ItemOriginInfoDialogAttachmentManager itemOriginInfoDialogAttachmentManager = API.get(ItemOriginInfoDialogAttachmentManager.class);
        // Event data takes priority over a target, so a character with both shows the event row.
        if(itemOriginInfoDialogAttachmentManager.hasEventData(characterData.getName())) {
            eventRow.setData(itemOriginInfoDialogAttachmentManager.getEventData(characterData.getName()));
            buttonCell.setActor(eventRow).pad(0);
        } else if(characterData.hasTarget()) {
            goToRow.setData(characterData.getTarget());
            buttonCell.setActor(goToRow).pad(0);
        } else {
            // With no event data and no target only the locked text shows, with 300 of right
            // padding.
            buttonCell.setActor(lockedLabel).padRight(300);
        }
    }

    @Override
    public void reEvaluateWidgetStates() {
        for (ObjectMap.Entry<String, SelectableCharacterWidget> entry : allWidgets) {
            entry.value.setNormalView();
        }

        if (currentSelectedWidget != null) {
            SelectableCharacterWidget widget = allWidgets.get(currentSelectedWidget);
            if (widget != null) {
                widget.setSelectedView();
            }
        }
    }

    @Override
    public void repopulateCharacters() {
        getCharactersTable().freeChildren();
        allWidgets.clear();
        tempCharacterArray.clear();

        for (ObjectMap.Entry<String, CharacterData> entry : GameData.get().getMissionCharacterMap()) {
            // Only special-type characters are collected; initCharacterWidgets drops the unlocked
            // ones.
            if (entry.value.getCharacterType() != CharacterData.CharacterType.SPECIAL) continue;
            tempCharacterArray.add(entry.value);
        }

        initCharacterWidgets();

        reEvaluateTab();
    }

    private void initCharacterWidgets() {
        SaveData saveData = API.get(SaveData.class);
        OrderedSet<String> unlockedCharacters = saveData.get().getMissionsData()
                .getMissionGlobalPlayerData().getUnlockedCharacters();

        for (CharacterData characterData : tempCharacterArray) {
            // Characters already in the saved unlocked set get no widget.
            if (unlockedCharacters.contains(characterData.getName())) continue;

            if (characterData.getCharacterType() == CharacterData.CharacterType.SPECIAL) {
                initSpecialCharacterWidget(characterData.getName());
            }
        }
    }

    private void initSpecialCharacterWidget(String characterName) {
        if (allWidgets.containsKey(characterName)) {
            // A widget still mapped under this name goes back to libGDX's global Pools before a
            // new one is obtained there.
            Pools.free(allWidgets.get(characterName));
        }

        SpecialCharacterWidget widget = Pools.obtain(SpecialCharacterWidget.class);
        // A click selects and previews this character, scrolls it to the middle and then applies
        // its selected view.
        widget.setOnClick(() -> {
            currentSelectedWidget = characterName;
            previewItem(widget);
            getScrollPane().centerActorY(widget);
            widget.setSelectedView();
        });
        widget.setData(characterName);
        widget.setNormalView();
        allWidgets.put(characterName, widget);
        getCharactersTable().add(widget);
    }

    protected void previewItem(SelectableCharacterWidget widget) {
        showCharacter(widget.getCharacterName());
        reEvaluateTab();
    }

    @Override
    protected void showCharacter(String characterName) {
        CosmeticsPage cosmeticsPage = PageManager.get(CosmeticsPage.class);
        // The name goes to the page through setEmptyCharacter, as in the tab for purchasable
        // characters.
        cosmeticsPage.setEmptyCharacter(characterName);
    }

    @EventHandler
    public void onCharacterUnlocked(CharacterUnlockEvent event) {
        // The rebuild drops the now unlocked special character; the selection is not cleared here,
        // so the bottom cell is rebuilt for the same name.
        repopulateCharacters();
        reEvaluateActionButton();
    }
}
