/*
 * Shows a gift dialog that grants gems carried by deep link data. The content is a message label,
 * an animated gift, a box with the currency icon and a count, and a claim button. setGemLabel
 * fills both labels, so it must run after constructContent has created them. hide is reached from
 * both the claim and the close button. It reads the gem count from the AppsFlyer deep link data
 * and grants it through TransactionManager as a single HC reward. In the grant callback it zeroes
 * and saves that count, then closes the dialog.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.data.DeepLinkData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class PlayableRewardDialog extends ADialog {

    /**
     * Long message line, created in constructContent and rewritten by setGemLabel.
     */
    private ILabel gemLabel;
    /**
     * Number next to the gem icon; hide also passes it as the reward payload's source actor.
     */
    private ILabel gemsCountLabel;

    public PlayableRewardDialog () {
        initDialogBorder(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#c2b8b0")));
    }

    @Override
    protected void constructContent (Table content) {
        TextOffsetButton claimButton = new TextOffsetButton(OffsetButton.Style.GREEN_BIG, GameFont.BOLD_36, I18NKeys.CLAIM.getKey());
        claimButton.setTextColorAsBackground();
        claimButton.setOffset(25f);
        // Claim only hides the dialog; the grant itself happens in hide, so claiming and closing
        // lead to the same reward.
        claimButton.setOnClick(() -> {
            hide();
        });

        SpineActor giftActor = new SpineActor();
        giftActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        giftActor.setFromAssetRepository("shop-free-gems-offer");
        giftActor.playAnimation("animation");
        giftActor.setSpineScale(1, 187f, -2f);

        Table giftHolder = new Table();
        giftHolder.add(giftActor).grow();

        // Initial text, shown only until setGemLabel replaces it.
        gemLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.SONIC_SILVER.getColor(), "Here are your X gems for the playable");
        gemLabel.setAlignment(Align.center);
        gemLabel.setWrap(true);



        Table claimRow = new Table();
        // The gift keeps a fixed 404 width at the bottom left, and the button takes the remaining
        // width, pinned bottom right.
        claimRow.add(giftHolder).expandY().bottom().width(404f);
        claimRow.add(claimButton).expand().right().bottom().minWidth(299f).padRight(50f).padBottom(50f);

        Image gemImage = new Image(Currency.HC.getDrawable(), Scaling.fit);
        // Initial count, replaced by setGemLabel.
        gemsCountLabel = Labels.make(GameFont.BOLD_36, ColorLibrary.SEALSKIN.getColor(), "100");

        BorderedTable textHolder = new BorderedTable(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.TIMBERWOLF.getColor()), Squircle.SQUIRCLE_35_BORDER.getDrawable(ColorLibrary.TEA.getColor()));
        textHolder.defaults().space(5);
        textHolder.add(gemImage).size(74);
        textHolder.add(gemsCountLabel);

        content.padTop(60);
        content.add(gemLabel).width(1200f);
        content.row();
        content.add(textHolder).size(500, 160).spaceTop(50f);
        content.row();
        content.add(claimRow).growX().spaceTop(30f);

    }

    @Override
    protected void initCloseButton () {
        closeButton = WidgetLibrary.CLOSE_BUTTON_SMALL();
        // Routing the close button to hide means dismissing the dialog also grants the gems.
        closeButton.setOnClick(this::hide);
    }

    @Override
    protected void constructTitleSegment (Table segment) {
        super.constructTitleSegment(segment);
        segment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(ColorLibrary.PICTON_BLUE.getColor()));
    }

    @Override
    protected Color getTitleFontColor () {
        return ColorLibrary.WHITE.getColor();
    }

    @Override
    public void hide () {
        PlatformUtils platformUtils = API.get(PlatformUtils.class);

        DeepLinkData deepLinkData = platformUtils.AppsFlyer().getDeepLinkData();

        // The granted amount is read here at hide time, not taken from the value last passed to
        // setGemLabel.
        int gemsCount = deepLinkData.getGemsToGive();

        RewardPayload payload = new RewardPayload();

        HCPayload hcPayload = new HCPayload(gemsCount);
        payload.getRewards().add(hcPayload);
        payload.setOrigin("playable_reward");
        payload.setOriginType("playable");
        payload.setSourceActor(gemsCountLabel);

        // The callback sets the stored count to zero and saves it, so a later read of the deep
        // link data yields zero gems instead of the same count again.
        API.get(TransactionManager.class).grantReward(payload, () -> {
            deepLinkData.setGemsToGive(0);

            platformUtils.AppsFlyer().saveDeepLinkData();
        });


        // Closing happens right after grantReward returns, without waiting for its callback.
        super.hide();
    }

    @Override
    protected String getDialogTitle () {
        return I18NKeys.GIVEAWAY.getKey();
    }

    /**
     * Both labels show the same number; for example, 25 gives the message with 25 and the count
     * label "25".
     */
    public void setGemLabel (int gemsCountText) {
        gemLabel.setText("Here are your " + gemsCountText + " gems from the playable");
        gemsCountLabel.setText(gemsCountText + "");
    }
}
