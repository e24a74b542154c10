/*
 * Shows the cards and UC required for an upgrade next to an upgrade label, or a gray maxed overlay
 * in place of those requirements. refreshAmount writes the counts and turns a requirement red when
 * the player holds too little of it. setMaxed and setRegular add and remove the overlay on the
 * requirements table. Enabling and disabling the button also recolor the upgrade label alongside
 * the base button's visuals.
 */
package com.dralevia.zombieoutpost.ui.buttons.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class ManagerUpgradeButton extends OffsetButton {

    private ILabel upgradeLabel;

    // Upgrade View
    private ILabel cradsAmaountLabel;
    private ILabel UCAaountLabel;
    private Image UCIcon;

    /**
     * Holds the card and UC icons with their amounts; the maxed overlay is added on top of it as a
     * child.
     */
    private Table requiredItemsTable;
    private Table maxedTable;

    public ManagerUpgradeButton() {
        build(OffsetButton.Style.GREEN_PASTEL_35_30);
    }

    @Override
    protected void buildInner(Table container) {
        super.buildInner(container);

        // Setup the Maxed Table
        ILabel maxedLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#49484d"), I18NKeys.MAXED.getKey());

        maxedTable = new Table();
        maxedTable.setBackground(Squircle.SQUIRCLE_15.getDrawable(Color.valueOf("#838484")));
        // Fill parent makes the overlay cover the whole requirements table once setMaxed adds it
        // as a plain child actor outside the cell layout.
        maxedTable.setFillParent(true);
        maxedTable.add(maxedLabel);

        // Setup Amount Labels Table
        requiredItemsTable = new Table();
        requiredItemsTable.setBackground(Squircle.SQUIRCLE_15.getDrawable(Color.valueOf("#00000050")));

        // The cards label starts from the slash localization key and is filled through format with
        // the owned count, then the required count.
        cradsAmaountLabel = Labels.make(FontSize.SIZE_28, FontType.STROKED, I18NKeys.SLASH.getKey());
        cradsAmaountLabel.setAlignment(Align.left);
        UCAaountLabel = Labels.make(FontSize.SIZE_28, FontType.STROKED);
        UCAaountLabel.setAlignment(Align.left);

        Image cardIcon = new Image(Resources.getDrawable("ui-cards-icon"), Scaling.fit);
        UCIcon = new Image(Currency.UC.getDrawable(), Scaling.fit);

        requiredItemsTable.add(cardIcon).size(100).padLeft(30);
        // Negative left padding pulls each amount label back 30 units toward its icon so the two
        // overlap.
        requiredItemsTable.add(cradsAmaountLabel).padLeft(-30);
        requiredItemsTable.add(UCIcon).size(100).padLeft(50);
        requiredItemsTable.add(UCAaountLabel).padLeft(-30).padRight(30);


        // Setup Upgrade Label
        container.add(requiredItemsTable).pad(20, 20, 20, 0).grow();

        upgradeLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.DARK_GREEN_BUTTON_TEXT.getColor(), I18NKeys.UPGRADE_UPPERCASE.getKey());
        // This second call sets the cards label to center, replacing the left alignment set
        // earlier.
        cradsAmaountLabel.setAlignment(Align.center);
        container.add(upgradeLabel).growX().pad(0, 30, 0, 30);
    }

    /**
     * A requirement turns red only when it exceeds what is owned; equal counts stay white. For
     * example, 10 required cards with 7 owned shows red, while 5000 required UC with 5000 owned
     * stays white. The UC label shows only the abbreviated required amount, not the owned one.
     */
    public void refreshAmount(int requiredCards, int cardsCount, int requiredUc, int ucCount) {
        cradsAmaountLabel.format(cardsCount, requiredCards);
        UCAaountLabel.setText(MiscUtils.numberToAbbreviation(requiredUc));
        if (requiredCards > cardsCount) {
            cradsAmaountLabel.setColor(ColorLibrary.PERSIAN_RED.getColor());
        } else {
            cradsAmaountLabel.setColor(ColorLibrary.WHITE.getColor());
        }
        if (requiredUc > ucCount) {
            UCAaountLabel.setColor(ColorLibrary.PERSIAN_RED.getColor());
        } else {
            UCAaountLabel.setColor(ColorLibrary.WHITE.getColor());
        }
    }

    /**
     * The requirement labels stay underneath the overlay and keep their last values, so setRegular
     * reveals them unchanged.
     */
    public void setMaxed() {
        requiredItemsTable.addActor(maxedTable);
    }

    public void setRegular() {
        maxedTable.remove();
    }

    /**
     * The base class handles the button visuals, and this override adds the label color so the two
     * stay in step.
     */
    @Override
    public void visuallyEnable() {
        super.visuallyEnable();

        upgradeLabel.setColor(ColorLibrary.DARK_GREEN_BUTTON_TEXT.getColor());
    }

    @Override
    public void visuallyDisable() {
        super.visuallyDisable();

        upgradeLabel.setColor(ColorLibrary.DARK_GRAY.getColor());

    }

    /**
     * Fetches the UC drawable again, so the icon shows whatever Currency.UC returns now rather
     * than what it returned at build time.
     */
    public void updateUcIcon() {
        UCIcon.setDrawable(Currency.UC.getDrawable());
    }
}
