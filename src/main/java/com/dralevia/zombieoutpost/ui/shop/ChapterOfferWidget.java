/*
 * Builds a chapter offer card whose art, colors, size and description all come from the offer's
 * metadata XML, parsed once into a ChapterOfferMeta. The meta object is created in
 * initComponentsFromItemData before the base initialisation runs. The decoration layer, art
 * overlay, color and description hooks read from it, as does the card-height step in
 * buildFromItemData. The size config picks both the card height and which decoration set is drawn.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.I18NKeys;

import java.util.Locale;

public class ChapterOfferWidget extends ANotchShopPackOfferWidget {

    /**
     * Set only by initComponentsFromItemData and null until then, so any hook that reads it needs
     * that call to have happened first.
     */
    private ChapterOfferMeta meta;

    @Override
    public void buildFromItemData (ShopOffersData.OfferItemData itemData) {
        super.buildFromItemData(itemData);
        // After the base build, the card height is replaced by the one from the size config: 861
        // for BIG, 681 for MEDIUM.
        cardCell.height(meta.sizeConfig.cardHeight);
    }

    @Override
    protected void initComponentsFromItemData (ShopOffersData.OfferItemData itemData) {
        // Parsed before the super call so that any hook the base initialisation reaches already
        // finds meta.
        meta = new ChapterOfferMeta(itemData);
        super.initComponentsFromItemData(itemData);
    }

    @Override
    protected Table constructContentDecorationLayout () {
        final Image background = new Image(Resources.getDrawable("ui/ui-chapter-offers-gradient", meta.gradientColor));

        final Table backgroundWrapper = new Table();
        backgroundWrapper.setFillParent(true);
        backgroundWrapper.add(background).growX().expandY().top();

        final Table layout = new Table();
        layout.pad(1);
        layout.addActor(backgroundWrapper);

        // BIG gets the central pattern plus five squircles. Any other config gets three squircles
        // at lower positions and no pattern.
        if (meta.sizeConfig.equals(ChapterOfferMeta.SizeConfig.BIG)) {
            final Image decoration1 = new Image(Squircle.SQUIRCLE_25.getDrawable(meta.lightDecorationColor));
            decoration1.setPosition(712, 509);
            decoration1.setWidth(137);

            final Image decoration2 = new Image(Squircle.SQUIRCLE_25.getDrawable(meta.darkDecorationColor));
            decoration2.setPosition(842, 408);
            decoration2.setWidth(111);

            final Image decoration3 = new Image(Squircle.SQUIRCLE_25.getDrawable(meta.darkDecorationColor));
            decoration3.setPosition(263, 238);
            decoration3.setWidth(136);

            final Image decoration4 = new Image(Squircle.SQUIRCLE_10.getDrawable(meta.lightDecorationColor));
            decoration4.setPosition(598, 101);
            decoration4.setWidth(65);

            final Image decoration5 = new Image(Squircle.SQUIRCLE_10.getDrawable(meta.darkDecorationColor));
            decoration5.setPosition(757, 4);
            decoration5.setWidth(76);

            final Image centralPattern = new Image(Resources.getDrawable("ui/ui-chapter-offers-big-pattern", meta.lightDecorationColor));

            // The width is the pattern's own aspect ratio times the height of the context actor's
            // parent, this layout. For example, a 1:2 drawable in a 600-tall layout gets width
            // 300, so the pattern keeps its proportions as it grows in height.
            layout.add(centralPattern).growY().width(new Value() {
                @Override public float get (Actor context) {
                    final Drawable drawable = centralPattern.getDrawable();
                    final float aspectRatio = drawable.getMinWidth() / drawable.getMinHeight();
                    return context.getParent().getHeight() * aspectRatio;
                }
            }).expandX().left();

            // The decorations go in after the pattern cell so they draw above it.
            layout.addActor(decoration1);
            layout.addActor(decoration2);
            layout.addActor(decoration3);
            layout.addActor(decoration4);
            layout.addActor(decoration5);
        } else {
            final Image decoration1 = new Image(Squircle.SQUIRCLE_10.getDrawable(meta.darkDecorationColor));
            decoration1.setPosition(929, 307);
            decoration1.setWidth(76);

            final Image decoration2 = new Image(Squircle.SQUIRCLE_25.getDrawable(meta.darkDecorationColor));
            decoration2.setPosition(842, 231);
            decoration2.setWidth(111);

            final Image decoration3 = new Image(Squircle.SQUIRCLE_25.getDrawable(meta.darkDecorationColor));
            decoration3.setPosition(263, 60);
            decoration3.setWidth(136);

            layout.addActor(decoration1);
            layout.addActor(decoration2);
            layout.addActor(decoration3);
        }
        return layout;
    }

    @Override
    protected Table constructArtOverlay () {
        // Scaling.fit keeps the art's proportions inside its cell.
        final Image image = new Image(meta.art, Scaling.fit);

        final Table layout = new Table();
        layout.setFillParent(true);
        // Anchored bottom-left with an 8-unit inset.
        layout.add(image).expand().bottom().left().padBottom(8).padLeft(8);
        return layout;
    }

    @Override
    protected Color getStyleColor () {
        // The dark decoration color doubles as the style color.
        return meta.darkDecorationColor;
    }

    @Override
    protected Color getBackgroundColor () {
        return meta.backgroundColor;
    }

    @Override
    protected Drawable getHeaderIcon () {
        return Resources.getDrawable("ui/ui-chapter-offers-icon");
    }

    @Override
    protected String getOfferTitleText () {
        return itemData.getTitle();
    }

    @Override
    protected String getOfferDescriptionText () {
        // Returns the localisation key string chosen in ChapterOfferMeta.
        return meta.description;
    }

    private static class ChapterOfferMeta {

        private final Drawable art;
        private final Color backgroundColor;
        private final Color gradientColor;
        private final Color lightDecorationColor;
        private final Color darkDecorationColor;
        private final SizeConfig sizeConfig;
        private final String description;

        public ChapterOfferMeta (ShopOffersData.OfferItemData itemData) {

            // Reads the icon element's text as a drawable path and four color attributes from the
            // colors element. A missing element yields null and then an exception, and
            // getAttribute without a default throws when the attribute is absent.
            final XmlReader.Element meta = itemData.getMetaXml();

            final XmlReader.Element artEl = meta.getChildByName("icon");
            this.art = Resources.getDrawable(artEl.getText());

            final XmlReader.Element colorsEl = meta.getChildByName("colors");
            this.backgroundColor = Color.valueOf(colorsEl.getAttribute("background"));
            this.gradientColor = Color.valueOf(colorsEl.getAttribute("gradient"));
            this.lightDecorationColor = Color.valueOf(colorsEl.getAttribute("lightDecorationColor"));
            this.darkDecorationColor = Color.valueOf(colorsEl.getAttribute("darkDecorationColor"));
            // A missing config falls back to MEDIUM. The value is uppercased with a fixed English
            // locale so that "big" maps to BIG on any device locale, and an unknown name makes
            // valueOf throw.
            this.sizeConfig = SizeConfig.valueOf(meta.getAttribute("config", SizeConfig.MEDIUM.name()).toUpperCase(Locale.ENGLISH));

            // One-off offers get the one-time key, and all others get the no-limit key.
            this.description = (itemData.isOneOff() ? I18NKeys.CHAPTER_OFFER_ONE_TIME : I18NKeys.CHAPTER_OFFER_NO_LIMIT).getKey();
        }

        public enum SizeConfig {
            BIG(861),
            MEDIUM(681);
            /**
             * The card height applied in buildFromItemData.
             */
            private final int cardHeight;

            SizeConfig (int cardHeight) {
                this.cardHeight = cardHeight;
            }
        }
    }
}
