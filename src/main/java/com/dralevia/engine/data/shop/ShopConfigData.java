/*
 * Accepts a shop config element but reads nothing from it and holds no state.
 */
package com.dralevia.engine.data.shop;

import com.badlogic.gdx.utils.XmlReader;

public class ShopConfigData {


    public ShopConfigData(XmlReader.Element element) {

    }

}
