/*
 * Builds a vertical column of items, 350 wide, that fills the parent's height and is aligned left
 * or right. Items go into an inner padded table, one per row. hide and show toggle only the inner
 * table's visibility, so the column keeps its width in the parent layout.
 */
package com.dralevia.zombieoutpost.ui.main;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

public class SidePanel {

    private final Table content;
    private final int align;
    private Table inner;

    public SidePanel(int align) {
        this.align = align;

        content = new Table();

        // Any alignment other than left or right leaves the content table at its default
        // alignment. The alignment is still applied to each item's cell.
        if (align == Align.left) {
            content.left();
        } else if (align == Align.right) {
            content.right();
        }

        inner = new Table();
        // 40 padding above and below and 30 on each side around the inner table, which is pinned
        // to the top.
        content.add(inner).top().grow().pad(40, 30, 40, 30);

        content.row();

    }

    public Cell<Actor> addItem(Actor item) {
        return addItem(item, 20);
    }

    public Cell<Actor> addItem(Actor item, float padBottom) {
        // Each item gets its own row, spans the width and is aligned to the panel's side. The
        // one-argument overload passes 20 as the bottom gap.
        Cell actorCell = inner.add(item).expandX().align(align).padBottom(padBottom);
        inner.row();

        return actorCell;
    }

    public void initInParent(Table table) {
        table.add(content).growY().width(350);
    }

    public void hide() {
        inner.setVisible(false);
    }

    public void show() {
        inner.setVisible(true);
    }
}
