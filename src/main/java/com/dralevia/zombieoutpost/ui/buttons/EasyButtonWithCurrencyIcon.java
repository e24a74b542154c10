/*
 * A button with a caption above a row that shows a currency icon and an amount; it enables or
 * greys itself depending on whether the missions currency manager can afford the cost that was
 * set. The constructor builds the layout with the style and then adds a hidden "maxed" overlay.
 * setCost rebuilds the cost row and calls reEvaluate. reEvaluate also runs on each
 * MissionCurrencyChangedEvent while the button has a parent, because setParent registers the
 * button with the event module and unregisters it. The visual enable and disable overrides
 * recolour the caption, the cost icons and amounts, and the cost background.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class EasyButtonWithCurrencyIcon extends OffsetButton implements EventListener {
    protected Cell<ILabel> textLabelCell;
    protected Table costContainer;
    protected Cell<Table> costAndIconCell;
    protected Table maxedOverlay;
    protected ILabel drawCostLabel;
    protected ILabel textLabel;
    protected String text;

    public ILabel getTextLabel () {
        return textLabel;
    }

    public void setEnabledLabelColor (Color enabledLabelColor) {
        this.enabledLabelColor = enabledLabelColor;
    }

    protected FontSize fontSize;
    protected Color enabledLabelColor;
    protected Color disabledLabelColor;
    protected Color enabledCostLabelColor;
    protected Color disabledCostLabelColor;

    /**
     * Width and height given to each cost icon cell; the icon scales to fit inside it.
     */
    private final int iconSize = 64;

    private Cost<ICurrency> cost;

    protected boolean isCostBackgroundEnabled = true;

    protected Style style;

    /**
     * Holds at most one entry, and only for a non-gem cost, because setCost clears it first. The
     * visual enable and disable methods recolour the items held here, so gem cost items are not
     * recoloured.
     */
    private ObjectMap<ICurrency, MissionCostButton.CostItem> costItemMap = new ObjectMap<>();
    /**
     * The getter returns this map itself. Entries are checked only when setCost builds a non-gem
     * icon, so a change shows on the next setCost.
     */
    private ObjectMap<ICurrency, Drawable> costIconOverrides = new ObjectMap<>();

    public EasyButtonWithCurrencyIcon(Style style, FontSize fontSize, String text) {
        this.fontSize = fontSize;
        this.text = text;
        this.style = style;
        // The style field is assigned before build, so building can read it. constructMaxedView
        // comes after build because it sizes its label from getPrefWidth.
        this.build(style);

        constructMaxedView();
    }

    public Cell<ILabel> getTextLabelCell() {
        return textLabelCell;
    }

    public Cell<Table> getCostAndIconCell () {
        return costAndIconCell;
    }

    public Cost<ICurrency> getCost() {
        return cost;
    }

    public ObjectMap<ICurrency, Drawable> getCostIconOverrides () {
        return costIconOverrides;
    }

    @Override
    protected void buildInner(Table outer) {
        // construct cost container
        this.costContainer = constructCostContainer(style);

        //Draw label
        this.textLabel = Labels.make(fontSize, FontType.BOLD, text);
        // Padding order is top, left, bottom, right: 15, 25, 0, 15.
        this.textLabelCell = outer.add(this.textLabel).pad(15, 25, 0, 15);
        outer.row();

        //Draw cost
        this.costAndIconCell = outer.add(this.costContainer).padBottom(25);
        outer.row();

        // An empty cell that grows to take leftover space, which keeps the caption and cost rows
        // at the top.
        outer.add().grow();

    }

    private Table constructCostContainer(Style style) {
        this.drawCostLabel = Labels.make(this.fontSize, FontType.BOLD, ColorLibrary.WHITE.getColor(), String.valueOf(this.cost));
        // The default caption colour comes from the style's border colour; setEnabledLabelColor
        // can replace it later.
        this.enabledLabelColor = style.getEnabledBorderColor();
        this.disabledLabelColor = ColorLibrary.OLD_SILVER.getColor();
        this.enabledCostLabelColor = ColorLibrary.WHITE.getColor();
        this.disabledCostLabelColor = Color.WHITE;
        this.costContainer = new Table();
        this.costContainer.padLeft(25).padRight(25);
        // The field initializer has already set this to true, because build runs from this class's
        // constructor.
        if (this.isCostBackgroundEnabled) {
            Color enabledBackgroundColor = style.getEnabledBackgroundColor();
            this.costContainer.setBackground(Squircle.SQUIRCLE_25.getDrawable(enabledBackgroundColor));
        }
        return this.costContainer;
    }

    public void constructMaxedView() {
        this.maxedOverlay = new Table();
        maxedOverlay.setFillParent(true);
        maxedOverlay.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.GRANITE_GRAY.getColor()));
        Label label = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.WHITE.getColor(), I18NKeys.MAXED.getKey());
        label.setAlignment(Align.center);
        label.setWrap(true);
        // The label wraps at 90% of the button's preferred width; for example, 400 gives 360.
        float prefWidth = getPrefWidth();
        maxedOverlay.add(label).width(prefWidth * 0.9f);
        addActor(maxedOverlay);
        maxedOverlay.setVisible(false);
    }

    public void setMaxedView() {
        // Disabling happens first. removeMaxedView calls enable, and its reEvaluate may still
        // leave the button greyed if the cost is unaffordable.
        disable();
        maxedOverlay.setVisible(true);
    }

    public void removeMaxedView() {
        enable();
        maxedOverlay.setVisible(false);
    }

    public void setTextColor(Color color) {
        this.textLabel.setColor(color);
    }

    public void setCost(Cost<ICurrency> cost) {
        this.cost = cost;

        this.drawCostLabel.setText(String.valueOf(this.cost));

        // Removing the previous icon and amount keeps repeated setCost calls from appending more
        // cells.
        this.costContainer.clearChildren();

        this.costItemMap.clear();

        // A free cost leaves the row empty. A gem cost shows its override amount with the HC icon.
        // Any other cost shows its count with an override icon if one is registered, otherwise the
        // currency's own drawable.
        if (!cost.isFree()) {
            if(cost.isGemCost()) {
                MissionCostButton.CostItem costItem = new MissionCostButton.CostItem();

                costItem.label = Labels.make(fontSize, FontType.BOLD, enabledCostLabelColor, cost.getGemOverride() + "");

                costItem.icon = new Image();
                costItem.icon.setScaling(Scaling.fit);
                costItem.icon.setDrawable(Currency.HC.getDrawable());

                costContainer.add(costItem.icon).size(iconSize).spaceLeft(35);
                // The 15-unit space separates the icon from the amount.
                costContainer.add(costItem.label).spaceLeft(15);
            } else {
                MissionCostButton.CostItem costItem = new MissionCostButton.CostItem();

                ICurrency currency = cost.getCurrency();
                costItem.label = Labels.make(fontSize, FontType.BOLD, enabledCostLabelColor, cost.getCount().getFriendlyString());

                costItem.icon = new Image();
                costItem.icon.setScaling(Scaling.fit);
                if (this.costIconOverrides.containsKey(currency)) {
                    costItem.icon.setDrawable(this.costIconOverrides.get(currency));
                } else {
                    costItem.icon.setDrawable(currency.getDrawable());
                }

                costContainer.add(costItem.icon).size(iconSize).spaceLeft(35);
                costContainer.add(costItem.label).spaceLeft(15);

                this.costItemMap.put(currency, costItem);
            }
        }

        // Applies the affordability colours to the newly built items.
        reEvaluate();
    }

    @EventHandler
    public void onCurrencyUpdated(MissionCurrencyChangedEvent event) {
        reEvaluate();
    }

    public void reEvaluate() {
        // A button that is already disabled has its disabled state reapplied and is never checked
        // for affordability.
        if(isDisabled()) {
            disable();
            return;
        }
        if (canAfford()) {
            // This calls super.enable, not this.enable, because the override calls reEvaluate and
            // would recurse.
            super.enable();
            for (ObjectMap.Entry<ICurrency, MissionCostButton.CostItem> entry : costItemMap) {
                entry.value.label.setColor(enabledCostLabelColor);
            }
        } else {
            setUnaffordable();
        }
    }

    public boolean canAfford() {
        // With no cost, for example after clearCost, the button counts as unaffordable.
        if (cost == null) return false;
        return API.get(MissionsCurrencyManager.class).canAfford(cost);
    }

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        // A null parent means the button was detached, so it stops receiving currency events until
        // it is attached again.
        if (parent == null) {
            API.get(EventModule.class).removeEventListener(this);

        } else {
            API.get(EventModule.class).registerEventListener(this);
        }

    }

    @Override
    public boolean remove() {
        // Unregistering here as well stops events whether or not removal passes through setParent.
        API.get(EventModule.class).removeEventListener(this);
        return super.remove();
    }

    @Override
    public void visuallyEnable() {
        super.visuallyEnable();

        // updateCostBackground picks its colour from the visuallyEnabled flag, so it runs after
        // the super call.
        this.textLabel.setColor(enabledLabelColor);
        updateCostBackground();

        for (ObjectMap.Entry<ICurrency, MissionCostButton.CostItem> entry : costItemMap) {
            entry.value.icon.setColor(Color.WHITE);
            entry.value.label.setColor(enabledCostLabelColor);
        }
    }

    @Override
    public void enable() {
        // reEvaluate may immediately grey the button again when the cost cannot be afforded.
        super.enable();
        reEvaluate();
    }

    @Override
    public void visuallyDisable() {
        super.visuallyDisable();
        this.textLabel.setColor(disabledLabelColor);
        updateCostBackground();

        for (ObjectMap.Entry<ICurrency, MissionCostButton.CostItem> entry : costItemMap) {
            // Icons of unaffordable or disabled costs are tinted red, while amounts take
            // disabledCostLabelColor.
            entry.value.icon.setColor(Color.RED);

            entry.value.label.setColor(disabledCostLabelColor);
        }
    }

    public void setUnaffordable() {
        // Only the look changes; disable is not called here.
        visuallyDisable();
    }

    public void clearCost () {
        // nullify cost and clear cost container
        cost = null;
        costContainer.clearChildren();
    }

    public void setCostBackgroundEnabled (boolean costBackgroundEnabled) {
        isCostBackgroundEnabled = costBackgroundEnabled;
        updateCostBackground();
    }

    private void updateCostBackground() {
        // When the cost background is turned off, the null drawable removes any background.
        Drawable drawable = null;
        if(isCostBackgroundEnabled) {
            if(visuallyEnabled) {
                Color enabledBackgroundColor = style.getEnabledBackgroundColor();
                drawable = Squircle.SQUIRCLE_25.getDrawable(enabledBackgroundColor);
            } else {
                Color disabledBackgroundColor = style.getDisabledBackgroundColor();
                drawable = Squircle.SQUIRCLE_25.getDrawable(disabledBackgroundColor);
            }
        }
        costContainer.setBackground(drawable);
    }
}
