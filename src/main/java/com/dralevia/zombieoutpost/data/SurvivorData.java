/*
 * Reads a survivor's name, optional prefab, asm flag and comma-separated skin list from an XML
 * element.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

public class SurvivorData {
    protected String name;
    protected String prefab;

    protected Array<String> skins;
    private boolean asm;

    public String getName () {
        return name;
    }

    public Array<String> getSkins () {
        return skins;
    }

    public String getPrefab() {
        return prefab;
    }

    public boolean isAsm() {
        return asm;
    }

    public void setAsm(boolean asm) {
        this.asm = asm;
    }

    public SurvivorData (XmlReader.Element nameNode) {
        this.name = nameNode.getText();

        // Both attributes are optional, and prefab stays null when its attribute is absent.
        String skinAttribute = nameNode.getAttribute("skin", null);
        String prefabAttribute = nameNode.getAttribute("prefab", null);

        this.prefab = prefabAttribute;

        asm = nameNode.getBooleanAttribute("asm", false);


        // skins is never null. It is empty without a skin attribute, and "red, blue" gives [red,
        // blue] after trimming.
        skins = new Array<>();
        if (skinAttribute != null) {
            String[] split = skinAttribute.split(",");

            for (String v : split) {
                skins.add(v.trim());
            }
        }

    }
}
