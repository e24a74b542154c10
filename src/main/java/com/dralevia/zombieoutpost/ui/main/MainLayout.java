/*
 * Builds the game's main HUD as a libGDX Table: a vertical stack of the top panel, an under-top
 * slot, a main section and the bottom panel, where the main section is a 350-wide left button
 * column, a growing center with the quest button, and a 350-wide right button column. Buttons are
 * created once and bound to DynamicTableList containers with weights; some are placed at
 * construction, others in response to mini-offer, scavenger and level-start events. showPage swaps
 * the main section out of its cell for a full-screen page, and showMain or closePage put it back.
 * setAwesomeLayout stores every list's buttons in a cache and clears the lists, and setBasicLayout
 * re-adds the cached buttons and empties the cache, each ending by firing
 * MainLayoutButtonsChangedEvent.
 */
package com.dralevia.zombieoutpost.ui.main;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.LevelStartedEvent;
import com.dralevia.zombieoutpost.events.MainLayoutButtonsChangedEvent;
import com.dralevia.zombieoutpost.events.MiniOfferEndEvent;
import com.dralevia.zombieoutpost.events.MiniOfferStartEvent;
import com.dralevia.zombieoutpost.events.ScavengerLeftEvent;
import com.dralevia.zombieoutpost.events.TimedOfferAppearedEvent;
import com.dralevia.zombieoutpost.logic.lte.awesome.monetization.LTEOfferSystem;
import com.dralevia.zombieoutpost.logic.notification.providers.ChatNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.SpinnerNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.StreakNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.TotalBoostNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.TravelNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.UpgradeNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.freestuff.FreeStuffNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.vault.VaultNotificationProvider;
import com.dralevia.zombieoutpost.logic.shop.UnlockFeaturePayload;
import com.dralevia.zombieoutpost.rush.GlobalRushSystem;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.rush.ui.RushListDialog;
import com.dralevia.zombieoutpost.screens.OutpostGameScreen;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.TotalBoostWidget;
import com.dralevia.zombieoutpost.ui.buttons.ASMLTEOpenButton;
import com.dralevia.zombieoutpost.ui.buttons.ChatButton;
import com.dralevia.zombieoutpost.ui.buttons.ChestOpenButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.IMainLayoutButton;
import com.dralevia.zombieoutpost.ui.buttons.MainUICharacterButton;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;
import com.dralevia.zombieoutpost.ui.buttons.PiggyBankButton;
import com.dralevia.zombieoutpost.ui.buttons.QuestButton;
import com.dralevia.zombieoutpost.ui.buttons.RushButton;
import com.dralevia.zombieoutpost.ui.buttons.RushButtonWithTimer;
import com.dralevia.zombieoutpost.ui.buttons.ScavengerButton;
import com.dralevia.zombieoutpost.ui.buttons.StreakOpenButton;
import com.dralevia.zombieoutpost.ui.buttons.TravelButton;
import com.dralevia.zombieoutpost.ui.buttons.awesome.ASMQuestPanel;
import com.dralevia.zombieoutpost.ui.communication.ChatDialog;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.dialogs.PermanentPerkDialog;
import com.dralevia.zombieoutpost.ui.dialogs.SurveyDialog;
import com.dralevia.zombieoutpost.ui.dialogs.UpgradeDialog;
import com.dralevia.zombieoutpost.ui.dialogs.misc.FreeStuffDialog;
import com.dralevia.zombieoutpost.ui.pages.SpinnerPage;
import com.dralevia.zombieoutpost.ui.pages.ZombiePassPage;
import com.dralevia.zombieoutpost.ui.widgets.BasicMiniOfferWidget;
import com.dralevia.zombieoutpost.ui.widgets.BunkerClubWrapper;

public class MainLayout extends Table implements EventListener {

    /**
     * Equals the 155 by 155 size given to most square icon buttons below.
     */
    public static final int BUTTON_SIZE_DEFAULT = 155;

    /**
     * Null whenever the HUD main section is on screen, which is what isMainShown tests.
     */
    private AFullScreenPage currentPage;
    /**
     * Set by showPage only when one page replaces another, and cleared by showMain; closePage does
     * not change it.
     */
    private AFullScreenPage previousPage;


    public AFullScreenPage getCurrentPage () {
        return currentPage;
    }

