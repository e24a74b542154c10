/*
 * Hosts the clans list dialog with a local and a cross-server tab, showing one tab's table at a
 * time inside viewContainer. Tab selection and constructContent both go through setView, which
 * also tells ClansManager when the local page appears while the dialog is visible. Clan list data
 * arrives as ClanListUpdatedEvent and is forwarded only to the local tab.
 */
package com.dralevia.zombieoutpost.clans.dialogs.list;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.events.ClanListUpdatedEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.UniversalPageTabsLayer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class ClansListDialog extends AUniversalDialog implements IDataContainer<ClanListDialogData>, EventListener {

    /**
     * Both tab contents stay null until constructContent runs; until then every public method
     * below does nothing or returns null or false.
     */
    private LocalClanTabContent localClanTabContent;
    private CrossServerClanTabContent crossServerClanTabContent;

    private Table viewContainer;
    /**
     * show() compares this with localClanTabContent to decide whether to notify ClansManager.
     */
    private Table currentView;

    public ClansListDialog() {
        makeTitleFancy();

        API.get(EventModule.class).registerEventListener(this);

        new UniversalPageTabsLayer(new UniversalPageTabsLayer.IUniversalPageTabInfoProvider() {
            @Override
            public Table getSelectedContent() {
                return new UniversalPageTabsLayer.DefaultUniversalPageTabSelectedContent(I18NKeys.LOCAL_CLAN.getKey());
            }

            @Override
            public Table getDeselectedContent() {
                return new UniversalPageTabsLayer.DefaultUniversalPageTabDeselectedContent(I18NKeys.LOCAL_CLAN.getKey());
            }

            @Override
            public Runnable onSelect() {
                // The field is read when the tab is selected, not when the provider is built, so
                // it sees the instance made later in constructContent; before that, setView
                // ignores the null.
                return () -> {
                    setView(localClanTabContent);
                };
            }

            @Override
            public Runnable onDeselect() {
                return new Runnable() {
                    @Override
                    public void run() {

                    }
                };
            }
        }, new UniversalPageTabsLayer.IUniversalPageTabInfoProvider() {
            @Override
            public Table getSelectedContent() {
                return new UniversalPageTabsLayer.DefaultUniversalPageTabSelectedContent(I18NKeys.CROSS_SERVER_CLAN.getKey());
            }

            @Override
            public Table getDeselectedContent() {
                return new UniversalPageTabsLayer.DefaultUniversalPageTabDeselectedContent(I18NKeys.CROSS_SERVER_CLAN.getKey());
            }

            @Override
            public Runnable onSelect() {
                return () -> {
                    setView(crossServerClanTabContent);
                };
            }

            @Override
            public Runnable onDeselect() {
                return new Runnable() {
                    @Override
                    public void run() {

                    }
                };
            }
        });
    }

    @Override
    protected void constructContent(Table contentTable) {
        localClanTabContent = new LocalClanTabContent();
        crossServerClanTabContent = new CrossServerClanTabContent();
        bindLocalClanTabInteractions();

        viewContainer = new Table();
        contentTable.top();
        contentTable.add(viewContainer).grow();

        // Opens on the local tab; if the dialog is not shown yet, setView skips the notification
        // and show() sends it instead.
        setView(localClanTabContent);
    }

    private void bindLocalClanTabInteractions() {
        if (localClanTabContent == null) return;
        localClanTabContent.setOnCreateClanClick(ClansManager::showCreateClanDialog);
        localClanTabContent.setOnAutoJoinClick(ClansManager::requestAutoJoinClan);
        localClanTabContent.setOnRefreshClick(ClansManager::onClanListRefreshClicked);
        localClanTabContent.setOnSearchClick(ClansManager::onClanListSearchClicked);
        localClanTabContent.setOnShowJoinableOnlyChanged(ClansManager::onClanListShowJoinableOnlyChanged);
    }

    /**
     * clearChildren drops the previous tab so only one is laid out, then the new one grows to fill
     * the cell. Calls made before constructContent, or with a null view, are ignored.
     */
    private void setView(Table view) {
        if (viewContainer == null || view == null) return;
        currentView = view;
        viewContainer.clearChildren();
        viewContainer.add(view).grow();

        // Each switch to the local tab while visible notifies, so selecting it twice while open
        // notifies twice.
        if (isShown() && view == localClanTabContent) {
            notifyLocalClanPageOpened();
        }
    }

    private void notifyLocalClanPageOpened() {
        ClansManager.onClanListLocalPageOpened();
    }

    public void showLocalClanPage() {
        if (localClanTabContent == null) return;
        setView(localClanTabContent);
    }

    /**
     * Order matters: the joinable-only callback is removed before the checkbox is reset to false,
     * so the reset cannot reach ClansManager through it, and all callbacks are bound again at the
     * end.
     */
    public void resetLocalClanPageState() {
        if (localClanTabContent == null) return;
        localClanTabContent.setOnShowJoinableOnlyChanged(null);
        showLocalClanPage();
        setSearchText(null);
        setShowJoinableOnlyChecked(false);
        bindLocalClanTabInteractions();
    }

    public String getSearchText() {
        if (localClanTabContent == null) return null;
        return localClanTabContent.getSearchText();
    }

    public void setSearchText(String searchText) {
        if (localClanTabContent == null) return;
        localClanTabContent.setSearchText(searchText);
    }

    public void setShowJoinableOnlyChecked(boolean checked) {
        if (localClanTabContent == null) return;
        localClanTabContent.setShowJoinableOnlyChecked(checked);
    }

    /**
     * False when the local tab does not exist yet; otherwise the local tab's own result.
     */
    public boolean markClanApplied(String clanId) {
        if (localClanTabContent == null) return false;
        return localClanTabContent.markClanApplied(clanId);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.CLANS.getKey();
    }


    @EventHandler
    public void onClanListUpdated(ClanListUpdatedEvent event) {
        // Updates arriving while hidden are dropped; a null payload clears the local list instead.
        if (!isShown() || event == null) return;

        ClanListDialogData data = event.getData();
        if (data == null) {
            setEmpty();
            return;
        }

        setData(data);
    }

    /**
     * Only the local tab is fed; crossServerClanTabContent never receives data here.
     */
    @Override
    public void setData(ClanListDialogData data) {
        if (localClanTabContent == null) return;
        localClanTabContent.setData(data);
    }

    @Override
    public void setEmpty() {
        if (localClanTabContent == null) return;
        localClanTabContent.setEmpty();
    }

    @Override
    public void hide() {
        // Clearing before hiding means the next show starts empty until an update arrives.
        setEmpty();
        super.hide();
    }

    @Override
    public void show() {
        // Runs after super.show() so any reaction to the notification finds the dialog open.
        super.show();
        if (currentView == localClanTabContent) {
            notifyLocalClanPageOpened();
        }
    }
}
