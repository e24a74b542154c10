/*
 * Shows one tactical item: a title plate with a rarity badge, the item card with a level badge, a
 * level label, and a progress bar of quantity against the enhance cost. Below these are three
 * effect lists: overall owned boost, equipped boosts and the fight boost. A row under the content
 * is kept for the item-origin attachment. Data comes in through setData, for an owned item whose
 * game data is looked up by name, or setGameData, for catalog data alone. Both fill
 * TacticalInfoViewModel and then call updateData, which pushes the model into the widgets. Null
 * input goes to setEmpty, which subclasses extend to refresh their own parts.
 */
package com.dralevia.zombieoutpost.ui.dialogs.info.tactical;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ItemOriginInfoDialogAttachmentManager;
import com.dralevia.zombieoutpost.logic.fightboost.action.IMissionBooster;
import com.dralevia.zombieoutpost.logic.livefight.tac.data.TacticalLFBoostData;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.IItemOriginAttachmentDialogHandler;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.dialogs.info.OwnedEffectRow;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInspectionContext;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.BoosterDescriptionRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.InfoListBlock;
import com.dralevia.zombieoutpost.ui.widgets.ItemOriginDialogAttachment;
import com.dralevia.zombieoutpost.ui.widgets.RarityBadge;
import com.dralevia.zombieoutpost.ui.widgets.containers.TacticalContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.LevelBadgeComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;

