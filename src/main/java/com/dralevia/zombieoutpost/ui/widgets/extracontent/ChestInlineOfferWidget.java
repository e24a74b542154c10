/*
 * Builds an inline chest offer card with two rows: a purple header with the chest title, and a
 * white lower strip holding the chest icon, a profit-increase badge and a green Get button. The
 * constructor lays out both rows, then looks the chest up by id in the game data and passes it to
 * setChest. setChest fills in the title, the icon and the summed profit percentage. It depends on
 * constructLowerPart having run first, because that is where chestIcon and, through
 * makeProfitIncreaseWidget, increasePercentLabel are created. Pressing Get opens the chest info
 * dialog for a shop offer and gives it that shop widget's transaction starter.
 */
package com.dralevia.zombieoutpost.ui.widgets.extracontent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.PeacefulGearBalance;
import com.dralevia.zombieoutpost.logic.gear.RandomBlueprintPayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple.SimpleOfferDescriptionData;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.base.BaseShopPage;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.ANewShopWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.shop.ShopChestInfoDialog;

public class ChestInlineOfferWidget extends ExtraContentWidget {

    private ILabel titleLabel;
    private Image chestIcon;
    /**
     * Assigned inside makeProfitIncreaseWidget, so it stays null until constructLowerPart has run.
     */
    private ILabel increasePercentLabel;

    public ChestInlineOfferWidget(String chestId) {
        titleLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.WHITE.getColor());

        Table topPart = new Table();
        Drawable headerDrawable = Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#b755c2"));
        topPart.setBackground(headerDrawable);
        topPart.add(titleLabel);


        Table lowerPart = constructLowerPart();

        // The negative padding makes the border overhang the card by 3 pixels on each side.
        // Disabling touch lets taps pass through to the button underneath. Adding it with addActor
        // after the rows keeps it drawn on top.
        Image borderImage = new Image(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#854395")));
        Table borderTable = new Table();
        borderTable.setFillParent(true);
        borderTable.add(borderImage).grow();
        borderTable.pad(-3f);
        borderTable.setTouchable(Touchable.disabled);

        defaults().growX();
        add(topPart).height(85);
        row();
        add(lowerPart).height(260);

        addActor(borderTable);

        // The id must be present in the chest map, because setChest reads from the looked-up data
        // without a null check.
        ChestData chestData = GameData.get().getChestMap().get(chestId);
        setChest(chestData);
    }

    private Table constructLowerPart() {
        chestIcon = new Image();
        chestIcon.setScaling(Scaling.fit);
        // The icon is placed by absolute position rather than by a cell. Starting 30 up and 270
        // tall, it reaches 300, so it rises 40 pixels above the 260-pixel lower part and ignores
        // the strip's padding.
        chestIcon.setSize(270, 270);
        chestIcon.setPosition(30, 30);

        TextOffsetButton purchaseButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_24, I18NKeys.GET.getKey());
        purchaseButton.getLabelCell().pad(0);
        purchaseButton.setEnabledLabelColor(Color.valueOf("#499446"));

        purchaseButton.setOnClick(() -> {

            // The offer id is a constant, independent of chestId. The click does nothing if the
            // description is not a SimpleOfferDescriptionData or if the shop page has no widget
            // for that id.
            AOfferDescriptionData data = OffersManager.getDescriptionData("des.legendaryChest");
            if (!(data instanceof SimpleOfferDescriptionData)) {
                return;
            }
            ANewShopWidget widget = PageManager.get(BaseShopPage.class).findItemById("des.legendaryChest");
            if (widget == null) {
                return;
            }

            ShopChestInfoDialog dialog = DialogManager.get(ShopChestInfoDialog.class);
            // The dialog gets the shop widget's startTransaction as its callback, so a purchase
            // from the dialog goes through that shop widget.
            dialog.setData(((SimpleOfferDescriptionData) data), widget::startTransaction);
            DialogManager.show(ShopChestInfoDialog.class);

        });

        Table increasePercentLabelContainer = makeProfitIncreaseWidget();

        Table buttonsTable = new Table();

        Drawable buttonsTableDrawable = Squircle.SQUIRCLE_50_BTM.getDrawable(ColorLibrary.WHITE.getColor());
        buttonsTable.setBackground(buttonsTableDrawable);
        buttonsTable.padLeft(35).padRight(35).bottom().defaults().space(30);

        // The badge cell takes the spare width and aligns right, which pushes the badge and the
        // button to the right and leaves the left side for the chest icon.
        buttonsTable.add(increasePercentLabelContainer).size(548, 127).padTop(23).padBottom(28).expandX().right();
        buttonsTable.add(purchaseButton).size(248, 130).padTop(36).padBottom(25);
        // The icon is added as a plain actor after the cells, so layout never moves it and it
        // draws over the strip background.
        buttonsTable.addActor(chestIcon);

