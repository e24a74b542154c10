/*
 * Builds the shared frame for the walkie-talkie dialogs: a faint dotted pattern and a group-title
 * tab behind everything, a main area each subclass supplies, and a bottom band with one travel
 * button. constructContent builds all three parts, lays the background over the content as a free
 * actor, and stacks the main area above the bottom band. Subclasses provide the main table, the
 * group-title and button label keys, and what happens when the button is clicked.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.PatternWidget;

public abstract class AWalkieTalkieDialog extends AUniversalDialog {

    public AWalkieTalkieDialog() {
        makeTitleFancy();
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.WALKIE_TALKIE.getKey();
    }

    @Override
    protected void constructContent(Table content) {
        Table backgroundLayer = constructBackgroundLayer();
        Table bottomSegment = constructBottomSegment();
        Table mainContent = constructMainContent();

        // The background goes in with addActor, not add, so it takes no table cell; its
        // fill-parent tables size it to the whole content area, behind the two rows.
        content.addActor(backgroundLayer);

        // The main area takes all spare height at a fixed width of 1280, plus 30 padding on each
        // side, while the bottom band below keeps a fixed 250.
        content.add(mainContent).growY().width(1280).padLeft(30).padRight(30);
        content.row();
        content.add(bottomSegment).height(250).growX();
    }

    private Table constructBackgroundLayer() {
        ILabel groupTitleLabel = Labels.make(GameFont.STROKED_28, getGroupTitleKey());
        groupTitleLabel.setAlignment(Align.center);

        Table groupTitle = new Table();
        groupTitle.setBackground(Squircle.SQUIRCLE_60_BOTTOM.getDrawable(Color.valueOf("#bdada2")));
        // The negative top pad of 35 lifts the label partly out of its tab, and the tab itself
        // sits 15 above the top edge because of padTop(-15) below.
        groupTitle.add(groupTitleLabel).maxWidth(500).pad(-35, 65, 20, 65);

        Table dotsBackgroundPattern = constructDotsBackgroundPattern();

        Table outerTable = new Table();
        outerTable.setFillParent(true);
        outerTable.addActor(dotsBackgroundPattern);
        outerTable.add(groupTitle).expand().top().padTop(-15);

        return outerTable;
    }

    private Table constructDotsBackgroundPattern() {
        TextureRegion dotsRegion = new TextureRegion(API.get(Resources.class).getRegion("ui-proft-modes-widget-pattern-1"));
        // Black with a small alpha, so the dots stay faint over the background.
        Color dotsColor = Color.valueOf("#00000014");
        PatternWidget dotsPattern = new PatternWidget(dotsRegion);
        dotsPattern.orientation(PatternWidget.Orientation.HORIZONTAL);
        dotsPattern.patternScale(1.85f);
        dotsPattern.patternColor(dotsColor);
        dotsPattern.patternRotation(180f);

        Table outerTable = new Table();
        outerTable.setFillParent(true);
        // Pinned to the bottom and raised by 266, which keeps the pattern just clear of the
        // 250-high bottom band.
        outerTable.add(dotsPattern).fillX().expand().bottom().padBottom(266);

        return outerTable;
    }

    private Table constructBottomSegment() {
        JuicyTextButton travelButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_55_20, GameFont.STROKED_28, getButtonKey());

        Table bottomSegment = new Table();
        bottomSegment.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#bdada2")));
        bottomSegment.add(travelButton).size(360, 198);

        // The click is bound to the abstract travelCallBack, so each subclass decides where the
        // button leads.
        travelButton.setOnClick(this::travelCallBack);

        return bottomSegment;
    }

    protected abstract void travelCallBack();

    /**
     * Called from constructContent, so widgets that subclasses create here do not exist before
     * content is built.
     */
    protected abstract Table constructMainContent();

    protected abstract String getGroupTitleKey();

    protected abstract String getButtonKey();
}
