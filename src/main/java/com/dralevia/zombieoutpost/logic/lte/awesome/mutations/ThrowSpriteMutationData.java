/*
 * Reads an x/y offset from the "throwSprite" child of the given element into a vector; Lombok's
 * @Data adds the accessors.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.mutations;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.XmlReader;
import lombok.Data;

@Data
public class ThrowSpriteMutationData {
    Vector2 offset = new Vector2();

    public ThrowSpriteMutationData(XmlReader.Element throwSpriteEl) {
        // The child must exist, or the attribute reads below fail on null; missing offset
        // attributes default to 0.
        XmlReader.Element camera = throwSpriteEl.getChildByName("throwSprite");

        float vectorX = camera.getFloatAttribute("offsetX", 0);
        float vectorY = camera.getFloatAttribute("offsetY", 0);

        offset.set(vectorX,vectorY);

    }
}
