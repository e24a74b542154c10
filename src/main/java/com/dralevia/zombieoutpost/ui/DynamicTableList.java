/*
 * A table that lays out a weighted list of button tables in the order WeightedList iterates them.
 * It rebuilds every cell whenever the list changes: one button per row when vertical, all in one
 * row when horizontal. Tables already present are ignored on add. Optional scale actions pop
 * buttons in on add and shrink them out before removal.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.zombieoutpost.ui.buttons.IMainLayoutButton;
import com.dralevia.zombieoutpost.ui.main.WeightedList;

public class DynamicTableList extends Table {

    public enum Orientation {
        VERTICAL,
        HORIZONTAL
    }

    private final WeightedList<Table> buttonList = new WeightedList<Table>();

    /**
     * Read only in update, so a change takes effect at the next add or remove.
     */
    private DynamicTableList.Orientation orientation = DynamicTableList.Orientation.VERTICAL;

    public WeightedList<Table> getButtonList() {
        return buttonList;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public DynamicTableList() {
        this(Align.center);
    }

    /**
     * The alignment applies to the table itself and to its default cells.
     */
    public DynamicTableList(int align) {
        align(align);
        defaults().align(align);
    }


    /**
     * Adds the button to the list it reports through getList, which may not be this one, and skips
     * buttons that report none. The cast requires implementors to be Tables.
     */
    public <T extends IMainLayoutButton> void addButton(T button, boolean animated) {
        DynamicTableList curList = button.getList();

        if(curList == null) return;

        Table renderer = (Table) button;
        int weight = button.getWeight();

        curList.addButton(renderer, weight, animated);
    }

    public <T extends IMainLayoutButton> void addButton(T button) {
        addButton(button, false);
    }

    public void addButton(Table renderer, int weight) {
        addButton(renderer, weight, false);
    }

    public void addButton(Table renderer, int weight, boolean animated) {
        addButton(renderer, weight, animated, null);
    }

    /**
     * Duplicate adds are ignored, and so is their onFinishAction. The layout is rebuilt before the
     * animation, so the button holds its cell from the start while it scales from 0 to 1.2 over
     * 0.3s and then settles to 1 over 0.1s.
     */
    public void addButton(Table renderer, int weight, boolean animated, Runnable onFinishAction) {
        if(containsButton(renderer)) return;

        buttonList.add(renderer, weight);

        update();

        if(animated) {
            // Transform must be on for scale to affect drawing; it is turned off again once the
            // animation ends.
            renderer.setTransform(true);
            renderer.setScale(0,0);
            renderer.setOrigin(Align.center);
            renderer.clearActions();
            renderer.addAction(
                    Actions.sequence(
                            Actions.scaleTo(1.2f, 1.2f, 0.3F, Interpolation.sine),
                            Actions.scaleTo(1f, 1f, 0.1F, Interpolation.sine),
                            Actions.run(() -> {
                                renderer.setTransform(false);
                                if(onFinishAction != null) onFinishAction.run();
                            })
                    )
            );
        }
    }

    public void removeButton(Table renderer) {
        removeButton(renderer, false);
    }

    /**
     * When animated, the button stays in the list and layout until the 0.4s shrink ends.
     * containsButton still reports it meanwhile, so a re-add during that time is ignored.
     */
    public void removeButton(Table renderer, boolean animated) {
        if(!containsButton(renderer)) return;

        if(animated) {
            renderer.setTransform(true);
            renderer.setOrigin(Align.center);
            renderer.addAction(
                    Actions.sequence(
                            Actions.scaleTo(1.2f, 1.2f, 0.1F, Interpolation.sine),
                            Actions.scaleTo(0f, 0f, 0.3F, Interpolation.sine),
                            Actions.run(() -> {
                                renderer.setTransform(false);
                                buttonList.remove(renderer);

                                update();
                            })
                    )
            );
        } else {
            buttonList.remove(renderer);

            update();
        }
    }

    public void clearButtons() {
        buttonList.clear();

        clearChildren();
    }

    public boolean containsButton(Table key) {
        return buttonList.contains(key);
    }

    public int getButtonWeight(Table table) {
        return buttonList.getElementWeight(table);
    }

    /**
     * Each cell is fixed to the renderer's current size, so a renderer should be sized before it
     * is added.
     */
    private void update() {
        clearChildren();

        for(Table renderer: buttonList) {
            add(renderer).size(renderer.getWidth(), renderer.getHeight());
            // Horizontal orientation never calls row, so all buttons share one row.
            if(orientation.equals(Orientation.VERTICAL)) {
                row();
            }
        }
    }
}
