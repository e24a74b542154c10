/*
 * Supplies drawables by route and tint, Spine skeletons by route, and a skeleton renderer to UIX
 * scenes.
 */
package com.dralevia.engine.sceneuix;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.esotericsoftware.spine.CustomSkeletonRenderer;
import com.esotericsoftware.spine.Skeleton;

public interface UIXResourceProvider {

    Drawable getDrawable(String route, Color color);

    Skeleton getSkeleton(String route);

    CustomSkeletonRenderer getSkeletonRenderer();

}
