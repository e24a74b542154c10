package com.lorbenia.talos.runtime.scene.render;

import com.badlogic.gdx.utils.Array;
import com.lorbenia.talos.runtime.scene.GameObject;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): the objects one render pass
 * draws, in drawing order, rebuilt by the GameObjectRenderer each pass.
 */
public class RenderState {
	public final Array<GameObject> list = new Array<>();
}
