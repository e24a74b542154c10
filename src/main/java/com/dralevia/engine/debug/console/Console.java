/*
 * A scene2d debug console with two tabs, a text field over a scrolling message log and a grid of
 * quick-command buttons. Pressing Enter logs and stores the typed text, then fires a pooled
 * RawCommandEvent through EventModule and reads back the failure, suggestion and close results
 * that handlers left on it. The up and down arrows cycle through earlier commands. Quick commands
 * are read once in the constructor from debug/healthyfood.txt, a local copy taking priority over
 * the internal one. Both the buttons and the static addMessage write to the same log.
 */
package com.dralevia.engine.debug.console;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.debug.CheatCommandSystem;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.platform.PlatformUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Console extends Table {

    public static boolean init = false;

    private static final Logger logger = LoggerFactory.getLogger(Console.class);

    /**
     * Commands typed into the field, oldest first.
     */
    private Array<String> commandHistory = new Array<>();

    /**
     * -1 means no history entry is being browsed; handleInputMessage sets it back to -1 after each
     * new command.
     */
    private int commandHistoryIndex = -1;

    private Array<QuickCommand> quickCommands = new Array<>();

    private final CheatCommandSystem cheatCommandSystem;

    public VerticalGroup getHistory() {
        return history;
    }

    /**
     * Log messages are inserted at index 0, so the newest one is on top.
     */
    private VerticalGroup history;
    private ScrollPane scrollPane;
    private TextField textField;
    private final Table textFieldTable;

    public Console(final Skin skin) {
        super(skin);

        cheatCommandSystem = API.get(CheatCommandSystem.class);
        history = new VerticalGroup();
        history.top().left().grow();
        scrollPane = new ScrollPane(history);

        textField = new TextField("", skin, "bold-22");

        textField.setMessageText("enter command");

        // Every character except the backtick is accepted into the field.
        textField.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                if(c == '`') {
                    return false;
                }
                return true;
            }
        });

        TextField.TextFieldStyle textFieldStyle = skin.get("bold-22", TextField.TextFieldStyle.class);
        // When the skin's style has no cursor, a 2-pixel-wide white line is built and stored on
        // that style object, and the field uses it from then on.
        if (textFieldStyle.cursor == null) {
            Drawable drawable = skin.newDrawable("ui-white-pixel", 1f, 1f, 1f, 1f);
            if(drawable instanceof BaseDrawable) {
                // Make line cursor
                ((BaseDrawable)drawable).setMinWidth(2);
            }
            textFieldStyle.cursor = drawable;
        }
        textField.setStyle(textFieldStyle);


        textFieldTable = new Table();
        textFieldTable.setBackground(skin.newDrawable("ui-white-pixel", .1f, .1f, .1f, .9f));
        textFieldTable.defaults().pad(5);
        textFieldTable.add(textField).growX();

        Label.LabelStyle labelStyle = skin.get("regular-40", Label.LabelStyle.class);

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = labelStyle.font;
        textButtonStyle.up = skin.newDrawable("ui-white-pixel", .2f, .2f, .2f, 1f);
        textButtonStyle.down = skin.newDrawable("ui-white-pixel", .1f, .1f, .1f, 1f);
        textButtonStyle.checked = skin.newDrawable("ui-white-pixel", .4f, .4f, .4f, 1f);

        TextButton consoleButton = new TextButton("console", textButtonStyle);
        TextButton quickButton = new TextButton("quick", textButtonStyle);

        ButtonGroup<TextButton> buttonGroup = new ButtonGroup<>(consoleButton, quickButton);

        // With both the minimum and maximum check count set to 1, exactly one tab is always
        // checked; setChecked finds the console button by its text.
        buttonGroup.setMaxCheckCount(1);
        buttonGroup.setMinCheckCount(1);

        buttonGroup.setChecked("console");

        Table contentTable = new Table();

        Table buttonTable = new Table();
        buttonTable.defaults().pad(20);

        // On devices that report a top safe inset, the inset is added to the usual 20 pixels of
        // top padding.
        if(API.get(PlatformUtils.class).Misc().hasTopSafeInset()) {
            buttonTable.defaults().padTop(API.get(PlatformUtils.class).Misc().getTopSafeInset() + 20);
        }

        buttonTable.add(consoleButton);
        buttonTable.add(quickButton);

        add(buttonTable).growX();
        row();

        consoleButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                showConsole(contentTable);
            }
        });

        quickButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                showButtons(contentTable);
            }
        });

        // The console tab is shown first, which matches the tab checked above.
        showConsole(contentTable);

        add(contentTable).grow();

        setBackground(skin.newDrawable("ui-white-pixel", 0f, 0f, 0f, .9f));

        textFieldTable.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // Up and down wrap around the history. With 3 entries and index -1, Up first sets
                // the index to 3 and then to (2+3)%3 = 2, the newest entry, while Down from -1
                // gives 0, the oldest.
                if(commandHistory.size > 0) {
                    if (keycode == Input.Keys.DPAD_UP || keycode == Input.Keys.DPAD_DOWN) {
                        if(keycode == Input.Keys.DPAD_UP) {
                            if(commandHistoryIndex == -1) commandHistoryIndex = commandHistory.size;
                            commandHistoryIndex = ((commandHistoryIndex - 1) + commandHistory.size) % commandHistory.size;
                        } else {
                            commandHistoryIndex = (commandHistoryIndex + 1) % commandHistory.size;
                        }
                        textField.setText(commandHistory.get(commandHistoryIndex));
                    }
                }

                // Empty text is not logged or stored, but the event is still fired with it.
                if (keycode == Input.Keys.ENTER) {

                    String text = textField.getText();
                    if(!text.isEmpty()) {
                        handleInputMessage(text);
                    }

                    EventModule em = API.get(EventModule.class);
                    RawCommandEvent commandEvent = em.obtainFreeEvent(RawCommandEvent.class);

                    // The obtained event can still hold values from an earlier use, so it is wiped
                    // before the new text is set.
                    commandEvent.clearState();

                    commandEvent.setCommandText(text);
                    em.fireEvent(commandEvent);

                    // These flags are read right after fireEvent returns, so they reflect whatever
                    // the handlers set during that call.
                    if(commandEvent.isFailure()) {
                        addMessageToLog(commandEvent.getFailureMessage());
                    }

                    // A suggestion replaces the field text and the cursor moves to its end;
                    // without one the field is cleared.
                    if(commandEvent.getSuggestedCommand() != null) {
                        textField.setText(commandEvent.getSuggestedCommand());
                        textField.setCursorPosition(textField.getText().length());
                    } else {
                        textField.setText("");
                    }

                    // Close removes the console from its parent.
                    if(commandEvent.isClose()) {
                        Console.this.remove();
                    }

                    // The result fields are cleared after they have been read; commandText is left
                    // as it was.
                    commandEvent.setFailure(false);
                    commandEvent.setClose(false);
                    commandEvent.setFailureMessage(null);
                    commandEvent.setSuggestedCommand(null);

                    return true;
                }

                // Keys other than Enter go to the default handling.
                return super.keyDown(event, keycode);
            }
        });

        // Each line, split on CRLF or LF, must split on commas into exactly two parts, display
        // text and command. "a,b,c" is skipped, and so is "a," because split drops the trailing
        // empty part.
        if(Gdx.files.local("debug/healthyfood.txt").exists()) {
            String fileString = Gdx.files.local("debug/healthyfood.txt").readString();
            String[] split = fileString.split("\r\n|\n");
            for(String string: split) {
                String[] split1 = string.split(",");
                if(split1.length == 2) {
                    String text = split1[0];
                    String command = split1[1];
                    QuickCommand quickCommand = new QuickCommand();
                    quickCommand.display = text;
                    quickCommand.command = command;
                    quickCommands.add(quickCommand);
                }
            }
        } else {
            if(Gdx.files.internal("debug/healthyfood.txt").exists()) {
                String fileString = Gdx.files.internal("debug/healthyfood.txt").readString();
                String[] split = fileString.split("\r\n|\n");
                for(String string: split) {
                    String[] split1 = string.split(",");
                    if(split1.length == 2) {
                        String text = split1[0];
                        String command = split1[1];
                        QuickCommand quickCommand = new QuickCommand();
                        quickCommand.display = text;
                        quickCommand.command = command;
                        quickCommands.add(quickCommand);
                    }
                }

            }
        }

    }

    public TextField getTextField() {
        return textField;
    }

    /**
     * The same text field and scroll pane are re-added each time, so the typed text and the log
     * carry over between tab switches.
     */
    private void showConsole(Table containerTable) {
        containerTable.clearChildren();
        containerTable.top();

        containerTable.add(textFieldTable).growX();
        containerTable.row();
        containerTable.add(scrollPane).grow();
    }

    /**
     * The button grid is rebuilt from quickCommands every time the quick tab is clicked.
     */
    private void showButtons(Table containerTable) {
        containerTable.clearChildren();
        Table buttonsHolderTable = new Table();

        buttonsHolderTable.top();

        buttonsHolderTable.pad(20);
        buttonsHolderTable.defaults().pad(10);

        ScrollPane scrollPane = new ScrollPane(buttonsHolderTable);

        Skin skin = this.getSkin();
        Label.LabelStyle labelStyle = skin.get("regular-40", Label.LabelStyle.class);

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = labelStyle.font;
        textButtonStyle.up = skin.newDrawable("ui-white-pixel", .2f, .2f, .2f, 1f);
        textButtonStyle.down = skin.newDrawable("ui-white-pixel", .1f, .1f, .1f, 1f);

        // A new row starts after every second button, so 5 commands give rows of 2, 2 and 1.
        int i = 0;
        for(final QuickCommand quickCommand: quickCommands) {
            TextButton button = new TextButton(quickCommand.display, textButtonStyle);
            buttonsHolderTable.add(button).growX().height(150);
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Unlike Enter, a button fires its command without adding it to the log or the
                    // history, and any suggestion or close request is ignored; only a failure
                    // message is shown.
                    EventModule em = API.get(EventModule.class);
                    RawCommandEvent rawCommandEvent = em.obtainFreeEvent(RawCommandEvent.class);
                    rawCommandEvent.clearState();
                    rawCommandEvent.setCommandText(quickCommand.command);
                    em.fireEvent(rawCommandEvent);
                    if(rawCommandEvent.isFailure()) {
                        addMessageToLog(rawCommandEvent.getFailureMessage());
                    }
                    rawCommandEvent.setFailure(false);
                    rawCommandEvent.setFailureMessage(null);
                }
            });
            i++;
            if(i%2 == 0) {
                buttonsHolderTable.row();
            }
        }
        containerTable.add(scrollPane).grow();
    }


    /**
     * Logs the text, stores it for arrow-key recall and ends any history browsing.
     */
    private void handleInputMessage(String string) {
        logger.info("Handling message {}", string);
        addMessageToLog(string);
        commandHistory.add(string);
        commandHistoryIndex = -1;
    }

    /**
     * Messages are dropped unless debug mode is on and a Console is registered with the API.
     */
    public static void addMessage(String text) {
        if(EngineGlobal.isDebugMode()) {
            Console console = API.get(Console.class);
            if (console != null) {
                console.addMessageToLog(text);
            }
        }
    }

    /**
     * Each entry is a row holding an "[HH:mm:ss]:" label, taken from the current clock, and the
     * message label.
     */
    public void addMessageToLog(String text) {
        Table messageTable = new Table();
        messageTable.top();

        messageTable.defaults().top();

        messageTable.padLeft(1);

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.UK);

        Label timeLabel = new Label("["+ sdf.format(date) + "]:", getSkin(), "bold-22");

        Table labelHolder = new Table();

        Label textLabel = new Label(text, getSkin(), "bold-22");

        textLabel.setWrap(true);

        // A width of 0 plus growX lets the wrapping label take the space left in the row instead
        // of its one-line preferred width.
        labelHolder.add(textLabel).width(0).growX();

        messageTable.add(timeLabel);
        messageTable.add(labelHolder).growX();

        history.addActorAt(0, messageTable);
    }

    private static class QuickCommand {
        String display;
        String command;

        public String getDisplay() {
            return display;
        }

        public String getCommand() {
            return command;
        }
    }
}
