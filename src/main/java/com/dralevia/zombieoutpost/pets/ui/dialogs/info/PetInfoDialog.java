/*
 * Shows one pet in a dialog: its Spine skin playing idle, a rarity badge, level text, a quantity
 * bar toward the next enhance, and two switchable tab panels. Data enters through setData, with an
 * optional inspection context, or through setGameData for a pet with no save data. Both fill the
 * shared PetInfoViewModel and then call updateData, which redraws every widget from it. updateData
 * also decides between locked and unlocked, using either the inspected player's pets or the local
 * ones. The model is protected so subclasses can read the same state.
 */
package com.dralevia.zombieoutpost.pets.ui.dialogs.info;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Skin;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ItemOriginInfoDialogAttachmentManager;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.data.PetsSaveData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.pets.ui.widgets.PetContainer;
import com.dralevia.zombieoutpost.pets.ui.widgets.PetFamilyWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.IItemOriginAttachmentDialogHandler;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInspectionContext;
import com.dralevia.zombieoutpost.ui.widgets.ItemOriginDialogAttachment;
import com.dralevia.zombieoutpost.ui.widgets.RarityBadge;
import com.dralevia.zombieoutpost.ui.widgets.UniversalPageTabsLayer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.LevelBadgeComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;

public class PetInfoDialog extends AUniversalDialog implements IDataContainer<Pet>,
        IItemOriginAttachmentDialogHandler {

    private static final float PET_SPINE_SEGMENT_WIDTH = 1263f;
    private static final float PET_SPINE_SEGMENT_HEIGHT = 478f;

    private static final float PET_SCALE = 200f;
    private static final float PET_OFFSET_Y = 50f;

    /**
     * Half the segment width, 631.5, passed as the x offset to setSpineScale.
     */
    private static final float PET_SPINE_OFFSET_X = PET_SPINE_SEGMENT_WIDTH * 0.5f;

    /**
     * When set, it is passed to both tabs. If it carries fight data, ownership is checked against
     * that player's pets instead of the local ones.
     */
    private PlayerInspectionContext inspectionContext;

    private Container<Table> tabContentContainer;

    /**
     * An empty cell reserved in constructLayout. It is exposed through
     * getItemOriginAttachmentReservedCell for the item-origin attachment.
     */
    private Cell<ItemOriginDialogAttachment.Widget> itemOriginAttachmentReservedCell;

    @Override
    public Cell<ItemOriginDialogAttachment.Widget> getItemOriginAttachmentReservedCell() {
        return itemOriginAttachmentReservedCell;
    }

    //region content_ui
    private SpineActor spineActor;
    private RarityBadge rarityBadge;
    private ILabel levelLabel;

    private PetContainer petContainer;
    private PetFamilyWidget petFamilyWidget;
    private LevelBadgeComponent petLevelComponent;
    private UniversalProgressBar progressBar;
    //endregion content_ui

    //region content_contents
    private PetMainInfoTabContent petMainInfoTabContent;
    private PetPersonalStatsTabContent petPersonalStatsTabContent;
    //endregion content_contents

    protected final PetInfoViewModel model = new PetInfoViewModel();

    public PetInfoDialog() {
        super();

        makeTitleFancy();
        addTabs();
        // toFront moves the title segment to the end of its parent's children so it draws above
        // its siblings. It runs after addTabs has added its layer.
        titleSegment.toFront();
    }

    public void selectMainInfoTab() {
        // The container shows one tab panel at a time. The boink is posted with postRunnable so it
        // runs on a later frame, after the actor swap.
        tabContentContainer.setActor(petMainInfoTabContent);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                MiscUtils.boinkActor(petMainInfoTabContent, 0.15f, 0.05f);
            }
        });
    }

    public void selectPetStatsTab() {
        tabContentContainer.setActor(petPersonalStatsTabContent);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                MiscUtils.boinkActor(petPersonalStatsTabContent, 0.15f, 0.05f);
            }
        });
    }

    private void addTabs() {
        // Two tabs: the first selects the main info panel, the second the stats panel. Deselect
        // callbacks are empty because selecting the other tab replaces the container's actor.
        UniversalPageTabsLayer layer = new UniversalPageTabsLayer(new UniversalPageTabsLayer.IUniversalPageTabInfoProvider() {
            @Override
            public Table getSelectedContent() {
                return new UniversalPageTabsLayer.DefaultUniversalPageTabSelectedContent(I18NKeys.MAIN_BOOST.getKey());
            }

            @Override
            public Table getDeselectedContent() {
                return new UniversalPageTabsLayer.DefaultUniversalPageTabDeselectedContent(I18NKeys.MAIN_BOOST.getKey());
            }

            @Override
            public Runnable onSelect() {
                return () -> {
                    selectMainInfoTab();
                };
            }

            @Override
            public Runnable onDeselect() {
                return () -> {
                };
            }
        }, new UniversalPageTabsLayer.IUniversalPageTabInfoProvider() {
            @Override
            public Table getSelectedContent() {
                return new UniversalPageTabsLayer.DefaultUniversalPageTabSelectedContent(I18NKeys.PET_STATS.getKey());
            }

            @Override
            public Table getDeselectedContent() {
                return new UniversalPageTabsLayer.DefaultUniversalPageTabDeselectedContent(I18NKeys.PET_STATS.getKey());
            }

            @Override
            public Runnable onSelect() {
                return () -> {
                    selectPetStatsTab();
                };
            }

            @Override
            public Runnable onDeselect() {
                return () -> {
                };
            }
        });

        // The tab layer is added to the dialog actor itself, not to the content table that
        // constructContent clears.
        dialog.addActor(layer);
    }

    @Override
    protected void constructContent(Table table) {
        // Taken from the widget pool once per construction. setLocked and setUnlocked attach it to
        // and detach it from petContainer.
        petLevelComponent = Pooling.WIDGET_POOL.obtain(LevelBadgeComponent.class);
        Table spineSegment = constructSpineSegment();
        Table petInfoSegment = constructPetInfoSegment();

        tabContentContainer = new Container<>();
        tabContentContainer.fill();

        // Content is rebuilt from scratch in three rows: the spine area, the info strip (215 px
        // tall) and the tab panel area (1160 × 920).
        table.clearChildren();
        table.top();

        table.background(Squircle.SQUIRCLE_90.getDrawable(Color.valueOf("#f4e7de")));

        table.add(spineSegment).spaceTop(134f);

        table.row();
        table.add(petInfoSegment).growX().height(215f).spaceTop(30f).padLeft(60f).padRight(60f);

        table.row();
        table.add(tabContentContainer).width(1160f).height(920f).spaceTop(30f);

        petMainInfoTabContent = new PetMainInfoTabContent();
        // Tab panels are created after the container, which stays empty until one of them is
        // selected.
        petPersonalStatsTabContent = new PetPersonalStatsTabContent();
    }

    @Override
    protected void constructTitleSegment(Table table) {
        super.constructTitleSegment(table);

        rarityBadge = new RarityBadge();

        Table badgeTable = new Table();

        badgeTable.add(rarityBadge).minWidth(270f).height(91f).pad(11f);
        badgeTable.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(Color.valueOf("#bdada2")));

        table.clearChildren();
        table.setBackground(Squircle.SQUIRCLE_90_TOP.getDrawable(Color.valueOf("#bdada2")));
        // The negative bottom pad of -56 lets the rarity badge hang below the title background's
        // lower edge.
        table.add(badgeTable).padBottom(-56f).bottom();
    }

    private Table constructSpineSegment() {
        spineActor = new SpineActor();
        spineActor.setFromAssetRepository("character-pets");
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        // A scale of -1 on x mirrors the pet horizontally.
        spineActor.setScaleX(-1f);
        spineActor.setSpineScale(PET_SCALE, PET_SPINE_OFFSET_X, PET_OFFSET_Y);

        Table table = new Table();
        table.setBackground(Resources.getDrawable("ui-pet-bg"));
        table.add(spineActor).width(PET_SPINE_SEGMENT_WIDTH).height(PET_SPINE_SEGMENT_HEIGHT);
        return table;
    }

    private void clearSpine() {
        // Clears running animations, the skin and slot state, so no attachment of the previous pet
        // survives into the next one.
        spineActor.getState().clearTracks();
        spineActor.getSkeleton().setSkin((Skin) null);
        spineActor.getSkeleton().setSlotsToSetupPose();
    }

    private void updatePetSpine(String petName) {
        clearSpine();

        // A null or empty name, or a name with no matching skin in the skeleton data, leaves the
        // spine area blank after clearing.
        if (petName == null || petName.isEmpty()) {
            return;
        }

        Skeleton skeleton = spineActor.getSkeleton();
        Skin skin = skeleton.getData().findSkin(petName);

        if (skin == null) {
            return;
        }
        skeleton.setSkin(skin);
        // The looping idle animation starts only when a skin was found and set.
        spineActor.addAnimation("idle", true);
    }

    private Table constructPetInfoSegment() {
        progressBar = new UniversalProgressBar.Builder(Squircle.SQUIRCLE_25.getRegionName(), Color.valueOf("#59cf50"))
                .background(Squircle.SQUIRCLE_25.getRegionName(), Color.valueOf("#f4e7de"))
                .border(Squircle.SQUIRCLE_25_BORDER_6.getRegionName(), Color.valueOf("#4a3427"))
                .label(Labels.make(GameFont.STROKED_18, ColorLibrary.WHITE.getColor()))
                .labelPad(4, 0, 15, 0)
                .shadow(Squircle.SQUIRCLE_25_BOTTOM_SHADOW.getRegionName(), Color.valueOf("#00000028"))
                .shine(Squircle.SQUIRCLE_4.getRegionName(), Color.valueOf("#ffffff80"), 0.25f, 0f)
                .build();

        levelLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("f4e7de"), I18NKeys.LV_N.getKey());
        petContainer = new PetContainer();
        petFamilyWidget = new PetFamilyWidget();

        Table levelTable = new Table();
        Table progressTable = new Table();

        levelTable.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#bdada2")));
        levelTable.add(levelLabel).pad(0, 30f, 4f, 30f);

        Table topTable = new Table();
        
        topTable.defaults().height(75f);
        topTable.add(levelTable).expandX().left();
        topTable.add(petFamilyWidget).expandX().right();

        progressTable.add(topTable).growX().expandY();
        progressTable.row();
        // The bar spans both columns of the top row, 874 × 58 px, 24 px below the level and family
        // row.
        progressTable.add(progressBar).width(874f).height(58f).padLeft(10f).spaceTop(24f).colspan(2).expandY();

        Table table = new Table();
        table.pad(12f, 15f, 9f, 35f);
        table.background(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1")));

        table.add(petContainer).width(189f).height(194f).expandY();
        table.add(progressTable).spaceLeft(36f).grow();

        return table;
    }

    @Override
    public void setData(Pet pet) {
        // Delegates with no inspection context, so ownership is checked against the local player's
        // pets.
        setData(pet, null);
    }

    public void setData(Pet pet, PlayerInspectionContext inspectionContext) {
        // The context is stored before the null checks, but setEmpty resets it to null when the
        // pet or its data is missing.
        this.inspectionContext = inspectionContext;
        if (pet == null) {
            setEmpty();
            return;
        }
        PetItemData gameData = pet.getData();
        if(gameData == null){
            setEmpty();
            return;
        }
        model.setGameData(gameData);
        model.setSaveData(pet);
        updateData();
    }

    public void setLocked() {
        // Scene2d's addActor first removes the actor from any previous parent, so repeated locks
        // never add the component twice.
        petContainer.addActor(petLevelComponent);

        showLocked();
        hideProgressBar();
    }

    public void setUnlocked() {
        petContainer.removeActor(petLevelComponent);

        showLevel();
        showProgressBar();
    }

    @Override
    public void setEmpty() {
        this.inspectionContext = null;
        // Only the context and model are cleared; the widgets keep whatever updateData last drew.
        model.setEmpty();
    }

    private void showLevel() {
        PetItemData gameData = model.gameData;

        final int maxLevel = PetsManager.getMaxLevel();
        final int level = model.getLevel();

        // Stored levels are zero-based and shown one-based. Example: level 0 with max level 4
        // passes 1 and 5 to the format.
        levelLabel.setText(I18NKeys.LV_X_Y.getKey(), level + 1,  maxLevel + 1);
        titleLabel.setText(gameData.getTitle());
    }

    private void showLocked() {
        levelLabel.setText(I18NKeys.LOCKED.getKey());
    }

    private void hideProgressBar() {
        progressBar.setVisible(false);
    }

    private void showProgressBar() {
        progressBar.setVisible(true);
    }

    public void setGameData(PetItemData gameData) {
        this.inspectionContext = null;
        if (gameData == null) {
            setEmpty();
            return;
        }
        model.setGameData(gameData);
        // saveData is forced to null, so isObtained is false and updateData always ends in the
        // locked state.
        model.setSaveData(null);
        updateData();
    }

    public void updateData() {
        if (model == null || model.gameData == null) {
            return;
        }

        PetItemData gameData = model.gameData;
        Pet pet = model.saveData;

        if (pet == null) {
            // A fresh Pet built from the name stands in when there is no save data, so the family
            // widget and the tabs always receive a Pet.
            pet = new Pet(gameData.getName());
        }

        updatePetSpine(gameData.getName());

        petFamilyWidget.setData(pet);
        rarityBadge.setRarityStyle(gameData.getRarity().getStyle());

        final int maxLevel = PetsManager.getMaxLevel();
        final int level = model.getLevel();

        levelLabel.setText(I18NKeys.LV_X_Y.getKey(), level + 1,  maxLevel + 1);
        titleLabel.setText(gameData.getTitle());

        petLevelComponent.setData(petContainer.getScaleProvider(), level, gameData.getRarity().getStyle());

        petContainer.setGameData(gameData);

        petMainInfoTabContent.setData(pet, inspectionContext);
        petPersonalStatsTabContent.setData(pet, inspectionContext);

        // Uses the inspected player's saved pets only when a context with fight data is present;
        // otherwise the local check is used.
        PetsSaveData petsSaveData = inspectionContext != null && inspectionContext.hasFightData()
                ? inspectionContext.getFightData().getPetsSaveData()
                : null;
        // Locked when the chosen save data lacks the pet or the model has no save data. Otherwise
        // the bar shows quantity out of the enhance cost, for example 3 of 5.
        if (!(petsSaveData == null ? PetsManager.hasItem(gameData.getName())
                : PetsManager.hasItem(gameData.getName(), petsSaveData)) || !model.isObtained()) {
            setLocked();
        } else {
            progressBar.setCurrentProgress(model.getQuantity());
            progressBar.setMaxProgress(PetsManager.getEnhanceCost(model.saveData));

            setUnlocked();
        }

        final ItemOriginInfoDialogAttachmentManager manager = API.get(ItemOriginInfoDialogAttachmentManager.class);
        // Runs after the locked or unlocked decision. It passes the dialog and the pet name so the
        // manager can fill the item-origin cell.
        manager.injectDialogData(this, gameData.getName());
    }

    @Override
    protected void constructLayout() {
        super.constructLayout();

        row();
        // The row is added after the base layout, 165 px below it. Its width Value is read at each
        // layout, so the cell always matches the content table's current width.
        itemOriginAttachmentReservedCell = add().spaceTop(165f).width(new Value() {
            @Override
            public float get(Actor context) {
                return content.getWidth();
            }
        });
    }

    /**
     * gameData holds the pet's static definition and saveData the player's instance. A null
     * saveData means not obtained; level and quantity then read as 0.
     */
    public static class PetInfoViewModel {
        public PetItemData gameData;
        public Pet saveData;

        public void setGameData(PetItemData gameData) {
            this.gameData = gameData;
        }

        public void setSaveData(Pet saveData) {
            this.saveData = saveData;
        }

        public boolean isObtained() {
            return saveData != null;
        }

        public int getLevel() {
            return saveData != null ? saveData.getLevel() : 0;
        }

        public int getQuantity() {
            return saveData != null ? saveData.getQuantity() : 0;
        }

        public int getMaxLevel() {
            return PetsManager.getMaxLevel();
        }

        /**
         * Without save data the cost comes from the int overload with 0.
         */
        public int getEnhanceCost() {
            if (saveData == null) {
                return PetsManager.getEnhanceCost(0);
            }
            return PetsManager.getEnhanceCost(saveData);
        }

        public void setEmpty() {
            // Both references are cleared together, so updateData's gameData check makes the view
            // skip any redraw until new data is set.
            gameData = null;
            saveData = null;
        }
    }

}
