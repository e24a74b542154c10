/*
 * Shows a clan's daily and weekly rankings in one dialog, with a two-tab layer choosing which
 * ClanRankingContent sits in viewContainer. setData stores references to both content data
 * objects, fills both contents, selects the requested tab and builds the title from the clan tag
 * and name. Each tab switch goes through setView, which swaps the container's child and refills
 * the shown content from the stored data, so every switch rebuilds that tab's rows. setEmpty
 * clears both contents and drops the stored references.
 */
package com.dralevia.zombieoutpost.clans.dialogs.weekly.ranking;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.clans.ClanTagUtils;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.UniversalPageTabsLayer;

public class ClanRankingDialog extends AUniversalDialog {

    private ClanRankingContent clanDailyRankingContent;
    private ClanRankingContent clanWeeklyRankingContent;
    private Table currentView;
    /**
     * These hold references to the caller's data, not copies, so setView shows whatever those
     * objects contain at switch time; they stay null until setData succeeds.
     */
    private ClanRankingContentData dailyContentData;
    private ClanRankingContentData weeklyContentData;

    /**
     * Kept as a field so selectTab can move the tab highlight to match the tab chosen in setData.
     */
    private UniversalPageTabsLayer tabsLayer;
    private Table viewContainer;

    public ClanRankingDialog() {
        makeTitleFancy();
        titleLabel.setDynamic(true);
        titleLabelCell.size(600,50);

        tabsLayer = new UniversalPageTabsLayer(new UniversalPageTabsLayer.IUniversalPageTabInfoProvider() {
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
        // The weekly tab starts selected, matching the weekly view that constructContent shows.
        tabsLayer.selectSecondTab();
    }

    @Override
    protected void constructContent(Table table) {
        clanDailyRankingContent = new ClanRankingContent(ClanRankingInfoContent.ClanRankingTabType.DAILY);
        clanWeeklyRankingContent = new ClanRankingContent(ClanRankingInfoContent.ClanRankingTabType.WEEKLY);
        viewContainer = new Table();

        table.top();
        table.add(viewContainer).grow();
        // Weekly is the first view shown; with no data stored yet, setView fills it with null,
        // which leaves it empty.
        setView(clanWeeklyRankingContent);
    }

    public void setData(ClanRankingDialogData data) {
        setData(data, ClanRankingInfoContent.ClanRankingTabType.WEEKLY);
    }

    /**
     * Both contents are filled before selectTab, whose setView then refills the visible one from
     * the same stored data. A null dialog data or a null list returns after the first call has
     * emptied everything.
     */
    public void setData(ClanRankingDialogData data, ClanRankingInfoContent.ClanRankingTabType type) {
        setEmpty();
        if(data == null) return;
        ClanRankingContentData dailyData = data.getDailyData();
        ClanRankingContentData weeklyData = data.getWeeklyData();

        if(dailyData == null || weeklyData == null) return;

        dailyContentData = dailyData;
        weeklyContentData = weeklyData;

        clanDailyRankingContent.setData(dailyData);
        clanWeeklyRankingContent.setData(weeklyData);
        selectTab(type);
        updateTitle(data);
    }

    private void updateTitle(ClanRankingDialogData data) {
        if(data == null) {
            setTitle(getDialogTitle());
            return;
        }
        String tag = ClanTagUtils.formatDisplay(data.getTag());
        String clanName = data.getClanName();
        // With an empty formatted tag, the title is the clan name, or "" if the name is null. A
        // tag with a null name gives the tag alone. Otherwise tag and name are joined with one
        // space, so tag T and name N give "T N".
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
        // Returns early until constructContent has created viewContainer, so tab callbacks that
        // fire before then do nothing.
        if(viewContainer == null || table == null) return;
        currentView = table;
        // Clearing first keeps only one content in the container at a time.
        viewContainer.clearChildren();
        viewContainer.add(currentView).grow();

        if(currentView == clanDailyRankingContent) {
            clanDailyRankingContent.setData(dailyContentData);
        }
        else if (currentView == clanWeeklyRankingContent) {
            clanWeeklyRankingContent.setData(weeklyContentData);
        }
    }

    private void selectTab(ClanRankingInfoContent.ClanRankingTabType type) {
        // Any type other than DAILY, including null, falls through to the weekly tab.
        if(type == ClanRankingInfoContent.ClanRankingTabType.DAILY) {
            if(tabsLayer != null) {
                tabsLayer.selectFirstTab();
            }
            setView(clanDailyRankingContent);
        } else {
            if(tabsLayer != null) {
                tabsLayer.selectSecondTab();
            }
            setView(clanWeeklyRankingContent);
        }
    }

    /**
     * The null checks cover calls made before constructContent creates the contents.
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
