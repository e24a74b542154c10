/*
 * Builds the main screen's bottom bar, with a boost timer label above a row of five buttons, each
 * side button tied to a full-screen page. It has two button sets: the basic set and the ASM set.
 * setBasicLayout and setAwesomeLayout swap between them by rebuilding buttonsTable and cellMap.
 * pageShown and mainShown decide whether the bar is shown. act refreshes the timer every frame for
 * whichever boost button matches the save's LTE state. setClose and setNormal swap a side button
 * with the shared close button and back, using cellMap to find the slot again.
 */
package com.dralevia.zombieoutpost.ui.main;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.platform.IPlatformGeneral;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ShopNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.arena.ArenaNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.awesome.ASMManagersNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.awesome.ASMRenovateNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.awesome.ASMShopNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.boost.ASMBoostNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.boost.BoostNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.gear.PeacefulGearNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.MissionsNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.ABoostButton;
import com.dralevia.zombieoutpost.ui.buttons.ASMSpineLeaderboardButton;
import com.dralevia.zombieoutpost.ui.buttons.ArenaPageButton;
import com.dralevia.zombieoutpost.ui.buttons.BottomCloseButton;
import com.dralevia.zombieoutpost.ui.buttons.BottomPanelButton;
import com.dralevia.zombieoutpost.ui.pages.ArenaPage;
import com.dralevia.zombieoutpost.ui.pages.FamePointsPage;
import com.dralevia.zombieoutpost.ui.pages.PeacefulGearPage;
import com.dralevia.zombieoutpost.ui.pages.ShopPage;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMLeaderboardPage;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMManagersPage;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMRenovatePage;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMShopPage;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionsPage;

public class BottomPanel extends HorizontalPanel implements EventListener {

    private ObjectMap<BottomPanelButton, Class<? extends AFullScreenPage>> buttonPageMap = new ObjectMap<>();
    /**
     * Page classes that keep the bar visible in pageShown. It is filled by registerPages as the
     * first constructor step, and it includes FamePointsPage, which has no button here.
     */
    private final ObjectSet<Class<? extends AFullScreenPage>> registeredPages = new ObjectSet<>();
    /**
     * The cell that currently holds each side button in buttonsTable. Each layout method clears
     * and refills it, so only buttons of the active layout have entries, and the two boost buttons
     * never do.
     */
    private final ObjectMap<BottomPanelButton, Cell<BottomPanelButton>> cellMap = new ObjectMap<>();

    /**
     * Fixed height applied by show and initInParent. It is 287 normally and 337 on notched
     * devices, after the constructor adds IOS_INSET_PAD.
     */
    private float selfHeight = 287f;

    /**
     * Used both as the height of the blank spacer row under the buttons and as the amount added to
     * selfHeight, so the extra row fits inside the fixed height.
     */
    private final float IOS_INSET_PAD = 50f;

    private final BottomCloseButton closeButton;

    /**
     * Page classes returned by getBottomPanelPages, covering the pages behind the buttons of both
     * layouts.
     */
    private Array<Class<? extends AFullScreenPage>> bottomPanelPages;

    private BottomPanelButton shopButton;
    private final BottomPanelButton missionButton;
    private final ABoostButton.MainBoostButton rwBoostBtn;
    private BottomPanelButton missionsArena;
    private final BottomPanelButton gearsButton;

    private final BottomPanelButton managersButton;
    private final BottomPanelButton globalRankingButton;
    private final ABoostButton.ASMBoostButton asmBoostButton;
    private final BottomPanelButton asmLteShopButton;

    private final BottomPanelButton asmRenovateButton;

    private final Table buttonsTable;

    private final Label timerLabel;
    private final Cell<Label> timerLabelCell;

    public ABoostButton.MainBoostButton getRwBoostBtn() {
        return rwBoostBtn;
    }

    public ABoostButton.ASMBoostButton getAsmBoostButton() {
        return asmBoostButton;
    }

    public BottomCloseButton getCloseButton() {
        return closeButton;
    }

    public BottomPanelButton getShopButton() {
        return shopButton;
    }

    public BottomPanelButton getMissionButton() {
        return missionButton;
    }

    public BottomPanelButton getGearsButton() {
        return gearsButton;
    }

    public BottomPanelButton getManagersButton() {
        return managersButton;
    }

    public BottomPanelButton getGlobalRankingButton() {
        return globalRankingButton;
    }

    public BottomPanelButton getAsmRenovateButton() {
        return asmRenovateButton;
    }

    public BottomPanelButton getMissionsArena() {
        return missionsArena;
    }

