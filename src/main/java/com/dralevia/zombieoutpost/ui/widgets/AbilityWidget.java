/*
 * Card for one ability: icon, title, wrapped description, duration and an action button. setFrom
 * fills it from AbilityData and has to run before any click, since both listeners read that data.
 * A loadable ability needs a parameter picked through a selector dialog before it can start. Its
 * button reads Select until loadParam stores the pick, then becomes a red Start button that
 * activates the ability with that parameter. A non-loadable ability starts directly with a null
 * parameter.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.AbilityData;
import com.dralevia.zombieoutpost.data.TimedPerkData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.perks.PerkManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.TextButtonWithOffset;
import com.dralevia.zombieoutpost.ui.dialogs.ASelectorDialog;

public class AbilityWidget extends Table {
    private AbilityData abilityData;
    /**
     * Pick from the selector for loadable abilities. It stays null until one is chosen and is
     * cleared by resetSelection, not by setFrom.
     */
    private String param = null;

    private final Image abilityIcon;
    private final Label titleLabel;
    private final Label info;
    private final TextButtonWithOffset actionButton;
    private final Label durationLabel;

    public AbilityData getAbilityData() {
        return abilityData;
    }

    public AbilityWidget() {
        setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#ddd1c7")));

        abilityIcon = new Image();
        abilityIcon.setScaling(Scaling.fit);

        Table iconWrapper = new Table();
        iconWrapper.setBackground(Resources.getDrawable("ui/ui-white-squircle-left", ColorLibrary.GRAY.getColor()));
        iconWrapper.add(abilityIcon).grow().pad(35f);

        // Starts with a localization key as its text; setFrom replaces it only when the ability
        // has a timed perk.
        titleLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.POPULAR_DISH.getKey());

        info = Labels.make(FontSize.SIZE_22, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor());
        info.setWrap(true);

        Table infoWrapper = new Table();
        infoWrapper.defaults().expand().top().left();
        infoWrapper.add(titleLabel);
        infoWrapper.row();
        infoWrapper.add(info).growX();

        actionButton = WidgetLibrary.BLUE_TEXT_BUTTON_WITH_OFFSET(I18NKeys.START.getKey(), FontSize.SIZE_28);
        actionButton.getLabelCell().pad(10f, 30f, 25f, 20f);

        actionButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Three paths: a loadable ability with a pick starts; a loadable one without a
                // pick opens the selector, whose callback loads the pick; a non-loadable one
                // starts at once.
                if (abilityData.isLoadable()) {
                    if (param != null) {
                        startAbility();
                    } else {
                        abilityData.loadAction(new ASelectorDialog.SelectionListener() {
                            @Override
                            public void onSelected(String selected) {
                                loadParam(selected);
                            }
                        });
                    }
                } else {
                   startAbility();
                }
            }
        });

        // Tapping the icon reopens the selector for loadable abilities and replaces any earlier
        // pick; for other abilities it does nothing.
        iconWrapper.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (abilityData.isLoadable()) {
                    abilityData.loadAction(new ASelectorDialog.SelectionListener() {
                        @Override
                        public void onSelected(String selected) {
                            loadParam(selected);
                        }
                    });
                }
            }
        });

        durationLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor());

        Table rightSideTable = new Table();
        rightSideTable.add(durationLabel).row();
        rightSideTable.add(actionButton).expand().right().bottom().size(300f, 140f);

        // These defaults apply to the three cells added below.
        defaults().space(20f).growY();

        add(iconWrapper).size(300f);
        add(infoWrapper).pad(20f, 0f, 20f, 0f).grow();
        add(rightSideTable).pad(20f);
    }

    private void loadParam(String param) {
        this.param = param;

        setStartButton();

        // The icon switches to the icon of the picked level slot, found by the same name that is
        // passed as the parameter.
        setIcon(Resources.getDrawable("ui/icons/" + GameData.get().getLevelData().getSlotByName(param).getIcon()));
    }

    private void startAbility() {
        String name = abilityData.getPerkName();
        // param stays null for non-loadable abilities.
        API.get(PerkManager.class).activateAbility(name, this.param);

        AudioManager.controller().postGlobalEvent(3051347882L);
    }

    public void setIcon(Drawable drawable) {
        abilityIcon.setDrawable(drawable);
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    public void setDescription(String description) {
        info.setText(description);
    }

    public void setFrom(AbilityData abilityData) {
        this.abilityData = abilityData;

        setIcon(abilityData.getIcon());
        setDescription(abilityData.getDescription());

        TimedPerkData timedPerk = abilityData.getTimedPerk();
        if (timedPerk != null) {
            setTitle(timedPerk.getTitleOverride());
            // The duration is scaled by 60 before formatting as seconds, so 2.5 becomes 150
            // seconds.
            durationLabel.setText(MiscUtils.formatSeconds((int) (timedPerk.getDuration() * 60f)));
        }

        if (abilityData.isLoadable()) {
            setSelectButton();
        } else {
            setStartButton();
        }
    }

    /**
     * Restores the ability's own icon when data is set, drops the pick and shows the Select button
     * for any type of ability.
     */
    public void resetSelection() {
        if (this.abilityData != null) {
            setIcon(this.abilityData.getIcon());
        }

        this.param = null;
        setSelectButton();
    }

    private void setSelectButton() {
        // Select uses a fixed string, while Start uses a localization key.
        actionButton.setText("Select");
        actionButton.setContentBackground(Resources.getDrawable("ui/ui-blue-button"));
        actionButton.setOffsetBackground(Squircle.SQUIRCLE_40.getDrawable(ColorLibrary.TUFTS_BLUE.getColor()));
    }

    private void setStartButton() {
        actionButton.setText(I18NKeys.START.getKey());
        actionButton.setContentBackground(Resources.getDrawable("ui/ui-red-button"));
        actionButton.setOffsetBackground(Squircle.SQUIRCLE_40.getDrawable(ColorLibrary.RED_DARK.getColor()));
    }
}