    public AFullScreenPage getPreviousPage () {
        return previousPage;
    }

    private final TopPanel topPanel;
    private final BottomPanel bottomPanel;

    public TopPanel getTopPanel () {
        return topPanel;
    }


    /**
     * Each list receives its buttons through addButton; a button's setList only records which list
     * it belongs to, used later by setBasicLayout and the scavenger handlers.
     */
    private DynamicTableList topLeftDynamicButtonList;
    private DynamicTableList bottomLeftDynamicButtonList;

    private DynamicTableList topRightDynamicButtonList;
    private DynamicTableList scavengerList;
    private DynamicTableList bottomRightDynamicButtonList;


    public DynamicTableList getTopLeftDynamicButtonList () {
        return topLeftDynamicButtonList;
    }

    public DynamicTableList getBottomLeftDynamicButtonList () {
        return bottomLeftDynamicButtonList;
    }

    public DynamicTableList getTopRightDynamicButtonList () {
        return topRightDynamicButtonList;
    }

    public DynamicTableList getScavengerList () {
        return scavengerList;
    }

    public DynamicTableList getBottomRightDynamicButtonList () {
        return bottomRightDynamicButtonList;
    }

    public BottomPanel getBottomPanel () {
        return bottomPanel;
    }

    /**
     * Built once in the constructor and kept in mainSection; setAwesomeLayout hides and reshows
     * these two columns around its rebuild.
     */
    private final Table leftPanel;
    private final Table rightPanel;
    private final Table centerSegment;

    private TravelButton travelBtn;
    private MainUIIconButton permanentPerksBtn;
    private MainUIIconButton freeStuffButton;
    private ChestOpenButton chestOpenButton;
    private ChatButton chatButton;
    private StreakOpenButton streakOpenButton;
    private BunkerClubWrapper subscriptionBtn;
    private MainUIIconButton spinnerButton;
    private MainUIIconButton zombiePassButton;

    private MainUICharacterButton mainUICharacterButton;
    private MainUIIconButton surveyButton;

    public TravelButton getTravelBtn () {
        return travelBtn;
    }

    public MainUIIconButton getPermanentPerksBtn () {
        return permanentPerksBtn;
    }

    public MainUIIconButton getFreeStuffButton () {
        return freeStuffButton;
    }

    public ChestOpenButton getChestOpenButton () {
        return chestOpenButton;
    }

    public ChatButton getChatButton () {
        return chatButton;
    }

    public StreakOpenButton getStreakOpenButton () {
        return streakOpenButton;
    }

    public BunkerClubWrapper getSubscriptionBtn () {
        return subscriptionBtn;
    }

    public MainUIIconButton getSpinnerButton () {
        return spinnerButton;
    }

    public MainUIIconButton getZombiePassButton () {
        return zombiePassButton;
    }

    public MainUICharacterButton getMainUICharacterButton () {
        return mainUICharacterButton;
    }

    public MainUIIconButton getSurveyButton () {
        return surveyButton;
    }

    private TotalBoostWidget totalBoostWidget;
    private ScavengerButton scavengerButton;
    private ASMLTEOpenButton asmLteOpenButton;
    private RushButtonWithTimer rushButtonWithTimer;
    private MainUIIconButton asmExitButton;
    private MainUIIconButton upgradeBtn;
    private PiggyBankButton piggyBankButton;
    private QuestButton questsButton;

    /**
     * An empty table that fills the under-top row until the first layout switch sets that cell's
     * actor to the quest panel or to null.
     */
    private final Table underTopTable;

    /**
     * Actor of mainCell while the HUD is shown; showPage replaces it with a page and showMain puts
     * it back.
     */
    private final Table mainSection;


    /**
     * Holds asmQuestPanel in the awesome layout and nothing with max height 0 otherwise, so the
     * row collapses.
     */
    private final Cell<Table> underTopCell;
    private Cell<Table> mainCell;
    /**
     * Remembers what the under-top cell should hold, because showPage empties the cell and
     * showMain restores it from this field.
     */
    private Actor underTopCellActor;
    /**
     * Reset to the quests button by setBasicLayout.
     */
    private Cell<? extends Table> questButtonCell;
    private ASMQuestPanel asmQuestPanel;

