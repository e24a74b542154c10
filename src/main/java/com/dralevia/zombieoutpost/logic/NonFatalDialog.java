/*
 * Shows one error's message and stack trace in a scrollable label, with a Copy button that puts
 * the full text on the clipboard. setData builds the text and writes it into the label that
 * constructContent creates, so the content must be built before data is set.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Clipboard;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

import java.util.Arrays;

public class NonFatalDialog extends ADialog {

    private ILabel logText;
    private String actualLog;

    public NonFatalDialog() {
        initDialogBorder();
    }

    @Override
    protected String getDialogTitle() {
        return "Error Log";
    }

    @Override
    protected void constructContent(Table contentTable) {
        // Kept in a field because setData writes into it later.
        logText = Labels.make(GameFont.BOLD_24, ColorLibrary.SEALSKIN.getColor());

        Table contentTable1 = new Table();
        logText.setWrap(true);
        contentTable1.add(logText).growX();

        ILabel buttonText = Labels.make(GameFont.BOLD_24, Color.valueOf("#847466"), I18NKeys.COPY.getKey());

        PressableTable pressableTable = new PressableTable();
        pressableTable.setBackground(Resources.getDrawable("ui-stats-info-button"));
        pressableTable.add(buttonText).padBottom(15f);
        pressableTable.setOnClick(new Runnable() {
            @Override
            public void run() {
                // Copy does nothing until setData has produced a non-empty log.
                if(actualLog != null && !actualLog.isEmpty()) {
                    Clipboard clipboard = Gdx.app.getClipboard();
                    clipboard.setContents(actualLog);
                }
            }
        });

        CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(contentTable1);

        contentTable.pad(50f);
        contentTable.add(pressableTable).width(200f).height(100f).spaceTop(20f).expand().center().row();
        contentTable.add(scrollPane).width(900f).minHeight(700f).maxHeight(1200f);
    }

    public void setData(NonFatalData nonFatalData) {
        // The occurrence count is dropped; only the throwable is shown.
        setData(nonFatalData.getThrowable());
    }

    public void setData(Throwable throwable) {
        // Arrays.toString yields the frames as one bracketed, comma-separated line, not one frame
        // per line.
        String stackTrace = Arrays.toString(throwable.getStackTrace());

        actualLog = MiscUtils.append(throwable.getMessage(), "\n", stackTrace).toString();

        // only the shown text is shortened, the copied log stays complete
        String shownLog = actualLog;
        // Example: a 1,200-character log shows its first 500 characters plus "...", 503 in all.
        if (actualLog.length() > 500) {
            shownLog = actualLog.substring(0, 500)+ "...";
        }
        logText.setText(shownLog);
    }
}
