/*
 * Reusable amount picker for a stack of gear, blueprints or tokens that reports the chosen amount
 * through an IAmountSelect callback when Confirm is pressed. SHOW sets up the single shared
 * dialog: it fixes the step at 5, stores the callback and the upper limit, sets the starting
 * amount, and then puts one of three prebuilt item widgets into the container before opening. Four
 * buttons change the amount, two by the step and two by one. Every change goes through
 * setCurrentAmount, which keeps the value between 1 and maxAmount and updates the label, so
 * maxAmount must be stored before any amount is set.
 */
package com.dralevia.zombieoutpost.ui.dialogs.gears;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.IconOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.containers.gear.inventory.BlueprintInventoryContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.gear.inventory.TokenInventoryContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.gear.inventory.TradeGearInventoryContainer;

public class GearStackSelectDialog extends AUniversalDialog {

    /**
     * Called with the final amount after the dialog has started hiding.
     */
    public interface IAmountSelect {
        void onSelect(int amount);
    }

    /**
     * Upper bound for the clamp in setCurrentAmount; the lower bound is always 1.
     */
    private int maxAmount;
    private int currentAmount;

    private ILabel currentAmountLabel;
    private Table currentAmountLabelWrapper;
    private TextOffsetButton incrementButton;
    private TextOffsetButton decrementButton;
    /**
     * Step used by the outer buttons; setIncrementAmount sets it and relabels those buttons to
     * match.
     */
    private int increment;

    /**
     * Shows whichever of the three item widgets fits the item type; fill() stretches it to the
     * 300-unit cell.
     */
    private Container<Table> widgetContainer;
    private TradeGearInventoryContainer gearWidget;
    private BlueprintInventoryContainer blueprintWidget;
    private TokenInventoryContainer tokenWidget;
    private IAmountSelect onSelect;

    @Override
    protected void constructContent(Table contentTable) {

        widgetContainer = new Container<>();
        widgetContainer.fill();

        gearWidget = new TradeGearInventoryContainer();
        blueprintWidget = new BlueprintInventoryContainer();
        tokenWidget = new TokenInventoryContainer();

        JuicyTextButton confirmButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_32, I18NKeys.CONFIRM.getKey());
        confirmButton.setOnClick(() -> {
            // Hides first and then calls the callback; onSelect must be non-null because it is
            // called without a check.
            hide();
            onSelect.onSelect(currentAmount);
        });

        Table selectBar = constructSelectBar();


