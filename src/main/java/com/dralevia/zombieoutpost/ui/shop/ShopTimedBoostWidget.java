/*
 * Shows a shop card for a timed perk, but only when the item's first reward is a
 * TimedBoostPayload; it then builds a title, a duration line, an icon and an optional hint button
 * stacked over them. Each frame, act asks the shared TimerManager about the timer keyed by the
 * perk id, and while it runs it shows a green countdown and hides the cost button. A
 * TimerFinishedEvent with the same key puts back the gray duration text and the cost button. act
 * and the handler use perkId and subTitle, which only that build branch assigns.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.TimedPerkData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.shop.TimedBoostPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;

public class ShopTimedBoostWidget extends ASimpleShopWidget {


    /**
     * Key for both the perk lookup and the running timer, taken from the first reward; it stays
     * null when that reward is not a TimedBoostPayload.
     */
    private String perkId;
    /**
     * Written by three methods: build sets the duration text, act swaps in the live countdown, and
     * the finish handler swaps it back.
     */
    private Label subTitle;

    @Override
    public void buildFromItemData(ShopOffersData.ShopItemData itemData) {
        super.buildFromItemData(itemData);

        // Only the first reward is inspected; a null or empty reward list leaves just what the
        // superclass built.
        if (payload.getRewards() != null && payload.getRewards().size >= 1) {
            ARewardPayload firstItem = payload.getRewards().first();

            if (firstItem instanceof TimedBoostPayload) {
                perkId = ((TimedBoostPayload) firstItem).getPerkId();


                Table portrait = new Table();

                Table infoButtonWrapper = new Table();
                infoButtonWrapper.add(WidgetLibrary.BLUE_INFO_BUTTON()).size(60).expand().top().right();

                // Stacking keeps the info button in the top-right corner over the portrait without
                // changing the portrait's own layout.
                Stack stack = new Stack();

                stack.add(portrait);
                stack.add(infoButtonWrapper);
                // Hidden by default; only an item XML with a hint child makes the button visible
                // and gives it a listener.
                infoButtonWrapper.setVisible(false);

                if (itemData.getItemXml().hasChild("hint")) {
                    String hint = itemData.getItemXml().getChildByName("hint").getText();
                    infoButtonWrapper.setVisible(true);
                    infoButtonWrapper.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // The hint text is read once at build time and captured here; the
                            // toast is anchored to the wrapper.
                            ToastSystem.getInstance().showToast(infoButtonWrapper, hint, 600f, GameFont.BOLD_28);
                        }
                    });
                }

                inner.add(stack).grow();



                Label title = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor());
                title.setAlignment(Align.center);
                title.setWrap(true);

                subTitle = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.PHILIPPINE_GRAY.getColor());

                TimedPerkData perkData = GameData.get().getTimedPerk(perkId);

                title.setText(perkData.getTitleOverride());
                // The duration is truncated to an int before the suffix, so a duration of 30.7
                // shows as 30m.
                subTitle.setText(((int) perkData.getDuration()) + "m");



                // Negative side padding with a fixed 340 width lets the wrapped title extend 40
                // past the cell on each side.
                portrait.add(title).top().center().padLeft(-40).padRight(-40).width(340);
                portrait.row();
                portrait.add(subTitle).top().center();

                portrait.row();

                Image image = new Image(Resources.getDrawable(itemData.getIconName()));

                image.setScaling(Scaling.fillY);

                portrait.add(image).grow().pad(10).padBottom(20);
                portrait.row();
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        TimerManager timerManager = API.get(TimerManager.class);

        // Checked every frame, so the countdown keeps updating; the remaining seconds are
        // truncated to whole seconds before formatting.
        if(timerManager.isTimerActive(perkId)) {
            float secondsRemaining = timerManager.getSecondsRemaining(perkId);

            subTitle.setColor(ColorLibrary.EMERALD_MID.getColor());

            subTitle.setText(MiscUtils.formatSeconds((int) secondsRemaining));

            // Nothing in act makes the button visible again; only onTimerFinishedEvent does.
            costButton.setVisible(false);
        }
    }

    @EventHandler
    public void onTimerFinishedEvent(TimerFinishedEvent event) {
        // Timers with other keys are ignored, so each card resets only when its own perk's timer
        // ends.
        if (event.key.equals(perkId)) {
            TimedPerkData perkData = GameData.get().getTimedPerk(perkId);

            subTitle.setText(((int) perkData.getDuration()) + "m");
            subTitle.setColor(ColorLibrary.PHILIPPINE_GRAY.getColor());
            costButton.setVisible(true);
        }
    }
}
