/*
 * A button built from XML child sections: main is a background layer, overlay sits on top, and
 * between them a container shows one state table at a time (up, down or checked). Touch listeners
 * swap the shown table and fire UI events through the EventModule, while hit() accepts touches in
 * a rectangle grown by a configurable offset. Each section's first child element is created
 * through the scene and registered like a table child.
 */
package com.dralevia.engine.sceneuix.elements;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.ui.UIButtonTouchDownEvent;
import com.dralevia.engine.events.ui.UIButtonTouchUpEvent;
import com.dralevia.engine.events.uix.UIXButtonClickEvent;
import com.dralevia.engine.sceneuix.UIXElement;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;

public class UIXButton extends UIXTable {

    /**
     * Bottom layer of the stack; it stays visible, unlike the state tables, which replace one
     * another.
     */
    private Table main = new Table();
    private Table overlay = new Table();

    private Table up = new Table();
    private Table checked = new Table();
    private Table down = new Table();
    private Table disabled = new Table();
    /**
     * The single cell inside dynamicContainer whose actor is swapped to show the current state;
     * null until initFromXML builds the stack.
     */
    private Cell<Table> containerCell;
    private boolean isChecked = false;
    /**
     * Distance the touch area extends past each edge, read from the boundOffset attribute.
     */
    float hitOffset = 0;


    private Table dynamicContainer;

    public static interface ButtonAttributeReader {
        void process(UIXButton button, XmlReader.Element elem, UIXScene scene, String attr);
    }

    /**
     * Maps attribute names to handlers run by initSelfAttributes; it holds only "checked", which
     * calls setChecked with the parsed value.
     */
    public static final ObjectMap<String, ButtonAttributeReader> BUTTON_ATTRIBUTE_READERS_MAP = new ObjectMap<>();

    static {
        BUTTON_ATTRIBUTE_READERS_MAP.put("checked", (button, elem, scene, attr) -> {
            button.setChecked(Boolean.parseBoolean(attr));
        });
    }

    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void initFromXML(UIXScene scene, XmlReader.Element element) throws UIXException {
        this.sceneRef = scene;

        XmlReader.Element baseTag = element.getChildByName("main");
        XmlReader.Element overlayTag = element.getChildByName("overlay");
        XmlReader.Element upTag = element.getChildByName("up");
        XmlReader.Element checkedTag = element.getChildByName("checked");
        XmlReader.Element downTag = element.getChildByName("down");
        XmlReader.Element disabledTag = element.getChildByName("disabled");


        hitOffset = element.getFloatAttribute("boundOffset", 0);

        // Only the first child of each section is used; a missing section leaves its table empty.
        createPart(main, baseTag);
        createPart(up, upTag);
        createPart(checked, checkedTag);
        createPart(down, downTag);
        createPart(disabled, disabledTag);
        createPart(overlay, overlayTag);

        dynamicContainer = new Table();
        // Stack order sets drawing order: main first, then the current state table, then overlay
        // on top.
        Stack stack = new Stack();
        add(stack).grow();
        stack.add(main);
        stack.add(dynamicContainer);
        stack.add(overlay);
        // Starts in the up state; keeping the cell lets later code switch states without
        // rebuilding the layout.
        containerCell = dynamicContainer.add(up).grow();

        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // While checked, the pressed look is not shown; the checked table stays until
                // touchUp.
                if (!isChecked) {
                    containerCell.setActor(down);
                }
                API.get(EventModule.class).quickFire(UIButtonTouchDownEvent.class);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Release restores the look for the current checked flag; touching alone never
                // toggles that flag.
                if (isChecked) {
                    containerCell.setActor(checked);
                } else {
                    containerCell.setActor(up);
                }
                API.get(EventModule.class).quickFire(UIButtonTouchUpEvent.class);
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // fire click event
                API.get(EventModule.class).quickFire(UIXButtonClickEvent.class);
            }
        });

        setTouchable(Touchable.enabled);


        // Runs after containerCell exists, because the checked reader calls setChecked, which
        // needs the cell.
        initSelfAttributes(this, scene, element);


        UIXTable.initSelfAttributes(this, scene, element);

        // start checked?
        setChecked(element.getBooleanAttribute("checked", false));
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Touch coordinates are local: with width 100 and boundOffset 10, x from -10 up to but not
        // including 110 counts as a hit, and the button itself is returned rather than any child.
        if (x < -hitOffset || x >= getWidth() + hitOffset || y < -hitOffset || y >= getHeight() + hitOffset) return null;
        return this;
    }

    /**
     * Creates the section's first child through the scene, adds it growing to fill the given
     * table, then applies cell and z-index settings and records it in childrenMap.
     */
    private void createPart(Table parent, XmlReader.Element element) {
        if (element == null) return;

        int childCount = element.getChildCount();
        if (childCount > 0) {
            XmlReader.Element elem = element.getChild(0);
            UIXElement child = sceneRef.createElement(elem);

            // process cell attributes
            Cell<Actor> cell = parent.add(child.view()).grow();
            UIXTable.configureCell(cell, elem, sceneRef);

            // process z-index
            UIXTable.configureZIndex(child.view(), elem, zIndexMap);

            // register or bind
            UIXTable.registerElement(child, elem, childrenMap);
        }
    }


    /**
     * Needs containerCell, so it works only after initFromXML has built the stack; switches the
     * shown state table immediately.
     */
    public void setChecked (boolean isChecked) {
        this.isChecked = isChecked;
        if (isChecked) {
            containerCell.setActor(checked);
        } else {
            containerCell.setActor(up);
        }
    }


    public static void initSelfAttributes(UIXButton button, UIXScene scene, XmlReader.Element element) {
        ObjectMap<String, String> attributes = element.getAttributes();
        if (attributes == null) return;

        // Attributes without a registered reader are skipped here, leaving them to other attribute
        // handling.
        for (ObjectMap.Entry<String, String> entry : attributes) {
            String key = entry.key;
            String value = entry.value;

            ButtonAttributeReader buttonAttributeReader = BUTTON_ATTRIBUTE_READERS_MAP.get(key);
            if (buttonAttributeReader == null) {
                continue;
            }

            buttonAttributeReader.process(button, element, scene, value);
        }
    }
}
