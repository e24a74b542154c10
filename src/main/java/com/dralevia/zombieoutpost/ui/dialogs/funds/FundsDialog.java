/*
 * Builds the growth funds dialog: a scroll pane of full-width rows, one per fund type, each row
 * widget created in constructContent only when FundsManager reports that fund enabled. Which rows
 * are laid out is decided separately by refreshVisibleRows, which keeps only rows whose fund is
 * revealed. An enabled but unrevealed fund therefore keeps its widget but stays off screen. Each
 * show resets the scroll to the top and calls reevaluate, which refreshes the data of every
 * existing row and then rebuilds the visible list. Tapping the row of an unlocked fund opens
 * FundsPage on that fund's tab and hides this dialog.
 */
package com.dralevia.zombieoutpost.ui.dialogs.funds;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.logic.funds.HarborPassController;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.funds.ShovelHandleFundNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.funds.TravelFundNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.funds.VeteranFundNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.funds.ZombieHuntFundNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.funds.harborpass.HarborPassNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.funds.harborpass.ShovelFundNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.pages.FundsPage;
import com.dralevia.zombieoutpost.ui.pages.ModeWidgetStyle;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.modes.AModeRowWidget;

public class FundsDialog extends AUniversalDialog {
    /**
     * These are the cell size and gap given as defaults to every row in fundRowWidgets. The scroll
     * pane is 1165 wide, which is WIDGET_WIDTH 1160 plus the padRight(5) each row cell gets.
     */
    private static final int WIDGET_HEIGHT = 410;
    private static final int WIDGET_WIDTH = 1160;
    private static final int WIDGET_SPACE = 30;

    /**
     * Each row field stays null when its fund was disabled at construction, so reevaluate and
     * addRevealedRow check for null before using it.
     */
    private HarborPassRowWidget harborPassRowWidget;
    private TravelFundRowWidget travelFundRowWidget;
    private ZombieHuntFundRowWidget zombieHuntFundRowWidget;
    private VeteranFundRowWidget veteranFundRowWidget;
    private ShovelHandleFundRowWidget shovelHandleFundRowWidget;
    private ShovelFundRowWidget shovelFundRowWidget;

    /**
     * This is the row container inside scrollPane. It stays null until constructContent runs, and
     * refreshVisibleRows guards against that.
     */
    private Table fundRowWidgets;

    private CustomScrollPane scrollPane;

    public FundsDialog() {
        makeTitleFancy();
    }

    @Override
    protected void constructContent(Table root) {

        // Enabled status is read only here. A fund enabled later gets no row until
        // constructContent runs again, because reevaluate never creates widgets.
        if (FundsManager.isFundEnabled(FundsManager.FundType.HARBOR_PASS)) {
            harborPassRowWidget = new HarborPassRowWidget();
        }
        if (FundsManager.isFundEnabled(FundsManager.FundType.TRAVEL_FUND)) {
            travelFundRowWidget = new TravelFundRowWidget();
        }
        if (FundsManager.isFundEnabled(FundsManager.FundType.ZOMBIE_HUNT_FUND)) {
            zombieHuntFundRowWidget = new ZombieHuntFundRowWidget();
        }
        if (FundsManager.isFundEnabled(FundsManager.FundType.VETERAN_FUND)) {
            veteranFundRowWidget = new VeteranFundRowWidget();
        }
        if (FundsManager.isFundEnabled(FundsManager.FundType.SHOVEL_HANDLE_FUND)) {
            shovelHandleFundRowWidget = new ShovelHandleFundRowWidget();
        }
        if (FundsManager.isFundEnabled(FundsManager.FundType.SHOVEL_FUND)) {
            shovelFundRowWidget = new ShovelFundRowWidget();
        }

        fundRowWidgets = new Table();
        fundRowWidgets.defaults().size(WIDGET_WIDTH, WIDGET_HEIGHT).space(WIDGET_SPACE).padRight(5).padTop(5);

        // Rows are laid out before the table is wrapped in the scroll pane. Rows whose fund is not
        // yet revealed are left out until a later reevaluate.
        refreshVisibleRows();

        // The pane is kept in scrollPane so that show can reset its scroll position.
        root.add(scrollPane = WidgetLibrary.SCROLL_PANE(fundRowWidgets)).size(1165, 1465).padTop(48).padBottom(48).padLeft(60).padRight(55);
    }

