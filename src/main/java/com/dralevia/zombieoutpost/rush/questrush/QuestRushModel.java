/*
 * Extends the base rush model with a quest rush descriptor, its id and a dialog UI file handle.
 * load reads the descriptor id from the payload after the base class has loaded, while the
 * descriptor and UI handle are supplied later through the inject methods.
 */
package com.dralevia.zombieoutpost.rush.questrush;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.rush.ARushModel;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class QuestRushModel extends ARushModel {
    protected QuestRushDescriptor descriptor;

    private String descriptorId;

    // quest rush dialog ui xml
    private FileHandle uixHandle;


    @Override
    public void load(JsonValue value) {
        super.load(value);
        descriptorId = this.getPayload().getString("descriptorId");
    }

    /**
     * Builds a new descriptor from the element, replacing any earlier one.
     */
    public void injectDescriptor(XmlReader.Element rushDescriptor) {
        this.descriptor = new QuestRushDescriptor(rushDescriptor);
    }

    public void injectDialogUIX(FileHandle fileHandle) {
        uixHandle = fileHandle;
    }
}
