/*
 * Parses a sandwich offer from XML into rotations, each an ordered list of steps whose type
 * decides how the step is paid for. FREE steps get a zero HC cost, AD steps an RW cost with a
 * numbered sku, and INAPP steps an IAP cost with a sku read from the step node. Steps marked
 * selectable all share the one payload read from the selectionRewards node, while the others read
 * their own payload from their step node. All parsing happens in the constructor; afterwards the
 * object only hands out what it built.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;

public class SandwichOfferGameData {
    public enum Type {
        FREE,
        AD,
        INAPP
    }

    /**
     * Non-static inner class, so a step exists only with an enclosing offer; the enclosing
     * constructor fills its fields directly and the getters expose them read-only.
     */
    public class Step {
        private Type type;
        private boolean isFree;
        private int fightCount;
        private String sku;
        private boolean isSelectable;
        private RewardPayload rewardPayload;
        private Cost cost;

        public Type getType() {
            return type;
        }

        public boolean isFree() {
            return isFree;
        }

        public String getSku() {
            return sku;
        }

        public int getFightCount() {
            return fightCount;
        }

        public RewardPayload getRewardPayload() {
            return rewardPayload;
        }

        public boolean isSelectable() {
            return isSelectable;
        }

        public Cost getCost() {
            return cost;
        }
    }
    private Array<Array<Step>> rotationSteps = new Array<>();

    private final RewardPayload selectableRewards;

    public SandwichOfferGameData(XmlReader.Element element) {

        Array<XmlReader.Element> rotations = element.getChildByName("rotations").getChildrenByName("rotation");
        XmlReader.Element selectionRewardNode = element.getChildByName("selectionRewards");

        selectableRewards = new RewardPayload(selectionRewardNode);

        for (XmlReader.Element rotation : rotations) {
            Array<Step> steps = new Array<>();

            Array<XmlReader.Element> stepsNodes = rotation.getChildrenByName("step");

            // Restarts at 1 for each rotation, so AD skus are numbered by position among that
            // rotation's AD steps: the second AD step of any rotation gets rw_sandwich_offer_2.
            int adIndex = 1;
            for (XmlReader.Element stepNode : stepsNodes) {
                Step step = new Step();

                step.isSelectable = stepNode.getBoolean("selectable", false);
                // valueOf needs the exact enum name, such as AD; any other text, including a
                // missing type, throws.
                step.type = Type.valueOf(stepNode.get("type"));

                switch (step.type) {
                    case FREE:
                        // FREE steps must carry a points value, since getInt without a default
                        // throws when it is absent.
                        step.fightCount = stepNode.getInt("points");
                        step.cost = Cost.make(Currency.HC, BigNumber.ZERO);
                        step.cost.setSku("sandwich_offer");
                        step.cost.setFree(true);
                        break;
                    case AD:
                        step.isFree = true;
                        step.cost = Cost.make(Currency.RW, 0);
                        step.cost.setSku("rw_sandwich_offer_"+ adIndex);
                        adIndex++;
                        break;
                    case INAPP:
                        step.sku = stepNode.get("sku", "com.dralevia.zombieoutpost.sandwichoffer");
                        step.cost = Cost.make(Currency.IAP, 0);
                        step.cost.setSku(step.sku);
                        break;
                }

                // Selectable steps all reference the same shared payload instance, so a change to
                // it shows on every such step.
                if(step.isSelectable) {
                    step.rewardPayload = selectableRewards;
                } else {
                    step.rewardPayload = new RewardPayload(stepNode);
                }


                steps.add(step);
            }

            rotationSteps.add(steps);

        }
    }

    public Array<Array<Step>> getRotationSteps() {
        return rotationSteps;
    }

    /**
     * Reads only the first rotation, so it relies on all rotations having the same length; with no
     * rotations get(0) throws.
     */
    public int getStepsCount() {
        return rotationSteps.get(0).size;
    }

    /**
     * Indexes the shared selection reward list by multi, so valid values run from 0 to the list
     * size minus one.
     */
    public ARewardPayload getSelectableReward(int multi) {

        ARewardPayload aRewardPayload = selectableRewards.getRewards().get(multi);

        return aRewardPayload;
    }
}
