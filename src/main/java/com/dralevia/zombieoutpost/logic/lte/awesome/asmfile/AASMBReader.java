/*
 * Base for balance-file readers. read takes the editor root, finds its balance child and fills the
 * shared ASMLteBalance through nine abstract steps in a fixed order. Subclasses supply the parsing
 * for each format by overriding those steps.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.asmfile;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteBalance;

public abstract class AASMBReader {

    /**
     * Every step writes into this one instance.
     */
    protected final ASMLteBalance balance;

    public AASMBReader (ASMLteBalance balance) {
        this.balance = balance;
    }

    public void read (XmlReader.Element editorBalanceRoot) {
        XmlReader.Element balanceRoot = editorBalanceRoot.getChildByName("balance");

        readManagers(balanceRoot);
        readVariables(balanceRoot);
        readStages(balanceRoot);
        readOffers(balanceRoot);
        readChests(balanceRoot);
        // Custom quest rewards must be read before quests, because readQuests looks them up from
        // the balance.
        readCustomQuestsReward(balanceRoot);
        readQuests(balanceRoot);
        readBoost(balanceRoot);
        readScavenger(balanceRoot);
    }

    protected abstract void readBoost (XmlReader.Element balanceRoot);
    protected abstract void readChests (XmlReader.Element xmlReader);

    protected abstract void readCustomQuestsReward (XmlReader.Element xmlReader);

    protected abstract void readManagers (XmlReader.Element xmlReader);

    protected abstract void readOffers (XmlReader.Element xmlReader);

    protected abstract void readQuests (XmlReader.Element xmlReader);

    protected abstract void readScavenger (XmlReader.Element xmlReader);

    protected abstract void readStages (XmlReader.Element xmlReader);

    protected abstract void readVariables (XmlReader.Element xmlReader);
}
