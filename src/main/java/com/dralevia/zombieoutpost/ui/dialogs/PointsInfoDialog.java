/*
 * Explains where a URSData item comes from and where it is used. A top card shows the item's icon
 * and title, and a scroll pane holds "where to use" and "how to get" segments. setData stores the
 * item, fills the card and rebuilds the scroll content; passing null clears everything. show opens
 * only when data is set and at least one segment was added. hide drops data, so every showing
 * needs a fresh setData first.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.game.URSData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.widgets.GoToBadgedSegment;
import com.dralevia.zombieoutpost.ui.widgets.GoToRowWidget;

public class PointsInfoDialog extends AUniversalDialog {

    private ILabel currencyTitleLabel;
    /**
     * Null means nothing to show; show then refuses to open.
     */
    private URSData.ItemData data;
    /**
     * Created once in constructContent and reused across rebuilds, emptied by setEmpty each time.
     */
    private GoToBadgedSegment howToGetSegment;
    private Image icon;
    private Table scrollPaneContent;
    private GoToBadgedSegment whereToUseSegment;

    public PointsInfoDialog () {
        makeTitleFancy();
    }

    @Override
    protected void constructContent (Table content) {
        Table iconSegment = constructIconSegment();

        howToGetSegment = new GoToBadgedSegment();

        whereToUseSegment = new GoToBadgedSegment();

        scrollPaneContent = new Table();

        // Padding order is top, left, bottom, right; the spacing separates the two segments.
        scrollPaneContent.pad(40, 60, 60, 60).defaults().space(69);
        CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(scrollPaneContent);

        content.padTop(29).padBottom(69).defaults().space(69);
        content.add(iconSegment).size(498, 415);
        content.row();
        // The height cap makes long method lists scroll instead of stretching the dialog.
        content.add(scrollPane).growX().maxHeight(1200).spaceTop(15);
    }



    /**
     * Assigns the icon and currencyTitleLabel fields that setData fills, so it must run before any
     * setData call.
     */
    private Table constructIconSegment () {
        currencyTitleLabel = Labels.make(GameFont.STROKED_28);

        icon = new Image();
        icon.setScaling(Scaling.fit);

        Table nameBg = new Table();
        nameBg.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bdada2")));
        nameBg.add(currencyTitleLabel);

        Table iconSegment = new Table();
        iconSegment.pad(17, 27, 20, 27).defaults().space(16);
        iconSegment.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1")));
        iconSegment.add(icon).size(225).expand();
        iconSegment.row();
        iconSegment.add(nameBg).minWidth(444);
        return iconSegment;
    }

    @Override
    protected String getDialogTitle () {
        return I18NKeys.POINTS_INFO.getKey();
    }

    /**
     * A null item clears the segments and scroll content but leaves the old icon and title in
     * place; show refuses anyway because data is null.
     */
    public void setData (URSData.ItemData itemData) {
        if (itemData == null) {
            data = null;
            setEmpty();
            return;
        }

        this.data = itemData;
        icon.setDrawable(data.getDrawable());
        currencyTitleLabel.setText(data.getTitle());

        reconstruct();
    }

    /**
     * Usage is added before acquisition, so "where to use" always sits above "how to get". A
     * missing section is skipped, and with both missing the content stays empty and show will not
     * open.
     */
    private void reconstruct () {
        setEmpty();

        if (data.getUsageSection() != null) {
            whereToUseSegment.setData(data.getUsageSection().getTitle(), I18NKeys.WHERE_TO_USE.getKey());

            for (URSData.UsageMethod method : data.getUsageSection().getMethods()) {
                // Each method gets its own pooled row widget, filled from that method and appended
                // to the segment.
                GoToRowWidget row = Pooling.WIDGET_POOL.obtain(GoToRowWidget.class);
                row.setData(method);
                whereToUseSegment.addRow(row);
            }

            scrollPaneContent.add(whereToUseSegment).row();
        }

        // The early return skips only the acquisition part; the usage segment has already been
        // added by this point.
        if (data.getAcquisitionSection() == null) return;

        howToGetSegment.setData(data.getAcquisitionSection().getTitle(), I18NKeys.HOW_TO_GET.getKey());

        for (URSData.AcquisitionMethod method : data.getAcquisitionSection().getMethods()) {
            GoToRowWidget row = Pooling.WIDGET_POOL.obtain(GoToRowWidget.class);
            row.setData(method);
            howToGetSegment.addRow(row);
        }

        scrollPaneContent.add(howToGetSegment).row();
    }

    @Override
    public void show () {
        if (data == null) return;
        // An item with no sections produced no rows, so the dialog is not opened empty.
        if (!scrollPaneContent.hasChildren()) return;
        super.show();
    }

    @Override
    public void hide () {
        super.hide();
        // Cleared after the parent hides, so a reopen without setData is refused by show.
        data = null;
    }

    private void setEmpty () {
        howToGetSegment.setEmpty();
        whereToUseSegment.setEmpty();
        // Segments are detached here and re-added by reconstruct only when their section exists.
        scrollPaneContent.clearChildren();
    }
}
