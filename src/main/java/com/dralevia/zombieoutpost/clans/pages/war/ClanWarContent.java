/*
 * Builds the clan-war page: a clan-vs-clan info header above a body that shows one day widget at a
 * time, with two dialog buttons below it. update reads from ClanWarManager, which it gets from
 * API, into Data objects that are held as fields and reused on every call. It pushes that data
 * into the matching widget and puts the widget chosen by the manager's page mode into a single
 * container. The instance registers itself with the event module, and each of its four handlers
 * just calls update, so the page rebuilds on war data, quest progress, own-clan data or calendar
 * updates.
 */
package com.dralevia.zombieoutpost.clans.pages.war;

import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.clanwar.ClanWarManager;
import com.dralevia.zombieoutpost.events.ClanWarDataUpdatedEvent;
import com.dralevia.zombieoutpost.events.ClanWarQuestProgressUpdatedEvent;
import com.dralevia.zombieoutpost.events.OwnClanDataUpdatedEvent;
import com.dralevia.zombieoutpost.events.awesome.CalendarManagerDataPopulatedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.ClanWarRewardsNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.ZombieHeadMovingBackground;

public class ClanWarContent extends Table implements EventListener {
    /**
     * These Data objects are reused across updates. The checklist and seventh-day widgets keep a
     * reference to the object they were given, so refilling it also changes what their per-frame
     * timers read.
     */
    private final ClanWarChecklistWidget.Data checklistWidgetData = new ClanWarChecklistWidget.Data();
    private final ClanWarSixthDayWidget.Data warDayWidgetData = new ClanWarSixthDayWidget.Data();
    private final ClanWarSeventhDayWidget.Data lastDayWidgetData = new ClanWarSeventhDayWidget.Data();

    private final ClanVsClanInfoWidget clanVsClanInfoWidget;
    /**
     * Holds at most one day widget at a time, and update swaps it by page mode.
     */
    private Container<Table> currentDayWidgetContainer;
    private ClanWarChecklistWidget checkListWidget;
    private ClanWarSixthDayWidget warDayWidget;
    private ClanWarSeventhDayWidget lastDayWidget;
    private final Table bodySegment;
    private final ClanVsClanInfoWidget.Data clanVsClanInfoData = new ClanVsClanInfoWidget.Data();

    public ClanWarContent() {
        defaults().growX();
        clanVsClanInfoWidget = new ClanVsClanInfoWidget();

        // Must run before any update, because it assigns the three day widgets and the container
        // that update uses.
        bodySegment = constructBodySegment();

        add(clanVsClanInfoWidget).height(760f);
        row();
        add(bodySegment).growY();
        // Registered last, after every field is built, because each handler calls update, which
        // touches them all.
        API.get(EventModule.class).registerEventListener(this);
    }

    private Table constructBodySegment() {
        Table bodySegment = new Table();
        ZombieHeadMovingBackground headMovingBackground = new ZombieHeadMovingBackground();
        checkListWidget = new ClanWarChecklistWidget();
        warDayWidget = new ClanWarSixthDayWidget();
        lastDayWidget = new ClanWarSeventhDayWidget();
        currentDayWidgetContainer = new Container<>();
        // Makes whichever day widget is set fill the container's size.
        currentDayWidgetContainer.fill();

        // This anonymous subclass replaces the button's inner layout with a wrapped, centered
        // label 200 wide, followed by an icon.
        JuicyTextButton warResultsButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_50_20, GameFont.STROKED_24, I18NKeys.WAR_RESULTS.getKey()) {
            @Override
            protected void buildInner(Table root) {
                constructLabel();
                label.setAlignment(Align.center);
                label.setWrap(true);
                Image image = new Image(Resources.getDrawable("ui-clan-tasklist-icon"));
                labelCell = root.add(label).width(200f).pad(20f);
                root.add(image).padRight(20f).size(120f, 118f);
            }
        };

        warResultsButton.setOnClick(ClansManager::showClanWarResultsDialog);

