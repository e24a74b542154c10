/*
 * Image element configured from XML attributes: color, position, size, drawable source, origin,
 * scale, rotation, touchability and scaling mode. The attributes are applied in a fixed order so
 * later ones can rely on earlier ones: the color is known before the drawable is fetched, explicit
 * sizes win over the drawable's minimum size, and the origin is computed from the final size. The
 * default color, source and scaling are kept for later reads through the getters.
 */
package com.dralevia.engine.sceneuix.elements;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.sceneuix.UIXElement;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;

public class UIXImage extends Image implements UIXElement<UIXImage> {

    /**
     * Shared name-to-Scaling table, filled by the first constructed instance and reused by all
     * later ones.
     */
    public static ObjectMap<String, Scaling> scalingLookup;

    private Scaling defaultScaling;
    private String defaultSrc;

    public Color getDefualtColor() {
        return defualtColor;
    }

    /**
     * White unless a color attribute is given; it is also passed when fetching the drawable, so
     * the source is looked up with this tint.
     */
    private Color defualtColor;

    public String getDefaultSrc() {
        return defaultSrc;
    }

    public Scaling getDefaultScaling() {
        return defaultScaling;
    }

    public UIXImage () {
        if (scalingLookup == null) {
            scalingLookup = new ObjectMap<>();
            scalingLookup.put("fit", Scaling.fit);
            scalingLookup.put("contain", Scaling.contain);
            scalingLookup.put("fill", Scaling.fill);
            scalingLookup.put("stretch", Scaling.stretch);
            scalingLookup.put("none", Scaling.none);
            scalingLookup.put("fillX", Scaling.fillX);
            scalingLookup.put("fillY", Scaling.fillY);
            scalingLookup.put("stretchX", Scaling.stretchX);
            scalingLookup.put("stretchY", Scaling.stretchY);
        }
    }

    @Override
    public void initFromXML(UIXScene scene, XmlReader.Element element) throws UIXException {
        boolean hasWidthSet = false;
        boolean hasHeightSet = false;

        // init color
        defualtColor = Color.WHITE;

        if (element.hasAttribute("color")) {
            String colorString = element.getAttribute("color");
            defualtColor = scene.getColorFromString(colorString);
        }

        if (element.hasAttribute("position")) {
            String position = element.getAttribute("position");
            // Expects "x,y", e.g. "10, 20" places the image at 10, 20.
            String[] split = position.split(",");

            float x = Float.parseFloat(split[0].trim());
            float y = Float.parseFloat(split[1].trim());
            setPosition(x, y);
        }

        if (element.hasAttribute("fillParent")) {
            setFillParent(element.getBooleanAttribute("fillParent"));
        }


        // init size
        if (element.hasAttribute("width")) {
            String width = element.getAttribute("width", "0");
            setWidth(Float.parseFloat(width.trim()));
            hasWidthSet = true;
        }
        if (element.hasAttribute("height")) {
            String height = element.getAttribute("height", "0");
            setHeight(Float.parseFloat(height.trim()));
            hasHeightSet = true;
        }
        // Read after width and height, so it overrides them; "32" gives 32 by 32 and "32,16" gives
        // 32 by 16.
        if (element.hasAttribute("size")) {
            String size = element.getAttribute("size", "0,0");
            String[] split = size.split(",");
            if (split.length == 1) {
                // same value for width and height
                float value = Float.parseFloat(split[0].trim());
                setSize(value, value);
            } else if (split.length == 2) {
                // both values
                setSize(Float.parseFloat(split[0].trim()), Float.parseFloat(split[1].trim()));
            }
            hasHeightSet = true;
            hasWidthSet = true;
        }

        if (element.hasAttribute("src")) {
            defaultSrc = element.getAttribute("src");
            // An empty src leaves the drawable unset; otherwise any side not set explicitly takes
            // the drawable's minimum size, e.g. width="100" with a 64 by 48 drawable ends as 100
            // by 48.
            if (!defaultSrc.isEmpty()) {
                setDrawable(scene.getResourceProvider().getDrawable(defaultSrc, defualtColor));
                Drawable drawable = getDrawable();
                if (!hasWidthSet) setWidth(drawable.getMinWidth());
                if (!hasHeightSet) setHeight(drawable.getMinHeight());
            }
        }

        // Setting the origin from an alignment uses the current width and height, which is why it
        // comes after sizing; an unrecognised name falls back to centre.
        if (element.hasAttribute("origin")) {
            String origin = element.getAttribute("origin", "0").trim();
            int align = UIXScene.alignLookup.get(origin, Align.center);
            setOrigin(align);
        }

        if (element.hasAttribute("scaleX")) {
            setScaleX(element.getFloatAttribute("scaleX"));
        }
        if (element.hasAttribute("scaleY")) {
            setScaleY(element.getFloatAttribute("scaleY"));
        }
        // Read after scaleX and scaleY, so it overrides them; "2" scales both axes by 2.
        if (element.hasAttribute("scale")) {
            String scale = element.getAttribute("scale", "0,0");
            String[] split = scale.split(",");
            if (split.length == 1) {
                // same value for both axes
                float value = Float.parseFloat(split[0].trim());
                setScale(value);
            } else if (split.length == 2) {
                // both values
                setScale(Float.parseFloat(split[0].trim()), Float.parseFloat(split[1].trim()));
            }
        }

        if (element.hasAttribute("rotation")) {
            setRotation(element.getFloatAttribute("rotation"));
        }

        if (element.hasAttribute("touchable")) {
            // The value must match a Touchable constant name exactly, such as "disabled" or
            // "childrenOnly".
            setTouchable(Touchable.valueOf(element.getAttribute("touchable")));
        }

        // A missing attribute means fit.
        defaultScaling = scalingLookup.get(element.getAttribute("scaling", "fit"));
        setScaling(defaultScaling);
    }

    @Override
    public UIXImage view() {
        return this;
    }
}
