/*
 * Builds a three-column scene2d table whose left, center and right segments each stack three
 * numbered DynamicTableList button lists, and keeps every list in a map keyed by its id so callers
 * can register buttons into a list by number. The constructor builds the segments and their cells
 * first. The two side columns share one computed width, which keeps the center column centred.
 * Registering a button sets its list and weight and, unless told otherwise, adds it to that list;
 * spacing changes are pushed to every list at once.
 */
package com.dralevia.zombieoutpost.ui.main.layouts;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.buttons.IMainLayoutButton;

public class MainLayout extends Table implements MainLayoutButtonRegistrar {

    /**
     * Gap used for list cell defaults when the no-argument constructor is used.
     */
    private static final float DEFAULT_BUTTON_LIST_SPACING = 35f;

    /**
     * Insertion-ordered, so iteration follows creation order 10, 8, 12, 2, 1, 4, 18, 16, 20; it
     * holds the nine lists built by the three construct methods.
     */
    protected final OrderedMap<Integer, DynamicTableList> dynamicButtonLists = new OrderedMap<>();

    protected Table leftSegment;
    protected Table centerSegment;
    protected Table rightSegment;

    protected Cell<Table> leftSegmentCell;
    protected Cell<Table> centerSegmentCell;
    protected Cell<Table> rightSegmentCell;

    /**
     * Recomputed on every layout pass, so both side columns take the wider of the two segments'
     * preferred widths; with a left preferred width of 200 and a right one of 160, both side cells
     * get 200.
     */
    private final Value sidePanelWidth = new Value() {
        @Override
        public float get(Actor context) {
            return Math.max(leftSegment.getPrefWidth(), rightSegment.getPrefWidth());
        }
    };

    private float buttonListSpacing;

    public MainLayout(float buttonListSpacing) {
        // Must be assigned before initDynamicButtonLists, because createDynamicButtonList reads it
        // to set each new list's spacing.
        this.buttonListSpacing = buttonListSpacing;
        initDynamicButtonLists();
    }

    public OrderedMap<Integer, DynamicTableList> getDynamicButtonLists() {
        return dynamicButtonLists;
    }

    public Table getLeftSegment() {
        return leftSegment;
    }

    public Table getCenterSegment() {
        return centerSegment;
    }

    public Table getRightSegment() {
        return rightSegment;
    }

    public Cell<Table> getLeftSegmentCell() {
        return leftSegmentCell;
    }

    public Cell<Table> getCenterSegmentCell() {
        return centerSegmentCell;
    }

    public Cell<Table> getRightSegmentCell() {
        return rightSegmentCell;
    }

    public MainLayout() {
        this(DEFAULT_BUTTON_LIST_SPACING);
    }

    protected void initDynamicButtonLists() {
        leftSegment = constructLeftSegment();
        centerSegment = constructCenterSegment();
        rightSegment = constructRightSegment();

        leftSegmentCell = add(leftSegment).width(sidePanelWidth).growY();
        // The center cell grows both ways and takes all the space the equal-width side columns
        // leave.
        centerSegmentCell = add(centerSegment).grow();
        rightSegmentCell = add(rightSegment).width(sidePanelWidth).growY();
    }

    protected Table constructLeftSegment() {
        Table table = new Table();
        // left() aligns the whole content and defaults().left() aligns each cell, so the lists hug
        // the outer edge.
        table.left().defaults().left();
        table.add(createDynamicButtonList(10));
        table.row();
        // Only the middle row expands vertically, which pushes list 10 to the top and list 12 to
        // the bottom of the column.
        table.add(createDynamicButtonList(8)).expandY();
        table.row();
        table.add(createDynamicButtonList(12));
        return table;
    }

    protected Table constructCenterSegment() {
        Table table = new Table();
        // The center column uses the same pattern: list 2 on top, list 1 expanding in the middle,
        // list 4 at the bottom.
        table.add(createDynamicButtonList(2));
        table.row();
        table.add(createDynamicButtonList(1)).expandY();
        table.row();
        table.add(createDynamicButtonList(4));
        return table;
    }

    protected Table constructRightSegment() {
        Table table = new Table();
        // Mirrors the left column: lists 18, 16 and 20, aligned to the right edge.
        table.right().defaults().right();
        table.add(createDynamicButtonList(18));
        table.row();
        table.add(createDynamicButtonList(16)).expandY();
        table.row();
        table.add(createDynamicButtonList(20));
        return table;
    }

    @Override
    public void registerButton(IMainLayoutButton button, int listId, int weight) {
        registerButton(button, listId, weight, true);
    }

    /**
     * listId must be one of the nine ids built above, because the map returns null for any other
     * id. With addToList false, the button only records its list and weight and is not put into
     * the table here.
     */
    public void registerButton(IMainLayoutButton button, int listId, int weight, boolean addToList) {
        DynamicTableList list = dynamicButtonLists.get(listId);
        button.setList(list);
        button.setWeight(weight);
        if (addToList) {
            list.addButton(button);
        }
    }

    public DynamicTableList getDynamicButtonList(int listId) {
        return dynamicButtonLists.get(listId);
    }

    /**
     * Stores the new value and writes it into the cell defaults of every existing list.
     */
    public void setButtonListSpacing(float buttonListSpacing) {
        this.buttonListSpacing = buttonListSpacing;
        for (ObjectMap.Entry<Integer, DynamicTableList> entry : dynamicButtonLists) {
            entry.value.defaults().space(this.buttonListSpacing);
        }
    }

    private DynamicTableList createDynamicButtonList(int listId) {
        // A repeated id returns the existing list, so two calls with the same id share one
        // instance.
        if (dynamicButtonLists.containsKey(listId)) return getDynamicButtonList(listId);

        DynamicTableList list = new DynamicTableList(listId);
        list.defaults().space(buttonListSpacing);

        dynamicButtonLists.put(listId, list);
        return list;
    }
}
