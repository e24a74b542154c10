/*
 * Builds the shop banner for an inline offer. It is a squircle card with a title on top and, below
 * it, a row of reward widgets beside the cost button, all over a layered background of a cream
 * panel, a dark outline, a wide inner border, two strips and two glow bars. The constructor
 * creates the rewards container, the title label and the background layer, and the
 * constructContent override places them. initialize tints the decoration from the presenter data.
 * bindData sets the title and discount and appends one widget per reward, and setEmpty frees the
 * reward widgets.
 */
package com.dralevia.zombieoutpost.shop.and.offers.ui.shop.inline;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple.SimpleOfferDescriptionData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.inline.offers.GenericInlineOfferPresenterData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.inline.offers.InlineOfferPresenterData;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class InlineOfferWidget extends AInlineOfferWidget {
    /**
     * Kept as fields so applyPresenterColors can tint each glow bar separately after the layout is
     * built.
     */
    private Image glow1;
    private Image glow2;
    /**
     * Both strips take the decoration color in applyPresenterColors.
     */
    private Image innerSquircle1;
    private Image innerSquircle2;
    /**
     * Tinted with the presenter's inner border color.
     */
    private Image innerBorder;

    protected WidgetsContainer<ARewardWidget<?>> rewardsContainer;
    protected ILabel titleLabel;

    /**
     * Built once in the constructor and added to contentTable as a free actor, so it fills the
     * card underneath the laid-out cells.
     */
    protected final Table backgroundDecorationLayer;

    public InlineOfferWidget() {
        this.rewardsContainer = WidgetsContainer.makeHorizontal();
        // Every reward slot is 226x226, with 30 pixels between slots.
        this.rewardsContainer.defaults().size(226, 226).space(30);

        this.titleLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());

        backgroundDecorationLayer = constructBackgroundDecorationLayer();
    }

    @Override
    protected Table constructContent() {
        contentTable = new Table();
        contentTable.setBackground(Squircle.SQUIRCLE_60_100.getDrawable());
        // addActor rather than add: the layer is drawn before the cells added afterwards, so the
        // title, rewards and button render on top of it.
        contentTable.addActor(backgroundDecorationLayer);

        // Each cell expands by default, so the two columns share the spare width and the two rows
        // share the spare height.
        contentTable.pad(0, 65, 0, 55).defaults().expand();

        // The title spans both columns of the first row.
        contentTable.add(titleLabel).colspan(2);
        contentTable.row();

        // Rewards go bottom-left and the 378x179 cost button bottom-right, with different bottom
        // pads (25 and 49).
        contentTable.add(rewardsContainer).left().padBottom(25).bottom();
        contentTable.add(costButton).size(378, 179).right().padBottom(49).bottom();
        return contentTable;
    }

    private Table constructBackgroundDecorationLayer() {
        Table decorationLayer = constructDecorationLayer();


        // The cream panel is inset 75 from the top and 19 on the other sides, so a 75-pixel band
        // of the card background stays visible above it.
        Image background = new Image(Squircle.SQUIRCLE_10_90.getDrawable(Color.valueOf("#f4e7de")));

        Table root = new Table();
        root.setFillParent(true);

        root.add(background).grow().pad(75, 19, 19, 19);

        // Added after the panel cell, so the outline, border, strips and glows draw over the cream
        // panel.
        root.addActor(decorationLayer);

        return root;
    }

    private Table constructDecorationLayer() {
        Image image = new Image(Squircle.SQUIRCLE_60_100_BORDER.getDrawable(Color.valueOf("#2d1d1a")));

        Table outlineLayer = new Table();
        outlineLayer.setFillParent(true);
        // The negative pad grows the dark outline one pixel past every edge of the layer.
        outlineLayer.add(image).grow().pad(-1);

        innerBorder = new Image(Resources.getDrawable("ui-white-squircle-border-wide-60-100"));
        Table innerBorderLayer = new Table();
        innerBorderLayer.setFillParent(true);
        innerBorderLayer.add(innerBorder).grow();

        // Added after the inner border cell, so the dark outline draws over the wide border.
        innerBorderLayer.addActor(outlineLayer);

        glow1 = new Image();
        glow2 = new Image();

        glow1.setDrawable(Squircle.SQUIRCLE_10.getDrawable());
        glow2.setDrawable(Squircle.SQUIRCLE_10.getDrawable());

        // Table layout of glowLayer overwrites these bounds from the cell settings below, which
        // use the same sizes.
        glow1.setSize(94, 20);
        glow2.setSize(104, 20);
        glow1.setPosition(51, 295);
        glow2.setPosition(1116, 280);

        Table glowLayer = new Table();
        glowLayer.setFillParent(true);
        // The first glow sits 51 in from the left and 28 down. The second fills the remaining row
        // and sticks to its top-right, 45 from the right edge.
        glowLayer.add(glow1).size(94, 20).expandX().left().padLeft(51).padTop(28);
        glowLayer.row();
        glowLayer.add(glow2).size(104, 20).expand().right().top().padRight(45);


        innerSquircle1 = new Image();
        innerSquircle2 = new Image();
        innerSquircle1.setDrawable(Squircle.SQUIRCLE_35_RIGHT.getDrawable());
        innerSquircle2.setDrawable(Squircle.SQUIRCLE_35_RIGHT.getDrawable());

        Table layer = new Table();
        layer.setFillParent(true);
        // The 75 top pad matches the cream panel's inset. Each strip's -10 top pad lifts it 10
        // pixels, so the first strip overlaps the panel's top edge.
        layer.padTop(75);
        layer.add(innerSquircle1).size(473, 70).expandX().left().padTop(-10);
        layer.row();
        layer.add(innerSquircle2).size(385, 70).expand().left().top().padTop(-10);
        // The border and glow layers are added after the strips, so they draw over them.
        layer.addActor(innerBorderLayer);
        layer.addActor(glowLayer);

        return layer;
    }

    @Override
    public void initialize(InlineOfferPresenterData data) {
        // The tint is applied after the base initialize and is read from presenterData through
        // getGenericPresenterData.
        super.initialize(data);
        applyPresenterColors();
    }

    @Override
    protected void bindData(SimpleOfferDescriptionData data) {
        super.bindData(data);

        GenericInlineOfferPresenterData genericPresenterData = getGenericPresenterData();
        if (genericPresenterData != null) {

            // A value of -1 means no fake price. For example, 40 shows a 40% discount on the cost
            // button.
            int fakePricePercent = genericPresenterData.getFakePricePercent();
            if (fakePricePercent != -1) {
                costButton.setIapDiscountPercent(fakePricePercent);
            }
            titleLabel.setText(genericPresenterData.getTitle());
        }

        // bind rewards to the slots
        RewardPayload rewardPayload = data.getRewardPayload();

        // Without a payload no rewards are added, and the container keeps whatever it holds.
        if (rewardPayload == null) return;

        // Rewards are only appended here. The container is emptied by setEmpty, or by the skip-ads
        // subclass before it binds.
        for (ARewardPayload reward : rewardPayload.getRewards()) {
            ARewardWidget<?> widget = ARewardWidget.obtain(reward);
            // Each reward widget gets UIUtils' touch-down listener and a pressed scale of 0.9.
            widget.addListener(UIUtils.getTouchdownConsumeListener());
            widget.setPressedScale(0.9f);
            rewardsContainer.add(widget);
        }
    }

    private void applyPresenterColors() {
        // Skipped while the content table or the decoration images haven't been built yet.
        if (contentTable == null
                || innerSquircle1 == null || innerSquircle2 == null
                || glow1 == null || glow2 == null) {
            return;
        }

        GenericInlineOfferPresenterData genericPresenterData = getGenericPresenterData();
        // Without generic presenter data every tint falls back to white, which leaves the
        // drawables in their own colors.
        Color decorationColor = genericPresenterData != null
                ? genericPresenterData.getDecorationColor()
                : ColorLibrary.WHITE.getColor();
        Color glowColor1 = genericPresenterData != null
                ? genericPresenterData.getGlowColor1()
                : ColorLibrary.WHITE.getColor();
        Color glowColor2 = genericPresenterData != null
                ? genericPresenterData.getGlowColor2()
                : ColorLibrary.WHITE.getColor();
        Color borderColor = genericPresenterData != null
                ? genericPresenterData.getInnerBorderColor()
                : ColorLibrary.WHITE.getColor();

        // The table's color tints its own background drawable, the card squircle.
        contentTable.setColor(decorationColor);
        innerSquircle1.setColor(decorationColor);
        innerSquircle2.setColor(decorationColor);
        glow1.setColor(glowColor1);
        glow2.setColor(glowColor2);
        innerBorder.setColor(borderColor);
    }

    @Override
    protected void setEmpty() {
        super.setEmpty();
        // After the base reset, the reward widgets are released through freeChildren.
        rewardsContainer.freeChildren();
    }

    private GenericInlineOfferPresenterData getGenericPresenterData() {
        // Any other presenter data type yields null, and every caller treats null as "use
        // defaults".
        if (!(presenterData instanceof GenericInlineOfferPresenterData)) return null;
        return (GenericInlineOfferPresenterData) presenterData;
    }
}
