/*
 * Shows a confirmation before a rewarded ad, with Cancel and Watch buttons. The static show
 * fetches the instance from DialogManager, then setData stores the watch callback, resets a
 * one-shot flag, and fills the description and watch-button texts from the requester or from
 * defaults; after that DialogManager displays the dialog. watchAd runs the callback at most once
 * per setData, hiding the dialog first. hide also drops the callback, so Cancel never runs it. The
 * dialog registers itself for events when constructed and closes itself if a tickets update
 * arrives while it is shown and the saved adTickets count is above zero.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.ads.RewardedAdRequesterInterface;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TicketsCountUpdatedEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

/**
 * Confirmation dialog for optional rewarded ads.
 * Two buttons: Cancel / Watch.
 */
public class RewardedAdConfirmDialog extends AUniversalDialog implements EventListener {
    public static final String DIALOG_ID = "RewardedAdConfirmDialog";

    private ILabel descriptionLabel;
    private JuicyTextButton watchButton;

    private Runnable watchHandler;
    /**
     * Set by watchAd and cleared only by setData, so repeated Watch clicks after the first do
     * nothing until the dialog is filled again.
     */
    private boolean watchHandled;

    public RewardedAdConfirmDialog() {
        API.<EventModule>get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected void constructContent(Table table) {
        // Wrapping with a fixed 795 width keeps long descriptions inside the 1020-wide description
        // panel.
        descriptionLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor());
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.center);

        Table descriptionTable = new Table();
        descriptionTable.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#bdada2")));
        descriptionTable.add(descriptionLabel).width(795);

        Table buttonsTable = constructButtonsSegment();

        // The panel is fixed at 1020 by 420, with 150 horizontal padding on each side, whatever
        // the text length.
        table.add(descriptionTable).size(1020, 420f).pad(107, 150f, 97f, 150f);
        table.row();
        table.add(buttonsTable).growX().height(280f);
    }

    private Table constructButtonsSegment() {
        JuicyTextButton cancelButton = new JuicyTextButton(OffsetButton.Style.RED_JUICY_50_20, GameFont.STROKED_36, I18NKeys.CANCEL.getKey());
        cancelButton.setOnClick(this::hide);

        // The overridden layout puts the ad icon before the label. constructLabel must run before
        // label is added, and labelCell is set to the new cell.
        watchButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_36, I18NKeys.WATCH_AD_PLAIN.getKey()) {
            @Override
            protected void buildInner(Table table) {
                Image icon = new Image(Resources.getDrawable("ui-ads-icon"), Scaling.fit);
                constructLabel();
                table.add(icon).size(80).padLeft(25).padRight(10);
                labelCell = table.add(label).expand().center().padRight(25);
            }
        };
        watchButton.setOnClick(this::watchAd);

        Table bottomLayerTable = new Table();
        bottomLayerTable.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#c9b9ad")));
        bottomLayerTable.defaults().size(460f, 208f).space(94f);
        bottomLayerTable.add(cancelButton);
        bottomLayerTable.add(watchButton);
        return bottomLayerTable;
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.WATCH_ADS.getKey();
    }

    public static void show(RewardedAdRequesterInterface rewardedAdRequester, Runnable watchHandler) {
        // Reuses whatever instance DialogManager returns, so all state must be reset in setData
        // before each display.
        RewardedAdConfirmDialog dialog = DialogManager.get(RewardedAdConfirmDialog.class);
        dialog.setData(rewardedAdRequester, watchHandler);
        DialogManager.show(dialog);
    }

    /**
     * Clearing the callback here makes Cancel, the close paths and the ticket-update handler
     * discard it without running it.
     */
    @Override
    public void hide() {
        super.hide();
        watchHandler = null;
    }


    /**
     * Ignored while the dialog is hidden. With adTickets at 1 or more the dialog hides and the
     * pending callback is dropped; with 0 or fewer it stays open.
     */
    @EventHandler
    public void onTicketsCountUpdatedEvent(TicketsCountUpdatedEvent event) {
        if (!isShown()) return;
        ASaveData saveData = API.get(ASaveData.class);
        if (saveData.get().adTickets <= 0) {
            return;
        }

        hide();
    }

    private void setData(RewardedAdRequesterInterface rewardedAdRequester, Runnable watchHandler) {
        this.watchHandler = watchHandler;
        // Resetting the flag re-arms the Watch button for this display.
        watchHandled = false;

        descriptionLabel.setText(resolveDescriptionKey(rewardedAdRequester));
        watchButton.setText(resolveWatchButtonKey(rewardedAdRequester));
    }

    /**
     * The callback is copied to a local before hide, because hide sets watchHandler to null. It
     * runs only after the dialog has been hidden. A null handler is skipped, but the flag still
     * blocks later clicks.
     */
    private void watchAd() {
        if (watchHandled) return;

        watchHandled = true;
        Runnable handler = watchHandler;
        watchHandler = null;
        hide();

        if (handler != null) {
            handler.run();
        }
    }

    /**
     * A null requester, or a null or empty key from it, falls back to the generic reward
     * description key.
     */
    private String resolveDescriptionKey(RewardedAdRequesterInterface rewardedAdRequester) {
        if (rewardedAdRequester == null) return I18NKeys.WATCH_AD_TO_GAIN_REWARD.getKey();

        String descriptionKey = rewardedAdRequester.getRewardedAdConfirmationDescriptionKey();
        if (descriptionKey == null || descriptionKey.isEmpty()) {
            return I18NKeys.WATCH_AD_TO_GAIN_REWARD.getKey();
        }
        return descriptionKey;
    }

    /**
     * Uses the same fallback rule as the description: a null requester, or a null or empty key,
     * gives the plain watch-ad key.
     */
    private String resolveWatchButtonKey(RewardedAdRequesterInterface rewardedAdRequester) {
        if (rewardedAdRequester == null) return I18NKeys.WATCH_AD_PLAIN.getKey();

        String watchButtonKey = rewardedAdRequester.getRewardedAdConfirmationWatchButtonKey();
        if (watchButtonKey == null || watchButtonKey.isEmpty()) {
            return I18NKeys.WATCH_AD_PLAIN.getKey();
        }
        return watchButtonKey;
    }
}