    /**
     * Pages are registered before anything else, and every button is created before the layout,
     * notification and click wiring that use them.
     */
    public BottomPanel() {
        registerPages();
        closeButton = new BottomCloseButton();

        bottomPanelPages = new Array<>();

        API.get(EventModule.class).registerEventListener(this);

        shopButton = new BottomPanelButton("ui/ui-shop-icon", ShopPage.class, false);
        missionButton = new BottomPanelButton("ui/ui-mission-icon", MissionsPage.class, false);

        rwBoostBtn = new ABoostButton.MainBoostButton();
        missionsArena = new ArenaPageButton(ArenaPage.class);

        gearsButton = new BottomPanelButton("ui/ui-icon-backpack", PeacefulGearPage.class, false);

        buttonPageMap.put(shopButton, ShopPage.class);
        buttonPageMap.put(missionButton, MissionsPage.class);
        buttonPageMap.put(missionsArena, MissionsPage.class);
        buttonPageMap.put(gearsButton, PeacefulGearPage.class);

        bottomPanelPages.add(ShopPage.class);
        bottomPanelPages.add(MissionsPage.class);
        bottomPanelPages.add(ArenaPage.class);
        bottomPanelPages.add(PeacefulGearPage.class);

        managersButton = new BottomPanelButton("ui/asm/ui-manager-icon", ASMManagersPage.class, false);
        globalRankingButton = new ASMSpineLeaderboardButton(ASMLeaderboardPage.class, true);
        ((ASMSpineLeaderboardButton)globalRankingButton).construct("rankchange");

        asmBoostButton = new ABoostButton.ASMBoostButton();
        asmLteShopButton = new BottomPanelButton("ui/ui-shop-icon", ASMShopPage.class, false);
        asmRenovateButton = new BottomPanelButton("ui/asm/ui-asm-renovation-icon", ASMRenovatePage.class, false);

        buttonPageMap.put(globalRankingButton, ASMLeaderboardPage.class);
        buttonPageMap.put(managersButton, ASMManagersPage.class);
        buttonPageMap.put(asmLteShopButton, ASMShopPage.class);
        buttonPageMap.put(asmRenovateButton, ASMRenovatePage.class);

        bottomPanelPages.add(ASMManagersPage.class);
        bottomPanelPages.add(ASMLeaderboardPage.class);
        bottomPanelPages.add(ASMShopPage.class);
        bottomPanelPages.add(ASMRenovatePage.class);


        missionButton.setButtonName(I18NKeys.MISSIONS.getKey());
        missionsArena.setButtonName(I18NKeys.ARENA.getKey());
        rwBoostBtn.setNotificationAlignment(Align.top | Align.right);

        buttonsTable = new Table();
        // Every button cell is 192 high, with 37 spacing between cells and 10 above them. Each
        // side button is 190 wide and the central boost button is at least 450 wide.
        buttonsTable.defaults().height(192).space(37f).spaceTop(10f);
        cellMap.put(gearsButton, buttonsTable.add(gearsButton).width(190));
        cellMap.put(missionButton, buttonsTable.add(missionButton).width(190));
        buttonsTable.add(rwBoostBtn).minWidth(450f);
        cellMap.put(missionsArena, buttonsTable.add(missionsArena).width(190));
        cellMap.put(shopButton, buttonsTable.add(shopButton).width(190));

        // Clears and refills buttonsTable and cellMap, so the bar always starts in the basic
        // layout with the brown background.
        setBasicLayout();

        timerLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.PEACH_LIGHT.getColor());

        // No top padding, so the timer row sits flush with the top of the bar, with 28 on the
        // other sides.
        content.top().pad(0, 28, 28, 28).defaults().space(5);

        // The cell is kept so that showTimerLabel and hideTimerLabel can put the label in and take
        // it out without rebuilding the content.
        timerLabelCell = content.add(timerLabel).center().expand().height(60);

        content.row();
        content.add(buttonsTable).growX();

        IPlatformGeneral Misc = API.get(PlatformUtils.class).Misc();
        // On notched devices, an empty row of IOS_INSET_PAD keeps the buttons clear of the bottom
        // inset.
        if (Misc.hasNotch()) {
            content.row();
            content.add().height(IOS_INSET_PAD);
        }


        // The shop button works as a toggle: a second tap while ShopPage is open closes the
        // current page instead of calling scrollToRelevantStatic again.
        shopButton.setOnClick(() -> {
            if (GameUI.isPageOpen(ShopPage.class)) {
                GameUI.get().getMainLayout().closePage();
            } else {
                ShopPage.scrollToRelevantStatic();
            }
        });
        // Connects each button to its notification provider, including the buttons of the inactive
        // layout, so they are already set up when the layout switches.
        NotificationsManager.registerButton(PeacefulGearNotificationProvider.class, gearsButton);
        NotificationsManager.registerButton(MissionsNotificationProvider.class, missionButton);
        NotificationsManager.registerButton(BoostNotificationProvider.class, rwBoostBtn);
        NotificationsManager.registerButton(ASMBoostNotificationProvider.class, asmBoostButton);
        NotificationsManager.registerButton(ArenaNotificationProvider.class, missionsArena);
        NotificationsManager.registerButton(ShopNotificationProvider.class, shopButton);

        NotificationsManager.registerButton(ASMManagersNotificationProvider.class, managersButton);
        NotificationsManager.registerButton(ASMShopNotificationProvider.class, asmLteShopButton);
        NotificationsManager.registerButton(ASMRenovateNotificationProvider.class, asmRenovateButton);

