/*
 * Shows the current fertility bonus as a percentage under a localized title, inside a
 * ModeComponent. The inner widget computes the value once when it is built and registers with the
 * EventModule, so each BoosterMultipliersUpdated event recomputes it from the BoosterManager.
 */
package com.dralevia.zombieoutpost.ui.widgets.modes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.BoosterMultipliersUpdated;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.ui.pages.ModeWidgetStyle;

public class FertilityModeComponent extends ModeComponent {

    public FertilityModeComponent() {
        super(I18NKeys.FERTILITY.getKey(), ModeWidgetStyle.FARMING.getTextColor());

        FertilityModeWidget widget = new FertilityModeWidget();
        content.add(widget);
    }

    public static class FertilityModeWidget extends Table implements EventListener {

        private final ILabel valueLabel;

        public FertilityModeWidget() {
            valueLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#f4e7de"));
            valueLabel.setAlignment(Align.right);

            Image image = new Image(Resources.getDrawable("ui-fertility-icon"), Scaling.fit);

            Table labelHolder = new Table();
            labelHolder.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#00000033")));
            labelHolder.add(valueLabel).padLeft(44f);

            add(labelHolder).height(52f).padLeft(20f).growX();

            // Added with addActor rather than as a cell, so the table layout neither sizes nor
            // places the icon.
            addActor(image);

            updateValue();

            API.get(EventModule.class).registerEventListener(this);
        }

        @EventHandler
        public void onBoosterMultipliersUpdated(BoosterMultipliersUpdated event) {
            updateValue();
        }

        private void updateValue() {
            BoosterManager boosterManager = API.get(BoosterManager.class);
            if(boosterManager == null) {
                // When API.get finds no BoosterManager, the label falls back to a fixed zero
                // percent.
                valueLabel.setText("0%");
                return;
            }
            // The bonus can come as a multiplier or as a percent; the multiplier is converted, so
            // 1.25 gives (1.25 - 1) * 100 = 25, each value is clamped at zero, and the larger one
            // is shown.
            float value1 = Math.max(0, (boosterManager.getMulValue(GameParams.FERTILITY.get()) - 1f) * 100f);
            float value2 = Math.max(0, boosterManager.getPercentValue(GameParams.FERTILITY.get()));
            float value = Math.max(value1, value2);

            // formatPercent takes a fraction, so a value of 25 is passed as 0.25.
            valueLabel.setText(MiscUtils.formatPercent(value / 100f, true, false));

        }

        /**
         * A fixed preferred width that ignores the label's text length, so the widget does not
         * resize as the value changes.
         */
        @Override
        public float getPrefWidth() {
            return 210;
        }
    }
}
