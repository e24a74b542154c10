/*
 * Lets the player pick a server. A left column holds one button per region, built from the
 * RealmClient zone list grouped by region name. A right pane shows one of two tabs, recent and all
 * servers, each wrapped in a scroll pane. Every show reloads the list, rebuilds the region
 * buttons, and preselects the account's region expanded at its current zone. The region click
 * handler and selectTab share the packed flag and the selectRegionView overlay: while no region is
 * expanded, the overlay covers the pane and tab switching is blocked. The server segments and
 * their cells are exposed publicly; updateSegments swaps in either each segment or its
 * placeholder, and animateServers staggers the rows.
 */
package com.dralevia.zombieoutpost.ui.dialogs.account;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.OrderedSet;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.gameauth.data.GameAccount;
import com.dralevia.engine.gameauth.data.UniversalAccount;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.realm.RealmClient;
import com.dralevia.engine.realm.RegionDataModel;
import com.dralevia.engine.realm.ZoneDataModel;
import com.dralevia.engine.realm.ZoneListResponseModel;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.dialogs.missions.TabWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.realm.RegionButtonWrapper;
import com.dralevia.zombieoutpost.ui.widgets.realm.ServerRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.realm.ServersSegment;

public class SelectRealmDialog extends ADialog {
    /**
     * Exposes the two server segments and the cells that hold them; updateSegments decides per
     * cell whether the segment or a placeholder is shown.
     */
    public ServersSegment getRecentLoggedInSegment() {
        return recentLoggedInSegment;
    }

    public ServersSegment getAllServersSegment() {
        return allServersSegment;
    }

    public Cell<?> getRecentLoggedInSegmentCell() {
        return recentLoggedInSegmentCell;
    }

    public Cell<?> getAllServersSegmentCell() {
        return allServersSegmentCell;
    }

    static {
        // Registers a factory for RegionButtonWrapper in the shared widget pool once, when the
        // class is loaded.
        Pooling.WIDGET_POOL.addPool(RegionButtonWrapper::new, RegionButtonWrapper.class);
    }

    private CustomScrollPane globalServersContent;
    private CustomScrollPane recentServersContent;

    /**
     * Right padding given to every region button in the left column.
     */
    public static final float ADDITIONAL_ZONE_COVER_SIZE = 23;

    private WidgetsContainer<RegionButtonWrapper> regionsContainer;
    private TabWidget globalServersTab;
    private TabWidget recentLoggedServersTab;
    /**
     * True while the previously expanded region has been collapsed and the select-region overlay
     * is showing; selectTab refuses to switch tabs while it is set.
     */
    private boolean packed;

    private Table viewContainer;

    private TabWidget currentTab;
    /**
     * Maps each tab to the scroll pane it shows; insertion order also sets the left-to-right order
     * of the tab buttons.
     */
    private OrderedMap<TabWidget, CustomScrollPane> tabGroup;

    private ServersSegment recentLoggedInSegment;
    private ServersSegment allServersSegment;
    private Cell<?> recentLoggedInSegmentCell;
    private Cell<?> allServersSegmentCell;
    private Table emptyView;
    private Table allServersEmptyView;
    private Table selectRegionView;


    /**
     * Region button whose zones are currently expanded, or null when none is.
     */
    private RegionButtonWrapper currentlySelected;
    private ILabel zoneDescription;
    private Cell<?> zoneDescriptionCell;

    public SelectRealmDialog() {
        initDialogBorder();
    }

