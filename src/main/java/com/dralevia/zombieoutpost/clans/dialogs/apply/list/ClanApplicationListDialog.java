/*
 * Dialog that lists clan applicants as pooled rows and offers an auto-approve checkbox and a
 * Reject all button. It registers itself for events when created. While it is shown,
 * ClanApplicationsUpdatedEvent repopulates it from the event's data. OwnClanDataUpdatedEvent
 * either closes it, when the user lost approve permission, or asks the applications manager for a
 * fresh list. setData always clears first, so every update rebuilds the rows from scratch, and
 * hiding releases them. User actions are forwarded through stored Runnable callbacks that each
 * data update replaces.
 */
package com.dralevia.zombieoutpost.clans.dialogs.apply.list;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.clans.ClanApplicationsManager;
import com.dralevia.zombieoutpost.clans.ClansRoleManager;
import com.dralevia.zombieoutpost.events.ClanApplicationsUpdatedEvent;
import com.dralevia.zombieoutpost.events.OwnClanDataUpdatedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.TextCheckMarkWidget;

public class ClanApplicationListDialog extends AUniversalDialog implements IDataContainer<ClanApplicationListDialogData>, EventListener {
    private WidgetsContainer<ClanAcceptListRowWidget> rowWidgets;
    private Table emptyStateContainer;
    private TextCheckMarkWidget autoApproveWidget;
    private JuicyTextButton rejectAllButton;

    /**
     * Callbacks supplied by the data. The button and checkbox handlers read them at the moment of
     * the action, so replacing them needs no rewiring.
     */
    private Runnable onRejectAllCLick;
    private Runnable onAutoApproveEnabled;
    private Runnable onAutoApproveDisabled;

    public void setOnRejectAllCLick(Runnable onRejectAllCLick) {
        this.onRejectAllCLick = onRejectAllCLick;
    }

    public void setOnAutoApproveEnabled(Runnable onAutoApproveEnabled) {
        this.onAutoApproveEnabled = onAutoApproveEnabled;
    }

    public void setOnAutoApproveDisabled(Runnable onAutoApproveDisabled) {
        this.onAutoApproveDisabled = onAutoApproveDisabled;
    }

    public ClanApplicationListDialog() {
        // Subscribes this dialog to the handlers below, which ignore events while it is not shown.
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.APPLICATION_LIST.getKey();
    }

    @Override
    protected void constructContent(Table content) {
        Table mainContentTable = constructMainContent();
        Table bottomContentTable = constructBottomContent();

        content.add(mainContentTable);
        content.row();
        content.add(bottomContentTable).height(397).growX();
    }

    private Table constructMainContent() {
        Table playersSegment = constructPlayersSegment();

        Table mainContentTable = new Table();
        mainContentTable.pad(30, 30, 20, 30);
        mainContentTable.add(playersSegment);

        return mainContentTable;
    }

    private Table constructPlayersSegment() {
        rowWidgets = new WidgetsContainer<>(1, 21);
        rowWidgets.defaults().height(267).growX();
        // The row's setEmpty is handed to the container as its reset action for rows.
        rowWidgets.setWidgetReset(ClanAcceptListRowWidget::setEmpty);

        CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(rowWidgets);

        emptyStateContainer = constructEmptyStateContainer();

        // The empty-state label is stacked over the scroll pane and is visible only when there are
        // no rows.
        Stack contentStack = new Stack();
        contentStack.add(scrollPane);
        contentStack.add(emptyStateContainer);

        Table playersSegment = new Table();
        playersSegment.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1")));
        playersSegment.add(contentStack).pad(20, 14, 40, 14).height(1205).width(1258);

        return playersSegment;
    }

    private Table constructEmptyStateContainer() {
        ILabel emptyStateLabel = Labels.make(GameFont.BOLD_32, ColorLibrary.WENGE.getColor(), I18NKeys.NO_APPLICANTS_LEFT.getKey());
        emptyStateLabel.setWrap(true);
        emptyStateLabel.setAlignment(Align.center);

        Table emptyStateContainer = new Table();
        emptyStateContainer.add(emptyStateLabel).width(800).expand().center();

        return emptyStateContainer;
    }

    private Table constructBottomContent() {
        autoApproveWidget = new TextCheckMarkWidget(I18NKeys.AUTO_APPROVE.getKey());
        autoApproveWidget.getNameLabel().setStyle(Resources.getLabelStyle(GameFont.BOLD_22));
        autoApproveWidget.getCheckMarkContainer().setBackground(Squircle.SQUIRCLE_12.getDrawable(Color.valueOf("#6b5c52")));
        autoApproveWidget.getNameLabelCell().spaceRight(15);
        autoApproveWidget.setOnCheckedChanged(this::onAutoApproveCheckedChanged);

        rejectAllButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.STROKED_32, I18NKeys.REJECT_ALL.getKey());
        rejectAllButton.setOnClick(this::onRejectAllCLick);

