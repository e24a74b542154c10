/*
 * Lays out one perk row as a three-cell scene2d table: a booster icon cell, a column with the
 * title above the description, and a button cell that each subclass fills. setPerk finds the
 * booster whose level-perk name matches the perk and fills the labels and icon from it. setEnabled
 * stores the flag and then calls setEnabledView or setDisabledView, which subclasses override to
 * restyle their own buttons. Both views recolour the background through reevaluateBackground and
 * tint the icon's child actors.
 */
package com.dralevia.zombieoutpost.ui.widgets.upgrade;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.LevelPerkData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.boosters.PerkBooster;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public abstract class APerkUnlockWidget extends Table {

    protected final static Color DEFAULT_BACKGROUND_COLOR = Color.valueOf("#dccbc1");
    protected final static Color LOCKED_BACKGROUND_COLOR = Color.valueOf("#dccbc1");
    protected final static Squircle DEFAULT_BACKGROUND = Squircle.SQUIRCLE_35;

    private final ILabel titleLabel;
    private final ILabel descriptionLabel;

    /**
     * Each subclass puts its own button into buttonContainer; ImmediateUpgradeWidget swaps it
     * between two buttons at run time.
     */
    protected Container<Table> iconViewContainer;
    protected Container<OffsetButton> buttonContainer;

    /**
     * enabled is the logical state that subclasses read to decide whether to show notifications,
     * and visuallyEnabled picks the background colour; setEnabled keeps the two equal.
     */
    protected boolean enabled = true;
    protected boolean visuallyEnabled = true;
    /**
     * Kept so later enable or disable calls can retint the icon; it stays null until setPerk runs,
     * and until then both views skip the tint.
     */
    private Table boosterIconView;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisuallyEnabled() {
        return visuallyEnabled;
    }

    public APerkUnlockWidget() {
        titleLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());
        titleLabel.setWrap(true);
        descriptionLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#453735"));
        descriptionLabel.setWrap(true);

        Table labelsTable = new Table();
        labelsTable.left();
        labelsTable.add(titleLabel).growX();
        labelsTable.row();
        labelsTable.add(descriptionLabel).growX();

        iconViewContainer = new Container<>();
        iconViewContainer.padLeft(10);
        iconViewContainer.padRight(10);
        iconViewContainer.fill();

        buttonContainer = new Container<>();
        buttonContainer.fill();

        pad(20f, 20f, 20f, 20f);
        // Fixed sizes: the icon cell is 200 by 110 with 30 of padding above and below, the button
        // cell is 360 by 170, and the labels take whatever width is left.
        add(iconViewContainer).width(200).height(110).padTop(30).padBottom(30);
        add(labelsTable).grow();
        add(buttonContainer).size(360, 170).spaceLeft(20);
    }

    public void setPerk(LevelPerkData perkData) {

        // The booster is used without a null check, so the level data must hold a booster for this
        // perk's name.
        PerkBooster booster = GameData.get().getLevelData().getBoosterByLevelPerkName(perkData.getName());


        descriptionLabel.setText(booster.getGeneratedDescription(null));
        titleLabel.setText(perkData.getTitle());

        // The new icon view replaces the old one, but the current enabled state is not applied
        // here; its tint only changes on the next setEnabled call.
        boosterIconView = booster.createIconView();
        Table iconTable = boosterIconView;

        iconViewContainer.setActor(iconTable);
    }

    public abstract void setOnClick(Runnable runnable);

    /**
     * Every call runs a full view refresh, even when the value is unchanged.
     */
    public void setEnabled(boolean enable) {
        enabled = enable;
        setVisuallyEnabled(enable);
    }

    private void setVisuallyEnabled(boolean state) {
        visuallyEnabled = state;
        if (state) {
            setEnabledView();
        } else {
            setDisabledView();
        }
    }

    /**
     * Protected so RescuePerkUnlockWidget can put a highlight colour in front of it; both view
     * methods call it first.
     */
    protected void reevaluateBackground() {
        if (visuallyEnabled) {
            setBackground(DEFAULT_BACKGROUND.getDrawable(DEFAULT_BACKGROUND_COLOR));
        } else {
            setBackground(DEFAULT_BACKGROUND.getDrawable(LOCKED_BACKGROUND_COLOR));
        }
    }

    protected void setEnabledView() {
        reevaluateBackground();
        Table iconTable = boosterIconView;
        if (iconTable == null) return;

        // Only the direct children of the icon table are recoloured; WHITE leaves their drawables
        // untinted.
        for (Actor actor : iconTable.getChildren()) {
            actor.setColor(Color.WHITE);
        }
    }

    protected void setDisabledView() {
        reevaluateBackground();

        Table iconTable = boosterIconView;
        if (iconTable == null) return;

        // RED multiplies into each child's drawing to mark the perk as unavailable.
        for (Actor actor : iconTable.getChildren()) {
            actor.setColor(Color.RED);
        }
    }

}
