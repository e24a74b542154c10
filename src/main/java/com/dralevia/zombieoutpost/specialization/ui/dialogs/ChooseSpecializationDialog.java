/*
 * Shows one selectable widget per specialization in the specialization config and applies the
 * chosen one through SpecializationManager. constructContent lays out a dotted background, the
 * stacked widgets and a bottom segment with a confirm button. Each widget click goes through
 * onSpecializationWidgetClick to select, which keeps selectedSpecializationId and the widgets'
 * selected look in step. show reloads the saved choice and resets the widgets, and the registered
 * listener refreshes the confirm button's look on missions level-up events. Confirm shows a toast
 * when the feature is locked or nothing is chosen; otherwise it applies the choice, hides this
 * dialog and opens SpecializationDialog.
 */
package com.dralevia.zombieoutpost.specialization.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.events.MissionsLevelUpEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.specialization.logic.SpecializationManager;
import com.dralevia.zombieoutpost.specialization.ui.widgets.PlayerSpecializationWidget;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.PatternWidget;

public class ChooseSpecializationDialog extends AUniversalDialog implements EventListener {
    /**
     * Keyed by specialization id in config order, which also sets the top-to-bottom order of the
     * widgets in the layout.
     */
    private OrderedMap<String, PlayerSpecializationWidget> playerClassWidgets;
    /**
     * Null makes confirm show a toast instead of applying; after show it holds the saved name even
     * though every widget is shown deselected.
     */
    private String selectedSpecializationId;
    private JuicyTextButton confirmButton;

    public String getSelectedSpecializationId () {
        return selectedSpecializationId;
    }

    public ChooseSpecializationDialog() {
        super();

        makeTitleFancy();

        // Registration lets onMissionLevelChangeEvent receive MissionsLevelUpEvent.
        API.get(EventModule.class).registerEventListener(this);

        setOnShowStart(() -> {
            AudioManager.controller().postGlobalEvent(3005789993L);
        });
    }

    @Override
    public void hide() {
        super.hide();

        AudioManager.controller().postGlobalEvent(2051060510L);
    }

    @Override
    protected void constructContent(Table content) {
        Table constructDotsBackgroundPattern = constructDotsBackgroundPattern();
        Table mainContent = constructMainContent();
        Table bottomSegment = constructBottomSegment();

        // Added with addActor, not as a cell, so the fill-parent pattern sits behind the cells
        // without taking a layout slot.
        content.addActor(constructDotsBackgroundPattern);
        content.add(mainContent).pad(45f, 60f, 30f, 60f);
        content.row();
        content.add(bottomSegment).width(1260);
    }

    private Table constructDotsBackgroundPattern () {
        TextureRegion dotsPattern = new TextureRegion(API.get(Resources.class).getRegion("ui-proft-modes-widget-pattern-1"));
        // Translucent black, so the dots only faintly darken the panel.
        Color dotsColor = Color.valueOf("#00000014");

        PatternWidget patternWidget = new PatternWidget(dotsPattern);
        patternWidget.orientation(PatternWidget.Orientation.HORIZONTAL);
        patternWidget.patternScale(1.85f);
        patternWidget.patternColor(dotsColor);
        patternWidget.patternRotation(180);

        Table dotsWrapper = new Table();
        dotsWrapper.setFillParent(true);

        // The pattern spans the full width and is pinned to the bottom, raised 180 above it.
        dotsWrapper.add(patternWidget).fillX().expand().bottom().padBottom(180);

        return dotsWrapper;
    }

    private Table constructMainContent() {
        // Built anew here; later lookups by id all go through this map.
        playerClassWidgets = new OrderedMap<>();

        for (ObjectMap.Entry<String, ?> specEntry : SpecializationManager.getConfig().getSpecMap()) {
            String specId = specEntry.key;
            PlayerSpecializationWidget specializationWidget = new PlayerSpecializationWidget(specId);

            // specId is a fresh local on each pass, so each lambda reports its own widget's id.
            specializationWidget.setOnWidgetClick(() -> onSpecializationWidgetClick(specId));

            playerClassWidgets.put(specEntry.key, specializationWidget);
        }

        Table mainContent = new Table();
        // Every widget cell gets the same 1140x519 size and 54 spacing.
        mainContent.defaults().space(54f).size(1140, 519);

        // OrderedMap iteration keeps insertion order, so widgets stack one per row in config
        // order.
        for (ObjectMap.Entry<String, PlayerSpecializationWidget> widgetEntry : playerClassWidgets) {
            mainContent.add(widgetEntry.value);
            mainContent.row();
        }

        return mainContent;
    }

