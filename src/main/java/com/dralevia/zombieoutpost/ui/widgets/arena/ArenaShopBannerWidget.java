/*
 * A shop banner for the arena pass subscription that shows either an activate button or, once the
 * pass is active, a checkmark with the time left. It registers itself with the EventModule when
 * built. On purchase or expiry events for the arena pass, it re-reads SubscriptionSystem and swaps
 * the content of buttonContainer through setClaimed. While the pass is active, act refreshes the
 * remaining time every frame. Its look is stacked from a shadow drawn under the background,
 * decoration tables added as children, a border, the title and button cells, and a crown added
 * last.
 */
package com.dralevia.zombieoutpost.ui.widgets.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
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
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.subs.SubscriptionExpiredEvent;
import com.dralevia.zombieoutpost.data.subs.SubscriptionPurchasedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.arena.ArenaPassDialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;

public class ArenaShopBannerWidget extends BorderedTable implements EventListener {

    protected final ILabel titleLabel;
    private final ILabel leftTimeLabel;
    private final Table checkmarkContainer;
    private final JuicyTextButton button;
    private final Container<Table> buttonContainer;
    private final Shadow outerShadow;

    public ArenaShopBannerWidget() {
        super();

        EventModule eventModule = API.get(EventModule.class);
        // Registration happens once per instance in the constructor, and the handlers below react
        // only to arena pass events.
        eventModule.registerEventListener(this);

        titleLabel = Labels.make(GameFont.STROKED_28, Color.WHITE, I18NKeys.ARENA_PREMIUM_CARD.getKey());
        titleLabel.setWrap(true);
        titleLabel.setAlignment(Align.center);

        ILabel endsInLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#9e5f25"), I18NKeys.ENDS_IN.getKey());
        leftTimeLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#9e5f25"));
        Table leftTimeTable = new Table();
        leftTimeTable.add(endsInLabel).space(10);
        leftTimeTable.add(leftTimeLabel);

        Image check = new Image(Resources.getDrawable("ui-funds-harbor-pass-check-icon"), Scaling.fit);
        Table checkCircle = new Table();
        checkCircle.setBackground(Resources.getDrawable("ui-white-circle", Color.valueOf("#00000040")));
        checkCircle.add(check).grow().pad(15);

        checkmarkContainer = new Table();
        checkmarkContainer.add(checkCircle).size(120).padBottom(10);
        checkmarkContainer.row();
        checkmarkContainer.add(leftTimeTable);

        button = new JuicyTextButton(
                OffsetButton.Style.GREEN_JUICY_50_20,
                GameFont.STROKED_28,
                I18NKeys.ACTIVATE_UPPERCASE.getKey()
        );
        button.addListener(UIUtils.getTouchdownConsumeListener());
        // Opens the arena pass dialog with a callback that disables the button and shows it as
        // disabled when that callback runs.
        button.setOnClick(() -> {
            ArenaPassDialog dlg = DialogManager.get(ArenaPassDialog.class);
            dlg.setData(() -> {
                button.disable();
                button.setVisuallyEnabled(false);
            });
            DialogManager.show(dlg);
        });

        // Holds either the activate button or the checkmark block. fill makes whichever actor is
        // set take the whole 310 by 160 cell.
        buttonContainer = new Container<>();
        buttonContainer.fill();

        setBackground(Squircle.SQUIRCLE_80.getDrawable(Color.valueOf("#ffbb4b")));

        // Decorations are added as children after the background is set and before the border, so
        // bringBorderFront runs once they already exist.
        constructDecorationLayer();

        setBorderDrawable(Resources.getDrawable("ui-squircle-stroke-65-70", Color.valueOf("#483c30")));

        bringBorderFront();

        defaults().space(30);
        // The negative top padding shifts the title 40 units up toward the crown.
        add(titleLabel).width(450).center().padTop(-40);
        row();
        add(buttonContainer).width(310).height(160);

        outerShadow = new Shadow(this, Resources.getDrawable("ui-funds-header-shadow", Color.valueOf("#00000080")), 67, 14);

        Image crown = new Image(Resources.getDrawable("ui-funds-crown"));
        Table crownTable = new Table();
        crownTable.setFillParent(true);
        // The crown table fills the banner and is added last, so the crown draws above the other
        // children. Moving it 103 units up from its top-aligned spot puts 103 of its 142 units of
        // height above the banner's top edge.
        crownTable.add(crown).size(242, 142).expand().top().padTop(-103);

        addActor(crownTable);
    }