        return buttonsTable;
    }

    private void setChest(ChestData data) {
        titleLabel.setText(data.getTitle());
        chestIcon.setDrawable(data.getMiniIcon());

        PeacefulGearBalance pcb = GameData.get().getPcb();
        float totalPercent = 0f;
        // Each reward adds amount times its rarity's profit percent. An UndecidedItemPayload
        // counts additional plus fixed items, and a RandomBlueprintPayload assigns its max count.
        // For example, 2 additional and 1 fixed item at 1.5 percent each add 3 × 1.5 = 4.5. Any
        // other payload passes a null rarity with an amount of 0.
        for (ARewardPayload rewardPayload : data.getRewards()) {
            PeacefulRarity rarity = null;
            int amount = 0;

            if (rewardPayload instanceof UndecidedItemPayload) {
                UndecidedItemPayload payload = (UndecidedItemPayload) rewardPayload;
                amount += payload.getAdditionalItemCount();
                rarity = payload.getRarityFilter();
                amount += payload.getFixedItemCount();
            }

            if (rewardPayload instanceof RandomBlueprintPayload) {
                RandomBlueprintPayload payload = (RandomBlueprintPayload) rewardPayload;
                rarity = payload.getRarityFilter();
                amount = payload.getMaxCount();
            }

            // totalPercent is a float, so += narrows each double product back to float.
            double v = amount * pcb.getItemProfitPercent(rarity, 0);
            totalPercent += v;
        }

        // The simplified sum is handed to the label built from the up-to-N-percent key.
        String formatted = MiscUtils.simplifyFloat(totalPercent);

        increasePercentLabel.format(formatted);
    }

    private Table makeProfitIncreaseWidget() {
        Resources resources = API.get(Resources.class);
        // Only the overlay's native width is kept; its height is stretched to the table height in
        // drawBackground.
        TextureRegion shineOverlay = resources.getRegion("ui-inline-offers-profit-shine-widget");
        int shineWidth = shineOverlay.getRegionWidth();

        Table root = new Table() {
            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                super.drawBackground(batch, parentAlpha, x, y);
                batch.draw(shineOverlay, x + 300, y + 6, shineWidth, getHeight() - 12);
            }
        };
        root.setBackground(Resources.getDrawable("ui-inline-offers-profit"));

        ILabel label = Labels.make(GameFont.STROKED_28, I18NKeys.PROFIT_INCREASE_EXCLAMATION.getKey());
        label.setWrap(true);
        label.setAlignment(Align.center);
        root.add(label).padLeft(40).width(530);

        increasePercentLabel = Labels.make(GameFont.STROKED_28, I18NKeys.UP_TO_N_PERCENT.getKey());

        Table labelContentTable = new Table();
        labelContentTable.pad(5, 30, 8, 30);

        labelContentTable.setBackground(Resources.getDrawable("ui-inline-offers-profit-green"));

        labelContentTable.add(increasePercentLabel).grow();


        Table shineWidgetTable = new Table();
        shineWidgetTable.setFillParent(true);

        Table shineTable = new Table();
        shineTable.setFillParent(true);

        Image shine1 = new Image(Resources.getDrawable("ui-shine-background"));
        Image shine2 = new Image(Resources.getDrawable("ui-shine-background"));
        Image shine3 = new Image(Resources.getDrawable("ui-shine-background"));

        // The three shines start at slightly different times so they pulse out of step.
        initAnimations(shine1, 0f);
        initAnimations(shine2, 0.1f);
        initAnimations(shine3, 0.12f);

        shineTable.left().top();

        shineTable.add(shine1).padTop(-5).size(66).padLeft(1);
        shineTable.add(shine2).padTop(-25).size(42).spaceLeft(24);
        shineTable.add(shine3).expandX().right().top().size(42).pad(4);

        // The cell's top is pushed 71 pixels above the root's top edge. The 77-pixel green badge
        // therefore hangs almost entirely above the root and overlaps only its top 6 pixels,
        // anchored at the right.
        shineWidgetTable.add(labelContentTable).expand().top().right().padTop(-71).height(77);

        root.addActor(shineWidgetTable);
        root.addActor(shineTable);

        return root;
    }

    /**
     * The delay sits inside the forever sequence, so it recurs every loop. Each cycle lasts
     * startDelay plus 0.6 + 0.35 + 0.72 = 1.67 seconds, giving periods of 1.67, 1.77 and 1.79, so
     * the shines drift further apart over time.
     */
    private void initAnimations(Image image, float startDelay) {
        image.addAction(Actions.forever(Actions.sequence(Actions.delay(startDelay), CustomActions.fadeIn(0.6f),
                Actions.delay(0.35f), CustomActions.fadeOut(0.72f))));
    }
}
