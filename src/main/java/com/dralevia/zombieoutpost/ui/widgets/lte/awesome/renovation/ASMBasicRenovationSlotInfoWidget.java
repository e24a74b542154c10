/*
 * Builds a non-interactive card that shows a station's producing icon over a wrench backdrop, with
 * a common-rarity squircle background and border. The constructor builds the whole layout once.
 * The icon sits in the table's only cell, and the wrench sits on a fill-parent overlay outside the
 * cell layout. setData only swaps the icon drawable, so it can be called again whenever the
 * station changes.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome.renovation;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.logic.lte.awesome.stations.ASMStation;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class ASMBasicRenovationSlotInfoWidget extends BorderedTable {

    /**
     * Created at field initialization, so it exists before the constructor sets its scaling and
     * adds it to a cell.
     */
    protected final Image icon = new Image();
    protected final Image backgroundImage;
    protected final Table backgroundOverlay;
    /**
     * Exposed so callers can adjust the icon's size or padding after construction.
     */
    protected final Cell<Image> iconCell;

    public Cell<Image> getIconCell() {
        return iconCell;
    }

    public ASMBasicRenovationSlotInfoWidget() {
        // fillX keeps the aspect ratio while matching the cell width.
        icon.setScaling(Scaling.fillX);

        RarityStyle style = PeacefulRarity.COMMON.getStyle();

        setBackground(Squircle.SQUIRCLE_35.getDrawable(style.getAccentColor()));
        setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(style.getBorderColor()));

        backgroundImage = new Image(Resources.getDrawable("ui-asm-renovation-wrench"));
        backgroundImage.setScaling(Scaling.fit);
        // Added with addActor rather than add, so the overlay takes no cell; fillParent sizes it
        // to the whole widget behind the icon.
        backgroundOverlay = new Table();
        backgroundOverlay.setFillParent(true);
        backgroundOverlay.add(backgroundImage).pad(10).grow();
        addActor(backgroundOverlay);

        iconCell = add(icon).grow().pad(30);

        // Called after the overlay and icon are added, so the border comes after every child.
        bringBorderFront();

        // Disables touch for this table and its children, so input passes to the actors beneath.
        setTouchable(Touchable.disabled);
    }

    public void setData(ASMStation<?> cardTower) {
        icon.setDrawable(cardTower.getProducingIcon());
    }
}
