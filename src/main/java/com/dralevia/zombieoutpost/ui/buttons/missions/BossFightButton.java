/*
 * A pressable boss-fight button that shows a fitted icon, with a label near the bottom giving the
 * boss level step for the saved win count. update compares the player's power with the power of
 * the current mission enemy's stats. It pulses the button only while the player is stronger, then
 * refreshes the label. Pressing stops the pulse and shrinks the button to 0.95. Releasing restores
 * scale 1 and restarts the pulse if the player is still stronger. A click starts the fight through
 * MissionsManager.
 */
package com.dralevia.zombieoutpost.ui.buttons.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.PressableTable;

public class BossFightButton extends PressableTable {


    private RepeatAction pulseAction;
    private Label bossLevelLabel;

    public BossFightButton() {

        Drawable background = Resources.getDrawable("ui/icons/ui-boss-fight-button");
        Drawable icon = Resources.getDrawable("ui/icons/ui-boss-fight-icon");

        setBackground(background);

        Image iconImage = new Image(icon, Scaling.fit);

        bossLevelLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#F3E6DD"));
        bossLevelLabel.setAlignment(Align.center);

        Table labelTable = new Table();
        labelTable.setFillParent(true);
        // The label table fills the whole button, so a bottom padding of -45 pushes the label
        // below the button's own bottom edge.
        labelTable.add(bossLevelLabel).expand().bottom().padBottom(-45).padRight(30);

        add(iconImage).padRight(25).padBottom(15);
        addActor(labelTable);

        setupListener();
    }

    public void update() {

        ObjectFloatMap<MStat> heroesOnMapStatMap = API.get(MissionsManager.class).getCurrentMissionEnemyData().getStatMap();
        // pulse only while the player is stronger than the current enemy
        if (MissionsManager.calculatePower() > MissionsManager.calculatePower(heroesOnMapStatMap)) {
            animate();
        } else {
            disableAnimations();
        }

        updateLevel();
    }

    public void animateForQuest() {
        update();
    }

    private void animate() {
        getColor().a = 1f;
        // Clearing first stops repeated update calls from stacking several pulses on top of each
        // other.
        clearActions();
        setScale(1, 1);
        // A scene2d group draws its children scaled only when transform is enabled.
        setTransform(true);
        // The pivot sits 10 units in from the right edge at half height, so the pulse grows mostly
        // to the left.
        setOrigin(getPrefWidth() - 10f, getPrefHeight()*0.5f);
        // Each cycle takes 0.42 s to grow to 1.14 and 0.28 s to return, 0.70 s in all. The action
        // is kept so that it can be removed alone.
        addAction(pulseAction = Actions.forever(
            Actions.sequence(
                Actions.scaleTo(1.14f, 1.14f, 0.42000002f, Interpolation.pow2),
                Actions.scaleTo(1, 1, 0.28f, Interpolation.pow2)
            )
        ));
    }

    private void disableAnimations() {
        setTransform(false);
        removeAction(pulseAction);
    }

    public void updateLevel() {

        int winCount = API.get(SaveData.class).get().getMissionsData().getWinsCount();
        String bossLevelString = GameData.get().getMissionGameData().getBossLevelStep(winCount);

        bossLevelLabel.setText(bossLevelString);
    }

    @Override
    protected void touchedUp() {
        super.touchedUp();
        setTransform(true);

        ObjectFloatMap<MStat> heroesOnMapStatMap = API.get(MissionsManager.class).getCurrentMissionEnemyData().getStatMap();
        if (MissionsManager.calculatePower() > MissionsManager.calculatePower(heroesOnMapStatMap)) {
            animate();
        }
        // Undoes the 0.95 press scale whether or not the pulse restarted.
        setScale(1f);
    }

    @Override
    protected void touchedDown() {
        // The pulse is stopped first so its scaling does not override the pressed scale.
        disableAnimations();
        setScale(0.95f);
        super.touchedDown();
    }

    private void setupListener() {
        setOnClick(() -> {
            API.get(MissionsManager.class).initFight();
        });
    }
}
