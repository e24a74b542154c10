/*
 * Wraps a leaderboard Pedestal as a UIX XML element. Its widget and background element classes are
 * chosen by tag attributes and built through pooled scene constructors. initFromXML must run
 * before act, because act writes into the pedestal it creates.
 */
package com.dralevia.zombieoutpost.ui.uixscene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.data.leaderboard.LeaderboardDataGenerator;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.Pedestal;

public class UIXPedestal extends UIXTable {

    public Pedestal pedestal;

    @Override
    public void act(float delta) {
        super.act(delta);
        // Pressing R fills the pedestal with dummy data
        if (Gdx.input.isKeyJustPressed(Input.Keys.R) && !GameUI.get().isKeyboardFocused()) {
            // Places are numbered from 1 in the generator's order, each given a score of "100k".
            int i = 1;
            for (Object createdData : LeaderboardDataGenerator.createPedestalDummyData()) {
                pedestal.setData(i, BigNumber.make("100k"), (PlayerGeneralData) createdData);
                i++;
            }
        }
    }

    @Override
    public void initFromXML(UIXScene container, XmlReader.Element xml) throws UIXException {
        super.initFromXML(container, xml);
        try {
            // The defaults are used when these attributes are missing; each names an XML template
            // or a registered tag.
            String pedestalWidgetTag = xml.getAttribute("pedestalWidget", "pedestalWidget");
            String pedestalBackgroundTag = xml.getAttribute("pedestalBackground", "pedestalBackground");

            UIXScene uixScene = view().getSceneRef();
            UIXLeaderboardWidgetConstructor defaultPedestalWidgetConstructor = new UIXLeaderboardWidgetConstructor(uixScene, pedestalWidgetTag);
            UIXLeaderboardWidgetConstructor defaultPedestalBackgroundConstructor = new UIXLeaderboardWidgetConstructor(uixScene, pedestalBackgroundTag);

            Pedestal.PedestalConfig pedestalConfig = new Pedestal.PedestalConfig();
            pedestalConfig.loadFromXml(xml);

            this.pedestal = new Pedestal(pedestalConfig, defaultPedestalWidgetConstructor, defaultPedestalBackgroundConstructor);
            // Negative padding equal to this table's own padding lets the pedestal grow to the
            // table's full bounds.
            add(pedestal).pad(-getPadTop(), -getPadLeft(), -getPadBottom(), -getPadRight()).grow();

        } catch (ClassCastException classCastException) {
            String msg = "Error loading widget classes from XML: ";
            throw new UIXException(msg, classCastException);
        }
    }
}
