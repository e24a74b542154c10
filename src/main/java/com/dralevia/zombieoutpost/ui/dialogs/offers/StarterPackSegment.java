/*
 * Builds one starter-pack offer card for the shop from a ShopItemData and a title. The constructor
 * first parses the offer's meta XML into a StarterPackSegmentMeta, and every construct helper then
 * reads its colors, spine name, discount and sale text from that object. The card stacks four
 * rows: title, a looping spine animation, the reward grid and the cost button. A background
 * decoration layer is added beneath the rows, and a sale badge with animated stars is added above
 * them. Ordinary rewards fill a three-column grid, and a special UndecidedItemPayload gets its own
 * ShinyOfferItemWidget row showing the item, its starting profit and its max-level profit.
 */
package com.dralevia.zombieoutpost.ui.dialogs.offers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.shop.AnimatedStarWidget;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class StarterPackSegment extends Table {


    /**
     * Parsed once in the constructor and read-only afterwards; the helpers that build the spine,
     * rewards, button and overlay all depend on it.
     */
    private final StarterPackSegmentMeta meta;
    private final JuicyCostButton costButton;

    public JuicyCostButton getCostButton() {
        return costButton;
    }

    public StarterPackSegment(ShopOffersData.ShopItemData data, String title) {
        // Must run before every construct call below, since each of them reads fields of meta.
        meta = new StarterPackSegmentMeta(data);

        SpineActor spine = constructSpine();
        // The skeleton's own data width becomes the cell width, so the cell matches the
        // animation's native width while its height is pinned at 385.
        float spineWidth = spine.getSkeletonData().getWidth();

        Table titleTable = constructTitleSegment(title);

        Table rewardsTable = constructRewardsSegment(data.getPayload());

        // The discount percent comes from the OfferItemData cast in the meta constructor and is
        // shown above the price.
        costButton = JuicyCostButton.makeAboveDiscountText(GameFont.BOLD_28, meta.offPercent);
        costButton.setCost(data.getCost());
        costButton.setOffset(22);

        Table bgDecor = constructBackgroundDecorationsLayer();

        Table overlay = constructOverlay();

        setBackground(Squircle.SQUIRCLE_80.getDrawable(Color.valueOf("#d5c6bb")));

        pad(20);
        defaults().space(14);

        // Added with addActor rather than add, so it takes no table cell and lays itself out
        // through setFillParent. Because it is the first child, it is drawn beneath every row.
        addActor(bgDecor);

        add(titleTable).growX();
        row();
        add(spine).size(spineWidth, 385f);
        row();
        add(rewardsTable);
        row();
        add(costButton).width(378).height(180).spaceTop(20);

        // Added last so the badge and stars are drawn over the whole card.
        addActor(overlay);

    }

    private Table constructOverlay() {
        SaleBadge badge = new SaleBadge();
        badge.setData(meta.saleValue);

        Table starsLayer = constructAnimatedStarsOverlay();

        Table table = new Table();
        table.setFillParent(true);

        // The negative top and right pads push the badge past the card's top-right corner so it
        // overhangs the edge.
        table.add(badge).expand().top().right().padTop(-20).padRight(-5);
        table.addActor(starsLayer);

        return table;
    }

    private Table constructAnimatedStarsOverlay() {
        AnimatedStarWidget animatedStarWidget = AnimatedStarWidget.make(0.15f, 0.9f, 70);
        AnimatedStarWidget animatedStarWidget2 = AnimatedStarWidget.make(0.17f, 0.85f, 42);

        Table table = new Table();
        table.setFillParent(true);

        table.addActor(animatedStarWidget);
        table.addActor(animatedStarWidget2);

        return table;
    }

    private Table constructTitleSegment(String title) {
        ILabel titleLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), title);

        Table table = new Table();
        table.add(titleLabel);

        return table;
    }

    private SpineActor constructSpine() {
        SpineActor spineActor = new SpineActor();
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setFromAssetRepository(meta.spineName);
        spineActor.playAnimation("animation");

        spineActor.setSpineScale(1.0f, spineActor.getSkeletonData().getWidth() * 0.5f, 0);
        return spineActor;
    }

    private Table constructBackgroundDecorationsLayer() {
        Image bottomBg = new Image(Squircle.SQUIRCLE_25_RIGHT.getDrawable(meta.style));
        Table bottomBgSegment = new Table();
        bottomBgSegment.setFillParent(true);
        // The strip is anchored bottom-left inside topPart, and padBottom(-35) lets it extend 35
        // units below topPart's lower edge.
        bottomBgSegment.add(bottomBg).expand().bottom().left().width(285).padBottom(-35);

        Table topPart = new Table();
        topPart.setBackground(Squircle.SQUIRCLE_80_TOP.getDrawable(meta.style));
        topPart.addActor(bottomBgSegment);

        Image bottomPart = new Image(Squircle.SQUIRCLE_80_BOTTOM.getDrawable(meta.style));

        Table backgroundLayer = new Table();
        backgroundLayer.setFillParent(true);
        backgroundLayer.pad(1);

        backgroundLayer.add(topPart).growX().height(120);
        backgroundLayer.row();
        // This empty expanding cell takes all leftover height, pinning topPart to the top and
        // bottomPart to the bottom.
        backgroundLayer.add().expand();
        backgroundLayer.row();
        backgroundLayer.add(bottomPart).growX().height(90);

        // Moving topPart to the end of the child order draws it, together with its overhanging
        // strip, after bottomPart.
        topPart.toFront();

        return backgroundLayer;
    }

    private Table constructRewardsSegment(RewardPayload payload) {
        WidgetsContainer<ARewardWidget<?>> rewardsTable = new WidgetsContainer<>(3);
        rewardsTable.reserveCells(false);
        rewardsTable.pad(13);
        rewardsTable.defaults().size(175).space(14);
        rewardsTable.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("00000050")));

        ShinyOfferItemWidget shinyOfferItemWidget = null;

        ARewardPayload specialPayload = null;

        // Special rewards are held back from the grid; if more than one reward is special, only
        // the last one is kept.
        for(ARewardPayload rewardPayload: payload.getRewards()) {
            if(rewardPayload.isSpecial()) {
                specialPayload = rewardPayload;
                continue;
            }
            rewardsTable.add(ARewardWidget.make(rewardPayload));
        }

        // A special payload of any other type, or no special payload (null fails instanceof),
        // produces no shiny row.
        if(specialPayload instanceof UndecidedItemPayload) {
            shinyOfferItemWidget = new ShinyOfferItemWidget();
            shinyOfferItemWidget.setData((UndecidedItemPayload) specialPayload, meta.itemBackgroundColor, meta.itemBorderColor);
        }

        Table table = new Table();
        table.defaults().growX().space(10);
        table.add(rewardsTable);
        table.row();
        // Without a shiny widget, the table holds only the reward grid followed by an empty
        // trailing row.
        if(shinyOfferItemWidget != null) {
            table.add(shinyOfferItemWidget).height(250);
        }



        return table;
    }

    /**
     * Holds values read once from the offer's meta XML. It requires a "colors" child with the
     * three color attributes and a "saleValue" child; because getChildByName returns null when a
     * child is missing, a missing child ends in a null dereference.
     */
    private static class StarterPackSegmentMeta {
        private final Color style;
        private final Color itemBackgroundColor;
        private final Color itemBorderColor;
        private final String spineName;
        private final int offPercent;
        private final String saleValue;

        public StarterPackSegmentMeta(ShopOffersData.ShopItemData data) {
            XmlReader.Element metaXml = data.getMetaXml();

            XmlReader.Element colorsXml = metaXml.getChildByName("colors");

            this.style = Color.valueOf(colorsXml.getAttribute("widgetStyle"));
            this.itemBackgroundColor = Color.valueOf(colorsXml.getAttribute("itemBackgroundColor"));
            this.itemBorderColor = Color.valueOf(colorsXml.getAttribute("itemBorderColor"));


            this.spineName = data.getIconName();

            // The data must actually be an OfferItemData, otherwise this cast throws
            // ClassCastException.
            this.offPercent = ((ShopOffersData.OfferItemData) data).getOffPercent();

            this.saleValue = metaXml.getChildByName("saleValue").getText();

        }
    }


    /**
     * Shows the sale value text with a localized "value" caption under it; the caption's negative
     * top pad pulls it up toward the value label.
     */
    static class SaleBadge extends Table {


        private final Label valueLabel;

        public SaleBadge() {
            setBackground(Resources.getDrawable("ui/shop/starter-pack-value"));
            valueLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#f5dfcb"));

            ILabel valLabel = Labels.make(GameFont.BOLD_20, ColorLibrary.WHITE.getColor(), I18NKeys.VALUE.getKey());

            defaults().expand();

            add(valueLabel).padTop(10);
            row();
            add(valLabel).top().padTop(-32);

        }

        /**
         * Only the value label changes; the caption is fixed at construction.
         */
        public void setData(String saleValue) {
            valueLabel.setText(saleValue);
        }
    }


    /**
     * Shows a special undecided gear item as a wide bordered row. On the left are the reward icon,
     * the item title and its starting profit percent, and on the right is the max-level profit; a
     * patterned separator divides the two sides. setData fills all values and may be called again
     * on the same instance.
     */
    public static class ShinyOfferItemWidget extends BorderedTable {

        private final ILabel offerItemLabel;
        private ILabel offerItemBoost;
        private ILabel offerItemMaxBoost;
        private Cell<ARewardWidget<?>> rewardWidgetCell;

        public ShinyOfferItemWidget() {

            setPressedScale(1.0f);

            Table leftSegment = constructLeftSegment();
            Table separatorSegment = constructSeparator();
            Table rightSegment = constructRightSegment();

            // The construct helpers above assign offerItemBoost, offerItemMaxBoost and
            // rewardWidgetCell as side effects, which is why those fields are not final.
            offerItemLabel = Labels.make(GameFont.BOLD_22);
            offerItemLabel.setWrap(true);

            Table layer = new Table();
            layer.align(Align.topLeft);
            layer.add(offerItemLabel).width(330).padLeft(18).padTop(10);
            layer.setFillParent(true);

            Table constraints = new Table();
            constraints.setFillParent(true);
            // The left inset of 338 and right inset of 223 place the separator column just left of
            // the 220-wide right segment.
            constraints.pad(10, 338, 10, 223);

            constraints.add(separatorSegment).growY();

            defaults().growY();

            addActor(constraints);

            add(leftSegment).expand().left();
            add(rightSegment).width(220);

            // Added last so the wrapped item title, capped at 330 wide, is drawn over the top-left
            // of both segments.
            addActor(layer);
        }

        private Table constructLeftSegment() {
            ILabel valueTitle = Labels.make(GameFont.BOLD_20, Color.valueOf("#49403d"), I18NKeys.PROFIT.getKey());
            offerItemBoost = Labels.make(GameFont.STROKED_22);

            Table miniTable = new Table();
            miniTable.defaults().expandX().left();
            miniTable.add(valueTitle);
            miniTable.row();
            miniTable.add(offerItemBoost);

            Table leftSegment = new Table();

            leftSegment.pad(15);
            leftSegment.defaults().growY().space(10);

            // The cell is kept empty and stored so setData can swap the reward widget in place.
            rewardWidgetCell = leftSegment.add().size(157).expand().bottom();
            leftSegment.add(miniTable);

            return leftSegment;
        }

        private Table constructRightSegment() {
            ILabel valueTitle = Labels.make(GameFont.BOLD_22, Color.valueOf("#49403d"), I18NKeys.PROFIT.getKey());
            valueTitle.setWrap(true);
            valueTitle.setAlignment(Align.center);

            Image maxLvlBadge = new Image(Resources.getDrawable("ui/shop/ui-max-badge"), Scaling.fit);

            ILabel maxLvlLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#49403d"), I18NKeys.LVL_N.getKey());
            maxLvlLabel.format("");
            maxLvlLabel.setEllipsis(true);

            offerItemMaxBoost = Labels.make(GameFont.STROKED_22, Color.valueOf("#96f094"));
            offerItemMaxBoost.setEllipsis(true);

            Table miniTable = new Table();
            miniTable.defaults().space(10);
            miniTable.add(maxLvlBadge).size(103, 52);
            miniTable.add(maxLvlLabel);
            miniTable.row();
            miniTable.add(offerItemMaxBoost).growX().colspan(2);
            miniTable.top();

            Table rightSegment = new Table();
            rightSegment.defaults().growY();

            rightSegment.add(valueTitle).expandX().width(220);
            rightSegment.row();
            rightSegment.add(miniTable);
            return rightSegment;
        }

        private Table constructSeparator() {
            Table separator = new Table();

            separator.defaults().growY();
            // Seven copies of the pattern image are stacked, each growing vertically, so together
            // they fill the separator's height.
            for (int i = 0; i < 7; i++) {
                separator.add(new Image(Resources.getDrawable("ui/shop/ui-shop-gear-chest-pattern"), Scaling.fill)).row();
            }

            return separator;
        }

        /**
         * Profit shown on the left is the percent for the payload's rarity filter at level 0.
         * Max-level profit is multiplied by 100 before formatting, so a value of 0.25 becomes 25.
         * The exact item filter must map to a PeacefulGearItemData in the item map, otherwise the
         * cast throws.
         */
        public void setData(UndecidedItemPayload undecidedItemPayload, Color backgroundColor, Color borderColor) {

            // colors
            setBackground(Squircle.SQUIRCLE_35.getDrawable(backgroundColor));
            setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(borderColor));

            // values
            offerItemBoost.setText(API.get(GameData.class).getPcb().getItemProfitPercent(undecidedItemPayload.getRarityFilter(), 0) + "%");

            offerItemLabel.setText(((PeacefulGearItemData) API.get(GameData.class).getItemMap().get(undecidedItemPayload.getExactItemFilter())).getTitle());

            offerItemMaxBoost.setText(MiscUtils.getPercentBuilder(API.get(GameData.class).getPcb().getMaxLevelItemProfit(undecidedItemPayload.getRarityFilter()) * 100));

            // reward widgets
            ARewardWidget<?> actor = rewardWidgetCell.getActor();
            if(actor != null) {
                // Returns the widget from an earlier setData call to its pool before replacing it,
                // so repeated calls release each old widget.
                Pools.free(actor);
            }

            ARewardWidget<?> rewardWidget = ARewardWidget.make(undecidedItemPayload);
            rewardWidget.setDrawSpecial(false);
            rewardWidgetCell.setActor(rewardWidget);

        }
    }
}
