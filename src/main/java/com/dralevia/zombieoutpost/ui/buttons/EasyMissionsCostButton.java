/*
 * Button for mission costs made of one or more custom mission currencies plus an optional gem
 * price. It shows one icon-and-amount widget per currency under a label. Clicking asks the
 * missions currency manager whether the cost is affordable and, if so, runs the success callback.
 * Otherwise it opens the gem source dialog for gem costs, or reports a failed transaction for the
 * first currency. It registers for events in its constructor and recolours the amounts when a
 * general currency update touches a gem cost, or when a mission currency in the cost changes.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionCurrencyCost;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.SourceType;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.widgets.TextIconWidget;

public class EasyMissionsCostButton extends EasyOffsetButton implements EventListener {

    protected GameFont font;
    protected String key;

    private Table costContainer;
    private ILabel label;
    private Cell<ILabel> labelCell;
    private Cell<Table> costContainerCell;
    private MissionCurrencyCost cost;
    private TextIconWidget textIconWidget;

    /**
     * Maps each mission currency in the current cost to its widget. The gem widget is not stored
     * here.
     */
    private final ObjectMap<ICurrency, TextIconWidget> costWidgetsMap = new ObjectMap<>();
    /**
     * When true, disabling also tints the currency icons red.
     */
    private boolean disableWithBlackWhite = true;

    private Runnable onPurchaseSuccess;
    /**
     * Optional colour overrides. While null, the style's background colours are used.
     */
    private Color disabledLabelColor, enabledLabelColor;


    public EasyMissionsCostButton(Style style, GameFont font, String labelKey) {
        this(true, style, font, labelKey);
    }

    /**
     * With build set to false, the label and cost container do not exist until build runs, so
     * setCost and the visual methods must wait for it.
     */
    public EasyMissionsCostButton(boolean build, Style style, GameFont font, String key) {
        // The first cost widget is created up front, so setTextIconWidget can replace it before
        // setCost uses it.
        this.textIconWidget = TextIconWidget.MAKE_FOR_COST();
        this.style = style;
        this.font = font;
        this.key = key;

        if (build) {
            build(style);
        }

        super.setOnClick(() -> {
            if (cost == null) return;

            if (API.get(MissionsCurrencyManager.class).canAfford(cost)) {
                if (onPurchaseSuccess != null) {
                    onPurchaseSuccess.run();
                }
            } else {
                // For an unaffordable cost, gem costs open the gem source dialog. Other costs
                // report the currency of whichever entry the cost's key iteration yields first.
                if (cost.isGemCost()) {
                    GameUI.showSourceTargetDialog(SourceType.HC);
                } else {
                    ICurrency currency = CustomCurrency.getCurrency(cost.getCurrencyItems().keys().toArray().first());
                    API.get(GameLogic.class).onMissionCurrencyTransactionFailed(currency);
                }
            }
        });

        API.get(EventModule.class).registerEventListener(this);
    }

    private Color getDisabledLabelColor() {
        // Falls back to the style colour whenever no override was set, so the style in effect at
        // call time decides.
        return disabledLabelColor == null ? style.getDisabledBackgroundColor() : disabledLabelColor;
    }

    private Color getEnabledLabelColor() {
        return enabledLabelColor == null ? style.getEnabledBackgroundColor() : enabledLabelColor;
    }

    @Override
    public void build() {
        // The label is made before super.build because buildInner adds it to the inner table.
        this.label = Labels.make(font, getEnabledLabelColor(), key);
        super.build();
    }

    @Override
    protected void buildInner(Table inner) {
        super.buildInner(inner);

        this.costContainer = new Table();
        this.costContainer.defaults().space(5);
        labelCell = inner.add(label);
        inner.row();
        // The cells are kept so callers can adjust the label and cost rows through the getters.
        costContainerCell = inner.add(costContainer).height(60).padBottom(5);
    }

    public MissionCurrencyCost getCost() {
        return cost;
    }

    public Cell<Table> getCostContainerCell() {
        return costContainerCell;
    }

    public ILabel getLabel() {
        return label;
    }

    public Cell<ILabel> getLabelCell() {
        return labelCell;
    }

    @EventHandler
    public void onCurrencyUpdated (CurrencyUpdated event) {
        if (cost == null) return;

        // A general currency update matters only when a gem price is part of the cost. Mission
        // currencies are handled by onMissionCurrencyChanged.
        if (cost.isGemCost()) {
            updateButtonState();
        }
    }

    @EventHandler
    public void onMissionCurrencyChanged(MissionCurrencyChangedEvent event) {
        if (cost == null) return;

        ICurrency currencyType = event.getCurrencyType();

        // Refreshes only when the changed currency matches one of the cost's entries.
        // Objects.equals tolerates a null on either side.
        boolean matches = false;
        for (String itemKey : cost.getCurrencyItems().keys()) {
            if (java.util.Objects.equals(CustomCurrency.getCurrency(itemKey), currencyType)) {
                matches = true;
                break;
            }
        }
        if (matches) {
            updateButtonState();
        }
    }

    public void setAffordableView() {
        for (Actor actor : costContainer.getChildren()) {
            if (actor instanceof TextIconWidget) {
                TextIconWidget t = (TextIconWidget) actor;
                // Each widget returns to its own value colour.
                t.getValueLabel().setColor(t.getValueLabelColor());
            }
        }
    }

    public void setCost(MissionCurrencyCost cost) {
        this.cost = cost;

        // Old widgets are removed before the null check, so setCost(null) leaves an empty cost
        // row.
        costContainer.clearChildren();
        costWidgetsMap.clear();

        if (cost == null) return;

        // Example: a cost of two mission currencies plus a gem price gives three widgets: the held
        // textIconWidget, one new widget, and an HC widget showing the gem override.
        for (ObjectIntMap.Entry<String> entry : cost.getCurrencyItems()) {
            ICurrency currency = CustomCurrency.getCurrency(entry.key);
            // The first currency entry uses the widget held in textIconWidget, set via the
            // constructor or setTextIconWidget(); further entries get fresh widgets.
            TextIconWidget widget = costWidgetsMap.size == 0 ? this.textIconWidget : TextIconWidget.MAKE_FOR_COST();
            widget.setImage(CustomCurrency.getMiniIcon(currency));
            widget.setValue(entry.value);
            costContainer.add(widget);
            costWidgetsMap.put(currency, widget);
        }

        if (cost.isGemCost()) {
            TextIconWidget widget = TextIconWidget.MAKE_FOR_COST();
            widget.setImage(Currency.HC.getDrawable());
            widget.setValue(cost.getGemOverride());
            costContainer.add(widget);
        }

        // Colours the amounts for the new cost at once, overwriting value colours set earlier by
        // visuallyEnable or visuallyDisable.
        updateButtonState();
    }

    public void setDisableWithBlackWhite(boolean disableWithBlackWhite) {
        this.disableWithBlackWhite = disableWithBlackWhite;
    }

    public void setDisabledLabelColor(Color disabledLabelColor) {
        this.disabledLabelColor = disabledLabelColor;
    }

    public void setEnabledLabelColor(Color enabledLabelColor) {
        this.enabledLabelColor = enabledLabelColor;
    }

    @Deprecated
    @Override
    public void setOnClick(Runnable onClick) {
        // clicks are handled through onPurchaseSuccess
    }

    public void setOnPurchaseSuccess(Runnable onPurchaseSuccess) {
        this.onPurchaseSuccess = onPurchaseSuccess;
    }
    public void setText(String newText) {
        this.label.setText(newText);
    }

    public void setTextIconWidget(TextIconWidget textIconWidget) {
        // Only the next setCost call uses the replacement as its first widget. Widgets already
        // shown keep their current widget.
        this.textIconWidget = textIconWidget;
    }

    public void setUnaffordableView() {
        for (Actor actor : costContainer.getChildren()) {
            if (actor instanceof TextIconWidget) {
                TextIconWidget t = (TextIconWidget) actor;
                // Unaffordable amounts use a fixed red regardless of style.
                t.getValueLabel().setColor(Color.valueOf("#fe3f3f"));
            }
        }
    }

    public void updateButtonState() {
        if (cost == null) return;

        // Affordability comes from the missions currency manager, the same check the click handler
        // uses.
        MissionsCurrencyManager saveData = API.get(MissionsCurrencyManager.class);

        if (saveData.canAfford(cost)) {
            setAffordableView();
        } else {
            setUnaffordableView();
        }
    }

    @Override
    public void visuallyDisable() {
        super.visuallyDisable();

        // text
        label.setColor(getDisabledLabelColor());

        for (Actor actor : costContainer.getChildren()) {
            if (actor instanceof TextIconWidget) {
                TextIconWidget t = (TextIconWidget) actor;
                t.getValueLabel().setColor(getDisabledLabelColor());
                // Icons are tinted only when disableWithBlackWhite is set, while visuallyEnable
                // always resets them to white.
                if (disableWithBlackWhite) {
                    t.getImage().setColor(Color.RED);
                }
            }
        }

    }


    @Override
    public void visuallyEnable() {
        super.visuallyEnable();

        // text
        label.setColor(getEnabledLabelColor());

        for (Actor actor : costContainer.getChildren()) {
            if (actor instanceof TextIconWidget) {
                TextIconWidget t = (TextIconWidget) actor;
                // Enabling resets the amounts to the enabled label colour, replacing any
                // unaffordable red until updateButtonState runs again.
                t.getValueLabel().setColor(getEnabledLabelColor());
                t.getImage().setColor(Color.WHITE);
            }
        }

    }
}