    /**
     * Rebuilds the layout from scratch on each call. It collects the revealed rows in a fixed
     * order, clears the table and re-adds them one per line. Example: with harbor pass, veteran
     * fund and shovel fund revealed, the first two are each followed by row(). The shovel fund
     * row, being last, gets padBottom(50) and no row break.
     */
    private void refreshVisibleRows() {
        // reevaluate can run before constructContent has created the table.
        if (fundRowWidgets == null) return;
        Array<AModeRowWidget> visibleRows = new Array<>();

        addRevealedRow(visibleRows, harborPassRowWidget, FundsManager.FundType.HARBOR_PASS);
        addRevealedRow(visibleRows, travelFundRowWidget, FundsManager.FundType.TRAVEL_FUND);
        addRevealedRow(visibleRows, zombieHuntFundRowWidget, FundsManager.FundType.ZOMBIE_HUNT_FUND);
        addRevealedRow(visibleRows, veteranFundRowWidget, FundsManager.FundType.VETERAN_FUND);
        addRevealedRow(visibleRows, shovelHandleFundRowWidget, FundsManager.FundType.SHOVEL_HANDLE_FUND);
        addRevealedRow(visibleRows, shovelFundRowWidget, FundsManager.FundType.SHOVEL_FUND);

        // clearChildren only detaches the rows from the table. The widget objects stay in their
        // fields and are re-added below.
        fundRowWidgets.clearChildren();
        for (int i = 0; i < visibleRows.size; i++) {
            AModeRowWidget row = visibleRows.get(i);
            // The extra 50 below the final row adds empty space at the end of the scrollable
            // content. No row() follows it, so no empty trailing line is started.
            if (i == visibleRows.size - 1) { //last
                fundRowWidgets.add(row).padBottom(50);
            } else {
                fundRowWidgets.add(row);
                fundRowWidgets.row();
            }
        }
    }

    /**
     * Adds the row only when it exists (its fund was enabled at construction) and its fund is
     * currently revealed. Both checks are needed because the revealed state is re-read on every
     * refresh, while widget creation happens once.
     */
    private void addRevealedRow(Array<AModeRowWidget> visibleRows, AModeRowWidget row, FundsManager.FundType fundType) {
        if (row == null) return;
        if (!FundsManager.isFundRevealed(fundType)) return;
        visibleRows.add(row);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.GROWTH_FUNDS.getKey();
    }

    /**
     * Every existing row is updated before the layout is rebuilt, so a row that becomes visible in
     * this pass already shows current timer and level values.
     */
    public void reevaluate() {
        if (harborPassRowWidget != null) {
            harborPassRowWidget.reevaluate();
        }
        if (travelFundRowWidget != null) {
            travelFundRowWidget.reevaluate();
        }
        if (zombieHuntFundRowWidget != null) {
            zombieHuntFundRowWidget.reevaluate();
        }
        if (veteranFundRowWidget != null) {
            veteranFundRowWidget.reevaluate();
        }
        if (shovelHandleFundRowWidget != null) {
            shovelHandleFundRowWidget.reevaluate();
        }
        if (shovelFundRowWidget != null) {
            shovelFundRowWidget.reevaluate();
        }
        refreshVisibleRows();
    }

    @Override
    public void show() {
        super.show();
        // The scroll reset is posted to run later on the render thread instead of immediately, so
        // it comes after this show and reevaluate. scrollPane must exist by then, which holds once
        // constructContent has run.
        Gdx.app.postRunnable(() -> {
            scrollPane.setScrollY(0f);
        });
        reevaluate();
    }

    /**
     * Harbor pass row. Unlike the other rows, it puts a countdown timer in its first info row in
     * addition to a level badge in its second.
     */
    public static class HarborPassRowWidget extends AModeRowWidget {

        private TimerWidget timerWidget;
        private FundLevelWidget levelWidget;

