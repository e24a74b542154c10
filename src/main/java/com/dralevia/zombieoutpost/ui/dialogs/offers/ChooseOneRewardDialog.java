/*
 * Shows a grid of reward slots, three per row, and lets the player pick one by touching it.
 * Touching a slot highlights it and enables the choose button. Pressing choose passes a one-reward
 * payload and the slot's position to SandwichOfferPage, then hides the dialog. Selection lives
 * only in currentSelected, and hide clears it so the button starts disabled on the next show.
 * setRewards relies on widgetsTable and rewardWidgets, which constructContent creates.
 */
package com.dralevia.zombieoutpost.ui.dialogs.offers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.pages.SandwichOfferPage;

public class ChooseOneRewardDialog extends ADialog {

    private Table widgetsTable;
    /**
     * Cleared and refilled by setRewards, so it holds the slot widgets for the latest reward list
     * in list order.
     */
    private Array<SingleRewardWidget> rewardWidgets;
    /**
     * Reused on every click: it is emptied and given only the chosen reward, so SandwichOfferPage
     * always receives this same instance.
     */
    private RewardPayload rewardPayload = new RewardPayload();
    private TextOffsetButton chooseButton;
    /**
     * Null before any touch and after hide; reEvaluateClaimButton disables the choose button while
     * it is null.
     */
    private SingleRewardWidget currentSelected;

    public ChooseOneRewardDialog() {
        super();

        initDialogBorder();
    }

    @Override
    protected void constructContent(Table content) {
        rewardWidgets = new Array<>();

        chooseButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_36, I18NKeys.CHOOSE.getKey());
        chooseButton.setEnabledLabelColor(Color.valueOf("#5e8b4a"));

        content.pad(10, 50, 45, 50);

        widgetsTable = new Table();
        widgetsTable.defaults().space(51);
        content.add(widgetsTable);
        content.row();
        content.add(chooseButton).height(203).minWidth(460).spaceTop(42);

        // No slot is selected yet, so this leaves the button disabled.
        reEvaluateClaimButton();

        chooseButton.setOnClick(() -> {
            // Clearing first keeps the payload at exactly one reward, the selected slot's.
            rewardPayload.getRewards().clear();
            rewardPayload.getRewards().add(currentSelected.getRewardPayload());
            // The index is the slot's position in the reward list given to setRewards, so the
            // fifth reward reports 4.
            PageManager.get(SandwichOfferPage.class).setSelectedReward(rewardPayload, currentSelected.getIndex());
            hide();
        });
    }

    public void setRewards(RewardPayload rewardPayload) {
        // Drops the previous list's slots so that rewards from an earlier call do not remain in
        // the grid.
        widgetsTable.clearChildren();
        rewardWidgets.clear();

        for(int i = 0; i < rewardPayload.getRewards().size; i++) {
            ARewardPayload reward = rewardPayload.getRewards().get(i);

            // This starts a new row before indices 3, 6, 9 and so on. Seven rewards therefore give
            // rows of 3, 3 and 1; index 0 is excluded so the first row is not empty.
            if(i % 3 == 0 && i != 0) {
                widgetsTable.row();
            }

            SingleRewardWidget widget;

            if(i >= rewardWidgets.size) {
                // The widget keeps i for its whole life, and its touch-down selects it.
                widget = new SingleRewardWidget(i);
                rewardWidgets.add(widget);
                widget.setOnTouchDown(() -> {
                    select(widget);
                });
            } else {
                widget = rewardWidgets.get(i);
            }

            // Overwrites the title, icon and count text shown by the slot.
            widget.setReward(reward);

            widgetsTable.add(widget).size(383, 469);
        }
    }

    private void select(SingleRewardWidget widget) {
        // Un-highlighting the previous slot keeps a single green slot. Touching the selected slot
        // again deselects it and then selects it again, so it stays highlighted.
        if(currentSelected != null) {
            currentSelected.deselectVisually();
        }

        widget.selectVisually();


        currentSelected = widget;

        reEvaluateClaimButton();
    }

    private void reEvaluateClaimButton() {
        if(currentSelected != null) {
            chooseButton.enable();
        } else {
            chooseButton.disable();
        }
    }

    @Override
    public void show() {
        super.show();
        // hide cleared the selection, so the button is re-evaluated and is disabled again on
        // reopening.
        reEvaluateClaimButton();
    }

    @Override
    public void hide() {
        super.hide();
        // Forgetting the selection makes the next choose press impossible until a slot is touched.
        currentSelected = null;
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.CHOOSE_ONE_REWARD.getKey();
    }

    /**
     * One slot: a wrapped title, the reward icon, an "x"-prefixed count and a check-mark image
     * that is empty until the slot is selected. The index is fixed when the slot is created.
     */
    private static class SingleRewardWidget extends PressableTable {
        private final ILabel headerLabel;
        private final Image icon;
        private final Image checkMarkIcon;
        private final ILabel countLabel;
        private ARewardPayload rewardPayload;
        private int index;

        public ARewardPayload getRewardPayload() {
            return rewardPayload;
        }

        public int getIndex() {
            return index;
        }

        SingleRewardWidget(int selectionIndex) {
            this.index = selectionIndex;
            setBackground(Resources.getDrawable("ui/icons/ui-sandwich-slot"));

            headerLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#48403d"));
            headerLabel.setAlignment(Align.center);
            headerLabel.setWrap(true);

            icon = new Image();
            icon.setScaling(Scaling.fit);
            checkMarkIcon = new Image();
            checkMarkIcon.setScaling(Scaling.fit);

            countLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());

            top().padBottom(10).padTop(20).defaults();

            add(headerLabel).width(345);
            row();
            add(icon).size(138, 129).expand().spaceTop(10);
            row();
            add(countLabel).spaceTop(5);
            row();

            // The check-mark cell has a fixed size of 110 even when it has no drawable, so
            // selecting a slot does not change its layout.
            add(checkMarkIcon).size(110);
        }

        void setReward(ARewardPayload rewardPayload) {
            this.rewardPayload = rewardPayload;
            headerLabel.setText(rewardPayload.getTitle());
            icon.setDrawable(UIUtils.getBorderedDrawable(rewardPayload));
            // A count of 5 is shown as "x5".
            countLabel.setText("x" + rewardPayload.getCount());
        }

        void selectVisually() {
            // Switches to the green slot background and shows the check mark; deselectVisually
            // restores the plain slot and clears the mark.
            setBackground(Resources.getDrawable("ui/icons/ui-sandwich-green-slot"));
            checkMarkIcon.setDrawable(Resources.getDrawable("ui/ui-daily-bonus-mark"));
        }

        void deselectVisually() {
            setBackground(Resources.getDrawable("ui/icons/ui-sandwich-slot"));
            checkMarkIcon.setDrawable(null);
        }
    }
}
