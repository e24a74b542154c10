/*
 * Builds a dialog of pet chest cards, each showing a chest animation, a name and a draw button
 * priced in pet vouchers or hard currency. constructContent fills chestData with three chests and
 * makes one card per entry. It then adds a mythic chest whose card shows a coming-soon panel
 * instead of a draw button. Below the cards sits a timer segment: a pet draw timer plus a label
 * giving the draws left until a guaranteed epic pet, refreshed on every show and whenever the
 * timer completes. Pressing a draw button passes that card's data to MissionsManager.Pets.drawPet,
 * and a press the player cannot afford reports the cost currency to GameLogic.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions.pets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.data.UserPreferences;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.missions.GuaranteedPetChestData;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.extracontent.ACurrencyInlineOfferWidget;
import com.dralevia.zombieoutpost.ui.widgets.extracontent.ExtraContentWidget;

import java.util.Locale;

public class PetsChestDialog extends ADialog {

    /**
     * Chest data keyed by chest id, kept in insertion order so the cards follow it; it is null
     * until constructContent runs and by then also holds the mythic entry.
     */
    private OrderedMap<String, GuaranteedPetChestData> chestData;

    /**
     * Maps the same ids as chestData to their card widgets, so getBasicChestDrawButton can reach
     * the basic card's button by key.
     */
    private ObjectMap<String, ChestCardWidget> widgetObjectMap;

    /**
     * Created in constructTimerSegment; updateDrawForRarityLabel must not run before
     * constructContent has built it.
     */
    protected ILabel drawLabel;

    /**
     * Created lazily by getExtraContent, so every call after the first returns the same widget.
     */
    private ACurrencyInlineOfferWidget.PetVoucherInlineWidget inlineWidget;

    /**
     * Returns the live map, so callers see the mythic entry and any changes made to it.
     */
    public OrderedMap<String, GuaranteedPetChestData> getChestData() {
        return chestData;
    }

    public PetsChestDialog() {
        initDialogBorder();
    }

    @Override
    protected void constructContent(Table contentTable) {
        chestData = new OrderedMap<>();

        chestData.put("petBasic", new GuaranteedPetChestData("petBasic","chest-1", Cost.make(CustomCurrency.PET_VOUCHER, 15), Color.valueOf("#c5cdd0")));
        chestData.put("petRare", new GuaranteedPetChestData("petRare","chest-2", Cost.make(CustomCurrency.PET_VOUCHER, 75), Color.valueOf("#bebed0")));
        chestData.put("petElite", new GuaranteedPetChestData("petElite","chest-3", Cost.make(Currency.HC, 250), Color.valueOf("#c2c5a5")));

        widgetObjectMap = new ObjectMap<>();

        WidgetsContainer<ChestCardWidget> contentWidget = new WidgetsContainer<ChestCardWidget>(495, 632, 2, 65);
        // Iterates in insertion order (basic, rare, elite), which places the cards in that order
        // in the container.
        for (ObjectMap.Entry<String, GuaranteedPetChestData> chestDataPair : chestData) {
            ChestCardWidget chestCardWidget = new ChestCardWidget(chestDataPair.value);
            contentWidget.add(chestCardWidget);

            widgetObjectMap.put(chestDataPair.key, chestCardWidget);
        }

        // make mythic card
        chestData.put("petMythic", new GuaranteedPetChestData("petMythic","chest-4", Cost.make(Currency.HC, 99999), Color.valueOf("#cfa4a4")));
        // The mythic entry is put after the loop so that it gets the special card instead of a
        // plain one, and this card is added last.
        MythicChestCardWidgets mythicChestCardWidgets = new MythicChestCardWidgets(chestData.get("petMythic"));
        widgetObjectMap.put("petMythic", mythicChestCardWidgets);
        contentWidget.add(mythicChestCardWidgets);

        Table bottomSegment = constructTimerSegment();

        contentTable.pad(50f, 75f, 45f, 75f);

        contentTable.add(contentWidget).spaceTop(54f);
        contentTable.row();
        contentTable.add(bottomSegment).spaceTop(42f).growX();
    }


    private Table constructTimerSegment() {
        // make timer
        TimerWidget timerWidget = TimerWidget.MAKE_HORIZONTAL_WITH_ICON(GameFont.BOLD_28, GameFont.BOLD_28, Color.valueOf("49403d"), Color.valueOf("49403d"));
        // On completion the saved pet draw timer is reset and the widget resumes counting, and the
        // label is redrawn from the updated save data.
        timerWidget.setOnTimerCompleted(() -> {
            SaveData saveData = API.get(SaveData.class);
            saveData.get().getMissionsData().resetPetDrawTimer();

            timerWidget.resume();

            updateDrawForRarityLabel();
        });

        timerWidget.setTimeLeftLabel(I18NKeys.ENDS_IN.getKey());
        timerWidget.setTimerKey("pet_draw_timer");
        timerWidget.setActive(true);

        // The text takes two format arguments, the draw count and the colored rarity name, which
        // updateDrawForRarityLabel supplies.
        drawLabel = Labels.make(GameFont.BOLD_36, I18NKeys.GUARANTEED_PET_CHEST_INFO.getKey());
        drawLabel.setAlignment(Align.center);
        drawLabel.setWrap(true);

        Table drawData = new Table();
        drawData.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));
        drawData.pad(10f);

        drawData.add(timerWidget);
        drawData.row();
        drawData.add(drawLabel).width(800f);

        return drawData;
    }

    /**
     * Reads the remaining draw count from save data and formats drawLabel with it; a stored count
     * of 3 fills in 3 together with the colored EPIC title.
     */
    public void updateDrawForRarityLabel() {
        SaveData saveData = API.get(SaveData.class);

        int petDrawCountTillGuaranteedRarity = saveData.get().getMissionsData().getPetDrawCountTillGuaranteedRarity();

        drawLabel.format(petDrawCountTillGuaranteedRarity, getGuaranteedRarityText());
    }

    public CostOffsetButton getBasicChestDrawButton() {
        // Works only after constructContent has filled widgetObjectMap and only while the key
        // matches the one used there.
        return widgetObjectMap.get("petBasic").drawButton;
    }

    /**
     * The guaranteed rarity is fixed at EPIC; its translated title is upper-cased in the user's
     * chosen locale and wrapped in libGDX color markup, where "[#" plus the color's hex opens the
     * color and "[]" closes it.
     */
    protected CharSequence getGuaranteedRarityText() {

        Rarity guaranteedRarity = Rarity.EPIC;
        String key = MRarity.getTitle(guaranteedRarity);

        Color color = ColorLibrary.RarityStyle.getTextColor(guaranteedRarity);

        UserPreferences userPreferences = API.get(UserPreferences.class);
        Locale locale = userPreferences.getUserPrefData().getUserSelectedLanguage().getLocale();

        Localization localization = API.get(Localization.class);
        String rarity = localization.getTranslatedKey(key).toString().toUpperCase(locale);

        // colored markup around the rarity name
        return "[#" + color.toString() + "]" + rarity + "[]";
    }

    @Override
    protected void constructTitleSegment(Table segment) {
        super.constructTitleSegment(segment);

        segment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#799f6c")));
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DIALOG_TITLE_PET_GUARANTEED_CHEST.getKey();
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    @Override
    public void show() {
        // Refreshes after the base show so that the count matches the current save data each time
        // the dialog opens.
        super.show();

        updateDrawForRarityLabel();
    }

    @Override
    protected ExtraContentWidget getExtraContent() {
        if (inlineWidget == null) {
            inlineWidget = new ACurrencyInlineOfferWidget.PetVoucherInlineWidget();
        }

        return inlineWidget;
    }

    @Override
    protected void initCurrencyArray() {
        // Adds hard currency and pet vouchers after the base currencies, the two currencies the
        // chest costs use.
        super.initCurrencyArray();

        topPanelCurrencyArray.add(Currency.HC);
        topPanelCurrencyArray.add(CustomCurrency.PET_VOUCHER);
    }

    /**
     * One chest card. The no-argument constructor builds the layout and setData fills in the
     * chest-specific parts, so the layout must exist before setData is called.
     */
    private static class ChestCardWidget extends Table {

        private GuaranteedPetChestData data;

        protected PressableTable infoButton;
        private final ILabel nameLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#49403d"));

        private final SpineActor spineActor;

        protected final CostOffsetButton drawButton;

        public ChestCardWidget(GuaranteedPetChestData data) {
            this();

            setData(data);
        }

        public ChestCardWidget() {

            this.nameLabel.setWrap(true);
            this.nameLabel.setAlignment(Align.center);

            // Every card loads the same "chest-pet" skeleton; setData picks the skin that tells
            // the chests apart.
            spineActor = new SpineActor();
            spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
            String chestData = "chest-pet";
            spineActor.setFromAssetRepository(chestData);
            spineActor.addAnimation("chest-appears", false);
            spineActor.setSpineScale(0.35f, 240, 0);

            drawButton = new CostOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30_NON_DISABLE, GameFont.STROKED_28, GameFont.BOLD_28, I18NKeys.DRAW.getKey());
            drawButton.setDisabledLabelColor(OffsetButton.Style.GREEN_PASTEL_35_30_NON_DISABLE.getEnabledBorderColor());
            drawButton.setEnabledLabelColor(Color.WHITE);
            drawButton.setNotAvailableLabelColor(Color.valueOf("#fe3f3f"));
            drawButton.getAdditionalTextLabel().format(1);
            // Reports the currency of whatever cost the button currently holds, which setData
            // sets.
            drawButton.setOnUnaffordable(() -> {
                GameLogic gameLogic = API.get(GameLogic.class);
                gameLogic.onMissionCurrencyTransactionFailed(drawButton.getCost().getCurrency());
            });
            // The lambda reads the data field when clicked, so a later setData changes which chest
            // gets drawn.
            drawButton.setOnClick(() -> {
                MissionsManager.Pets.drawPet(data);
            });

            this.padTop(20f).padBottom(30f);
            // The name wraps within 80% of the card's width in a fixed 100-pixel-high row.
            this.add(nameLabel).width(Value.percentWidth(0.8f, this)).height(100f);
            this.row();
            this.add(spineActor).grow().spaceTop(20f);
            this.row();
            this.add(drawButton).spaceTop(27f).height(178f).minWidth(334f);

            initInfoButton();
        }

        /**
         * The info button is placed in a fill-parent table added as a loose actor. This puts it in
         * the card's top-right corner, over the layout, without taking a cell.
         */
        private void initInfoButton() {
            infoButton = WidgetLibrary.BLUE_INFO_BUTTON();
            infoButton.setOnClick(() -> {
                // The info dialog is shown first and then given this card's chest data.
                PetChestInfoDialog petChestInfoDialog = DialogManager.show(PetChestInfoDialog.class);
                petChestInfoDialog.setData(data);
            });

            Table infoTable = new Table();
            infoTable.setFillParent(true);
            infoTable.add(infoButton).expand().top().right().padTop(10).padRight(10);

            this.addActor(infoTable);
        }

        /**
         * Replaces the background, title and cost, restarts the appear animation and then applies
         * the chest's skin.
         */
        public void setData(GuaranteedPetChestData data) {
            this.data = data;
            this.setBackground(Squircle.SQUIRCLE_35.getDrawable(data.getBackgroundColor()));
            this.nameLabel.setText(data.getChestData().getTitle());
            this.drawButton.setCost(data.getCost());

            spineActor.playAnimation("chest-appears", false);
            spineActor.getSkeleton().setSkin(data.getChestSkin());
        }

    }

    /**
     * Builds a normal card and then swaps the draw button's cell for a bordered coming-soon label
     * and hides the info button. The draw button keeps its cost but is no longer in the layout.
     */
    private class MythicChestCardWidgets extends ChestCardWidget {

        public MythicChestCardWidgets(GuaranteedPetChestData data) {
            super(data);

            ILabel comingSoonLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#81776e"), I18NKeys.COMING_SOON.getKey());
            comingSoonLabel.setWrap(true);
            comingSoonLabel.setAlignment(Align.center);

            BorderedTable bordered = new BorderedTable();
            bordered.setPressedScale(0.975f);
            bordered.add(comingSoonLabel).grow().pad(20f);

            // getCell finds the draw button's cell, so the panel takes over the button's spacing,
            // height and minimum width.
            this.getCell(drawButton).setActor(bordered);
            infoButton.setVisible(false);
        }
    }
}
