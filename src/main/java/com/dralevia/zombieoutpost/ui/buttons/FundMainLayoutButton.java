/*
 * Main-layout button for one fund type: it shows that fund's icon, and a click selects the fund's
 * tab on FundsPage and then shows the page.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.FundsPage;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;

public class FundMainLayoutButton extends MainUIIconButton {

    /**
     * A black SQUIRCLE_40 shadow that drawBackground paints before the button background, so it
     * appears underneath.
     */
    private final Shadow shadow = new Shadow(this, Squircle.SQUIRCLE_40.getDrawable(Color.BLACK), 100f, 15f);

    public FundMainLayoutButton(FundsManager.FundType fundType) {
        super(OffsetButton.Style.MAIN_UI_WHITE_DARK_ORANGE, fundType.getVisuals().getMainLayoutButtonPath());

        setOnClick(() -> {
            // The tab is set before the page is shown, so the page opens on this fund.
            PageManager.get(FundsPage.class).setFundTab(fundType);
            PageManager.show(FundsPage.class);
        });
    }
    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        shadow.drawShadow(batch, parentAlpha, x, y);
        super.drawBackground(batch, parentAlpha, x, y);
    }

    @Override
    protected void buildInner(Table table) {
        // Replaces the inherited inner layout without calling super, so the icon is the only
        // content.
        icon = new Image(iconDrawable, Scaling.fit);

        // The negative top pad lifts the icon above the cell's top edge.
        iconCell = table.add(icon).grow().pad(-15, 15, 15, 15);
    }

}
