/*
 * Self-contained shop card for the permanent x2 profit offer, assembled in the constructor. A gold
 * rounded frame surrounds a bone panel with a 150 high top strip and a 387 high bottom strip. The
 * top strip stacks a coin decoration layer under a row holding the x2 banner, a caption and an
 * info button. The bottom strip stacks a Spine animation under the green cost button.
 * buildFromItemData later wires the info button to PermanentProfitX2Dialog and passes the offer
 * cost to the button, which starts the purchase when clicked.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.shop.AShopOfferWidget;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.shop.PermanentProfitX2Dialog;
import com.dralevia.zombieoutpost.ui.widgets.bunkerclub.XValueBannerWidget;

public class PermanentProfitOfferWidget extends AShopOfferWidget {

    /**
     * Created in constructBottomSegment, which the constructor runs, so it is non-null by the time
     * buildFromItemData sets its cost.
     */
    private CostOffsetButton costButton;
    /**
     * Created in constructTopSegment; its click listener is attached only in buildFromItemData,
     * because the dialog needs the offer data.
     */
    private IconButton infoButton;
    private SpineActor spineActor;

    public PermanentProfitOfferWidget() {
        setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.AZTEC_GOLD.getColor()));

        Table topSegment = constructTopSegment();
        Table bottomSegment = constructBottomSegment();

        Table table = new Table();
        table.add(topSegment).growX().height(150);
        table.row();
        table.add(bottomSegment).growX().height(387);
        table.setBackground(Squircle.SQUIRCLE_40.getDrawable(ColorLibrary.BONE.getColor()));

        // The 10 pad lets the outer gold background show as a border around the inner bone panel.
        add(table).grow().pad(10f);
    }

    private Table constructTopSegment() {
        XValueBannerWidget valueBannerWidget = new XValueBannerWidget(FontSize.SIZE_60, 240, 0, false, 0);
        valueBannerWidget.getContent().padTop(35f);
        valueBannerWidget.setValue(2);
        valueBannerWidget.setValueText("");

        Table table = new Table();
        table.setFillParent(true);
        table.add(valueBannerWidget).expandX().left().top().padLeft(48).size(220, 240).height(240);

        infoButton = new IconButton(Resources.getDrawable("ui/ui-offer-info-icon"));
        infoButton.setClickBoxPad(130, 100);

        ILabel label = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(), I18NKeys.PERMANENT_PROFIT_X2.getKey());
        label.setWrap(true);
        label.setAlignment(Align.center);

        Table monetizationTable = new Table();
        monetizationTable.padLeft(15);
        monetizationTable.defaults().space(20);
        // The banner table fills monetizationTable as a free actor instead of taking a cell, so it
        // overlays the label and info button. padLeft(210) on the label keeps the caption text
        // clear of the banner.
        monetizationTable.addActor(table);
        monetizationTable.add(label).growX().padLeft(210).width(900);
        monetizationTable.add(infoButton).right().padRight(26).expandX().right();

        Image leftSideCoinHalf = new Image(Resources.getDrawable("ui/permanentprofit/ui-permanent-profit-coin-half"));

        Image leftCoin5 = new Image(Resources.getDrawable("ui/permanentprofit/ui-permanent-profit-coin"));
        leftCoin5.setSize(65, 65);

        Image leftSideCoinHalf2 = new Image(Resources.getDrawable("ui/permanentprofit/ui-permanent-profit-coin-half"));
        leftSideCoinHalf2.setOrigin(Align.center);
        // With the origin at the centre, the 180 degree rotation flips this half coin upside down
        // in place rather than swinging it around its corner.
        leftSideCoinHalf2.setRotation(180f);

        Image rightCoinHalf = new Image(Resources.getDrawable("ui/permanentprofit/ui-permanent-profit-coin-half"));

        Image rightCoin10 = new Image(Resources.getDrawable("ui/permanentprofit/ui-permanent-profit-coin"));
        rightCoin10.setSize(65, 65);

        Image rightCoinHalf2 = new Image(Resources.getDrawable("ui/permanentprofit/ui-permanent-profit-coin-half-3"));

        // The coins are free actors on table1, so these coordinates are absolute within the top
        // strip and the layout does not move them.
        leftSideCoinHalf.setX(226);
        leftCoin5.setPosition(286, 88);

        leftSideCoinHalf2.setPosition(548, 95);

        rightCoinHalf.setX(1035);
        rightCoin10.setPosition(1100, 76);
        rightCoinHalf2.setX(1124);

        Table table1 = new Table();
        table1.setBackground(Resources.getDrawable("ui/ui-white-squircle-40-top", ColorLibrary.YELLOW_RED.getColor()));
        table1.addActor(leftSideCoinHalf);
        table1.addActor(leftCoin5);
        table1.addActor(leftSideCoinHalf2);
        table1.addActor(rightCoinHalf);
        table1.addActor(rightCoin10);
        table1.addActor(rightCoinHalf2);

        Table topRowTable = new Table();
        // In a stack, later actors draw on top, so the coin layer sits behind the banner, caption
        // and info button.
        topRowTable.stack(table1, monetizationTable).grow();

        return topRowTable;
    }

    private Table constructBottomSegment() {
        spineActor = new SpineActor();
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setFromAssetRepository("permanent-profit");
        spineActor.playAnimation("animation-dialog");
        spineActor.setSpineScale(0.85f, 500, 0);

        Table spineSegment = new Table();
        spineSegment.add(spineActor).grow().left();

        costButton = new CostOffsetButton(OffsetButton.Style.GREEN_MID, GameFont.BOLD_40);
        // Clicking the cost button goes straight to startTransaction; this path shows no
        // confirmation dialog.
        costButton.setOnClick(this::startTransaction);

        Table costButtonSegment = new Table();
        costButtonSegment.add(costButton).expand().right().padRight(45).minWidth(330).height(178);

        Table bottomRowTable = new Table();
        // The cost button is stacked over the Spine segment and right-aligned, so the animation
        // can span the full width behind it.
        bottomRowTable.stack(spineSegment, costButtonSegment).grow();

        return bottomRowTable;
    }

    @Override
    public void buildFromItemData(ShopOffersData.OfferItemData itemData) {
        super.buildFromItemData(itemData);

        infoButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Opens the details dialog with the same itemData that was passed to this build
                // call.
                DialogManager.get(PermanentProfitX2Dialog.class).show("details", itemData);

            }
        });

        // cost is the inherited field, read here after the superclass build step has run.
        costButton.setCost(cost);
    }
}
