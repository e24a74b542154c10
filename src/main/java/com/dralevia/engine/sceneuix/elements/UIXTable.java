/*
 * Builds a scene2d table from an XML element. initFromXML first stores the scene, then fills the
 * table with child elements, then applies the table's own attributes through the static
 * TABLE_ATTRIBUTE_READERS_MAP. Children come either from each "tr" row or straight from the
 * element's children. Each child is created by the scene and placed in a cell configured through
 * CELL_ATTRIBUTE_READERS_MAP, or added as a free actor when it is absolute. Every child is
 * registered by id in childrenMap, which also takes in the ids of nested parent elements.
 * Requested z-indexes are gathered in zIndexMap and applied only after all children are added.
 */
package com.dralevia.engine.sceneuix.elements;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.sceneuix.UIXElement;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXParentElement;
import com.dralevia.engine.sceneuix.UIXScene;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UIXTable extends Table implements UIXParentElement<UIXTable> {

    // covers all cell populations across all uixtable elements
    public static final ObjectMap<String, CellAttributeReader> CELL_ATTRIBUTE_READERS_MAP = new ObjectMap<>();
    static {
        // define all of the cell attribute reading logic
        CELL_ATTRIBUTE_READERS_MAP.put("pad", (cell, scene, attributeValue) -> {
            // One value pads all sides; two values are vertical,horizontal, so "4,8" gives top 4,
            // left 8, bottom 4, right 8 in Cell.pad's top,left,bottom,right order; four values are
            // top,left,bottom,right; any other count leaves padding unchanged.
            String[] padValues = attributeValue.split(",");
            if (padValues.length == 1) {
                cell.pad(Float.parseFloat(padValues[0].trim()));
            } else if (padValues.length == 2) {
                cell.pad(Float.parseFloat(padValues[0].trim()), Float.parseFloat(padValues[1].trim()), Float.parseFloat(padValues[0].trim()), Float.parseFloat(padValues[1].trim()));
            } else if (padValues.length == 4) {
                cell.pad(Float.parseFloat(padValues[0].trim()), Float.parseFloat(padValues[1].trim()), Float.parseFloat(padValues[2].trim()), Float.parseFloat(padValues[3].trim()));
            }
        });

        CELL_ATTRIBUTE_READERS_MAP.put("padTop", (cell, scene, attributeValue) -> cell.padTop(Float.parseFloat(attributeValue)));
        CELL_ATTRIBUTE_READERS_MAP.put("padLeft", (cell, scene, attributeValue) -> cell.padLeft(Float.parseFloat(attributeValue)));
        CELL_ATTRIBUTE_READERS_MAP.put("padRight", (cell, scene, attributeValue) -> cell.padRight(Float.parseFloat(attributeValue)));
        CELL_ATTRIBUTE_READERS_MAP.put("padBottom", (cell, scene, attributeValue) -> cell.padBottom(Float.parseFloat(attributeValue)));

        CELL_ATTRIBUTE_READERS_MAP.put("grow", (cell, scene, attributeValue) -> {
            // "x,y" also grows both ways, but tokens are compared untrimmed, so "x, y" grows only
            // along x because " y" matches neither case.
            if (attributeValue.isEmpty() || attributeValue.equals("xy")) {
                cell.grow();
            } else {
                String[] sizes = attributeValue.split(",");
                for (int i = 0; i < sizes.length; i++) {
                    if (sizes[i].equals("x")) {
                        cell.growX();
                    }
                    if (sizes[i].equals("y")) {
                        cell.growY();
                    }
                }

            }
        });

        // A single value sets both width and height, so "32" is a 32x32 cell; counts above two are
        // ignored.
        CELL_ATTRIBUTE_READERS_MAP.put("size", (cell, scene, attributeValue) -> {
            String[] sizes = attributeValue.split(",");
            if (sizes.length == 1) {
                cell.size(Float.parseFloat(sizes[0].trim()));
            } else if (sizes.length == 2) {
                cell.size(Float.parseFloat(sizes[0].trim()), Float.parseFloat(sizes[1].trim()));
            }
        });

        CELL_ATTRIBUTE_READERS_MAP.put("width", (cell, scene, attributeValue) -> cell.width(Float.parseFloat(attributeValue)));
        CELL_ATTRIBUTE_READERS_MAP.put("height", (cell, scene, attributeValue) -> cell.height(Float.parseFloat(attributeValue)));

        CELL_ATTRIBUTE_READERS_MAP.put("minHeight", (cell, scene, attributeValue) -> cell.minHeight(Float.parseFloat(attributeValue)));
        CELL_ATTRIBUTE_READERS_MAP.put("minWidth", (cell, scene, attributeValue) -> cell.minWidth(Float.parseFloat(attributeValue)));

        // An unknown alignment name falls back to Align.left instead of failing.
        CELL_ATTRIBUTE_READERS_MAP.put("align", (cell, scene, attributeValue) -> cell.align(UIXScene.alignLookup.get(attributeValue, Align.left)));

        CELL_ATTRIBUTE_READERS_MAP.put("expand", (cell, scene, attributeValue) -> {
            // Only the exact string "xy" expands both ways; otherwise each untrimmed comma token
            // "x" or "y" expands that axis.
            if (attributeValue.equals("xy")) {
                cell.expand();
                return;
            }

            String[] sizes = attributeValue.split(",");
            for (int i = 0; i < sizes.length; i++) {
                if (sizes[i].equals("x")) {
                    cell.expandX();
                }
                if (sizes[i].equals("y")) {
                    cell.expandY();
                }
            }
        });

        CELL_ATTRIBUTE_READERS_MAP.put("colspan", (cell, scene, attributeValue) -> cell.colspan(Integer.parseInt(attributeValue)));
    }

    /**
     * Maps an XML attribute name on the table element itself to the logic that applies it;
     * initSelfAttributes looks attributes up here, and a later put under the same key replaces the
     * earlier reader.
     */
    public static final ObjectMap<String, TableAttributeReader> TABLE_ATTRIBUTE_READERS_MAP;
    static {
        TABLE_ATTRIBUTE_READERS_MAP = new ObjectMap<>();
        // define all  the table attribute reading logic
        TABLE_ATTRIBUTE_READERS_MAP.put("background", (table, element, scene, attributeValue) -> {
            String skinA = attributeValue;
            // A value such as a SQUIRCLE constant name is turned into that constant's region name,
            // and valueOf throws for a name that isn't a constant; any other value is used as the
            // drawable name as it is.
            if (attributeValue.startsWith("SQUIRCLE")) {
                skinA = Squircle.valueOf(attributeValue).getRegionName();

            }
            Color defaultColor = Color.WHITE;
            Color color = defaultColor;
            // The tint comes from the sibling "color" attribute and defaults to white.
            if (element.hasAttribute("color")) {
                color = scene.getColorFromString(element.getAttribute("color"));
            }
            Drawable background =  scene.getResourceProvider().getDrawable(skinA, color);

            // When the resource provider returns no drawable, the current background stays.
            if (background != null) {

                table.setBackground(background);
            }
        });
        TABLE_ATTRIBUTE_READERS_MAP.put("innerPad", (table, element, scene, attributeValue) -> {
            String[] padValues = attributeValue.split(",");
            if (padValues.length == 1) {
                table.pad(Float.parseFloat(padValues[0].trim()));
            } else if (padValues.length == 2) {
                // Same value rules as the cell "pad" reader, but applied to the table's inner
                // padding.
                table.pad(Float.parseFloat(padValues[0].trim()), Float.parseFloat(padValues[1].trim()), Float.parseFloat(padValues[0].trim()), Float.parseFloat(padValues[1].trim()));
            } else if (padValues.length == 4) {
                table.pad(Float.parseFloat(padValues[0].trim()), Float.parseFloat(padValues[1].trim()), Float.parseFloat(padValues[2].trim()), Float.parseFloat(padValues[3].trim()));
            }
        });

        TABLE_ATTRIBUTE_READERS_MAP.put("rotation", (table, element, scene, attributeValue) -> {
            // scene2d draws a group's rotation only when transform is on, so it is enabled first.
            table.setTransform(true);
            table.setRotation(Float.parseFloat(attributeValue));
        });

        TABLE_ATTRIBUTE_READERS_MAP.put("touchable", (table, element, scene, attributeValue) -> {
            table.setTouchable(Touchable.valueOf(attributeValue));
        });

        TABLE_ATTRIBUTE_READERS_MAP.put("position", (table, element, scene, attributeValue) -> {
            String[] positions = attributeValue.split(",");
            // Needs at least two comma-separated values, or indexing positions[1] throws.
            table.setPosition(Float.parseFloat(positions[0].trim()), Float.parseFloat(positions[1].trim()));
        });


        TABLE_ATTRIBUTE_READERS_MAP.put("fillParent", (table, element, scene, attributeValue) -> {
            table.setFillParent(Boolean.parseBoolean(attributeValue));
        });

        TABLE_ATTRIBUTE_READERS_MAP.put("innerPadTop", (table, element, scene, attributeValue) -> {
            table.padTop(Float.parseFloat(attributeValue));
        });
        TABLE_ATTRIBUTE_READERS_MAP.put("innerPadLeft", (table, element, scene, attributeValue) -> {
            table.padLeft(Float.parseFloat(attributeValue));
        });
        TABLE_ATTRIBUTE_READERS_MAP.put("innerPadRight", (table, element, scene, attributeValue) -> {
            table.padRight(Float.parseFloat(attributeValue));
        });
        TABLE_ATTRIBUTE_READERS_MAP.put("innerPadBottom", (table, element, scene, attributeValue) -> {
            table.padBottom(Float.parseFloat(attributeValue));
        });

        TABLE_ATTRIBUTE_READERS_MAP.put("align", (table, element, scene, attributeValue) -> {
            table.align(UIXScene.alignLookup.get(attributeValue, Align.left));
        });
        TABLE_ATTRIBUTE_READERS_MAP.put("defaultsSpace", (table, element, scene, attributeValue) -> {
            table.defaults().space(Float.parseFloat(attributeValue));
            // Defaults only affect cells added later, and table attributes are applied after the
            // children are populated, so cells that already exist are given the spacing too.
            for (Cell c : table.getCells()) {
                c.space(Float.parseFloat(attributeValue));
            }

        });

        TABLE_ATTRIBUTE_READERS_MAP.put("onclick", (table, element, scene, attributeValue) -> {

            // Regex to match the function name, attributes, and scope
            String regex = "(\\w+)?\\.?(\\w+)\\(([^)]+)\\)";
            // For "menu.open(settings, 2)" the groups give scope "menu", function "open" and
            // params ["settings", "2"]; empty parentheses don't match, so no listener is added.
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(attributeValue);
            if (matcher.find()) {
                // Scope falls back to an empty string when the first group captured nothing.
                String scope = matcher.group(1) != null ? matcher.group(1) : ""; // Scope (optional)
                String functionName = matcher.group(2);                       // Function name
                String paramsStr = matcher.group(3);
                String[] params = paramsStr.split("\\s*,\\s*"); // split by comma and remove spaces
                table.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // The clicked table is passed as the command source, and the scope, name
                        // and params are fixed when the attribute is read.
                        scene.invokeCommand(table, scope, functionName, params);
                    }
                });
            }
        });

        TABLE_ATTRIBUTE_READERS_MAP.put("position", (table, element, scene, attributeValue) -> {
            String[] positions = attributeValue.split(",");
            table.setPosition(Float.parseFloat(positions[0].trim()), Float.parseFloat(positions[1].trim()));
        });

        TABLE_ATTRIBUTE_READERS_MAP.put("width", (table, element, scene, attributeValue) -> {
            // Reads the attribute again from the element, with "0" when it is absent, which gives
            // the same text as attributeValue.
            float width = Float.parseFloat(element.getAttribute("width", "0").trim());
            table.setWidth(width);
        });
        TABLE_ATTRIBUTE_READERS_MAP.put("height", (table, element, scene, attributeValue) -> {
            float height = Float.parseFloat(element.getAttribute("height", "0").trim());
            table.setHeight(height);
        });

        TABLE_ATTRIBUTE_READERS_MAP.put("size", (table, element, scene, attributeValue) -> {
            // One value sets a square size and two set width,height; other counts leave the size
            // unchanged.
            String sizeString = element.getAttribute("size", "0,0");
            String[] sizeSplit = sizeString.split(",");
            if (sizeSplit.length == 1) {
                float f = Float.parseFloat(sizeSplit[0].trim());
                table.setSize(f, f);
            } else if (sizeSplit.length == 2) {
                table.setSize(Float.parseFloat(sizeSplit[0].trim()), Float.parseFloat(sizeSplit[1].trim()));
            }
        });

    }

    /**
     * Single shared reference for cell population; avoids object creation during the population phase
     */
    public static class CellPopulationAttributes {
        /**
         * These fields are overwritten at the start of each populateChildren, so one instance
         * serves the whole population of one table.
         */
        public ObjectMap<String, UIXElement> childrenMap;
        public Table content;
        public UIXScene scene;
        public ObjectMap<Actor, Integer> zIndexMap;
    }

    protected UIXScene sceneRef;
    /**
     * Maps ids to elements, including the ids of nested parent elements; populateChildren doesn't
     * clear it, so ids from an earlier population stay mapped.
     */
    protected final ObjectMap<String, UIXElement> childrenMap = new ObjectMap<>();
    /**
     * Holds z-indexes requested during population, which finishedAddingChildren applies once every
     * child is in place.
     */
    protected final ObjectMap<Actor, Integer> zIndexMap = new ObjectMap<>();

    private final CellPopulationAttributes cellPopulationAttributes = new CellPopulationAttributes();

    /**
     * Returns the table that children are added to; in this class that is the table itself.
     */
    protected Table getContent() { return this; }

    @Override
    public UIXTable view() { return this; }

    public UIXTable() {}

    public UIXScene getSceneRef() {
        return sceneRef;
    }

    public void setSceneRef(UIXScene sceneRef) {
        this.sceneRef = sceneRef;
    }


    @Override
    public void initFromXML (UIXScene scene, XmlReader.Element xml) throws UIXException {
        // The scene is stored before population because children are created through it.
        this.sceneRef = scene;
        // Children go in before the table's own attributes are read, so readers such as
        // defaultsSpace can reach cells that already exist.
        populateChildren(scene, xml);
        initSelfAttributes(this, scene, xml);
    }

    /**
     * Populate the internal table with any sub-elements
     * Default implementation
     */
    public void populateChildren(UIXScene scene, XmlReader.Element xml) {
        Table content = this.getContent();

        // clear the content table before populating it from the xml descriptor
        content.clear();

        // Cleared along with the content so z-indexes from a previous population aren't applied to
        // removed actors.
        zIndexMap.clear();

        cellPopulationAttributes.content = content;
        cellPopulationAttributes.scene = scene;
        cellPopulationAttributes.childrenMap = childrenMap;
        cellPopulationAttributes.zIndexMap = zIndexMap;

        Array<XmlReader.Element> rows = xml.getChildrenByName("tr");
        if (!rows.isEmpty()) {
            // Each "tr" fills one table row and then ends it; when "tr" elements exist, other
            // direct children are not read.
            for (XmlReader.Element rowXML : rows) {
                populateCellsWithChildren(cellPopulationAttributes, rowXML);
                this.row();
            }

        } else {
            // Without rows, the element's own children are laid out, and "row" children break the
            // lines.
            populateCellsWithChildren(cellPopulationAttributes, xml);
        }

        finishedAddingChildren();
    }

    private void finishedAddingChildren () {
        // A z-index is a position in the parent's child list, so it is set only after every add,
        // since later adds would shift it.
        Iterator<ObjectMap.Entry<Actor, Integer>> it = zIndexMap.iterator();
        while (it.hasNext()) {
            ObjectMap.Entry<Actor, Integer> item = it.next();
            item.key.setZIndex(item.value);
        }
    }

    /**
     * Loop through all of this element's children and populate them w/ the appropriate attributes
     */
    public static void populateCellsWithChildren(CellPopulationAttributes cpa, XmlReader.Element xml) {
        int childLen = xml.getChildCount();
        for (int i = 0; i < childLen; i++) {
            XmlReader.Element childXML = xml.getChild(i);

            // A "row" child only starts a new table row and creates no element.
            if (childXML.getName().equals("row")) {
                cpa.content.row();

            } else {
                UIXElement elem = cpa.scene.createElement(childXML);
                // Children the scene can't turn into an element are skipped.
                if (elem != null) {
                    boolean isAbsolute = childXML.getBooleanAttribute("absolute", false);
                    if (isAbsolute) {
                        // absolute positioning such that it has to be manually managed via plain libgdx
                        cpa.content.addActor(elem.view());


                    } else  {
                        // Only cell-placed children get cell attributes and z-index handling;
                        // absolute ones skip both.
                        Cell<Actor> cell = cpa.content.add(elem.view());
                        // table has been supplied attributes; configure the cell with them
                        configureCell(cell, childXML, cpa.scene);
                        configureZIndex(elem.view(), childXML, cpa.zIndexMap);
                    }

                    // children may be UIXParents and subs, but if so, the table will manage it
                    registerElement(elem, childXML, cpa.childrenMap);

                }
            }



        }
    }

    // registation function reusable across all elements that register children elements
    public static void registerElement (UIXElement elem, XmlReader.Element xml, ObjectMap<String, UIXElement> children) {
        // Registers the element's own id after copying in its nested children, so on a clash its
        // own id wins, and later registrations overwrite earlier ones.
        if (elem == null) { return; }
        if (elem instanceof UIXParentElement) {
            // if the child element is a parent type, we have to take their entire pile of children
            ((UIXParentElement)elem).reportChildren(children);
        }

        if (xml.hasAttribute("id")) {
            // if there's an ID then we can target this element by name
            children.put(xml.getAttribute("id"), elem);
        }
    }

    /**
     * Utility function to configure a cell element based on XML attributes
     */
    public static void configureCell(Cell<Actor> cell, XmlReader.Element xml, UIXScene scene) {
        ObjectMap<String, String> attrMap = xml.getAttributes();
        // An element with no attributes leaves the cell as add() made it.
        if (attrMap == null) { return; }

        // using an iterator to avoid creating another ObjectMap.Keys<String>
        // try not to do this too much; dont need to be creating garbage all over the place
        Iterator<ObjectMap.Entry<String, String>> it = attrMap.iterator();

        // ObjectMap iteration order isn't declaration order, so overlapping attributes such as
        // "pad" and "padTop" apply in no fixed order.
        while(it.hasNext()) {
            ObjectMap.Entry<String, String> entry = it.next();
            String attributeName = entry.key;
            String attributeValue = entry.value;

            if(CELL_ATTRIBUTE_READERS_MAP.containsKey(attributeName)) {
                CELL_ATTRIBUTE_READERS_MAP.get(attributeName).process(cell, scene, attributeValue);
            }
        }
    }

    public static void configureZIndex (Actor actor, XmlReader.Element xml, ObjectMap<Actor, Integer> zIndexMap) {
        if (xml.hasAttribute("zIndex")) {
            // Reached only when "zIndex" is present, so the default of 0 is never used for a
            // missing attribute.
            int zIndex = xml.getIntAttribute("zIndex", 0);
            zIndexMap.put(actor, zIndex);
        }
    }

    /**
     * Return a reference to a child based on its id attribute.
     * BEWARE OF NULL CASTING
     */
    @Override
    public <P extends UIXElement> P get(String id) {
        // Returns null for an unknown id; the cast is unchecked, so asking for the wrong type
        // fails at the caller's assignment.
        return (P) childrenMap.get(id);
    }

    @Override
    public void reportChildren (ObjectMap<String, UIXElement> children) {
        // Copies every registered id into the parent's map, which is how ids from nested tables
        // reach the outer table.
        children.putAll(childrenMap);
    }

    /**
     * Static so subclasses that build their own content, such as tab containers, can still apply
     * the shared table attributes.
     */
    public static void initSelfAttributes (UIXTable self, UIXScene scene, XmlReader.Element xml) {
        ObjectMap<String, String> attrMap = xml.getAttributes();
        if (attrMap == null) { return; }

        Iterator<ObjectMap.Entry<String, String>> it = attrMap.iterator();

        while(it.hasNext()) {
            ObjectMap.Entry<String, String> entry = it.next();
            String attributeName = entry.key;
            String attributeValue = entry.value;


            // Attributes without a reader, such as "id" or child-only ones, are skipped.
            if(TABLE_ATTRIBUTE_READERS_MAP.containsKey(attributeName)) {
                TABLE_ATTRIBUTE_READERS_MAP.get(attributeName).process(self, xml, scene, attributeValue);
            }
        }
    }

    /**
     * Functional interface so we can store a ton of cell attribute processor logic in a Map
     */
    public interface CellAttributeReader {
        /**
         * Applies one attribute value to a cell; the scene is passed for readers that need scene
         * lookups.
         */
        public void process (Cell<Actor> cell, UIXScene scene, String attributeValue);
    }

    /**
     * Functional interface so we can store a ton of table attribute processor logic in a Map
     */
    public interface TableAttributeReader {
        /**
         * The XML element is passed so a reader can consult sibling attributes, as "background"
         * does with "color".
         */
        public void process (UIXTable table, XmlReader.Element xml, UIXScene scene, String attributeValue);
    }
}
