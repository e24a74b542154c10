/*
 * Tells the player the servers are down. It shows a white stroked title with a gear icon, a
 * wrapped, scrollable message inside an outlined panel, and an OK button that hides the dialog.
 * The title and message start as fixed English text and can be replaced through
 * setMaintenanceTitle and setMaintenanceText. Both labels are created during the base constructor,
 * so the setters work any time after construction.
 */
package com.dralevia.zombieoutpost.ui.utils.splash;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.resources.SplashResourceProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class SplashMaintenanceDialog extends ASplashDialog {

    /**
     * This field is assigned in constructContent during the base constructor and has no
     * initializer, so the label survives construction.
     */
    private Label maintenanceLabel;

    public SplashMaintenanceDialog(SplashResourceProvider resourceProvider) {
        super(resourceProvider);
    }

    @Override
    protected void constructContent(Table content) {
        maintenanceLabel = resourceProvider.makeLabel("Our servers are under maintenance, please come back later", GameFont.BOLD_28);
        maintenanceLabel.setWrap(true);
        maintenanceLabel.setAlignment(Align.topLeft);
        maintenanceLabel.setColor(Color.valueOf("#4a403d"));

        // Placing the wrapped label in a scroll pane lets long text scroll inside the fixed 1000
        // by 600 panel instead of stretching the dialog.
        Table scrollPaneContent = new Table();
        scrollPaneContent.add(maintenanceLabel).grow();
        ScrollPane scrollPane = new ScrollPane(scrollPaneContent);

        Table outLine = new Table();
        outLine.pad(30, 30, 30,30);
        outLine.setBackground(resourceProvider.obtainDrawable("ui-white-squircle-35", Color.valueOf("#c2b8b0")));
        outLine.add(scrollPane).grow();

        SplashOffsetButton okButton = new SplashOffsetButton(resourceProvider, SplashOffsetButton.Style.GREEN_PASTEL_35_25_8_30) {
            @Override
            protected void buildInner(Table button) {
                super.buildInner(button);

                button.add(resourceProvider.makeLabel("OK", GameFont.BOLD_28));
            }
        };
        // OK removes the whole overlay through hide.
        okButton.setOnClick(this::hide);

        content.pad(0, 60, 50, 60);
        content.add(outLine).width(1000).height(600);
        content.row();
        content.add(okButton).size(400, 200).spaceTop(40);
    }

    @Override
    protected void constructTitleSegment(Table titleSegment) {
        // The base method adds the title label first, so the 80-unit gear icon sits to the right
        // of the text in the same row.
        super.constructTitleSegment(titleSegment);

        Image gearIcon = new Image(resourceProvider.obtainDrawable("ui-splash-gear-icon"));
        gearIcon.setScaling(Scaling.fit);
        titleSegment.add(gearIcon).size(80);
    }

    public void setMaintenanceTitle(String title) {
        // This overrides the default "Maintenance" title set during construction.
        titleLabel.setText(title);
    }

    public void setMaintenanceText(String maintenanceText) {
        maintenanceLabel.setText(maintenanceText);
    }

    @Override
    protected String getDialogTitle() {
        return "Maintenance";
    }

    @Override
    protected GameFont getTitleFont() {
        return GameFont.STROKED_32;
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

}
