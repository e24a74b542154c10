/*
 * A dark rounded panel that shows the current level's max station level in a localized label.
 * Pressing it shows a toast saying that stations must be upgraded to that max to complete the
 * level. It registers with the event module when constructed. It refreshes the number whenever a
 * navigation to the TRADE state completes.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.ToastSystem;

public class MaxSlotsWidget extends PressableTable implements EventListener {

    private final ILabel label;

    public MaxSlotsWidget () {
        // Registration happens as the first step of construction, so from then on this instance
        // receives NavigationCompletedEvent through the event module.
        API.get(EventModule.class).registerEventListener(this);

        Drawable dark_bg = Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#26252583"));
        setBackground(dark_bg);

        label = Labels.make(GameFont.STROKED_18, ColorLibrary.WHITE.getColor(), I18NKeys.MAX_SLOTS.getKey());
        label.setAlignment(Align.center);

        add(label).padBottom(2).grow();

        // The click reads the max level again from GameData instead of relying on the number last
        // written to the label.
        setOnClick(() -> {
            int maxLevel = GameData.get().getCurrentLevelData().getMaxLevel();
            CharSequence text = API.get(Localization.class).format(I18NKeys.UPGRADE_MAX_STATIONS_TO_COMPLETE.getKey(), maxLevel);
            ToastSystem.getInstance().showToast(this, text, 400, GameFont.BOLD_22, Color.WHITE);
        });

        updateData();
    }

    @EventHandler
    public void onNewLevelStarted (NavigationCompletedEvent event) {
        // Other navigation states are ignored; only arriving at TRADE refreshes the label.
        if(event.getState() != Navigation.NavigationState.TRADE) return;

        updateData();
    }

    public void updateData () {
        int maxLevel = GameData.get().getCurrentLevelData().getMaxLevel();
        // Fills the max level into the MAX_SLOTS pattern the label was created with.
        label.format(maxLevel);
    }
}
