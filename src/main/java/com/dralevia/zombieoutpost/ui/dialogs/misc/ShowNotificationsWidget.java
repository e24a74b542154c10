/*
 * Shows a startup popup that asks the player to allow push notifications. It pairs a text list of
 * notification reasons with a looping spine animation. shouldPopup decides whether it appears. It
 * requires that permission was not yet requested, that the save's notification setting is on, that
 * the player is at global level 6 or higher, and that the spinner tutorial is not in progress. The
 * two buttons record the choice in save data. "Later" turns the setting off. "Yes" fires an accept
 * event, asks the platform for permission and marks the request in player data. The small close
 * button only hides the dialog.
 */
package com.dralevia.zombieoutpost.ui.dialogs.misc;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.aq.PushNotificationDialogEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.SpinnerTutorial;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.dialogs.IStartupPopupDialog;

public class ShowNotificationsWidget extends ADialog implements IStartupPopupDialog {

    /**
     * shouldPopup returns false for any global level below this value.
     */
    private static final int MIN_GLOBAL_LEVEL_TO_SHOW = 6;

    @Override
    protected void constructContent(Table root) {

        Label bodyText = Labels.make(FontSize.SIZE_40, FontType.BOLD, ColorLibrary.SEALSKIN.getColor(), I18NKeys.GET_NOTIFIED_WHEN.getKey());
        bodyText.setWrap(true);
        SpineActor spineActor = new SpineActor();
        spineActor.setFromAssetRepository("ui-allow-notification");
        spineActor.playAnimation("animation");
        spineActor.setSpineScale(0.85f, -113f, -158f);
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        Label infoOne = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.GRAY_MID.getColor(), I18NKeys.SHOVELS_READY.getKey());
        infoOne.setWrap(true);
        Label infoTwo = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.GRAY_MID.getColor(), I18NKeys.NEW_EVENTS_AVAILABLE.getKey());
        infoTwo.setWrap(true);
        Label infoThree = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.GRAY_MID.getColor(), I18NKeys.RESOURCES_COLLECTABLE.getKey());
        infoThree.setWrap(true);
        Label infoFour = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.GRAY_MID.getColor(), I18NKeys.SUBSCRIPTION_CLAIMABLE.getKey());
        infoFour.setWrap(true);

        Table quoteContainer = new Table();
        // A tinted single-pixel drawable, stretched as the info panel's background.
        Drawable background = Resources.getDrawable("ui-white-pixel", ColorLibrary.TEA.getColor());
        quoteContainer.setBackground(background);

        Table contentRightTable = new Table();
        contentRightTable.defaults().expandX().left().padLeft(37);
        contentRightTable.add(infoOne).padTop(52).width(850);
        contentRightTable.row();
        contentRightTable.add(infoTwo).padTop(19).width(850);
        contentRightTable.row();
        contentRightTable.add(infoThree).padTop(19).width(850);
        contentRightTable.row();
        contentRightTable.add(infoFour).padTop(19).padBottom(52).width(850);
        // The reason list sits on the left and fills the panel's height. The animation takes the
        // remaining space to its right.
        quoteContainer.add(contentRightTable).growY();
        quoteContainer.add(spineActor).expand();

        TextOffsetButton laterButton = new TextOffsetButton(OffsetButton.Style.RED_BRIGHTER, GameFont.BOLD_40, I18NKeys.LATER.getKey());
        laterButton.setOffset(40);
        // "Later" turns off the notification setting in save data without asking the platform.
        laterButton.setOnClick(() -> {
            API.get(SaveData.class).setNotificationsEnabled(false);
            hide();
        });

        TextOffsetButton agreeButton = new TextOffsetButton(OffsetButton.Style.GREEN_BIG, GameFont.BOLD_40, I18NKeys.YES_EXCLAMATION.getKey());
        agreeButton.setOffset(40);
        agreeButton.setTextColorAsBackground();
        agreeButton.setOnClick(() -> {
            // The accept event fires and the dialog hides before the platform permission request.
            // The permission flag is then set on the player data.
            PushNotificationDialogEvent.fire("accept");
            hide();
            API.get(PlatformUtils.class).PushNotificationHandler().askForNotificationPermission();
            API.get(ASaveData.class).get().permissionRequested = true;
        });

        Table buttonTable = new Table();
        buttonTable.add(laterButton).expandX().left().size(444, 207);
        buttonTable.add(agreeButton).expandX().right().width(444).spaceLeft(138).size(462, 207);

        root.padTop(40);
        root.add(bodyText).expandX().left().padLeft(60).width(1300);
        root.row();
        root.add(quoteContainer).padTop(34).expandX().width(1380);
        root.row();
        root.add(buttonTable).expandX().padTop(48).padBottom(65);

        // Setting z-index 0 makes the spine actor the first child of quoteContainer, so it is
        // drawn beneath the reason list. Because it was added after the list, it would otherwise
        // be drawn on top.
        spineActor.setZIndex(0);
    }

    @Override
    protected void initCloseButton() {
        // Unlike "Later", closing only hides the dialog and leaves the save data unchanged.
        closeButton = WidgetLibrary.CLOSE_BUTTON_SMALL();
        closeButton.setOnClick(this::hide);
    }

    @Override
    public void show() {
        // The "show" event is fired on every show, before the base dialog displays.
        PushNotificationDialogEvent.fire("show");
        super.show();
    }

    @Override
    protected void constructTitleSegment(Table root) {
        // Replaces the default title with a centered label that wraps within 600 units and has 50
        // units of padding.
        titleLabel = Labels.make(getTitleFont(), getTitleFontColor());
        titleLabel.setAlignment(Align.center);
        titleLabel.setWrap(true);
        titleLabel.setText(getDialogTitle());
        root.add(titleLabel).pad(50).width(600);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DIALOG_TITLE_SHOW_NOTIFICATION.getKey();
    }

    @Override
    public boolean shouldPopup() {
        // The checks return false at the first failure. For example, a player at level 5 is
        // rejected at the level check, before the tutorial is looked at.
        SaveData saveData = API.get(SaveData.class);
        if (saveData.isPermissionRequested()) return false;
        if (!saveData.isNotificationOn()) return false;
        PlayerData playerData = saveData.get();
        if (playerData.globalLevel < MIN_GLOBAL_LEVEL_TO_SHOW) return false;

        TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
        // The popup is allowed if the spinner tutorial was never started or is already completed.
        // It is blocked only while the tutorial is started but unfinished.
        return !tutorialFeatureManager.isTutorialStarted(SpinnerTutorial.class) || tutorialFeatureManager.isTutorialCompleted(SpinnerTutorial.class);
    }
}
