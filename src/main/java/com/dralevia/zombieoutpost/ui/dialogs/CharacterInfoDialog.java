/*
 * Shows a character's equipped figure, title and translated description in a bordered dialog, with
 * a reserved row for an item-origin attachment. The title and content builders create the labels
 * and the figure widget. constructLayout then appends an empty cell that the attachment can
 * occupy, exposed through a Lombok getter. setData must come after construction: it fills the
 * widgets and then asks ItemOriginInfoDialogAttachmentManager to inject data for the character's
 * name.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ItemOriginInfoDialogAttachmentManager;
import com.dralevia.zombieoutpost.ui.CharacterEquippedWidget;
import com.dralevia.zombieoutpost.ui.IItemOriginAttachmentDialogHandler;
import com.dralevia.zombieoutpost.ui.widgets.ItemOriginDialogAttachment;
import lombok.Getter;

public class CharacterInfoDialog extends ADialog implements IItemOriginAttachmentDialogHandler {

    private CharacterEquippedWidget characterEquippedWidget;

    private ILabel characterNameLabel;

    private ILabel descriptionLabel;

    /**
     * Lombok generates a public getItemOriginAttachmentReservedCell for this cell.
     */
    @Getter
    private Cell<ItemOriginDialogAttachment.Widget> itemOriginAttachmentReservedCell;

    public CharacterInfoDialog() {
        initDialogBorder();
    }

    @Override
    protected void constructContent(Table content) {
        // Built first so that descriptionLabel exists; it is added below the character figure.
        Table descriptionTable = constructDescriptionSegment();

        characterEquippedWidget = new CharacterEquippedWidget("character");
        characterEquippedWidget.setSpineScale(1.7f);

        Table classNameTable = new Table();
        classNameTable.add(characterEquippedWidget).padTop(525);

        content.add(classNameTable).size(1000, 550).padTop(50);
        content.row();
        content.add(descriptionTable).growX().pad(40);
    }

    @Override
    protected void constructTitleSegment(Table table) {
        titleLabel = Labels.make(GameFont.BOLD_32, getTitleFontColor(), getDialogTitle());
        titleLabel.setText(getDialogTitle());
        characterNameLabel = Labels.make(GameFont.STROKED_36, Color.WHITE);
        characterNameLabel.setWrap(true);
        characterNameLabel.setAlignment(Align.center);

        table.pad(50, 50, 50, 50);
        titleLabelCell = table.add(titleLabel);
        table.row();
        table.add(characterNameLabel).width(700).spaceTop(10);
    }

    private Table constructDescriptionSegment() {
        descriptionLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#49403d"));
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.center);

        Table tableBackground = new Table();
        Drawable drawable = Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#bebab7"));
        tableBackground.setBackground(drawable);

        tableBackground.add(descriptionLabel).pad(25, 30, 25, 30).grow();

        return tableBackground;
    }

    public void setData(CharacterData data) {
        // The figure is looked up by the character's name, while the label shows its title. The
        // attachment is injected last, after all fields are updated.
        characterEquippedWidget.updateWithNewCharacterData(data.getName());
        characterNameLabel.setText(data.getTitle());
        descriptionLabel.setText(data.getTranslatedDescription());

        API.get(ItemOriginInfoDialogAttachmentManager.class).injectDialogData(this, data.getName());
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.UNLOCKS_CHARACTER.getKey();
    }

    @Override
    protected void constructLayout() {
        // The base layout runs first, so the title and content rows exist before the extra row is
        // appended beneath them.
        super.constructLayout();

        row();

        // reserved slot for the item origin attachment, as wide as the content
        itemOriginAttachmentReservedCell = add()
                .spaceTop(25)
                .width(new Value() {
                    @Override
                    public float get(Actor context) {
                        // A Value is evaluated at each layout pass, so the cell width follows the
                        // content table's current width, not its width when this cell was added.
                        return content.getWidth();
                    }
                });
    }
}
