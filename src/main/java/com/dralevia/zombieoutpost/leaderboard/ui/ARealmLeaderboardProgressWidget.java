/*
 * Table contract for showing leaderboard progress given as a preformatted string.
 */
package com.dralevia.zombieoutpost.leaderboard.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

public abstract class ARealmLeaderboardProgressWidget extends Table {

    public abstract void setProgress(String progressString);

}
