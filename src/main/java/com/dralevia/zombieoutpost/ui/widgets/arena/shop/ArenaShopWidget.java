/*
 * Shop card for one arena offer, showing the offer's first reward, its tooth cost and a line with
 * the remaining stock. buildFromItemData stores the offer and refreshes the card through
 * initFromItemData, then lays it out through assembleCardLayout and constructTeethCountWrapper,
 * which subclasses extend. update combines the stock count from ArenaShopController, the
 * out-of-stock sign and a cost colour based on whether SaveData can afford the offer. Event
 * handlers registered in the constructor re-run update when this offer is bought and recolour the
 * cost when its currency changes. setCardDisabled and setCardEnabled override that colour rule.
 */
package com.dralevia.zombieoutpost.ui.widgets.arena.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.shop.ArenaShopOfferData;
import com.dralevia.zombieoutpost.events.ArenaShopPurchasedEvent;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.arena.ArenaShopController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class ArenaShopWidget extends Table implements EventListener {
    /**
     * Cost text colour used when the card is enabled and the player can't afford the offer.
     */
    private static final Color UNAFFORDABLE_COST_COLOR = Color.valueOf("#fd1e11");

    /**
     * Set in buildFromItemData so that subclasses can resize the card afterwards.
     */
    protected Cell<BorderedTable> cardCell;
    protected ArenaShopOfferData data;
    protected final BorderedTable card;
    protected final Container<ARewardWidget> rewardContainer;
    protected Image toothImage;

    private final Container<Actor> teethLabelContainer;

    private final Table bottomShadowLayer;
    private final ILabel teethCountLabel;
    protected final ILabel stockAmountLabel;
    /**
     * While true, the cost text stays white whatever the player can afford.
     */
    private boolean cardDisabled;

    public ArenaShopWidget() {
        super();

        // getToothDrawable can be overridden and runs here during construction, so a subclass
        // version runs before that subclass's own fields are set.
        toothImage = new Image(getToothDrawable());
        toothImage.setScaling(Scaling.fit);

        rewardContainer = new Container<>();
        rewardContainer.fill();

        teethLabelContainer = new Container<>();
        teethLabelContainer.fill();

        card = new BorderedTable();
        card.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#fbebd6")));
        card.setBorderDrawable(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#201711")));

        bottomShadowLayer = WidgetLibrary.BOTTOM_SHADOW_LAYER(Squircle.SQUIRCLE_50_BOTTOM_SHADOW);
        teethCountLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());

        stockAmountLabel = Labels.make(GameFont.BOLD_22, ColorLibrary.WHITE.getColor(), I18NKeys.LEFT_N.getKey());

        API.get(EventModule.class).registerEventListener(this);
    }

    protected void initFromItemData(ArenaShopOfferData data) {
        this.data = data;

        // A widget left from an earlier offer goes back to the pool with touch re-enabled, undoing
        // the disabled state set below, so whoever obtains it next gets it touchable.
        ARewardWidget rewardWidget = rewardContainer.getActor();
        if (rewardWidget != null) {
            rewardWidget.setTouchable(Touchable.enabled);
            Pools.free(rewardWidget);
        }
        // Only the first reward in the payload is shown.
        rewardWidget = ARewardWidget.obtain(data.getRewardPayload().getRewards().first());

        // With touch disabled, the reward widget itself takes no taps inside the card.
        rewardWidget.setTouchable(Touchable.disabled);
        rewardWidget.setDrawSpecial(false);

        rewardContainer.setActor(rewardWidget);

        teethCountLabel.setText(data.getCost().getCount().getFriendlyString());

        // A stock amount of -1 hides the remaining-count line.
        if (data.getStockAmount() == -1) {
            stockAmountLabel.setVisible(false);
        }

        update();
    }

    public void buildFromItemData(ArenaShopOfferData data) {
        // The offer has to be stored first, because update inside initFromItemData reads
        // data.getId().
        initFromItemData(data);
        assembleCardLayout();

        // Called after assembleCardLayout, so the border ends up above the actors that the layout
        // just added.
        card.bringBorderFront();

        defaults().space(15f).expand();

        // The card takes the first row and the stock line sits on the row below it.
        cardCell = add(card).size(230, 305);
        row();

        add(stockAmountLabel).expandX();
    }

    protected void assembleCardLayout() {
        constructTeethCountWrapper();
        card.pad(25);
        card.add(rewardContainer).size(189, 194).expand();
        card.row();
        card.add(teethLabelContainer);
        card.addActor(bottomShadowLayer);
    }

    protected void constructTeethCountWrapper() {
        Table wrapper = new Table();
        wrapper.defaults().space(10);
        wrapper.add(toothImage).size(36, 45);
        wrapper.add(teethCountLabel);

        teethLabelContainer.setActor(wrapper);
        teethLabelContainer.padBottom(0f);
    }

    protected Drawable getToothDrawable() {
        return Resources.getDrawable("ui-token-tooth");
    }

    private void updateStockAmount() {
        int stockAmount = API.get(ArenaShopController.class).getStockAmount(data.getId());
        // Negative counts are clamped to 0, so a stock of -1 would show as 0, although
        // initFromItemData hides that label.
        stockAmountLabel.format(Math.max(stockAmount, 0));
    }

    public void setOnCardClick(Runnable runnable) {
        card.setOnClick(runnable);
    }

    public void updateView() {
        // Replaces the cost wrapper with the out-of-stock sign once the controller reports that
        // nothing is left.
        if (!API.get(ArenaShopController.class).inStock(data.getId())) {
            setOutOfStockView();
        }
    }

    private void setOutOfStockView() {
        Image outOfStockSign = new Image(Resources.getDrawable("ui-purchase-limit-mark"));
        outOfStockSign.setScaling(Scaling.fit);

        teethLabelContainer.setActor(outOfStockSign);
        // This bottom padding of 5 differs from the 0 used for the cost wrapper.
        teethLabelContainer.padBottom(5f);
    }

    public void setCardDisabled() {
        cardDisabled = true;
        updateCostLabelColor();
    }

    public void setCardEnabled() {
        cardDisabled = false;
        updateCostLabelColor();
    }

    private void update() {
        // The stock text is refreshed first, then the out-of-stock swap, then the cost colour.
        updateStockAmount();
        updateView();
        updateCostLabelColor();
    }

    private void updateCostLabelColor() {
        // setCardDisabled or setCardEnabled can run before any offer is loaded, and with no data
        // there is nothing to colour.
        if (data == null) return;

        if (cardDisabled) {
            teethCountLabel.setColor(ColorLibrary.WHITE.getColor());
            return;
        }

        boolean canAfford = API.get(SaveData.class).canAfford(data.getCost());
        teethCountLabel.setColor(canAfford ? ColorLibrary.WHITE.getColor() : UNAFFORDABLE_COST_COLOR);
    }

    @EventHandler
    public void onArenaShopPurchasedEvent(ArenaShopPurchasedEvent event) {
        // Offers are matched with equals, so purchases of other offers leave this card unchanged.
        if (event.getOfferData().equals(data)) {
            update();
        }
    }

    @EventHandler
    public void onMissionCurrencyChangedEvent(MissionCurrencyChangedEvent event) {
        if (data == null) return;
        // Only a change in the currency that this offer costs can change whether it is affordable.
        if (!data.getCost().getCurrency().equals(event.getCurrencyType())) return;
        updateCostLabelColor();
    }
}
