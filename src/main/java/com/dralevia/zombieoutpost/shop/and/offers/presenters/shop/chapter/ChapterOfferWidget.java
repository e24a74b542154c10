/*
 * Draws a chapter offer card on the notch pack widget base from ChapterOfferPresenterData. It
 * overrides base hooks to supply builder colors and the header icon, a layered decoration table, a
 * bottom-left art overlay, and title and description texts. After base initialization it sets the
 * card cell height from the size config. The same size config picks between two fixed sets of
 * absolutely positioned decorations, so changing a card height also means moving those
 * coordinates.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.chapter;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.offer.AShopPackOfferWidget;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.ANotchShopPackOfferWidget;

import java.util.Locale;

public class ChapterOfferWidget extends ANotchShopPackOfferWidget <ChapterOfferPresenterData> {

    @Override
    public void initialize(ChapterOfferPresenterData presenterData) {
        // The height is applied only after base initialization and only when cardCell exists.
        // Otherwise the card keeps whatever height the base gave it.
        super.initialize(presenterData);
        if (cardCell != null) {
            cardCell.height(presenterData.getSizeConfig().getCardHeight());
        }
    }

    @Override
    protected void configurePackWidget(AShopPackOfferWidget.Builder builder) {
        // Without presenter data the builder is left exactly as the caller passed it.
        if (presenterData == null) {
            return;
        }

        // The dark decoration color also serves as the builder's style color.
        builder
                .styleColor(presenterData.getDarkDecorationColor())
                .backgroundColor(presenterData.getBackgroundColor())
                .headerIcon(Resources.getDrawable("ui-chapter-offers-icon"))
                .contentDecorationLayout(assembleContentDecorationLayout());
    }

	/**
	 * Builds the decoration table in layers. First comes a fill-parent gradient layer whose tinted
	 * image spans the full width at the top. Then either the BIG set is added (a pattern cell plus
	 * five light and dark squircles) or the MEDIUM set (three dark squircles). Each squircle has a
	 * fixed position and width.
	 */
	private Table assembleContentDecorationLayout() {
		Color gradientColor = presenterData.getGradientColor();
		Color lightDecorationColor = presenterData.getLightDecorationColor();
		Color darkDecorationColor = presenterData.getDarkDecorationColor();

		// Gradient layer
		Image gradientImage = new Image(Resources.getDrawable("ui-chapter-offers-gradient", gradientColor));
		Table gradientLayer = new Table();
		gradientLayer.setFillParent(true);
		gradientLayer.add(gradientImage).growX().expandY().top();

		Table contentDecorationLayout = new Table();
        contentDecorationLayout.pad(1);

		// The gradient layer is added as a child actor, not a cell, so it overlays the whole table
		// outside the cell layout. Because it is added first, it is drawn beneath everything added
		// later.
		contentDecorationLayout.addActor(gradientLayer);

        // Any size other than BIG, which is MEDIUM today, takes the else branch.
        if (presenterData.getSizeConfig().equals(ChapterOfferPresenterData.SizeConfig.BIG)) {
                // Decorations using sized squircles (explicit positions/widths)
                Image sqr25Light = new Image(Squircle.SQUIRCLE_25.getDrawable(lightDecorationColor));
                // Positions are absolute coordinates inside this table. Only the width is set, so
                // each squircle keeps the height the Image took from its drawable's preferred
                // size.
                sqr25Light.setPosition(712f, 509f);
                sqr25Light.setWidth(137f);

                Image sqr25Dark = new Image(Squircle.SQUIRCLE_25.getDrawable(darkDecorationColor));
                sqr25Dark.setPosition(842f, 408f);
                sqr25Dark.setWidth(111f);

                Image sqr25DarkLeft = new Image(Squircle.SQUIRCLE_25.getDrawable(darkDecorationColor));
                sqr25DarkLeft.setPosition(263f, 238f);
                sqr25DarkLeft.setWidth(136f);

                Image sqr10Light = new Image(Squircle.SQUIRCLE_10.getDrawable(lightDecorationColor));
                sqr10Light.setPosition(598f, 101f);
                sqr10Light.setWidth(65f);

                Image sqr10Dark = new Image(Squircle.SQUIRCLE_10.getDrawable(darkDecorationColor));
                sqr10Dark.setPosition(757f, 4f);
                sqr10Dark.setWidth(76f);

                Image bigPattern = new Image(Resources.getDrawable("ui-chapter-offers-big-pattern", lightDecorationColor));
                // The width keeps the pattern's aspect ratio against the height of the cell
                // actor's parent. For example, a drawable with a minimum size of 400x800 inside a
                // parent 861 high gets a ratio of 0.5 and a width of 430.5.
                contentDecorationLayout.add(bigPattern).growY().width(new Value() {
                    @Override
                    public float get(Actor context) {
                        Drawable drawable = bigPattern.getDrawable();
                        float ratio = drawable.getMinWidth() / drawable.getMinHeight();
                        float maxHeight = context.getParent().getHeight();
                        return ratio * maxHeight;
                    }
                }).expandX().left();

                // The squircles are added after the pattern, so they draw above it.
                contentDecorationLayout.addActor(sqr25Light);
                contentDecorationLayout.addActor(sqr25Dark);
                contentDecorationLayout.addActor(sqr25DarkLeft);
                contentDecorationLayout.addActor(sqr10Light);
                contentDecorationLayout.addActor(sqr10Dark);

        } else {
            // Normal: dark decorations only with explicit positions
            Image sqr10Dark = new Image(Squircle.SQUIRCLE_10.getDrawable(darkDecorationColor));
            sqr10Dark.setPosition(929f, 307f);
            sqr10Dark.setWidth(76f);

            // This squircle and the next one keep the same x and width as their BIG counterparts
            // but sit 177 and 178 units lower. That is close to the 180-unit gap between the BIG
            // and MEDIUM card heights.
            Image sqr25Dark992 = new Image(Squircle.SQUIRCLE_25.getDrawable(darkDecorationColor));
            sqr25Dark992.setPosition(842f, 231f);
            sqr25Dark992.setWidth(111f);

            Image sqr25Dark880 = new Image(Squircle.SQUIRCLE_25.getDrawable(darkDecorationColor));
            sqr25Dark880.setPosition(263f, 60f);
            sqr25Dark880.setWidth(136f);

            contentDecorationLayout.addActor(sqr10Dark);
            contentDecorationLayout.addActor(sqr25Dark992);
            contentDecorationLayout.addActor(sqr25Dark880);
        }

		return contentDecorationLayout;
	}

	@Override
	protected void refreshContentSegment() {
		super.refreshContentSegment();
		// Runs after the base refresh so that the right alignment replaces whatever alignment the
		// base set on contentSegmentCell.
		contentSegmentCell.right();
	}

	@Override
	protected Table constructArtOverlay() {
		String artPath = presenterData.getIconPath();
		// Scaling.fit keeps the art's aspect ratio inside the image bounds. setScale(2f) doubles
		// only the drawn size, not the layout size, so with the default origin the art grows up
		// and right from its bottom-left padded corner, past its cell.
		Image artImage = new Image(Resources.getDrawable(artPath), Scaling.fit);
		artImage.setScale(2f);
		Table arTable = new Table();
		arTable.setFillParent(true);

		arTable.add(artImage).expand().bottom().left().padBottom(8).padLeft(8);

		return arTable;
	}

	@Override
	protected String getOfferTitleText() {
		// Returns the title text exactly as read from the XML title element, with no lookup here.
		return presenterData.getTitle();
	}

    @Override
    protected String getOfferDescriptionText () {
        // A null descriptionData gives an empty string. Otherwise the id is lower-cased with the
        // English locale and checked for three spellings of one-off. For example,
        // "Chapter_One_Off_2" becomes "chapter_one_off_2", which contains "one_off" and so selects
        // the one-time key. The method returns a localization key, not the translated text.
        if (descriptionData == null) return "";
        String normalizedId = descriptionData.getId().toLowerCase(Locale.ENGLISH);

        if (normalizedId.contains("one-off") || normalizedId.contains("one_off") || normalizedId.contains("oneoff")) {
            return I18NKeys.CHAPTER_OFFER_ONE_TIME.getKey();
        } else {
            return I18NKeys.CHAPTER_OFFER_NO_LIMIT.getKey();
        }
    }

}