    private void updateSubscriptionEndTimer() {
        SubscriptionSystem subscriptionSystem = API.get(SubscriptionSystem.class);
        // Formats the seconds left on the arena pass through MiscUtils.formatSeconds and writes
        // the result into the label next to "ends in".
        int secondsLeft = subscriptionSystem.getSecondsLeft(Subscription.ARENA_PASS);
        String timeString = MiscUtils.formatSeconds(secondsLeft).toString();
        leftTimeLabel.setText(timeString);
    }

    public void setClaimed(boolean claimed) {
        if (claimed) {
            // The timer is refreshed immediately, so the checkmark never appears with a stale or
            // empty time before the next act.
            updateSubscriptionEndTimer();
            buttonContainer.setActor(checkmarkContainer);

        } else {
            buttonContainer.setActor(button);
        }
    }

    protected void constructDecorationLayer() {
        Image leftUpper = new Image(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#f6a73b")));
        Image leftMiddle = new Image(Squircle.SQUIRCLE_15.getDrawable(Color.valueOf("#f6a73b")));
        Image leftLower = new Image(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#f6a73b")));

        Table left = new Table();
        left.left();
        // Three orange squircle bars on the left and two on the right, spread vertically by
        // expandY, decorate the banner's sides behind the content.
        left.add(leftUpper).width(100).padLeft(-5).padTop(30);
        left.row();
        left.add(leftMiddle).width(70).padLeft(60).expandY().top().padTop(20);
        left.row();
        left.add(leftLower).width(100).padLeft(55).padBottom(20);

        Image rightUpper = new Image(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#f6a73b")));
        Image rightLower = new Image(Squircle.SQUIRCLE_15.getDrawable(Color.valueOf("#f6a73b")));

        Table right = new Table();
        right.right().defaults().expandY();
        right.add(rightUpper).width(100).padRight(5).padTop(40);
        right.row();
        right.add(rightLower).width(70).padRight(60);

        Table decoration = new Table();
        decoration.setFillParent(true);
        decoration.padBottom(40);
        decoration.defaults().growY().expandX();
        decoration.add(left).left();
        decoration.add(right).right();

        addActor(decoration);

        Image upper = new Image(Resources.getDrawable("ui-squircle-65-up", Color.valueOf("#ffffff50")));
        Image lower = new Image(Resources.getDrawable("ui-funds-header-down", Color.valueOf("#00000040")));

        Table inner = new Table();
        inner.setFillParent(true);
        // A translucent white band, 75 units tall, runs along the top, and a translucent dark
        // shape fills the bottom.
        inner.add(upper).growX().height(75).padTop(10).expandY().top();
        inner.row();
        inner.add(lower).growX().expandY().bottom();

        addActor(inner);
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        // The shadow is drawn before the background, so it sits under the banner.
        outerShadow.drawShadow(batch, parentAlpha, x, y);
        super.drawBackground(batch, parentAlpha, x, y);
    }

    public void setData() {
        // Matches the content to the current subscription state, independently of the events
        // below.
        setClaimed(SubscriptionSystem.isActive(Subscription.ARENA_PASS));
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Refreshes the countdown every frame while the pass is active. Once the pass is no longer
        // active this stops, and an expiry event for the pass restores the button.
        if (SubscriptionSystem.isActive(Subscription.ARENA_PASS)) {
            updateSubscriptionEndTimer();
        }
    }

    @EventHandler
    public void onSubscriptionPurchased(SubscriptionPurchasedEvent event) {
        // Both handlers re-read isActive rather than relying on the event alone, so the content
        // follows the subscription system's current state.
        if (event.getSubscription() == Subscription.ARENA_PASS) {
            setClaimed(SubscriptionSystem.isActive(Subscription.ARENA_PASS));
        }
    }

    @EventHandler
    public void onSubscriptionExpired(SubscriptionExpiredEvent event) {
        if (event.getSubscription() == Subscription.ARENA_PASS) {
            setClaimed(SubscriptionSystem.isActive(Subscription.ARENA_PASS));
        }
    }
}
