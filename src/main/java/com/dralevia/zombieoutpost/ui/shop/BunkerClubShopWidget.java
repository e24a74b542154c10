/*
 * Builds the shop card for the bunker club subscription. The card has a pattern row with a title
 * and an info button laid over it, an animated spine area below it, and a join button overlaid at
 * the bottom right. The info and join buttons both open the same purchase dialog. When a
 * subscription purchase completes, the event handler hands control back to the base shop widget
 * through transactionFinished.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.billing.PurchaseSubscriptionCompleteEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.shop.AShopWidget;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.dialogs.shop.bunkerclub.BunkerClubPurchaseDialog;

public class BunkerClubShopWidget extends AShopWidget {

    /**
     * Created once in the constructor and added as a free actor of bottomContainer, so the table
     * layout does not position it.
     */
    private SpineActor spineActor;
    private final TextOffsetButton joinButton;

    public BunkerClubShopWidget() {
        setBackground(Resources.getDrawable("ui/ui-bunker-club-bg-mid"));

        IconButton infoButton = new IconButton(Resources.getDrawable("ui/ui-offer-info-icon"));
        infoButton.setOnClick(() -> GameUI.getDialog(BunkerClubPurchaseDialog.class).show());

        ILabel textLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, Color.WHITE, I18NKeys.BUNKER_CLUB_SUBSCRIPTION.getKey());
        Table topContainer = new Table();
        // The fill-parent flag makes this table cover the whole pattern row, so the title and info
        // button sit on top of the three images.
        topContainer.padLeft(100).setFillParent(true);
        topContainer.add(textLabel).expand();
        topContainer.add(infoButton).right().padRight(26);

        Table patternContainer = new Table();
        // Each image cell gets 50 pixels of right padding, including the last one.
        patternContainer.defaults().padRight(50);
        Drawable trianglePattern = Resources.getDrawable("ui/ui-bunker-club-pattern-tab");

        Image triangleImageOne = new Image(trianglePattern, Scaling.fit);
        Image triangleImageTwo = new Image(trianglePattern, Scaling.fit);
        Image triangleImageThree = new Image(trianglePattern, Scaling.fit);

        patternContainer.add(triangleImageOne);
        patternContainer.add(triangleImageTwo);
        patternContainer.add(triangleImageThree);
        // This is added with addActor rather than add, so it is not a cell and overlays the images
        // instead of following them.
        patternContainer.addActor(topContainer);

        spineActor = new SpineActor();
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setFromAssetRepository("bunker-club");
        spineActor.playAnimation("offer");
        spineActor.setSpineScale(1, 608, -18);

        Table buttonContainer = new Table();
        joinButton = new TextOffsetButton(OffsetButton.Style.ORANGE_BIG, GameFont.BOLD_36, I18NKeys.JOIN.getKey());
        joinButton.setEnabledLabelColor(ColorLibrary.CHOCOLATE.getColor());

        buttonContainer.setFillParent(true);
        buttonContainer.add(joinButton).expand().align(Align.bottomRight).padBottom(50).padRight(45).minWidth(330);

        Table bottomContainer = new Table();
        bottomContainer.addActor(spineActor);

        add(patternContainer).expandX();
        row();
        // The fixed 387-pixel height reserves room for the spine actor, which bottomContainer's
        // cell layout does not size.
        add(bottomContainer).growX().height(387);
        // The button container also fills the widget, so the join button floats over both rows,
        // anchored bottom-right.
        addActor(buttonContainer);

        addJoinButtonListener();
    }

    /**
     * Gives the join button the same click action as the info button: showing
     * BunkerClubPurchaseDialog.
     */
    public void addJoinButtonListener() {
        joinButton.setOnClick(() -> GameUI.getDialog(BunkerClubPurchaseDialog.class).show());
    }

    /**
     * The event's contents are unused; any completed subscription purchase ends the widget's
     * pending transaction.
     */
    @EventHandler
    public void onPurchaseSubscriptionCompleteEvent(PurchaseSubscriptionCompleteEvent event) {
        transactionFinished();
    }
}
