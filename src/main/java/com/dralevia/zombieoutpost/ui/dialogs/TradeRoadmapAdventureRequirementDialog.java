/*
 * Shows a requirements dialog with a Required row, a Current row and a take-me-there button. It
 * has its own title bar and a close button placed in the top-right overlay. The value labels and
 * button are created in constructContent, and setData later fills the labels and stores the
 * button's callback. Clicking the button always hides the dialog and then runs the stored callback
 * if one is set.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class TradeRoadmapAdventureRequirementDialog extends ADialog {

    private static final float ROW_WIDTH = 1100f;
    private static final float BUTTON_WIDTH = 460f;
    private static final float BUTTON_HEIGHT = 230f;

    private ILabel requiredValueLabel;
    private ILabel currentValueLabel;
    private JuicyTextButton takeMeThereButton;

    private Runnable onTakeMeThere;

    public TradeRoadmapAdventureRequirementDialog() {
        // dialog is an inherited table, already available in the constructor, so its background
        // can be set here.
        dialog.setBackground(Squircle.SQUIRCLE_80.getDrawable(Color.valueOf("#f3e7de")));
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.REQUIREMENTS.getKey();
    }

    @Override
    protected void constructTitleSegment(Table titleSegment) {
        titleSegment.setBackground(Squircle.SQUIRCLE_80_TOP.getDrawable(Color.valueOf("#bdada2")));

        // Assigns the inherited title label and cell in place of the default title construction.
        // The ellipsis cuts long titles to the 900-wide cell, and the 170 right padding keeps
        // clear of the close button drawn in the overlay.
        titleLabel = Labels.make(GameFont.STROKED_36, Color.WHITE);
        titleLabel.setText(getDialogTitle());
        titleLabel.setEllipsis(true);
        titleLabel.setAlignment(Align.left);

        titleLabelCell = titleSegment.add(titleLabel).width(900f).left().pad(50, 72, 50, 170);
    }

    @Override
    protected void constructOverlay(Table overlay) {
        // The overlay holds only the close button, expanded and pinned to the top-right corner.
        overlay.add(closeButton).expand().top().right().padRight(30f).padTop(20f);
    }

    @Override
    protected void constructContent(Table content) {
        requiredValueLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());
        currentValueLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());

        takeMeThereButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.STROKED_36,
                I18NKeys.TAKE_ME_THERE.getKey());
        // The dialog hides before the callback runs, so whatever the callback opens appears after
        // this dialog closes. A null callback just closes the dialog.
        takeMeThereButton.setOnClick(() -> {
            hide();
            if (onTakeMeThere != null) {
                onTakeMeThere.run();
            }
        });

        Table requiredRow = createRow(I18NKeys.REQUIRED.getKey(), requiredValueLabel);
        Table currentRow = createRow(I18NKeys.CURRENT.getKey(), currentValueLabel);

        Table buttonWrapper = new Table();
        // The wrapper lets the button grow to the 460 wide cell, while the height is fixed at 230.
        buttonWrapper.add(takeMeThereButton).growX().height(BUTTON_HEIGHT);

        // growX and 30 spacing are defaults for all three rows. The two info rows are sized to
        // 1100, and the button wrapper is narrower and centred.
        content.pad(55, 63, 70, 63).defaults().growX().space(30);
        content.add(requiredRow).width(ROW_WIDTH);
        content.row();
        content.add(currentRow).width(ROW_WIDTH);
        content.row();
        content.add(buttonWrapper).width(BUTTON_WIDTH).padTop(5).center();
    }

    /**
     * The empty expanding middle cell pushes the title to the left edge and the value to the right
     * edge. Right alignment keeps values of different lengths lined up.
     */
    private Table createRow(String label, ILabel valueLabel) {
        ILabel labelTitle = Labels.make(GameFont.STROKED_24, Color.valueOf("#ffbb4b"), label);
        valueLabel.setAlignment(Align.right);

        Table row = new Table();
        row.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#dccbc1")));

        row.pad(24, 38, 24, 38).defaults().center();
        row.add(labelTitle).left();
        row.add().expandX();
        row.add(valueLabel).right();

        return row;
    }

    /**
     * Needs constructContent to have run first, since it writes to labels created there. Each call
     * replaces the previous callback, and null is allowed.
     */
    public void setData(String requiredValue, String currentValue, Runnable onTakeMeThere) {
        requiredValueLabel.setText(requiredValue);
        currentValueLabel.setText(currentValue);
        this.onTakeMeThere = onTakeMeThere;
    }
}
