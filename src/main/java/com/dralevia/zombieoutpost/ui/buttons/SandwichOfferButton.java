/*
 * The main-layout button for the sandwich offer: an icon button that opens SandwichOfferPage, with
 * a countdown label underneath. act refreshes the countdown every frame from the TimerManager
 * under a fixed key. The constructor registers the button for events. On UI ready it adds itself
 * to, or removes itself from, the list given through setList, depending on
 * SandwichOfferSystem.isEnabled. On offer state events, gated by a remote-config flag, it adds or
 * removes itself from the main layout's dynamic list 12. setList must be called before
 * GameUIReadyEvent fires, because onUiReady uses that list directly.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameUIReadyEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.events.SandwichOfferStateEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.SandwichOfferSystem;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.SandwichOfferPage;

public class SandwichOfferButton extends Table implements EventListener, IMainLayoutButton {
    private DynamicTableList list;
    private int weight;

    /**
     * act reads the remaining seconds under this key each frame.
     */
    private final String timerKey = "sandwich_offer_timer_key";

    private MainUIIconButton buttonWrapper;

    private final Label timerLabel;

    public SandwichOfferButton() {
        // BUTTON
        buttonWrapper = new MainUIIconButton(OffsetButton.Style.MAIN_UI_WHITE_BLUE, "ui/ui-white-pixel");
        // Pads the icon cell by 15 and fixes it at 150 by 150.
        buttonWrapper.getIconCell().pad(15f).size(150f);
        buttonWrapper.setOffset(20f);
        buttonWrapper.setIcon(Resources.getDrawable("ui/icons/ui-stash-icon"));

        add(buttonWrapper);

        row();

        // TIMER
        timerLabel = Labels.make(GameFont.BOLD_24);

        Table timerTable = new Table();
        // A squircle background behind the timer label, added in the row below the button with 5
        // of top spacing.
        timerTable.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#00000099")));
        timerTable.add(timerLabel).pad(7f).padLeft(15f).padRight(15f);

        add(timerTable).padTop(5f);

        API.get(EventModule.class).registerEventListener(this);

        // Routing clicks through triggerClick lets other code open the page through the same
        // method.
        buttonWrapper.setOnClick(this::triggerClick);
    }

    public MainUIIconButton getButtonWrapper() {
        return buttonWrapper;
    }

    @Override
    public DynamicTableList getList() {
        return list;
    }

    @Override
    public void setList(DynamicTableList dynamicTableList) {
        this.list = dynamicTableList;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public void setWeight(int weight) {
        this.weight = weight;
    }

    @EventHandler
    public void onUiReady(GameUIReadyEvent event) {
        // Decides membership only in the list given through setList, which is separate from the
        // list used in onSandwichOfferEvent.
        if (API.get(SandwichOfferSystem.class).isEnabled()) {
            list.addButton(this);
        } else {
            list.removeButton(this);
        }
    }

    public void triggerClick() {
        PageManager.show(SandwichOfferPage.class);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        float time = API.get(TimerManager.class).getSecondsRemaining(timerKey);

        // The float seconds are truncated to an int before formatting; for example, 59.8 remaining
        // is shown as 59 seconds.
        timerLabel.setText(MiscUtils.formatSeconds((int) time));
    }

    @EventHandler
    public void onSandwichOfferEvent (SandwichOfferStateEvent event) {
        // The remote-config flag is read on every event; when it is false the event is ignored and
        // the button is neither added nor removed.
        boolean enabled = API.get(PlatformUtils.class).Firebase().getRCBoolean("sandwich_offer_enabled");
        if (!enabled) {
            return;
        }
        DynamicTableList dynamicButtonList = GameUI.get().getTradeUILayout().getMainLayout().getDynamicButtonList(12);
        switch (event.getState()) {
            // Activated and Started fall through to the same add; Completed removes the button,
            // and any other state leaves it as it is.
            case Activated:
            case Started: {
                dynamicButtonList.addButton(this);
                break;
            }
            case Completed: {
                dynamicButtonList.removeButton(this);
                break;
            }
        }
    }
}
