/*
 * Congratulates the player after a streak day is claimed. setDay looks up that week and day's
 * rewards in DailyStreakManager and lays them out with setRewards. It fires an appear event on
 * show. The notify button requests push-notification permission, records in save data that it was
 * requested, hides the dialog and fires a click event. The "maybe later" button is added only when
 * the remote config flag is true. setDay and setRewards use fields that constructContent creates,
 * so they need the content to be built first.
 */
package com.dralevia.zombieoutpost.ui.dialogs.streak;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.events.DailyRewardDialogEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.DailyStreakManager;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.VerticalIconTextWidget;

public class DailyStreakNotificationDialog extends ADialog {

    /**
     * The text is set in setDay, which formats the localized key with the day number.
     */
    private ILabel dayClaimLabel;
    /**
     * Rebuilt on every setRewards call, with one icon-and-count widget per reward.
     */
    private Table rewardsContainer;

    @Override
    public void show() {
        super.show();
        DailyRewardDialogEvent.fireAppear();
    }

    @Override
    protected void constructContent(Table table) {
        dayClaimLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD);
        dayClaimLabel.setAlignment(Align.center);
        dayClaimLabel.setWrap(true);

        rewardsContainer = new Table();
        rewardsContainer.bottom();
        rewardsContainer.defaults().bottom().space(30);

        ILabel comeBackInfoLabel = Labels.make(GameFont.BOLD_36, ColorLibrary.CYAN_AZURE.getColor(), I18NKeys.COME_BACK_INFO.getKey());
        comeBackInfoLabel.setAlignment(Align.center);
        comeBackInfoLabel.setWrap(true);

        TextOffsetButton notifyButton = new TextOffsetButton(OffsetButton.Style.BLUE_BIG, GameFont.BOLD_36, I18NKeys.NOTIFY_ME_TOMORROW.getKey());

        TextOffsetButton cancelButton = new TextOffsetButton(OffsetButton.Style.WHITE_GRAY_35_30, GameFont.BOLD_36, I18NKeys.MAYBE_LATER.getKey());
        cancelButton.setEnabledLabelColor(ColorLibrary.BASIC_BTN_STROKE.getColor());

        notifyButton.setOnClick(() -> {
            API.get(PlatformUtils.class).PushNotificationHandler().askForNotificationPermission();
            // The flag is set right after the request, whatever the player answers.
            API.get(ASaveData.class).get().permissionRequested = true;

            hide();
            DailyRewardDialogEvent.fireClick();
        });

        // "Maybe later" only hides the dialog and fires no click event.
        cancelButton.setOnClick(this::hide);

        table.pad(100, 131, 71, 131);
        table.add(dayClaimLabel).width(800);
        table.row();
        table.add(rewardsContainer).spaceTop(60);
        table.row();
        table.add(comeBackInfoLabel).width(630).spaceTop(80);
        table.row();
        table.add(notifyButton).minWidth(810).height(180).spaceTop(27);
        table.row();
        // The cancel button is always built but added only when this remote config boolean is
        // true; otherwise the notify button is the last row.
        if (API.get(PlatformUtils.class).Firebase().getRCBoolean("streak_notification_later_btn")) {
            table.add(cancelButton).minWidth(645).height(180).spaceTop(51);
        }
    }

    @Override
    protected void constructTitleSegment(Table table) {
        super.constructTitleSegment(table);
        // The background is applied after the base build, so this blue-gray top squircle is what
        // the title segment ends up with.
        table.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(ColorLibrary.BLUE_GRAY.getColor()));
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.CONGRAGULATIONS_UPPERCASE_EXCLAIM.getKey();
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    @Override
    protected void initCloseButton() {
        // The small close button replaces the base one and just hides the dialog.
        super.closeButton = WidgetLibrary.CLOSE_BUTTON_SMALL();
        closeButton.setOnClick(this::hide);
    }

    public void setDay(int week, int day) {
        dayClaimLabel.setText(I18NKeys.YOU_CLAIMED_DAY_N_REWARD.getKey());
        // The day number fills the placeholder in the localized text set on the line above.
        dayClaimLabel.format(day);

        RewardPayload reward = API.get(DailyStreakManager.class).getDailyReward(week, day);
        setRewards(reward);
    }

    /**
     * Clearing first means repeated calls replace the shown rewards instead of appending to them,
     * and an empty reward list leaves the container empty.
     */
    public void setRewards(RewardPayload payload) {
        rewardsContainer.clearChildren();
        Array<ARewardPayload> rewards = payload.getRewards();

        for (ARewardPayload reward : rewards) {
            Drawable icon = reward.getIcon();
            CharSequence text = reward.getCountText();
            // HCPayload rewards get a 200-wide widget and all others 240; for example, an
            // HCPayload followed by another reward lays out as 200 then 240.
            float width = reward instanceof HCPayload? 200: 240;
            VerticalIconTextWidget w = VerticalIconTextWidget.MAKE(FontSize.SIZE_50, ColorLibrary.GRANITE_GRAY.getColor(), width, 0);
            w.setIconDrawable(icon);
            w.setText(text.toString());
            rewardsContainer.add(w);
        }
    }
}
