/*
 * Full-screen overlay that dims the scene and shows the win/lose animation widget above a
 * container for caller-supplied content. Both play methods only forward to that widget.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.widgets.fight.WinLoseAnimatedWidget;

public class WinLoseTable extends Table {

    private final WinLoseAnimatedWidget winLoseWidget;
    private final Container<Table> winLoseContainer;

    public WinLoseAnimatedWidget getWinLoseWidget() {
        return winLoseWidget;
    }

    public WinLoseTable () {
        winLoseWidget = new WinLoseAnimatedWidget();
        // Enabling touch lets the overlay take input meant for what lies under it.
        setTouchable(Touchable.enabled);
        winLoseContainer = new Container<>();
        winLoseContainer.fill();

        // A white pixel tinted partly transparent black gives the dimmed backdrop.
        setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#000000BF")));

        top().setFillParent(true);
        add(winLoseWidget).height(834).expandY().padBottom(100);
        row();
        add(winLoseContainer).growX().spaceTop(33).expandY().top();

    }

    /**
     * Replaces any earlier content; the container's fill makes it take the cell's size.
     */
    public void setContent(Table content) {
        winLoseContainer.setActor(content);
    }

    public void playWinAnimations() {
        winLoseWidget.playWinAnimation();
    }

    public void playLoseAnimations() {
        winLoseWidget.playLoseAnimation();
    }

}