    public TotalBoostWidget getTotalBoostWidget () {
        return totalBoostWidget;
    }

    public ScavengerButton getScavengerButton () {
        return scavengerButton;
    }

    public ASMLTEOpenButton getAsmLteOpenButton () {
        return asmLteOpenButton;
    }

    public RushButtonWithTimer getRushButtonWithTimer () {
        return rushButtonWithTimer;
    }

    public MainUIIconButton getAsmExitButton () {
        return asmExitButton;
    }

    public MainUIIconButton getUpgradeBtn () {
        return upgradeBtn;
    }

    public PiggyBankButton getPiggyBankButton () {
        return piggyBankButton;
    }

    public QuestButton getQuestsButton () {
        return questsButton;
    }

    /**
     * Order matters: the three construct methods assign the button fields and the leftButtons and
     * rightButtons arrays, and their tables must exist before mainSection adds them.
     */
    public MainLayout() {
        API.get(EventModule.class).registerEventListener(this);

        topPanel = new TopPanel();

        bottomPanel = new BottomPanel();

        leftPanel = constructLeftPanel();

        rightPanel = constructRightPanel();


        centerSegment = constructCenterSegment();

        underTopTable = new Table();

        mainSection = new Table();

        // The side columns are fixed at 350 wide and stretch vertically, so the center gets what
        // is left; in a 1080-wide main section that is 1080 - 350 - 350 = 380.
        mainSection.add(leftPanel).growY().width(350);
        mainSection.add(centerSegment).grow();
        mainSection.add(rightPanel).growY().width(350);


        Table verticalSegment = new Table();

        // The calls are separated by row(), so their order fixes the stack from top to bottom: top
        // panel, under-top slot, main section, bottom panel.
        topPanel.initInParent(verticalSegment);
        verticalSegment.row();

        // Kept as a field so page switches and layout switches can replace or collapse this row.
        underTopCell = verticalSegment.add(underTopTable).growX();
        verticalSegment.row();

        // Kept so showPage and showMain can swap the main section for a page and back.
        mainCell = verticalSegment.add(mainSection).grow();
        verticalSegment.row();

        bottomPanel.initInParent(verticalSegment);


        add(verticalSegment).grow();
    }

    public Actor getUnderTopCellActor () {
        return underTopCellActor;
    }

    public ASMQuestPanel getAsmQuestPanel () {
        return asmQuestPanel;
    }

    /**
     * The quests button starts hidden and only shows after showCenterButtons or
     * showMainSegmentButtons; the quest panel is created here but placed only by setAwesomeLayout
     * into the under-top slot.
     */
    private Table constructCenterSegment() {

        questsButton = new QuestButton();
        questsButton.setVisible(false);

        asmQuestPanel = new ASMQuestPanel();

        Table table = new Table();
        table.top();

        // The negative top padding draws the button 4 units higher than its cell, and its
        // notification badge sits at the top right, shifted 14 units on each axis.
        questButtonCell = table.add(questsButton).growX().padTop(-4f);

        questsButton.setZIndex(1);
        questsButton.setNotificationAlignment(Align.topRight);
        questsButton.setNotificationOffsetX(14);
        questsButton.setNotificationOffsetY(14);

        return table;
    }

