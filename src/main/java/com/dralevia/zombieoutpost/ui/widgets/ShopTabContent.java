/*
 * A table with one content cell that shows either a scrolling list of shop widgets or a
 * placeholder with a "no offers" label and a spine animation. Callers fill the list through
 * getWidgetsContainer, then call setRegularView or setEmptyView to choose what the cell shows. The
 * cell starts with no actor, so nothing appears until one of those two methods is called. animate
 * passes staggered start offsets to the listed children.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.IAnimatable;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;

public class ShopTabContent extends Table implements IAnimatable{

    private final Table widgetsContainer;

    public Table getWidgetsContainer() {
        return widgetsContainer;
    }

    public CustomScrollPane getScrollPane() {
        return scrollPane;
    }

    private final CustomScrollPane scrollPane;

    private Table emptyView;

    /**
     * The only cell of this table; both views are placed into it, so switching views replaces the
     * shown actor instead of stacking a second one.
     */
    private final Cell<Table> contentCell;

    public ShopTabContent() {
        widgetsContainer = new Table();
        // Items gather at the top of the list, with 70 units of padding above the first one.
        widgetsContainer.top().padTop(70f);
        scrollPane = WidgetLibrary.SCROLL_PANE(widgetsContainer);
        scrollPane.setScrollThreshold(20);
        scrollPane.setLockAxis(true);

        // add() with no actor creates an empty cell that grows to fill the whole table and waits
        // for setActor.
        contentCell = add().grow();
    }

    /**
     * Built lazily by the first setEmptyView call, so a tab that never shows the empty state never
     * creates the spine actor or the label.
     */
    private void initEmptyView() {
        SpineActor spineActor = new SpineActor();
        spineActor.setFromAssetRepository("ui-ad-break");
        spineActor.playAnimation("animation");
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setSpineScale(1f, 0, 200f);

        ILabel noOffersLabel = Labels.make(GameFont.BOLD_50, ColorLibrary.WHITE.getColor(), I18NKeys.NO_OFFERS.getKey());
        emptyView = new Table();
        emptyView.defaults().space(100f);
        emptyView.add(noOffersLabel);
        emptyView.row();
        emptyView.add(spineActor).height(850f);
    }

    public void setEmptyView() {
        if(emptyView == null) {
            initEmptyView();
        }

        // Repeated calls reuse the same emptyView instance, because it is only built while still
        // null.
        contentCell.setActor(emptyView);
    }

    public void setRegularView() {
        contentCell.setActor(scrollPane);
    }

    /**
     * Looks only at the list's children, not at which view is currently shown.
     */
    public boolean isEmpty() {
        return widgetsContainer.getChildren().isEmpty();
    }

    @Override
    public void animate(float offset) {
        // Only IAnimatable children move the offset forward, so animated children start 0.1 apart:
        // with offset 0, three of them get 0, 0.1 and 0.2, and a plain actor between them leaves
        // no gap.
        for (Actor child : widgetsContainer.getChildren()) {
            if(child instanceof IAnimatable) {
                ((IAnimatable) child).animate(offset);
                offset += 0.1f;
            }
        }
    }
}