    private Table constructBottomSegment() {
        confirmButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_32, I18NKeys.CONFIRM.getKey());
        confirmButton.setOnClick(() -> {
            // The lock is checked before the selection, so a locked feature never reports a
            // missing selection.
            if (SpecializationManager.featureUnlocked()) {
                if (selectedSpecializationId == null) {
                    ToastSystem toastSystem = ToastSystem.getInstance();
                    toastSystem.showToast(confirmButton, I18NKeys.SELECT_SPECIALIZATION.getKey(), GameFont.BOLD_24);

                    return;
                }
                AudioManager.controller().postGlobalEvent(211946790L);
                API.get(SpecializationManager.class).selectSpecialization(selectedSpecializationId);
                // Hides this dialog through DialogManager's instance before opening
                // SpecializationDialog.
                DialogManager.get(ChooseSpecializationDialog.class).hide();
                DialogManager.show(SpecializationDialog.class);
            } else {
                String toastKey = I18NKeys.REACH_PLAYER_LEVEL_X_TO_UNLOCK.getKey();
                // The shown level is the configured unlock level plus one, e.g. an unlock level of
                // 5 shows 6.
                CharSequence toastText = API.get(Localization.class).format(toastKey, SpecializationManager.getConfig().getUnlockLevel() + 1);
                ToastSystem toastSystem = ToastSystem.getInstance();
                toastSystem.showToast(confirmButton, toastText, GameFont.BOLD_24);
            }
        });

        Table cornerSquircle = new Table();
        // Both squircles share one color, so the top tab and the base read as one shape.
        cornerSquircle.setBackground(Squircle.SQUIRCLE_70_TOP.getDrawable(Color.valueOf("#bdada2")));

        Table bottomSquircle = new Table();
        bottomSquircle.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#bdada2")));

        Table confirmButtonWrapper = new Table();
        confirmButtonWrapper.setFillParent(true);
        // The wrapper fills bottomSegment and is added as an actor, so the button floats over both
        // squircles, 25 above the bottom.
        confirmButtonWrapper.add(confirmButton).size(497, 234).padBottom(25f);

        Table bottomSegment = new Table();
        // A 600x115 top tab over a full-width base 200 high.
        bottomSegment.add(cornerSquircle).size(600, 115f);
        bottomSegment.row();
        bottomSegment.add(bottomSquircle).growX().height(200);
        bottomSegment.addActor(confirmButtonWrapper);

        return bottomSegment;
    }

    private void onSpecializationWidgetClick(String specId) {
        // specId comes from this map's own keys, so the lookup finds its widget.
        PlayerSpecializationWidget specializationWidget = playerClassWidgets.get(specId);
        // Read before select, because select calls the widget's select and would change this
        // state; a widget already selected gets clickInfoTable, any other is opened.
        boolean isSelected = specializationWidget.isSelected();

        select(specId);

        if (isSelected) {
            specializationWidget.clickInfoTable();
        } else {
            specializationWidget.open();
        }
    }

    private void select(String specId) {
        // Clearing every widget first leaves at most one marked selected.
        deselectAll();

        PlayerSpecializationWidget specializationWidget = playerClassWidgets.get(specId);

        selectedSpecializationId = specId;

        specializationWidget.select();
    }

    private void deselectAll() {
        for (ObjectMap.Entry<String, PlayerSpecializationWidget> widgetEntry : playerClassWidgets) {
            widgetEntry.value.deselect();
        }
    }

    /**
     * Only the look changes; the confirm handler checks featureUnlocked again, so a dimmed button
     * still answers with the locked toast.
     */
    private void reevaluateFeatureUnlock() {
        if (!SpecializationManager.featureUnlocked()) {
            confirmButton.visuallyDisable();
        } else {
            confirmButton.visuallyEnable();
        }
    }

    @Override
    public void show() {
        super.show();

        // The saved name is loaded first; closeAllWidgets then deselects that widget and closes
        // all, and deselectAll clears the rest, so no widget shows as selected on opening.
        selectedSpecializationId = SpecializationManager.getSave().getSpecName();
        reevaluateFeatureUnlock();
        closeAllWidgets();
        deselectAll();
    }

    private void closeAllWidgets() {
        // libGDX maps reject null keys, so the lookup is skipped when nothing is saved.
        if (selectedSpecializationId != null)
            playerClassWidgets.get(selectedSpecializationId).deselect();

        for (ObjectMap.Entry<String, PlayerSpecializationWidget> widgetEntry : playerClassWidgets) {
            widgetEntry.value.setClosed();
        }
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.CHOOSE_CLASS.getKey();
    }

    @EventHandler
    public void onMissionLevelChangeEvent (MissionsLevelUpEvent event) {
        reevaluateFeatureUnlock();
    }
}
