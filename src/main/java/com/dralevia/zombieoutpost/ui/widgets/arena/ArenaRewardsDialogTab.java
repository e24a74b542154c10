/*
 * A clickable tab that shows a centered localized label, keeps a hidden small amount widget, and
 * runs a caller-supplied callback on every click. The owner calls selected() or deselect() to swap
 * the rounded-top background color. As a notification container, it places a badge near its
 * top-right corner when the badge is added, and again each time the tab is resized.
 */
package com.dralevia.zombieoutpost.ui.widgets.arena;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationContainer;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.zombieoutpost.ui.widgets.AmountWidget;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

public class ArenaRewardsDialogTab extends PressableTable implements INotificationContainer {

    private final Runnable onSelected;
    private final ILabel rarityLabel;
    private final AmountWidget amountWidget;
    private NotificationWidget notificationWidget;

    public AmountWidget getAmountWidget() {
        return amountWidget;
    }

    public Runnable getOnSelected() {
        return onSelected;
    }

    public ArenaRewardsDialogTab(I18NKeys i18NKeys, Runnable onSelected) {
        this.onSelected = onSelected;

        // This starting color differs from the colors used by selected() and deselect(), so the
        // tab keeps this look until one of them is called.
        setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(ColorLibrary.GRANITE_GRAY.getColor()));
        setTouchable(Touchable.enabled);

        rarityLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.DARK_GRAY.getColor(), i18NKeys.getKey());
        rarityLabel.setAlignment(Align.center);
        // The label is the only laid-out cell, and it fills the tab apart from the 10-unit
        // padding.
        add(rarityLabel).grow().pad(10);

        amountWidget = AmountWidget.MAKE_SMALL();
        amountWidget.setVisible(false);
        // addActor puts the widget outside the table layout, so the table never sizes or positions
        // it; it stays hidden until a caller shows it through getAmountWidget.
        addActor(amountWidget);

        setOnClick(onSelected);
    }


    public void selected() {
        setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(ColorLibrary.GRAYISH_ORANGE.getColor()));
    }

    public void deselect() {
        setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(ColorLibrary.BASIC_BTN_STROKE.getColor()));
    }

    @Override
    protected void animateTouchDown() {
        super.animateTouchDown();
        // Centering the origin uses the current size, so it runs after the base touch-down
        // handling.
        setOrigin(Align.center);
    }

    @Override
    public void addNotificationWidget(NotificationWidget notificationWidget) {
        // The field must be set before updateNotificationPosition runs, because that method does
        // nothing while the field is null; it may first run at zero size and get corrected later
        // by sizeChanged.
        this.notificationWidget = notificationWidget;
        addActor(notificationWidget);

        updateNotificationPosition();
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // Without this, the badge would keep coordinates computed from an earlier size.
        updateNotificationPosition();
    }

    private void updateNotificationPosition() {
        if (notificationWidget == null) return;

        // Align the notification widget at the top right corner
        float x = getWidth() - notificationWidget.getWidth() / 2f - 23;
        // Example: tab 200x100 and badge 40x40 give x = 200 - 20 - 23 = 157 and y = 100 - 20 - 36
        // = 44 as the badge's bottom-left corner.
        float y = getHeight() - notificationWidget.getHeight() / 2f - 36;
        notificationWidget.setPosition(x, y);
    }

    @Override
    public boolean isShowNotification() {
        // These are fixed answers: the badge is always wanted, and never with a number.
        return true;
    }

    @Override
    public boolean isShowNumber() {
        return false;
    }
}