public class TacticalInfoDialog extends AUniversalDialog implements IDataContainer<TacticalItem>,
        IItemOriginAttachmentDialogHandler {

    private RarityBadge rarityBadge;
    /**
     * Built from the LV_N template and filled in updateData with the one-based level and max
     * level.
     */
    private ILabel levelLabel;
    private UniversalProgressBar progressBar;
    private TacticalInfoContainer infoContainer;

    private InfoListBlock<BoosterDescriptionRowWidget> equippedEffectsBlock;
    private InfoListBlock<DescriptionLabel> lfEffectsBlock;

    private OwnedEffectRow ownedEffectRow;

    /**
     * Kept only to format the fight-boost description. It is set on every setData or setGameData
     * call and cleared by setEmpty.
     */
    private PlayerInspectionContext inspectionContext;

    /**
     * The model is created once and never replaced, and the setters only swap its game and save
     * data. Subclasses read it directly, since it is protected.
     */
    protected final TacticalInfoViewModel model = new TacticalInfoViewModel();

    /**
     * Filled in constructLayout and handed to the item-origin attachment manager through the
     * handler interface.
     */
    private Cell<ItemOriginDialogAttachment.Widget> itemOriginAttachmentReservedCell;

    public TacticalInfoDialog() {
        makeTitleFancy();
    }

    @Override
    public Cell<ItemOriginDialogAttachment.Widget> getItemOriginAttachmentReservedCell() {
        return itemOriginAttachmentReservedCell;
    }

    @Override
    protected void constructTitleSegment(Table table) {
        super.constructTitleSegment(table);

        rarityBadge = new RarityBadge();

        Table rarityContainer = new Table();
        rarityContainer.add(rarityBadge).minWidth(270).height(91).pad(11);
        rarityContainer.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(Color.valueOf("#bdada2")));

        // The title table built by the parent is cleared and rebuilt as a single rarity plate. The
        // negative bottom pad of 56 lets the plate hang over into the content below.
        table.clearChildren();
        table.setBackground(Squircle.SQUIRCLE_90_TOP.getDrawable(Color.valueOf("#bdada2")));
        table.add(rarityContainer).padBottom(-56).bottom();
    }

    public void setRarityStyle(RarityStyle style) {
        rarityBadge.setRarityStyle(style);
    }

    @Override
    protected void constructContent(Table table) {

        Table tacticalInfo = constructTacticalInfo();
        Table equippedEffectsSegment = constructEquippedEffectsSegment();

        // The top pad of 104 leaves space under the overhanging rarity plate from the title.
        table.add(tacticalInfo)
                .padTop(104)
                .padLeft(60).padRight(60);

        table.row();
        table.add(equippedEffectsSegment)
                .growX()
                .padBottom(90)
                .padLeft(60).padRight(60)
                .spaceTop(30);
    }

    private Table constructTacticalInfo() {
        progressBar = new UniversalProgressBar.Builder(Squircle.SQUIRCLE_25.getRegionName(), Color.valueOf("#59cf50"))
                .background(Squircle.SQUIRCLE_25.getRegionName(), Color.valueOf("#f4e7de"))
                .border(Squircle.SQUIRCLE_25_BORDER_6.getRegionName(), Color.valueOf("#4a3427"))
                .label(Labels.make(GameFont.STROKED_18, ColorLibrary.WHITE.getColor()))
                .labelPad(4,0,15,0)
                .shadow(Squircle.SQUIRCLE_25_BOTTOM_SHADOW.getRegionName(), Color.valueOf("#00000028"))
                .shine(Squircle.SQUIRCLE_4.getRegionName(), Color.valueOf("#ffffff80"), .25f, .0f)
                .build();

        levelLabel = Labels.make(GameFont.STROKED_24, Color.WHITE, I18NKeys.LV_N.getKey());

        Table levelLabelContainer = new Table();
        levelLabelContainer.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bdada2")));
        levelLabelContainer.add(levelLabel).pad(17, 20, 17, 22);

        Table progressLabelAndBarContainer = new Table();
        progressLabelAndBarContainer.add(levelLabelContainer).padTop(44).padBottom(40).left();
        progressLabelAndBarContainer.row();
        progressLabelAndBarContainer.add(progressBar).height(60).width(817).padBottom(40);

        // Item card on the left at a fixed 265 by 272, with the level label and progress bar
        // taking the remaining width.
        infoContainer = new TacticalInfoContainer();

        Table result = new Table();
        result.setBackground(
                Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1"))
        );
        result.add(infoContainer)
                .size(265, 272)
                .pad(6, 7, 3, 39);
        result.add(progressLabelAndBarContainer).growX().padRight(36);

        return result;
    }

    private Table constructEquippedEffectsSegment() {

        ownedEffectRow = new OwnedEffectRow();

        // The owned block uses plain Tables and gets its single row once, here, so it is never
        // freed. The other two blocks take their rows from the widget pool and free them on each
        // effect update.
        InfoListBlock<Table> ownedEffectsBlock = new InfoListBlock<>(I18NKeys.OVERALL_OWNED_BOOSTS.getKey(), Table::new);
        ownedEffectsBlock.addRow().add(ownedEffectRow).padLeft(36).padRight(36).growX();

        equippedEffectsBlock = new InfoListBlock<>(I18NKeys.EQUIPPED_BOOSTS.getKey(), () -> Pooling.WIDGET_POOL.obtain(BoosterDescriptionRowWidget.class));
        lfEffectsBlock = new InfoListBlock<>(I18NKeys.FIGHT.getKey(), () -> Pooling.WIDGET_POOL.obtain(DescriptionLabel.class));

        Table result = new Table();
        result.setBackground(
                Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#f4e7de"))
        );
        result.top().defaults().space(30);

        result.add(ownedEffectsBlock).growX();
        result.row();
        result.add(equippedEffectsBlock).growX();
        result.row();
        result.add(lfEffectsBlock).growX();

        return result;
    }

    @Override
    public void setData(TacticalItem data) {
        setData(data, null);
    }

    /**
     * The context is stored before anything else so updateEffects can see it. With null data it is
     * cleared again by setEmpty.
     */
    public void setData(TacticalItem data, PlayerInspectionContext inspectionContext) {
        this.inspectionContext = inspectionContext;
        if(data == null) {
            setEmpty();
            return;
        }
        // Static game data is looked up by the owned item's name, so the model always pairs both
        // halves for the same item.
        TacticalItemData gameData = TacticalsManager.getItemData(data.getName());
        model.setGameData(gameData);
        model.setSaveData(data);
        updateData();
    }

    public void setGameData(TacticalItemData data) {
        setGameData(data, null);
    }

    public void setGameData(TacticalItemData data, PlayerInspectionContext inspectionContext) {
        this.inspectionContext = inspectionContext;
        if(data == null) {
            setEmpty();
            return;
        }
        model.setGameData(data);
        // Without save data the model reads as not obtained: level 0, quantity 0, and the enhance
        // cost for level 0.
        model.setSaveData(null);
        updateData();
    }

    /**
     * Expects model.gameData to be set, which setData and setGameData ensure before calling it.
     */
    public void updateData() {
        if(model == null) return;

        titleLabel.setText(model.gameData.getTitle());
        setRarityStyle(model.gameData.getRarity().getStyle());

        infoContainer.setData(model);
        // The bar shows owned copies against what the next enhance needs; for example, 3 copies
        // with a cost of 5 gives 3 of 5.
        progressBar.setCurrentProgress(model.getQuantity(), true);
        progressBar.setMaxProgress(model.getEnhanceCost());

        // Levels are zero-based in the data and shown one-based; for example, level 0 with max
        // level 4 reads 1/5.
        levelLabel.format(MiscUtils.append(model.getLevel() + 1, "/", model.getMaxLevel() + 1).toString());

        updateEffects();
        // Fills the reserved origin row for this item's id; this runs on every update, so it
        // follows item changes.
        API.get(ItemOriginInfoDialogAttachmentManager.class).injectDialogData(this, model.gameData.getId());
    }

    private void updateEffects() {
        if(model == null) return;

        // An owned item shows its bonus at the current and next level, for example levels 2 and 3.
        // An unowned one shows the level-0 bonus against the max-level bonus.
        float currentEffectValue = model.getOwnedBonus(model.getLevel());


        if(model.isObtained()) {
            float nextEffectValue = model.getOwnedBonus(model.getLevel() + 1);
            ownedEffectRow.setData(currentEffectValue, nextEffectValue);
        } else {
            int maxLevel = TacticalsManager.getMaxLevel();
            float maxEffectValue = model.getOwnedBonus(maxLevel);
            ownedEffectRow.setDataCurrentAndMax(currentEffectValue, maxEffectValue);
        }

        // Frees the pooled rows from the last update before rebuilding; without this, rows would
        // pile up across updates.
        equippedEffectsBlock.freeRows();

        Array<IMissionBooster> equippedEffects = model.getEquippedEffects();
        for(IMissionBooster booster : equippedEffects) {
            equippedEffectsBlock.addRow().setData(booster, model.getLevel(), model.getMaxLevel());
        }

        lfEffectsBlock.freeRows();

        TacticalLFBoostData lfBoost = model.getLfBoost();

        // Exactly one fight-description row is added per update. It is formatted from level,
        // rarity number, and fight data only when the inspection context carries it; otherwise
        // null is passed.
        DescriptionLabel lfBoostDescription = lfEffectsBlock.addRow();
        boolean hasFightData = inspectionContext == null ? false : inspectionContext.hasFightData();
        lfBoostDescription.setText(lfBoost.getFormattedDescription(model.getLevel(), model.getRarityOrdinal(),
                hasFightData ? inspectionContext.getFightData() : null));
    }

    @Override
    public void setEmpty() {
        // Only the context and model are cleared here; the widgets keep their last contents unless
        // a subclass refreshes them.
        inspectionContext = null;
        model.setEmpty();
    }


    @Override
    protected void constructLayout() {
        super.constructLayout();

        row();
        // reserved row for the item origin attachment, as wide as the content
        itemOriginAttachmentReservedCell = add().spaceTop(25).
                width(new Value() {
                    @Override
                    public float get(Actor context) {
                        return content.getWidth();
                    }
                });
    }

    /**
     * The item card fills the cell, and the level badge is added as a child actor rather than a
     * table cell, so it is drawn over the card without taking part in the table's layout.
     */
    public static class TacticalInfoContainer extends Table {

        private final LevelBadgeComponent levelBadgeComponent;
        private final TacticalContainer itemContainer;

        public TacticalInfoContainer() {
            levelBadgeComponent = new LevelBadgeComponent();

            itemContainer = new TacticalContainer();
            itemContainer.addActor(levelBadgeComponent);
            add(itemContainer).grow();
        }

        /**
         * Game data is always applied but save data only for an owned item. The badge takes the
         * card's scale provider, the level (0 when not owned) and the rarity style.
         */
        public void setData(TacticalInfoViewModel model) {
            if(model == null) return;
            itemContainer.setGameData(model.gameData);

            if(model.isObtained()) {
                itemContainer.setData(model.saveData);
            }

            int level = model.getLevel();
            RarityStyle style = model.gameData.getRarity().getStyle();
            levelBadgeComponent.setData(itemContainer.getScaleProvider(), level, style);
        }
    }

    /**
     * A wrapping label row indented by 36, taken from and returned to the widget pool. Its static
     * block registers the pool factory when the class is initialized.
     */
    public static class DescriptionLabel extends Table {
        static {
            Pooling.WIDGET_POOL.addPool(DescriptionLabel::new, DescriptionLabel.class);
        }

        private final ILabel label;

        public DescriptionLabel() {
            label = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
            label.setWrap(true);
            add(label).grow().padLeft(36);
        }

        public void setText(CharSequence text) {
            label.setText(text);
        }
    }

    /**
     * Joins static game data with optional save data; a null save data means not owned. Level and
     * quantity then read 0, and the cost comes from the level-0 overload.
     */
    public static class TacticalInfoViewModel {
        public TacticalItemData gameData;
        public TacticalItem saveData;

        public void setGameData(TacticalItemData data) {
            this.gameData = data;
        }

        public void setSaveData(TacticalItem data) {
            this.saveData = data;
        }

        public boolean isObtained() {
            return saveData != null;
        }

        public int getLevel() {
            return saveData == null ? 0 : saveData.getLevel();
        }

        public int getQuantity() {
            return saveData == null ? 0 : saveData.getQuantity();
        }

        /**
         * The max level comes from the manager as one global value, not per item.
         */
        public int getMaxLevel() {
            return TacticalsManager.getMaxLevel();
        }

        public int getEnhanceCost() {
            return saveData == null ? TacticalsManager.getEnhanceCost(0) : TacticalsManager.getEnhanceCost(saveData);
        }

        public int getRarityOrdinal() {
            return gameData.getRarity().getRarityNumber();
        }

        public Array<IMissionBooster> getEquippedEffects() {
            return TacticalsManager.getEquippedEffects(gameData.getId());
        }

        /**
         * Looks the item data up again by id instead of reading the field already held.
         */
        public TacticalLFBoostData getLfBoost() {
            return TacticalsManager.getItemData(gameData.getId()).getLfBoostData();
        }

        public float getOwnedBonus(int level) {
            return TacticalsManager.getOwnedBonus(gameData, level);
        }

        public void setEmpty() {
            gameData = null;
            saveData = null;
        }
    }
}
