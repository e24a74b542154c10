/*
 * Dialog that presents one character. The title row has a fixed heading above the wrapped
 * character name, followed by an equipped-character widget and a shaded description box. Layout
 * happens in constructContent and constructTitleSegment. setData only fills the widgets those
 * methods create, so it can only be called once both have run.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.CharacterEquippedWidget;

public class CharacterDialog extends ADialog {

    private CharacterEquippedWidget characterEquippedWidget;
    private ILabel characterNameLabel;
    private ILabel descriptionLabel;

    public CharacterDialog() {
        initDialogBorder();
    }

    @Override
    protected void constructContent(Table content) {
        Table descriptionWrapper = constructDescriptionSegment();

        characterEquippedWidget = new CharacterEquippedWidget("character");
        Table characterEquippedWrapper = new Table();
        // The 100 px top pad sits inside the 200 px-tall cell sized below, pushing the widget
        // toward the lower part of that row.
        characterEquippedWrapper.add(characterEquippedWidget).padTop(100f);

        content.add(characterEquippedWrapper).size(1000, 200).padTop(50);
        content.row();

        content.add(descriptionWrapper).growX().pad(40);
    }

    @Override
    protected void constructTitleSegment(Table titleRow) {
        titleLabel = Labels.make(GameFont.BOLD_32, getTitleFontColor(), getDialogTitle());
        titleLabel.setText(getDialogTitle());

        characterNameLabel = Labels.make(GameFont.BOLD_36, getTitleFontColor());
        characterNameLabel.setWrap(true);
        characterNameLabel.setAlignment(Align.center);

        titleRow.pad(50, 50, 50, 50);

        // Kept in the titleLabelCell field rather than a local, unlike the name label's cell.
        titleLabelCell = titleRow.add(titleLabel);
        titleRow.row();
        // The 700 px width lets the wrapped name break into lines; spaceTop separates it from the
        // heading.
        titleRow.add(characterNameLabel).width(700).spaceTop(10);
    }

    private Table constructDescriptionSegment() {
        Table descriptionWrapper = new Table();
        // Background and text colors are fixed hex values here rather than ColorLibrary entries.
        descriptionWrapper.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#bebab7")));

        descriptionLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#49403d"));
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.center);

        descriptionWrapper.add(descriptionLabel).pad(25, 30, 25, 30).grow();

        return descriptionWrapper;
    }

    /**
     * The name is passed to the equipped widget, while the title and translated description fill
     * the two labels.
     */
    public void setData(CharacterData data) {
        characterEquippedWidget.updateWithNewCharacterData(data.getName());
        characterNameLabel.setText(data.getTitle());
        descriptionLabel.setText(data.getTranslatedDescription());
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.UNLOCKS_CHARACTER.getKey();
    }
}
