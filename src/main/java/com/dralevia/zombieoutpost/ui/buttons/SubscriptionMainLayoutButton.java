/*
 * Icon button for one subscription, taking its icon from the subscription's style and opening the
 * subscription's card dialog on click. A black squircle shadow is drawn beneath the button
 * background. The two constructors differ only in button style; the single-argument one uses the
 * dark orange main-UI style.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.ui.dialogs.offers.SubscriptionCardDialog;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;

public class SubscriptionMainLayoutButton extends MainUIIconButton {

    private Subscription subscription;
    private final Shadow shadow;

    public Subscription getSubscription() {
        return subscription;
    }

    public SubscriptionMainLayoutButton(Subscription subscription) {
        super(OffsetButton.Style.MAIN_UI_WHITE_DARK_ORANGE, subscription.getStyle().getMainLayoutButtonIcon());
        this.subscription = subscription;
        // setup shadow
        shadow = new Shadow(this, Squircle.SQUIRCLE_40.getDrawable(Color.BLACK), 100, 15);
        // click listener
        setOnClick(() -> SubscriptionCardDialog.show(subscription));
    }

    public SubscriptionMainLayoutButton(Style style, Subscription subscription) {
        super(style, subscription.getStyle().getMainLayoutButtonIcon());
        this.subscription = subscription;
        // setup shadow
        shadow = new Shadow(this, Squircle.SQUIRCLE_40.getDrawable(Color.BLACK), 100, 15);
        // click listener
        setOnClick(() -> SubscriptionCardDialog.show(subscription));
    }

    /**
     * Replaces the inner layout with one icon that grows to fill the button with 5 px padding,
     * using fit scaling to keep its aspect ratio.
     */
    @Override
    protected void buildInner(Table table) {
        icon = new Image(iconDrawable, Scaling.fit);
        iconCell = table.add(icon).grow().pad(5f);
    }

    /**
     * The shadow is drawn before the background so it appears underneath.
     */
    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        shadow.drawShadow(batch, parentAlpha, x, y);
        super.drawBackground(batch, parentAlpha, x, y);
    }
}
