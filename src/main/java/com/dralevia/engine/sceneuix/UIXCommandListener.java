/*
 * Receives named commands with arguments from a UIX table and declares which command names it
 * accepts.
 */
package com.dralevia.engine.sceneuix;

import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.sceneuix.elements.UIXTable;

public interface UIXCommandListener {

    public ObjectSet<String> getCommands();
    public void onCommand(UIXTable table, String command, String[] args);
}
