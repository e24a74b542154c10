/*
 * A scene2d table row that offers a free claim of one custom currency: its icon on the left, a
 * status label and progress bar in the middle, and a claim button on the right. Each frame, act
 * polls FreeCurrencyClaimSystem to fill the bar and show the countdown, while refresh sets the
 * button's enabled state, the status text and the amount from the same system. A click runs claim,
 * which records the claim, refreshes, may save and update the claim-all notification, flies
 * currency icons to the glossary widget and asks FreeStuffDialog to re-check its claim-all button.
 * The constructor does not call refresh, so button state and amount keep their defaults until
 * refresh runs.
 */
package com.dralevia.zombieoutpost.ui.widgets.cost;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.data.UserPreferences;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.freestuff.FreeStuffClaimAllNotificationProvider;
import com.dralevia.zombieoutpost.logic.offers.FreeCurrencyClaimSystem;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.misc.FreeStuffDialog;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.widgets.CurrencyGlossaryWidget;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBarWithBorder;

import java.util.Locale;

public class CurrencyFreeClaimWidget extends Table {

    private final CustomCurrency type;
    private final ILabel statusLabel;
    private final ProgressBarWithBorder progressBar;
    private final TextOffsetButton claimButton;

    public CurrencyFreeClaimWidget(CustomCurrency type) {
        this.type = type;

        // elements
        Image currencyImage = new Image(this.type.getDrawable(), Scaling.fit);
        this.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#c2b8b0")));
        this.pad(20, 20, 20, 20);

        // TITLE
        ILabel titleLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#453d3c"));
        CharSequence title = API.get(Localization.class).getTranslatedKey(this.type.getTitle());
        Locale locale = API.get(UserPreferences.class).getUserPrefData().getUserSelectedLanguage().getLocale();
        // Upper-cases with the user's chosen locale so that language-specific casing rules apply
        // to the title.
        titleLabel.setText(title.toString().toUpperCase(locale));
        // END TITLE

        // status label
        this.statusLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#453d3c"), I18NKeys.READY_TO_CLAIM_EXCLAIM.getKey());
        this.statusLabel.setAlignment(Align.center);

        // progress bar
        this.progressBar = new ProgressBarWithBorder("ui/ui-white-squircle-16", "ui/ui-white-squircle-16", "ui/ui-white-squircle-border-16", Color.valueOf("6b6b6b"),
                Color.valueOf("43a6f2"), Color.valueOf("404040"));
        // With a maximum of 1, act can pass the elapsed fraction of the timer straight in as the
        // progress.
        this.progressBar.setMaxProgress(1);

        // assemble everything

        // top: image
        Table topTable = new Table();
        topTable.add(currencyImage).left().expandX();

        // bot: information
        Table botTable = new Table();
        botTable.add(this.statusLabel).left().expandX();
        botTable.row();
        botTable.add(this.progressBar).growX().height(40).padRight(15);

        Table subTable = new Table();
        subTable.defaults().expandY();
        subTable.row();
        subTable.add(botTable).growX().bottom().padBottom(10);

        // The badge follows the button state: hidden while disabled, shown while enabled.
        // notificationWidget stays null until addNotificationWidget runs below, so the null checks
        // cover enable or disable calls made before that.
        this.claimButton = new TextOffsetButton(true, OffsetButton.Style.GREEN_PASTEL_35_25_8_30, GameFont.BOLD_24, I18NKeys.CLAIM_PLUS.getKey()) {
            @Override
            public void disable() {
                super.disable();
                if (this.notificationWidget != null) {
                    this.notificationWidget.setVisible(false);
                }
            }

            @Override
            public void enable() {
                super.enable();
                if (this.notificationWidget != null) {
                    this.notificationWidget.setVisible(true);
                }
            }
        };

        this.claimButton.setOnClick(() -> {
            // Button clicks always save and update the claim-all notification; other callers of
            // claim may skip either.
            this.claim(true, true);
        });

        this.claimButton.wrapText(170, Align.center);
        this.claimButton.getLabelCell().height(40);
        this.claimButton.setEnabledLabelColor(ColorLibrary.GRAY_ASPARAGUS.getColor());

        this.claimButton.addNotificationWidget(new NotificationWidget());
        NotificationWidget notificationWidget = this.claimButton.getNotificationWidget();
        notificationWidget.setPriority(INotificationProvider.Priority.PURPLE);
        claimButton.setNotificationAlignment(Align.topRight);

        // add all the sub tables...
        this.defaults().spaceLeft(5);
        this.add(topTable).width(130);
        this.add(subTable).grow().padLeft(15);
        this.add(this.claimButton).size(250, 160);
    }

    private void flyout() {
        CurrencyGlossaryWidget glossaryWidget = GameUI.getCurrentCurrencyContainer().getGlossaryWidget();
        FlyOutCurrency.execute(type.getDrawable(), claimButton, glossaryWidget, 5, 60);
    }

    private void setClaimButtonAmount(int amount) {
        // Fills the amount into the button's localized claim text.
        this.claimButton.getLabel().format(amount);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        FreeCurrencyClaimSystem freeClaimSystem = API.get(FreeCurrencyClaimSystem.class);

        // When claimable, only the bar is filled here; refresh sets the status text.
        if (freeClaimSystem.canClaim(this.type)) {
            this.progressBar.setCurrentProgress(this.progressBar.getMaxProgress());
        } else {
            // The timer duration is in milliseconds and is turned into whole seconds to match
            // getSecondsRemaining. For example, a duration of 3,600,000 ms gives 3600 s, and with
            // 900 s left the bar shows 1 - 900/3600 = 0.75.
            long durationSeconds = freeClaimSystem.getTimerData(type).getDuration() / 1000;
            float secondsRemaining = freeClaimSystem.getSecondsRemaining(type);
            // Fractional seconds are cut off by the int cast before formatting.
            this.statusLabel.format(MiscUtils.formatSeconds((int) secondsRemaining));
            this.progressBar.setCurrentProgress(1 - (secondsRemaining / durationSeconds));
        }
    }

    public void claim(boolean save, boolean updateNotification) {
        // The claim is recorded before refresh so that refresh sees the new state and disables the
        // button.
        API.get(FreeCurrencyClaimSystem.class).onClaim(type);
        refresh();

        if (save) {
            API.get(SaveData.class).save();
        }

        if (updateNotification) {
            NotificationsManager.updateNotificationState(FreeStuffClaimAllNotificationProvider.class);
        }
        // Plays five currency icons flying from the claim button to the glossary widget of the
        // current currency container.
        flyout();

        GameUI.getDialog(FreeStuffDialog.class).reEvaluateClaimAllButton();
    }

    public CustomCurrency getType() {
        return type;
    }

    public void refresh() {
        FreeCurrencyClaimSystem freeCurrencyClaimSystem = API.get(FreeCurrencyClaimSystem.class);
        boolean isReady = freeCurrencyClaimSystem.canClaim(this.type);

        // The background is set again on each refresh, with the same colour as in the constructor.
        this.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#c2b8b0")));

        if (isReady) {
            this.claimButton.enable();
            this.statusLabel.setText(I18NKeys.READY_TO_CLAIM_EXCLAIM.getKey());
        } else {
            this.claimButton.disable();
            this.statusLabel.setText(I18NKeys.CLAIM_IN_X.getKey());
        }

        // The amount is looked up from the system's data keyed by this currency type.
        int amount = freeCurrencyClaimSystem.getData().get(type).getAmount();

        this.setClaimButtonAmount(amount);
    }
}
