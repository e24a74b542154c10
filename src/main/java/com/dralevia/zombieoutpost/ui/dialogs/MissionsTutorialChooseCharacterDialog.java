/*
 * Lets the player pick one of three fixed characters in a tutorial dialog, and stores the pick
 * when the dialog closes. constructContent builds a row of CharacterChooseWidget tiles, a name and
 * description panel and a choose button. It then selects the first tile, so a character is chosen
 * before the player touches anything. Clicking a tile unchecks every tile, checks itself, and
 * writes its name into the shared chosenCharacterName field and its text into the two labels. hide
 * writes that name into the missions save data, fires PlayerCharacterChangedEvent, saves, and
 * pushes the character to the remote save.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.missions.PlayerCharacterChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class MissionsTutorialChooseCharacterDialog extends ADialog {

    private Table characterDescritionTable;

    private ILabel characterNameLabel;
    private ILabel characterDescriptionLabel;
    private ILabel descriptionLabel;

    private Array<CharacterChooseWidget> characterChooseWidgets;

    /**
     * Name on the currently checked tile. CharacterChooseWidget.onClick sets it and hide reads it,
     * and constructContent's selection of the first tile gives it a value before the dialog can
     * close.
     */
    private String chosenCharacterName;

    public MissionsTutorialChooseCharacterDialog() {
    }

    @Override
    protected void constructContent(Table content) {
        // The close button is hidden, which leaves the choose button as the visible way to dismiss
        // the dialog and commit a character.
        getCloseButton().setVisible(false);
        selfHide = false;

        characterNameLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.SEALSKIN.getColor());
        characterNameLabel.setAlignment(Align.center);

        characterDescriptionLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.SEALSKIN.getColor());
        characterDescriptionLabel.setWrap(true);
        characterDescriptionLabel.setAlignment(Align.center);

        Table charactersHorizontalTable = new Table();

        // Each name serves as the key into GameData's character map and as the suffix of the
        // avatar drawable name, so a new entry must exist in both places.
        String[] characterNames = {"mason", "glen", "cassidy"};

        characterChooseWidgets = new Array<>();

        for (String name : characterNames) {
            CharacterChooseWidget characterChooseWidget = new CharacterChooseWidget(name);
            characterChooseWidgets.add(characterChooseWidget);
            charactersHorizontalTable.add(characterChooseWidget).size(300, 400).pad(20);
        }

        JuicyTextButton chooseButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_36,
                I18NKeys.CHOOSE.getKey());
        // The choose button only hides the dialog; the hide override below is what persists the
        // selection.
        chooseButton.setOnClick(this::hide);

        characterDescritionTable = new Table();
        characterDescritionTable.top().padBottom(20f);
        characterDescritionTable.setBackground(Resources.getDrawable("ui-biege-stroked-squircle"));
        characterDescritionTable.add(characterNameLabel).growX().pad(10, 30, 0, 30);
        characterDescritionTable.row();
        characterDescritionTable.add(characterDescriptionLabel).growX().expandY().pad(5, 30, 0, 30);

        content.pad(0f, 50f, 0f, 50f);
        content.add(charactersHorizontalTable).width(1000).padLeft(50).padRight(50).padTop(50);
        content.row();
        content.add(characterDescritionTable).growX().spaceTop(10f).minHeight(325);
        content.row();
        content.add(chooseButton).minWidth(360).pad(50f);

        //chosen first
        characterChooseWidgets.first().onClick();
    }

    @Override
    public void hide() {
        // The save data is updated before the event fires, so any listener that reads it already
        // sees the new character. The local save happens before the remote update.
        super.hide();
        SaveData saveData = API.get(SaveData.class);
        saveData.get().getMissionsData().getMissionGlobalPlayerData().setCharacter(chosenCharacterName);


        EventModule eventModule = API.get(EventModule.class);
        eventModule.quickFire(PlayerCharacterChangedEvent.class);

        saveData.save();
        RemoteSaveDataManager.updateUserCharacter();
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.CHOOSE_YOUR_CHARACTER.getKey();
    }


    /**
     * Selectable tile showing one character's avatar. Its background is the selection mark: green
     * when checked and gray otherwise.
     */
    class CharacterChooseWidget extends Table{
        private final String name;
        private boolean checked;

        public CharacterChooseWidget(String name) {
            this.name = name;

            // Starts unchecked so each tile has a background before any selection is made.
            setChecked(false);

            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    onClick();
                }
            });

            Image image = new Image();
            image.setScaling(Scaling.fit);
            // The drawable name is built from the character name, so "glen" gives
            // global/profile/avatars/ui-chmini-glen.
            image.setDrawable(Resources.getDrawable("global/profile/avatars/ui-chmini-"+name, Color.WHITE, "ui-chmini-mason"));

            add(image).grow().pad(20f);
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
            if(checked) {
                setBackground(Resources.getDrawable("ui-green-button"));
            } else {
                setBackground(Resources.getDrawable("ui-gray-button"));
            }
        }

        /**
         * Keeps a single selection. Every tile in the dialog's list is unchecked first and then
         * this one is checked, so clicking the tile that is already checked leaves it checked. It
         * then records the name and fills the description panel from that character's map entry.
         */
        public void onClick(){
            for(CharacterChooseWidget characterChooseWidget : characterChooseWidgets) {
                characterChooseWidget.setChecked(false);
            }
            chosenCharacterName = name;
            setChecked(true);
            CharacterData characterData = GameData.get().getCharacterMap().get(chosenCharacterName);
            characterNameLabel.setText(characterData.getTitle());
            characterDescriptionLabel.setText(characterData.getTranslatedDescription());

        }
    }
}