    /**
     * Every left button is given its list and a weight, but at this point only travel, free stuff
     * and survey go into the top list and spinner and zombie pass into the bottom list; the
     * subscription button is added by onLevelStartedEvent and the others are added elsewhere.
     */
    private Table constructLeftPanel () {

        // top left dynamic list

        topLeftDynamicButtonList = new DynamicTableList(10);

        // Top-aligned and left-aligned, so buttons stack down from the top-left corner with 20
        // units between them.
        topLeftDynamicButtonList.top().left().defaults().expandX().left().space(20f);


        travelBtn = new TravelButton();
        travelBtn.setList(topLeftDynamicButtonList);
        travelBtn.setWeight(10);

        mainUICharacterButton = new MainUICharacterButton();
        mainUICharacterButton.setList(topLeftDynamicButtonList);
        mainUICharacterButton.setWeight(9);

        streakOpenButton = new StreakOpenButton();
        streakOpenButton.setList(topLeftDynamicButtonList);
        streakOpenButton.setWeight(8);


        permanentPerksBtn = new MainUIIconButton(EasyOffsetButton.Style.MAIN_UI_WHITE_BLUE, "ui/ui-safe-icon");
        permanentPerksBtn.setWeight(7);
        permanentPerksBtn.setList(topLeftDynamicButtonList);


        chestOpenButton = new ChestOpenButton();
        chestOpenButton.setWeight(6);
        chestOpenButton.setList(topLeftDynamicButtonList);


        freeStuffButton = new MainUIIconButton(EasyOffsetButton.Style.MAIN_UI_WHITE_BLUE, "ui/icons/ui-free-stuff-icon");
        freeStuffButton.setList(topLeftDynamicButtonList);
        freeStuffButton.setWeight(5);

        surveyButton = new MainUIIconButton(EasyOffsetButton.Style.MAIN_UI_WHITE_BLUE, "ui/icons/ui-survey-icon");
        surveyButton.setList(topLeftDynamicButtonList);
        surveyButton.setWeight(4);

        // The survey badge is shown at once and not linked to a notification provider, unlike the
        // buttons registered below.
        surveyButton.addNotificationWidget();
        surveyButton.showNotification();

        // bot left dynamic list

        bottomLeftDynamicButtonList = new DynamicTableList(12);

        // Bottom-aligned, so this list sits against the lower-left corner of the column.
        bottomLeftDynamicButtonList.bottom().left().defaults().expandX().left().space(20f);


        chatButton = new ChatButton();
        chatButton.setList(bottomLeftDynamicButtonList);
        chatButton.setWeight(0);

        subscriptionBtn = new BunkerClubWrapper();
        subscriptionBtn.setList(bottomLeftDynamicButtonList);
        subscriptionBtn.setWeight(1);

        spinnerButton = new MainUIIconButton(EasyOffsetButton.Style.MAIN_UI_WHITE_BLUE, "ui/icons/ui-spinner-icon");
        spinnerButton.setList(bottomLeftDynamicButtonList);
        spinnerButton.setWeight(2);

        zombiePassButton = new MainUIIconButton(EasyOffsetButton.Style.PURPLE_WHITE, "ui/zombiepass/ui-premium-pass-icon");
        // Pads the icon 12 units at the bottom and 1 elsewhere and lets it fill the rest of the
        // button.
        zombiePassButton.getIconCell().pad(1f, 1f, 12f, 1f).grow();
        zombiePassButton.setList(bottomLeftDynamicButtonList);
        zombiePassButton.setWeight(3);


        // set listeners

        permanentPerksBtn.setOnClick(() -> GameUI.showDialog(PermanentPerkDialog.class));
        spinnerButton.setOnClick(() -> GameUI.showPage(SpinnerPage.class));
        freeStuffButton.setOnClick(() -> GameUI.showDialog(FreeStuffDialog.class));
        surveyButton.setOnClick(() -> GameUI.showDialog(SurveyDialog.class));
        zombiePassButton.setOnClick(() -> GameUI.showPage(ZombiePassPage.class));
        chatButton.setOnClick(() -> {
            GameUI.showDialog(ChatDialog.class);
        });

        travelBtn.setNotificationAlignment(Align.topRight);
        permanentPerksBtn.setNotificationAlignment(Align.topRight);
        spinnerButton.setNotificationAlignment(Align.topRight);
        zombiePassButton.setNotificationAlignment(Align.topRight);
        freeStuffButton.setNotificationAlignment(Align.topRight);
        surveyButton.setNotificationAlignment(Align.topRight);
        streakOpenButton.setNotificationAlignment(Align.topRight);
        chatButton.setNotificationAlignment(Align.topRight);

        // Links each provider class to the button whose badge it drives; the chest, character,
        // subscription, survey and zombie pass buttons get no provider here.
        NotificationsManager.registerButton(ChatNotificationProvider.class, chatButton);

        // link buttons
        NotificationsManager.registerButton(TravelNotificationProvider.class, travelBtn);
        NotificationsManager.registerButton(VaultNotificationProvider.class, permanentPerksBtn);
        NotificationsManager.registerButton(SpinnerNotificationProvider.class, spinnerButton);
        NotificationsManager.registerButton(FreeStuffNotificationProvider.class, freeStuffButton);
        NotificationsManager.registerButton(StreakNotificationProvider.class, streakOpenButton);

        // left
        leftButtons = new Array<>();
        leftButtons.add(travelBtn);
        leftButtons.add(streakOpenButton);
        leftButtons.add(permanentPerksBtn);
        leftButtons.add(chestOpenButton);
        leftButtons.add(subscriptionBtn);
        leftButtons.add(spinnerButton);
        leftButtons.add(zombiePassButton);
        leftButtons.add(freeStuffButton);
        leftButtons.add(surveyButton);

        // The travel button is wider than tall at 230 by 156 and the subscription button is larger
        // at 185; the rest are close to 155 by 155.
        travelBtn.setSize(230, 156);
        streakOpenButton.setSize(155, 155);
        permanentPerksBtn.setSize(155, 155);
        chestOpenButton.setSize(155, 155);
        freeStuffButton.setSize(155, 155);
        surveyButton.setSize(155, 155);
        subscriptionBtn.setSize(185, 185);
        spinnerButton.setSize(155, 155);
        chatButton.setSize(155, 160);
        zombiePassButton.setSize(155, 155);
        mainUICharacterButton.setSize(152, 196);


        // add to dynamic list

        topLeftDynamicButtonList.addButton(travelBtn);
        topLeftDynamicButtonList.addButton(freeStuffButton);
        topLeftDynamicButtonList.addButton(surveyButton);

        bottomLeftDynamicButtonList.addButton(spinnerButton);
        bottomLeftDynamicButtonList.addButton(zombiePassButton);

        // -- layout

        Table leftTable = new Table();
        // Table.pad takes top, left, bottom, right, so a 350-wide column leaves 350 - 30 - 30 =
        // 290 for its lists.
        leftTable.pad(40, 30, 40, 30);

        // Both lists grow, so they split the column's height and the top list's alignment keeps
        // its buttons at the top.
        leftTable.add(topLeftDynamicButtonList).grow();
        leftTable.row();
        leftTable.add(bottomLeftDynamicButtonList).grow();

        return leftTable;
    }

