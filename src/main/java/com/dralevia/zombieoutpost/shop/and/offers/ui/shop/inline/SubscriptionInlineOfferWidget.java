/*
 * Shop card for a single subscription, fully built in the constructor. It has a header with an
 * icon and title, a middle band with a Join button over art between two separators, and a shaded
 * footer. An inner border, glow bars and three animated stars are layered on as free actors.
 * Colors, title, icon and art come from the subscription's style, and the click handler set on the
 * card opens the subscription card dialog. The card registers itself with the event module and
 * implements the inline presenter interface, but its presenter callbacks leave it unchanged.
 */
package com.dralevia.zombieoutpost.shop.and.offers.ui.shop.inline;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.inline.offers.IInlineOfferPresenter;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.inline.offers.InlineOfferPresenterData;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.utilities.AnimatedStarWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.dialogs.offers.SubscriptionCardDialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.SubscriptionStyle;

public final class SubscriptionInlineOfferWidget extends BorderedTable implements IInlineOfferPresenter, EventListener {
    /**
     * The dark stroke is shared by the outer border and the band separators.
     */
    private static final Color STROKE_COLOR = Color.valueOf("#2d1d1a");

    private final Subscription subscription;

    private final Table content;
    private Table header;
    private Table footer;

    private ILabel titleLabel;
    private Image subscriptionIcon;
    private Image innerBorder;

    public SubscriptionInlineOfferWidget(Subscription subscription) {
        this.subscription = subscription;

        // Registered as an event listener as soon as the card is constructed, before its layout is
        // built.
        API.get(EventModule.class).registerEventListener(this);

        Table decorationLayer = constructDecorationLayer();
        Table starsLayer = constructAnimatedStarsLayer();

        header = constructHeader();
        content = constructContent();
        footer = constructFooter();

        // The decoration layer is added before the rows, so it draws behind the header, band and
        // footer.
        addActor(decorationLayer);

        defaults().growX();
        // Fixed row heights of 156, 241 and 88 give a 485-pixel card.
        add(header).height(156);
        row();
        add(content).height(241);
        row();
        add(footer).height(88);

        innerBorder.toFront();
        bringBorderFront();

        // The stars are added last, so they draw above everything, including the border.
        addActor(starsLayer);

        setBorderDrawable(Squircle.SQUIRCLE_60_100_BORDER.getDrawable(STROKE_COLOR));
        // Runs after header, content and footer exist, because it writes into titleLabel,
        // subscriptionIcon, content and footer.
        setStyle(subscription.getStyle());

        setOnClick(() -> {
            SubscriptionCardDialog.show(subscription);
        });
    }

    private Table constructAnimatedStarsLayer() {
        AnimatedStarWidget star1 = AnimatedStarWidget.make(0.1f, 0.93f, 42);
        AnimatedStarWidget star2 = AnimatedStarWidget.make(0.48f, 0.99f, 45);
        AnimatedStarWidget star3 = AnimatedStarWidget.make(0.33f, 0.68f, 45);
        Table table = new Table();
        table.setFillParent(true);

        table.addActor(star1);
        table.addActor(star2);
        table.addActor(star3);

        return table;
    }

    private Table constructHeader() {
        subscriptionIcon = new Image();
        subscriptionIcon.setScaling(Scaling.fit);

        titleLabel = Labels.make(GameFont.STROKED_40, ColorLibrary.WHITE.getColor());
        titleLabel.setAlignment(Align.left);

        Table header = new Table();
        header.defaults().space(30);
        // The icon sits 35 in from the left and is raised 15 pixels. Header cells are spaced 30
        // apart.
        header.add(subscriptionIcon).padLeft(35).padTop(-15);
        header.add(titleLabel).growX();

        return header;
    }

    private Table constructContent() {
        JuicyTextButton button = new JuicyTextButton(I18NKeys.JOIN.getKey());

        Table table = new Table();
        table.setFillParent(true);

        table.add();

        Table buttonTable = new Table();
        // The 378x179 Join button is right-aligned, 33 pixels from the band's right edge.
        buttonTable.add(button).size(378, 179).expand().right().padRight(33);

        Color separatorColor = STROKE_COLOR;
        // Separators in the stroke color are drawn above and below the band.
        UIUtils.addTopSeparator(buttonTable, separatorColor);
        UIUtils.addBottomSeparator(buttonTable, separatorColor);

        return buttonTable;
    }

    private Table constructFooter() {
        Table shadow = WidgetLibrary.BOTTOM_SHADOW_LAYER(Squircle.SQUIRCLE_80_BOTTOM_SHADOW, new Color(0, 0, 0, 0.2f));

        Table footerTable = new Table();
        // The shadow expands to the footer's bottom and hangs 3 pixels below it.
        footerTable.add(shadow).growX().expandY().bottom().padBottom(-3);

        return footerTable;
    }

    private Table constructDecorationLayer() {
        // border + glow left/right on a single layer
        innerBorder = new Image(Resources.getDrawable("ui-white-squircle-border-wide-60-100", new Color(0, 0, 0, 0.4f)));
        Table borderLayer = new Table();
        borderLayer.setFillParent(true);
        borderLayer.pad(1);
        borderLayer.add(innerBorder).growX().expandY().top().height(350);

        // The top glow is white at 30% alpha and the bottom one black at 20%. Both are 217x22.
        Image glowTop = new Image(Squircle.SQUIRCLE_10.getDrawable(new Color(1, 1, 1, 0.3f)));
        Image glowBottom = new Image(Squircle.SQUIRCLE_10.getDrawable(new Color(0, 0, 0, 0.2f)));
        Table glowLayer = new Table();
        glowLayer.setFillParent(true);
        glowLayer.add(glowTop).size(217, 22).expandX().left().padLeft(51).padTop(28);
        glowLayer.row();
        // The bottom glow fills the rest of the layer, 45 in from the right and 65 below the first
        // row.
        glowLayer.add(glowBottom).size(217, 22).expand().top().right().padRight(45).padTop(65);


        Table layer = new Table();
        layer.setFillParent(true);
        layer.padTop(75);

        layer.addActor(borderLayer);
        layer.addActor(glowLayer);

        return layer;
    }

    private void setStyle(SubscriptionStyle style) {
        Color headerColor = style.getHeaderColor();
        Color borderColor = style.getBorderColor();

        // The header color fills both the card background and the footer's bottom squircle.
        Drawable backgroundDrawable = Squircle.SQUIRCLE_60_100.getDrawable(headerColor);

        setBackground(backgroundDrawable);
        titleLabel.setText(style.getTitle());
        subscriptionIcon.setDrawable(style.getMainIconDrawable());
        content.setBackground(subscription.getStyle().getArtDrawable());

        footer.setBackground(Squircle.SQUIRCLE_100_BOTTOM.getDrawable(headerColor));
    }


    @Override
    public void initialize(InlineOfferPresenterData data) {

    }

    @Override
    public void setData(AOfferDescriptionData data) {

    }

    @Override
    public void onInlineOfferAttached(ADialog dialog) {

    }

    @Override
    public Actor getActor() {
        // The card itself is the actor handed to whoever places the inline offer.
        return this;
    }
}
