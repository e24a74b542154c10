/*
 * Builds the character page of the avatar selector: a yellow info panel with owned-character
 * progress and summed HP and ATK bonus, a content area, and a strip of inner-tab buttons. Each
 * inner tab owns one prebuilt ACharacterTabContent kept in tabContentMap. selectInnerTab swaps
 * that content into contentCell and its bottom-panel actor into bottomPanelCell, while moving the
 * selected look between CharacterTabButtons. refreshTab repopulates only the visible inner tab and
 * recomputes owned count and owned stats from save data. The max stats are computed once, during
 * construction, from every character in GameData.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedSet;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationContainer;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.cosmetics.OwnCharactersNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ACharacterTabContent;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.StatWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.BorderedLabeledProgressBar;

public class CharacterTabContent extends AAvatarSelectPageTabContent {

    /**
     * Inner tabs in declaration order; constructTabSegment iterates values(), so this order is
     * also the left-to-right button order. Each constant carries an active drawable name, a
     * passive drawable name and a localization key used as its title.
     */
    public enum CharacterInnerTab {
        OWNED("ui-character-owned-active", "ui-character-owned-passive", I18NKeys.OWNED.getKey()),
        SPECIAL("ui-character-special-active", "ui-character-special-passive", I18NKeys.SPECIAL.getKey()),
        LOCKED("ui-character-shop-active", "ui-character-shop-passive", I18NKeys.GET.getKey());

        private final String iconPath;
        private final String disabledIconPath;

        public String getTitle() {
            return title;
        }

        private final String title;

        CharacterInnerTab(String iconPath, String disabledIconPath, String title) {
            this.iconPath = iconPath;
            this.disabledIconPath = disabledIconPath;
            this.title = title;
        }

        /**
         * Looks the drawable up through Resources on every call rather than holding it.
         */
        public Drawable getIcon() {
            return Resources.getDrawable(iconPath);
        }

        public Drawable getDisabledIcon() {
            return Resources.getDrawable(disabledIconPath);
        }
    }

    /**
     * One content instance per inner tab, created in the constructor and reused; switching tabs
     * only reattaches it, so each content keeps its state across tab changes.
     */
    private final ObjectMap<CharacterInnerTab, ACharacterTabContent> tabContentMap = new ObjectMap<>();
    /**
     * Single growing cell inside bottomPanelButtons whose actor is replaced with the selected
     * content's bottom-panel content.
     */
    private final Cell<?> bottomPanelCell;
    /**
     * Middle-row cell of this table that holds whichever ACharacterTabContent is selected.
     */
    private final Cell<?> contentCell;
    private BorderedLabeledProgressBar characterProgressBar;
    private StatWidget.Maxed hpStatWidget;
    private StatWidget.Maxed atkStatWidget;
    /**
     * Filled by constructTabSegment; selectInnerTab and the notification registration both read
     * from it, so it must be built before either runs.
     */
    private ObjectMap<CharacterInnerTab, CharacterTabButton> skinTabMap;
    /**
     * Null until the first selectInnerTab call in the constructor and never null after it, which
     * refreshTab relies on.
     */
    private CharacterInnerTab currentSelectedCharacterInnerTab;

    public CharacterTabContent() {
        tabContentMap.put(CharacterInnerTab.OWNED, new CharacterOwnedTabContent());
        tabContentMap.put(CharacterInnerTab.LOCKED, new CharacterGetTabContent());
        tabContentMap.put(CharacterInnerTab.SPECIAL, new CharacterSpecialTabContent());

        // bottomPanelButtons is inherited; it is replaced here with a table holding one cell so
        // the bottom panel can be swapped per inner tab.
        bottomPanelButtons = new Table();
        bottomPanelCell = bottomPanelButtons.add().grow();

        pad(0, 0, 60, 0);

        // Building the info segment also creates the progress bar and stat widgets and fills their
        // max values, so those fields are set from this point on.
        add(constructOwnedTabInfoSegment()).growX().height(220).growX();

        row();
        contentCell = add().grow().spaceTop(30);
        row();
        add(constructTabSegment()).height(100).spaceTop(60);

        // Runs after constructTabSegment has filled skinTabMap and contentCell is assigned, since
        // selectInnerTab needs both.
        selectInnerTab(CharacterInnerTab.OWNED);
        // Hooks the OWNED button, which implements INotificationContainer, to the owned-characters
        // notification provider.
        NotificationsManager.registerButton(OwnCharactersNotificationProvider.class, skinTabMap.get(CharacterInnerTab.OWNED));
    }

    /**
     * Progress is unlocked characters over all mission characters; e.g. 3 unlocked out of 12
     * defined gives setProgress(3, 12).
     */
    private void updateCharacterCountAndStats() {
        int yourCharacterCount = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getUnlockedCharacters().size;
        int characterCount = GameData.get().getMissionCharacterMap().size;
        characterProgressBar.setProgress(yourCharacterCount, characterCount);

        configureOwnedStats();
    }

    /**
     * Sums stats over the unlocked characters only, and a stat absent from the summed map reads as
     * 0. Only the current values are set here; the max values come from configureMaxStats.
     */
    private void configureOwnedStats() {
        OrderedSet<String> unlockedCharacters = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getUnlockedCharacters();
        ObjectFloatMap<MStat> summedCharacterStats = API.get(MissionsManager.class).getSummedCharacterStats(unlockedCharacters);

        hpStatWidget.setStat(MStat.HP, summedCharacterStats.get(MStat.HP, 0f), false);
        atkStatWidget.setStat(MStat.ATK, summedCharacterStats.get(MStat.ATK, 0f), false);
    }

    private Table constructOwnedTabInfoSegment() {
        BorderedTable info = new BorderedTable();
        info.set(
                Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.YELLOW_INFO_FG.getColor()),
                Squircle.SQUIRCLE_35_BORDER.getDrawable(ColorLibrary.YELLOW_INFO_BORDER.getColor())
        );
        Table firstPartTable = new Table();
        
        ILabel bonusLabel = Labels.make(GameFont.STROKED_22, I18NKeys.ALL_CHARACTER_MAX_BONUS.getKey());
        bonusLabel.setWrap(true);
        bonusLabel.setAlignment(Align.center);
        
        characterProgressBar = new BorderedLabeledProgressBar(
                Squircle.SQUIRCLE_16.getRegionName(), 
                Squircle.SQUIRCLE_16.getRegionName(), 
                Squircle.SQUIRCLE_16_BORDER.getRegionName(),
                ColorLibrary.DAVIS_GRAY.getColor(),
                ColorLibrary.PICTON_BLUE.getColor(),
                Color.valueOf("#404040"),
                GameFont.BOLD_20
        );

        ILabel ownedCharactersValue = Labels.make(GameFont.BOLD_20, ColorLibrary.SEALSKIN.getColor(), I18NKeys.OWNED_CHARACTERS.getKey());

        // The label wraps at 930, the same width as the progress bar added below, so both share
        // one column.
        firstPartTable.add(bonusLabel).width(930);
        firstPartTable.row();
        firstPartTable.add(ownedCharactersValue).spaceTop(10);
        firstPartTable.row();
        firstPartTable.add(characterProgressBar).width(930).spaceTop(5).height(40);

        Table statsTable = new Table();
        statsTable.setBackground(Resources.getDrawable("ui-character-bonus-bg-part"));

        ILabel bonusTitleLabel = Labels.make(GameFont.STROKED_32, I18NKeys.BONUS.getKey());

        hpStatWidget = StatWidget.MAKE_MAXED(GameFont.BOLD_24, GameFont.STROKED_20, GameFont.STROKED_20, ColorLibrary.SEALSKIN.getColor(), ColorLibrary.WHITE.getColor(), Color.valueOf("#96f094"));
        atkStatWidget = StatWidget.MAKE_MAXED(GameFont.BOLD_24, GameFont.STROKED_20, GameFont.STROKED_20, ColorLibrary.SEALSKIN.getColor(), ColorLibrary.WHITE.getColor(), Color.valueOf("#96f094"));

        // Negative top padding pulls the value and max-value labels 10 units upward; the same
        // offsets are applied to both stat widgets.
        hpStatWidget.getValueLabelCell().padTop(-10).padLeft(2);
        hpStatWidget.getMaxValueLabelCell().padTop(-10).padLeft(2);
        atkStatWidget.getValueLabelCell().padTop(-10).padLeft(2);
        atkStatWidget.getMaxValueLabelCell().padTop(-10).padLeft(2);

        statsTable.add(bonusTitleLabel).top().padBottom(10).padLeft(20);
        statsTable.row();
        statsTable.add(hpStatWidget).padLeft(20);
        statsTable.row();
        statsTable.add(atkStatWidget).padLeft(20);

        // The text column takes the remaining width beside the fixed 380-wide stats column.
        info.add(firstPartTable).growX();
        info.add(statsTable).width(380);

        // A pressed scale of 1 keeps the info panel at full size when touched.
        info.setPressedScale(1f);

        // Must come after the stat widgets above are created, since it writes their max values.
        configureMaxStats();

        return info;
    }

    /**
     * Sums the stats of every character in GameData, not only owned ones, and sets each widget's
     * max text, built by MiscUtils.append from a slash and the formatted total. It is private and
     * called only during construction, so it does not follow later changes to GameData.
     */
    private void configureMaxStats() {
        ObjectFloatMap<MStat> summedCharacterStats = MissionsManager.getSummedCharacterStats(GameData.get().getMissionCharacterMap().values().toArray());

        float hp = summedCharacterStats.get(MStat.HP, 0f);
        float atk = summedCharacterStats.get(MStat.ATK, 0f);

        String hpString = MissionsManager.formatStatValue(MStat.HP, hp);
        String atkString = MissionsManager.formatStatValue(MStat.ATK, atk);

        hpStatWidget.setMaxValue(MiscUtils.append("/", hpString).toString());
        atkStatWidget.setMaxValue(MiscUtils.append("/", atkString).toString());
    }

    @Override
    public void refreshTab() {
        // Only the visible inner tab is repopulated; the other inner tabs are not repopulated
        // here.
        ACharacterTabContent aCharacterTabContent = tabContentMap.get(currentSelectedCharacterInnerTab);
        aCharacterTabContent.repopulateCharacters();

        updateCharacterCountAndStats();
    }

    @Override
    public void onTabSelected() {
        SaveData saveData = API.get(SaveData.class);

        // Previews the character saved as the player's own before the inner tab is reset.
        showItem(saveData.get().getMissionsData().getMissionGlobalPlayerData().getCharacter());

        // Select owned as default
        selectInnerTab(CharacterInnerTab.OWNED);
    }

    /**
     * Creates one button per inner tab, wires its click to selectInnerTab and records it in
     * skinTabMap, which is replaced with a fresh map on each call.
     */
    private Table constructTabSegment() {
        skinTabMap = new ObjectMap<>();
        Table tabSegment = new Table();
        Drawable bg = Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#453e3a"));
        tabSegment.setBackground(bg);

        for (CharacterInnerTab tab : CharacterInnerTab.values()) {
            CharacterTabButton characterTabButton = new CharacterTabButton(tab);
            characterTabButton.setOnClick(() -> selectInnerTab(tab));

            tabSegment.add(characterTabButton).height(110).width(390);
            skinTabMap.put(tab, characterTabButton);
        }

        return tabSegment;
    }

    public void selectInnerTab(CharacterInnerTab tab) {
        // Reselecting the current tab returns at once, so content.onSelect is not called again;
        // e.g. onTabSelected while OWNED is already active leaves the content as it is.
        if (currentSelectedCharacterInnerTab == tab) return;


        // Null only on the first call from the constructor, when no button is selected yet.
        if (currentSelectedCharacterInnerTab != null) {
            skinTabMap.get(currentSelectedCharacterInnerTab).deselect();
        }

        skinTabMap.get(tab).select();
        currentSelectedCharacterInnerTab = tab;

        ACharacterTabContent content = tabContentMap.get(tab);

        // Replacing the cell actor takes the previous content out of the layout but it stays in
        // tabContentMap for reuse.
        contentCell.setActor(content);

        bottomPanelCell.setActor(content.getBottomPanelContent());

        // Called only after the content and its bottom panel are attached.
        content.onSelect();
    }

    /**
     * Tab button drawn in two layers: the passive icon and text form the base row, and
     * selectedLayer, an overlay with the active icon and text, is added on top only while
     * selected.
     */
    public static class CharacterTabButton extends PressableTable implements INotificationContainer {
        private final NotificationWidget.Wrapper notificationWrapper;
        private final BorderedTable selectedLayer;

        public CharacterTabButton(CharacterInnerTab tab) {
            setOrigin(Align.center);
            setPressedScale(0.95f);

            notificationWrapper = new NotificationWidget.Wrapper();

            ILabel highlightedText = Labels.make(GameFont.STROKED_28, Color.valueOf("#f4e7de"), tab.getTitle());
            ILabel disabledText = Labels.make(GameFont.BOLD_28, Color.valueOf("#d0c4bc"), tab.getTitle());
            Image highlightedIcon = new Image(tab.getIcon(), Scaling.fit);
            Image enabledIcon = new Image(tab.getDisabledIcon(), Scaling.fit);

            selectedLayer = new BorderedTable();
            // Fills the button so the overlay covers the passive row when it is added.
            selectedLayer.setFillParent(true);
            selectedLayer.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#eeb151")));
            selectedLayer.setBorderDrawable(Squircle.SQUIRCLE_30_BORDER.getDrawable(Color.valueOf("#7e481c")));
            selectedLayer.add(highlightedIcon).height(60);
            selectedLayer.add(highlightedText).spaceRight(20);

            add(enabledIcon).height(60);
            add(disabledText).spaceLeft(20);

            // Added as a child actor rather than a cell, so it sits outside the table's row
            // layout.
            addActor(notificationWrapper);

            // Every button starts deselected; selection is driven by the owning
            // CharacterTabContent.
            deselect();
        }

        /**
         * Animates the overlay in and then raises the notification badge above it; touch is
         * disabled so the active tab cannot be pressed again.
         */
        public void select() {
            MiscUtils.boinkActor(selectedLayer, 0.55f, 0f);
            addActor(selectedLayer);
            notificationWrapper.toFront();
            setTouchable(Touchable.disabled);
        }

        /**
         * Removes the overlay and reenables touch; the wrapper is raised again so the badge stays
         * the topmost child.
         */
        public void deselect() {
            removeActor(selectedLayer);
            notificationWrapper.toFront();
            setTouchable(Touchable.enabled);
        }

        @Override
        public void addNotificationWidget(NotificationWidget widget) {
            notificationWrapper.addNotificationWidget(widget);
        }
    }
}