        JuicyTextButton clanRewardsButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_50_20, GameFont.STROKED_24, I18NKeys.CLAN_REWARDS.getKey()) {
            @Override
            protected void buildInner(Table root) {
                constructLabel();
                label.setAlignment(Align.center);
                label.setWrap(true);
                Image image = new Image(Resources.getDrawable("ui-hud-leaderboard-1"));
                labelCell = root.add(label).width(200f).pad(20f);
                root.add(image).padRight(20f).size(134f, 110f);
            }
        };
        clanRewardsButton.setOnClick(ClansManager::showClanRewardsDialog);
        // Links the rewards button to the clan-war rewards notification provider in
        // NotificationsManager.
        NotificationsManager.registerButton(ClanWarRewardsNotificationProvider.class, clanRewardsButton);

        Table footerSegment = new Table();
        footerSegment.add(warResultsButton).expandX().left().padLeft(61f);
        footerSegment.add(clanRewardsButton).expandX().right().padRight(61f);

        bodySegment.pad(67f, 62f, 32f, 62f);
        bodySegment.defaults().space(30f);
        // Added as a plain child rather than a table cell, so the table layout does not place it.
        // It is also added before the cells' actors, so it draws behind them.
        bodySegment.addActor(headMovingBackground);
        // The day panel has a fixed width of 1320, takes the free height and sits at the top.
        bodySegment.add(currentDayWidgetContainer).width(1320f).growY().top();
        bodySegment.row();
        bodySegment.add(footerSegment).growX().bottom().padBottom(150f);

        return bodySegment;
    }

    /**
     * Safe to call repeatedly: each call refills the same Data objects and sets the container's
     * actor again, replacing the earlier one.
     */
    public void update() {
        ClanWarManager clanWarManager = API.get(ClanWarManager.class);
        // With no manager, the header data is reset and shown, and the body is left empty.
        if (clanWarManager == null) {
            clanVsClanInfoData.reset();
            clanVsClanInfoWidget.setData(clanVsClanInfoData);
            currentDayWidgetContainer.setActor(null);
            return;
        }

        // The header is refreshed before the mode check, so it is updated for every page mode.
        clanWarManager.populateClanVsClanInfoData(clanVsClanInfoData);
        clanVsClanInfoWidget.setData(clanVsClanInfoData);

        ClanWarManager.PageMode pageMode = clanWarManager.getPageMode();

        // QUEST shows the checklist, BRAWL shows the sixth-day widget and REST shows the
        // seventh-day widget.
        if (pageMode == ClanWarManager.PageMode.QUEST) {
            clanWarManager.populateChecklistWidgetData(checklistWidgetData);
            checkListWidget.setData(checklistWidgetData);

            currentDayWidgetContainer.setActor(checkListWidget);
        } else if (pageMode == ClanWarManager.PageMode.BRAWL) {
            clanWarManager.populateBrawlDayData(warDayWidgetData);
            warDayWidget.setData(warDayWidgetData);

            currentDayWidgetContainer.setActor(warDayWidget);
        } else if (pageMode == ClanWarManager.PageMode.REST) {
            clanWarManager.populateLastDayData(lastDayWidgetData);
            lastDayWidget.setData(lastDayWidgetData);

            currentDayWidgetContainer.setActor(lastDayWidget);
        } else {
            // Any other mode, including null, leaves the body empty.
            currentDayWidgetContainer.setActor(null);
        }
    }

    /**
     * Each handler ignores its event object and rebuilds the whole page.
     */
    @EventHandler
    public void onClanWarDataUpdatedEvent(ClanWarDataUpdatedEvent event) {
        update();
    }

    @EventHandler
    public void onClanWarQuestProgressUpdatedEvent(ClanWarQuestProgressUpdatedEvent event) {
        update();
    }

    @EventHandler
    public void onOwnClanDataUpdatedEvent(OwnClanDataUpdatedEvent event) {
        update();
    }

    @EventHandler
    public void onCalendarManagerDataPopulatedEvent(CalendarManagerDataPopulatedEvent event) {
        update();
    }
}
