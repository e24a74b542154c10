/*
 * Shows the looting pass as one pressable row: an icon, a title, a status pill and an info button,
 * all over a pattern that fills the whole widget. The constructor builds the layout and registers
 * the widget for events. It does not set the pill's text or colours, so reEvaluate must be called
 * once to give the first look. After that, purchase and expiry events for the looting pass call
 * reEvaluate again, and reEvaluate picks the active or inactive view from
 * SubscriptionSystem.isActive. A click anywhere on the row opens the looting pass card dialog.
 */
package com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.subs.SubscriptionExpiredEvent;
import com.dralevia.zombieoutpost.data.subs.SubscriptionPurchasedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.offers.SubscriptionCardDialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class AutoLootLootingSubscriptionWidget extends BorderedTable implements EventListener {

    private final ILabel statusLabel;
    private final Table statusLabelWrapper;

    public AutoLootLootingSubscriptionWidget() {
        // Registration comes before any other setup, so the two event handlers below can receive
        // events for as long as this widget stays registered.
        API.get(EventModule.class).registerEventListener(this);

        setPressedScale(0.98f);

        left().pad(5);

        statusLabel = Labels.make(GameFont.BOLD_22);
        statusLabel.setAlignment(Align.center);

        statusLabelWrapper = new Table();
        statusLabelWrapper.add(statusLabel).pad(0, 20, 10, 20);

        Table pattern = new Table();
        pattern.pad(10);
        // setFillParent together with addActor, used below, makes the pattern cover the whole
        // widget without taking a cell in the row layout.
        pattern.setFillParent(true);
        pattern.setBackground(Resources.getDrawable("ui-autoloot-subscription-pattern"));

        Image image = new Image(Resources.getDrawable("ui-looting-pass-icon"), Scaling.fit);
        ILabel title = Labels.make(GameFont.STROKED_24, Color.WHITE, I18NKeys.LOOTING_PASS.getKey());
        PressableTable infoButton = WidgetLibrary.BLUE_INFO_BUTTON();
        // A pressed scale of 1 stops the info button from shrinking on its own, because the whole
        // row already shrinks to 0.98 when pressed.
        infoButton.setPressedScale(1f);

        addActor(pattern);
        add(image).size(116, 80).padLeft(25);
        add(title).padBottom(20);
        // The fixed height and minimum width keep the pill the same size when its text and font
        // switch between the active and inactive views.
        add(statusLabelWrapper).height(62).minWidth(262).padLeft(30);
        // expand().right() lets the info button's cell take all leftover width and pins the button
        // to the far right edge.
        add(infoButton).expand().right().size(50).padRight(22);

        // The dialog opens for the looting pass whatever its current state, so the same click
        // leads both to buying and to viewing details.
        setOnClick(() -> {
            SubscriptionCardDialog.show(Subscription.LOOTING_PASS);
        });
    }

    /**
     * Each view sets the same six properties: border, background, label colour, label style, label
     * text and pill background. That is why switching in either direction leaves nothing behind
     * from the other view.
     */
    private void setInactiveView() {
        setBorderDrawable(Squircle.SQUIRCLE_40_BORDER.getDrawable(Color.valueOf("#dccbc1")));
        setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#dccbc1")));
        statusLabel.setColor(Color.valueOf("#574b49"));
        statusLabel.setStyle(Resources.getLabelStyle(GameFont.BOLD_22));
        statusLabel.setText(I18NKeys.INACTIVE.getKey());
        statusLabelWrapper.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bdada2")));
    }

    /**
     * The active view swaps the label to a stroked font as well as a bright colour, so its style
     * must be set here and not only in the constructor.
     */
    private void setActiveView() {
        setBorderDrawable(Squircle.SQUIRCLE_40_BORDER.getDrawable(Color.valueOf("#d4a781")));
        setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#d4a781")));
        statusLabel.setColor(Color.valueOf("#8dec2f"));
        statusLabel.setStyle(Resources.getLabelStyle(GameFont.STROKED_20));
        statusLabel.setText(I18NKeys.ACTIVE.getKey());
        statusLabelWrapper.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#a27650")));
    }

    /**
     * It asks the static SubscriptionSystem.isActive check directly and applies the view that
     * matches, so it can be called at any time to resync the widget.
     */
    public void reEvaluate() {
        boolean active = SubscriptionSystem.isActive(Subscription.LOOTING_PASS);

        if(active) {
            setActiveView();
        } else {
            setInactiveView();
        }
    }

    /**
     * Events for other subscriptions are ignored because the check compares against the
     * LOOTING_PASS constant by identity.
     */
    @EventHandler
    public void onSubscriptionPurchasedEvent(SubscriptionPurchasedEvent event) {
        if(event.getSubscription() == Subscription.LOOTING_PASS) {
            reEvaluate();
        }
    }

    /**
     * Expiry goes through the same reEvaluate path as purchase, so the pill drops back to the
     * inactive view without a separate code path.
     */
    @EventHandler
    public void onSubscriptionExpired(SubscriptionExpiredEvent event) {
        if(event.getSubscription() == Subscription.LOOTING_PASS) {
            reEvaluate();
        }
    }
}