    @Override
    protected void constructContent(Table contentTable) {
        // Placeholders are built up front so configureSegment and the region click handler can
        // reuse the same instances.
        constructPlaceholders();
        CustomScrollPane regionsSegment = constructRegionsSegment();
        Table serverSelectLeftSegment = new Table();
        serverSelectLeftSegment.add(regionsSegment).grow().padBottom(50);


        // Both server panes must exist before constructTabSegment, which stores them as tabGroup
        // values; if they were built later, the map would hold nulls.
        globalServersContent = constructGlobalServersSegment();
        recentServersContent = constructRecentServersSegment();

        viewContainer = new Table();
        viewContainer.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));
        viewContainer.pad(28, 35, 28, 35).top().defaults().growX();

        Table tabSegment = constructTabSegment();
        tabSegment.align(Align.right);

        ILabel selectTitle = Labels.make(GameFont.BOLD_22, Color.valueOf("#454545"), I18NKeys.SELECT_SERVER_TEXT.getKey());
        selectTitle.setWrap(true);
        selectTitle.setAlignment(Align.center);
        PressableTable infoButton = WidgetLibrary.BLUE_INFO_BUTTON();


        Table infoTable = new Table();
        infoTable.pad(20, 20, 25, 20);
        infoTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#c2b8b0")));
        infoTable.add(infoButton);
        infoTable.add(selectTitle).growX();


        contentTable.pad(30, 33, 49, 54);

        contentTable.add(infoTable).padLeft(30).padRight(30).growX().colspan(2);
        contentTable.row();
        contentTable.add(tabSegment).colspan(2).growX().height(tabSegment.getPrefHeight()).padRight(140).spaceTop(30);
        contentTable.row();
        // Second row: the region column on the left and the tab content on the right, both at a
        // fixed height of 1350.
        contentTable.add(serverSelectLeftSegment).width(323).height(1350);
        contentTable.add(viewContainer).width(950).height(1350);

        // Opens on the recent tab; packed is still false at this point, so the guard in selectTab
        // lets the call through.
        selectTab(recentLoggedServersTab);
    }

    private void constructPlaceholders() {

        // Two separate empty views are needed because a scene2d actor has only one parent, and
        // both segment cells can show the placeholder at the same time.
        emptyView = makeEmptyView();
        allServersEmptyView = makeEmptyView();


        ILabel selectRegionText = Labels.make(GameFont.BOLD_32, Color.valueOf("#49403d"), I18NKeys.SELECT_REGION.getKey());
        selectRegionText.setAlignment(Align.center);
        selectRegionText.setWrap(true);

        selectRegionView = new Table();

        // Fills viewContainer when added to it as a plain actor, covering the current tab until a
        // region is chosen.
        selectRegionView.setFillParent(true);
        selectRegionView.add(selectRegionText).width(800).expand().center();
    }

    private Table makeEmptyView() {
        ILabel noServers = Labels.make(GameFont.BOLD_32, Color.valueOf("#49403d"), I18NKeys.NO_SERVERS_AVAILABLE.getKey());
        noServers.setAlignment(Align.center);
        noServers.setWrap(true);
        Table view = new Table();
        view.setFillParent(true);
        view.add(noServers).width(800).expand().center();
        return view;
    }

    private void selectTab(TabWidget tab) {

        TabWidget selectedTab = tab;

        // Reselecting the current tab does nothing. Switching is blocked while packed, which also
        // keeps setView's clearChildren from dropping the overlay out of viewContainer.
        if(selectedTab.isSelected() || packed) return;

        if (currentTab != null)
            currentTab.deselect();

        currentTab = selectedTab;
        currentTab.select();

        setView(tabGroup.get(currentTab));
    }

    private Table constructTabSegment() {

        globalServersTab = TabWidget.makeForRealms(I18NKeys.ALL_SERVERS.getKey());
        globalServersTab.setOnClick(()-> selectTab(globalServersTab));

        recentLoggedServersTab = TabWidget.makeForRealms(I18NKeys.RECENT_LOGGED_IN.getKey());
        recentLoggedServersTab.setOnClick(()-> selectTab(recentLoggedServersTab));

        tabGroup = new OrderedMap<>();
        tabGroup.put(recentLoggedServersTab, recentServersContent);
        tabGroup.put(globalServersTab, globalServersContent);

        Table contentTable = new Table();
        contentTable.defaults().space(25).minWidth(355).height(130);

        for (ObjectMap.Entry<TabWidget, CustomScrollPane> entry : tabGroup) {
            contentTable.add(entry.key);
        }

        return contentTable;
    }

    private void setView(CustomScrollPane customScrollPane) {

        // Clearing before adding keeps exactly one pane in the container at a time.
        viewContainer.clearChildren();
        viewContainer.add(customScrollPane);

    }
    private CustomScrollPane constructRegionsSegment() {
        regionsContainer = new WidgetsContainer<>(1);
        regionsContainer.defaults().space(30).padRight(ADDITIONAL_ZONE_COVER_SIZE);

        return WidgetLibrary.SCROLL_PANE(regionsContainer);
    }

    private CustomScrollPane constructGlobalServersSegment() {
        allServersSegment = new ServersSegment();
        zoneDescription = Labels.make(GameFont.BOLD_22, Color.valueOf("#49403d"));
        zoneDescription.setWrap(true);
        zoneDescription.setAlignment(Align.center);

        Table allServersWrapper = new Table();
        // Empty cell above the server list; setZoneDescription puts the description label into it
        // or takes it out.
        zoneDescriptionCell = allServersWrapper.add();
        allServersWrapper.row();
        // Filled later by configureSegment with either allServersSegment or its placeholder.
        allServersSegmentCell = allServersWrapper.add().growX();

        return WidgetLibrary.SCROLL_PANE(allServersWrapper);
    }

    private CustomScrollPane constructRecentServersSegment() {
        recentLoggedInSegment = new ServersSegment();
        Table table = new Table();
        // Filled later by configureSegment with either recentLoggedInSegment or emptyView.
        recentLoggedInSegmentCell = table.add().growX();
        return WidgetLibrary.SCROLL_PANE(table);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.SELECT_SERVER.getKey();
    }
    private void loadZoneList() {
        setLoadingState();

        API.get(RealmClient.class).getZoneList((data, failed) -> {
            // Loading is ended before any check, so a failed or empty reply also clears the
            // loading state.
            finishLoading();
            if (data == null || failed) return;
            ZoneListResponseModel zoneListResponseModel = data;

            Array<ZoneDataModel> zones = zoneListResponseModel.getZones();

            ObjectMap<RegionDataModel, RegionButtonWrapper> regionWidgetMap = new ObjectMap<>();
            // Groups zones by region name in the order each region first appears, e.g. zones in
            // regions A, B, A give A=[1st, 3rd] and B=[2nd].
            OrderedMap<String, Array<ZoneDataModel>> regionsMap = new OrderedMap<>();
            for (ZoneDataModel zone : zones) {
                String regionName = zone.getRegionName();

                Array<ZoneDataModel> models = regionsMap.get(regionName);
                if (models == null) {
                    models = new Array<>();
                    regionsMap.put(regionName, models);
                }

                models.add(zone);
            }


            // Old region buttons are cleared before rebuilding, since every show reloads the list.
            regionsContainer.freeChildren();
            for (ObjectMap.Entry<String, Array<ZoneDataModel>> entry : regionsMap) {
                RegionButtonWrapper regionButtonWrapper = new RegionButtonWrapper();
                RegionDataModel data1 = new RegionDataModel(entry.key);
                data1.addZones(entry.value);
                regionButtonWrapper.setData(data1);


                regionButtonWrapper.setOnClick(() -> {

                    // Any open region is collapsed first, which locks tabs, hides the zone
                    // description and shows the overlay.
                    if (currentlySelected != null) {
                        currentlySelected.packZones();
                        packed = true;

                        zoneDescriptionCell.setActor(null);
                        viewContainer.addActor(selectRegionView);

                    }

                    // Clicking the already expanded region only collapses it: currentlySelected
                    // becomes null while the overlay and packed stay set, so tabs remain locked
                    // until a region is opened again.
                    if (currentlySelected == regionButtonWrapper) {
                        currentlySelected = null;

                    } else {

                        // Choosing another region expands it, removes the overlay and unlocks
                        // tabs; e.g. with A open, clicking B collapses A, adds the overlay, then
                        // expands B and removes the overlay again.
                        currentlySelected = regionButtonWrapper;
                        regionButtonWrapper.expandZones();

                        viewContainer.removeActor(selectRegionView);
                        packed = false;
                    }
                });
                regionsContainer.add(regionButtonWrapper);
                // Keyed by the same RegionDataModel instance that getCurrentRegion returns from a
                // button, so the lookup below finds the matching widget.
                regionWidgetMap.put(data1, regionButtonWrapper);
            }

            // Preselection needs at least one region, because getCurrentRegion falls back to the
            // first child.
            if (!regionsContainer.getChildren().isEmpty()) {

                //let's get user's current server region

                RegionDataModel currentRegion = getCurrentRegion();

                // Null when none of the region's zones has the account's zone name as its short
                // name.
                ZoneDataModel currentZone = getZone(currentRegion);

                // Preselects the account's region and expands it at its current zone, hiding the
                // overlay and re-enabling tab switching.
                currentlySelected = regionWidgetMap.get(currentRegion);

                currentlySelected.expandZones(currentZone);
                viewContainer.removeActor(selectRegionView);
                packed = false;
            }
        });
    }
    public void setZoneDescription(String description) {

        // A null or empty description removes the label, so no blank padded row is left above the
        // servers.
        if (description != null && !description.isEmpty()) {
            zoneDescriptionCell.setActor(zoneDescription).growX().pad(10, 30, 10, 30);
            zoneDescription.setText(description);
        } else {
            zoneDescriptionCell.setActor(null);
        }


    }

    private RegionDataModel getCurrentRegion() {
        UniversalAccount universalAccount = API.get(SaveData.class).getUniversalAccount();
        GameAccount curGameAccount = universalAccount.findCurrentGameAccount(universalAccount.getCurrentGameAccountId());
        String regionName = curGameAccount.getRegionName();


        // Every child is a RegionButtonWrapper because loadZoneList adds only those, which makes
        // the cast hold.
        for (Actor child : regionsContainer.getChildren()) {
            RegionButtonWrapper regionButtonWrapper = (RegionButtonWrapper) child;

            RegionDataModel data = regionButtonWrapper.getData();
            if (regionName.equals(data.getName())) return data;
        }


        // Falls back to the first region when the account's region is not listed; the caller only
        // gets here with a non-empty container.
        return ((RegionButtonWrapper) regionsContainer.getChildren().first()).getData();
    }

    @Override
    protected void constructTitleSegment(Table titleSegment) {
        super.constructTitleSegment(titleSegment);

        titleSegment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#c2b8b0")));
    }

    private ZoneDataModel getZone(RegionDataModel currentRegion) {
        UniversalAccount universalAccount = API.get(SaveData.class).getUniversalAccount();
        GameAccount curGameAccount = universalAccount.findCurrentGameAccount(universalAccount.getCurrentGameAccountId());

        String zoneName = curGameAccount.getZoneName();
        OrderedSet<ZoneDataModel> zoneData = currentRegion.getZoneData();

        for (ZoneDataModel zoneDataModel : zoneData) {
            // Compares the account's zone name with each zone's short name; the result is null
            // when none matches.
            if (zoneDataModel.getShortName().equals(zoneName)) return zoneDataModel;
        }

        return null;
    }

    public void clearServers() {

        recentLoggedInSegment.clearServers();
        allServersSegment.clearServers();

    }

    @Override
    public void show() {
        super.show();
        // The zone list is fetched again on every show, after super.show, so the dialog is visible
        // while it loads.
        loadZoneList();
    }

    public void updateSegments() {
        configureSegment(recentLoggedInSegment, recentLoggedInSegmentCell);
        configureSegment(allServersSegment, allServersSegmentCell);
    }

    private void configureSegment(ServersSegment segment, Cell<?> cell) {
        // A segment with no rows is replaced by its own "no servers" placeholder.
        if (segment.getWidgetsContainer().getChildren().isEmpty()) {
            // The cell's identity picks the placeholder: the all-servers cell gets
            // allServersEmptyView and any other cell gets emptyView.
            cell.setActor(cell == allServersSegmentCell ? allServersEmptyView : emptyView);
        } else {
            cell.setActor(segment);
        }
    }


    public void animateServers() {
        animateServer(recentLoggedInSegment);
        animateServer(allServersSegment);
    }

    private void animateServer(ServersSegment segment) {
        float time = 0.1f;
        float delay = 0f;
        // Rows bounce in a stagger: each delay grows by time/5, so the rows start at 0, 0.02, 0.04
        // seconds and so on, with a time of 0.1 passed for each.
        for (ServerRowWidget widget : segment.getWidgetsContainer().getWidgets()) {
            MiscUtils.boinkActor(widget, time, delay);
            delay += time / 5f;
        }
    }


    public interface IPlayerOwnServerIndicator {
        void setOwn();

        void setRegular();
    }

    @Override
    protected boolean isAsync() {
        return true;
    }

}
