/*
 * Builds a panel that lists every synergy in a pet synergy group, one row per synergy marked
 * active or not, above an extra-bonus section that shows the group's required item (book, drone
 * part or herb) as a clickable slot. A pet is resolved to its group by name, and the group
 * overload does all the work: it clears the old content, picks whose progress to judge activity
 * against, adds pooled rows, then fills the extra-bonus widget. Rows and the item actor both come
 * from Pooling.WIDGET_POOL, so clearData must run before new data is shown and when the panel is
 * retired, to hand them back.
 */
package com.dralevia.zombieoutpost.ui.widgets.pets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.books.Book;
import com.dralevia.zombieoutpost.data.books.BookItemData;
import com.dralevia.zombieoutpost.data.drones.DronePart;
import com.dralevia.zombieoutpost.data.drones.DronePartData;
import com.dralevia.zombieoutpost.farm.data.Herb;
import com.dralevia.zombieoutpost.farm.data.HerbItemData;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.farm.ui.dialog.HerbInfoDialog;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.data.PetSynergy;
import com.dralevia.zombieoutpost.pets.data.PetSynergyExtraEffectReq;
import com.dralevia.zombieoutpost.pets.data.PetSynergyGroup;
import com.dralevia.zombieoutpost.pets.data.PetsSaveData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.info.DroneInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.info.books.BookInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInspectionContext;
import com.dralevia.zombieoutpost.ui.widgets.InfoListBlock;
import com.dralevia.zombieoutpost.ui.widgets.containers.BookContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.DronePartContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.HerbContainer;

public class PetSynergyBlock extends Table {
    /**
     * Initialised through an instance method, so constructSynergyBlock runs before the constructor
     * body and before extraBonusWidget is created; it must not touch that field.
     */
    private final InfoListBlock<SynergyRowWidget> synergyBlock = constructSynergyBlock();
    private final SynergyExtraBonusWidget extraBonusWidget = new SynergyExtraBonusWidget();

    public PetSynergyBlock() {
        add(constructSynergySegment()).grow();
        row();
        add(extraBonusWidget).growX();
    }

    private InfoListBlock<SynergyRowWidget> constructSynergyBlock() {
        // Each call to addRow draws a fresh SynergyRowWidget from the widget pool through this
        // supplier, and freeRows is what returns them.
        InfoListBlock<SynergyRowWidget> synergyBlock = new InfoListBlock<>(I18NKeys.SYNERGY_BONUS.getKey(), () -> {
            return Pooling.WIDGET_POOL.obtain(SynergyRowWidget.class);
        }, 175);
        // The even-row colour is used for the container and for both row parities, so the rows
        // read as one flat band instead of alternating stripes.
        Color evenRowsBackgroundColor = synergyBlock.getEvenRowsBackgroundColor();
        synergyBlock.getRowsContainer().setBackground(Resources.getDrawable("ui-white-pixel", evenRowsBackgroundColor));
        synergyBlock.setRowsBackgroundColor(evenRowsBackgroundColor, evenRowsBackgroundColor);
        return synergyBlock;
    }

    private Table constructSynergySegment() {
        Table table = new Table();
        table.add(synergyBlock).grow();
        return table;
    }

    public void setData(Pet pet) {
        setData(pet, null);
    }

    /**
     * A null pet clears the panel instead of falling through with no group, leaving it empty.
     */
    public void setData(Pet pet, PlayerInspectionContext inspectionContext) {
        if (pet == null) {
            clearData();
            return;
        }

        // The group lookup is by pet name; a null result reaches the group overload, which then
        // leaves the panel cleared.
        PetSynergyGroup synergy = PetsManager.getAssociatedSynergy(pet.getName());
        setData(synergy, inspectionContext);
    }

    public void setData(PetSynergyGroup synergyGroup) {
        setData(synergyGroup, null);
    }

    public void setData(PetSynergyGroup synergyGroup, PlayerInspectionContext inspectionContext) {
        // Clearing first makes repeated calls replace the rows rather than append to them.
        clearData();

        if (synergyGroup == null) {
            return;
        }

        Array<PetSynergy> synergies = synergyGroup.getSynergies();
        PetsSaveData petsProgressData = null;
        // When inspecting another player who has fight data, synergies are judged against that
        // player's pet save; with no context, no fight data, or a null save there, the local
        // player's save is used.
        if (inspectionContext != null && inspectionContext.hasFightData()) {
            petsProgressData = inspectionContext.getFightData().getPetsSaveData();
        }
        if (petsProgressData == null) {
            petsProgressData = PetsManager.getSaveData();
        }

        for (int i = 0; i < synergies.size; i++) {
            PetSynergy petSynergy = synergies.get(i);
            SynergyRowWidget row = synergyBlock.addRow();
            // Rows appear in the group's synergy order, each lit from hasSynergy against the
            // chosen progress data.
            row.setSynergy(petSynergy, PetsManager.hasSynergy(petSynergy, petsProgressData));
        }

        extraBonusWidget.setData(synergyGroup);
    }

    public void clearData() {
        synergyBlock.freeRows();
        extraBonusWidget.clearData();
    }

    /**
     * Extra-bonus footer: a heading, a divider line, then a 126-unit item slot beside a wrapping
     * description; the slot holds at most one pooled actor at a time.
     */
    private static class SynergyExtraBonusWidget extends Table {
        private final ILabel descriptionLabel;
        private final Container<Table> itemContainer;

