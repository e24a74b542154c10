/*
 * Shop card for the instant shovel upgrade offer, built on the notch pack offer base. It supplies
 * colours, a header icon, title and description keys, a decorative squircle layer, two stars and a
 * Spine art overlay, and makes the whole card a button that opens the instant upgrade dialog. The
 * description is formatted with a target level read from save data. That happens once when
 * components are initialised and again after every ShovelUpgradeEndEvent, so the number shown
 * follows the saved shovel level.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.missions.ShovelUpgradeEndEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.InstantShovelUpgradeSystem;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.missions.ShovelInstantUpgradeDialog;

public class InstantShovelUpgradeShopWidget extends ANotchShopPackOfferWidget {
    @Override
    public void buildFromItemData(ShopOffersData.OfferItemData itemData) {
        super.buildFromItemData(itemData);

        // The click listener is attached to the widget itself, so any tap on the card opens
        // ShovelInstantUpgradeDialog through DialogManager rather than starting a purchase
        // directly.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                DialogManager.show(ShovelInstantUpgradeDialog.class);
            }
        });

        // Without enabling touch the card would not receive input and the listener above would
        // never fire.
        setTouchable(Touchable.enabled);
    }

    @Override
    protected void initComponentsFromItemData(ShopOffersData.OfferItemData itemData) {
        super.initComponentsFromItemData(itemData);

        // Called after super.initComponentsFromItemData so the inherited descriptionLabel is
        // formatted only once the base components have been set up.
        formatInstantUpgradeLabel();
    }

    @Override
    protected Table constructContentDecorationLayout() {
        // The three squircles are added as free actors, so the table layout does not arrange them
        // and they keep the fixed positions and widths set here. The second and third share the
        // same brown tint.
        Image img1 = new Image(Squircle.SQUIRCLE_30.getDrawable());
        img1.setPosition(300, 100);
        img1.setWidth(145);

        Image img2 = new Image(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#bf8261")));
        img2.setPosition(860, 150);
        img2.setWidth(140);

        Image img3 = new Image(Squircle.SQUIRCLE_15.getDrawable(Color.valueOf("#bf8261")));
        img3.setPosition(970, 320);
        img3.setWidth(100);

        Table table = new Table();
        table.pad(1f);
        table.addActor(img1);
        table.addActor(img2);
        table.addActor(img3);

        return table;
    }

    @Override
    protected void initAnimatedStarsLayer(AnimatedStarsLayer layer) {
        layer.addStar(0.19f, 0.8f, 70);
        layer.addStar(0.22f, 0.7f, 42);
    }

    @Override
    protected Table constructArtOverlay() {
        SpineActor spineActor = new SpineActor();
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setFromAssetRepository("instant-shovel-upgrade");
        spineActor.playAnimation("animation-2");
        spineActor.setSpineScale(0.75f, 380, 0);

        Table table = new Table();
        table.setFillParent(true);
        table.add(spineActor).grow().left().bottom();

        return table;
    }

    @Override
    protected String getOfferTitleText() {
        return I18NKeys.SHOVEL_UPGRADE.getKey();
    }

    @Override
    protected String getOfferDescriptionText() {
        return I18NKeys.JUMP_TO_LEVEL.getKey();
    }

    @Override
    protected Color getStyleColor() {
        return Color.valueOf("#855d4a");
    }

    @Override
    protected Color getBackgroundColor() {
        return Color.valueOf("#cf9274");
    }

    @Override
    protected Drawable getHeaderIcon() {
        return Resources.getDrawable("ui/ui-chapter-offers-icon-shovel");
    }

    /**
     * Reads the current shovel level from SaveData and formats the description with the target
     * level; for example, a saved level of 4 gives 10.
     */
    private void formatInstantUpgradeLabel() {
        SaveData saveData = API.get(SaveData.class);
        int currentLevel = saveData.get().getMissionsData().getShovelLevel();

        InstantShovelUpgradeSystem instantShovelUpgradeSystem = API.get(InstantShovelUpgradeSystem.class);

        // the instant upgrade jumps six levels ahead
        descriptionLabel.format(currentLevel + 6);
    }

    /**
     * Keeps the label in step after an upgrade completes: if the level moves from 4 to 5, the
     * description changes from 10 to 11.
     */
    @EventHandler
    public void onShovelUpgradeEnd(ShovelUpgradeEndEvent event) {
        formatInstantUpgradeLabel();
    }
}
