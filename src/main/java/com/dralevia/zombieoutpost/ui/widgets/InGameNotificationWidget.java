/*
 * Keeps a 135 by 135 marker over one level slot. It holds a faded slot icon with its unlock price,
 * plus a red notification icon at a top corner. That icon pops in, wiggles every few seconds and
 * opens the unlock or upgrade popup when clicked. Each frame, act reads the slot's world location,
 * converts it to UI coordinates and centres the widget there. setUnlock switches lock mode, which
 * shows the price panel and keeps showAnim from running.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.AnimatedTable;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SlotDataXML;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.SlotData;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.TradePopupManager;

public class InGameNotificationWidget extends AnimatedTable {

    /**
     * Seconds until the next wiggle; the first one comes 2 seconds after the widget starts acting.
     */
    private float coolDown = 2f;

    private final Image icon;
    private Actor clickBox;
    private boolean lockMode = false;
    private final Table unlockRect;
    private final String slotName;

    private Vector2 temp = new Vector2();
    public InGameNotificationWidget (String slotName) {
        this.slotName = slotName;
        clearListeners();
        setSize(135, 135);
        // The slot's level entry supplies the icon, the alignment and the bound box used below.
        SlotDataXML slotDataXML = GameData.get().getLevelData().getSlotByName(slotName);

        unlockRect = new Table();
        unlockRect.setBackground(Resources.getDrawable("ui-slot-unlock-rect"));
        unlockRect.setSize(135, 135);

        Image slotIcon;
        // Looks up the icon by its own name, then under "ui/icons/", and falls back to a white
        // pixel so the panel always has an image.
        if(Resources.hasDrawable(slotDataXML.getIcon())) {
            slotIcon = new Image(Resources.getDrawable(slotDataXML.getIcon()));
        }else if(Resources.hasDrawable("ui/icons/" + slotDataXML.getIcon())){
            slotIcon = new Image(Resources.getDrawable("ui/icons/" + slotDataXML.getIcon()));
        }else {
            slotIcon = new Image(Resources.getDrawable("ui-white-pixel"));
        }
        slotIcon.setScaling(Scaling.fit);
        unlockRect.add(slotIcon).row();

        Table priceTable = new Table();
        Image coin = new Image(Resources.getDrawable("ui-coin-icon"));
        coin.setScaling(Scaling.fit);
        priceTable.add(coin).size(30);

        ILabel priceLabel = Labels.make(FontSize.SIZE_24, FontType.BOLD, ColorLibrary.SEALSKIN.getColor(), "");
        BigNumber price = BigNumber.make(0);
        BalanceFormulas balanceFormulas = API.get(BalanceFormulas.class);
        // getSlotUnlockCost writes into price rather than returning it, and the label text is set
        // only here.
        balanceFormulas.getSlotUnlockCost(slotName, price);
        priceLabel.setText(price.getFriendlyString());
        priceTable.add(priceLabel);
        unlockRect.add(priceTable);

        slotIcon.getColor().a = 0.4f;
        priceTable.getColor().a = 0.4f;

        addActor(unlockRect);


        icon = new Image(Resources.getDrawable("ui-icon-notif-red"));
        icon.setScaling(Scaling.fit);
        icon.setSize(75, 75);

        icon.setOrigin(Align.center);
        // Centres the icon on the widget's top-left corner, or on the top-right for right-aligned
        // slots. With a 75 icon on a 135 widget that gives (-37.5, 97.5) or (97.5, 97.5); any
        // other alignment uses the left position.
        switch (slotDataXML.getAlign()) {
            case Align.left:
                icon.setPosition(-1 * icon.getWidth() / 2, getHeight() - icon.getHeight() / 2);
                break;

            case Align.right:
                icon.setPosition(getWidth() - icon.getWidth() / 2, getHeight() - icon.getHeight() / 2);

                break;
            default:
                icon.setPosition(-1 * icon.getWidth() / 2, getHeight() - icon.getHeight() / 2);

        }

        addActor(icon);

        clickBox = new Actor();
        addActor(clickBox);

        clickBox.setTouchable(Touchable.enabled);
        setTouchable(Touchable.enabled);

        Rectangle boundBox = slotDataXML.getBoundBox();
        // The bound box width and height scale the icon size, so a width of 2 gives a 150-wide
        // box. Its x and y shift the box away from the widget centre.
        clickBox.setSize(icon.getWidth() * boundBox.width, icon.getHeight() * boundBox.height);
        clickBox.setPosition(getWidth()/2 - clickBox.getWidth()/2 + boundBox.x,
                getHeight()/2 - clickBox.getHeight()/2 + boundBox.y);

        showAnim();
        // Leaves the popup listener as the only listener on the icon.
        icon.clearListeners();
        icon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The popup is anchored at the widget's horizontal centre, 20 above its top, in
                // the parent's coordinates.
                TradePopupManager.showUnlockOrUpgradePopup(slotName, getX() + getWidth() / 2, getY() + getHeight() + 20);
            }
        });
    }

    public void showAnim () {
        if(lockMode) return;
        icon.setVisible(true);
        // The icon starts small and invisible, overshoots to 1.3 and settles at 1 over 0.2 seconds
        // while fading in over 0.1. The centred origin keeps it from drifting as it scales.
        icon.setScale(0.7f);
        icon.getColor().a = 0;

        icon.addAction(Actions.sequence(
                Actions.scaleTo(1.3f, 1.3f, 0.1f),
                Actions.scaleTo(1f, 1f, 0.1f)
        ));

        icon.addAction(CustomActions.fadeIn(0.1f));
    }

    @Override
    public void act (float delta) {
        super.act(delta);

        World world = API.get(World.class);
        SlotData slotData = world.getSceneParser().getSlotNameMap().get(slotName);
        // A slot missing from the scene skips both the wiggle timer and the position update, so
        // the widget stays where it last was.
        if(slotData == null) return;

        coolDown -= delta;
        if(coolDown <= 0) {
            // The next wiggle comes 4 to 7 seconds later.
            coolDown = MathUtils.random(0f, 3f) + 4;
            rotateAnimation();
        }


        // The pooled vector is freed once the position is set.
        Vector2 position = Pools.obtain(Vector2.class);
        LocationWithFloat mainLocation = slotData.getMainLocation();
        position.set(mainLocation.getWorldX(), mainLocation.getWorldY());
        MiscUtils.gameToUI(position);

        setPosition(position.x - getWidth()/2, position.y - getHeight()/2);

        Pools.free(position);
    }

    public void rotateAnimation () {
        // Clearing actions cancels any running pop-in, and full alpha keeps the icon visible even
        // if that fade was cut short.
        icon.clearActions();
        icon.setRotation(0);
        icon.getColor().a = 1;
        // Rotations of -20, +60 and -40 sum to zero, so the icon ends upright after 0.4 seconds.
        icon.addAction(Actions.sequence(
                Actions.rotateBy(-20, 0.1f, Interpolation.fastSlow),
                Actions.rotateBy(60, 0.15f),
                Actions.rotateBy(-40, 0.15f)
        ));

        icon.addAction(Actions.sequence(
                Actions.scaleTo(1.15f, 1.15f, 0.1f),
                Actions.scaleTo(1f, 1f, 0.1f)
        ));
    }

    @Override
    protected Action getTouchDownAction () {
        // Press feedback shrinks to 0.9, and release restores 1, each over 0.06 seconds.
        return Actions.scaleTo(0.9f, 0.9f, 0.06f);
    }

    @Override
    protected Action getTouchUpAction () {
        return Actions.scaleTo(1f, 1f, 0.06f);
    }

    @Override
    protected Actor getAnimatedActor () {
        return icon;
    }

    public void makeVisible(boolean b) {
        // Only toggles visibility; any running actions continue.
        icon.setVisible(b);
    }

    public void forceHide () {
        // Stopping actions first keeps a pending fade or wiggle from going on while the icon is
        // hidden.
        icon.clearActions();
        icon.setVisible(false);
    }

    public void setUnlock(boolean unlock) {
        // True turns on lock mode and shows the price panel; false hides the panel.
        lockMode = unlock;

        if(!unlock) {
            unlockRect.setVisible(false);
        }else {
            unlockRect.setVisible(true);
        }
    }
}
