/*
 * Builds a settings dialog with one switch per toggleable push notification and a final switch for
 * the platform's notification permission. The toggleable rows record their on state by adding or
 * removing the notification's name in the saved toggled-notifications set and saving straight
 * away. Switching one off also cancels that notification through the platform handler. Each time
 * the dialog is shown, the permission is checked asynchronously and the permission switch is set
 * to the result. That step needs the permission row that constructContent creates.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.audio.AudioController;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.pushnotifications.APushNotification;
import com.dralevia.engine.pushnotifications.APushNotificationManager;
import com.dralevia.engine.utils.IBooleanCompletion;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.widgets.SwitchWidget;

import java.util.Iterator;

public class ToggleNotificationsDialog extends ADialog {

    /**
     * Created in constructContent and read only from the permission callback in show, so show
     * relies on the content having been built first.
     */
    private PushNotificationRow pushNotifictionsRow;

    public ToggleNotificationsDialog() {
        initDialogBorder();
    }

    @Override
    protected void constructContent(Table dialog) {
        dialog.pad(0, 50, 40, 50);
        Table container = new Table();
        container.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));

        container.pad(20, 35, 20, 35);
        dialog.add(container).spaceTop(15);

        APushNotificationManager pushNotificationManager = API.get(APushNotificationManager.class);
        // The map values are walked with a raw iterator, hence the cast below; the rows appear in
        // whatever order the map's values iterator yields.
        Iterator iterator = pushNotificationManager.getPushNotificationsMap().values().iterator();
        while (iterator.hasNext()) {
            APushNotification notification = (APushNotification) iterator.next();
            // Notifications that are not toggleable get no row, so the user cannot switch them off
            // here.
            if(notification.isToggleable()) {
                container.add(new ToggleNotificationRow(notification)).spaceTop(30);
                container.row();
            }
        }

        // The permission row is added last and is never followed by row(), so it ends the
        // container.
        pushNotifictionsRow = new PushNotificationRow();
        container.add(pushNotifictionsRow).spaceTop(30);
    }

    @Override
    public void show() {
        super.show();

        PlatformUtils platformUtils = API.get(PlatformUtils.class);

        // The permission result arrives through a completion callback rather than a return value,
        // so the switch can change after the dialog is already on screen.
        platformUtils.PushNotificationHandler().checkNotificationPermissionWithCompletion(new IBooleanCompletion() {
            @Override
            public void run(final boolean value) {
                pushNotifictionsRow.setEnabled(value);
            }
        });

    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.NOTIFICATIONS.getKey();
    }

    public static class PushNotificationRow extends Table {
        private final SwitchWidget toggle;

        public PushNotificationRow() {
            this.pad(0, 0, 0, 0);
            ILabel label = Labels.make(GameFont.BOLD_36, Color.valueOf("#49403d"));

            label.setText(I18NKeys.SERVER_NOTIFICATIONS.getKey());
            label.setWrap(true);

            // Turning this switch on asks the platform for notification permission; turning it off
            // runs an empty callback and changes no state.
            toggle = new SwitchWidget(new Runnable() {
                @Override
                public void run() {
                    API.get(PlatformUtils.class).PushNotificationHandler().askForNotificationPermission();
                }
            }, new Runnable() {
                @Override
                public void run() {
                }
            });
            add(label).width(700);
            add(toggle).width(160).height(80);
        }

        /**
         * Sets the visual state only, with false as the argument in both cases; it reflects a
         * permission answer rather than a user action.
         */
        public void setEnabled(boolean value) {
            if(value) {
                toggle.switchOn(false);
            }
            else {
                toggle.switchOff(false);
            }
        }
    }

    public static class ToggleNotificationRow extends Table {

        public ToggleNotificationRow(APushNotification notification) {
            this.pad(0, 0, 0, 0);
            ILabel label = Labels.make(GameFont.BOLD_36, Color.valueOf("#49403d"));

            label.setText(notification.getRowDescription());
            label.setWrap(true);

            SaveData saveData = API.get(SaveData.class);
            SwitchWidget switchWidget = getSwitchWidget(notification, saveData);

            add(label).width(700);
            add(switchWidget).width(160).height(80);
        }

        /**
         * The first callback runs when the switch is turned on and the second when it is turned
         * off. Both play the same global audio event and save immediately, so the toggled set on
         * disk matches the switch after every change.
         */
        private static SwitchWidget getSwitchWidget(APushNotification notification, SaveData saveData) {
            SwitchWidget toggle = new SwitchWidget(() -> {
                saveData.get().getToggledNotifications().add(notification.getName());
                AudioController audioController = API.get(AudioController.class);
                audioController.postGlobalEvent(1741230132L);
                saveData.save();
            }, () -> {
                saveData.get().getToggledNotifications().remove(notification.getName());
                PlatformUtils platformUtils = API.get(PlatformUtils.class);
                // Turning a notification off also cancels it with the platform handler. Turning it
                // on only records the name and does not reschedule anything here.
                platformUtils.PushNotificationHandler().cancelNotification(notification);
                AudioController audioController = API.get(AudioController.class);
                audioController.postGlobalEvent(1741230132L);
                saveData.save();

            });

            // A notification whose name is absent from the saved set starts switched off;
            // otherwise the widget keeps its initial state.
            if(!saveData.get().getToggledNotifications().contains(notification.getName())) {
                toggle.switchOff(false);
            }
            return toggle;
        }
    }
}
