/*
 * Builds one booster tile for the upgrade popup: a tinted rounded icon under a white-bordered
 * overlay whose top box shows the bonus as a percentage. setData picks the icon, tint, value and
 * lookup name from a contribution. addToData adds later contributions into the stored value.
 * setValue keeps the raw number but shows it multiplied by 100. A click then uses the stored name
 * and booster to open the consumables, gear-equip or manager-info dialog.
 */
package com.dralevia.zombieoutpost.ui.widgets.popup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.boosters.AItemBooster;
import com.dralevia.zombieoutpost.logic.boosters.PerkBooster;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.perks.PerkManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.ConsumablesDialog;
import com.dralevia.zombieoutpost.ui.dialogs.gears.TradeGearEquipDialog;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMManagerInfoDialog;

public class UpgradeDialogBoostAddon extends Table {

    /**
     * Last contribution given to setData; the click handler reads its booster, so setData has to
     * run before the tile is clicked.
     */
    private BoosterManager.ContributionData contributionData;
    /**
     * Lookup key for the click handler: the gear item's name for item boosters, otherwise the
     * booster's own name.
     */
    private String itemName;
    /**
     * Unscaled bonus, such as 0.25 for a +25% label, copied in by setValue and used by the list to
     * sort tiles.
     */
    private BigNumber value;

    private final Table iconWrapper;
    private final Label infoLabel;
    private final Table overlay;
    private final Cell<?> infoTableCell;
    private final Cell<?> perkCell;

    public UpgradeDialogBoostAddon() {
        this.value = new BigNumber();

        this.iconWrapper = new Table();
        iconWrapper.setBackground(Squircle.SQUIRCLE_50.getDrawable());

        this.infoLabel = Labels.make(FontSize.SIZE_22, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor());

        Table infoTable = new Table();
        infoTable.setBackground(Resources.getDrawable("ui-micro-prg-fill-14", ColorLibrary.WHITE.getColor()));
        infoTable.add(infoLabel).padBottom(10).padLeft(5).padRight(5);

        this.overlay = new Table();
        overlay.setBackground(Squircle.SQUIRCLE_50_BORDER.getDrawable(ColorLibrary.WHITE.getColor()));
        // Fixed 56-high box pinned to the top of the overlay; expand gives top(), and later left()
        // or right() from setAlign, the whole tile to place it in.
        this.infoTableCell = overlay.add(infoTable).minWidth(94).height(56).top().expand();

        // The overlay is stacked last so its border and info box draw over the tinted icon
        // background.
        stack(iconWrapper, overlay).grow();
        // The top pad of 45 pushes the icon down below most of the info box.
        this.perkCell = iconWrapper.add().grow().pad(45, 25, 25, 25);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PerkManager perkManager = API.get(PerkManager.class);

                // A name found among the current temporary perks opens only the consumables
                // dialog.
                if(perkManager.getCurrentTemporaryPerks().containsKey(itemName)) {
                    DialogManager.show(ConsumablesDialog.class);
                }
                else {

                    // The gear lookup and the Manager check below are independent, so one click
                    // can open both the equip dialog and the manager info dialog.
                    ItemSaveData gearItemData = API.get(SaveData.class).get().findPeacefulGearItem(itemName);

                    if (gearItemData != null) {
                        DialogManager.get(TradeGearEquipDialog.class).setData(gearItemData);
                        DialogManager.show(TradeGearEquipDialog.class);
                    }

                    if (contributionData.booster instanceof Manager) {
                        DialogManager.get(ASMManagerInfoDialog.class).show((Manager) contributionData.booster);
                    }
                }

            }
        });
    }

    public BigNumber getValue() {
        return value;
    }

    public void setData(BoosterManager.ContributionData data) {
         this.contributionData =  data;
        // Item boosters are tested first because they are also PerkBoosters and would match the
        // second branch. Their value goes in unchanged, tinted by rarity.
        if (data.booster instanceof AItemBooster) {
            AItemBooster booster = (AItemBooster) data.booster;
            Color tierColor = ColorLibrary.getPastelRarityColor(booster.getPeacefulGearItemData().getRarity());
            setData(booster, data.val, tierColor);
            itemName = booster.getPeacefulGearItemData().getName();
        }

        else if (data.booster instanceof PerkBooster) {

            PerkBooster booster = (PerkBooster) data.booster;

            Color grayColor = ColorLibrary.GRAY.getColor();
            // One is subtracted from perk values, so 1.25 becomes 0.25 and shows as a 25 percent
            // bonus.
            if (data.isBNVal()) {
                setData(booster, data.valBN, -1, grayColor);
            }
            else {
                setData(booster, data.val - 1, grayColor);
            }

            itemName = booster.getName();
        }
    }

    public void setData(PerkBooster booster, BigNumber val, float offset, Color tierColor) {
        // Pooled temporary; setValue copies it into value before scaling it, so it can be freed
        // straight after.
        BigNumber temp = BigNumber.pool();
        temp.set(val).add(offset);
        iconWrapper.setColor(tierColor);
        perkCell.setActor(booster.initIconView());
        setValue(temp);
        temp.free();
    }

    public void setData(PerkBooster booster, float val, Color tierColor) {
        iconWrapper.setColor(tierColor);
        perkCell.setActor(booster.initIconView());
        setValue(val);
    }

    public void addToData(BoosterManager.ContributionData data) {
        BigNumber temp = BigNumber.pool();
        // The new contribution's raw BigNumber is added to the current total without the minus-one
        // step that setData applies to perk values. The label is then redrawn from the sum.
        data.getBNVal(temp);
        temp.add(value);
        setValue(temp);
        temp.free();
    }

    // stores the raw value, the passed number is scaled to percent for the label
    public void setValue(BigNumber val) {
        value.set(val);
        // Scaling happens in place on the argument; each caller in this class passes a pooled
        // temporary that it frees afterwards.
        val.multiply(100F);
        // The pooled builder is emptied before use and again before it goes back, so no text
        // carries over between uses.
        CharArray builder = Pools.obtain(CharArray.class);
        builder.setLength(0);
        builder.append("+").append(val.getFriendlyString()).append("%");
        infoLabel.setText(builder.toString());
        builder.setLength(0);
        Pools.free(builder);
    }

    public void setValue(float val) {
        BigNumber temp = BigNumber.pool();
        temp.set(val);
        setValue(temp);
        temp.free();
    }

    /**
     * Left and right mirror each other: the info box moves to that side and the icon gets 65 of
     * padding on the other side. Any other alignment changes no cell but still triggers a new
     * layout.
     */
    public void setAlign(int align) {
        if (Align.isLeft(align)) {
            infoTableCell.left();
            perkCell.padLeft(0);
            perkCell.padRight(65);
        } else if (Align.isRight(align)) {
            infoTableCell.right();
            perkCell.padLeft(65);
            perkCell.padRight(0);
        }

        overlay.invalidate();
        iconWrapper.invalidate();
    }
}
