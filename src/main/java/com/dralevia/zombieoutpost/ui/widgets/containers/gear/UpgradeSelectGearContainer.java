/*
 * Shows a selection slot for upgrade material, styled by rarity, with a "current/max" counter and
 * an undo button. Until an item is placed it shows only a faded placeholder image. setup()
 * restyles the slot, resets the counter to zero and removes any placed gear. addItem() then fills
 * the gear container and attaches it above the base layers. setAmount() keeps both counter labels,
 * the gear offset and the undo button's visibility in step. setInUseView() overlays or removes two
 * lazily built highlight layers.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.gear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.containers.TradeGearContainer;

public class UpgradeSelectGearContainer extends BorderedTable {

    /**
     * Written into the label markup as a hex colour tag ahead of each number.
     */
    private static final Color defaultTextColor = Color.valueOf("#f4e7de");

    private final ILabel baseSelectedAmountLabel = Labels.make(GameFont.STROKED_20);
    /**
     * Second counter label that lives inside the gear container; it is assigned in
     * initGearContainer, so it is non-null once construction ends.
     */
    private ILabel gearSelectedAmountLabel;
    /**
     * Run when the undo button is clicked; while it is null, clicks do nothing.
     */
    private Runnable undoRunnable;

    private final TradeGearContainer gearContainer;
    private final PressableTable undoButton;
    private final Table undoButtonWrapper;
    /**
     * Both in-use layers are built on first use and reused afterwards; one sits on this slot and
     * one on the gear container.
     */
    private Table mainInUseLayer;
    private Table gearInUseLayer;

    public void setUndoRunnable(Runnable undoRunnable) {
        this.undoRunnable = undoRunnable;
    }

    UpgradeSelectGearContainer() {
        // Full-size overlay that pins the base counter to the top-right corner.
        Table table = new Table();
        table.setFillParent(true);
        table.add(baseSelectedAmountLabel).expand().top().right().padRight(16).padTop(8);

        gearContainer = initGearContainer();

        Image noMaterialImage = new Image(Resources.getDrawable("ui-gear-add-material", Color.BLACK), Scaling.fit);
        // A 30% alpha marks the placeholder as an empty slot.
        noMaterialImage.getColor().a = 0.3f;

        undoButton = new PressableTable();
        undoButton.setBackground(Resources.getDrawable("ui-undo-button"));
        undoButton.setSize(80, 58);
        // Sets the top edge as the button's transform origin.
        undoButton.setOrigin(Align.top);
        undoButton.addListener(UIUtils.getTouchdownConsumeListener());
        undoButton.setOnClick(() -> {
            if (undoRunnable != null) undoRunnable.run();
        });
        // Stays hidden until setAmount reports at least one selected item.
        undoButton.setVisible(false);

        undoButtonWrapper = new Table();
        undoButtonWrapper.setFillParent(true);
        // The negative bottom pad lets the button hang 50 units below the slot's lower edge.
        undoButtonWrapper.add(undoButton).size(80, 58).padBottom(-50).expand().bottom();

        // The placeholder goes in as a layout cell, and the overlays are added as loose actors
        // afterwards, so the counter and the undo button draw over it.
        add(noMaterialImage).grow().pad(35);
        addActor(table);
        addActor(undoButtonWrapper);
    }

    /**
     * Builds the gear view with its own copy of the counter, because the gear container is added
     * later and is drawn after the base counter.
     */
    private TradeGearContainer initGearContainer() {
        TradeGearContainer container = new TradeGearContainer();

        gearSelectedAmountLabel = Labels.make(GameFont.STROKED_20);
        Table table = new Table();
        table.setFillParent(true);
        table.add(gearSelectedAmountLabel).expand().top().right().padRight(16).padTop(8);
        container.addActor(table);

        container.setFillParent(true);
        // A pressed scale of 1 keeps the gear from shrinking when it is touched.
        container.setPressedScale(1);

        return container;
    }

    public void setRarity(PeacefulRarity rarity) {
        RarityStyle rarityStyle = rarity.getStyle();
        borderImage.setDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(rarityStyle.getBorderColor()));
        setBackground(Squircle.SQUIRCLE_35.getDrawable(rarityStyle.getAccentColor()));
    }

    public void setAmount(int current, int max) {
        // Shared builder, so its length must be cleared before each use.
        CharArray builder = MiscUtils.builder2;
        builder.setLength(0);
        // For current 2 and max 5 this yields the colour tag, "2", the tag again, then "/5".
        builder.append("[#")
                .append(defaultTextColor)
                .append("]")
                .append(current)
                .append("[#")
                .append(defaultTextColor)
                .append("]")
                .append("/")
                .append(max);

        baseSelectedAmountLabel.setText(builder);
        // Both labels get the same text, so the count reads the same whether or not gear is
        // attached.
        gearSelectedAmountLabel.setText(builder);

        // From two items up, the gear and the undo button shift 15 units right; at 0 or 1 they
        // return to x = 0.
        gearContainer.setX(current > 1 ? 15 : 0);
        undoButtonWrapper.setX(current > 1 ? 15 : 0);
        undoButton.setVisible(current > 0);
    }

    public void setup(PeacefulRarity rarity, int maxCount) {
        setRarity(rarity);
        setAmount(0, maxCount);
        // Detaches any gear from an earlier use, leaving the empty placeholder.
        gearContainer.remove();
    }

    public void addItem(ItemSaveData saveData) {
        gearContainer.setData(saveData);
        // Adding the gear last puts it above the other children.
        addActor(gearContainer);
    }

    public void setInUseView(boolean inUse) {
        if (inUse) {
            if (mainInUseLayer == null) {
                mainInUseLayer = constructInUseLayer();
            }
            if (gearInUseLayer == null) {
                gearInUseLayer = constructInUseLayer();
            }
            addActor(mainInUseLayer);
            gearContainer.addActor(gearInUseLayer);
            // Adding mainInUseLayer placed it above the gear container, so the gear is moved back
            // to the front to keep its own highlight visible.
            gearContainer.toFront();
        } else {
            if (mainInUseLayer != null) {
                mainInUseLayer.remove();
            }
            if (gearInUseLayer != null) {
                gearInUseLayer.remove();
            }
        }
    }

    /**
     * A new table is made on each call because an actor can have only one parent, so the slot and
     * the gear each need their own instance.
     */
    private Table constructInUseLayer() {
        Table layer = new Table();
        layer.setFillParent(true);

        Image newImg = new Image(Squircle.SQUIRCLE_30_BORDER.getDrawable(Color.valueOf("#9dff74")));
        layer.setBackground(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#4b4b4b")));

        layer.add(newImg).grow().pad(5);
        return layer;
    }

}
