/*
 * Shows the player's profit multiplier as a percentage on a main-layout button and decides whether
 * the button belongs in that layout at all. The constructor builds the content, attaches a shadow
 * and registers for events. A click opens one of two profit dialogs, depending on the navigation
 * state. Item, equip, booster and trade-navigation events all lead to reEvaluate. That method
 * reads the multiplier, tints the label and icon from the trade gear boost state, and adds or
 * removes the widget through the DynamicTableList given by setList. The list must be set before
 * any of those events arrive, because reEvaluate calls methods on it.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.BoosterMultipliersUpdated;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.events.ItemListUpdated;
import com.dralevia.zombieoutpost.events.PeacefulItemEquipChanged;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;
import com.dralevia.zombieoutpost.ui.buttons.IMainLayoutButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ASMTotalProfitDialog;
import com.dralevia.zombieoutpost.ui.dialogs.TotalProfitDialog;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;

public class TotalBoostWidget extends OffsetButton implements EventListener, IMainLayoutButton {

    /**
     * Holds the percentage text; each reEvaluate resets its color to white, and the boost state
     * color may then replace it.
     */
    private Label boostValLabel;


    /**
     * Stored only for IMainLayoutButton; nothing in this class reads it.
     */
    private int weight;

    private DynamicTableList list;
    private Image profitImage;

    private float lastValue = -1f;

    private final Shadow shadow;

    public TotalBoostWidget() {
        // The style is chosen here, before the shadow drawable is taken from getStyle() below.
        build(Style.MAIN_UI_BLUE_BLUE);

        shadow = new Shadow(this, 100f, 8f);
        // The shadow uses the same background shape as the button, tinted black.
        shadow.setShadowDrawable(Resources.getDrawable(getStyle().getBackgroundPath(), Color.BLACK));

        // Registration is what routes the @EventHandler methods below.
        API.get(EventModule.class).registerEventListener(this);

        // In ASM state the ASM-specific profit dialog opens; in every other state the general one
        // opens.
        setOnClick(() -> {
            if (API.get(Navigation.class).getState() == Navigation.NavigationState.ASM) {
                DialogManager.show(ASMTotalProfitDialog.class);
            } else {
                DialogManager.show(TotalProfitDialog.class);
            }
        });
    }

    @Override
    public DynamicTableList getList() {
        return list;
    }

    @Override
    public void setList(DynamicTableList list) {
        this.list = list;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    protected void buildInner(Table base) {
        profitImage = new Image();
        profitImage.setScaling(Scaling.fit);
        profitImage.setDrawable(Resources.getDrawable("ui-revenue-increase-icon"));

        setBackground(Resources.getDrawable("ui-blue-white-btn-bg"));

        boostValLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.PEACH_LIGHT.getColor());

        Label lblTitle = Labels.make(GameFont.BOLD_22, ColorLibrary.PEACH_LIGHT.getColor(), I18NKeys.PROFIT.getKey());
        lblTitle.setWrap(true);
        lblTitle.setAlignment(Align.center);

        Table internalTable = new Table();
        internalTable.left();
        internalTable.add(profitImage).size(60).padTop(5);
        internalTable.add(boostValLabel);

        base.add(internalTable).padTop(-15f);
        base.row();
        base.add(lblTitle).growX().padTop(-7f).colspan(2);

        base.pack();
    }


    /**
     * Example: a multiplier of 1.25 passes the 1.1 threshold, so the button is added and the text
     * is built from 125 followed by "%". A multiplier of 1.05 removes the button, but the label
     * text is still updated.
     */
    public void reEvaluate() {
        // Taken from a pool, so it is freed at the end, after the text has been built from it.
        BigNumber multiplier = BigNumber.pool();
        API.get(BoosterManager.class).getMulBNValue(GameParams.PROFIT_MUL.get(), multiplier);

        // Outside ASM, evaluateWarning then replaces this white with the boost state color.
        boostValLabel.setColor(ColorLibrary.WHITE.getColor());

        if (API.get(Navigation.class).getState() != Navigation.NavigationState.ASM) {
            evaluateWarning();
        }

        // Must run before the multiplication below, which changes the value in place from a factor
        // to a percent.
        if (multiplier.compareTo(1.1f) >= 0) {
            addToMainLayout();
        } else {
            removeFromMainLayout();
        }
        multiplier.multiply(100f);
        boostValLabel.setText(MiscUtils.append(multiplier.getFriendlyString(), "%"));

        multiplier.free();
    }

    /**
     * Reacts only when navigation completes into the TRADE state; other states are ignored.
     */
    @SuppressWarnings("unused")
    @EventHandler
    public void onLevelStartedEvent(NavigationCompletedEvent event) {
        if (event.getState() == Navigation.NavigationState.TRADE) {
            reEvaluate();
        }
    }

    /**
     * The label color and the icon both come from one boost state read from TradeGearManager.
     */
    private void evaluateWarning() {

        BoostState boostState = API.get(TradeGearManager.class).getBoostState();

        setLabelColor(boostState);

        setProfitImage(boostState);
    }

    private void setProfitImage(BoostState boostState) {
        // Only BAD switches to the decrease icon; NONE, MID and GOOD all keep the increase icon.
        if (boostState == BoostState.BAD) {
            profitImage.setDrawable(Resources.getDrawable("ui-revenue-decrease-icon"));
        } else {
            profitImage.setDrawable(Resources.getDrawable("ui-revenue-increase-icon"));
        }

    }

    private void setLabelColor(BoostState missingHeroes) {
        boostValLabel.setColor(TradeGearManager.getColorFromState(missingHeroes));
    }

    /**
     * Runs on every reEvaluate that is above the threshold, so addButton can receive this widget
     * while it is already in the list.
     */
    private void addToMainLayout() {
        evaluateWarning();
        list.addButton(this, 10, true);
    }

    private void removeFromMainLayout() {
        list.removeButton(this);
    }

    @SuppressWarnings("unused")
    @EventHandler
    public void onItemsEnhanced(PeacefulItemEquipChanged event) {
        reEvaluate();
    }

    @SuppressWarnings("unused")
    @EventHandler
    public void onItemListUpdated(ItemListUpdated event) {
        reEvaluate();
    }


    @SuppressWarnings("unused")
    @EventHandler
    public void onBoosterMultipliersUpdated(BoosterMultipliersUpdated event) {
        reEvaluate();
    }


    /**
     * The shadow is drawn first so that it sits beneath the button background.
     */
    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float xOffset, float yOffset) {
        shadow.drawShadow(batch, parentAlpha, xOffset, yOffset);
        super.drawBackground(batch, parentAlpha, xOffset, yOffset);
    }

    /**
     * Only BAD gets its own icon here; the color for each state comes from
     * TradeGearManager.getColorFromState.
     */
    public enum BoostState {
        NONE,
        BAD,
        MID,
        GOOD
    }
}
