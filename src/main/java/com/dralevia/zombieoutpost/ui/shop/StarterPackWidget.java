/*
 * Customises the notched pack-offer card for a starter pack: style colour, decoration squircles, a
 * Spine animation as its art and star positions. A meta object read from the item XML supplies the
 * style colour and the offer duration. Each frame, act reads when this offer was first shown from
 * the player's save data and writes the time left into the description label. Once that reaches
 * zero, it asks the shop page to reevaluate.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.BaseShopPage;

public class StarterPackWidget extends ANotchShopPackOfferWidget {
    private StarterPackWidgetMeta meta;

    @Override
    protected void initComponentsFromItemData(ShopOffersData.OfferItemData itemData) {
        // Assigned before the superclass call, so meta is already set for any override, such as
        // getStyleColor, that the call reaches.
        meta = new StarterPackWidgetMeta(itemData);

        super.initComponentsFromItemData(itemData);
    }

    @Override
    public void buildFromItemData(ShopOffersData.OfferItemData itemData) {
        super.buildFromItemData(itemData);

        cardCell.minHeight(670);
    }

    @Override
    protected void assembleCardLayout() {
        super.assembleCardLayout();

        // Pads the card by 35 top, 38 left, 53 bottom and 38 right.
        card.pad(35, 38, 53, 38);
        contentSegmentCell.right();
    }

    @Override
    protected Table constructContentDecorationLayout() {
        // These decorations are placed at fixed positions in a table with no cells, so layout does
        // not move them; only their widths are set, and heights stay at the drawable's size.
        Image smallLeft = new Image(Squircle.SQUIRCLE_30.getDrawable(meta.style));
        smallLeft.setPosition(100, 280);
        smallLeft.setWidth(140);
        Image bigCorner = new Image(Squircle.SQUIRCLE_10.getDrawable(meta.style));
        bigCorner.setPosition(1600, 340);
        bigCorner.setWidth(100);
        Image middleBottom = new Image(Squircle.SQUIRCLE_20.getDrawable(meta.style));
        middleBottom.setPosition(700, 70);
        middleBottom.setWidth(110);

        Table contentDecorationLayout = new Table();
        contentDecorationLayout.addActor(smallLeft);
        contentDecorationLayout.addActor(bigCorner);
        contentDecorationLayout.addActor(middleBottom);

        return contentDecorationLayout;
    }

    @Override
    protected Table constructArtOverlay() {
        SpineActor spineActor = new SpineActor();

        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        // The item's icon name is used as the Spine asset key.
        spineActor.setFromAssetRepository(itemData.getIconName());
        spineActor.playAnimation("animation");
        spineActor.setSpineScale(1.4f, 300, 0);

        Table artOverlay = new Table();
        artOverlay.add(spineActor).grow().left().top();

        return artOverlay;
    }

    @Override
    protected void initAnimatedStarsLayer(AnimatedStarsLayer starsLayer) {
        starsLayer.addStar(0.19f, 0.8f, 70);
        starsLayer.addStar(0.22f, 0.7f, 42);
        starsLayer.addStar(0.34f, 0.64f, 42);
        starsLayer.addStar(0.47f, 0.38f, 42);
    }

    @Override
    protected Color getStyleColor() {
        return meta.style;
    }

    @Override
    protected Color getBackgroundColor() {
        return ColorLibrary.WHITE.getColor();
    }

    @Override
    protected String getOfferTitleText() {
        return itemData.getTitle();
    }

    @Override
    protected String getOfferDescriptionText() {
        // Left empty here; act fills the description with the countdown once a show time exists.
        return "";
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        String name = getName();
        long now = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        PlayerData playerData = API.get(SaveData.class).get();

        // No countdown is shown until this offer's name has a recorded show time.
        if (playerData.offersShowTimes.containsKey(name)) {
            long start = playerData.offersShowTimes.get(name);
            // The deadline is the show time plus duration hours in milliseconds; start 0, duration
            // 24 and now 86,340,000 give (86,400,000 - 86,340,000) / 1000 = 60 seconds.
            int offerEndSeconds = (int) (((start + meta.duration * 60 * 60 * 1000L) - now) / 1000L);

            CharSequence text = MiscUtils.formatSeconds(offerEndSeconds);
            descriptionLabel.setText(text);

            // Checked every frame, so the request to reevaluate repeats each frame while an
            // expired offer stays on screen.
            if (offerEndSeconds <= 0) {
                BaseShopPage page = PageManager.get(BaseShopPage.class);
                page.shouldReevaluate();
            }
        }
    }

    @Override
    protected Drawable getHeaderIcon() {
        return null;
    }

    private static class StarterPackWidgetMeta {
        private final Color style;
        private final int duration;

        public StarterPackWidgetMeta(ShopOffersData.OfferItemData itemData) {
            // A colors child with a style attribute is required; duration defaults to 0, which
            // makes the offer expire as soon as it has a show time.
            style = Color.valueOf(itemData.getMetaXml().getChildByName("colors").getAttribute("style"));
            duration = itemData.getItemXml().getIntAttribute("duration", 0);
        }
    }
}
