/*
 * Lets the player pick a zone and join it. loadZones fills the selection widget and preselects the
 * first zone. The Play button greys itself out on every frame with no selection, and a click with
 * a selection hides the dialog and asks the game's auth state machine to join that zone's id.
 */
package com.dralevia.zombieoutpost.ui.utils.splash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.realm.ZoneDataModel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.resources.SplashResourceProvider;
import com.dralevia.zombieoutpost.ui.widgets.splash.ZoneSelectWidget;

public class SplashChooseZoneDialog extends ASplashDialog {

    private ZoneSelectWidget zoneSelectWidget;

    public SplashChooseZoneDialog(SplashResourceProvider resourceProvider) {
        super(resourceProvider);

        // The border is added only here, after the base constructor has built contentWrapper.
        initDialogBorder();
    }

    @Override
    protected void constructContent(Table content) {
        // This field is assigned during the base constructor, so it must keep no initializer, or
        // it would be reset to null afterwards.
        zoneSelectWidget = new ZoneSelectWidget(resourceProvider);

        SplashOffsetButton playButton = new SplashOffsetButton(resourceProvider, SplashOffsetButton.Style.ORANGE_REGULAR) {
            @Override
            protected void buildInner(Table button) {
                super.buildInner(button);

                button.add(resourceProvider.makeLabel("Play", GameFont.BOLD_28));
            }

            @Override
            public void act(float delta) {
                super.act(delta);

                // The enabled look is recomputed on every frame from the current selection.
                if (zoneSelectWidget.getSelection() == null) {
                    visuallyDisable();
                } else {
                    visuallyEnable();
                }
            }
        };

        playButton.setOnClick(() -> {
            // A click does nothing while no zone is selected.
            if (zoneSelectWidget.getSelection() != null) {
                hide();
                EngineGameAdapter ega = (EngineGameAdapter) Gdx.app.getApplicationListener();
                ega.getGameAuthStateMachine().requestJoinZone(zoneSelectWidget.getSelection().getZoneId());
            }
        });

        content.pad(10, 32, 35, 32);
        content.add(zoneSelectWidget).spaceTop(20).width(664).growY();
        content.row();
        content.add(playButton).spaceTop(18).size(345, 190);
    }

    public void loadZones(Array<ZoneDataModel> zones) {
        zoneSelectWidget.loadZoneList(zones);
        // An empty array makes first() throw, so at least one zone is expected.
        zoneSelectWidget.select(zones.first());
    }

    @Override
    protected String getDialogTitle() {
        return "Select Zone";
    }
}
