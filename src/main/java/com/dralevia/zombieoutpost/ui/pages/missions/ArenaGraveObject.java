/*
 * Mission world entity that draws itself with the "character-death" prefab and passes the world,
 * snap flag and name straight to its parent.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.dralevia.zombieoutpost.logic.worlds.AMissionWorld;

public class ArenaGraveObject extends MissionWorldEntity {
    public ArenaGraveObject(AMissionWorld world, boolean snapToPosition, String name) {
        super(world, snapToPosition, name);
    }

    @Override
    protected String getPrefabName() {
        return "character-death";
    }
}
