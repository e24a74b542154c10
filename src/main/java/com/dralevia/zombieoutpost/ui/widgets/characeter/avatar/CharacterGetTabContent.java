/*
 * Lists mission characters that are still locked, not special, and have a mission-currency cost,
 * and lets the player preview one and buy it with black vouchers. repopulateCharacters rebuilds
 * the widget table from game data, sorted by cost and then by name, and keeps each widget in
 * allWidgets keyed by character name. Clicking a widget makes that name the selection, previews it
 * on the cosmetics page and points the one shared purchase button at that character's cost. A
 * successful purchase clears the selection and grants the character, and the unlock event then
 * rebuilds the list. When nothing is left to buy, a coming-soon layer is shown over the tab.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.missions.CharacterUnlockEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.logic.shop.CharacterPayload;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.SourceType;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ACharacterTabContent;
import com.dralevia.zombieoutpost.ui.dialogs.missions.CosmeticsPage;

public class CharacterGetTabContent extends ACharacterTabContent {

    /**
     * Scratch buffer shared by all instances of this class; repopulateCharacters clears it before
     * filling and sorting it.
     */
    private static final Array<CharacterData> tempCharacterArray = new Array<>();
    /**
     * Widgets currently in the table, keyed by character name; an empty map means no purchasable
     * character remains.
     */
    private ObjectMap<String, SelectableCharacterWidget> allWidgets;

    /**
     * One purchase button reused for every selection; each widget click replaces its cost and its
     * click handler.
     */
    private JuicyCostButton purchasableCharacterButton;

    /**
     * Bottom panel cell for the purchase button, set in constructBottomPanelContent; it holds no
     * actor until a widget is first clicked.
     */
    private Cell<?> buttonCell;

    /**
     * Name of the character the player picked, or null when nothing is selected, as after a
     * purchase.
     */
    private String currentSelectedWidget;
    private Table allCharactersUnlockedLayer;

    public CharacterGetTabContent() {
        super();
        allWidgets = new ObjectMap<>();
        purchasableCharacterButton = new JuicyCostButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_32);
        purchasableCharacterButton.setEnabledLabelColor(Color.valueOf("#23562e"));
        allCharactersUnlockedLayer = new Table();
        ILabel missionsCommingSoonLabel = Labels.make(GameFont.BOLD_40, ColorLibrary.SEALSKIN.getColor(),
                I18NKeys.NEW_CHARACTERS_COMING_SOON.getKey());
        // Covers the whole tab and stays hidden until checkIfAllPurchased finds no widgets.
        allCharactersUnlockedLayer.setFillParent(true);
        allCharactersUnlockedLayer.add(missionsCommingSoonLabel);
        allCharactersUnlockedLayer.setVisible(false);
        addActor(allCharactersUnlockedLayer);

        repopulateCharacters();
        reEvaluateTab();
    }

    @Override
    public void constructBottomPanelContent(Table bottomPanel) {
        // Left empty here; the purchase button goes into this 530 by 200 cell only when a
        // character is clicked.
        buttonCell = bottomPanel.add().size(530, 200);
    }

    @Override
    public void reEvaluateTab() {
        super.reEvaluateTab();
        checkIfAllPurchased();
    }

    private void checkIfAllPurchased() {
        // An empty widget map means every eligible character is already unlocked, so the
        // coming-soon message is shown.
        if(allWidgets.isEmpty()) {
            allCharactersUnlockedLayer.setVisible(true);
        }
    }

    @Override
    public void reEvaluateActionButton() {
        // The button is visible only while a character is selected; before the first click the
        // cell holds no actor and nothing changes.
        if(buttonCell.hasActor()) {
            buttonCell.getActor().setVisible(currentSelectedWidget != null);
        }
    }

    @Override
    public void reEvaluateWidgetStates() {
        // Every widget is reset first, so at most one ends up in the selected view: the current
        // selection, if it still has a widget.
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
        // Table, map and buffer are all cleared before the rebuild, so no freed widget stays
        // mapped by name.
        getCharactersTable().freeChildren();
        allWidgets.clear();
        tempCharacterArray.clear();

        for (ObjectMap.Entry<String, CharacterData> entry : GameData.get().getMissionCharacterMap()) {
            // A character is offered only if it is still locked, is not of the special type and
            // has a mission currency cost; the cost check also keeps the sort below from reading a
            // null cost.
            if (!entry.value.isUnlocked() && entry.value.getCharacterType() != CharacterData.CharacterType.SPECIAL && entry.value.getMissionCurrencyCost() != null) {
                tempCharacterArray.add(entry.value);
            }
        }

        // Cheapest comes first, and equal costs fall back to name order: Cy at 5 and Bo and Ana at
        // 3 are listed Ana, Bo, Cy.
        tempCharacterArray.sort((o1, o2) -> {
            int primaryCompare = o1.getMissionCurrencyCost().getCount().compareTo(o2.getMissionCurrencyCost().getCount());
            if (primaryCompare != 0) return primaryCompare;

            return o1.getName().compareTo(o2.getName());
        });

        for (CharacterData characterData : tempCharacterArray) {
            initPurchasableCharacterWidget(characterData.getName());
        }

        reEvaluateTab();
    }

    private void initPurchasableCharacterWidget(String characterName) {
        // A widget still mapped under this name goes back to the pool before a new one replaces
        // it.
        if (allWidgets.containsKey(characterName)) {
            Pooling.WIDGET_POOL.free(allWidgets.get(characterName));
        }

        CharacterData characterData = GameData.get().getMissionCharacterMap().get(characterName);

        Cost missionCurrencyCost = characterData.getMissionCurrencyCost();

        PurchasableCharacterWidget widget = Pooling.WIDGET_POOL.obtain(PurchasableCharacterWidget.class);
        // Each click makes this widget the selection, previews it, scrolls it to the middle and
        // wires the shared purchase button to this character.
        widget.setOnClick(() -> {
            currentSelectedWidget = characterName;
            previewItem(widget);
            getScrollPane().centerActorY(widget);

            purchasableCharacterButton.setCost(missionCurrencyCost);

            buttonCell.setActor(purchasableCharacterButton).growY();

            // This replaces any earlier handler, so the button buys the character clicked last, at
            // the cost captured for it.
            purchasableCharacterButton.setOnClick(() -> {
                MissionsCurrencyManager currencyManager = API.get(MissionsCurrencyManager.class);
                boolean canAfford = currencyManager.canAfford(missionCurrencyCost);

                if (canAfford) {
                    // The vouchers are spent before the grant, and the selection is cleared so the
                    // later unlock refresh hides the button.
                    currencyManager.purchase(missionCurrencyCost, "character-unlock", characterName);
                    currentSelectedWidget = null;

                    CharacterPayload characterPayload = new CharacterPayload();
                    characterPayload.setName(characterName);
                    characterPayload.setOriginType("currency");
                    characterPayload.setOrigin("black_voucher_purchase");
                    // The character is granted with the origin details set above, then the
                    // cosmetics page refreshes its current tab.
                    characterPayload.silentGrant();
                    PageManager.get(CosmeticsPage.class).refreshCurrentTab();
                } else {
                    // If the player cannot afford it, a dialog for black voucher sources opens
                    // instead.
                    DialogManager.showSourceTarget(SourceType.BLACK_VOUCHER);
                }
            });
        });
        widget.setData(characterName);
        // The gear icon shows only for characters whose data carries a payload.
        widget.setGearIconVisible(characterData.getPayload() != null);
        widget.setCost(missionCurrencyCost, CustomCurrency.BLACK_VOUCHER);
        getCharactersTable().add(widget);
        allWidgets.put(characterName, widget);
    }

    /**
     * Shows the clicked character on the cosmetics page, then refreshes the tab so the widget
     * views and the button follow the new selection.
     */
    protected void previewItem(SelectableCharacterWidget widget) {
        showCharacter(widget.getCharacterName());
        reEvaluateTab();
    }

    @Override
    protected void showCharacter(String characterName) {
        CosmeticsPage cosmeticsPage = PageManager.get(CosmeticsPage.class);
        // The name goes to the page through setEmptyCharacter, not through the initCharacter call
        // the owned tab uses.
        cosmeticsPage.setEmptyCharacter(characterName);
    }

    @EventHandler
    public void onCharacterUnlocked(CharacterUnlockEvent event) {
        // The rebuild drops the newly unlocked character from the list; the button then hides if a
        // purchase cleared the selection.
        repopulateCharacters();
        reEvaluateActionButton();
    }
}