    /**
     * Mirrors the left panel on the right side: a top list for the boost widget and mini offers, a
     * middle list only for the scavenger, and a bottom list for upgrade, rush, piggy bank, LTE and
     * ASM exit buttons.
     */
    private Table constructRightPanel () {

        // top right dynamic list

        topRightDynamicButtonList = new DynamicTableList(18);

        topRightDynamicButtonList.top().right().defaults().expandX().right().space(20f);


        // top right items

        totalBoostWidget = new TotalBoostWidget();
        totalBoostWidget.setList(topRightDynamicButtonList);
        totalBoostWidget.setWeight(10);


        // itemized scavenger list


        scavengerList = new DynamicTableList();
        // Unlike the other lists this one has no vertical alignment set and is given no count
        // argument.
        scavengerList.right().defaults().expandX().right().space(30f);

        // Not added here; onScavengerAppearedEvent adds it when a timed offer with placement
        // "scavenger" appears.
        scavengerButton = new ScavengerButton();
        scavengerButton.setList(scavengerList);
        scavengerButton.setWeight(0);



        // bot right dynamic list

        bottomRightDynamicButtonList = new DynamicTableList(20);

        bottomRightDynamicButtonList.bottom().right().defaults().expandX().right().space(30f);

        // bot right items

        upgradeBtn = new MainUIIconButton(EasyOffsetButton.Style.MAIN_UI_WHITE_BLUE,"ui/ui-upgrade-icon");
        upgradeBtn.setList(bottomRightDynamicButtonList);
        upgradeBtn.setWeight(1);

        // Receives its list through the constructor instead of setList.
        asmLteOpenButton = new ASMLTEOpenButton(bottomRightDynamicButtonList);
        asmLteOpenButton.setWeight(5);



        RushButton rushButton = new RushButton();
        rushButtonWithTimer = new RushButtonWithTimer(rushButton);

        GameUI.getDialog(RushListDialog.class);
        rushButtonWithTimer.setList(bottomRightDynamicButtonList);
        rushButtonWithTimer.setWeight(4);

        asmExitButton = new MainUIIconButton(EasyOffsetButton.Style.MAIN_UI_WHITE_BLUE, "ui/asm/ui-asm-exit-icon");
        // Opens the dialog of the first registered ASM rush controller and does nothing when there
        // is none; the button itself only enters a list in setAwesomeLayout.
        asmExitButton.setOnClick(() -> {
            Array<ASMRushController> controllers = API.get(GlobalRushSystem.class).getControllersByClass(ASMRushController.class);
            if(controllers.isEmpty()) return;
            controllers.first().openDialog();
        });
        asmExitButton.setList(bottomRightDynamicButtonList);
        asmExitButton.setWeight(0);


        piggyBankButton = new PiggyBankButton();
        piggyBankButton.setList(bottomRightDynamicButtonList);
        piggyBankButton.setWeight(3);


        // set listeners

        upgradeBtn.setOnClick(() -> GameUI.showDialog(UpgradeDialog.class));

        NotificationsManager.registerButton(UpgradeNotificationProvider.class, upgradeBtn);


        totalBoostWidget.setNotificationAlignment(Align.bottomRight);

        NotificationsManager.registerButton(TotalBoostNotificationProvider.class, totalBoostWidget);


        // Only the upgrade button is in this array, so showRightButtons and hideRightButtons
        // affect nothing else.
        rightButtons = new Array<>();
        rightButtons.add(upgradeBtn);
        scavengerButton.setSize(187, 290);
        asmLteOpenButton.setSize(254,254);
        rushButtonWithTimer.setSize(222, 272);
        asmExitButton.setSize(194, 194);
        upgradeBtn.setSize(155, 155);
        totalBoostWidget.setSize(240, 156);
        piggyBankButton.setSize(254, 254);

        // -- layout

        Table rightTable = new Table();
        rightTable.pad(40, 30, 40, 30);

        // The scavenger row only grows across, so it takes its preferred height and the top and
        // bottom lists share the rest.
        rightTable.add(topRightDynamicButtonList).grow();
        rightTable.row();
        rightTable.add(scavengerList).growX();
        rightTable.row();
        rightTable.add(bottomRightDynamicButtonList).grow();

        return rightTable;
    }

