/*
 * Builds one pooled row widget that shows a descriptor on the left and, on the right, one of four
 * prebuilt tables chosen by a station state. The constructor creates every state table once and
 * stores it in a map. setState only swaps which table the right-hand container holds, so switching
 * states builds no new widgets. The assign button lives inside the unassigned table, and callers
 * reach it through getAssignButton to attach behaviour to it.
 */
package com.dralevia.zombieoutpost.rush.asmrush;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMAssignManagerDialog;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMDescriptorWidget;

public class AssignManagerRow extends PressableTable {
    static {
        // Registers a factory with the shared widget pool so rows can be obtained and reused
        // rather than built for each use; this runs once, when the class is first loaded.
        Pooling.WIDGET_POOL.addPool(AssignManagerRow::new, AssignManagerRow.class);
    }

    /**
     * One content table per station state, all filled in the constructor; setState reads from here
     * and never adds entries.
     */
    private final ObjectMap<ASMAssignManagerDialog.StationState, Table> stateContentMap = new ObjectMap<>();

    private final ASMDescriptorWidget descriptorWidget;
    private final Container<Table> stateContainer;

    /**
     * Not final because constructUnassignedStateContent assigns it, and the constructor calls that
     * method, so it is set once construction finishes.
     */
    private TextOffsetButton assignButton;

    public AssignManagerRow() {
        this.setPressedScale(1f);

        descriptorWidget = new ASMDescriptorWidget();
        // Ellipsis lets long descriptor text be cut short inside the fixed 405-wide cell instead
        // of pushing the row wider.
        descriptorWidget.getLabel().setEllipsis(true);

        stateContainer = new Container<>();
        // fill makes the current state table take the container's whole area, so each table's own
        // right alignment and padding place its content.
        stateContainer.fill();

        stateContentMap.put(ASMAssignManagerDialog.StationState.AUTOMATED, constructAutomatedStateContent());
        stateContentMap.put(ASMAssignManagerDialog.StationState.UNASSIGNED, constructUnassignedStateContent());
        stateContentMap.put(ASMAssignManagerDialog.StationState.ASSIGNED, constructAssignedStateContent());
        stateContentMap.put(ASMAssignManagerDialog.StationState.LOCKED, constructLockedStateContent());

        this.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("bebab7")));

        add(descriptorWidget).pad(25, 65, 25, 0).height(84).expandX().left().width(405);
        add(stateContainer).expandX().right().growY().width(500);
    }

    public ASMDescriptorWidget getDescriptorWidget() {
        return descriptorWidget;
    }

    /**
     * Returns the button held by the UNASSIGNED table; it stays attached to that table while
     * another state is shown.
     */
    public TextOffsetButton getAssignButton() {
        return assignButton;
    }

    private Table constructAutomatedStateContent() {
        ILabel automatedText = Labels.make(GameFont.BOLD_28, Color.valueOf("49403d"), I18NKeys.AUTOMATED.getKey());
        automatedText.setAlignment(Align.right);

        Table table = new Table();
        table.add(automatedText).expand().right().padRight(80);

        return table;
    }

    private Table constructUnassignedStateContent() {
        assignButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_30_30,
                GameFont.BOLD_22, MiscUtils.keyToUpperCase(I18NKeys.ASSIGN.getKey()));
        assignButton.setOffset(20);
        assignButton.getLabel().setColor(Color.valueOf("5e8b4a"));
        assignButton.getLabelCell().pad(2, 20, 2, 20);
        assignButton.setClickBoxPad(60);

        Table table = new Table();
        table.pad(10, 0, 10, 40);
        table.add(assignButton).growY().expandX().right().width(306);

        return table;
    }

    private Table constructAssignedStateContent() {
        Image image = new Image(Resources.getDrawable("ui-daily-bonus-mark"), Scaling.fit);
        ILabel assignedText = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d80"), I18NKeys.ASSIGNED.getKey());

        Table taskBox = new Table();
        taskBox.add(image).size(54, 38);
        taskBox.add(assignedText).grow().spaceLeft(20);

        Table table = new Table();
        table.add(taskBox).expand().right().padRight(80);

        return table;
    }

    private Table constructLockedStateContent() {
        Image lockImage = new Image(Resources.getDrawable("ui-lock"), Scaling.fit);

        Table table = new Table();
        table.add(lockImage).expand().right().padRight(80);

        return table;
    }

    /**
     * Puts the table prebuilt for this state into the container, reusing the same instance each
     * time that state is shown. A state with no entry in the map gives null, which leaves the
     * container empty.
     */
    public void setState(ASMAssignManagerDialog.StationState state) {
        stateContainer.setActor(stateContentMap.get(state));
    }
}
