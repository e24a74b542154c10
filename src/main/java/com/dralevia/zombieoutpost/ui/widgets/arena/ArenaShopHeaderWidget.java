/*
 * Builds the arena shop header: a decorative background of overlapping squircles and strips, a
 * title and a teeth count with a claim button on the left, and a banner on the right. The
 * constructor only lays these out, so setData has to run before the label, the button cost and the
 * banner show game data. The claim handler spends whatever cost setData last put on the button.
 * drawBackground paints the outer shadow first, so the shadow sits beneath the table background.
 */
package com.dralevia.zombieoutpost.ui.widgets.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.arena.shop.ArenaShopData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.arena.ArenaShopController;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.arena.ArenaShopFreeTeethNotificationProvider;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;

public class ArenaShopHeaderWidget extends Table {

    private ILabel teethCountLabel;
    private Table teethCountWidget;
    private JuicyCostButton claimButton;
    /**
     * Created once in the constructor and drawn on every frame from drawBackground, underneath
     * this table's own background.
     */
    private final Shadow outerShadow;
    private final ArenaShopBannerWidget bannerWidget;

    public ArenaShopHeaderWidget() {
        setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#64ceff")));        // Shadow for border which is 67, 23

        outerShadow = new Shadow(this, Resources.getDrawable("ui-white-pixel", Color.valueOf("#00000080")), 67f, 23f);

        Table background = constructHeaderDecorationLayer();
        // Fill parent makes the decoration layer stretch to the header's full size instead of
        // sizing to a cell.
        background.setFillParent(true);

        ILabel title = Labels.make(GameFont.STROKED_24, I18NKeys.ARENA_SHOP_TITLE.getKey());
        title.setWrap(true);
        title.setAlignment(Align.center);

        Table teethBuyingArea = constructTeethPurchaseWrapper();

        Table leftContent = new Table();
        // expandY on the defaults splits the column's height between the title row and the
        // purchase row, so the title can pin to the top and the purchase area to the bottom.
        leftContent.padBottom(30).defaults().expandY();
        leftContent.add(title).width(720).top();
        leftContent.row();
        leftContent.add(teethBuyingArea).size(579, 186).bottom();

        bannerWidget = new ArenaShopBannerWidget();

        // Added as a plain child before the cells' actors, so it is drawn first and the title,
        // purchase area and banner render on top of it.
        addActor(background);
        // The left column takes all spare width and pins its content to the top-left, which leaves
        // the banner a fixed 460 by 400 cell on the right.
        add(leftContent).expand().left().top().padLeft(130).padTop(35);
        // The negative bottom pad lets the banner hang 60 units below the header's lower edge.
        add(bannerWidget).size(460, 400).expandY().bottom().padBottom(-60);
    }

    private Table constructTeethPurchaseWrapper() {
        Image teethIcon = new Image();
        teethIcon.setDrawable(Resources.getDrawable("ui-tooth"));


        // Created without text; setData fills it with the grant amount.
        teethCountLabel = Labels.make(GameFont.STROKED_28);

        teethCountWidget = new Table();
        teethCountWidget.defaults().space(10);

        Drawable lightGreenDrawable = Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#276c8d"));
        teethCountWidget.setBackground(lightGreenDrawable);

        teethCountWidget.add(teethIcon).size(49, 58);
        teethCountWidget.add(teethCountLabel);

        claimButton = new JuicyCostButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_28);
        claimButton.setNotificationProvider(ArenaShopFreeTeethNotificationProvider.class);

        // The cost is read when the button is clicked, not when the handler is attached, so each
        // click charges the cost from the most recent setData call.
        claimButton.setOnClick(() -> {
            ArenaShopController arenaShopController = API.get(ArenaShopController.class);
            // The payload's source actor is set before performTransaction runs, so the payload
            // already refers to this button while the transaction is processed.
            arenaShopController.getTeethPayload().setSourceActor(claimButton);

            Cost<ICurrency> cost = claimButton.getCost();
            ASaveData saveData = API.get(ASaveData.class);
            saveData.performTransaction(cost, "arena-shop");
        });

        Table wrapper = new Table();
        wrapper.defaults().space(20);
        // Fixed cell sizes, spaced 20 apart, keep the count box and the button in one row inside
        // the 579 by 186 area that the constructor gives the wrapper.
        wrapper.add(teethCountWidget).size(183, 97);
        wrapper.add(claimButton).size(341, 137);