    /**
     * The old page is hidden and stored as previousPage only if one was open, so opening a page
     * from the HUD leaves previousPage as showMain cleared it; passing the page that is already
     * current hides it, stores it as previousPage and shows it again.
     */
    public void showPage (AFullScreenPage page) {

        mainCell.setActor(page);

        if (this.currentPage != null) {
            this.currentPage.hide();
            previousPage = this.currentPage;
        }

        this.currentPage = page;
        // Turns off the game overlay while a page is up; showMain turns it back on.
        GameUI.get().disableGameOverlay();
        page.show();

        topPanel.pageShown(page);
        bottomPanel.pageShown();

        // Whether the game world keeps rendering under the page comes from the page's own
        // renderWorld flag.
        API.get(OutpostGameScreen.class).setRenderWorld(page.renderWorld);

        // Z-index 100 moves the top panel's content to the end of its siblings, so it draws over
        // them.
        topPanel.getContent().setZIndex(100);

        // Collapses the under-top row to zero height but leaves underTopCellActor untouched so
        // showMain can restore it.
        underTopCell.setActor(null).maxHeight(0);
    }

    /**
     * Restores the HUD: the current page is hidden and both page fields are cleared, then the main
     * section, the overlay, the remembered under-top actor and world rendering all come back.
     */
    public void showMain() {
        topPanel.mainShown();
        bottomPanel.mainShown();

        if (this.currentPage != null) {
            this.currentPage.hide();
        }
        this.currentPage = null;
        previousPage = null;
        mainCell.setActor(mainSection).grow();
        GameUI.get().enableGameOverlay();

        underTopCell.setActor(underTopCellActor);
        // In the basic layout underTopCellActor is null, so this sets an empty cell whose height
        // limit comes from that null actor.
        underTopCell.maxHeight(Value.maxHeight);

        API.get(OutpostGameScreen.class).setRenderWorld(true);
    }

    // closes the currently opened page
    public void closePage(){
        // Nothing happens when no page is open.
        if(this.currentPage == null) return;

        // A page with a follow-up page opens that page instead of returning to the HUD; showPage
        // then hides the current one.
        if(this.currentPage.getPageToOpenLater() != null) {
            GameUI.showPage(this.currentPage.getPageToOpenLater());
            return;
        }
        this.currentPage.hide();

        // Cleared before showMain so that showMain does not hide the same page a second time.
        this.currentPage = null;

        GameUI.get().getMainLayout().showMain();
    }

