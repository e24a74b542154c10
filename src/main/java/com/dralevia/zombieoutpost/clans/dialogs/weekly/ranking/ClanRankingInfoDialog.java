/*
 * Shows a clan's daily and weekly rankings, without an own-player row, as ClanRankingInfoContent
 * panels switched by a two-tab layer. setData keeps references to both content data objects, fills
 * both panels and sets the title from the tag and name. It does not change the selected tab.
 * setView swaps the panel in viewContainer and refills it from the stored reference, so each tab
 * switch rebuilds that panel's rows.
 */
package com.dralevia.zombieoutpost.clans.dialogs.weekly.ranking;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.clans.ClanTagUtils;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.UniversalPageTabsLayer;

public class ClanRankingInfoDialog extends AUniversalDialog {

    private ClanRankingInfoContent clanDailyRankingContent;
    private ClanRankingInfoContent clanWeeklyRankingContent;
    private Table currentView;
    /**
     * These are the caller's references, not copies, so a tab switch shows their state at that
     * moment.
     */
    private ClanRankingContentData dailyContentData;
    private ClanRankingContentData weeklyContentData;

    private Table viewContainer;

    public ClanRankingInfoDialog() {
        makeTitleFancy();

        // The tab layer is only a local variable, so no method of this class selects a tab from
        // code.
        UniversalPageTabsLayer tabsLayer = new UniversalPageTabsLayer(new UniversalPageTabsLayer.IUniversalPageTabInfoProvider() {
            @Override
            public Table getSelectedContent() {
                return new UniversalPageTabsLayer.DefaultUniversalPageTabSelectedContent(I18NKeys.DAILY.getKey());
            }

            @Override
            public Table getDeselectedContent() {
                return new UniversalPageTabsLayer.DefaultUniversalPageTabDeselectedContent(I18NKeys.DAILY.getKey());
            }

            @Override
            public Runnable onSelect() {
                // Selecting a tab only swaps the view; the deselect callbacks do nothing because
                // the next selection replaces the content.
                return () -> {
                    setView(clanDailyRankingContent);
                };
            }

            @Override
            public Runnable onDeselect() {
                return () -> {
                };
            }
        }, new UniversalPageTabsLayer.IUniversalPageTabInfoProvider() {
            @Override
            public Table getSelectedContent() {
                return new UniversalPageTabsLayer.DefaultUniversalPageTabSelectedContent(I18NKeys.WEEKLY.getKey());
            }

            @Override
            public Table getDeselectedContent() {
                return new UniversalPageTabsLayer.DefaultUniversalPageTabDeselectedContent(I18NKeys.WEEKLY.getKey());
            }

            @Override
            public Runnable onSelect() {
                return () -> {
                    setView(clanWeeklyRankingContent);
                };
            }

            @Override
            public Runnable onDeselect() {
                return () -> {
                };
            }
        });
        dialog.addActor(tabsLayer);
    }

    @Override
    protected void constructContent(Table table) {
        clanDailyRankingContent = new ClanRankingInfoContent(ClanRankingInfoContent.ClanRankingTabType.DAILY);
        clanWeeklyRankingContent = new ClanRankingInfoContent(ClanRankingInfoContent.ClanRankingTabType.WEEKLY);
        viewContainer = new Table();

        table.top();
        table.add(viewContainer).grow();
        // Starts on weekly; before setData the stored data is null, so the panel is shown empty.
        setView(clanWeeklyRankingContent);
    }

    /**
     * Clears first, so a null argument or a null list leaves both panels and the stored references
     * empty.
     */
    public void setData(ClanRankingDialogData data) {
        setEmpty();
        if(data == null) return;
        ClanRankingContentData dailyData = data.getDailyData();
        ClanRankingContentData weeklyData = data.getWeeklyData();

        if(dailyData == null || weeklyData == null) return;

        dailyContentData = dailyData;
        weeklyContentData = weeklyData;

        // Both panels are filled here, and the visible one is filled again whenever its tab is
        // selected.
        clanDailyRankingContent.setData(dailyData);
        clanWeeklyRankingContent.setData(weeklyData);
        updateTitle(data);
    }

    private void updateTitle(ClanRankingDialogData data) {
        if(data == null) {
            setTitle(getDialogTitle());
            return;
        }
        String tag = ClanTagUtils.formatDisplay(data.getTag());
        String clanName = data.getClanName();
        // An empty formatted tag gives the name, or "" for a null name. A null name gives the tag
        // alone. Otherwise the title is tag and name joined by one space.
        if(tag.isEmpty()) {
            setTitle(clanName == null ? "" : clanName);
            return;
        }
        if(clanName == null) {
            setTitle(tag);
            return;
        }
        setTitle(tag + " " + clanName);
    }

    private void setView(Table table) {
        // viewContainer is null until constructContent runs, so tab callbacks that fire earlier
        // are ignored.
        if(viewContainer == null || table == null) return;
        currentView = table;
        viewContainer.clearChildren();
        viewContainer.add(currentView).grow();

        // An identity comparison picks the stored data that belongs to the shown panel; any other
        // table is added without data.
        if(currentView == clanDailyRankingContent) {
            clanDailyRankingContent.setData(dailyContentData);
        }
        else if (currentView == clanWeeklyRankingContent) {
            clanWeeklyRankingContent.setData(weeklyContentData);
        }
    }

    /**
     * The guards cover calls made before constructContent builds the panels.
     */
    public void setEmpty() {
        if(clanDailyRankingContent != null) {
            clanDailyRankingContent.setEmpty();
        }

        if(clanWeeklyRankingContent != null) {
            clanWeeklyRankingContent.setEmpty();
        }

        dailyContentData = null;
        weeklyContentData = null;
    }
}
