/*
 * Shows one timed perk as a row with its icon, title and a toggle button that starts or stops it.
 * The constructor looks up the perk's data by name and lays out three columns. A click checks the
 * perk manager's map of current temporary perks and either activates the perk or calls
 * disablePerk, then calls update to restyle the button. disablePerk turns off the perk's booster
 * for its recorded owner, drops the map entry and has the booster manager re-simulate. Because the
 * button is built with empty text, update must run once before the row is shown.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.TimedPerkData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.boosters.PerkBooster;
import com.dralevia.zombieoutpost.logic.perks.PerkManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.TextButtonWithOffset;

public class PerkWidget extends Table {
    private boolean isActive = false;
    private Table iconTable;
    private Label nameLabel;
    private Table buttonContainer;
    private TextButtonWithOffset activateButton;
    private Table textsTable;

    private String name;
    private TimedPerkData perkData;

    public PerkWidget(String name) {
        this.name = name;
        // The perk data is read once here, so the icon and title stay as they were when the row
        // was built.
        perkData = API.get(GameData.class).getTimedPerk(name);
        setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.GRAY.getColor()));
        iconTable = new Table();
        iconTable.defaults().grow().pad(10f);
        // Without an override icon, an empty cell still takes the 250-wide first column, which
        // keeps the title and button in line with rows that have icons.
        if(perkData.iconOverride != null){
            Image icon = new Image(perkData.getIcon());
            icon.setScaling(Scaling.fit);
            iconTable.add(icon);
        } else {
            iconTable.add();
        }

        nameLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.DARK_GRAY.getColor());
        nameLabel.setAlignment(Align.left);
        nameLabel.setText(perkData.getTitleOverride());

        buttonContainer = new Table();

        // The real label and background come from update().
        activateButton = WidgetLibrary.BLUE_TEXT_BUTTON_WITH_OFFSET("");
        activateButton.setOffset(0);
        buttonContainer.add(activateButton).pad(10f);

        textsTable = new Table();
        textsTable.add(nameLabel).growX();

        // The icon column is fixed at 250 and fills the height, the text column takes the spare
        // width, and the button cell keeps its preferred size.
        add(iconTable).width(250f).growY();
        add(textsTable).growX().padLeft(10f);
        add(buttonContainer);

        activateButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PerkManager perkManager = API.get(PerkManager.class);
                // Both this choice and update() follow the perk manager's current temporary perks,
                // so the click always matches the button look.
                if(perkManager.getCurrentTemporaryPerks().containsKey(name)){
                    disablePerk();
                    isActive = false;
                    update();
                } else {
                    // After this the perk manager's map holds the name, so the update() below
                    // shows the stop state.
                    perkManager.activateTimedPerk(name, true);
                    isActive = true;
                    update();
                }
            }
        });

    }

    /**
     * Does nothing when the perk is not active. Otherwise it ends the perk's boost and removes the
     * perk from the perk manager's map.
     */
    public void disablePerk(){
        PerkManager pm = API.get(PerkManager.class);
        if (pm.getCurrentTemporaryPerks().containsKey(name)) {
            BoosterManager bm = API.get(BoosterManager.class);
            PerkBooster perkBooster = pm.getCurrentTemporaryPerks().get(name);
            IBoosterOwner owner = null;
            PlayerData playerData = API.get(SaveData.class).get();
            // The save data maps a perk name to the id of its boost owner. If no id is stored, or
            // the booster manager returns no owner for it, the perk manager is used as the owner.
            String ownerId = playerData.getBoostOwnerMap().get(name);
            // Look up the owner of the boost, falling back to the perk manager
            if (ownerId != null) {
                owner = bm.getOwnerById(ownerId);
            }

            if (owner == null) {
                owner = pm;
            }

            // The booster is deactivated before the map entry is removed, because the booster
            // instance came from that entry.
            bm.deActivateBoost(perkBooster, owner);

            pm.getCurrentTemporaryPerks().remove(name);
            // Runs after the removal, so boosts are recomputed without this perk.
            bm.reSimulate();
        }
    }

    /**
     * Reads the perk manager's map on every call, so the button also reflects perks started or
     * stopped elsewhere. Active perks get the red STOP button and inactive ones the blue ACTIVATE
     * button.
     */
    public void update(){

        boolean contains = API.get(PerkManager.class).getCurrentTemporaryPerks().containsKey(name);
        if(contains){
            activateButton.setContentBackground(Resources.getDrawable("ui/ui-red-button"));
            activateButton.setText(I18NKeys.STOP_UPPERCASE.getKey());
        } else {
            activateButton.setContentBackground(Resources.getDrawable("ui/ui-blue-button"));
            activateButton.setText(I18NKeys.ACTIVATE_UPPERCASE.getKey());
        }



    }
}