        contentTable.pad(40, 108, 55, 108);
        contentTable.add(widgetContainer).size(300f);
        contentTable.row();
        contentTable.add(selectBar).growX().spaceTop(30);
        contentTable.row();
        contentTable.add(confirmButton).spaceTop(58).height(189f).minWidth(526f);
    }

    private Table constructSelectBar() {
        Table table = new Table();


        // Built with null text; setIncrementAmount gives these buttons their "-n" and "+n" labels
        // when SHOW runs.
        decrementButton = makeButton(null, GameFont.STROKED_32, () -> {
            // The result may fall out of range, and setCurrentAmount clamps it: with the amount at
            // 3 and a step of 5 it becomes 1, not -2.
            setCurrentAmount(currentAmount - increment);
        });

        incrementButton = makeButton(null, GameFont.STROKED_32, () -> {
            setCurrentAmount(currentAmount + increment);
        });

        Table singleIncrementSegment = constructSingleIncrementSegment();

        table.add(decrementButton).size(130f, 103f);
        table.add(singleIncrementSegment).height(75f).growX().spaceLeft(20f).width(505f);
        table.add(incrementButton).size(130f, 103f).spaceLeft(20f);
        return table;
    }

    private Table constructSingleIncrementSegment() {
        Table table = new Table();

        Drawable whitePixel = Resources.getDrawable("ui-white-pixel", Color.valueOf("#c2b8b0"));
        table.setBackground(whitePixel);

        IconOffsetButton decreaseButton = makeButton("ui-peaceful-gear-upgrade-minus", () -> {
            setCurrentAmount(currentAmount - 1);
        });

        IconOffsetButton increaseButton = makeButton("ui-peaceful-gear-upgrade-plus", () -> {
            setCurrentAmount(currentAmount + 1);
        });

        // overlaid on top of the amount label
        Table countRow = new Table();
        // Filling the parent and being added with addActor instead of as a cell lets this row
        // cover the whole segment. The minus and plus buttons then sit at its left and right edges
        // over the label.
        countRow.setFillParent(true);
        countRow.defaults().expand().size(103f);
        // The -8 pads push each button 8 units past the segment's edge.
        countRow.add(decreaseButton).left().padLeft(-8).height(103f);
        countRow.add(increaseButton).right().padRight(-8).height(103f);


        currentAmountLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());
        currentAmountLabel.setAlignment(Align.center);

        currentAmountLabelWrapper = new Table();
        // The label is wrapped so that the bounce in setCurrentAmount animates the wrapper;
        // padBottom raises the text by 8.
        currentAmountLabelWrapper.add(currentAmountLabel).grow().padBottom(8);

        table.add(currentAmountLabelWrapper).grow();
        table.addActor(countRow);

        return table;
    }

    private void setCurrentAmount(int amount, boolean fx) {
        // Example: with maxAmount 12 and the amount at 10, +5 gives 15, which is clamped to 12; a
        // further +1 leaves it at 12.
        currentAmount = MathUtils.clamp(amount, 1, maxAmount);
        currentAmountLabel.setText(currentAmount);

        // SHOW passes false so the starting value appears without a bounce; button presses use the
        // one-argument overload, which always animates.
        if (fx) {
            MiscUtils.boinkActor(currentAmountLabelWrapper, 0.82f, 0, false);
        }
    }
    private void setCurrentAmount(int amount) {
        setCurrentAmount(amount, true);
    }

    private void setIncrementAmount(int increment) {
        this.increment = increment;
        // Writes to buttons built in constructSelectBar, so the content must exist before this is
        // called.
        decrementButton.setText(MiscUtils.append("-", increment));
        incrementButton.setText(MiscUtils.append("+", increment));
    }


    private TextOffsetButton makeButton(String text, GameFont font, Runnable onClick) {
        TextOffsetButton button = new TextOffsetButton(OffsetButton.Style.BLUE_JUICY_30_6, font, text);
        button.getLabelCell().pad(0f).padBottom(5f);
        button.setOnClick(onClick);
        return button;
    }

    private IconOffsetButton makeButton(String icon, Runnable onClick) {
        // Icon variant of makeButton; the icon is padded by 15 inside the button, while the text
        // variant strips the label padding except for 5 at the bottom.
        IconOffsetButton button = new IconOffsetButton(OffsetButton.Style.BLUE_JUICY_30_6, icon);
        button.getIconCell().pad(15);
        button.setOnClick(onClick);
        return button;
    }




    @Override
    protected String getDialogTitle() {
        return I18NKeys.USE.getKey();
    }


    public static void SHOW(ItemSaveData itemSaveData, int initialAmount, int maxAmount, IAmountSelect onSelect) {
        // The count drawn on the item widget defaults to the item's own stack count.
        SHOW(itemSaveData, initialAmount, maxAmount, itemSaveData.getCount(), onSelect);
    }


    /**
     * widgetAmount only sets the count drawn on the widget; the selectable range stays 1 to
     * maxAmount.
     */
    public static void SHOW(ItemSaveData itemSaveData, int initialAmount, int maxAmount, int widgetAmount, IAmountSelect onSelect) {
        GearStackSelectDialog dialog = DialogManager.get(GearStackSelectDialog.class);
        dialog.setIncrementAmount(5);

        dialog.onSelect = onSelect;
        // maxAmount is stored before setCurrentAmount because the clamp reads it; a value left
        // from an earlier SHOW would clamp the new starting amount wrongly.
        dialog.maxAmount = maxAmount;
        dialog.setCurrentAmount(initialAmount, false);

        // Tokens are checked before blueprints, and anything that is neither is shown as gear. The
        // same three widget instances are reused across calls, so each branch sets both data and
        // amount before swapping the widget into the container.
        if (itemSaveData.isToken()) {
            dialog.tokenWidget.setData(itemSaveData);
            dialog.tokenWidget.setAmount(widgetAmount);
            dialog.widgetContainer.setActor(dialog.tokenWidget);
        } else if (itemSaveData.isBlueprint()) {
            dialog.blueprintWidget.setData(itemSaveData);
            dialog.blueprintWidget.setAmount(widgetAmount);
            dialog.widgetContainer.setActor(dialog.blueprintWidget);
        } else {
            dialog.gearWidget.setData(itemSaveData);
            dialog.gearWidget.setAmount(widgetAmount);
            dialog.widgetContainer.setActor(dialog.gearWidget);
        }

        DialogManager.show(GearStackSelectDialog.class);
    }
}
