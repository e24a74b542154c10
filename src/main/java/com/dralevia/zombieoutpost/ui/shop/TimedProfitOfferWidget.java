/*
 * Builds a shop card for a timed profit boost. The top band holds a multiplier banner, a header,
 * an info button and a coin strip, and the bottom band holds an animation with a price button. The
 * constructor builds only the layout. buildFromItemData then wires the info dialog and sets the
 * price and the header text from the offer data, so it has to run after construction. The price
 * button hands control to the inherited startTransaction. The header shows how many days the boost
 * lasts, read from the perk named by the first reward.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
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
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.TimedBoostPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.TimedProfitDialog;
import com.dralevia.zombieoutpost.ui.widgets.bunkerclub.XValueBannerWidget;

public class TimedProfitOfferWidget extends AShopOfferWidget {

    /**
     * Created in constructBottomSegment and given its price later in buildFromItemData.
     */
    private CostOffsetButton costButton;
    /**
     * Created once with a format key; buildFromItemData fills in the day count.
     */
    private ILabel headerLabel;
    /**
     * Created in constructTopSegment; its click listener is attached in buildFromItemData because
     * the dialog needs the item data.
     */
    private IconButton infoButton;
    private SpineActor spineActor;

    public TimedProfitOfferWidget() {
        // The outer gold squircle plus the 10-unit pad on the content table leaves a gold rim
        // around the bone-coloured inner panel.
        setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.AZTEC_GOLD.getColor()));

        final Table topSegment = constructTopSegment();
        final Table bottomSegment = constructBottomSegment();

        final Table contentTable = new Table();

        // Fixed heights keep the two bands at 150 and 387 no matter what their content asks for.
        contentTable.add(topSegment).growX().height(150);
        contentTable.row();
        contentTable.add(bottomSegment).growX().height(387);

        contentTable.setBackground(Squircle.SQUIRCLE_40.getDrawable(ColorLibrary.BONE.getColor()));
        add(contentTable).grow().pad(10f);
    }

    private Table constructTopSegment() {
        XValueBannerWidget xValueBannerWidget = new XValueBannerWidget(FontSize.SIZE_60, 240, 0, false, 0);
        xValueBannerWidget.getContent().padTop(35f);

        // The banner value is a fixed literal here, not read from the item data.
        xValueBannerWidget.setValue(4);
        xValueBannerWidget.setValueText("");

        final Table xTable = new Table();
        // Because of fill-parent, xTable is sized to dealTitleTable and drawn over it instead of
        // taking a cell in its row.
        xTable.setFillParent(true);

        xTable.add(xValueBannerWidget).expandX().left().top().padLeft(48f).size(220f, 240f).height(240f);

        infoButton = new IconButton(Resources.getDrawable("ui/ui-offer-info-icon"));
        infoButton.setClickBoxPad(130, 100);
        headerLabel = Labels.make(GameFont.STROKED_36, Color.WHITE, I18NKeys.TIMED_PROFIT_X4.getKey());
        headerLabel.setAlignment(Align.right);

        final Table dealTitleTable = new Table();
        dealTitleTable.padLeft(15f).defaults().space(20f);

        // Added as a plain actor so the 240-high banner can overflow the 150-high band without
        // stretching the header row.
        dealTitleTable.addActor(xTable);
        // The 120 left pad keeps the header text clear of the banner drawn on top at the left.
        dealTitleTable.add(headerLabel).growX().padLeft(120f);
        dealTitleTable.add(infoButton).right().padRight(26f).expandX().right();

        final Image halfLeft = new Image(Resources.getDrawable("ui/permanentprofit/ui-permanent-profit-coin-half"));
        final Image fullLeft = new Image(Resources.getDrawable("ui/permanentprofit/ui-permanent-profit-coin"));
        fullLeft.setSize(65f, 65f);
        final Image half2 = new Image(Resources.getDrawable("ui/permanentprofit/ui-permanent-profit-coin-half"));
        half2.setOrigin(Align.center);
        // Rotating half2 by 180 about its centre needs the origin set first; otherwise it would
        // turn about its bottom-left corner.
        half2.setRotation(180f);
        final Image half3 = new Image(Resources.getDrawable("ui/permanentprofit/ui-permanent-profit-coin-half"));
        final Image full2 = new Image(Resources.getDrawable("ui/permanentprofit/ui-permanent-profit-coin"));
        full2.setSize(65f, 65f);
        final Image half4 = new Image(Resources.getDrawable("ui/permanentprofit/ui-permanent-profit-coin-half-3"));

        // Coins are placed in absolute pixels inside coinStripTable. halfLeft, half3 and half4 only get
        // an x, so they sit at y 0.
        half2.setPosition(548, 95);

        full2.setPosition(1100, 76);

        half4.setX(1124f);

        half3.setX(1035f);

        fullLeft.setPosition(286, 88);

        halfLeft.setX(226f);

        final Table coinStripTable = new Table();
        coinStripTable.setBackground(Resources.getDrawable("ui/ui-bunker-club-bg-mid"));

        // The coins are added as free actors, not cells, so the table layout never moves them from
        // their set positions.
        coinStripTable.addActor(halfLeft);
        coinStripTable.addActor(fullLeft);
        coinStripTable.addActor(half2);
        coinStripTable.addActor(half3);
        coinStripTable.addActor(full2);
        coinStripTable.addActor(half4);


        final Table topContainer = new Table();
        // In the stack the coin strip is drawn first and the title row on top of it.
        topContainer.stack(coinStripTable, dealTitleTable).grow();

        return topContainer;
    }

    private Table constructBottomSegment() {
        spineActor = new SpineActor();
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setFromAssetRepository("x4-global-revenue");
        spineActor.playAnimation("animation-dialog");
        spineActor.setSpineScale(0.85f, 500, 0f);
        final Table spineTable = new Table();
        spineTable.add(spineActor).grow().left();

        costButton = new CostOffsetButton(OffsetButton.Style.GREEN_MID, GameFont.BOLD_40);

        // A tap starts the inherited purchase flow; nothing is checked first.
        costButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                startTransaction();
            }
        });

        final Table buttonTable = new Table();
        buttonTable.add(costButton).expand().right().padRight(45f).minWidth(330f).height(178);

        final Table bottomContainerTable = new Table();
        bottomContainerTable.stack(spineTable, buttonTable).grow();

        return bottomContainerTable;
    }


    @Override
    public void buildFromItemData(ShopOffersData.OfferItemData itemData) {
        // Runs first because the cost and payload fields read below come from the parent class.
        super.buildFromItemData(itemData);

        infoButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // The listener captures the itemData argument, so the dialog always gets the data
                // this card was built from.
                DialogManager.get(TimedProfitDialog.class).show("shop", itemData);
            }
        });

        costButton.setCost(cost);

        // Only the first reward is used; if that reward is not a TimedBoostPayload, the cast
        // throws ClassCastException.
        final TimedBoostPayload payload = (TimedBoostPayload) this.payload.getRewards().first();

        final String perkId = payload.getPerkId();

        // The duration is multiplied by 60 and divided by the 86400 seconds in a day. The cast
        // applies to the product, so the division is on ints and truncates: a duration of 4320
        // gives 259200 / 86400 = 3, and 2000 gives 120000 / 86400 = 1.
        final int daysCount = (int) (GameData.get().getTimedPerk(perkId).getDuration() * 60) / 86400;

        headerLabel.format(daysCount);
    }
}
