/*
 * Shows one fund's content at a time, with a horizontally scrolling row of fund buttons in the
 * bottom panel. currentSelectedFund holds the selection. setFundTab is the one place that switches
 * it: it deselects and hides the old fund, then highlights the new one, puts its content in the
 * container and calls onShow. refreshBottomPanelButtons rebuilds the button row from the revealed
 * funds and locks or unlocks each one. It then calls refreshCurrentFundSelection, which drops a
 * selection that has become locked and falls back to the first unlocked fund. show refreshes and
 * replays onShow for a fund that stayed selected; hide posts an audio event that depends on the
 * navigation state.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.logic.funds.HarborPassController;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.BottomPanelButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.widgets.funds.contents.AFundContent;

import java.util.Locale;

public class FundsPage extends APage {

    private Container<AFundContent> fundTabContentContainer;
    private Table buttonsContainer;

    private FundsManager.FundType currentSelectedFund;

    public FundsPage() {
        // Nothing is selected yet, and setFundTab ignores a null type, so the page starts with
        // empty content when no fund is unlocked. setFundTab writes into fundTabContentContainer,
        // so constructContent must already have run by this point.
        FundsManager.FundType initialFund = FundsManager.getFirstUnlockedFundType();
        setFundTab(initialFund);
    }

    @Override
    protected void constructContent(Table mainContentTable) {
        fundTabContentContainer = new Container<>();
        // fill stretches the content actor to the full size of the container.
        fundTabContentContainer.fill();

        mainContentTable.add(fundTabContentContainer).grow();
    }

    @Override
    protected void constructBottomPanelContent(Table bottomPanel) {
        buttonsContainer = new Table();
        // Buttons line up from the top right, each cell 205 wide and 207 tall with 20 units
        // between them.
        buttonsContainer.top().right().padTop(38f).defaults().space(20f).width(205f).height(207f);

        bottomPanel.padLeft(80f);

        // Wrapping the row in a horizontal scroll pane keeps buttons reachable when there are more
        // than fit across the panel.
        bottomPanel.add(WidgetLibrary.SCROLL_PANE_HORIZONTAL(buttonsContainer)).grow().padRight(37f);

        refreshBottomPanelButtons();
    }

    private void refreshBottomPanelButtons() {
        Table container = buttonsContainer;
        // buttonsContainer is only set in constructBottomPanelContent, so a refresh before that
        // point does nothing.
        if (container == null) {
            return;
        }

        // The buttons are instances owned by the fund controllers and are added again below, so
        // the old cells are cleared first to avoid duplicates.
        container.clearChildren();

        for (FundsManager.FundType fundType : FundsManager.getRevealedFundTypes()) {
            FundBottomPanelButton button = fundType.getController().getButton();

            // Every button is reset to the deselected style; refreshCurrentFundSelection then
            // highlights the selected one again.
            button.deselect();

            // A fund can be revealed but still locked; locked funds show the LOCKED text and are
            // still added to the row.
            if (FundsManager.isFundUnlocked(fundType)) {
                button.unlock();
            }
            else {
                button.lockByText(I18NKeys.LOCKED.getKey());
            }

            container.add(button);
        }

        // This must run after the rebuild, because the deselect calls above removed the highlight
        // from the selected fund.
        refreshCurrentFundSelection();
    }

    /**
     * Public entry point that re-checks which funds are locked, for example after the session's
     * unlock state changes.
     */
    public void refreshForSessionUnlockOverride() {
        refreshBottomPanelButtons();
    }

    private void refreshCurrentFundSelection() {
        // A fund that has become locked is hidden and cleared here. The field is set to null
        // before the fallback below, so setFundTab does not try to hide it a second time.
        if (currentSelectedFund != null && !FundsManager.isFundUnlocked(currentSelectedFund)) {
            currentSelectedFund.getController().getButton().deselect();
            currentSelectedFund.getController().getContent().onHide();
            currentSelectedFund = null;
            fundTabContentContainer.setActor(null);
        }

        if (currentSelectedFund == null) {
            // Falls back to the first unlocked fund; if none exists, setFundTab returns early and
            // the container stays empty.
            setFundTab(FundsManager.getFirstUnlockedFundType());
            return;
        }

        // Restores the highlight on a fund that is still valid, since the rebuild deselected it.
        currentSelectedFund.getController().getButton().select();
    }


    /**
     * Locked or null types are ignored, and choosing the fund that is already selected returns at
     * once, so onShow is not called twice.
     */
    public void setFundTab(final FundsManager.FundType type) {
        if (type == null || !FundsManager.isFundUnlocked(type)) return;
        if (currentSelectedFund == type) return;

        if (currentSelectedFund != null) {
            currentSelectedFund.getController().getButton().deselect();
            currentSelectedFund.getController().getContent().onHide();
        }

        currentSelectedFund = type;
        currentSelectedFund.getController().getButton().select();

        AFundContent actor = currentSelectedFund.getController().getContent();

        // The content is placed in the container before onShow, so it is already attached when
        // onShow runs.
        fundTabContentContainer.setActor(actor);
        actor.onShow();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Debug shortcuts for the harbor pass: Q resets its quests, R resets all of its data, and
        // both then call initData to rebuild. P adds 20 points.
        if (EngineGlobal.isDebugMode() && FundsManager.isFundEnabled(FundsManager.FundType.HARBOR_PASS)) {
            if (Gdx.input.isKeyJustPressed(Input.Keys.Q)) {
                // The cast relies on the HARBOR_PASS type always returning a HarborPassController.
                HarborPassController controller = (HarborPassController) FundsManager.FundType.HARBOR_PASS.getController();
                controller.resetQuests();
                controller.initData();
            }
            if (Gdx.input.isKeyJustPressed(Input.Keys.R)) {
                HarborPassController controller = (HarborPassController) FundsManager.FundType.HARBOR_PASS.getController();
                controller.resetData();
                controller.initData();
            }
            if (Gdx.input.isKeyJustPressed(Input.Keys.P)) {
                FundsManager.addPoints(FundsManager.FundType.HARBOR_PASS, 20f, true, false);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // The selection is captured before the refresh, because the refresh can clear or replace
        // it.
        FundsManager.FundType previousFund = currentSelectedFund;
        refreshBottomPanelButtons();

        // Posts a fixed audio event id when the page opens.
        AudioManager.controller().postGlobalEvent(432051220L);

        // The selected content stays in the container between visits, so only onShow is repeated.
        // A fund picked by the refresh above already got onShow from setFundTab.
        if (currentSelectedFund != null && currentSelectedFund == previousFund) {
            AFundContent actor = currentSelectedFund.getController().getContent();
            actor.onShow();
        }
    }

    @Override
    public void hide() {
        super.hide();
        // Only HOME and TRADE post an exit sound; any other navigation state leaves hide silent.
        switch (Navigation.currentState()) {
            case HOME:
                AudioManager.controller().postGlobalEvent(1747322515L);
                break;
            case TRADE:
                AudioManager.controller().postGlobalEvent(1952609708L);
                break;
        }
    }

    /**
     * A bottom panel button whose selected state is shown only by swapping between a yellow style
     * and a white-gray style.
     */
    public static class FundBottomPanelButton extends BottomPanelButton {

        private static final OffsetButton.Style SELECTED_STYLE = OffsetButton.Style.YELLOW_40_20;
        private static final OffsetButton.Style DESELECTED_STYLE = OffsetButton.Style.WHITE_GRAY_40_20;

        public FundBottomPanelButton(String titleKey, Runnable action) {
            // Buttons start in the deselected style until FundsPage selects one.
            super(titleKey, DESELECTED_STYLE, action);
        }

        public void select() {
            setStyle(SELECTED_STYLE);
        }

        public void deselect() {
            setStyle(DESELECTED_STYLE);
        }
    }

    /**
     * Per-fund presentation data: a title key, a description key (null for HARBOR_PASS), two icon
     * drawable names, a spine name, and three colours (accent, darker accent and art segment
     * background).
     */
    public enum FundVisuals {
        HARBOR_PASS(
                I18NKeys.HARBOR_PASS_TITLE.getKey(),
                null,
                "ui-funds-harbor-pass-icon",
                "ui-fund-icon-harbor-pass",
                "fund-supply-drop",
                Color.valueOf("#4db9eb"),
                Color.valueOf("#3bace1"),
                Color.valueOf("#0089bf")
        ),

        TRAVEL_FUND(
                I18NKeys.TRAVEL_FUND_TITLE.getKey(),
                I18NKeys.TRAVEL_FUND_DESCRIPTION.getKey(),
                "ui-funds-level-pass-icon",
                "ui-fund-icon-travel-fund",
                "fund-level-pass",
                Color.valueOf("#77dccf"),
                Color.valueOf("#66cbbf"),
                Color.valueOf("#009c7c")
        ),

        ZOMBIE_HUNT_FUND(
                I18NKeys.ZOMBIE_HUNT_FUND_TITLE.getKey(),
                I18NKeys.ZOMBIE_HUNT_FUND_DESCRIPTION.getKey(),
                "ui-funds-zombie-hunt-icon",
                "ui-fund-zombie-hunt-fund",
                "fund-zombie-hunt",
                Color.valueOf("#ef7b62"),
                Color.valueOf("#e06d54"),
                Color.valueOf("#a74e10")
        ),

        VETERAN_FUND(
                I18NKeys.VETERAN_FUND_TITLE.getKey(),
                I18NKeys.VETERAN_FUND_DESCRIPTION.getKey(),
                "ui-fund-icon-veteran-fund",
                "ui-fund-icon-veteran-fund",
                "fund-veteran",
                Color.valueOf("#a7a7eb"),
                Color.valueOf("#9494d8"),
                Color.valueOf("#35357d")
        ),

        SHOVEL_HANDLE_FUND(
                I18NKeys.SHOVEL_HANDLE_FUND_TITLE.getKey(),
                I18NKeys.SHOVEL_HANDLE_FUND_DESCRIPTION.getKey(),
                "ui-funds-handle-fund-icon",
                "ui-fund-icon-handle-fund",
                "fund-handle",
                Color.valueOf("#cb94de"),
                Color.valueOf("#c18ad4"),
                Color.valueOf("#7c2e86")
        ),

        SHOVEL_FUND(
                I18NKeys.SHOVEL_FUND.getKey(),
                I18NKeys.SHOVEL_FUND_DESCRIPTION.getKey(),
                "ui-funds-shovel-fund-icon",
                "ui-funds-shovel-fund-icon",
                "fund-shovel",
                Color.valueOf("#ff9f68"),
                Color.valueOf("#f28d55"),
                Color.valueOf("#793424")
        )

        ;

        private final String title;
        private final String description;

        private final String buttonIconPath;
        private final String mainLayoutButtonPath;
        private final String spine;

        private final Color accentColor;
        private final Color darkerAccentColor;
        private final Color artSegmentBackgroundColor;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getButtonIconPath() {
            return buttonIconPath;
        }

        public String getMainLayoutButtonPath() {
            return mainLayoutButtonPath;
        }

        public String getSpine() {
            return spine;
        }

        public Color getAccentColor() {
            return accentColor;
        }

        public Color getDarkerAccentColor() {
            return darkerAccentColor;
        }

        public Color getArtSegmentBackgroundColor() {
            return artSegmentBackgroundColor;
        }

        FundVisuals(String title, String description, String buttonIconPath, String mainLayoutButtonPath, String spine,
                    Color accentColor, Color darkerAccentColor, Color artSegmentColor) {
            this.title = title;
            this.description = description;
            this.buttonIconPath = buttonIconPath;
            this.mainLayoutButtonPath = mainLayoutButtonPath;
            this.spine = spine;
            this.accentColor = accentColor;
            this.darkerAccentColor = darkerAccentColor;
            this.artSegmentBackgroundColor = artSegmentColor;
        }

        /**
         * Cached once, because values() returns a fresh clone of the array on every call.
         */
        public static final FundVisuals[] values = FundVisuals.values();

        public static FundVisuals valueOfOrNull(String name) {
            return valueOfOrNull(name, true);
        }

        public static FundVisuals valueOfOrNull(String name, boolean upperCase) {
            if (upperCase) {
                // Locale.ENGLISH keeps the case mapping independent of the device locale, so
                // letters such as "i" always map to "I". A null name throws here; with upperCase
                // false it reaches the loop and returns null instead.
                name = name.toUpperCase(Locale.ENGLISH);
            }

            // A linear scan that returns null instead of throwing as valueOf does; for example
            // "veteran_fund" becomes "VETERAN_FUND" and matches VETERAN_FUND.
            for (FundVisuals type : values) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }
}
