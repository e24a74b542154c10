/*
 * Shows an unlocked vault perk as a green tile with the perk icon, a level badge over its top-left
 * corner, and an optional notification marker near the top-right corner. The constructor lays out
 * the content, applies the perk's icon and click action, and writes the level. It then registers
 * the tile with the vault-upgrade notification provider and finally creates the marker. The marker
 * is attached only while showNotification has added it, and its position is recalculated whenever
 * the tile is resized.
 */
package com.dralevia.zombieoutpost.ui.perks;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.PermanentPerkData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.vault.VaultUpgradeNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

public class UnlockedVaultPerkWidget extends VaultPerkWidget {


    /**
     * Distance the marker is pulled in from the right and top edges.
     */
    private static final float NOTIF_OFFSET = 20f;
    private final ILabel levelLabel;

    /**
     * Fills the whole tile and holds the level badge; because it is added as a child actor rather
     * than a cell, it draws over the icon without taking part in the table layout.
     */
    private Table overlay;

    private NotificationWidget notificationWidget;

    public NotificationWidget getNotificationWidget() {
        return notificationWidget;
    }

    public UnlockedVaultPerkWidget(PermanentPerkData perkData, int currentLevel) {
        super(perkData);

        setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#89CE85")));

        levelLabel = Labels.make(GameFont.BOLD_24, ColorLibrary.WHITE.getColor());


        buildContent();
        setPerk(perkData);
        setLevel(currentLevel);

        NotificationsManager.getNotification(VaultUpgradeNotificationProvider.class).register(this);

        initNotification();
    }

    public void setOverlayVisible(boolean visible) {
        this.overlay.setVisible(visible);
    }

    @Override
    protected void buildContent() {
        add(icon).size(210);

        Table levelContainer = new Table();
        levelContainer.setBackground(Resources.getDrawable("ui-white-leaf-35", Color.valueOf("#568AB2")));

        levelContainer.add(levelLabel).padLeft(25).padRight(25).padTop(10).padBottom(10);



        overlay = new Table();
        overlay.setFillParent(true);

        overlay.add(levelContainer).expand().top().left();

        addActor(overlay);
    }

    /**
     * Writes level + 1 into the localized text, so a stored level of 0 reads as level 1.
     */
    public void setLevel(int level) {
        String baseKey = I18NKeys.LV_N.getKey();
        Localization localization = API.get(Localization.class);

        CharSequence format = localization.format(baseKey, level + 1);

        levelLabel.setText(format);
    }

    /**
     * Places the marker's lower-left corner half the marker's size plus the offset in from each
     * edge. Example: a 250 by 250 tile and a 40 by 40 marker give x = y = 250 - 20 - 20 = 210, so
     * the marker spans 210 to 250 on both axes. Returns early while the marker is still null,
     * because it is created only after the constructor's earlier steps.
     */
    private void updateNotificationWidgetPosition () {
        if (notificationWidget == null) {
            return;
        }

        float yPos = getHeight() - notificationWidget.getHeight() / 2f - NOTIF_OFFSET;
        float xPos = getWidth() - notificationWidget.getWidth() / 2f - NOTIF_OFFSET;
        notificationWidget.setPosition(xPos, yPos);
    }

    /**
     * Keeps the marker pinned to the top-right corner whenever layout changes the tile's size.
     */
    @Override
    protected void sizeChanged () {
        super.sizeChanged();
        updateNotificationWidgetPosition();
    }

    public void initNotification () {
        notificationWidget = new NotificationWidget();
        notificationWidget.setPriority(INotificationProvider.Priority.ORANGE);
        updateNotificationWidgetPosition();
    }

    /**
     * Adding the marker again moves it back under this tile; hideNotification only detaches it, so
     * it keeps its position for the next show.
     */
    public void showNotification() {
        addActor(notificationWidget);
        notificationWidget.setVisible(true);
    }

    public void hideNotification() {
        notificationWidget.remove();
    }
}
