/*
 * Shows a vertical menu of four buttons (account, inbox, settings and support) as toast content.
 * Each button runs its action through execute, which then hides the toast. Three of the buttons
 * are registered with the notifications manager under their matching providers. The toast system
 * calls onShow and onHide, which fade in a dark backdrop behind the popup and then remove it.
 */
package com.dralevia.zombieoutpost.ui.dialogs.misc;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.AuthManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.burger.AccountNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.burger.InboxNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.burger.SupportNotificationProvider;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.buttons.EasyIconTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.InboxDialog;
import com.dralevia.zombieoutpost.ui.dialogs.SettingsDialog;
import com.dralevia.zombieoutpost.ui.dialogs.account.AccountDetailsDialog;
import com.dralevia.zombieoutpost.ui.dialogs.account.LogInDialog;
import com.dralevia.zombieoutpost.ui.widgets.IToastContent;

public class BurgerPopup extends Table implements IToastContent {

    public BurgerPopup() {
        build();
    }

    private void build() {
        Table buttonHolder = new Table();

        EasyIconTextButton accountButton = makeButton(buttonHolder, I18NKeys.ACCOUNT.getKey(), "ui-icon-account");
        // In debug mode the account details dialog always opens; otherwise anonymous players get
        // the log-in dialog instead.
        accountButton.setOnClick(() -> {
           execute(() -> {
               if(!EngineGlobal.isDebugMode() && AuthManager.isAnon()) {
                   DialogManager.show(LogInDialog.class);
               } else {
                   DialogManager.show(AccountDetailsDialog.class);
               }
           });
        });

        EasyIconTextButton mailButton = makeButton(buttonHolder, I18NKeys.MAIL_INBOX.getKey(), "ui-icon-inbox");

        mailButton.setOnClick(() -> {
            execute(() -> DialogManager.show(InboxDialog.class));
        });

        makeButton(buttonHolder, I18NKeys.DIALOG_TITLE_SETTINGS.getKey(), "ui-icon-settings").setOnClick(() -> {
            execute(() -> DialogManager.show(SettingsDialog.class));
        });

        EasyIconTextButton supportButton = makeButton(buttonHolder, I18NKeys.SUPPORT.getKey(), "ui-icon-support");
        supportButton.setOnClick(() -> {
            execute(() -> API.get(PlatformUtils.class).Support().showSupportService());
        });

        // The padding around the holder sits outside the per-button padding that makeButton adds.
        add(buttonHolder).grow()
                .padTop(40).padBottom(20)
                .padLeft(20).padRight(20);

        // The settings button is the one button not registered here, so it is not tied to any
        // notification provider.
        NotificationsManager.registerButton(InboxNotificationProvider.class, mailButton);
        NotificationsManager.registerButton(SupportNotificationProvider.class, supportButton);
        NotificationsManager.registerButton(AccountNotificationProvider.class, accountButton);
    }

    /**
     * The job runs before the toast is hidden, so a dialog opened by the job is already showing
     * when the popup goes away.
     */
    private void execute(Runnable job) {
        job.run();
        ToastSystem.getInstance().hideToast();
    }

    /**
     * Adds the button to the holder and then ends the row, so buttons stack vertically in the
     * order they are made. Each button is at least 450 wide and 150 high, with its label
     * right-aligned next to the icon.
     */
    private EasyIconTextButton makeButton(Table holderTable, String text, String icon) {
        EasyIconTextButton textButton = EasyIconTextButton.ICON_TEXT_HORIZONTAL(OffsetButton.Style.BLUE_SQUARE_SMALL_BOLD, GameFont.BOLD_28, text, Resources.getDrawable(icon));

        holderTable.add(textButton).minWidth(450).height(150).pad(20).padTop(0).growX();
        textButton.getLabelCell().padRight(20).grow();
        textButton.getImgCell().padLeft(20);
        textButton.getLabel().setAlignment(Align.right);

        holderTable.row();

        return textButton;
    }

    @Override
    public void onShow() {
        Table toastBg = ToastSystem.getInstance().getToastBackground();
        toastBg.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#000000bb")));
        // Alpha is reset to 0 and any running actions are cleared before the fade, so a quick
        // reopen restarts a 0.03-second fade from fully transparent.
        toastBg.getColor().a = 0;
        toastBg.clearActions();
        toastBg.addAction(CustomActions.fadeIn(0.03f));
    }

    @Override
    public void onHide() {
        Table toastBg = ToastSystem.getInstance().getToastBackground();
        // The cast picks Table's Drawable overload of setBackground, so null removes the backdrop
        // instead of being read as a null style name.
        toastBg.setBackground((Drawable) null);
    }
}
