/*
 * Extends the first reader with two extras read during the variables step: an inline offer color,
 * and renovation station data from an optional renovate element on the balance root. Every other
 * section, including read itself, behaves as in the parent.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.asmfile;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteBalance;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ASMStationData;

public class BReaderV2 extends BReaderV1 {

    public BReaderV2(ASMLteBalance balance) {
        super(balance);
    }

    @Override
    public void read(XmlReader.Element xmlReader) {
        super.read(xmlReader);
    }

    @Override
    protected void readVariables(XmlReader.Element xmlReader) {
        XmlReader.Element variables = xmlReader.getChildByName("variables");
        readStarLevelRelated(variables);
        readProfit(variables);
        readCost(variables);
        readOther(variables);
        readUCCosts(variables);

        // Falls back to golden when variables has no inlineOfferColor value.
        String inlineOfferColor = variables.get("inlineOfferColor", "golden");
        balance.setInlineOfferColorID(inlineOfferColor);

        // renovate is looked up on the balance root, not inside variables; without it the station
        // data is never set.
        if (xmlReader.hasChild("renovate")) {
            XmlReader.Element renovationStation = xmlReader.getChildByName("renovate");
            readRenovationData(renovationStation);
        }
    }

    protected void readRenovationData (XmlReader.Element renovationRoot) {
        Array<ASMStationData> stationData = new Array<>();

        if (renovationRoot.hasChild("station")) {
            Array<XmlReader.Element> stations = renovationRoot.getChildrenByName("station");
            // Each station receives its zero-based position among the station elements, in
            // document order.
            int index = 0;
            for (XmlReader.Element station : stations) {
                ASMStationData stationObject = new ASMStationData(index, station);
                stationData.add(stationObject);
                index++;
            }
        }

        balance.setStationsData(stationData);
    }

}
