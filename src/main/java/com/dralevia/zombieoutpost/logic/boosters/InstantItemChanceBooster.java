/*
 * Adds an instant item chance to the boost reporter, filtered by optional worker and item tag
 * lists from the perk XML. A missing list means no filter on that axis. execute picks the
 * parameter key from four cases: global, per item, per worker, or per worker-item pair. Nothing is
 * added in the ASM state.
 */
package com.dralevia.zombieoutpost.logic.boosters;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.GameParams;

public class InstantItemChanceBooster extends AWorkerBooster {
    private String[] workers;
    private boolean allItems;
    private String[] items;

    @Override
    public void loadFromPerkXml(XmlReader.Element xml) {
        super.loadFromPerkXml(xml);

        // parse tags
        workers = parseCsv(xml, "workerTags");
        // A null result from parseCsv is read as no worker filter; allWorkers is the inherited
        // flag from AWorkerBooster.
        if(workers == null) {
            allWorkers = true;
        }
        items = parseCsv(xml, "itemTags");
        if(items == null) {
            allItems = true;
        }
    }

    @Override
    public CharSequence getDescription() {
        return super.getDescription();
    }

    @Override
    public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {
        if (Navigation.currentState() == Navigation.NavigationState.ASM) return;

        // The level value is a percent turned into a fraction, so 15 becomes 0.15, and it is added
        // to the parameter rather than multiplied.
        float boostValue = valueFromInjectedLiveBoosterLevel(owner) / 100f;
        if(allWorkers) {
            if(allItems) {
                reporter.addValue(GameParams.INSTANT_ITEM_CHANCE.get(), boostValue);
            } else {
                for (String item : items) {
                    reporter.addValue(GameParams.INSTANT_ITEM_CHANCE.get(item), boostValue);
                }
            }
        } else {
            // With workers {a, b} and items {x, y}, four values are added, one for each
            // two-dependency key.
            for (String worker : workers) {
                if(allItems) {
                    reporter.addValue(GameParams.INSTANT_ITEM_CHANCE.get(worker), boostValue);
                } else {
                    for (String item : items) {
                        String key = BoosterManager.BOOSTER_KEY_DEP_UTIL.getTwoDepKey(worker, item);
                        reporter.addValue(GameParams.INSTANT_ITEM_CHANCE.get(key), boostValue);
                    }
                }
            }
        }
    }
}
