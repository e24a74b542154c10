/*
 * Maps each subscription to the colour set and the asset names used to draw its card. Each
 * constant takes its Subscription followed by seven colours in the constructor's order: head,
 * content, feature, border, text, secondary content and special-widget background. The getters
 * hand these back directly, and the asset helpers build resource names from the subscription id.
 */
package com.dralevia.zombieoutpost.ui.widgets.subscriptions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.Subscription;

public enum SubscriptionStyle {
    /**
     * Color.valueOf drops a leading # when one is present, so entries written with or without it
     * parse the same way.
     */
    MISSIONS_PASS(Subscription.MISSIONS_PASS, Color.valueOf("#3e81e4"), Color.valueOf("#7ad1fa"), Color.valueOf("#51bbff"), Color.valueOf("#294eb0"), Color.valueOf("#284d7a"), Color.valueOf("#33a1e9"), Color.valueOf("#3e81e4")),
    ELITE_PASS(Subscription.ELITE_PASS, Color.valueOf("#8f57de"), Color.valueOf("#b691ea"), Color.valueOf("#9766ed"), Color.valueOf("#5c1799"), Color.valueOf("#472e6b"), Color.valueOf("#8f57de"), Color.valueOf("8f57de")),
    AD_TICKET_PASS(Subscription.AD_TICKET_PASS, Color.valueOf("#ffbd41"), Color.valueOf("#ffc84b"), Color.valueOf("#ffc244"), Color.valueOf("#c0601d"), Color.valueOf("#a46324"), Color.valueOf("#e4a538"), Color.valueOf("#e6a034")),
    LOOTING_PASS(Subscription.LOOTING_PASS, Color.valueOf("#c38e5a"), Color.valueOf("#d4a780"), Color.valueOf("#d8934e"), Color.valueOf("#653d16"), Color.valueOf("#49403d"), Color.valueOf("#b88961"), Color.valueOf("#c38e5a")),
    TRADING_PASS(Subscription.TRADING_PASS, Color.valueOf("#cd3922"), Color.valueOf("#F17664"), Color.valueOf("#cd3922"), Color.valueOf("#781c0e"), Color.valueOf("#781c0e"), Color.valueOf("#C5422D"), Color.valueOf("#E96341")),
    FIGHTING_PASS(Subscription.FIGHTING_PASS, Color.valueOf("#1e69b5"), Color.valueOf("#4794e0"), Color.valueOf("#3f88cf"), Color.valueOf("#1a3c5e"), Color.valueOf("#1a3c5e"), Color.valueOf("#2c67a2"), Color.valueOf("#1bc0e1")),
    FARMING_PASS(Subscription.FARMING_PASS, Color.valueOf("#f2be30"), Color.valueOf("#f5da44"), Color.valueOf("#ffc244"), Color.valueOf("#995619"), Color.valueOf("#995519"), Color.valueOf("#e4a538"), Color.valueOf("#f9db4a"));

    /**
     * Colours are returned by reference, so changing a returned Color alters it for every widget
     * that uses this style.
     */
    private final Subscription subscription;
    private final Color headerColor;
    private final Color contentColor;
    private final Color featureColor;
    private final Color borderColor;
    private final Color textColor;
    private final Color secondaryContentColor;
    private final Color specialWidgetBackground;

    /**
     * The argument order must match the constants above; swapping two colours still compiles,
     * because every colour parameter has the type Color.
     */
    SubscriptionStyle(Subscription subscription, Color head, Color content, Color feature, Color border, Color text, Color secondaryContent, Color specialWidgetBackground) {
        this.subscription = subscription;
        this.headerColor = head;
        this.contentColor = content;
        this.featureColor = feature;
        this.borderColor = border;
        this.textColor = text;
        this.secondaryContentColor = secondaryContent;
        this.specialWidgetBackground = specialWidgetBackground;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public Color getHeaderColor() {
        return headerColor;
    }

    public Color getContentColor() {
        return contentColor;
    }

    public Color getFeatureColor() {
        return featureColor;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public Color getTextColor() {
        return textColor;
    }

    public Color getSecondaryContentColor() {
        return secondaryContentColor;
    }

    public Color getSpecialWidgetBackground() {
        return specialWidgetBackground;
    }

    /**
     * Asset names are built from the subscription id: for an id X these helpers give ui-X-icon,
     * ui-X-feature-icon, ui-pass-icon-X and ui-X-art. The layout button icon is the only one with
     * the id at the end.
     */
    public Drawable getMainIconDrawable() {
        return Resources.getDrawable("ui-" + subscription.getId() + "-icon");
    }

    public Drawable getFeatureIconDrawable() {
        return Resources.getDrawable("ui-" + subscription.getId() + "-feature-icon");
    }

    public Drawable getMainLayoutButtonIcon() {
        return Resources.getDrawable("ui-pass-icon-" + subscription.getId());
    }

    public Drawable getArtDrawable() {
        return Resources.getDrawable("ui-" + subscription.getId() + "-art");
    }

    /**
     * Returns the resource name rather than a drawable, so the lookup is left to the caller.
     */
    public String getPatternPath() { return "ui-" + subscription.getId() + "-pattern"; }

    public String getTitle () {
        // The title comes from the subscription's data, not from the style.
        return getSubscription().getData().getTitle();
    }

}
