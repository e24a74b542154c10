/*
 * Draws a character title as a square icon overlapping the left end of a stretchable banner, with
 * the title text centred on the banner. setData looks the title up in GameData and feeds three
 * child actors, which layoutBanner places by hand rather than through table cells. Every size is
 * an unscaled design value multiplied by a scale from RatioScaleProvider, which is fed the widget
 * height and the banner drawable's min height. validate re-runs layout whenever that scale differs
 * from the one last applied, and getPrefWidth repeats the banner-width maths so parents can size
 * the widget before layout.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.DynamicLabelController;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.data.TitleData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.RatioScaleProvider;

public class TitleWidget extends Table {

    private static final float ICON_SIZE = 170f;
    private static final float DEFAULT_PREF_HEIGHT = 60f;

    private static final float BANNER_UNSCALED_LEFT_OFFSET = 51f;
    private static final float MIN_BANNER_UNSCALED_WIDTH = 233f;
    private static final float MAX_BANNER_UNSCALED_WIDTH = 478f;

    private static final float LABEL_UNSCALED_PAD_BOTTOM = 35f;
    private static final float LABEL_UNSCALED_PAD_TOP = 23f;
    private static final float LABEL_UNSCALED_PAD_RIGHT = 70f;
    private static final float LABEL_UNSCALED_PAD_LEFT = 3f;
    private static final float LABEL_UNSCALED_VERTICAL_OFFSET = 4f;
    private static final float BACKGROUND_BOTTOM_PAD = 0f;

    private final Image icon = new Image();
    private final ILabel label;
    private final Image banner;
    private final RatioScaleProvider scaleProvider;
    private float currentScale;
    private String name;
    /**
     * Set the first time the text is wider than the widest banner allows. It then keeps the label
     * in WIDTH fit mode until setData or setEmpty clears it, so a title does not flip between fit
     * modes on later layouts.
     */
    private boolean constrainByWidth;

    @Override
    public String getName() {
        return this.name;
    }

    public TitleWidget() {
        this(GameFont.STROKED_22);
    }

    public TitleWidget(final GameFont labelFont) {
        icon.setSize(ICON_SIZE, ICON_SIZE);
        label = Labels.make(labelFont, ColorLibrary.WHITE.getColor());
        label.setDynamic(true);
        label.setAlignment(Align.center);
        label.setFitMode(DynamicLabelController.FitMode.HEIGHT);
        banner = new Image();

        // While no banner drawable is set, the second value falls back to the widget height, or to
        // 1 when that height is zero, so the empty case never yields zero.
        this.scaleProvider = new RatioScaleProvider(
                new Value() {
                    @Override
                    public float get(Actor context) {
                        return getHeight();
                    }
                },
                new Value() {
                    @Override
                    public float get(Actor context) {
                        Image banner = TitleWidget.this.banner;
                        if (banner.getDrawable() == null) {
                            return TitleWidget.this.getHeight() > 0f ? TitleWidget.this.getHeight() : 1f;
                        }
                        return banner.getDrawable().getMinHeight();
                    }
                }
        );

        addActor(banner);
        addActor(label);
        addActor(icon);
    }

    @Override
    public void validate() {
        // A height change alters the scale without touching any child, so the widget is
        // invalidated here; that makes super.validate run layout and re-place the children.
        if (this.currentScale != this.scaleProvider.getScale()) {
            invalidate();
        }
        super.validate();
    }

    @Override
    public void layout() {
        super.layout();
        layoutBanner();
    }

    private void layoutBanner() {
        RatioScaleProvider scaleProvider = this.scaleProvider;
        if (scaleProvider == null) {
            return;
        }

        this.currentScale = scaleProvider.getScale();

        Image banner = this.banner;

        if (banner.getDrawable() == null) {
            return;
        }

        icon.setScale(this.currentScale);
        banner.setScale(this.currentScale);

        float scaledIconSize = icon.getWidth() * this.currentScale;

        float bannerHeight = banner.getHeight();
        // The widest the text may be is 478 - 51 - 3 - 70 = 354 design units, for example 177 px
        // at scale 0.5; longer text is capped to this.
        float labelMaxWidth = (MAX_BANNER_UNSCALED_WIDTH - BANNER_UNSCALED_LEFT_OFFSET - LABEL_UNSCALED_PAD_LEFT - LABEL_UNSCALED_PAD_RIGHT) * this.currentScale;
        float labelPreferredWidth = label.getContentPrefWidth();
        float labelWidth = Math.min(labelPreferredWidth, labelMaxWidth);
        // The banner height is unscaled here, because setData sets it to the drawable's pref
        // height, so it is scaled before the 58 units of padding are removed: a 100-unit banner at
        // scale 0.5 leaves (100 - 58) * 0.5 = 21 px.
        float labelMaxHeight = bannerHeight * this.currentScale - (LABEL_UNSCALED_PAD_TOP + LABEL_UNSCALED_PAD_BOTTOM) * this.currentScale;

        if (!this.constrainByWidth && labelPreferredWidth > labelMaxWidth) {
            this.constrainByWidth = true;
            label.setFitMode(DynamicLabelController.FitMode.WIDTH);
        }

        label.setWidth(labelWidth);

        if (!this.constrainByWidth) {
            label.setHeight(labelMaxHeight);
        } else {
            // In width mode the label keeps the height it already has. The max height is given
            // only when the height is not positive, so the label has a size to start from.
            if (label.getHeight() <= 0f) {
                label.setHeight(labelMaxHeight);
            }
        }


        float bannerWidth = getBannerUnscaledWidth(this.currentScale, labelWidth);
        float scaledBannerWidth = bannerWidth * this.currentScale;

        banner.setWidth(bannerWidth);

        // The icon is offset by half the difference between the icon and banner heights, which
        // centres the 170-unit icon on the banner vertically. With a 100-unit banner the pad is
        // 35, so unscaled the icon spans -35..135 around a banner spanning 0..100.
        float iconX = -getIconPad() * this.currentScale;
        float iconY = -getIconPad() * this.currentScale;

        icon.setPosition(iconX, iconY);

        float bannerX = iconX + scaledIconSize - BANNER_UNSCALED_LEFT_OFFSET * this.currentScale;
        float bannerY = BACKGROUND_BOTTOM_PAD * this.currentScale;

        banner.setPosition(bannerX, bannerY);

        float bannerPadLeft = (LABEL_UNSCALED_PAD_LEFT + BANNER_UNSCALED_LEFT_OFFSET) * this.currentScale;
        // This is the banner width left over after the pads and the label itself; half of it is
        // added to labelX to centre the text in the free area.
        float labelEffectiveWidth = scaledBannerWidth - bannerPadLeft - LABEL_UNSCALED_PAD_RIGHT * this.currentScale - labelWidth;

        float labelX = bannerX + bannerPadLeft + labelEffectiveWidth * 0.5f;
        float labelY = (getHeight() - label.getHeight()) * 0.5f + LABEL_UNSCALED_VERTICAL_OFFSET * this.currentScale;
        label.setPosition(labelX, labelY);
    }

    /**
     * Fill this widget with data from {@code titleId}
     *
     * @param titleId Id of the title
     */
    public void setData(final String titleId) {
        this.name = titleId;
        if (GameData.isTitleInvalid(titleId)) {
            setEmpty();
            return;
        }
        this.constrainByWidth = false;
        label.setFitMode(DynamicLabelController.FitMode.HEIGHT);
        TitleData titleData = GameData.get().getTitleMap().get(titleId);
        banner.setDrawable(titleData.getBackgroundDrawable());
        banner.setHeight(banner.getPrefHeight());
        icon.setDrawable(titleData.getIcon());
        label.setText(titleData.getTitle());
    }

    private void setEmpty() {
        this.constrainByWidth = false;
        banner.setDrawable(null);
        icon.setDrawable(null);
        label.setText("");
    }

    @Override
    public float getPrefWidth() {
        if (banner.getDrawable() == null) {
            return 0f;
        }
        float scale = getPrefWidthScale();
        float labelMaxWidth = (MAX_BANNER_UNSCALED_WIDTH - BANNER_UNSCALED_LEFT_OFFSET - LABEL_UNSCALED_PAD_LEFT - LABEL_UNSCALED_PAD_RIGHT) * scale;
        float labelPreferredWidth = label.getContentPrefWidth();
        float labelWidth = Math.min(labelPreferredWidth, labelMaxWidth);
        float bannerWidth = getBannerUnscaledWidth(scale, labelWidth);
        float iconSize = icon.getWidth();

        return scale * (iconSize + bannerWidth - BANNER_UNSCALED_LEFT_OFFSET - getIconPad());
    }

    @Override
    public float getPrefHeight() {
        if (banner.getDrawable() == null) {
            return 0f;
        }
        return DEFAULT_PREF_HEIGHT;
    }

    private float getPrefWidthScale() {
        // The scale is chosen in this order: the actual height over the banner's pref height, then
        // the last applied scale, then 60 over the banner's pref height as if at the default
        // height, and otherwise 1.
        float bannerHeight = banner.getPrefHeight();
        float scale;

        if (getHeight() > 0f && bannerHeight > 0) {
            scale = getHeight() / bannerHeight;
        } else if (currentScale > 0f) {
            return currentScale;
        } else if (bannerHeight > 0f) {
            scale = DEFAULT_PREF_HEIGHT / bannerHeight;
        } else {
            return 1f;
        }
        return scale;
    }

    private float getBannerUnscaledWidth(final float scale, final float labelWidth) {
        // Converts the scaled label width back to design units and adds 124 units of pads and
        // overlap, then clamps the result. At scale 0.5, a 50 px label gives 100 + 124 = 224,
        // which is raised to 233; a 150 px label gives 424.
        float labelSpace = scale > 0f ? labelWidth / scale : labelWidth;
        float bannerWidth = labelSpace + BANNER_UNSCALED_LEFT_OFFSET + LABEL_UNSCALED_PAD_LEFT + LABEL_UNSCALED_PAD_RIGHT;

        return MathUtils.clamp(bannerWidth, MIN_BANNER_UNSCALED_WIDTH, MAX_BANNER_UNSCALED_WIDTH);
    }

    private float getIconPad() {
        float bannerHeight = banner.getHeight();
        return (ICON_SIZE - bannerHeight) * 0.5f;
    }
}
