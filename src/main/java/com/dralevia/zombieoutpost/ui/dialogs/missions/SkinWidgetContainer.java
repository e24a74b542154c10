/*
 * Shows one military gear skin with a status badge under it that reads locked, equipped or not
 * equipped, each state with its own label and badge colours. setData fills the skin widget and
 * works out the badge state from MissionsManager. The container registers itself with the event
 * module when built, so a later skin-equipped event that names this same skin recomputes the
 * badge.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.events.missions.MilitaryGearSkinEquippedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;

public class SkinWidgetContainer extends PressableTable implements EventListener {

    private final SkinWidget skinWidget;

    private final PressableTable statusBadge;
    private final ILabel statusBadgeLabel;

    public SkinWidgetContainer () {
        statusBadgeLabel = Labels.make(GameFont.BOLD_20);

        EventModule eventModule = API.get(EventModule.class);
        // Registration comes before any data is set, so the handler below can receive equip events
        // for the whole life of the widget.
        eventModule.registerEventListener(this);

        skinWidget = new SkinWidget();
        skinWidget.setPressedScale(1);

        statusBadge = new PressableTable();
        statusBadge.setPressedScale(1);

        statusBadge.add(statusBadgeLabel).expand().bottom().padBottom(5).width(200);
        statusBadgeLabel.setAlignment(Align.center);
        statusBadgeLabel.setEllipsis(true);

        add(skinWidget).grow();
        row();
        // The negative top pad of 55 pulls the 105-high badge up so that it overlaps the bottom
        // edge of the skin widget.
        add(statusBadge).growX().height(105).padTop(-55);

        // The badge is added after the skin widget and would be drawn over it; moving the skin
        // widget to the front keeps it on top of the overlap.
        skinWidget.toFront();
    }

    public void setData(MilitaryGearSkinData skinData) {
        skinWidget.setData(skinData, true);
        updateState(skinData.getName());
    }

    private void updateState(String skinName) {
        // The lock check comes first, so a skin only reaches the equipped or not-equipped branch
        // once it is unlocked.
        if (!MissionsManager.isMilitaryGearSkinUnlocked(skinName)) {
            skinWidget.setLocked(true);
            statusBadgeLabel.setText(I18NKeys.LOCKED.getKey());
            statusBadgeLabel.setColor(Color.valueOf("#49403d"));
            statusBadge.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#90a7b8")));
        } else {
            skinWidget.setLocked(false);
            // Once unlocked, the equipped state picks between the green EQUIPPED look and the
            // neutral NOT_EQUIPPED look.
            if (MissionsManager.isMilitaryGearSkinEquipped(skinName)) {
                statusBadgeLabel.setColor(Color.valueOf("#96f094"));
                statusBadge.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#738d68")));
                statusBadgeLabel.setText(I18NKeys.EQUIPPED.getKey());
            } else {
                statusBadgeLabel.setColor(Color.valueOf("#f4e7de"));
                statusBadge.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#918880")));
                statusBadgeLabel.setText(I18NKeys.NOT_EQUIPPED.getKey());
            }
        }
    }

    @EventHandler
    public void onMilitaryGearSkinEquipped(MilitaryGearSkinEquippedEvent event) {
        // Only an event whose skin matches this widget's identifier triggers a refresh, and the
        // refresh then runs with the event's skin string.
        if (skinWidget.getSkinIdentifier().equals(event.getSkin())) {
            updateState(event.getSkin());
        }
    }

}
