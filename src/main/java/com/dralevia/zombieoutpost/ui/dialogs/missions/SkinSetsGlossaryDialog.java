/*
 * Lists every skin group in a scroll pane, one SkinSetRowWidget per group, in the order given by
 * sorting the groups once when the class loads. Each show frees the previous rows, obtains new
 * ones from the pool and records them per group in widgetsMap. showAndScroll uses that map to
 * center the row of a given group.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinGroupData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.SkinSetRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class SkinSetsGlossaryDialog extends AUniversalDialog implements EventListener {

    /**
     * A snapshot of the group map taken when the class is first initialised, so GameData must
     * already be loaded by then.
     */
    static final Array<MilitaryGearSkinGroupData> array = GameData.get().getMilitaryGearSkinsGroupMap().values().toArray();
    private static final float MAX_HEIGHT = 1750f;

    static {
        // Sorted once by the groups' natural ordering; every later show uses this order.
        array.sort();
    }

    private WidgetsContainer<SkinSetRowWidget> skinSetRowWidgetsContainer;
    private CustomScrollPane skinSetScrollPane;

    /**
     * Maps each group to its current row; rebuilding puts the new widget under the same key,
     * replacing the old one.
     */
    private final ObjectMap<MilitaryGearSkinGroupData, SkinSetRowWidget> widgetsMap = new ObjectMap<>();

    public SkinSetsGlossaryDialog() {
        makeTitleFancy();
    }

    @Override
    protected void constructContent(Table segment) {
        skinSetScrollPane = constructSkinSetScrollPaneSegment();
        titleLabel.setWrap(true);
        titleLabel.setAlignment(Align.center);
        titleLabelCell.width(900f);

        // Content taller than 1750 scrolls instead of growing the dialog.
        segment.add(skinSetScrollPane).maxHeight(MAX_HEIGHT).padBottom(58);
    }

    private CustomScrollPane constructSkinSetScrollPaneSegment() {
        skinSetRowWidgetsContainer = new WidgetsContainer<>(1, 50);
        skinSetRowWidgetsContainer.pad(80, 60, 0, 60).defaults().width(1180);

        return WidgetLibrary.SCROLL_PANE(skinSetRowWidgetsContainer);
    }

    public void populateSkinSetRewardRows() {
        // Frees the old rows first so rows do not pile up across repeated shows.
        skinSetRowWidgetsContainer.freeChildren();
        for (MilitaryGearSkinGroupData groupModel : array) {
            final SkinSetRowWidget widget = Pools.obtain(SkinSetRowWidget.class);
            widget.setData(groupModel);
            skinSetRowWidgetsContainer.add(widget);
            widgetsMap.put(groupModel, widget);
        }

    }

    @Override
    public void show() {
        populateSkinSetRewardRows();
        super.show();
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.SKIN_SETS.getKey();
    }

    public void showAndScroll(MilitaryGearSkinGroupData skinModel) {
        // show rebuilds the rows first, so the map returns the freshly placed widget to center.
        show();
        final SkinSetRowWidget widget = widgetsMap.get(skinModel);
        skinSetScrollPane.centerActorY(widget);
    }
}
