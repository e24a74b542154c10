/*
 * Lets the player pick one owned pet for a given pet-run loadout slot and equip it there. setData
 * rebuilds a grid of pooled PetWidget cells from the pet inventory. It marks pets already in the
 * loadout and can preselect the pet currently in the slot. Clicking a cell moves the single
 * selection, which is tracked by pet name in selected. The equip button is enabled only when that
 * selection differs from the slot's current pet; equipping calls PetRunSystem, fires
 * PetRunLoadoutUpdatedEvent and hides the dialog. setData relies on the scroll pane, container and
 * button that constructContent builds.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions.petrun;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.missions.PetRunLoadoutUpdatedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.fights.PetRunSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.pets.ui.widgets.PetContainer;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.LayerWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.InvEquippedBadgeComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.LevelBadgeComponent;

public class ChoosePetsDialog extends AUniversalDialog {

    /**
     * Cells per grid row; setData derives each pet's row and column from its position with this,
     * and the appear delay uses both.
     */
    private static final int GRID_COLS = 5;
    /**
     * Per-step delays in seconds for the appear wave; PetWidget.playAppearAnimation shows a worked
     * value.
     */
    private static final float ROW_DELAY = 0.05f;
    private static final float COL_DELAY = 0.0015f;

    /**
     * Widgets keyed by pet name for the current grid, used to clear the previous highlight and to
     * preselect the equipped pet; cleared and refilled by each setData.
     */
    private final ObjectMap<String, PetWidget> petsMap = new ObjectMap<>();
    private WidgetsContainer<PetWidget> ownedPetsContainer;
    private CustomScrollPane scrollPane;
    private JuicyTextButton equipButton;

    private int slotIndex;
    /**
     * Name of the highlighted pet, or null when none; this is the name the equip button passes to
     * PetRunSystem.
     */
    private String selected;
    /**
     * Pet that was in the slot when the dialog was opened, or null; selecting it again leaves the
     * equip button disabled.
     */
    private String equippedPet;

    @Override
    protected void constructContent(Table contentTable) {
        ownedPetsContainer = new WidgetsContainer<>(215, 220, 5, 20);
        ownedPetsContainer.padTop(30f).padLeft(60f);

        scrollPane = new CustomScrollPane(ownedPetsContainer);

        equipButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_55_20, GameFont.STROKED_32, I18NKeys.EQUIP.getKey());
        // This runs only while the button is enabled, so selected is non-null and differs from
        // equippedPet. The event fires after the loadout change.
        equipButton.setOnClick(() -> {
            API.get(PetRunSystem.class).equip(selected, slotIndex);
            PetRunLoadoutUpdatedEvent.fire();

            hide();
        });

        Table buttonTable = new Table();
        buttonTable.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#bdada2")));
        buttonTable.add(equipButton).size(360f, 213f);

        contentTable.add(scrollPane).height(1300f).growX().padTop(60f);
        contentTable.row();
        contentTable.add(buttonTable).size(1280f, 266f).expand().bottom();
    }

    /**
     * Opens for an empty slot: no pet is preselected, and any pick enables equipping.
     */
    public void setData(int slotIndex) {
        setData(slotIndex, null);
    }

    public void setData(int index, String equippedPet) {
        // Resets and releases the previous grid's widgets and clears the selection before new
        // cells are built, so a reopened dialog shows no stale cells.
        setEmpty();
        // Each opening starts scrolled to the top.
        scrollPane.setScrollY(0);

        slotIndex = index;
        this.equippedPet = equippedPet;

        Array<Pet> inventory = PetsManager.getSaveData().getInventory();
        // Sorts by ascending rarity number, so pets with lower numbers fill the first rows.
        inventory.sort((pet1, pet2) -> Integer.compare(pet1.getRarity().getRarityNumber(), pet2.getRarity().getRarityNumber()));

        // Names of pets currently in the run loadout, used below to badge their cells.
        Array<String> loadout = API.get(SaveData.class).get().getPetRunSaveData().getLoadout().getSlots();

        int count = 0;
        for (Pet pet : inventory) {
            final PetWidget petWidget = Pooling.WIDGET_POOL.obtain(PetWidget.class);
            // With five columns, the seventh pet (count 6) lands at row 1, column 1.
            final int row = count / GRID_COLS;
            final int col = count % GRID_COLS;

            petWidget.setData(pet.getData(), pet.getLevel(), row, col);
            // The closure captures this pet and its widget. The previous highlight is removed
            // first, so at most one overlay is shown.
            petWidget.setOnClick(() -> {
                if (selected != null) {
                    petsMap.get(selected).removeSelected();
                }

                selected = pet.getName();
                petWidget.setSelected();

                updateEquipButton();
            });

            // Keys are pet names, so if two inventory pets share a name, only the later widget
            // stays in the map.
            petsMap.put(pet.getName(), petWidget);

            // Passing false makes contains compare with equals rather than identity, so names
            // match by content.
            if (loadout.contains(pet.getName(), false)) {
                petWidget.setEquipped();
            }

            ownedPetsContainer.add(petWidget);

            count++;
        }

        // equippedPet must name a pet in the inventory, because its widget is taken from petsMap
        // and highlighted directly.
        if (equippedPet != null) {
            selected = equippedPet;
            PetWidget petWidget = petsMap.get(equippedPet);
            petWidget.setSelected();
        } else {
            selected = null;
        }

        // Runs after the selection is settled, so a preselected equipped pet leaves the button
        // disabled.
        updateEquipButton();
    }

    /**
     * Enables the button only for a selection that would change the slot; having nothing selected,
     * or the slot's own pet selected, disables it.
     */
    private void updateEquipButton() {
        if (selected != null && !selected.equals(equippedPet)) {
            equipButton.enable();
        } else {
            equipButton.disable();
        }
    }

    private void setEmpty() {
        // Each widget is reset before the container frees its children, so reused cells start
        // without actions, badges or overlays.
        for (PetWidget petWidget : ownedPetsContainer.getWidgets()) {
            petWidget.setEmpty();
        }
        ownedPetsContainer.freeChildren();
        petsMap.clear();
        selected = null;
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.CHOOSE_PETS.getKey();
    }

    /**
     * One grid cell: a pet image with a level badge, plus an equipped badge and a selection
     * overlay that are attached only on demand. Instances come from Pooling.WIDGET_POOL and are
     * reused, which is why setData begins by resetting the visual state.
     */
    public static class PetWidget extends PressableTable {

        static {
            // Registers a constructor factory for this type with the shared widget pool when the
            // class is initialized.
            Pooling.WIDGET_POOL.addPool(PetWidget::new, PetWidget.class);
        }

        private final LevelBadgeComponent petLevelComponent;
        private final PetContainer petContainer;
        private final LayerWidget selectedOverlay;
        private final InvEquippedBadgeComponent currentEquippedComponent;

        public PetWidget() {
            // Transform plus a centered origin make the appear animation scale around the cell's
            // middle.
            setTransform(true);
            setOrigin(Align.center);

            petLevelComponent = new LevelBadgeComponent();

            petContainer = new PetContainer();
            petContainer.setPressedScale(1.00f);
            petContainer.setFillParent(true);

            // Built once and attached only while the cell is selected; it sits 3 pixels in from
            // the cell's corner.
            selectedOverlay = new LayerWidget(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#c0ff67")), 10);
            selectedOverlay.setPosition(3, 3);

            // Created up front and given the pet container's scale provider, but added as a child
            // only by setEquipped.
            currentEquippedComponent = new InvEquippedBadgeComponent();
            currentEquippedComponent.setData(petContainer.getScaleProvider());

            addActor(petContainer);
            addActor(petLevelComponent);
        }

        /**
         * Sets data for pet widget and plays its appear animation.
         *
         * @param petData data of the pet to display
         * @param placeIndex grid row of the widget, used for the appear animation delay
         * @param col grid column of the widget, used for the appear animation delay
         */
        public void setData(PetItemData petData, int level, int placeIndex, int col) {
            // Clears leftovers from a previous use of this pooled widget before the new data is
            // shown.
            resetVisualState();

            petContainer.setGameData(petData);
            petLevelComponent.setData(petContainer.getScaleProvider(), level, petData.getRarity().getStyle());

            playAppearAnimation(placeIndex, col);
        }

        /**
         * For row 1, column 2 the delay is (1 + 2) * 0.05 + 2 * 0.0015 = 0.153 seconds; cells on
         * the same diagonal differ only by the small column term.
         */
        private void playAppearAnimation(int placeIndex, int col) {
            // widgets appear in a diagonal wave across the grid
            float delay = ((placeIndex + col) * ROW_DELAY) + (col * COL_DELAY);
            setTransform(true);
            // The cell starts collapsed and fully transparent, so nothing shows during the delay.
            setScale(0f);
            getColor().a = 0f;

            // Posted to run later on the render thread. The timings are fractions of 0.7 seconds:
            // 0.1225 s and 0.035 s for the two scale steps and 0.15 s for the fade.
            Gdx.app.postRunnable(() -> addAction(Actions.sequence(
                Actions.delay(delay),
                Actions.parallel(
                    Actions.scaleTo(1.03f, 1.03f, 0.7f * 0.175f, Interpolation.sineIn),
                    Actions.scaleTo(1.f, 1.f, 0.7f * 0.05f, Interpolation.sineOut),
                    CustomActions.fadeIn(0.7f * 0.214286f),
                    Actions.run(() -> setTransform(false))
                )
            )));
        }

        public void setEquipped() {
            // Shown for pets already in the loadout; resetVisualState detaches it again.
            addActor(currentEquippedComponent);
        }

        private void removeEquippedComponent() {
            removeActor(currentEquippedComponent);
        }

        public void setSelected() {
            // Sent to the back so the highlight draws behind the pet container and the level
            // badge.
            addActor(selectedOverlay);
            selectedOverlay.toBack();
        }

        public void removeSelected() {
            removeActor(selectedOverlay);
        }

        /**
         * Resets pet widget to its default visual state so it can be reused.
         */
        public void setEmpty() {
            resetVisualState();
        }

        private void resetVisualState() {
            // Stops any pending appear animation, restores full scale and opacity, and detaches
            // both optional children; removing a child that is not attached leaves the group
            // unchanged.
            clearActions();
            setScale(1f);
            getColor().a = 1f;
            removeEquippedComponent();
            removeSelected();

        }
    }
}