        return wrapper;
    }

    /**
     * Returns a table of decorative images only, stacked in rows. Negative top pads pull each row
     * up over the one before so the shapes overlap into one border. A fill-parent table adds
     * corner pieces on top of everything.
     */
    private Table constructHeaderDecorationLayer() {
        // Create components
        Image topOfTopBorder = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#389bca")));

        Image up_highest = new Image(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("389bca")));
        Image up_higher = new Image(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("389bca")));

        Image down = new Image(Squircle.SQUIRCLE_25_RIGHT.getDrawable(Color.valueOf("389bca")));

        Image line8 = new Image(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("389bca")));

        Image line9 = new Image(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("389bca")));

        // Create a table for the bottom portion
        Table bottom = new Table();
        bottom.setBackground(Squircle.SQUIRCLE_70.getDrawable(Color.valueOf("389bca")));
        // The negative right and bottom pads push this piece past the right edge of its background
        // and down toward the row below.
        bottom.add(line8).expand().right().size(98, 40).padRight(-50).padBottom(-90); // Right-aligned with padding
        bottom.row();
        bottom.add(line9).expand().left().size(98, 40).padLeft(-40); // Left-aligned with padding

        Image teethShowcase = new Image(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("389bca")));

        Table teethShowcaseRow = new Table();

        // Fixed at 595 by 186 and shifted 197 in from the left, so the row's shape does not depend
        // on the size of the header.
        teethShowcaseRow.add(bottom).size(595, 186).padLeft(197).padTop(20);
        // The negative top pad lifts this small piece 60 units so it overlaps the top of the row.
        teethShowcaseRow.add(teethShowcase).size(127, 44).expandX().right().padRight(435).padTop(-60);

        Image borderOfBottomBorder = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#276c8d")));

        Image bottommostLine = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#3c311f")));

        // Corner decorations overlaid on the whole layer
        Image topRightCorner = new Image(Squircle.SQUIRCLE_15.getDrawable(Color.valueOf("64ceff")));
        Image topLeftCorner = new Image(Squircle.SQUIRCLE_15.getDrawable(Color.valueOf("64ceff")));
        Table topRightStack = new Table();
        // Fill parent positions the corner pieces against the whole decoration layer rather than
        // one row.
        topRightStack.setFillParent(true);
        topRightStack.add(topRightCorner).right().size(128, 30).padRight(-30).padTop(20);
        topRightStack.row();
        topRightStack.add(topLeftCorner).expand().top().left().size(108, 30).padLeft(-30).padTop(-10);

        // Assemble
        Table backGroundTable = new Table();
        backGroundTable.add(topOfTopBorder).growX().height(100);
        backGroundTable.row();
        // With padTop(-50), a 90-tall row reaches only 40 units below the bottom of the 100-tall
        // strip above it; the next row overlaps in the same way.
        backGroundTable.add(up_highest).width(957).height(90).padTop(-50).expandX().left().padLeft(36);
        backGroundTable.row();
        backGroundTable.add(up_higher).width(800).height(140).padTop(-50).expandX().left().padLeft(87);
        backGroundTable.row();
        backGroundTable.add(teethShowcaseRow).grow();
        backGroundTable.row();
        backGroundTable.add(down).width(105).height(55).expandX().left().bottom();
        backGroundTable.row();
        // The 20-unit negative pad on a 20-tall strip pulls it up entirely over the bottom of the
        // row above.
        backGroundTable.add(borderOfBottomBorder).growX().height(20).padTop(-20);
        backGroundTable.row();
        backGroundTable.add(bottommostLine).height(10).growX();

        // Added with addActor, not add, so the corner overlay stays outside the row layout.
        backGroundTable.addActor(topRightStack);

        return backGroundTable;
    }

    @Override
    protected void drawBackground (Batch batch, float parentAlpha, float x, float y) {
        // Called before the super call, so the shadow is painted first and the background covers
        // it wherever the two overlap.
        outerShadow.drawShadow (batch, parentAlpha, x, y);
        super.drawBackground (batch, parentAlpha, x, y);
    }

    /**
     * Reads the current arena shop data, overwrites the grant count and the button cost, and then
     * refreshes the banner; calling it again applies fresh data.
     */
    public void setData() {
        ArenaShopData arenaShopData = API.get(GameData.class).getArenaShopData();
        teethCountLabel.setText(arenaShopData.getRwTokenGrantAmount());

        claimButton.setCost(arenaShopData.getFreeToothCost());

        bannerWidget.setData();
    }
}