        public SynergyExtraBonusWidget() {
            setBackground(Squircle.SQUIRCLE_35_BTM.getDrawable(Color.valueOf("#e7d6cc")));
            padLeft(36).padRight(36).padTop(11);

            ILabel heading = Labels.builder()
                    .font(GameFont.BOLD_20)
                    .text(I18NKeys.EXTRA_BONUS.getKey())
                    .color(Color.valueOf("#514543"))
                    .build();

            descriptionLabel = Labels.builder()
                    .font(GameFont.BOLD_20)
                    .color(Color.valueOf("#514543"))
                    .wrap(true)
                    .align(Align.topLeft)
                    .build();

            itemContainer = new Container<>();
            // fill makes whichever pooled container is set stretch to the full 126-unit cell.
            itemContainer.fill();

            Table itemsTable = new Table();
            itemsTable.add(itemContainer).size(126).expandY();
            itemsTable.add(descriptionLabel).grow().spaceLeft(20);

            Image lineImage = new Image(Squircle.SQUIRCLE_4.getDrawable(Color.valueOf("#c9b9ad")));
            add(heading).growX();
            row();
            add(lineImage).growX().height(9);
            row();
            add(itemsTable).grow().spaceTop(10).padBottom(11);
        }

        /**
         * The requirement type chooses the container class: BOOK, DRONE_PART and HERB each get
         * their own; any other type leaves the slot empty with only the description shown.
         */
        public void setData(PetSynergyGroup synergyGroup) {
            clearData();

            if (synergyGroup == null) {
                return;
            }

            CharSequence description = synergyGroup.getExtraEffectDescription();
            descriptionLabel.setText(description);

            PetSynergyExtraEffectReq extraEffectReq = synergyGroup.getExtraEffectReq();
            PetSynergyExtraEffectReq.RequirementType reqType = extraEffectReq.getType();
            String reqId = extraEffectReq.getId();

            switch (reqType) {
                case BOOK: {
                    BookContainer actor = Pooling.WIDGET_POOL.obtain(BookContainer.class);
                    BookItemData book = BooksManager.getItemData(reqId);
                    // Save data is read once here and captured by the click handler: null means
                    // the player lacks the book, so the dialog gets the static book data;
                    // otherwise it gets the player's own entry.
                    Book bookSaveData = BooksManager.getItem(reqId);
                    actor.setGameData(book);
                    actor.setOnClick(() -> {
                        boolean isUnlocked = bookSaveData != null;
                        if (!isUnlocked) {
                            DialogManager.get(BookInfoDialog.class).setGameData(book);
                        } else {
                            DialogManager.get(BookInfoDialog.class).setData(bookSaveData);
                        }
                        DialogManager.show(BookInfoDialog.class);
                    });
                    itemContainer.setActor(actor);
                    break;
                }
                case DRONE_PART: {
                    DronePartContainer actor = Pooling.WIDGET_POOL.obtain(DronePartContainer.class);
                    DronePartData part = DronesManager.getPartData(reqId);
                    // Drone save data is looked up only when ownsItem is true; a null value sends
                    // the dialog to its not-obtained view with the static part data.
                    DronePart partSaveData = DronesManager.ownsItem(reqId) ? DronesManager.getDroneSaveData(reqId) : null;
                    actor.setGameData(part);
                    actor.setOnClick(() -> {
                        DroneInfoDialog dialog = DialogManager.get(DroneInfoDialog.class);
                        if (partSaveData == null) {
                            dialog.setGameData(part);
                            dialog.setNonObtainedView();
                        } else {
                            dialog.setData(partSaveData);
                        }
                        DialogManager.show(DroneInfoDialog.class);
                    });
                    itemContainer.setActor(actor);
                    break;
                }
                case HERB: {
                    HerbContainer actor = Pooling.WIDGET_POOL.obtain(HerbContainer.class);
                    HerbItemData herb = FarmManager.getItemData(reqId);
                    // Same owned/not-owned split as for books: a null herb entry shows static herb
                    // data, a non-null one shows the player's herb.
                    Herb herbSaveData = FarmManager.getItem(reqId);
                    actor.setGameData(herb);
                    actor.setOnClick(() -> {
                        boolean isUnlocked = herbSaveData != null;
                        if (!isUnlocked) {
                            DialogManager.get(HerbInfoDialog.class).setGameData(herb);
                        } else {
                            DialogManager.get(HerbInfoDialog.class).setData(herbSaveData);
                        }
                        DialogManager.show(HerbInfoDialog.class);
                    });
                    itemContainer.setActor(actor);
                    break;
                }
            }
        }

        /**
         * Safe to call repeatedly: with an empty slot it only resets the description text.
         */
        public void clearData() {
            descriptionLabel.setText("");

            Table actor = itemContainer.getActor();
            if (actor == null) {
                return;
            }
            // The actor is detached before being freed so the container no longer references an
            // object the pool may hand to another widget.
            itemContainer.setActor(null);
            if (actor instanceof PressableTable) {
                PressableTable pressableActor = (PressableTable) actor;
                // The click handler is dropped so a reused container does not keep a lambda bound
                // to this bonus's item and dialog data.
                pressableActor.setOnClick(null);
            }
            Pooling.WIDGET_POOL.free(actor);
        }
    }
}
