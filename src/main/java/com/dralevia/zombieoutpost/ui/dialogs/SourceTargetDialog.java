/*
 * Builds a dialog that lists where a resource can be obtained. A caller passes source data to
 * setData, which fills the title with the translated source title and then calls reconstruct.
 * reconstruct returns the old rows to the pool, shows or collapses the icon, and adds one pooled
 * PromptWidget for each sorted target whose navigator exists and can navigate. show opens the
 * dialog only when a source is set and at least one row was added. hide clears the source, so
 * setData must run again before each show.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.URSData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.Inline;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.URSManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.GoToOffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.extracontent.ExtraContentWidget;

public class SourceTargetDialog extends ADialog {

    /**
     * Rows inside the scroll pane; its children are PromptWidgets taken from the pool, which
     * clearAll frees back.
     */
    private Table scrollPaneContent;

    private Image resourceIconImage;
    /**
     * Cell reserved above the obtainable-via label; reconstruct either puts the icon image in it
     * at size 295 or empties it with size 0 so the row takes no space.
     */
    private Cell<?> resourceIconCell;

    /**
     * Current source; null until setData and again after hide, and show refuses to open while it
     * is null.
     */
    private URSData.SourceData source;

    public SourceTargetDialog() {
        initDialogBorder();
    }

    @Override
    protected void constructContent(Table usableTable) {
        scrollPaneContent = new Table();
        scrollPaneContent.pad(30, 90, 70, 90);
        scrollPaneContent.defaults().spaceTop(30).growX();

        resourceIconImage = new Image();
        resourceIconImage.setScaling(Scaling.fit);
        ILabel obtainViaLabel = Labels.make(GameFont.BOLD_24, I18NKeys.OBTAINABLE_VIA.getKey());
        obtainViaLabel.setColor(Color.valueOf("#49403d"));

        final CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(scrollPaneContent);

        titleLabelCell.width(850);
        titleLabel.setAlignment(Align.center);
        titleLabel.setWrap(true);

        // Left empty here; setIcon or reconstruct fills or collapses it for each source.
        resourceIconCell = usableTable.add();
        usableTable.row();
        usableTable.add(obtainViaLabel).spaceTop(50).row();
        // Long target lists scroll once the pane reaches 1200 high instead of growing the dialog.
        usableTable.add(scrollPane).maxHeight(1200).spaceTop(15);
    }

    private void reconstruct() {
        // Frees the old rows first so pooled widgets are reused before new ones are obtained.
        clearAll();

        // icon
        if(source.getDrawable() != null) {
            setIcon(source.getDrawable());
        } else {
            resourceIconCell.setActor(null).size(0);
        }


        Array<URSData.TargetInstance> targets = source.getTargets();
        // Sorts the source's own array in place, so its order changes for every other reader too.
        targets.sort();

        for (URSData.TargetInstance instance : targets) {
            final ANavigator navigator = API.get(URSManager.class).getNavigator(instance.getId());
            if(navigator==null || !navigator.canNavigate()) {
                // skip targets that can't be navigated to
                continue;
            }

            // Comes from the pool, so it may still hold a previous target's text and badge;
            // setData overwrites both.
            PromptWidget promptWidget = Pools.obtain(PromptWidget.class);
            promptWidget.setData(instance);
            scrollPaneContent.add(promptWidget).row();
        }
    }

    public void setData(URSData.SourceData source) {
        this.source = source;

        Localization localization = API.get(Localization.class);
        CharSequence sourceTitle = localization.getTranslatedKey(this.source.getTitle());

        titleLabel.format(sourceTitle);

        // Rebuilding here means the row count is known before show checks for children.
        reconstruct();
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.GET_X.getKey();
    }

    @Override
    protected ExtraContentWidget getExtraContent() {
        URSManager ursManager = API.get(URSManager.class);
        Inline offer = ursManager.getOffer(source.getId());
        // Needs source to be set, since it reads its id; no offer for this source means no extra
        // content.
        if(offer == null) return null;

        return offer.getExtraContent();
    }

    private void clearAll() {
        for(Actor actor : scrollPaneContent.getChildren()) {
            // Must happen before clearChildren, which would leave nothing to free.
            Pools.free(actor);
        }

        scrollPaneContent.clearChildren();
    }

    public void setIcon(Drawable drawable) {
        resourceIconCell.setActor(resourceIconImage).size(295);
        resourceIconImage.setDrawable(drawable);
    }

    /**
     * Shows the dialog only if a source is set and there is at least one prompt to display
     */
    @Override
    public void show() {
        if(source == null) return;

        // No navigable targets means nothing to show, so the dialog stays closed.
        if(!scrollPaneContent.hasChildren()){
            return;
        }
        super.show();
    }

    @Override
    public void hide() {
        super.hide();
        // Cleared after hiding so an old source can't be shown again without a fresh setData.
        source = null;
    }

    /**
     * A widget for a prompt with some text and a button to navigate to first place it can be acquired from
     */
    public static class PromptWidget extends Table {

        private final ILabel resourcePromptLabel;
        private final GoToOffsetButton goToButton;
        private final Table recommendedBadge;
        /**
         * Holds the badge when the target is recommended and is empty otherwise; the badge itself
         * is built once and kept.
         */
        private final Cell<Table> badgeCell;

        public PromptWidget() {
            pad(23, 0, 23, 30);

            setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));

            recommendedBadge = constructRecommendedBadge();

            resourcePromptLabel = Labels.make(GameFont.BOLD_24, "");
            resourcePromptLabel.setColor(Color.valueOf("#49403d"));
            resourcePromptLabel.setWrap(true);
            goToButton = new GoToOffsetButton();


            Table infoTable = new Table();
            // Spans both columns, and the negative padding moves the badge over the row's top left
            // edge.
            badgeCell = infoTable.add(recommendedBadge).colspan(2).expandX().left().padLeft(-20).padTop(-40);
            infoTable.row();
            infoTable.add(resourcePromptLabel).width(500).padLeft(90).minHeight(100);

            add(infoTable);
            add(goToButton).spaceLeft(130);
        }

        private Table constructRecommendedBadge() {
            ILabel recommendedBadgeLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#f4e7de"), I18NKeys.RECOMMENDED.getKey());

            Image shine = new Image(Resources.getDrawable("ui/ui-white-shine"), Scaling.fit);
            shine.setColor(Color.valueOf("#f7c52e"));

            Table shineContainer = new Table();
            // Added as a plain child rather than a cell, so the shine fills the badge behind the
            // label instead of taking a layout slot.
            shineContainer.setFillParent(true);
            shineContainer.add(shine).size(111, 65).expandX().left().padLeft(87);

            BorderedTable recommendedBadge = new BorderedTable();
            recommendedBadge.setPressedScale(1);
            recommendedBadge.pad(0, 53, 0, 53);
            recommendedBadge.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#f7a92e")));
            recommendedBadge.setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#ac6d09")));
            recommendedBadge.addActor(shineContainer);
            recommendedBadge.add(recommendedBadgeLabel).padBottom(17);
            // Called after all children are added so the border draws above the shine and the
            // label.
            recommendedBadge.bringBorderFront();

            return recommendedBadge;
        }

        private void setRecommended(boolean recommended) {
            // Null empties the cell, so a reused widget loses the badge when its new target isn't
            // recommended.
            badgeCell.setActor(recommended ? recommendedBadge : null);
        }

        public void setData(URSData.TargetInstance data) {
            setRecommended(data.isRecommended());

            final String targetId = data.getId();

            goToButton.setTarget(targetId);

            URSData ursData = GameData.get().getUniversalResourceSystem();
            // Looks up the target definition by the instance id to get its title key.
            URSData.TargetData targetData = ursData.getTargetDataMap().get(targetId);
            resourcePromptLabel.setText(targetData.getTitleKey());
        }
    }
}
