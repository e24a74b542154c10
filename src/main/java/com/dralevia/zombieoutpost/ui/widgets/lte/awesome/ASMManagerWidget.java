/*
 * Builds the card for one manager: a rarity-tinted squircle with the manager icon spilling over
 * its top, a name label, a descriptor badge overlapping the top edge, and a bottom strip that
 * switches between a level-and-progress view and a greyed locked view. setManager stores the
 * manager, hands it to the descriptor and calls reEvaluate, which reads the title, icon, lock
 * state, rarity and level from it. reEvaluate can be called again whenever that state changes. The
 * notification badge is built once but is attached only by updateNotification, and sizeChanged
 * keeps it pinned to the top-right corner.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.awesome.ASMManagerUnlockNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.awesome.ASMManagerUpgradeNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

public class ASMManagerWidget extends PressableTable implements EventListener {

    private final ILabel nameLabel;
    private ILabel levelLabel;
    private final Image managerIcon;
    private final Image border;
    private final Table bottomView;

    /**
     * Created in constructDescriptorOverlay; it gets the manager in setManager before reEvaluate
     * runs.
     */
    private ASMDescriptorWidget descriptorWidget;

    /**
     * Built once in the initializer; this view and lockedBottomView are swapped into bottomView,
     * and at most one is its child at a time.
     */
    private Table unlockedBottomView;

    private Table lockedBottomView;

    private ASMManagerProgressbar progressBar;

    private final NotificationWidget notificationWidget;

    /**
     * Null until setManager is called, and reEvaluate returns without doing anything while it is
     * null.
     */
    private Manager<?> manager;

    {
        nameLabel = Labels.make(GameFont.STROKED_22);
        nameLabel.setAlignment(Align.center);
        nameLabel.setWrap(true);
        managerIcon = new Image();
        managerIcon.setScaling(Scaling.fit);
        managerIcon.setAlign(Align.bottom);
        Table itemContainer = new Table();
        itemContainer.setFillParent(true);

        // The fixed 285 width gives the wrapping label a line length, and the label stays pinned
        // to the top of the card.
        itemContainer.add(nameLabel).expand().width(285).top().padTop(16);

        bottomView = new Table();
        // Placeholder background; reEvaluate replaces it with either a grey or a rarity colour.
        bottomView.setBackground(Squircle.SQUIRCLE_25_BTM.getDrawable());

        // Both init methods also assign the field themselves, so these assignments store the same
        // tables.
        unlockedBottomView = initUnlockedView();
        lockedBottomView = initLockedView();

        Table descriptorOverlay = constructDescriptorOverlay();

        border = new Image();
        border.setFillParent(true);
        border.setTouchable(Touchable.disabled);
        // The border is added before the cell actors, so it is drawn beneath the icon, the bottom
        // strip and both overlays.
        addActor(border);

        // Negative padding lets the icon's cell reach 89 above the card, 58 past each side and 32
        // down into the bottom strip.
        add(managerIcon).pad(-89, -58, -32, -58).grow();
        row();
        add(bottomView).height(128).growX();
        // The overlays are added last so they draw above the table's cells; the name label and the
        // descriptor sit on top of the icon.
        addActor(itemContainer);
        addActor(descriptorOverlay);

        // The badge is not added here; updateNotification attaches it or removes it.
        notificationWidget = new NotificationWidget();

    }

    private Table constructDescriptorOverlay() {
        descriptorWidget = new ASMDescriptorWidget(GameFont.BOLD_22);

        Table descriptorOverlay = new Table();
        descriptorOverlay.setFillParent(true);

        // The negative top padding lifts the descriptor 65 above the card's top edge, and the
        // negative side padding widens it past both sides.
        descriptorOverlay.add(descriptorWidget).expand().top().padTop(-65).growX().padRight(-22).height(84).padLeft(-10);

        descriptorWidget.getDescriptorIconCell().size(115).padLeft(-35);

        descriptorWidget.pack();


        return descriptorOverlay;
    }

    private Table initUnlockedView() {
        levelLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), I18NKeys.LEVEL_N.getKey());

        progressBar = new ASMManagerProgressbar();

        unlockedBottomView = new Table();
        unlockedBottomView.setFillParent(true);
        unlockedBottomView.top().padTop(4);
        unlockedBottomView.add(levelLabel);
        unlockedBottomView.row();

        // The progress bar takes the full width under the level label, inset 52 on the left and 16
        // on the right.
        unlockedBottomView.add(progressBar).growX().spaceTop(8).padLeft(52).padRight(16).height(50);
        return unlockedBottomView;
    }

    private Table initLockedView() {
        lockedBottomView = new Table();
        lockedBottomView.setBackground(Squircle.SQUIRCLE_15.getDrawable(Color.valueOf("#6a6a6a")));
        lockedBottomView.pad(10);

        Image innerBorder = new Image(Squircle.SQUIRCLE_25_BORDER.getDrawable(Color.valueOf("#474747")));
        ILabel lockedLabel = Labels.make(GameFont.STROKED_20, ColorLibrary.WHITE.getColor(), MiscUtils.keyToUpperCase(I18NKeys.LOCKED.getKey()));
        lockedLabel.setAlignment(Align.center);
        // Ellipsis truncates a long translation to a single line instead of widening the
        // 300-minimum box.
        lockedLabel.setEllipsis(true);

        Table imageWrapper = new Table();
        imageWrapper.setFillParent(true);

        // The -2 padding lets the inner border overlap the grey box's edge by 2 pixels on every
        // side.
        imageWrapper.add(innerBorder).grow().pad(-2);


        lockedBottomView.addActor(imageWrapper);
        lockedBottomView.add(lockedLabel).padBottom(6).padLeft(10).padRight(10);
        return lockedBottomView;
    }

    public void setManager(Manager<?> manager) {
        this.manager = manager;
        descriptorWidget.setManager(manager);
        reEvaluate();
    }

    private void setRarityColors(PeacefulRarity rarity) {
        RarityStyle style = rarity.getStyle();

        setBackground(Squircle.SQUIRCLE_35.getDrawable(style.getAccentColor()));

        bottomView.setBackground(Squircle.SQUIRCLE_25_BTM.getDrawable(style.getBorderColor()));

        border.setDrawable(Squircle.SQUIRCLE_42_BORDER.getDrawable(style.getBorderColor()));
    }

    public void setLocked() {
        // Clearing first detaches whichever view was shown before, so repeated calls never stack
        // two views.
        bottomView.clearChildren();
        bottomView.add(lockedBottomView).padTop(50).padBottom(50).minWidth(300);
        bottomView.setBackground(Squircle.SQUIRCLE_25_BTM.getDrawable(Color.valueOf("#989898")));
        // The red tint multiplies the icon's colours; setUnlocked resets it to white.
        managerIcon.setColor(Color.RED);
    }

    public void setUnlocked() {
        bottomView.clearChildren();
        managerIcon.setColor(Color.WHITE);
        bottomView.add(unlockedBottomView).expandY().top().growX().padTop(5);
    }

    public void reEvaluate() {
        if(manager == null) return;

        nameLabel.setText(manager.getData().getTitle());

        // The icon is looked up under the "asm/" prefix followed by the icon name from the
        // manager's data.
        Drawable drawable = Resources.getDrawable("asm/" + manager.getData().getIcon());
        managerIcon.setDrawable(drawable);

        if(manager.isLocked()) {
            // For a locked manager the whole card turns grey; setLocked then gives the bottom
            // strip a lighter grey.
            setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#747474")));
            bottomView.setBackground(Squircle.SQUIRCLE_25_BTM.getDrawable(Color.valueOf("#747474")));
            setLocked();
        } else {
            setUnlocked();
            // The rarity colours overwrite the grey backgrounds left by an earlier locked state,
            // so a manager that becomes unlocked gets its colours back.
            setRarityColors(manager.getRarity());
            // The level is zero-based but shown one-based; level 0 is formatted into LEVEL_N as 1.
            levelLabel.format(manager.getLevel() + 1);
            progressBar.setData(manager);
        }
    }


    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        updateNotificationWidgetPosition();
    }

    private void updateNotificationWidgetPosition() {
        // These values put the badge's centre 12 pixels inside the top-right corner, so half of
        // the badge hangs outside; for a 300×400 card and a 60×60 badge the position is (258, 358)
        // and the centre is (288, 388).
        float posX = getWidth() - notificationWidget.getWidth() * .5f - 12;
        float posY = getHeight() - notificationWidget.getHeight() * .5f - 12;

        notificationWidget.setPosition(posX, posY);
    }

    /**
     * Picks the stronger of the unlock and upgrade notification priorities for the current
     * manager, then shows the badge with that priority or removes it.
     */
    public void updateNotification() {
        INotificationProvider.Priority priority = null;
        if (ASMManagerUnlockNotificationProvider.hasUnlockNotification(manager)) {
            // The badge uses the provider's minimum priority, not a value computed for this
            // manager.
            priority = NotificationsManager.getNotification(ASMManagerUnlockNotificationProvider.class).getMinPriority();
        }

        if (ASMManagerUpgradeNotificationProvider.hasUpgradeNotification(manager)) {
            INotificationProvider.Priority upgradePriority = NotificationsManager.getNotification(ASMManagerUpgradeNotificationProvider.class).getMinPriority();

            // keep the higher of the two priorities
            if (priority == null || upgradePriority.compareTo(priority) > 0) {
                priority = upgradePriority;
            }
        }

        if(priority == null) {
            notificationWidget.remove();
        } else {
            // Calling addActor again on a badge that is already a child re-appends it, which also
            // brings it to the front.
            addActor(notificationWidget);

            notificationWidget.setPriority(priority);
        }
    }

}