    /**
     * The name is looked up through Resources.getDrawable and set on the travel button's icon.
     */
    public void setTravelButtonIcon(String iconName){
        travelBtn.getIcon().setDrawable(Resources.getDrawable(iconName));
    }

    /**
     * Changes visibility only; no button is added to or removed from a list.
     */
    public void showLeftButtons() {
        for (Actor leftButton : leftButtons) {
            leftButton.setVisible(true);
        }
    }

    public void showRightButtons() {
        for (Actor leftButton : rightButtons) {
            leftButton.setVisible(true);
        }
    }

    public void showCenterButtons () {
        questsButton.setVisible(true);
    }

    public void showMainSegmentButtons() {
        showLeftButtons();
        showRightButtons();
        showCenterButtons();
    }

    public void hideLeftButtons() {
        for (Actor leftButton : leftButtons) {
            leftButton.setVisible(false);
        }
    }

    public void hideRightButtons() {
        for (Actor leftButton : rightButtons) {
            leftButton.setVisible(false);
        }
    }

    public void hideCenterButtons () {
        questsButton.setVisible(false);
    }

    public void hideMainSegmentButtons() {
        hideLeftButtons();
        hideRightButtons();
        hideCenterButtons();
    }

    /**
     * True whenever no full-screen page is open; the event handlers pass this to the lists when
     * adding or removing buttons.
     */
    public boolean isMainShown() {
        return currentPage == null;
    }

    /**
     * Filled once by the two construct methods and never changed after.
     */
    private Array<Actor> leftButtons;
    private Array<Actor> rightButtons;

    @EventHandler
    public void onMiniOfferStartEvent(MiniOfferStartEvent event) {
        // The offer builds its own widget, which goes into the top-right list with weight 3 at a
        // 185 by 185 size before its appear animation starts.
        BasicMiniOfferWidget widget = event.getOffer().createWidget();
        widget.setSize(185, 185);

        topRightDynamicButtonList.addButton(widget, 3, isMainShown());

        widget.appear();
    }

    @EventHandler
    public void onMiniOfferEndEvent(MiniOfferEndEvent event) {
        // The widget is taken out of the top-right list before the offer disposes of it.
        BasicMiniOfferWidget widget = event.getOffer().getWidget();

        GameUI.get().getMainLayout().getTopRightDynamicButtonList().removeButton(widget, isMainShown());

        event.getOffer().disposeWidget();
    }


    @EventHandler
    public void onScavengerAppearedEvent(TimedOfferAppearedEvent event) {
        // Only the "scavenger" placement is handled and any other placement is ignored; the
        // placement must not be null because equals is called on it.
        String placement = event.getPlacement();
        if (placement.equals("scavenger")) {
            scavengerList.addButton(scavengerButton, isMainShown());
            scavengerButton.onAppear();
        }
    }

    @EventHandler
    public void onScavengerEndedEvent(ScavengerLeftEvent event) {
        // With the HUD visible, removal is left to the button's disappear animation; behind a
        // page, the button leaves its list at once.
        if (isMainShown()) {
            scavengerButton.disappearWithAnimations();
        } else {
            scavengerButton.getList().removeButton(scavengerButton, false);
        }
    }

    @EventHandler
    public void onLevelStartedEvent(LevelStartedEvent event) {
        // Level-start handling reads the saved global level: level 0 shows a larger 179 by 179
        // upgrade button and any later level uses 155 by 155.
        PlayerData playerData = API.get(SaveData.class).get();

        int globalLevel = playerData.globalLevel;

        if(globalLevel == 0) {
            upgradeBtn.setSize(179, 179);
            // Both branches add the upgrade button; only the size set just before differs.
            bottomRightDynamicButtonList.addButton(upgradeBtn);
        } else {
            upgradeBtn.setSize(155, 155);
            bottomRightDynamicButtonList.addButton(upgradeBtn);
        }

        travelBtn.updateLabel();


        // enable subscription button
        if (globalLevel >= 3) {
            bottomLeftDynamicButtonList.addButton(subscriptionBtn);
        }

    }