        public HarborPassRowWidget() {
            titleLabel.setText(MiscUtils.keyToUpperCase(I18NKeys.HARBOR_PASS_TITLE.getKey()));

            setStyle(ModeWidgetStyle.HARBOR_PASS);

            // Unlock status is checked at click time, so the row of a revealed but locked fund
            // ignores taps. Otherwise the handler switches to FundsPage, selects this fund's tab
            // and hides the dialog instance held by DialogManager. The other fund rows use the
            // same flow with their own fund type.
            setOnClick(() -> {
                if (!FundsManager.isFundUnlocked(FundsManager.FundType.HARBOR_PASS)) return;
                FundsPage fundsPage = PageManager.show(FundsPage.class);
                fundsPage.setFundTab(FundsManager.FundType.HARBOR_PASS);
                DialogManager.get(FundsDialog.class).hide();
            });
            NotificationsManager.registerButton(HarborPassNotificationProvider.class, this);
        }

        /**
         * timerWidget is created here but only gets its key in reevaluate, so reevaluate depends
         * on this method having run first.
         */
        @Override
        protected Table constructFirstInfoRow() {
            timerWidget = TimerWidget.MAKE_HORIZONTAL_WITH_ICON(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());
            timerWidget.padLeft(3).padRight(20);
            timerWidget.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#00000065")));

            Table table = super.constructFirstInfoRow();
            table.add(timerWidget).height(80).minWidth(320);
            return table;
        }

        @Override
        protected Table constructSecondInfoRow() {
            levelWidget = new FundLevelWidget(FundsManager.FundType.HARBOR_PASS, "ui-funds-harbor-pass-level-icon");
            Table table = super.constructSecondInfoRow();
            table.add(levelWidget).padLeft(20);
            return table;
        }

        /**
         * Fetches the reset timer from the harbor pass controller on each call, points the timer
         * widget at it and resumes the widget, then refreshes the level badge.
         */
        public void reevaluate() {
            HarborPassController harborPassController = (HarborPassController) FundsManager.FundType.HARBOR_PASS.getController();
            timerWidget.setTimerKey(harborPassController.getHarborPassResetTimer());
            timerWidget.resume();
            levelWidget.reevaluate();
        }
    }

    /**
     * Travel fund row. Its badge shows the title of the current trade level from TradeLevelManager
     * rather than a fund level, so it builds its own icon and label instead of using
     * FundLevelWidget.
     */
    public static class TravelFundRowWidget extends AModeRowWidget {
        private ILabel levelLabel;

        public TravelFundRowWidget() {
            titleLabel.setText(MiscUtils.keyToUpperCase(I18NKeys.TRAVEL_FUND_TITLE.getKey()));

            setStyle(ModeWidgetStyle.TRAVEL_FUND);

            setOnClick(() -> {
                if (!FundsManager.isFundUnlocked(FundsManager.FundType.TRAVEL_FUND)) return;
                FundsPage fundsPage = PageManager.show(FundsPage.class);
                fundsPage.setFundTab(FundsManager.FundType.TRAVEL_FUND);
                DialogManager.get(FundsDialog.class).hide();
            });
            NotificationsManager.registerButton(TravelFundNotificationProvider.class, this);
        }

        @Override
        protected Table constructFirstInfoRow() {
            FundDescriptionWidget descriptionWidget = new FundDescriptionWidget(I18NKeys.TRAVEL_FUND_DESCRIPTION_SHORTENED.getKey());

            Table table = super.constructFirstInfoRow();
            // The negative top pad of 20 pulls the description up toward the content above it. The
            // bottom pad of 10 separates it from what follows.
            table.add(descriptionWidget).pad(-20, 0, 10, 0);
            return table;
        }

        @Override
        protected Table constructSecondInfoRow() {
            Image icon = new Image(Resources.getDrawable("ui-funds-level-pass-level-icon"));
            levelLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());
            levelLabel.setAlignment(Align.center);

            Table levelWidget = new Table();
            levelWidget.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#00000080")));

            // The negative left pad of 20 shifts the icon past the badge's left edge.
            levelWidget.add(icon).size(80).padLeft(-20);
            levelWidget.add(levelLabel).height(70).pad(0, 15, 0, 20);

            Table table = super.constructSecondInfoRow();
            table.add(levelWidget).padLeft(20);
            return table;
        }

