/*
 * Returns a new IntroCinematicScreen for the name "intro" and null for any other name.
 */
package com.dralevia.zombieoutpost.ui.cutScenes;

@Deprecated
public class CutscenesFactory {
    public static CutsceneScreen getCutSceneScreen(String cutsceneName) {
        if(cutsceneName.equals("intro")) {
            return new IntroCinematicScreen();
        }

        return null;
    }
}
