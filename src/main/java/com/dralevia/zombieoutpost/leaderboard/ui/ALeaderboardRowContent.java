/*
 * Builds the shared parts of a leaderboard row and leaves their arrangement to subclasses. These
 * parts are a rank label inside a 120-unit circle with a shine layer, a left-aligned name label
 * and an empty progress table. The constructor runs initialize and then assemble, so assemble can
 * use every field set here. The setters write text into the labels or forward progress to the
 * injected progress widget, and setStyle recolours the row and its three inner tables from one
 * style object.
 */
package com.dralevia.zombieoutpost.leaderboard.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.JuicyShineLayer;

public abstract class ALeaderboardRowContent extends BorderedTable {

    protected ARealmLeaderboardProgressWidget progressWidget;

    protected Table progressSegment;

    protected Table rankWidgetWrapper;
    protected Table rankWidget;

    protected ILabel rankLabel;

    protected ILabel nameLabel;

    /**
     * initialize and assemble are called before any subclass field initializers run, so overrides
     * must not rely on fields that are initialized in their declarations.
     */
    public ALeaderboardRowContent(ARealmLeaderboardProgressWidget progressWidget) {
        this.progressWidget = progressWidget;

        // Must come before assemble, because assemble places the actors created in initialize.
        initialize();
        assemble();
    }

    protected void initialize() {
        rankLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());
        rankWidget = new Table();
        rankWidget.add(rankLabel).padBottom(10);

        rankWidgetWrapper = new Table();
        rankWidgetWrapper.add(rankWidget).size(120);

        // Added as a loose actor rather than a cell, so the shine is not sized or placed by the
        // table layout.
        rankWidgetWrapper.addActor(new JuicyShineLayer());

        nameLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
        nameLabel.setAlignment(Align.left);
        nameLabel.setDynamic(true);

        progressSegment = new Table();

    }

    protected abstract void assemble();

    public void setRank(int rank) {
        rankLabel.setText(rank);
    }
    /**
     * Takes preformatted rank text; the int overload above passes the number straight to the
     * label.
     */
    public void setRank(CharSequence rank) {
        rankLabel.setText(rank);
    }

    public void setDisplayName(CharSequence displayName) {
        nameLabel.setText(displayName);
    }

    public void setProgress(String progress) {
        progressWidget.setProgress(progress);
    }

    public void setStyle(RealmLeaderboardRowStyle style) {
        set(Squircle.SQUIRCLE_50.getDrawable(style.getBackgroundColor()), Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#2c2927")));

        rankWidgetWrapper.setBackground(Squircle.SQUIRCLE_40_LEFT.getDrawable(style.getRankWidgetBackgroundColor()));
        rankWidget.setBackground(Resources.getDrawable("ui-white-circle", style.getRankWidgetColor()));


        progressSegment.setBackground(Resources.getDrawable("ui-leaderboard-cloud", style.getProgressSegmentColor()));
    }

}