        /**
         * levelLabel is assigned in constructSecondInfoRow, which must run before this method.
         */
        public void reevaluate() {
            levelLabel.setText(TradeLevelManager.getCurrentLevelMetaDatum().getTitle());
        }
    }

    public static class ZombieHuntFundRowWidget extends AModeRowWidget {

        private FundLevelWidget levelWidget;

        /**
         * Zombie hunt fund row: a short description plus a FundLevelWidget badge.
         */
        public ZombieHuntFundRowWidget() {
            titleLabel.setText(MiscUtils.keyToUpperCase(I18NKeys.ZOMBIE_HUNT_FUND_TITLE.getKey()));

            setStyle(ModeWidgetStyle.ZOMBIE_HUNT_FUND);

            setOnClick(() -> {
                if (!FundsManager.isFundUnlocked(FundsManager.FundType.ZOMBIE_HUNT_FUND)) return;
                FundsPage fundsPage = PageManager.show(FundsPage.class);
                fundsPage.setFundTab(FundsManager.FundType.ZOMBIE_HUNT_FUND);
                DialogManager.get(FundsDialog.class).hide();
            });
            NotificationsManager.registerButton(ZombieHuntFundNotificationProvider.class, this);
        }

        @Override
        protected Table constructFirstInfoRow() {
            FundDescriptionWidget descriptionWidget = new FundDescriptionWidget(I18NKeys.ZOMBIE_HUNT_FUND_DESCRIPTION_SHORTENED.getKey());

            Table table = super.constructFirstInfoRow();
            table.add(descriptionWidget).pad(-20, 0, 10, 0);
            return table;
        }

        @Override
        protected Table constructSecondInfoRow() {
            levelWidget = new FundLevelWidget(FundsManager.FundType.ZOMBIE_HUNT_FUND, "ui-funds-zombie-hunt-level-icon");
            Table table = super.constructSecondInfoRow();
            table.add(levelWidget).padLeft(20);
            return table;
        }

        /**
         * Delegates to the badge, which reads this fund's current and maximum level from
         * FundsManager.
         */
        public void reevaluate() {
            levelWidget.reevaluate();
        }
    }

    public static class VeteranFundRowWidget extends AModeRowWidget {

        private FundLevelWidget levelWidget;

        /**
         * Veteran fund row. It uses the full VETERAN_FUND_DESCRIPTION key, not a shortened one.
         */
        public VeteranFundRowWidget() {
            titleLabel.setText(MiscUtils.keyToUpperCase(I18NKeys.VETERAN_FUND_TITLE.getKey()));

            setStyle(ModeWidgetStyle.VETERAN_FUND);

            setOnClick(() -> {
                if (!FundsManager.isFundUnlocked(FundsManager.FundType.VETERAN_FUND)) return;
                FundsPage fundsPage = PageManager.show(FundsPage.class);
                fundsPage.setFundTab(FundsManager.FundType.VETERAN_FUND);
                DialogManager.get(FundsDialog.class).hide();
            });
            NotificationsManager.registerButton(VeteranFundNotificationProvider.class, this);
        }

        @Override
        protected Table constructFirstInfoRow() {
            FundDescriptionWidget descriptionWidget = new FundDescriptionWidget(I18NKeys.VETERAN_FUND_DESCRIPTION.getKey());

            Table table = super.constructFirstInfoRow();
            table.add(descriptionWidget).pad(-20, 0, 10, 0);
            return table;
        }

        @Override
        protected Table constructSecondInfoRow() {
            levelWidget = new FundLevelWidget(FundsManager.FundType.VETERAN_FUND, "ui-funds-veteran-level-icon");
            Table table = super.constructSecondInfoRow();
            table.add(levelWidget).padLeft(20);
            return table;
        }

        public void reevaluate() {
            levelWidget.reevaluate();
        }
    }

    /**
     * Shovel handle fund row. Its badge uses a star drawable as its icon.
     */
    public static class ShovelHandleFundRowWidget extends AModeRowWidget {

        private FundLevelWidget levelWidget;

        public ShovelHandleFundRowWidget() {
            titleLabel.setText(MiscUtils.keyToUpperCase(I18NKeys.SHOVEL_HANDLE_FUND_TITLE.getKey()));

            setStyle(ModeWidgetStyle.SHOVEL_HANDLE_FUND);

            setOnClick(() -> {
                if (!FundsManager.isFundUnlocked(FundsManager.FundType.SHOVEL_HANDLE_FUND)) return;
                FundsPage fundsPage = PageManager.show(FundsPage.class);
                fundsPage.setFundTab(FundsManager.FundType.SHOVEL_HANDLE_FUND);
                DialogManager.get(FundsDialog.class).hide();
            });
            NotificationsManager.registerButton(ShovelHandleFundNotificationProvider.class, this);
        }

        @Override
        protected Table constructFirstInfoRow() {
            FundDescriptionWidget descriptionWidget = new FundDescriptionWidget(I18NKeys.SHOVEL_HANDLE_FUND_DESCRIPTION.getKey());

            Table table = super.constructFirstInfoRow();
            table.add(descriptionWidget).pad(-20, 0, 10, 0);
            return table;
        }

        @Override
        protected Table constructSecondInfoRow() {
            levelWidget = new FundLevelWidget(FundsManager.FundType.SHOVEL_HANDLE_FUND, "ui-funds-handle-fund-level-star");
            Table table = super.constructSecondInfoRow();
            table.add(levelWidget).padLeft(20);
            return table;
        }

        /**
         * levelWidget is assigned in constructSecondInfoRow, so that method must run before this
         * one.
         */
        public void reevaluate() {
            levelWidget.reevaluate();
        }
    }

    /**
     * Shovel fund row. Its title uses the SHOVEL_FUND key directly.
     */
    public static class ShovelFundRowWidget extends AModeRowWidget {

        private FundLevelWidget levelWidget;

        public ShovelFundRowWidget() {
            titleLabel.setText(MiscUtils.keyToUpperCase(I18NKeys.SHOVEL_FUND.getKey()));

            setStyle(ModeWidgetStyle.SHOVEL_FUND);

            setOnClick(() -> {
                if (!FundsManager.isFundUnlocked(FundsManager.FundType.SHOVEL_FUND)) return;
                FundsPage fundsPage = PageManager.show(FundsPage.class);
                fundsPage.setFundTab(FundsManager.FundType.SHOVEL_FUND);
                DialogManager.get(FundsDialog.class).hide();
            });
            NotificationsManager.registerButton(ShovelFundNotificationProvider.class, this);
        }

        @Override
        protected Table constructFirstInfoRow() {
            FundDescriptionWidget descriptionWidget = new FundDescriptionWidget(I18NKeys.SHOVEL_FUND_DESCRIPTION.getKey());

            Table table = super.constructFirstInfoRow();
            table.add(descriptionWidget).pad(-20, 0, 10, 0);
            return table;
        }

        @Override
        protected Table constructSecondInfoRow() {
            levelWidget = new FundLevelWidget(FundsManager.FundType.SHOVEL_FUND, "ui-shovel-pass-level-icon");
            Table table = super.constructSecondInfoRow();
            table.add(levelWidget).padLeft(20);
            return table;
        }

        public void reevaluate() {
            levelWidget.reevaluate();
        }
    }

    /**
     * Puts the wrapping description text in a fixed 780-wide cell with a pad of 10 on each side.
     * Long descriptions grow the widget in height, not width.
     */
    public static class FundDescriptionWidget extends Table {
        public FundDescriptionWidget(CharSequence text) {
            ILabel descriptionLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), text);
            descriptionLabel.setWrap(true);

            setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#00000040")));
            add(descriptionLabel).width(780).pad(10);
        }
    }

    /**
     * Level badge tied to one fund type. The label starts with the SLASH text and is reformatted
     * with numbers by reevaluate.
     */
    public static class FundLevelWidget extends Table {
        private final ILabel levelLabel;
        private final FundsManager.FundType fundType;

        public FundLevelWidget(FundsManager.FundType fundType, String icon) {
            this.fundType = fundType;
            Image levelIcon = new Image(Resources.getDrawable(icon));
            levelLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.SLASH.getKey());
            levelLabel.setAlignment(Align.center);

            setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#00000080")));

            int additionalSpace = 20;
            int iconSize = 80;

            // The icon is offset left by additionalSpace (20) so it overhangs the badge
            // background. The label cell is fixed at 200 by 70.
            add(levelIcon).size(iconSize).padLeft(-additionalSpace);
            add(levelLabel).size(200, 70);
        }

        public void reevaluate() {
            // FundsManager levels start at zero, so one is added to both values. Example: current
            // level 0 with maximum level 4 is passed to format as 1 and 5.
            int level = FundsManager.getCurrentLevel(fundType) + 1; //if it's 0, it's "level 1"
            int maximumLevel = FundsManager.getMaxLevel(fundType) + 1;
            levelLabel.format(level, maximumLevel);
        }
    }
}
