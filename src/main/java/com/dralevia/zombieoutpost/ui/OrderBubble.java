/*
 * A bubble shown over a person that lists the orders they still wait for. Each order name gets one
 * bubble item with the item's icon and a count. Up to four items are laid out in a 2x2 grid. The
 * bubble follows the person's position every frame. The items pop in when the bubble is attached
 * and shrink out when it is removed. Instances go back to a libGDX Pools pool when removed, and
 * reset() clears their pending animations.
 */
package com.dralevia.zombieoutpost.ui;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.gamelogic.bubbles.Attachable;
import com.dralevia.zombieoutpost.game.gamelogic.orders.Order;
import com.dralevia.zombieoutpost.game.gamelogic.orders.OrderState;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.localization.GameFont;

public class OrderBubble extends Table implements Attachable {

    /**
     * Static counter; each construction takes the next value as its id.
     */
    public static int idTracker = 0;

    /**
     * One cell of the bubble: an icon on a bubble background, with a dark circle count badge over
     * it.
     */
    static class OrderBubbleItem extends Table {

        private Image icon;

        private final Table countTable;
        private final Label countLabel;

        OrderBubbleItem() {
            setBackground(Resources.getDrawable("ui-bubble"));
            this.icon = new Image(API.get(Resources.class).obtainDrawable("ui-ads-icon"));
            icon.setScaling(Scaling.fit);

            top();

            // The fixed icon size and top padding, together with the background, set the item's
            // size once pack() runs; offset() relies on that size.
            add(icon).size(97f, 97f).padTop(20f);

            countTable = new Table();
            float size = 75f;
            countTable.setSize(size, size);
            Drawable circle = Resources.getDrawable("ui-white-circle", ColorLibrary.DARK_GRAY.getColor());
            countTable.setBackground(circle);

            countLabel = Labels.make(GameFont.BOLD_28);

            countTable.center();
            countTable.add(countLabel);
            // The badge is added as a plain child rather than a table cell, so it keeps this fixed
            // position and does not change the item's packed size.
            countTable.setPosition(75f, 40f);

            addActor(countTable);

            pack();

            setTouchable(Touchable.disabled);
            icon.setTouchable(Touchable.disabled);
        }

        /**
         * Looks up the icon for the slot name in the current level data. In ASM levels the count
         * badge is hidden, so only the icon shows.
         */
        public void setForSlot(String slotName, int count) {
            String slotIconByName = API.get(GameData.class).getCurrentLevelData().getSlotIconByName(slotName);

            boolean asm = API.get(GameData.class).getCurrentLevelData().isAsm();

            if (asm) {
                icon.setDrawable(API.get(Resources.class).obtainDrawable(slotIconByName));
            } else {
                icon.setDrawable(API.get(Resources.class).obtainDrawable("" + slotIconByName));
            }

            if (asm) {
                countTable.setVisible(false);
            } else {
                countTable.setVisible(true);
            }

            countLabel.setText(count);
        }

    }

    private Person person;

    private OrderState orderState;

    private Vector2 tmp = new Vector2();

    /**
     * Four items are created once and reused on each rebuild, one per distinct order name.
     */
    private Array<OrderBubbleItem> orderBubbleItemArray = new Array<>();

    /**
     * Maps order name to the number of undelivered orders with that name, rebuilt on each data
     * update.
     */
    private ObjectIntMap<String> orderMapBucket = new ObjectIntMap<>();

    private Vector2 temp = new Vector2();

    public int id;

    public OrderBubble() {
        id = idTracker++;
        // preparing items
        for (int i = 0; i < 4; i++) {
            OrderBubbleItem orderBubbleItem = new OrderBubbleItem();

            orderBubbleItemArray.add(orderBubbleItem);
        }
    }

    /**
     * Counts the orders still to deliver by name, then shows one prepared item per name. For
     * example, orders ammo, ammo, food give ammo=2 and food=1, so two items are shown. Items take
     * slots in the map's iteration order, so their placement may differ between rebuilds.
     */
    private void buildFromData() {
        // categorising every order by the name
        orderMapBucket.clear();
        for (Order order : orderState.getOrdersLeftToBeDelivered()) {
            // The key is added with 0 when first seen, then incremented by 1.
            orderMapBucket.getAndIncrement(order.getName(), 0, 1);
        }

        // Removes every item first, so names no longer pending drop out of the bubble.
        clearChildren();

        int index = 0;
        for (ObjectIntMap.Entry<String> entry : orderMapBucket) {
            String slotName = entry.key;
            int count = entry.value;

            OrderBubbleItem orderBubbleItem = orderBubbleItemArray.get(index);
            orderBubbleItem.setForSlot(slotName, count);

            offset(index, temp);

            orderBubbleItem.setPosition(temp.x, temp.y);

            addActor(orderBubbleItem);

            index++;
        }
    }

    public void setOrderData(OrderState orderState) {
        this.orderState = orderState;
        buildFromData();
    }

