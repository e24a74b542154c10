/*
 * Lists timed perks in two panels inside a scroll pane. The top panel holds perks currently
 * running in PerkManager, each with a countdown. The lower panel holds up to four shop perks,
 * picked at random in the constructor, each with a buy button. The constructor also registers the
 * dialog for events. Each show, and each BoosterMultipliersUpdated event while the dialog is
 * shown, calls rebuildContent, which refills both panels. Rows are RawWidget instances cached per
 * perk reference in widgetMap; they switch between an active and a passive view instead of being
 * recreated. Buying runs through ASaveData.performTransaction, whose callback activates the perk
 * and shows an activation popup.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.BoosterMultipliersUpdated;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ShopPerkData;
import com.dralevia.zombieoutpost.data.TimedPerkData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.boosters.PerkBooster;
import com.dralevia.zombieoutpost.logic.perks.PerkManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.entities.ConsumableActivationEntity;

public class ConsumablesDialog extends ADialog implements EventListener {
    /**
     * One RawWidget per perk reference, created lazily by getWidget and kept across rebuilds; the
     * map itself is created in constructContent.
     */
    private ObjectMap<String, RawWidget> widgetMap;
    /**
     * Filled once per dialog instance in the constructor, so the offered shop perks stay the same
     * for the life of this instance.
     */
    private ObjectMap<String, ShopPerkData> availablePerksMap = new ObjectMap<>();
    private Table activeItemsTable;
    private Table passivetemsTable;

    public ConsumablesDialog() {
        API.get(EventModule.class).registerEventListener(this);

        ObjectMap<String, ShopPerkData> shopPerkDataMap = API.get(GameData.class).getShopPerkDataMap();

        Array<String> perks = new Array<>(shopPerkDataMap.keys().toArray());

        // Caps the offer at four: 10 shop perks give 4 picks, and 3 give all 3.
        int count = Math.min(4, perks.size);

        for(int i = 0; i < count; i++) {
            String perkReference = perks.random();
            // Removing each pick before the next random draw keeps any perk from being offered
            // twice; the false flag compares by equals.
            perks.removeValue(perkReference, false);
            ShopPerkData shopPerkData = shopPerkDataMap.get(perkReference);

            availablePerksMap.put(perkReference, shopPerkData);
        }
    }

    @Override
    protected void constructContent(Table contentTable) {
        widgetMap = new ObjectMap<>();

        Table scrollTable = new Table();
        scrollTable.top();




        activeItemsTable = new Table();
        activeItemsTable.pad(30f);
        // Only the active panel gets the blue squircle background; the passive panel has none.
        activeItemsTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#49708f")));

        passivetemsTable = new Table();
        passivetemsTable.pad(30f);

        scrollTable.add(activeItemsTable).growX().padBottom(20f).row();
        scrollTable.add(passivetemsTable).growX();

        CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(scrollTable);

        ILabel descriptorLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.GRAY.getColor(), I18NKeys.ADD_MORE_PRODUCTIVITY.getKey());
        descriptorLabel.setAlignment(Align.center);

        contentTable.add(descriptorLabel).growX().pad(20f).row();
        contentTable.add(scrollPane).size(1200f, 1300f).pad(20f);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DIALOG_TITLE_CONSUMABLES.getKey();
    }

    @Override
    public void show() {
        super.show();
        // Rebuilding on every show makes both panels match the perks running at the moment the
        // dialog opens.
        rebuildContent();
    }

    public void rebuildContent() {
        // clearChildren only detaches the cached widgets, so they can be added again below with
        // their state, such as the button cost, intact.
        activeItemsTable.clearChildren();
        passivetemsTable.clearChildren();

        Array<String> activePerks = new Array<>();

        // The active panel stays hidden unless the loop adds at least one running perk, which
        // turns it back on.
        activeItemsTable.setVisible(false);

        // CREATING ACTIVE ITEMS
        ObjectMap<String, ?> currentTemporaryPerks = API.get(PerkManager.class).getCurrentTemporaryPerks();
        for(String perk: currentTemporaryPerks.keys()) {
            // This perk reference is never listed here, even while it is running.
            if(perk.equals("rw-profit-booster")) continue;

            RawWidget widget = getWidget(perk);

            activeItemsTable.add(widget).growX().pad(10f).row();
            // The view is switched after the row is added, and only for keys taken from the
            // current temporary perks, which setActiveView relies on.
            widget.setActiveView();
            activePerks.add(perk);

            activeItemsTable.setVisible(true);
        }

        // CREATING AVAILABLE ITEMS

        for (ShopPerkData availablePerkData: availablePerksMap.values()) {
            // A shop perk that is already running appears only in the active panel; because both
            // panels share the same cached widget, this also keeps one widget from being placed in
            // two tables.
            if(activePerks.contains(availablePerkData.name, false)) continue;
            RawWidget widget = getWidget(availablePerkData.name);

            // setCost sets the full cost on first use and afterwards only updates the count.
            widget.setCost(availablePerkData.getCost());

            widget.setPassiveView();

            passivetemsTable.add(widget).growX().pad(10f).row();
        }


    }

    private RawWidget getWidget(String perkReference) {
        // Creates the row on first request; later rebuilds and highlightItem reuse the same
        // instance.
        if(!widgetMap.containsKey(perkReference)) {
            RawWidget rawWidget = new RawWidget(perkReference);
            widgetMap.put(perkReference, rawWidget);
        }

        return widgetMap.get(perkReference);
    }

    @EventHandler
    public void onBoosterMultipliersUpdated(BoosterMultipliersUpdated event) {
        // While hidden, no rebuild is needed, because the next show rebuilds anyway.
        if(isShown()) {
            rebuildContent();
        }
    }

    public void highlightItem(String perkReference) {
        // Only perks that already have a widget, that is, ones shown since constructContent, can
        // flash; other references are ignored.
        if(widgetMap.containsKey(perkReference)) {
            RawWidget rawWidget = widgetMap.get(perkReference);
            // Clearing first restarts the flash if it is already running. Each part then pulses
            // yellow-red and back to white twice, in 0.2 s steps, for 0.8 s in total.
            rawWidget.clearActions();
            rawWidget.addAction(Actions.sequence(
                    Actions.color(ColorLibrary.YELLOW_RED.getColor(), 0.2f),
                    Actions.color(Color.WHITE, 0.2f),
                    Actions.color(ColorLibrary.YELLOW_RED.getColor(), 0.2f),
                    Actions.color(Color.WHITE, 0.2f)
            ));

            // The icon and action tables carry their own backgrounds, so they are flashed
            // separately from the row.
            rawWidget.iconTable.clearActions();
            rawWidget.iconTable.addAction(Actions.sequence(
                    Actions.color(ColorLibrary.YELLOW_RED.getColor(), 0.2f),
                    Actions.color(Color.WHITE, 0.2f),
                    Actions.color(ColorLibrary.YELLOW_RED.getColor(), 0.2f),
                    Actions.color(Color.WHITE, 0.2f)
            ));

            rawWidget.actionTable.clearActions();
            rawWidget.actionTable.addAction(Actions.sequence(
                    Actions.color(ColorLibrary.YELLOW_RED.getColor(), 0.2f),
                    Actions.color(Color.WHITE, 0.2f),
                    Actions.color(ColorLibrary.YELLOW_RED.getColor(), 0.2f),
                    Actions.color(Color.WHITE, 0.2f)
            ));

        }
    }


    class RawWidget extends Table {

        /**
         * Built once per row, and only placed into actionTable in the passive view.
         */
        private final CostOffsetButton unlockButton;
        private TimedPerkData perkData;
        private Table iconTable;
        private Label textLabel;
        private Label descriptionLabel;
        private Table actionTable;
        private Table progressTable;
        private Label timeLabel;
        private Table textsTable;
        /**
         * Set by the two view methods; act updates the countdown only while this is true.
         */
        private boolean isActive;

        public RawWidget(String perkReference) {
            // Icon, title and description all come from this timed perk data, looked up by the
            // same reference used as the cache key.
            this.perkData = API.get(GameData.class).getTimedPerk(perkReference);

            this.setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.LIGHT_GRAY.getColor()));

            // ICON TABLE
            iconTable = new Table();

            Image icon = new Image(perkData.getIcon());
            icon.setScaling(Scaling.fit);

            // Scaling.fit keeps the icon's aspect ratio inside the 200 by 200 cell.
            iconTable.add(icon).grow().pad(10f).size(200f);

            // TEXT TABLE

            textLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.DARK_GRAY.getColor());
            textLabel.setAlignment(Align.left);
            textLabel.setWrap(true);
            textLabel.setText(perkData.getTitleOverride());

            descriptionLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, Color.valueOf("#9e9a99"));
            descriptionLabel.setAlignment(Align.topLeft);
            descriptionLabel.setWrap(true);
            descriptionLabel.setText(perkData.getDescription());

            // ACTION TABLE
            actionTable = new Table();

            // PROGRESS TABLE
            progressTable = new Table();


            Table timeTable = new Table();
            Image timerImage = new Image(Resources.getDrawable("ui-time-icon"));
            timerImage.setScaling(Scaling.fit);

            timeLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, Color.valueOf("#38678b"));
            timeLabel.setAlignment(Align.center);

            timeTable.add(timerImage).row();
            timeTable.add(timeLabel).padBottom(13f);

            progressTable.add(timeTable);

            // BUY MORE BUTTON

            unlockButton = new CostOffsetButton(OffsetButton.Style.BLUE_PASTEL_35_30, GameFont.BOLD_36);
            unlockButton.setEnabledLabelColor(Color.WHITE);

            unlockButton.setOnClick(() -> {
                // The transaction uses the button's current cost under the
                // "consumeable-perk-dialog" tag. The callback activates the timed perk and shows
                // the activation popup with the perk's icon, description and name.
                API.get(ASaveData.class).performTransaction(unlockButton.getCost(), "consumeable-perk-dialog", () -> {
                    PerkManager perkManager = API.get(PerkManager.class);
                    perkManager.activateTimedPerk(perkReference, true);

                    ConsumableActivationEntity.show(
                            this.perkData.getIcon(),
                            this.perkData.getDescription(),
                            this.perkData.name
                    );
                });
            });



            // LAYOUT

            textsTable = new Table();

            // The icon column is 250 wide and the action column 320; the text column takes the
            // remaining width.
            add(iconTable).width(250f).growY();
            add(textsTable).grow().padLeft(10f);
            add(actionTable).width(320f).growY();
        }

        public void setActiveView() {

            // This requires the perk to be in the current temporary perks, since the lookup result
            // is used without a null check.
            PerkBooster temporaryPerk = API.get(PerkManager.class).getCurrentTemporaryPerks().get(perkData.name);
            CharSequence generatedDescription = temporaryPerk.getGeneratedDescription(null);

            // The static description from the constructor is replaced by the booster's generated
            // text.
            descriptionLabel.setText(generatedDescription);


            isActive = true;
            iconTable.setBackground(Resources.getDrawable("ui-white-squircle-left", ColorLibrary.WHITE.getColor()));
            actionTable.setBackground(Resources.getDrawable("ui-white-squircle-right", ColorLibrary.WHITE.getColor()));

            // actionTable holds either the countdown or the buy button, depending on the view, so
            // it is emptied before each switch.
            actionTable.clearChildren();
            actionTable.add(progressTable).grow();

            textsTable.clearChildren();
            textsTable.add(textLabel).growX().row();
            textsTable.add(descriptionLabel).grow().padTop(5f);

        }

        public void setPassiveView() {
            isActive = false;

            iconTable.setBackground(Resources.getDrawable("ui-white-squircle-left", ColorLibrary.GRAY.getColor()));
            actionTable.setBackground(Resources.getDrawable("ui-white-squircle-right", ColorLibrary.LIGHT_GRAY.getColor()));

            actionTable.clearChildren();
            actionTable.add(unlockButton).growX().height(150f).padLeft(10f).padRight(10f);

            textsTable.clearChildren();
            textsTable.add(textLabel).growX().row();
            textsTable.add(descriptionLabel).grow().padTop(5f);

        }

        @Override
        public void act(float delta) {
            super.act(delta);
            // Only active rows poll TimerManager, once per frame, using the perk name as the timer
            // key.
            if(isActive) {
                // update timer
                float remainingTime = API.get(TimerManager.class).getSecondsRemaining(this.perkData.name);
                updateTimer(remainingTime);
            }
        }

        private void updateTimer(float remainingTime) {
            // The cast truncates, so 59.9 seconds remaining is formatted as 59.
            timeLabel.setText(MiscUtils.formatSeconds((int)remainingTime));
        }

        public void setCost(Cost cost) {
            // On the first call, the given cost is stored and its SKU is set to "consume-perk-"
            // plus the perk name. Later calls keep that cost object and SKU and only change its
            // count through changeValue.
            if(unlockButton.getCost() == null) {
                unlockButton.setCost(cost);
                unlockButton.getCost().setSku("consume-perk-" + this.perkData.name);
            } else {
                unlockButton.changeValue(cost.getCount());
            }
        }
    }
}
