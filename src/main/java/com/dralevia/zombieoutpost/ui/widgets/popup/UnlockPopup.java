/*
 * Popup that offers to unlock one named slot for a currency cost. build lays out an unlock title,
 * the slot name, a slot icon and a cost button inside the bubble, and marks the popup as
 * world-bound. setData fills in the slot name, icon and cost for a slot and must run before the
 * popup is shown so the packed size is right. Clicking the button hands the shared cost to a
 * save-data transaction whose runnable unlocks the slot, hides the popup, throws coin sprites from
 * the slot's location and posts a global audio event.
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
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.SlotDataXML;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.SlotData;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostButton;
import com.dralevia.zombieoutpost.ui.entities.BounceEntity;

public class UnlockPopup extends APopup {

    private CostButton upgradeCostButton;
    private ILabel slotNameLabel;
    private Image slotIcon;
    private Cost<Currency> cost;
    private String slotName;
    private Label unlockLabel;

    private long shownTime = 0;
    private boolean isShown = false;

    @Override
    protected void build () {
        unlockLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.DARK_GRAY.getColor(), I18NKeys.UNLOCK.getKey());
        upgradeCostButton = WidgetLibrary.COST_BUTTON_28();
        // One cost object is made here and reused: setData overwrites its count, and performUnlock
        // passes this same object to the transaction.
        cost = Cost.make(Currency.SC, 5);
        upgradeCostButton.setCost(cost);
        slotNameLabel = Labels.make(FontSize.SIZE_24, FontType.BOLD, ColorLibrary.PHILIPPINE_GRAY.getColor(), "");
        Table labels = new Table();
        labels.defaults().expandX().left();
        labels.add(unlockLabel);
        labels.row();
        labels.add(slotNameLabel).padTop(7);
        slotIcon = new Image();
        slotIcon.setScaling(Scaling.fit);
        Table iconBG = new Table();
        Drawable drawable = Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.GRAY.getColor());
        iconBG.setBackground(drawable);
        iconBG.add(slotIcon).size(104, 104);
        bubble.top().pad(40f, 29f, 40f, 29f);
        bubble.add(labels);
        bubble.add(iconBG).padLeft(15).size(130, 132);
        bubble.row();
        // colspan 2 lets the button span both the label column and the icon column above it.
        bubble.add(upgradeCostButton).padTop(23).growX().height(140).colspan(2);
        upgradeCostButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
               performUnlock();
            }
        });
        // With this set, show binds the popup to its world position, so it tracks the slot as the
        // view moves.
        isWorldBound = true;
    }

    public void setData (String slotName) {
        this.slotName = slotName;
        // The BigNumber is borrowed from a pool, receives the slot's unlock cost, updates the cost
        // and the button, and is then returned.
        final BigNumber costProbe = BigNumber.pool();
        BalanceFormulas.getSlotUnlockCost(slotName, costProbe);
        cost.setCount(costProbe);
        upgradeCostButton.changeValue(costProbe);
        costProbe.free();
        SlotDataXML slotByName = GameData.get().getLevelData().getSlotByName(slotName);
        slotNameLabel.setText(slotByName.getTitle());
        Drawable drawable;
        // ASM icons use their icon name as the resource path; any other icon name is prefixed with
        // the ui/icons/ folder.
        if (slotByName.isASM()) {
            drawable = Resources.getDrawable(slotByName.getIcon());
        } else {
            drawable = Resources.getDrawable("ui/icons/" + slotByName.getIcon());
        }
        slotIcon.setDrawable(drawable);
        // Re-packs because the title and icon change the size that show later uses for placement.
        pack();
    }

    private void performUnlock(){
        SaveData save = API.get(SaveData.class);
        // The transaction is tagged slot_unlock, and the runnable holds the unlock steps that
        // performTransaction runs for this purchase.
        save.performTransaction(cost, "slot_unlock", new Runnable() {
            @Override
            public void run() {
                save.unlockSlot(slotName);
                hide();
                SlotData slotData = API.get(World.class).getSceneParser().getSlotNameMap().get(slotName);
                LocationWithFloat mainLocation = slotData.getMainLocation();
                // Thirty coin sprites are thrown from a point offset by 0.5 in x and 1 in y from
                // the slot's main location.
                BounceEntity.throwManyUI(Resources.getDrawable("ui/ui-mini-coin"), mainLocation.getX() + 0.5f, mainLocation.getY() + 1f, 30);
                API.get(AudioController.class).postGlobalEvent(999260558L);
            }
        });
    }


}