    /**
     * Places item i in a 2x2 grid that grows left and up from the bubble origin. With an item 120
     * wide and 150 high, slot 1 is at (-120,0), slot 2 at (-120,150) and slot 3 at (0,150). Any
     * other index leaves out unchanged.
     */
    private void offset(int i, Vector2 out) {
        OrderBubbleItem orderBubbleItem = orderBubbleItemArray.get(i);

        if (i == 0) {
            out.set(0f, 0f);
            return;
        }

        if (i == 1) {
            out.set(-orderBubbleItem.getWidth(), 0f);
            return;
        }

        if (i == 2) {
            out.set(-orderBubbleItem.getWidth(), orderBubbleItem.getHeight());
            return;
        }

        if (i == 3) {
            out.set(0f, orderBubbleItem.getHeight());
        }

    }

    /**
     * Setting the person turns on position tracking in act(). The pop-in animation runs on all
     * four prepared items, whether or not they are currently shown.
     */
    @Override
    public void attachPerson(Person person) {
        this.person = person;

        GameUI.get().getTradeLowOverlay().addActor(this);

        for (OrderBubbleItem orderBubbleItem : orderBubbleItemArray) {
            animateBubble(orderBubbleItem);
        }
    }

    private void animateBubble(OrderBubbleItem orderBubbleItem) {
        // Starts fully transparent at 70% scale, with the origin at the bottom so the item grows
        // upward. Transform must be on for the scale to be drawn, and it is switched off once the
        // animation ends.
        orderBubbleItem.clearActions();
        orderBubbleItem.getColor().a = 0f;
        orderBubbleItem.setTransform(true);
        orderBubbleItem.setScale(0.7f);
        orderBubbleItem.setOrigin(Align.bottom);


        orderBubbleItem.addAction(sequence(parallel(CustomActions.fadeIn(0.2f, Interpolation.pow2), Actions.scaleTo(1f, 1f, 0.2f, Interpolation.swingOut)),
                Actions.run(() -> orderBubbleItem.setTransform(false))));
    }

    private void hideAnimateBubble(OrderBubbleItem orderBubbleItem) {
        orderBubbleItem.clearActions();
        orderBubbleItem.setTransform(true);
        orderBubbleItem.setScale(1f);
        orderBubbleItem.setOrigin(Align.bottom);

        // Fades and shrinks the item to zero over 0.2 s, then turns transform off again.
        orderBubbleItem.addAction(sequence(parallel(CustomActions.fadeOut(0.2f, Interpolation.pow2), Actions.scaleTo(0f, 0f, 0.2f)), Actions.run(() -> orderBubbleItem.setTransform(false))));
    }

    @Override
    public void removeAttachable() {
        for (OrderBubbleItem orderBubbleItem : orderBubbleItemArray) {
            hideAnimateBubble(orderBubbleItem);
        }

        // The delay matches the 0.2 s hide animation, so the items finish shrinking before the
        // bubble leaves the stage.
        addAction(Actions.sequence(Actions.delay(0.2f), Actions.run(this::remove)));
    }

    @Override
    public void updateData() {
        buildFromData();
    }

    /**
     * Hides every item, keeps it hidden for 1.5 s and pops it back in: about 1.9 s in all.
     */
    @Override
    public void quickHide() {
        for (OrderBubbleItem orderBubbleItem : orderBubbleItemArray) {
            orderBubbleItem.clearActions();
            orderBubbleItem.setTransform(true);
            orderBubbleItem.setScale(1f);
            orderBubbleItem.setOrigin(Align.bottom);

            orderBubbleItem.addAction(
                    sequence(parallel(CustomActions.fadeOut(0.2f, Interpolation.pow2), Actions.scaleTo(0f, 0f, 0.2f))
                            , Actions.delay(1.5f)
                            , parallel(CustomActions.fadeIn(0.2f, Interpolation.pow2), Actions.scaleTo(1f, 1f, 0.2f, Interpolation.swingOut)),
                            Actions.run(() -> orderBubbleItem.setTransform(false))));
        }
    }

    @Override
    public boolean remove() {
        // The bubble returns to the pool, and clearing person stops act() from moving it.
        Pools.get(OrderBubble.class).free(this);

        person = null;

        return super.remove();
    }

    /**
     * Each frame the bubble is placed slightly left of and above the person, in game units, then
     * converted to UI coordinates.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        if (person == null) {
            return;
        }

        float personX = person.getX();
        float personY = person.getY();

        float offY = 0.8f;
        float offX = -0.2f;

        tmp.set(personX + offX, personY + offY);

        Vector2 uiPos = MiscUtils.gameToUI(tmp);
        setPosition(uiPos.x, uiPos.y);
    }

    /**
     * Pending actions on the bubble and on every item are dropped, so a reused bubble starts
     * without leftover fades or scales.
     */
    @Override
    public void reset() {
        super.reset();

        clearActions();

        for (OrderBubbleItem orderBubbleItem : orderBubbleItemArray) {
            orderBubbleItem.clearActions();
        }
    }

}