        Table bottomContentTable = new Table();
        bottomContentTable.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#bdada2")));
        bottomContentTable.padBottom(40).padTop(5).defaults().space(15);
        bottomContentTable.add(autoApproveWidget).height(90);
        bottomContentTable.row();
        bottomContentTable.add(rejectAllButton).size(460, 208);

        return bottomContentTable;
    }

    @Override
    public void setData(ClanApplicationListDialogData data) {
        // Clearing first frees the previous rows, so repeated updates never pile up rows. Null
        // data leaves the dialog in that cleared state.
        setEmpty();
        if (data == null) return;

        Array<ClanAcceptListRowWidgetData> rowWidgetsData = data.getRowWidgets();
        for (ClanAcceptListRowWidgetData rowWidgetData : rowWidgetsData) {
            // Null entries are skipped; every other entry gets a row from the widget pool.
            if (rowWidgetData == null) continue;
            ClanAcceptListRowWidget rowWidget = Pooling.WIDGET_POOL.obtain(ClanAcceptListRowWidget.class);
            rowWidget.setData(rowWidgetData);
            rowWidgets.add(rowWidget);
        }

        onRejectAllCLick = data.getOnRejectAllCLick();
        onAutoApproveEnabled = data.getOnAutoApproveEnabled();
        onAutoApproveDisabled = data.getOnAutoApproveDisabled();
        // The checkbox is synced through setAutoApproveChecked, which suppresses the change
        // handler, so showing the data's state does not fire the enable or disable callbacks.
        setAutoApproveChecked(data.isAutoApproveChecked());

        boolean hasRows = rowWidgetsData.size > 0;
        updateEmptyState(hasRows);
        if (rejectAllButton != null) {
            // Reject all is enabled only when there is at least one entry, a callback exists and
            // no reject-all is pending. For example, two applicants with a pending reject leave it
            // disabled.
            if (hasRows && onRejectAllCLick != null && !data.isRejectAllPending()) {
                rejectAllButton.enable();
            } else {
                rejectAllButton.disable();
            }
        }
    }

    @Override
    public void setEmpty() {
        // rowWidgets is only created in constructContent, so before that there is nothing to
        // clear.
        if (rowWidgets == null) return;
        rowWidgets.freeChildren();
        setAutoApproveChecked(false);
        updateEmptyState(false);
        if (rejectAllButton != null) {
            rejectAllButton.disable();
        }
    }

    @Override
    public void show() {
        super.show();

        // Notifies the applications manager once the dialog is shown.
        ClanApplicationsManager.onClanApplicationsDialogOpened();
    }

    @Override
    public void hide() {
        // Clearing before hiding frees the rows and leaves the dialog empty for the next show.
        setEmpty();
        super.hide();
    }

    @EventHandler
    public void onClanApplicationsUpdated(ClanApplicationsUpdatedEvent event) {
        // Events that arrive while the dialog is hidden are dropped, not queued.
        if (!isShown()) return;
        if (event == null) return;

        ClanApplicationListDialogData data = event.getData();
        // Null data still switches the dialog to its main state, but shows it empty with Reject
        // all disabled.
        if (data == null) {
            setMainState();
            setEmpty();
            return;
        }
        setMainState();
        setData(data);
    }

    @EventHandler
    public void onOwnClanDataUpdated(OwnClanDataUpdatedEvent event) {
        if (!isShown()) return;

        if (!ClansRoleManager.hasApproveRequestsPermission()) {
            /*
             *  Without the approve permission this dialog can't be viewed anymore,
             *  so hide it as if the user had closed it.
             */
            hide();
            return;
        }

        // With the permission still present, changed clan data triggers a reload of the
        // applications list.
        ClanApplicationsManager.refreshApplicationsList();
    }

    private void onRejectAllCLick() {
        if (onRejectAllCLick != null) {
            onRejectAllCLick.run();
        }
    }

    private void onAutoApproveCheckedChanged(boolean checked) {
        // The new checked state picks the callback: checking runs the enable callback, unchecking
        // runs the disable one.
        Runnable newClickAction = checked ? onAutoApproveEnabled : onAutoApproveDisabled;
        if (newClickAction != null) {
            newClickAction.run();
        }
    }

    private void updateEmptyState(boolean hasRows) {
        if (emptyStateContainer == null) return;
        emptyStateContainer.setVisible(!hasRows);
    }

    private void setAutoApproveChecked(boolean checked) {
        if (autoApproveWidget == null) return;
        // If the checkbox is already in the requested state, there is nothing to do and the
        // handler stays attached.
        if (autoApproveWidget.isChecked() == checked) return;

        // The handler is detached while check or uncheck runs and reattached afterwards. Otherwise
        // a display-only sync would run onAutoApproveEnabled or onAutoApproveDisabled as if the
        // user had toggled the box.
        autoApproveWidget.setOnCheckedChanged(null);
        if (checked) {
            autoApproveWidget.check();
        } else {
            autoApproveWidget.uncheck();
        }
        autoApproveWidget.setOnCheckedChanged(this::onAutoApproveCheckedChanged);
    }

    @Override
    protected boolean isAsync() {
        return true;
    }
}
