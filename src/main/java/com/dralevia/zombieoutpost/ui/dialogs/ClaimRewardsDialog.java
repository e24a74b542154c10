/*
 * Shows a dialog that lists each reward in a payload as an icon with an "x N" count, and grants
 * the whole payload when the dialog closes. constructContent builds an empty rewards container
 * above a claim button, and setRewards then fills that container and stores the payload. Every
 * call to hide, from the claim button or from any other close path, runs claimRewards.
 * claimRewards hands the stored payload to TransactionManager and then drops it. setRewards uses
 * rewardsContainer, so it needs constructContent to have run first.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;

public class ClaimRewardsDialog extends ADialog {
    private Table rewardsContainer;
    private RewardPayload rewardPayload;
    private TextOffsetButton claimButton;
    private Runnable onHide;

    public void setOnHide(Runnable onHide) {
        this.onHide = onHide;
    }

    @Override
    protected void constructContent(Table contentTable) {
        rewardsContainer = new Table();
        rewardsContainer.top();

        claimButton = new TextOffsetButton(OffsetButton.Style.BLUE_BIG, GameFont.BOLD_40, I18NKeys.CLAIM.getKey());
        // The button only hides the dialog, because granting lives in hide(), so closing the
        // dialog any other way grants the rewards too.
        claimButton.setOnClick(this::hide);

        contentTable.pad(30f, 80f, 70f, 80f).defaults().space(20f);

        // Entries
        contentTable.add(rewardsContainer).minWidth(900f).minHeight(220f).growY();
        contentTable.row();
        // Footer
        contentTable.add(claimButton);
    }

    @Override
    protected GameFont getTitleFont() {
        return GameFont.BOLD_36;
    }

    public void setRewards(RewardPayload rewardPayload) {
        this.rewardPayload = rewardPayload;
        // Removes the rows of a previous payload so that reusing the dialog does not stack old
        // rewards under the new ones.
        rewardsContainer.clear();

        for (ARewardPayload reward : rewardPayload.getRewards()) {
            Drawable icon = reward.getIcon();
            CharSequence countText = reward.getCountText();

            Image iconImage = new Image(icon, Scaling.fit);
            ILabel label = Labels.make(GameFont.BOLD_36, ColorLibrary.OUTER_SPACE.getColor());
            // A count text of "5" is shown as "x 5".
            label.setText("x " + countText);

            Table rowContent = new Table();
            rowContent.left().defaults().space(30f);
            rowContent.add(iconImage);
            rowContent.add(label);

            // Each reward gets its own row, and row() ends it so the next reward stacks below.
            rewardsContainer.add(rowContent).row();
        }
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.CLAIM_YOUR_REWARD.getKey();
    }

    @Override
    public void hide() {
        // The dialog closes first, then the stored payload is granted.
        super.hide();

        claimRewards();
    }

    private void claimRewards() {
        // The payload is cleared after granting, so a second hide without a new setRewards grants
        // nothing; each payload is claimed at most once.
        if (rewardPayload == null) return;

        rewardPayload.setSourceActor(claimButton);

        TransactionManager transactionManager = API.get(TransactionManager.class);
        // The grant is given the claim button as its source actor, and null as its second
        // argument.
        transactionManager.grantReward(rewardPayload, null);

        rewardPayload = null;

    }
}
