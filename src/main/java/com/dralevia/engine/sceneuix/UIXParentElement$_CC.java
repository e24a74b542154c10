/*
 * Static helper that looks up a child by id, ignoring the requested type.
 */
package com.dralevia.engine.sceneuix;

public final class UIXParentElement$_CC {
    public static UIXElement $default$get(UIXParentElement _this, String id, Class type) {
        return _this.get(id);
    }

}
