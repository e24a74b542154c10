/*
 * Reads one story step from XML: its routine trigger, the survivors taking part, optional rewards,
 * camera height, the slot and level it unlocks, and the orders it asks for. Survivors and items
 * are collected recursively, so they may sit at any depth under the element.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.RewardPayload;

public class StoryData {
    private final RoutineTriggerData data;
    private Array<String> customers = new Array<>();
    private RewardPayload rewardPayload;

    private Array<OrderConfig> orderConfigs = new Array<>();

    private float cameraY;
    private String unlockSlot;
    private int unlockLevel;

    public RoutineTriggerData getData() {
        return data;
    }

    public StoryData(XmlReader.Element element) {
        XmlReader.Element triggerNode = element.getChildByName("routine");

        data = new RoutineTriggerData(triggerNode);

        // Finds survivor nodes at any nesting depth, and the customers list keeps them in the
        // order they were found.
        Array<XmlReader.Element> survivors = element.getChildrenByNameRecursively("survivor");

        for (XmlReader.Element survivor : survivors) {
            customers.add(survivor.getText());
        }

        XmlReader.Element rewardsNode = element.getChildByName("rewards");

        // rewards is optional, so getRewardPayload returns null for a story without it.
        if(rewardsNode != null) {
            rewardPayload = new RewardPayload(rewardsNode);
        }

        // cameraY, unlock-slot and unlock-level are required; if one of these nodes is missing,
        // the getText call on null throws.
        XmlReader.Element cameraNode = element.getChildByName("cameraY");
        cameraY = Float.parseFloat(cameraNode.getText());
        XmlReader.Element unlockSlotNode = element.getChildByName("unlock-slot");
        unlockSlot = unlockSlotNode.getText();

        XmlReader.Element unlockLevelNode = element.getChildByName("unlock-level");
        unlockLevel = Integer.parseInt(unlockLevelNode.getText());

        Array<XmlReader.Element> items = element.getChildrenByNameRecursively("item");
        for (XmlReader.Element item : items) {
            OrderConfig orderConfig = new OrderConfig();
            orderConfig.setOrder(item.getText());
            // getIntAttribute without a default throws when amount is missing, so every item must
            // carry it. For example, <item amount="3">soup</item> gives order soup with amount 3.
            orderConfig.setAmount(item.getIntAttribute("amount"));

            orderConfigs.add(orderConfig);
        }
    }

    public Array<String> getCustomers() {
        return customers;
    }

    public RewardPayload getRewardPayload() {
        return rewardPayload;
    }

    public float getCameraY() {
        return cameraY;
    }

    public String getUnlockSlot() {
        return unlockSlot;
    }

    public int getUnlockLevel() {
        return unlockLevel;
    }

    public Array<OrderConfig> getOrderConfigs() {
        return orderConfigs;
    }

    public static class OrderConfig {
        String order;
        int amount;

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        public String getOrder() {
            return order;
        }

        public int getAmount() {
            return amount;
        }
    }
}