        // swallow touches so they don't pass through the panel
        content.setTouchable(Touchable.enabled);
        // Returning true from touchDown marks the touch as handled by the content table, so the
        // touch is consumed here.
        content.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });

        // Done last, after the spacer row was added, so selfHeight already includes the inset
        // before initInParent or show read it.
        if(Misc.hasNotch()) {
            selfHeight += IOS_INSET_PAD;
        }
    }

    private void showTimerLabel() {
        timerLabelCell.setActor(timerLabel);
    }

    private void hideTimerLabel() {
        timerLabelCell.setActor(null);
    }

    /**
     * Tutorial state: the gear, mission and arena buttons are locked with the values passed to
     * lock, and the main boost button is disabled. The shop button is locked but keeps its name
     * visible.
     */
    public void lockButtonsForTutorial() {
        gearsButton.setButtonName(I18NKeys.SURVIVAL_GEAR.getKey());
        gearsButton.lock(2);
        rwBoostBtn.disable();

        missionButton.lock(2);

        missionsArena.lock(4);

        shopButton.setButtonName(I18NKeys.SHOP.getKey());
        shopButton.lockWithName();
    }

    @Override
    public Cell<Table> initInParent(Table table) {
        Cell<Table> cell = super.initInParent(table);
        cell.height(selfHeight);
        return cell;
    }

    @Override
    public void show() {
        contentCell.setActor(content);
        contentCell.height(selfHeight);
    }

    private void registerPages() {
        registeredPages.add(MissionsPage.class);
        registeredPages.add(PeacefulGearPage.class);
        registeredPages.add(ArenaPage.class);
        registeredPages.add(ShopPage.class);
        registeredPages.add(FamePointsPage.class);

        registeredPages.add(ASMManagersPage.class);
        registeredPages.add(ASMRenovatePage.class);
        registeredPages.add(ASMLeaderboardPage.class);
        registeredPages.add(ASMShopPage.class);
    }

    @Override
    public void pageShown() {
        AFullScreenPage currentPage = GameUI.get().getMainLayout().getCurrentPage();
        if (registeredPages.contains(currentPage.getClass())) {
            show();
        } else {
            hide();
        }
    }

    @Override
    public void mainShown() {
        show();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Inside an LTE, the ASM boost key is read; otherwise the main boost key is read. For
        // example, 90.7 seconds left is cast to 90 before formatting, and 0 or less removes the
        // label from its cell.
        float secs = API.get(TimerManager.class).getSecondsRemaining(API.get(SaveData.class).inLTE() ? asmBoostButton.getKey() : rwBoostBtn.getKey());
        if (secs > 0) {
            showTimerLabel();
            timerLabel.setText(MiscUtils.formatSeconds((int) secs));
        } else {
            hideTimerLabel();
        }
    }

    public Array<Class<? extends AFullScreenPage>> getBottomPanelPages() {
        return bottomPanelPages;
    }

    /**
     * Puts the shared close button into the cell the given button occupies. The button must
     * currently be in a table, because its parent is read to find the cell.
     */
    public void setClose(BottomPanelButton button) {
        closeButton.setDelayClick(true);
        Table parent = (Table) button.getParent();
        parent.getCell(button).setActor(closeButton);
    }

    /**
     * Restores a button after setClose. Its cell comes from cellMap, since the button no longer
     * has a parent once it has been replaced. The button must belong to the active layout.
     */
    public void setNormal(BottomPanelButton button) {
        Cell<BottomPanelButton> cell = cellMap.get(button);

        cell.setActor(button);
    }

    private boolean isAwesome;

    /**
     * Rebuilds the row as gear, missions, main boost, arena and shop, and re-records the side
     * buttons' cells in cellMap.
     */
    public void setBasicLayout() {
        isAwesome = false;

        content.setBackground(API.get(Resources.class).obtainDrawable("ui/ui-white-pixel", Color.valueOf("#453e3a")));

        cellMap.clear();
        buttonsTable.clearChildren();

        cellMap.put(gearsButton, buttonsTable.add(gearsButton).width(190));
        cellMap.put(missionButton, buttonsTable.add(missionButton).width(190));
        buttonsTable.add(rwBoostBtn).minWidth(450f);
        cellMap.put(missionsArena, buttonsTable.add(missionsArena).width(190));
        cellMap.put(shopButton, buttonsTable.add(shopButton).width(190));
    }

    /**
     * Rebuilds the row as ranking, renovate, ASM boost, managers and ASM shop, with the same
     * widths as the basic layout and a purple background.
     */
    public void setAwesomeLayout() {
        isAwesome = true;

        content.setBackground(API.get(Resources.class).obtainDrawable("ui/ui-white-pixel", Color.valueOf("#494150")));

        cellMap.clear();
        buttonsTable.clearChildren();

        cellMap.put(globalRankingButton, buttonsTable.add(globalRankingButton).width(190));
        cellMap.put(asmRenovateButton, buttonsTable.add(asmRenovateButton).width(190));
        buttonsTable.add(asmBoostButton).minWidth(450f);
        cellMap.put(managersButton, buttonsTable.add(managersButton).width(190));
        cellMap.put(asmLteShopButton, buttonsTable.add(asmLteShopButton).width(190));
    }
}
