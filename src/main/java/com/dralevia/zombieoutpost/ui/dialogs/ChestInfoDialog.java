/*
 * Lists what a chest can drop. Random blueprints and undecided items appear as per-rarity info
 * widgets in one column, and all other rewards appear as pooled reward widgets in a grid below.
 * Each setData form ends in initRewards, which sorts a copy of the rewards, routes each one to its
 * section, shows only sections that have entries and picks the header text. Afterwards the dialog
 * is handed to the item origin attachment manager with a chest key. The rarity widgets are built
 * once in the constructor and reused on every refresh, and a cell reserved under the content
 * tracks the content's width.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ItemOriginInfoDialogAttachmentManager;
import com.dralevia.zombieoutpost.logic.gear.RandomBlueprintPayload;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.ui.IItemOriginAttachmentDialogHandler;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.ItemOriginDialogAttachment;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.gear.AGearRarityInfoWidget;
import com.dralevia.zombieoutpost.ui.widgets.gear.BlueprintRarityInfoWidget;
import com.dralevia.zombieoutpost.ui.widgets.gear.PeacefulGearRarityInfoWidget;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

import java.util.Comparator;

public class ChestInfoDialog extends AChestInfoDialog implements IItemOriginAttachmentDialogHandler {

    private Table nonGearRewardsTable;
    private Table gearRewardsTable;


    private Image chestIcon;
    private ILabel dropInfoLabel;
    private Container<Table> gearRewardsContainer;
    private Container<Table> nonGearRewardsContainer;

    private WidgetsContainer<AGearRarityInfoWidget> gearWidgetContainer;
    private WidgetsContainer<ARewardWidget<?>> nonGearRewardWidgetContainer;

    /**
     * Scratch array used for sorting, so the caller's reward array keeps its order.
     */
    private final Array<ARewardPayload> temporarySortArray = new Array<>();
    /**
     * Puts blueprints first, ordered by higher rarity ordinal among themselves. Undecided items
     * are ordered by descending ordinal among themselves, and every other pair compares equal.
     * Example: blueprints with ordinals 1 and 3 give compare(3, 1) = 1, so the ordinal-3 blueprint
     * comes first.
     */
    private final Comparator<ARewardPayload> rewardComparator = (o1, o2) -> {
        boolean o1IsBP = o1 instanceof RandomBlueprintPayload;
        boolean o2IsBP = o2 instanceof RandomBlueprintPayload;
        if (o1IsBP && o2IsBP) {
            return Integer.compare(((RandomBlueprintPayload) o2).getRarityFilter().ordinal(), ((RandomBlueprintPayload) o1).getRarityFilter().ordinal());
        }

        if (o1IsBP) {
            return -1;
        } else if (o2IsBP) {
            return 1;
        }

        if (o1 instanceof UndecidedItemPayload && o2 instanceof UndecidedItemPayload) {
            final int o1R = ((UndecidedItemPayload) o1).getRarityFilter().ordinal();
            return Integer.compare(((UndecidedItemPayload) o2).getRarityFilter().ordinal(), o1R);
        }


        return 0;
    };


    /**
     * Holds one widget per rarity, reused across every setData call; gear entries are looked up
     * here rather than pooled.
     */
    private final ObjectMap<PeacefulRarity, AGearRarityInfoWidget> widgetRarityMap = new ObjectMap<>();
    /**
     * Empty cell added by constructLayout and exposed through getItemOriginAttachmentReservedCell.
     */
    private Cell<ItemOriginDialogAttachment.Widget> itemOriginAttachmentReservedCell;


    @Override
    public Cell<ItemOriginDialogAttachment.Widget> getItemOriginAttachmentReservedCell() {
        return itemOriginAttachmentReservedCell;
    }

    public ChestInfoDialog() {
        // EXOTIC and LEGENDARY map to blueprint widgets with max display info, and every other
        // rarity maps to a peaceful gear widget. The two add methods below cast according to this
        // split.
        for (PeacefulRarity rarity : PeacefulRarity.values()) {
            AGearRarityInfoWidget widget;
            switch (rarity) {
                case EXOTIC:
                case LEGENDARY: {
                    BlueprintRarityInfoWidget blueprintWidget = new BlueprintRarityInfoWidget(GameFont.STROKED_32, GameFont.BOLD_22);
                    blueprintWidget.addMaxDisplayInfo();
                    widget = blueprintWidget;
                    break;
                }
                default: {
                    widget = new PeacefulGearRarityInfoWidget(GameFont.STROKED_32, GameFont.BOLD_22);
                }
            }
            widget.setRarity(rarity);
            widgetRarityMap.put(rarity, widget);
        }

        makeTitleFancy();

    }

    @Override
    protected void constructContent(Table contentTable) {
        chestIcon = new Image();
        chestIcon.setScaling(Scaling.fit);

        nonGearRewardsTable = constructNonGearRewardsTable();
        gearRewardsTable = constructGearRewardsTable();

        dropInfoLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"));
        dropInfoLabel.setAlignment(Align.center);
        dropInfoLabel.setWrap(true);

        nonGearRewardsContainer = new Container<>();
        nonGearRewardsContainer.fill();
        // Both containers fill their cell and start empty; initRewards decides whether each one
        // holds its table.
        gearRewardsContainer = new Container<>();
        gearRewardsContainer.fill();

        contentTable.pad(50, 70, 60, 70);

        contentTable.add(chestIcon).size(400, 320);
        contentTable.row();

        contentTable.add(dropInfoLabel).width(800).spaceTop(40);
        contentTable.row();
        // The gear section grows to take spare space. Its 40 top gap is changed later depending on
        // whether it has entries.
        contentTable.add(gearRewardsContainer).grow().spaceTop(40);
        contentTable.row();
        contentTable.add(nonGearRewardsContainer).growX().spaceTop(30);
    }



    private Table constructGearRewardsTable() {
        Table t = new Table();

        gearWidgetContainer = new WidgetsContainer<>(1, 32);
        // Each rarity row is 1000 wide and between 124 and 232 high.
        gearWidgetContainer.defaults().width(1000).minHeight(124).maxHeight(232);

        t.add(gearWidgetContainer).grow().spaceTop(40);
        return t;
    }

    private Table constructNonGearRewardsTable() {
        Table t = new Table();

        nonGearRewardWidgetContainer = new WidgetsContainer<>(156, 5, 48);
        nonGearRewardWidgetContainer.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));
        nonGearRewardWidgetContainer.pad(35);

        t.add(nonGearRewardWidgetContainer).spaceTop(15);

        return t;
    }

    @Override
    public void show() {
        // Packing first sizes the dialog to the content that setData filled in before it is shown.
        dialog.pack();
        super.show();
    }

    public void setData(RewardPayload rewardPayload) {
        setData(rewardPayload.getRewards());
    }

    /**
     * Expects the first entry to be a ChestPayload and ignores the rest of the array; an empty
     * array makes first() throw.
     */
    public void setData(Array<ARewardPayload> chestRewards) {
        ARewardPayload first = chestRewards.first();
        ChestPayload chestPayload = (ChestPayload) first;
        setData(chestPayload);
    }

    @Override
    public void setData(ChestData chestData) {

        Array<ARewardPayload> chestRewards = chestData.getRewards();

        titleLabel.setText(chestData.getTitle());
        chestIcon.setDrawable(chestData.getMiniIcon());

        initRewards(chestRewards);

        ItemOriginInfoDialogAttachmentManager manager = API.get(ItemOriginInfoDialogAttachmentManager.class);
        // The attachment key is the chest name prefixed with chest_, so a chest named gold gives
        // chest_gold.
        manager.injectDialogData(this, "chest_" + chestData.getName());
    }

    public void setData(ChestPayload chestPayload) {
        GameData gameData = GameData.get();
        // Rewards come from the chest definition found in game data under the payload's name,
        // while the title and icon come from the payload itself. The attachment key here is the
        // payload name.
        ChestData chestData = gameData.getChestMap().get(chestPayload.getName());

        Array<ARewardPayload> chestRewards = chestData.getRewards();

        titleLabel.setText(chestPayload.getTitle());
        chestIcon.setDrawable(chestPayload.getIcon());

        initRewards(chestRewards);

        ItemOriginInfoDialogAttachmentManager manager = API.get(ItemOriginInfoDialogAttachmentManager.class);
        manager.injectDialogData(this, chestPayload.getPayloadName());
    }

    private void initRewards(Array<ARewardPayload> chestRewards) {
        // Gear widgets are only detached, because widgetRarityMap owns and reuses them; non-gear
        // widgets are freed back to their pool.
        gearWidgetContainer.clearChildren();
        nonGearRewardWidgetContainer.freeChildren();
        // Both sections are emptied, so a section left without entries shows nothing after
        // updateContainersVisibility.
        nonGearRewardsContainer.setActor(null);
        gearRewardsContainer.setActor(null);

        temporarySortArray.clear();
        temporarySortArray.addAll(chestRewards);
        temporarySortArray.sort(rewardComparator);

        // Routing follows the sorted order, so in the gear column blueprints come before undecided
        // items.
        for (ARewardPayload reward : temporarySortArray) {
            if (reward instanceof UndecidedItemPayload) {
                UndecidedItemPayload undecidedItemPayload = (UndecidedItemPayload) reward;
                addUndecidedPayload(undecidedItemPayload);
            } else if (reward instanceof  RandomBlueprintPayload) {
                RandomBlueprintPayload blueprintPayload = (RandomBlueprintPayload) reward;
                addBlueprintPayload(blueprintPayload);
            } else {
                addNonGearPayload(reward);
            }
        }

        updateContainersVisibility();
        updateInfoLabelText();
    }

    private void updateContainersVisibility() {
        // Only a section with widgets gets its table. The gear cell's top gap drops to 0 when it
        // is empty, so no blank space is left above the grid.
        if(gearWidgetContainer.getChildren().notEmpty()) {
            gearRewardsContainer.setActor(gearRewardsTable);
            Cell cell = UIUtils.findCell(gearRewardsContainer);
            if(cell != null) {
                cell.spaceTop(40);
            }
        } else {
           Cell cell = UIUtils.findCell(gearRewardsContainer);
            if (cell != null) {
                cell.spaceTop(0);
            }
        }

        if (nonGearRewardWidgetContainer.getWidgets().notEmpty()) {
            nonGearRewardsContainer.setActor(nonGearRewardsTable);
        }


    }

    private void updateInfoLabelText() {
        // The header names drop probabilities only when gear rows are present; otherwise it uses
        // the generic rewards key.
        if (gearWidgetContainer.getWidgets().notEmpty()) {
            dropInfoLabel.setText(I18NKeys.PEACEFUL_GEAR_AND_BLUEPRINT_DROP_PROBABILITY.getKey());
        } else {
            dropInfoLabel.setText(I18NKeys.REWARDS.getKey());
        }
    }

    /**
     * An undecided item with a consume payload is shown as that payload's first reward in the
     * non-gear grid. Otherwise its rarity widget is filled and added to the gear column.
     */
    private void addUndecidedPayload(UndecidedItemPayload undecidedItemPayload) {
        RewardPayload consumePayload = undecidedItemPayload.getConsumePayload();

        if(consumePayload != null) {
            ARewardPayload first = consumePayload.getRewards().first();
            addNonGearPayload(first);
            return;
        }

        final PeacefulRarity rarityFilter = undecidedItemPayload.getRarityFilter();
        AGearRarityInfoWidget widget = widgetRarityMap.get(rarityFilter);
        // The cast requires a rarity mapped to a peaceful gear widget, meaning neither EXOTIC nor
        // LEGENDARY.
        PeacefulGearRarityInfoWidget cWidget = (PeacefulGearRarityInfoWidget) widget;
        cWidget.setData(undecidedItemPayload);
        gearWidgetContainer.add(cWidget);

    }

    private void addBlueprintPayload(RandomBlueprintPayload blueprintPayload) {
        final PeacefulRarity rarityFilter = blueprintPayload.getRarityFilter();
        AGearRarityInfoWidget widget = widgetRarityMap.get(rarityFilter);
        // Here the rarity must be EXOTIC or LEGENDARY, the rarities mapped to blueprint widgets.
        BlueprintRarityInfoWidget cWidget = (BlueprintRarityInfoWidget) widget;

        cWidget.setData(blueprintPayload);
        gearWidgetContainer.add(cWidget);
    }

    private void addNonGearPayload(ARewardPayload reward) {
        // The widget comes from ARewardWidget.obtain and is returned by freeChildren on the next
        // initRewards.
        ARewardWidget<?> rewardWidget = ARewardWidget.obtain(reward);
        nonGearRewardWidgetContainer.add(rewardWidget);
    }

    @Override
    protected void constructLayout() {
        super.constructLayout();
        row();
        // The reserved cell sits in its own row below the base layout. Its width Value is read at
        // every layout, so it keeps matching the content width after any change.
        itemOriginAttachmentReservedCell = add().spaceTop(25).width(new Value() {
            @Override
            public float get(Actor context) {
                return content.getWidth();
            }
        });

    }



}
