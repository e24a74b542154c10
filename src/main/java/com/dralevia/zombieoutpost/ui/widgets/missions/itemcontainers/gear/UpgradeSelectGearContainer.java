/*
 * Shows one slot for choosing upgrade material: a faded "add" icon, a count label and an undo
 * button, with a gear widget laid over them while an item is picked. setup resets the slot for a
 * rarity and a maximum and takes the gear widget off. addItem fills the gear widget and puts it
 * back on top. setAmount keeps both count labels, the sideways offset and the undo button's
 * visibility in step with the picked amount. setInUseView adds or removes a green border overlay
 * on both the slot and the gear widget.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class UpgradeSelectGearContainer extends BorderedTable {

    private static final Color defaultTextColor = Color.valueOf("#f4e7de");
    /**
     * Count label drawn under the gear widget; the gear widget has its own copy,
     * gearSelectedAmountLabel, so the count stays visible when the gear covers the slot.
     */
    private final ILabel baseSelectedAmountLabel = Labels.make(GameFont.STROKED_20);

    /**
     * Built once and reused: setup detaches it, and addItem attaches it again.
     */
    private final PeacefulGearWidget gearContainer;

    private ILabel gearSelectedAmountLabel;

    private final Table undoButtonWrapper;
    private final PressableTable undoButton;

    private Table mainInUseLayer;
    private Table gearInUseLayer;

    private Runnable undoRunnable;

    public void setUndoRunnable(Runnable undoRunnable) {
        this.undoRunnable = undoRunnable;
    }


    UpgradeSelectGearContainer() {
        Table behindUIContainer = new Table();
        behindUIContainer.setFillParent(true);
        behindUIContainer.add(baseSelectedAmountLabel)
                .expand()
                .top()
                .right()
                .padRight(16)
                .padTop(8);

        gearContainer = initGearContainer();

        Image addIcon = new Image(Resources.getDrawable("ui/icons/ui-gear-add-material", Color.BLACK), Scaling.fit);
        // Alpha 0.3 fades the black placeholder icon shown while the slot is empty.
        addIcon.getColor().a = 0.3f;

        undoButton = new PressableTable();
        undoButton.setBackground(Resources.getDrawable("ui/icons/ui-undo-button"));
        undoButton.setSize(80, 58);
        undoButton.setOrigin(Align.top);
        undoButton.addListener(UIUtils.getTouchdownConsumeListener());
        // The click hands off to whatever setUndoRunnable stored; with none set, the click does
        // nothing.
        undoButton.setOnClick(() -> {
            if(undoRunnable != null) {
                undoRunnable.run();
            }
        });
        // Hidden until setAmount gets a positive amount.
        undoButton.setVisible(false);

        undoButtonWrapper = new Table();
        undoButtonWrapper.setFillParent(true);
        undoButtonWrapper.add(undoButton)
                .size(80, 58)
                .padBottom(-50)
                .expand()
                .bottom();

        add(addIcon).grow().pad(35);

        addActor(behindUIContainer);
        addActor(undoButtonWrapper);
    }

    private PeacefulGearWidget initGearContainer() {
        PeacefulGearWidget gearContainer = new PeacefulGearWidget();

        gearSelectedAmountLabel = Labels.make(GameFont.STROKED_20);

        Table uiContainer = new Table();
        uiContainer.setFillParent(true);
        uiContainer.add(gearSelectedAmountLabel)
                .expand()
                .top()
                .right()
                .padRight(16)
                .padTop(8);

        gearContainer.addActor(uiContainer);

        gearContainer.setShowAmount(false);
        gearContainer.setFillParent(true);
        // A pressed scale of 1 stops the gear widget shrinking when touched.
        gearContainer.setPressedScale(1f);

        return gearContainer;
    }

    public void setRarity(Rarity rarity) {
        borderImage.setDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(ColorLibrary.RarityStyle.getBorderColor(rarity)));

        setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.RarityStyle.getBackgroundColor(rarity)));

        gearContainer.setRarity(rarity);
    }

    public void setAmount(int amount, int max) {
        // Uses a shared builder, so its length is reset before use. The count is wrapped in colour
        // markup tags built from defaultTextColor; for amount 2 and max 5 the visible text is
        // "2/5".
        StringBuilder builder = MiscUtils.builder2;
        builder.setLength(0);
        builder.append("[#").append(defaultTextColor).append("]");
        builder.append(amount);
        builder.append("[#").append(defaultTextColor).append("]");
        builder.append("/");
        builder.append(max);

        baseSelectedAmountLabel.setText(builder);
        gearSelectedAmountLabel.setText(builder);

        // Shifts by 15 only for two or more items: amount 1 gives x 0, amount 2 gives x 15.
        gearContainer.setX(amount > 1 ? 15 : 0);
        undoButtonWrapper.setX(amount > 1 ? 15 : 0);

        // Amount 0 hides the undo button, so there is nothing to undo on an empty slot.
        undoButton.setVisible(amount > 0);
    }

    /**
     * Resets the slot to "0/max", which also hides undo, then detaches the gear widget so only the
     * placeholder shows.
     */
    public void setup(Rarity rarity, int maxAmount) {
        setRarity(rarity);
        setAmount(0, maxAmount);

        gearContainer.remove();
    }

    public void addItem(ItemSaveData data) {
        gearContainer.setData(data);
        // addActor appends the gear widget as the last child, so it draws over the icon and the
        // base label.
        addActor(gearContainer);
    }

    /**
     * Builds each layer once and reuses it. The slot and the gear widget need separate instances
     * because an actor has only one parent.
     */
    public void setInUseView(boolean isUse) {
        if(isUse) {
            if(mainInUseLayer == null) {
                mainInUseLayer = constructInUseLayer();
            }

            if(gearInUseLayer == null) {
                gearInUseLayer = constructInUseLayer();
            }

            addActor(mainInUseLayer);
            gearContainer.addActor(gearInUseLayer);
            // Brings the gear widget in front of mainInUseLayer, which was just appended.
            gearContainer.toFront();
        } else {
            if(mainInUseLayer != null) {
                mainInUseLayer.remove();
            }

            if(gearInUseLayer != null) {
                gearInUseLayer.remove();
            }
        }
    }

    /**
     * Makes a fill-parent overlay: a grey squircle border as background, with a green inner border
     * inset by 5.
     */
    private Table constructInUseLayer() {
        Table inUseLayer = new Table();
        inUseLayer.setFillParent(true);

        Image inUseImage = new Image(Squircle.SQUIRCLE_30_BORDER.getDrawable(Color.valueOf("#9dff74")));
        inUseLayer.setBackground(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#4b4b4b")));

        inUseLayer.add(inUseImage).grow().pad(5);

        return inUseLayer;
    }
}
