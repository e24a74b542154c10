/*
 * Builds a dialog of boost rows: looting speed, fight speed and, only when its manager reports it
 * is configured, shovel reward, each fed by a row-data supplier from the live fight system's boost
 * managers. constructContent creates the rows and stacks them in a rounded panel. show makes every
 * existing row fully reread its supplier. hide commits the seen-snooze for three notification
 * providers before the base class hides. The shovel row field stays null when that manager was not
 * configured at build time, so the getter and show must allow for that.
 */
package com.dralevia.zombieoutpost.ui.dialogs.LFBoost;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.notification.providers.RwNotificationSnoozeManager;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.LFLootingRvBoostNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.LFShovelRewardBoostNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.LFSpeedBoostNotificationProvider;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;

public class LFBoostDialog extends AUniversalDialog {

    private LFBoostRowWidget fightingSpeedWidget;
    private LFBoostRowWidget lootingSpeedWidget;
    /**
     * Null unless the shovel reward manager was configured when constructContent ran.
     */
    private LFBoostRowWidget shovelRewardWidget;

    public LFBoostRowWidget getFightingSpeedWidget() {
        return this.fightingSpeedWidget;
    }

    public LFBoostRowWidget getLootingSpeedWidget() {
        return this.lootingSpeedWidget;
    }

    public LFBoostRowWidget getShovelRewardWidget() {
        return this.shovelRewardWidget;
    }

    public LFBoostDialog() {
        makeTitleFancy();
    }

    @Override
    protected void constructContent(Table contentTable) {
        lootingSpeedWidget = new LFBoostRowWidget(LiveFightSystem.get().getLootingSpeedBoostManager().getRowWidgetSupplier());
        fightingSpeedWidget = new LFBoostRowWidget(LiveFightSystem.get().getFightSpeedBoostManager().getRowWidgetSupplier());

        Table rowsTable = new Table();
        rowsTable.setBackground(Squircle.SQUIRCLE_70.getDrawable(Color.valueOf("#dccbc1")));
        rowsTable.defaults().padRight(19).padLeft(19).space(40);

        rowsTable.add(lootingSpeedWidget).growX().padTop(27);
        rowsTable.row();
        rowsTable.add(fightingSpeedWidget).growX();

        // Whichever row ends up last gets expandY().top(), so the rows pack at the top of the
        // fixed-height panel and the spare height falls below the last row.
        if (LiveFightSystem.get().getShovelRewardBoostManager().isConfigured()) {
            shovelRewardWidget = new LFBoostRowWidget(LiveFightSystem.get().getShovelRewardBoostManager().getRowWidgetSupplier());
            rowsTable.row();
            rowsTable.add(shovelRewardWidget).growX().expandY().top();
        } else {
            rowsTable.getCell(fightingSpeedWidget).expandY().top();
        }

        // The panel has a fixed size, so three rows share the same height as two.
        contentTable.add(rowsTable).pad(74, 31, 57, 31).size(1258, 1384);

    }

    @Override
    public void show() {
        super.show();

        // refreshFromSupplier forces both the button choice and the progress state to resync,
        // instead of waiting for act's change detection to notice a difference.
        fightingSpeedWidget.refreshFromSupplier();
        lootingSpeedWidget.refreshFromSupplier();
        if (shovelRewardWidget != null) {
            shovelRewardWidget.refreshFromSupplier();
        }
    }

    @Override
    public void hide() {
        // All three providers are committed on every hide, including the shovel provider even when
        // its row was never built.
        RwNotificationSnoozeManager.commitSeenSnoozeForProvider(LFSpeedBoostNotificationProvider.class);
        RwNotificationSnoozeManager.commitSeenSnoozeForProvider(LFLootingRvBoostNotificationProvider.class);
        RwNotificationSnoozeManager.commitSeenSnoozeForProvider(LFShovelRewardBoostNotificationProvider.class);
        super.hide();
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.LF_BOOST_DIALOG_TITLE.getKey();
    }
}
