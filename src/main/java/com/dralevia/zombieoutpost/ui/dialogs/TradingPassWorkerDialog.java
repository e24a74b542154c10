/*
 * Shows a dialog where the player picks how the trading-pass worker behaves: collecting tips, or
 * auto-upgrading a chosen set of stations. Each show refreshes the worker level, the speed
 * multiplier and the station icons from save data and from the TradingPassTradeController held by
 * SubscriptionSystem. Clicking a station icon only changes that icon's own status. Pressing either
 * mode button calls select, which writes the mode into the controller, writes the station picks
 * too for the upgrade mode, fires TradeTradingPassWorkerModeChangedEvent and hides the dialog. The
 * controller, reached through API, is the state shared with the rest of the game.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.SubscriptionsSaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.TradeTradingPassWorkerModeChangedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.game.gamelogic.subs.TradingPassTradeController;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import com.dralevia.zombieoutpost.ui.widgets.ShineWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class TradingPassWorkerDialog extends ADialog {

    /**
     * Drawn from the dialog table's background override, so it is painted before the dialog body
     * and sits beneath it.
     */
    private final Shadow shadow = new Shadow(this, Squircle.SQUIRCLE_80.getDrawable(Color.BLACK), 175f, 20f);

    /**
     * Built in constructTopSegment; show formats it with the current speed multiplier each time
     * the dialog opens.
     */
    private ILabel speedMultiplierLabel;

    private RickLevelWidget characterWidget;

    /**
     * Typed reference to the same table that initDialogTable stores in the parent's dialog field,
     * kept so BorderedTable methods such as setBorderDrawable can be called.
     */
    private BorderedTable dialog;

    /**
     * Both stay null until constructContent runs; select reads them to switch the highlight
     * between the two options.
     */
    private TipCollectingWidget tipCollectingWidget;
    private StationsAutomateWidget stationsWidget;

    public TradingPassWorkerDialog() {
        // Relies on dialog and both option widgets already existing. Calling select here also
        // writes TIP_COLLECTION into the shared controller and fires the mode event each time this
        // dialog is constructed.
        dialog.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#41362e")));
        select(TradingPassTradeController.CharacterMode.TIP_COLLECTION);
    }

    @Override
    protected void initDialogTable() {
        // The shadow is drawn first, so the background and border then paint over it.
        dialog = new BorderedTable() {
            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                shadow.drawShadow(batch, parentAlpha, x, y);
                super.drawBackground(batch, parentAlpha, x, y);
            }
        };

        dialog.setPressedScale(1.0f);
        dialog.pad(0);
        // Hands the same table to the parent, which then treats it as the dialog body.
        super.dialog = dialog;
    }

    @Override
    protected void initTitleSegment() {
        BorderedTable titleSegment = new BorderedTable();
        titleSegment.setPressedScale(1.0f);
        titleSegment.pad(0);
        titleSegment.setBackground(Squircle.SQUIRCLE_80_TOP.getDrawable(Color.valueOf("#cd3922")));
        titleSegment.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER_TOP.getDrawable(Color.valueOf("#440f07")));
        // Stored in the inherited field so the parent layout uses this red bordered table as the
        // title bar.
        this.titleSegment = titleSegment;
    }

    @Override
    protected void constructTitleSegment(Table titleSegment) {
        Image whiteTransparent = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#00000040")));

        // The 15-pixel strip is given a bottom padding of minus 15, which pushes it wholly below
        // the title segment's lower edge as a dark band.
        Table lowerSegment = new Table();
        lowerSegment.setFillParent(true);
        lowerSegment.add(whiteTransparent).height(15f).expand().fillX().bottom().padBottom(-15f);

        ShineWidget shine = new ShineWidget();
        shine.getLeftImage().setDrawable(Squircle.SQUIRCLE_15.getDrawable(Color.valueOf("#ff614a")));
        shine.getRightImage().setDrawable(Squircle.SQUIRCLE_15.getDrawable(Color.valueOf("#b3301c")));
        shine.getLeftShineCell().width(140f).padLeft(81f).padTop(20f);
        shine.getRightShineCell().width(310f).padRight(69f).padBottom(22f);

        // The parent builds the title first. The strip and the shine are then added with addActor,
        // so they bypass the cell layout and draw over the title content.
        super.constructTitleSegment(titleSegment);
        titleSegment.addActor(lowerSegment);
        titleSegment.addActor(shine);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.ASSIGN_RICK.getKey();
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    @Override
    protected GameFont getTitleFont() {
        return GameFont.STROKED_50;
    }

    @Override
    protected Drawable getDialogBackground() {
        return Squircle.SQUIRCLE_80.getDrawable(ColorLibrary.WHITE.getColor());
    }

    @Override
    protected void constructContent(Table content) {
        content.pad(100f).padTop(30f);

        stationsWidget = new StationsAutomateWidget();
        // Each button commits its mode through select and then closes the dialog.
        stationsWidget.getButton().setOnClick(() -> {
            select(TradingPassTradeController.CharacterMode.SLOT_UPGRADE);
            hide();
        });

        tipCollectingWidget = new TipCollectingWidget();
        tipCollectingWidget.getButton().setOnClick(() -> {
            select(TradingPassTradeController.CharacterMode.TIP_COLLECTION);
            hide();
        });

        // Rows from top to bottom: worker level with speed and description, then the tip option,
        // then the station option.
        content.add(constructTopSegment());
        content.row();
        content.add(tipCollectingWidget).width(935f).spaceTop(46f);
        content.row();
        content.add(stationsWidget).width(935f).spaceTop(50f);
    }

    @Override
    public void show() {
        // Values are read after the parent's show, so every opening reflects the current save and
        // subscription state.
        super.show();

        SubscriptionsSaveData subscriptionsSaveData = API.get(SaveData.class).get().getSubscriptionsSaveData();
        SubscriptionSystem subscriptionSystem = API.get(SubscriptionSystem.class);

        float speedMul = subscriptionSystem.getTradingPassWorkerStats().getSpeedMul();

        // The saved trading-pass level is shown plus one, so a saved level of 0 is displayed as 1.
        characterWidget.setLevel(subscriptionsSaveData.getTradingPassLevel() + 1);
        speedMultiplierLabel.format(speedMul);

        // Station icons are rebuilt on every show, so slots unlocked since the last opening
        // appear.
        setStations();
    }

    private void setStations() {
        TradingPassTradeController controller = API.get(SubscriptionSystem.class).getTradingPassTradeController();
        // The controller's set of selected slots decides which icons start highlighted.
        ObjectSet<String> selectedSlots = controller.getSelectedSlots();

        Array<String> sortedSlotsAvailable = GameData.get().getCurrentLevelData().getSlotSortedArray();
        // The widget already marks each icon UNSELECTED or DISABLED from its unlock state; the
        // loop below adds the controller's selection and the lock image on top of that.
        stationsWidget.setStations(sortedSlotsAvailable);

        for (StationIcon stationIcon : stationsWidget.getStations().getWidgets()) {
            // A locked slot gets the lock drawable in place of its station art, and continue keeps
            // it from ever being shown as selected, even if the controller lists it.
            if (!API.get(SaveData.class).slotUnlocked(stationIcon.name)) {
                stationIcon.setStatus(StationIcon.Status.DISABLED);
                stationIcon.getStationIcon().setDrawable(Resources.getDrawable("ui-lock"));
                continue;
            }
            if (selectedSlots.contains(stationIcon.name)) {
                stationIcon.setStatus(StationIcon.Status.SELECTED);
                continue;
            }

            stationIcon.setStatus(StationIcon.Status.UNSELECTED);
        }
    }

    private Table constructTopSegment() {
        // Assigned to the field so show can update the level later.
        characterWidget = new RickLevelWidget();

        ILabel description = Labels.make(GameFont.BOLD_28, I18NKeys.RICK_MODES_DESCRIPTION.getKey());
        description.setWrap(true);
        description.setAlignment(Align.center);

        // The key holds a placeholder that show fills through format with the speed multiplier.
        speedMultiplierLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"), I18NKeys.SPEED_MULTIPLIER_N.getKey());
        speedMultiplierLabel.setAlignment(Align.center);

        Table segment = new Table();
        segment.add(characterWidget).grow();
        segment.row();
        segment.add(speedMultiplierLabel).growX().spaceTop(20f);
        segment.row();
        segment.add(description).width(855f).spaceTop(25f);

        return segment;
    }

    /**
     * Sets the controller mode and updates the two option highlights. Slot selections are copied
     * into the controller only in SLOT_UPGRADE; tip collection leaves them as they were.
     */
    public void select(TradingPassTradeController.CharacterMode mode) {
        TradingPassTradeController controller = API.get(SubscriptionSystem.class).getTradingPassTradeController();
        controller.setCurrentMode(mode);
        if (mode == TradingPassTradeController.CharacterMode.SLOT_UPGRADE) {
            tipCollectingWidget.unselect();
            stationsWidget.select();
            // SELECTED icons are enabled and UNSELECTED icons disabled in the controller, while
            // DISABLED (locked) slots are left untouched. If the icons have not been built yet,
            // the loop does nothing.
            for (StationIcon stationIcon : stationsWidget.getStations().getWidgets()) {

                if (stationIcon.getStatus() == StationIcon.Status.SELECTED) {
                    controller.enableSlot(stationIcon.getName());
                } else if (stationIcon.getStatus() == StationIcon.Status.UNSELECTED) {
                    controller.disableSlot(stationIcon.getName());
                }
            }
        } else if (mode == TradingPassTradeController.CharacterMode.TIP_COLLECTION) {
            tipCollectingWidget.select();
            stationsWidget.unselect();
        }

        // Fired after the controller has been updated, for both modes.
        API.get(EventModule.class).quickFire(TradeTradingPassWorkerModeChangedEvent.class);
    }

    /**
     * Card for one worker mode: a title, optional content and an action button, with a mode icon
     * at the top left and a tick at the top right. The constructor calls the four abstract hooks,
     * so they run before the subclass constructor body and before its field initializers; a
     * subclass field set inside a hook must not have an initializer, or Java resets it afterwards.
     */
    private abstract static class ATradePassBehaviourWidget extends BorderedTable {

        private final Image selectedIcon;

        private final OffsetButton btn;

        public OffsetButton getButton() {
            return btn;
        }

        public ATradePassBehaviourWidget() {
            setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#bebab7")));
            setBorderDrawable(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#58c551")));
            // The green border stays hidden until select marks this card as the chosen mode.
            getBorderImage().setVisible(false);

            setPressedScale(1f);

            selectedIcon = new Image(Resources.getDrawable("ui-quest-collect-icon"));
            selectedIcon.setVisible(false);

            Table icon = constructIcon();

            Table content = constructContent();

            btn = getOffsetButton();

            add(getTitle()).width(600f);
            row();
            // TipCollectingWidget returns null here, so its card has no middle row.
            if (content != null) {
                add(content).growX().spaceTop(10f);
                row();
            }
            add(btn).width(557f).spaceTop(40f).height(250f);

            // Added as a free actor filling the card, so the corner icons overlay the layout
            // instead of taking a cell.
            addActor(icon);
        }

        private Table constructIcon() {
            Table icon = getIcon();

            Table wrapper = new Table();
            wrapper.setFillParent(true);
            wrapper.pad(20f);

            // expand with left/top and right/top pins the 100-pixel mode icon to one corner and
            // the 69-pixel tick to the other, within 20 pixels of padding.
            wrapper.add(icon).expand().left().top().size(100f);
            wrapper.add(selectedIcon).expand().right().top().size(69f);

            return wrapper;
        }

        /**
         * Selected look: the border and the tick are both shown; unselect hides both again.
         */
        public void select() {
            getBorderImage().setVisible(true);
            selectedIcon.setVisible(true);
        }

        public void unselect() {
            getBorderImage().setVisible(false);
            selectedIcon.setVisible(false);
        }

        protected abstract Table constructContent();
        protected abstract Table getIcon();
        protected abstract OffsetButton getOffsetButton();
        protected abstract ILabel getTitle();
    }

    private static class TipCollectingWidget extends ATradePassBehaviourWidget {

        public TipCollectingWidget() {
            pad(45f);
            padBottom(55f);
        }


        @Override
        protected Table getIcon() {
            // Uses the SC currency drawable as the mode icon, fitted inside the 100-pixel cell.
            Image tipIcon = new Image(Currency.SC.getDrawable());
            tipIcon.setScaling(Scaling.fit);

            Table content = new Table();
            content.add(tipIcon).grow();

            return content;
        }

        @Override
        protected ILabel getTitle() {
            ILabel title = Labels.make(GameFont.BOLD_32, Color.valueOf("#49403d"), I18NKeys.TIP_COLLECTING.getKey());
            title.setWrap(true);
            title.setAlignment(Align.center);
            return title;
        }

        @Override
        protected OffsetButton getOffsetButton() {
            JuicyTextButton btn = new JuicyTextButton(OffsetButton.Style.YELLOW_50_28, GameFont.STROKED_32,
                    I18NKeys.START_COLLECTING_TIPS.getKey());
            btn.getLabel().setWrap(true);
            btn.getLabel().setAlignment(Align.center);
            btn.getLabelCell().growX();
            btn.getLabelCell().pad(5f);

            return btn;
        }

        @Override
        protected Table constructContent() {
            return null;
        }
    }

    private static class StationsAutomateWidget extends ATradePassBehaviourWidget {

        /**
         * Assigned by constructContent while the base constructor runs; it has no initializer, so
         * that value survives the subclass construction.
         */
        private WidgetsContainer<StationIcon> stations;

        public WidgetsContainer<StationIcon> getStations() {
            return stations;
        }

        public StationsAutomateWidget() {
            // Padding is applied after the base constructor has already laid out the rows.
            pad(27f);
            padBottom(55f);

            padBottom(55f);
        }

        @Override
        protected Table constructContent() {
            stations = new WidgetsContainer<>(5);
            stations.defaults().size(145f).space(30f);
            stations.reserveCells(false);

            Table container = new Table();
            container.add(stations);

            return container;
        }

        @Override
        protected Table getIcon() {

            Image icon = new Image(Resources.getDrawable("ui-icon-arrow-up"));
            icon.setScaling(Scaling.fit);

            BorderedTable content = new BorderedTable();
            content.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#00a9f9")));
            content.setBorderDrawable(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#2175b6")));

            content.pad(20f);
            content.add(icon).grow();

            return content;

        }

        @Override
        protected ILabel getTitle() {
            ILabel title = Labels.make(GameFont.BOLD_32, Color.valueOf("#49403d"), I18NKeys.SELECT_STATIONS_TO_AUTOMATE.getKey());
            title.setWrap(true);
            title.setAlignment(Align.center);
            return title;
        }

        @Override
        protected OffsetButton getOffsetButton() {
            JuicyTextButton btn = new JuicyTextButton(OffsetButton.Style.BLUE_50_28, GameFont.STROKED_32,
                    I18NKeys.START_STATION_AUTO_UPGRADE.getKey());
            btn.getLabel().setWrap(true);
            btn.getLabel().setAlignment(Align.center);
            btn.getLabelCell().growX();
            btn.getLabelCell().pad(5f);

            return btn;
        }

        /**
         * Counts only SELECTED icons; DISABLED and UNSELECTED are ignored.
         */
        public int currentlySelected() {
            int selected = 0;
            for (StationIcon child : stations.getWidgets()) {
                if (child.getStatus() == StationIcon.Status.SELECTED) {
                    selected++;
                }
            }
            return selected;
        }

        public void setStations(Array<String> sortedSlots) {
            // Clears the previous icons before adding new ones, so repeated calls do not pile up
            // icons.
            stations.freeChildren();
            // add children to station display
            for (String slotId : sortedSlots) {
                // Each icon comes from the libGDX Pools cache and gets a fresh click handler bound
                // to that exact instance.
                StationIcon station = Pools.obtain(StationIcon.class);
                station.setOnClick(() -> {
                    StationIcon.Status currentStatus = station.getStatus();
                    if (currentStatus == StationIcon.Status.SELECTED) {
                        //minimum of 2 selected
                        if (currentlySelected() < 2) {
                            return;
                        }
                    }

                    // A DISABLED icon matches neither branch, so clicking a locked slot changes
                    // nothing. These toggles touch only the icon; the controller learns of them
                    // only when select runs for SLOT_UPGRADE.
                    if (currentStatus == StationIcon.Status.SELECTED) {
                        station.setStatus(StationIcon.Status.UNSELECTED);
                    } else if (currentStatus == StationIcon.Status.UNSELECTED) {
                        station.setStatus(StationIcon.Status.SELECTED);
                    }
                });
                // The icon is set before the status, so name already holds the slot id when the
                // dialog's loops read it.
                station.setIcon(slotId);
                if(API.get(SaveData.class).slotUnlocked(slotId)){
                    station.setStatus(StationIcon.Status.UNSELECTED);
                }else{
                    station.setStatus(StationIcon.Status.DISABLED);
                }
                stations.add(station);
            }
        }
    }

    /**
     * Square station button whose name is a slot id and whose colours follow its Status.
     */
    public static class StationIcon extends BorderedTable {
        static {
            // Registers a factory for this class with the engine's widget pool when the class
            // first loads.
            Pooling.WIDGET_POOL.addPool(StationIcon::new, StationIcon.class);
        }

        private String name;
        private Status status;

        private final Image stationIcon;

        public Image getStationIcon() {
            return stationIcon;
        }

        /**
         * Overrides the actor name to return the slot id given to setIcon, or null after reset.
         */
        @Override
        public String getName() {
            return name;
        }

        public Status getStatus() {
            return status;
        }

        /**
         * Puts status back to DISABLED without calling setStatus, so the drawables are not
         * refreshed; anyone who reuses an icon must call setStatus, as setStations does.
         */
        @Override
        public void reset() {
            super.reset();
            this.name = null;
            this.status = Status.DISABLED;
            this.stationIcon.setDrawable(null);
        }

        /**
         * UNSELECTED and DISABLED share the same colours; the click handler and select are what
         * treat them differently.
         */
        public enum Status {
            SELECTED(Color.valueOf("#3f883d"), Color.valueOf("#9bd781")),
            UNSELECTED(Color.valueOf("#443025"), Color.valueOf("#d0d6d8")),
            DISABLED(Color.valueOf("#443025"), Color.valueOf("#d0d6d8"));

            private Color borderColour;
            private Color backgroundColor;

            Status(Color borderColour, Color backgroundColor) {
                this.borderColour = borderColour;
                this.backgroundColor = backgroundColor;
            }

            public Color getBorderColour() {
                return borderColour;
            }

            public Color getBackgroundColor() {
                return backgroundColor;
            }

            /**
             * Builds the 35-size squircle drawables from the colours stored on each constant.
             */
            public Drawable getBorderDrawable() {
                return Squircle.SQUIRCLE_35_BORDER.getDrawable(borderColour);
            }

            public Drawable getBackgroundDrawable() {
                return Squircle.SQUIRCLE_35.getDrawable(backgroundColor);
            }
        }


        public StationIcon() {
            pad(15f);

            stationIcon = new Image();
            stationIcon.setScaling(Scaling.fit);

            // A new icon starts UNSELECTED, so it has drawables before any slot is assigned.
            setStatus(Status.UNSELECTED);
            add(stationIcon).grow();

        }

        /**
         * Requires slotId to be a slot in the current level data, because its icon path is looked
         * up there.
         */
        public void setIcon(String slotId) {
            name = slotId;
            String iconPath = GameData.get().getCurrentLevelData().getSlotByName(slotId).getIcon();
            stationIcon.setDrawable(Resources.getDrawable("" + iconPath));
        }

        /**
         * Keeps the field and both drawables in step; changing the status any other way leaves the
         * look stale.
         */
        public void setStatus(Status status) {
            this.status = status;
            setBorderDrawable(status.getBorderDrawable());
            setBackground(status.getBackgroundDrawable());
        }
    }

}
