/*
 * A deprecated offset button that shows a mission-currency cost as an icon and a count label, and
 * colours itself by whether that cost can be paid. setCost may be called only once. It builds the
 * cost item and runs reEvaluate, which picks the disabled, affordable or unaffordable look. While
 * the button has a parent it is registered with the EventModule, so each
 * MissionCurrencyChangedEvent runs reEvaluate again. enable() itself calls reEvaluate, so
 * reEvaluate calls the base enable to avoid looping back.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

@Deprecated
public class MissionCostButton extends ButtonWithOffset implements EventListener {

    private Cost<ICurrency> cost;

    /**
     * Keyed by currency; setCost adds at most one entry, and none for a free cost.
     */
    private ObjectMap<ICurrency, CostItem> costItemMap = new ObjectMap<>();

    /**
     * Width and height of the cost icon cell.
     */
    private final int iconSize = 75;

    /**
     * Set by the first setCost; until then reEvaluate and the currency event handler do nothing.
     */
    private boolean configured = false;

    protected Color enabledColor = ColorLibrary.MAY_GREEN.getColor();

    protected final Color disabledColor = ColorLibrary.OLD_SILVER.getColor();

    /**
     * Label colour used by setUnaffordable when ASaveData reports the cost cannot be paid.
     */
    private final Color notAvailbalbeColor = ColorLibrary.RED_DARK.getColor();

    protected Table topTable;
    private Table itemsTable;

    private final FontSize fontSize;

    public MissionCostButton(FontSize fontSize) {
        super();
        this.fontSize = fontSize;

        this.enabledContentBackground = Resources.getDrawable("ui/ui-green-button");
        this.disabledContentBackground = Resources.getDrawable("ui/ui-gray-button");

        this.enabledOffsetBackground = Squircle.SQUIRCLE_40.getDrawable(ColorLibrary.MAY_GREEN.getColor());
        this.disabledOffsetBackground = Squircle.SQUIRCLE_40.getDrawable(ColorLibrary.OLD_SILVER.getColor());

        setOffset(25);

        // topTable sits above itemsTable and stays empty here; it is protected so that subclasses
        // can fill it.
        content.defaults().space(0);

        topTable = new Table();
        itemsTable = new Table();

        itemsTable.defaults().pad(5);

        content.add(topTable);
        content.row();
        content.add(itemsTable);

        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
            }
        });

    }

    public void setEnabledColor(Color enabledColor) {
        this.enabledColor = enabledColor;
    }

    @Override
    protected void initContent(Drawable contentBackground) {
        super.initContent(contentBackground);
        // The extra right padding is applied after the base setup has run.
        contentCell.padRight(2);
    }

    public void setCost(Cost<ICurrency> cost) {
        // A second call throws even when it passes the same cost.
        if(configured)  {
            throw new GdxRuntimeException("Cannot call setCost twice on a cost object");
        }

        this.cost = cost;

        configured = true;

        itemsTable.clearChildren();

        costItemMap.clear();

        // A free cost adds no icon or label, so the items table stays empty.
        if(!cost.isFree()){
            ICurrency currency = cost.getCurrency();

            CostItem costItem = new CostItem();
            costItem.label = Labels.make(fontSize, FontType.BOLD, enabledColor, cost.getCount().getFriendlyString());
            costItem.icon = new Image();
            costItem.icon.setScaling(Scaling.fit);

            costItem.icon.setDrawable(currency.getDrawable());
            itemsTable.add(costItem.icon).size(iconSize);
            itemsTable.add(costItem.label);

            costItemMap.put(currency, costItem);
        }

        // Runs immediately so that the first frame already shows the right colours for the current
        // balance.
        reEvaluate();
    }

    @EventHandler
    public void onCurrencyUpdated(MissionCurrencyChangedEvent event) {
        if(!configured) {
            return;
        }
        reEvaluate();
    }

    public void reEvaluate() {
        if(!configured) {
            return;
        }

        // The disabled state takes priority over affordability, and disable() turns every label to
        // disabledColor.
        if(isDisabled()) {
            disable();
            return;
        }

        // canAfford asks the MissionsCurrencyManager and returns false while no cost is set.
        if(canAfford()) {
            // the base enable is used here, as this class's enable() re-evaluates again
            super.enable();

            for(CostItem item : costItemMap.values()) {
                item.label.setColor(enabledColor);
            }
        }else {
            setUnaffordable();
        }
    }

    public boolean canAfford(){
        if(cost == null)
            return false;
        return API.get(MissionsCurrencyManager.class).canAfford(cost);
    }

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);

        // A null parent means the button was detached, so it stops receiving currency events;
        // attaching it again registers it again.
        if(parent == null) {
            API.get(EventModule.class).removeEventListener(this);
        }else {
            API.get(EventModule.class).registerEventListener(this);
        }
    }

    @Override
    public boolean remove() {
        // Unregisters explicitly as well, in case remove is called without going through
        // setParent.
        API.get(EventModule.class).removeEventListener(this);
        return super.remove();
    }

    @Override
    public void enable() {
        super.enable();
        for(CostItem item : costItemMap.values()) {
            item.label.setColor(enabledColor);
        }

        // Runs reEvaluate after the base enable, so an enabled button whose cost is too high still
        // ends with the unaffordable look.
        reEvaluate();
    }

    @Override
    public void disable() {
        super.disable();
        for(CostItem item : costItemMap.values()) {
            item.label.setColor(disabledColor);
        }
    }

    public void setUnaffordable() {
        MissionsCurrencyManager module = (API.get(MissionsCurrencyManager.class));

        ICurrency currency = cost.getCurrency();

        // The label colour here follows ASaveData's affordability check, while the backgrounds
        // switch to the disabled drawables regardless of that result.
        boolean canAfford = API.get(ASaveData.class).canAfford(cost);

        CostItem item = costItemMap.get(currency);

        item.label.setColor(canAfford ? enabledColor : notAvailbalbeColor);

        // Only the visuals change; the base disable() is not called.
        content.setBackground(disabledContentBackground);
        offsetBackground.setDrawable(disabledOffsetBackground);
    }


    public void setFree(){
        // Changes the shared cost object but does not run reEvaluate, so the display updates on
        // the next reEvaluate.
        cost.setFree(true);
    }

    @lombok.Data
    public static class CostItem{
        Label label;
        Image icon;
    }

    public Cost<ICurrency> getCost () {
        return cost;
    }
}
