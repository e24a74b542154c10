/*
 * Shows the five pet-run loadout slots as tappable icons in a bordered panel with a title bar, a
 * dotted background and a drop shadow. Each instance registers itself for events when built. When
 * a PetRunLoadoutUpdatedEvent arrives, updateWidgets reads the slot names from the save data and
 * fills the row with pooled PetIconContainer instances. An empty slot shows a plus icon that opens
 * ChoosePetsDialog for that slot. A filled slot shows the pet, its level badge and a change
 * button, and tapping it opens PetInfoDialog. PetIconContainer.reset removes both layouts, so a
 * pooled instance can be reused for either kind of slot.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.missions.PetRunLoadoutUpdatedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.pets.ui.dialogs.info.PetInfoDialog;
import com.dralevia.zombieoutpost.pets.ui.widgets.PetContainer;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyIconButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.missions.petrun.ChoosePetsDialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.PatternWidget;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.LevelBadgeComponent;

public class OwnedPetsWidget extends BorderedTable implements EventListener {

    private final WidgetsContainer<PetIconContainer> ownedPetsWidgetContainer;
    private final Shadow shadow;

    public OwnedPetsWidget() {
        // Subscribes this instance so that onPetRunLoadoutUpdatedEvent runs whenever the loadout
        // changes.
        API.get(EventModule.class).registerEventListener(this);

        // The shadow is drawn from drawBackground, beneath the panel background.
        shadow = new Shadow(this, Squircle.SQUIRCLE_60.getDrawable(Color.BLACK), 100, 15);

        //Build background dots pattern
        Table dotsPattern = constructDotsBackgroundPattern();

        //Build top title panel and bottom shadow
        ILabel title = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.YOUR_PETS.getKey());
        title.setAlignment(Align.center);
        Table topPanelTable = new Table();
        topPanelTable.setBackground(Squircle.SQUIRCLE_60_TOP.getDrawable(Color.valueOf("#bdada2")));
        topPanelTable.add(title).growX();

        Image bottomShadow = new Image(Squircle.SQUIRCLE_60_BOTTOM_SHADOW.getDrawable(Color.valueOf("#00000044")));
        Table bottomShadowTable = new Table();
        bottomShadowTable.setFillParent(true);
        bottomShadowTable.add(bottomShadow).growX().expandY().bottom();

        ownedPetsWidgetContainer = new WidgetsContainer<>(213, 5, 25);
        ownedPetsWidgetContainer.align(Align.center);

        Table content = new Table();
        content.add(ownedPetsWidgetContainer).grow();

        set(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#f4e7de")),
                Squircle.SQUIRCLE_60_BORDER.getDrawable(Color.valueOf("#2d1d1a")));

        // A pressed scale of 1 keeps the whole panel from shrinking when it is pressed.
        setPressedScale(1f);

        // The pattern and the bottom shadow are added as fill-parent actors, not as layout cells,
        // so they cover the whole panel under the title and the content. The pattern is added
        // first, so it is drawn below the shadow.
        addActor(dotsPattern);
        addActor(bottomShadowTable);

        add(topPanelTable).growX().height(100);
        row();
        add(content).grow().pad(34, 32, 51, 26);

        // Called after every child is added, so the border is drawn over the pattern, the shadow
        // and the slot icons.
        bringBorderFront();
    }

    private Table constructDotsBackgroundPattern() {
        // Wraps the atlas region in its own TextureRegion before it goes to the PatternWidget.
        TextureRegion patternRegion = new TextureRegion(API.get(Resources.class).getRegion("ui-proft-modes-widget-pattern-1"));
        PatternWidget patternWidget = new PatternWidget(patternRegion);
        patternWidget.orientation(PatternWidget.Orientation.HORIZONTAL);
        patternWidget.patternScale(1.85f);
        patternWidget.patternColor(Color.valueOf("#00000007"));
        patternWidget.patternRotation(180);

        Table patternWidgetTable = new Table();
        patternWidgetTable.setFillParent(true);
        // The pattern spans the full width and is anchored to the bottom of the panel.
        patternWidgetTable.add(patternWidget).growX().expand().bottom();

        return patternWidgetTable;
    }

    /**
     * Rebuilds the row from the current save data. It is called for each loadout update event.
     */
    public void updateWidgets() {
        Array<PetIconContainer> widgets = ownedPetsWidgetContainer.getWidgets();
        // Each old container is reset before it is freed, so pooled instances go back with no
        // running actions and no child layers.
        for (PetIconContainer widget : widgets) {
            widget.reset();
        }
        ownedPetsWidgetContainer.freeChildren();

        Array<String> loadoutSlots = API.get(SaveData.class).get().getPetRunSaveData().getLoadout().getSlots();

        // Always five slots. An index past the end of the loadout, or a null name, gives an empty
        // slot. For example, a loadout holding two names fills slots 0 and 1, and slots 2 to 4
        // show plus icons.
        for (int i = 0; i < 5; i++) {
            String petName = i < loadoutSlots.size ? loadoutSlots.get(i) : null;
            PetItemData petItemData = petName != null ? PetsManager.getItemData(petName) : null;

            PetIconContainer petWidget = Pooling.WIDGET_POOL.obtain(PetIconContainer.class);
            // setData also starts the appear animation, staggered by the slot index.
            petWidget.setData(i, petItemData);
            ownedPetsWidgetContainer.add(petWidget);
        }
    }

    @EventHandler
    public void onPetRunLoadoutUpdatedEvent(PetRunLoadoutUpdatedEvent event) {
        updateWidgets();
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        // The shadow is drawn before super so it sits under the panel background.
        shadow.drawShadow(batch, parentAlpha, x, y);
        super.drawBackground(batch, parentAlpha, x, y);
    }

    /**
     * One slot tile. It builds all its layers once in the constructor and then adds or removes
     * them depending on whether the slot holds a pet.
     */
    public static class PetIconContainer extends PressableTable {

        private final Table plusIconWrapper;
        private final LevelBadgeComponent petLevelComponent;
        private final PetContainer petContainer;
        private final Table changeLoadoutButtonLayer;
        private int slotIndex;
        private PetItemData petItemData;

        static {
            // Registers a factory with the widget pool when the class is initialized, so that
            // Pooling.WIDGET_POOL.obtain(PetIconContainer.class) in updateWidgets can create
            // instances.
            Pooling.WIDGET_POOL.addPool(PetIconContainer::new, PetIconContainer.class);
        }

        public PetIconContainer() {
            // With transform on and the origin centered, the appear animation scales the tile
            // around its middle.
            setTransform(true);
            setOrigin(Align.center);

            setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#00000020")));

            setOnClick(() -> {
                // An empty slot opens the pet chooser for this slot index. A filled slot shows the
                // info dialog for the owned Pet.
                if (petItemData == null) {
                    DialogManager.show(ChoosePetsDialog.class).setData(slotIndex);
                } else {
                    Pet item = PetsManager.getItem(petItemData.getName());
                    DialogManager.get(PetInfoDialog.class).setData(item);
                    DialogManager.show(PetInfoDialog.class);
                }
            });

            Image plusIcon = new Image(Resources.getDrawable("ui-gear-plus-icon"));

            // Fill-parent layer that is added only by buildEmpty.
            plusIconWrapper = new Table();
            plusIconWrapper.setFillParent(true);
            plusIconWrapper.add(plusIcon).grow().pad(50);

            petLevelComponent = new LevelBadgeComponent();

            petContainer = new PetContainer();
            petContainer.setFillParent(true);
            petContainer.setPressedScale(1f);

            JuicyIconButton loadoutChangeButton = new JuicyIconButton(OffsetButton.Style.BLUE_JUICY_30_6, "ui-change-set-icon");
            // The touch-down on the change button is consumed by this listener, added before the
            // click handler.
            loadoutChangeButton.addListener(UIUtils.getTouchdownConsumeListener());
            loadoutChangeButton.setOnClick(() -> {
                // petItemData is set whenever this button is visible, because its layer is added
                // only in build.
                DialogManager.show(ChoosePetsDialog.class).setData(slotIndex, petItemData.getName());
            });

            changeLoadoutButtonLayer = new Table();
            changeLoadoutButtonLayer.setFillParent(true);
            // The negative padding pushes the button past the tile's top-right corner.
            changeLoadoutButtonLayer.add(loadoutChangeButton).size(100).expand().right().top().padTop(-20).padRight(-20);
        }

        public void setData(int slotIndex, PetItemData petItemData) {
            // Resetting first removes the layers of the previous content. It also sets slotIndex
            // to -1 until the next line assigns it.
            reset();

            this.slotIndex = slotIndex;
            this.petItemData = petItemData;

            if (petItemData == null) {
                buildEmpty();
            } else {
                build();
            }

            playAppearAnimation(slotIndex);
        }

        private void build() {
            Pet item = PetsManager.getItem(petItemData.getName());
            // Falls back to level 0 when PetsManager returns no Pet for the name.
            int petLevel = item != null ? item.getLevel() : 0;

            petContainer.setGameData(petItemData);
            // The badge follows the pet container's scale provider and takes its style from the
            // pet's rarity.
            petLevelComponent.setData(petContainer.getScaleProvider(), petLevel, petItemData.getRarity().getStyle());

            // Add order sets draw order: the pet first, then the level badge, then the change
            // button on top.
            addActor(petContainer);
            addActor(petLevelComponent);
            addActor(changeLoadoutButtonLayer);
        }

        private void buildEmpty() {
            addActor(plusIconWrapper);
        }

        /**
         * Clears any running animation before restarting it. The delay is index * 0.05 seconds, so
         * slot 4 starts 0.20 seconds after slot 0, and each bounce lasts 0.30 seconds.
         */
        public void playAppearAnimation(int index) {
            clearActions();

            MiscUtils.boinkActor(this, 0.30f, index * 0.05f, false);
        }

        @Override
        public void reset() {
            // Restores the scale, rotation and color that the appear animation may have changed.
            // Removing a layer that is not attached does nothing in libGDX.
            clearActions();
            setScale(1f);
            setRotation(0f);
            setColor(1f, 1f, 1f, 1f);

            removeActor(plusIconWrapper);
            removeActor(petContainer);
            removeActor(petLevelComponent);
            removeActor(changeLoadoutButtonLayer);

            // -1 marks a tile that has no slot assigned.
            petItemData = null;
            slotIndex = -1;
        }
    }

}
