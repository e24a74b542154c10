/*
 * Main-layout walkie-talkie button: a MainUIIconButton wrapped with a notification badge, plus a
 * header widget that pops up above it and a caption below it, both placed by hand from the
 * wrapper's bounds. show() and hide() animate the header and are guarded by headerVisible, so
 * repeated calls do nothing. The badge is visible while the header is shown or a persistent
 * notification is requested.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.buttons.IMainLayoutButton;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.NotificationComponent;
import com.dralevia.zombieoutpost.walkie.talkie.ui.widgets.WalkieHeaderWidget;

public class WalkieTalkieButton extends Table implements IMainLayoutButton {

    /**
     * Stored for the IMainLayoutButton contract; this class does not read list or weight itself.
     */
    private DynamicTableList list;
    private int weight;

    @Override
    public DynamicTableList getList() {
        return list;
    }

    @Override
    public void setList(DynamicTableList list) {
        this.list = list;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public void setWeight(int weight) {
        this.weight = weight;
    }

    private boolean headerVisible = false;
    private boolean persistentNotificationVisible = false;

    /**
     * buildInner is replaced so the inner table holds only the icon, scaled to fit and grown with
     * 7 units of padding.
     */
    private final MainUIIconButton button = new MainUIIconButton(OffsetButton.Style.MAIN_UI_WHITE_BLUE, "ui-walkie-talkie-icon") {
        @Override
        protected void buildInner(Table inner) {
            icon = new Image(iconDrawable, Scaling.fit);
            iconCell = inner.add(icon).grow().pad(7);
        }
    };


    private final NotificationComponent notificationComponent = new NotificationComponent();

    private final Table buttonWrapper;
    private final WalkieHeaderWidget headerWidget;
    private final ILabel bottomLabel;
    private final Table bottomLabelContainer;

    public WalkieTalkieButton() {
        // The badge ignores touches so taps reach the button underneath.
        notificationComponent.setNotificationOffset(60, 0, 0, 60);
        notificationComponent.setTouchable(Touchable.disabled);

        buttonWrapper = new Table();
        buttonWrapper.add(button).grow();
        // Added as a free actor, not a cell, so the badge keeps its own offset instead of taking
        // part in the wrapper's layout.
        buttonWrapper.addActor(notificationComponent);
        notificationComponent.setVisible(false);

        headerWidget = new WalkieHeaderWidget();
        headerWidget.setSize(230, 230);
        // The inner button's onClick is fetched when the header is clicked, so a handler set later
        // is still used; a null handler does nothing.
        headerWidget.setOnClick(() -> {
            final Runnable onClick = button.getOnClick();
            if (onClick != null) {
                onClick.run();
            }
        });
        addActor(headerWidget);
        headerWidget.setVisible(false);

        row();
        // Only buttonWrapper is a layout cell, pushed to the right.
        add(buttonWrapper).expandX().right();

        bottomLabel = Labels.make(GameFont.BOLD_20, Color.WHITE);

        bottomLabelContainer = new Table();
        bottomLabelContainer.setTouchable(Touchable.disabled);
        bottomLabelContainer.setVisible(false);
        bottomLabelContainer.setBackground(Squircle.SQUIRCLE_16.getDrawable(Color.valueOf("#00000099")));
        bottomLabelContainer.add(bottomLabel).pad(2, 16, 2, 16).growX();
        addActor(bottomLabelContainer);
    }

    public MainUIIconButton getButton() {
        return button;
    }

    public void show(Actor overlayActor) {
        if (headerVisible) return;
        headerVisible = true;

        headerWidget.setOverlayActor(overlayActor);
        // Forces layout so buttonWrapper's position and size are current before the start point is
        // computed from them.
        layout();

        // Clearing actions cancels a running hide sequence, including its trailing visible(false),
        // which would otherwise hide the header after this show.
        headerWidget.clearActions();
        headerWidget.setVisible(true);
        headerWidget.setScale(0.6f);
        headerWidget.getColor().a = 0f;

        // Centres the header over the button by its preferred width: with wrapper x 100, width 120
        // and preferred width 230, startX is 100 + 60 - 115 = 45. It then rises 140 units while
        // scaling from 0.6 to 1.
        final float startX = buttonWrapper.getX() + buttonWrapper.getWidth() / 2f - headerWidget.getPrefWidth() / 2f;
        final float startY = buttonWrapper.getY();
        headerWidget.setPosition(startX, startY);

        headerWidget.addAction(
            Actions.parallel(
                CustomActions.fadeIn(0.25f),
                Actions.scaleTo(1f, 1f, 0.35f, Interpolation.swingOut),
                Actions.moveTo(startX, startY + 140f, 0.35f, Interpolation.swingOut)
            )
        );
        updateNotificationVisibility();
    }

    public void hide() {
        if (!headerVisible) return;
        headerVisible = false;

        headerWidget.clearActions();
        final float targetY = buttonWrapper.getY();

        // Mirrors show(): the header shrinks, fades and drops back to the button, and only after
        // that parallel part finishes is it made invisible.
        headerWidget.addAction(
            Actions.sequence(
                Actions.parallel(
                    CustomActions.fadeOut(0.2f),
                    Actions.scaleTo(0.6f, 0.6f, 0.25f, Interpolation.swingIn),
                    Actions.moveTo(
                        buttonWrapper.getX() + buttonWrapper.getWidth() / 2f - headerWidget.getPrefWidth() / 2f,
                        targetY,
                        0.25f,
                        Interpolation.swingIn
                    )
                ),
                Actions.visible(false)
            )
        );
        // After hiding, the badge stays only if a persistent notification is set.
        updateNotificationVisibility();
    }

    public void showBottomLabel(CharSequence value) {
        bottomLabel.setText(value);
        // Packed to the new text before positioning, since updateBottomLabelPosition sizes the
        // container from its preferred size.
        bottomLabelContainer.pack();
        bottomLabelContainer.setVisible(true);
        updateBottomLabelPosition();
    }

    public void hideBottomLabel() {
        bottomLabelContainer.setVisible(false);
    }

    public void setPersistentNotificationVisible(boolean visible) {
        if (this.persistentNotificationVisible == visible) {
            return;
        }
        this.persistentNotificationVisible = visible;
        updateNotificationVisibility();
    }

    public boolean isPersistentNotificationVisible() {
        return persistentNotificationVisible;
    }

    @Override
    public void layout() {
        super.layout();
        updateBottomLabelPosition();
    }

    private void updateNotificationVisibility() {
        final boolean shouldShow = headerVisible || persistentNotificationVisible;
        notificationComponent.setVisible(shouldShow);
        if (shouldShow) {
            // Raises the badge to the top of buttonWrapper's draw order so it renders over the
            // button.
            notificationComponent.toFront();
        }
    }

    private void updateBottomLabelPosition() {
        // A hidden caption is left where it is; showBottomLabel positions it when it becomes
        // visible.
        if (!bottomLabelContainer.isVisible()) {
            return;
        }
        final float width = bottomLabelContainer.getPrefWidth();
        final float height = bottomLabelContainer.getPrefHeight();
        final float x = buttonWrapper.getX() + (buttonWrapper.getWidth() - width) * 0.5f;
        // Sits below the table's bottom edge with a 10-unit gap and is centred on the wrapper; a
        // caption 30 high gets y = -40.
        final float y = -height - 10;
        bottomLabelContainer.setBounds(x, y, width, height);
    }
}
