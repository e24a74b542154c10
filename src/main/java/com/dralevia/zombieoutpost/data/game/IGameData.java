/*
 * Contract for game data that fills itself from a parsed XML element.
 */
package com.dralevia.zombieoutpost.data.game;

import com.badlogic.gdx.utils.XmlReader;

public interface IGameData {
    void load (XmlReader.Element xml);
}
