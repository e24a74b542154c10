/*
 * World-bound popup that offers to unlock a slot for a currency cost. build() lays out an unlock
 * title, the slot name, an icon and a green cost button, and marks the popup as world-bound.
 * setData() loads the slot's unlock cost, title and icon. Clicking the button runs
 * performUnlock(), which goes through the save-data transaction and, on success, unlocks the slot,
 * closes the popup and plays coin and sound feedback. setData() has to run before show() so that
 * slotName, the cost and the packed size are in place.
 */
package com.dralevia.zombieoutpost.ui.widgets.popup;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.audio.AudioController;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.SlotDataXML;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.TradeActionRequestedEvent;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.SlotData;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.entities.BounceEntity;

public class UnlockTradePopup extends ATradePopup {
    private Label unlockLabel;
    private CostOffsetButton upgradeCostButton;
    private ILabel slotNameLabel;
    private Image slotIcon;
    /**
     * Created once in build() and passed to the button; setData() overwrites its count with the
     * slot's unlock cost, and performUnlock() charges it.
     */
    private Cost<ICurrency> cost;
    private String slotName;

    private long shownTime = 0;
    private boolean isShown = false;

    public UnlockTradePopup() {
    }

    @Override
    protected void build() {
        // Runs from the ATradePopup constructor, before this class's own field initializers and
        // constructor body run.
        unlockLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.DARK_GRAY.getColor(), I18NKeys.UNLOCK.getKey());

        upgradeCostButton = new CostOffsetButton(OffsetButton.Style.GREEN_40_35_7_13, GameFont.BOLD_28);
        cost = Cost.make(Currency.SC, 5);
        upgradeCostButton.setCost(cost);

        slotNameLabel = Labels.make(FontSize.SIZE_24, FontType.BOLD, ColorLibrary.PHILIPPINE_GRAY.getColor(), "");

        Table topLeft = new Table();
        topLeft.defaults().expandX().left();
        topLeft.add(unlockLabel);
        topLeft.row();
        topLeft.add(slotNameLabel).padTop(7);

        slotIcon = new Image();
        slotIcon.setScaling(Scaling.fit);

        Table topRight = new Table();
        topRight.setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.GRAY.getColor()));
        topRight.add(slotIcon).size(104, 104);

        // Two columns: the text block and the icon box on the first row, and the cost button
        // across both columns below them.
        bubble.top().pad(40,29,40,29);
        bubble.add(topLeft);
        bubble.add(topRight).padLeft(15).size(130, 132);
        bubble.row();
        bubble.add(upgradeCostButton).colspan(2).padTop(23).growX().height(140);


        upgradeCostButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                performUnlock();
            }
        });

        // Makes show() pin this popup to the world position it opened at.
        isWorldBound = true;

    }

    public void setData(String slotName) {
        this.slotName = slotName;

        // Pooled number filled with the slot's unlock cost and given to both the cost and the
        // button, then returned to the pool.
        BigNumber bigNumber = BigNumber.pool();
        API.get(BalanceFormulas.class).getSlotUnlockCost(slotName, bigNumber);
        cost.setCount(bigNumber);
        upgradeCostButton.changeValue(bigNumber);
        bigNumber.free();


        SlotDataXML slotDataXML = GameData.get().getLevelData().getSlotByName(slotName);

        slotNameLabel.setText(slotDataXML.getTitle());
        Drawable icon;
        // Looks up the icon name as given, then under "ui/icons/", and falls back to a white pixel
        // so the image always gets a drawable.
        if(Resources.hasDrawable(slotDataXML.getIcon())) {
            icon =  Resources.getDrawable(slotDataXML.getIcon());
        } else if(Resources.hasDrawable("ui/icons/" + slotDataXML.getIcon())) {
            icon = Resources.getDrawable("ui/icons/" + slotDataXML.getIcon());
        } else {
            icon = Resources.getDrawable("ui-white-pixel");
        }

        slotIcon.setDrawable(icon);
        // Repacks because a new title and icon change the preferred size.
        pack();
    }

    private void performUnlock() {
        SaveData saveData = API.get(SaveData.class);
        // The runnable is the success path of the "slot_unlock" transaction; the unlock event is
        // fired before the slot is marked unlocked in save data.
        saveData.performTransaction(cost, "slot_unlock", new Runnable() {
            @Override
            public void run() {

                TradeActionRequestedEvent.fireUnlockStation(slotName);
                saveData.unlockSlot(slotName);
                // hide() does nothing within 0.1 s of show().
                hide();

                SlotData slotData = (API.get(World.class).getSceneParser().getSlotNameMap().get(slotName));
                LocationWithFloat mainLocation = slotData.getMainLocation();
                // Throws 30 coin sprites from half a unit right of and one unit above the slot's
                // main location.
                BounceEntity.throwManyUI(Resources.getDrawable("ui-mini-coin"), mainLocation.getX() + 0.5f, mainLocation.getY() + 1, 30);

                API.get(AudioController.class).postGlobalEvent(999260558L);
            }
        });
    }
}