    /**
     * Empties all five lists without caching anything, so whatever they held is only restored if
     * it was cached earlier.
     */
    private void clearHUDButtons () {
        topRightDynamicButtonList.clearButtons();
        bottomRightDynamicButtonList.clearButtons();

        scavengerList.clearButtons();

        topLeftDynamicButtonList.clearButtons();
        bottomLeftDynamicButtonList.clearButtons();
    }

    /**
     * Undoes setAwesomeLayout: the under-top slot collapses, the quests button is put back in its
     * cell, and every list is cleared and refilled from the cache.
     */
    public void setBasicLayout () {

        bottomPanel.setBasicLayout();
        topPanel.setBasicLayout();

        underTopCellActor = null;

        underTopCell.setActor(null).maxHeight(0);

        questButtonCell.setActor(questsButton).growX();


        // This clear also removes buttons added while in the awesome layout, such as the ASM exit
        // button, which were never cached and so are not re-added.
        clearHUDButtons();

        // Only cached tables that implement IMainLayoutButton are re-added, each to the list
        // stored by its setList; other cached tables are dropped.
        for (Table mainButton : mainButtonsCacheForLte) {
            if (mainButton instanceof IMainLayoutButton) {
                IMainLayoutButton button = (IMainLayoutButton) mainButton;
                DynamicTableList dynamicTableList = button.getList();
                dynamicTableList.addButton(button);
            }
        }

        // special cases
        totalBoostWidget.reEvaluate();


        // Emptied so that a second setBasicLayout with no setAwesomeLayout in between re-adds
        // nothing.
        mainButtonsCacheForLte.clear();

        EventModule eventModule = API.get(EventModule.class);
        eventModule.quickFire(MainLayoutButtonsChangedEvent.class);
    }

    /**
     * Filled by cacheButtons in setAwesomeLayout and read and emptied by setBasicLayout.
     */
    private final Array<Table> mainButtonsCacheForLte = new Array<>();

    /**
     * The quest panel takes the under-top slot, then each list is cached before it is cleared,
     * since clearing first would lose which buttons it held.
     */
    public void setAwesomeLayout () {

        bottomPanel.setAwesomeLayout();
        topPanel.setAwesomeLayout();

        underTopCellActor = asmQuestPanel;
        underTopCell.setActor(asmQuestPanel).maxHeight(Value.maxHeight);

        rightPanel.setVisible(false);
        leftPanel.setVisible(false);

        cacheButtons(bottomLeftDynamicButtonList);
        bottomLeftDynamicButtonList.clearButtons();

        cacheButtons(topRightDynamicButtonList);
        topRightDynamicButtonList.clearButtons();

        cacheButtons(scavengerList);
        scavengerList.clearButtons();

        cacheButtons(topLeftDynamicButtonList);
        topLeftDynamicButtonList.clearButtons();

        cacheButtons(bottomRightDynamicButtonList);
        bottomRightDynamicButtonList.clearButtons();

        // After the clearing, the only buttons are the ASM exit button, the chat button if the
        // chat feature is unlocked, and whatever LTEOfferSystem.evaluateButtons adds.
        bottomRightDynamicButtonList.addButton(asmExitButton);

        // lazy adding chat here
        SaveData saveData = API.get(SaveData.class);
        if (saveData.get().checkFeatureUnlock(UnlockFeaturePayload.Feature.CHAT)) {
            API.get(ChatManager.class).addButton();
        }

        rightPanel.setVisible(true);
        leftPanel.setVisible(true);

        LTEOfferSystem lteOfferSystem = API.get(LTEOfferSystem.class);
        lteOfferSystem.evaluateButtons();

        // special cases
        totalBoostWidget.reEvaluate();


        EventModule eventModule = API.get(EventModule.class);
        eventModule.quickFire(MainLayoutButtonsChangedEvent.class);
    }

    /**
     * Appends without removing duplicates; buttons cached by an earlier call stay until
     * setBasicLayout empties the cache.
     */
    private void cacheButtons (DynamicTableList list) {
        for (Table table : list.getButtonList()) {
            mainButtonsCacheForLte.add(table);
        }
    }

    /**
     * Only delegates to Table.act and adds no per-frame work of its own.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
    }
}
