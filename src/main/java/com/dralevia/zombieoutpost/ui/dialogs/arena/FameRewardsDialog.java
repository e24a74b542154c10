/*
 * Presents a set of rewards in a grid and grants them when the claim button is pressed.
 * show(RewardPayload) stores the payload, rebuilds the grid with one tile per reward through
 * addReward, then opens the dialog. The claim handler later passes that stored payload to the
 * TransactionManager and hides the dialog, so show must run before a claim can grant anything.
 */
package com.dralevia.zombieoutpost.ui.dialogs.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public class FameRewardsDialog extends ADialog{
    private Table rewardContent;
    private RewardPayload payload;

    @Override
    protected void constructContent(Table content) {
        TextOffsetButton claimButton = new TextOffsetButton(OffsetButton.Style.GREEN_BIG, GameFont.BOLD_36, I18NKeys.MISSION_PAGE_CLAIM.getKey());
        claimButton.setOffset(37);
        claimButton.setTextColorAsBackground();
        claimButton.setOnClick(() -> {
            // The payload stays null until show(RewardPayload) has run; in that case pressing the
            // button only hides the dialog.
            if(payload != null){
                payload.setSourceActor(claimButton);
                TransactionManager transactionManager = API.get(TransactionManager.class);
                transactionManager.grantReward(payload, null);
            }
            hide();
        });

        content.pad(30, 30, 53, 30);

        Label titleHint = Labels.make(GameFont.BOLD_28, ColorLibrary.DARK_GRAY.getColor(), I18NKeys.COLLECT_LAST_CYCLE_REWARDS.getKey());
        titleHint.setAlignment(Align.center);

        rewardContent = new Table();
        rewardContent.defaults().space(20f);

        content.center();
        content.add(titleHint).row();
        // Equal min and max widths pin the reward grid to 1000 wide whatever the number of tiles.
        content.add(rewardContent).minWidth(1000f).maxWidth(1000f).pad(40f, 60f, 40f, 60f);
        content.row();
        content.add(claimButton).minWidth(258f).height(160f).padTop(42f);
    }

    public void show(RewardPayload payload) {
        this.payload = payload;
        rewardContent.clearChildren();

        for(ARewardPayload p : payload.getRewards()){
            addReward(p);
        }

        super.show();
    }

    /**
     * Builds one tile: a dark squircle holding a lighter squircle with the reward's 158-pixel
     * bordered icon and an x-count label overlaid at its bottom-right corner, so a count of 3
     * shows as x3. The local rewardContent here is the tile, while this.rewardContent is the grid
     * it is added to.
     */
    public void addReward(ARewardPayload payload){
        Table rewardWrapper = new Table();
        rewardWrapper.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#d6dce2")));

        Table rewardContent = new Table();
        rewardContent.pad(12);
        rewardContent.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#6b7985")));

        Drawable icon = UIUtils.getBorderedDrawable(payload);
        Image iconImage = new Image(icon);
        iconImage.setScaling(Scaling.fit);

        rewardContent.add(rewardWrapper);

        ILabel amountLabel = Labels.make(GameFont.STROKED_28, "x" + payload.getCount());
        Table overlay = new Table();
        overlay.setFillParent(true);
        overlay.add(amountLabel).expand().right().bottom().pad(15f);

        rewardWrapper.add(iconImage).size(158f);
        rewardWrapper.addActor(overlay);


        // Starts a new row whenever the grid already holds a multiple of five tiles, giving five
        // per row: adding the sixth reward sees 5 children, 5 % 5 is 0, so it begins row two. The
        // check also passes for the first tile, when the count is 0.
        if(this.rewardContent.getChildren().size % 5 == 0){
            this.rewardContent.row();
        }
        this.rewardContent.add(rewardContent);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.REWARDS.getKey();
    }
}
