/*
 * Builds a tabbed container from XML: each "tab" child with content becomes an element stored
 * under the tab's id, and a single growing cell shows the selected one, starting with the first
 * tab. Tabs are switched by the scene's "select" command sent from a button, which swaps the shown
 * content, sets the checked state among that button's sibling buttons, and notifies an event and
 * an optional callback.
 */
package com.dralevia.engine.sceneuix.elements;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.uix.UIXTabSelectEvent;
import com.dralevia.engine.sceneuix.UIXCommandListener;
import com.dralevia.engine.sceneuix.UIXElement;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXParentElement;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.engine.utils.Consumer;

public class UIXTabs extends UIXTable implements UIXCommandListener {


    /**
     * Keeps tab contents in declaration order under their tab ids.
     */
    private OrderedMap<String, UIXElement> contentMap = new OrderedMap<>();
    private Array<String> tabNames = new Array<>();
    private Cell<Actor> innerCell;
    private String currentTabId;
    private Consumer<String> onTabSelected;

    public UIXTabs() {

    }

    public OrderedMap<String, UIXElement> getContentMap() {
        return contentMap;
    }

    public void setOnTabSelected(Consumer<String> onTabSelected) {
        this.onTabSelected = onTabSelected;
    }

    public String getCurrentTabId() {
        return currentTabId;
    }

    @Override
    public void initFromXML(UIXScene scene, XmlReader.Element xml) throws UIXException {
        this.sceneRef = scene;
        scene.registerCommandListener(this);
        Array<XmlReader.Element> children = xml.getChildrenByName("tab");
        for (XmlReader.Element child : children) {
            initTab(child);
        }
        // One growing cell holds whichever tab content is shown; the table's rows and columns
        // aren't otherwise used for tabs.
        innerCell = this.add().grow();
        if (!tabNames.isEmpty()) {
            innerCell.setActor(contentMap.get(tabNames.first()).view());
        }
        // Table attributes are applied after the tab cell exists, so readers like defaultsSpace
        // also reach it.
        UIXTable.initSelfAttributes(this, scene, xml);
    }

    private void initTab(XmlReader.Element xml) {
        if (xml == null) return;
        // A tab with no child element is skipped and gets no id entry.
        if (xml.getChildCount() <= 0) return;
        //init elements
        String id = xml.getAttribute("id");
        // Only the first child of a tab is used as its content.
        XmlReader.Element contentXML = xml.getChild(0);
        Table group = new Table();
        UIXElement elem = sceneRef.createElement(contentXML);
        Cell<Actor> cell = group.add(elem.view()).grow();
        UIXTable.configureCell(cell, contentXML, sceneRef);
        UIXTable.configureZIndex(elem.view(), contentXML, zIndexMap);
        contentMap.put(id, elem);
        tabNames.add(id);
        // The tab id also resolves through get(), along with any ids inside the tab's content.
        childrenMap.put(id, elem);

        // children may be UIXParents and subs, but if so, the table will manage it
        if (elem instanceof UIXParentElement) {
            // if the child element is a parent type, we have to take their entire pile of children
            ((UIXParentElement)elem).reportChildren(childrenMap);
        }
    }

    @Override
    public ObjectSet<String> getCommands() {
        ObjectSet<String> cmds = new ObjectSet<>();
        cmds.add("select");
        return cmds;
    }

    @Override
    public void onCommand(UIXTable source, String cmd, String[] args) {
        try {
            // The source must be a UIXButton and args must hold the tab id; a failed cast or a
            // missing argument is caught, and the command does nothing.
            UIXButton button = (UIXButton) source;
            selectTab(args[0], button);
        } catch (Exception ignored){

        }

    }

    public void selectTab(String tabId, UIXButton button) {
        // A checked button marks the tab already shown, so selecting it again does nothing.
        if (button.isChecked()) return;


        //fire event before assigning the new tab id
        EventModule eventModule = API.get(EventModule.class);
        // Fired before currentTabId changes, so listeners reading getCurrentTabId still see the
        // previous tab.
        eventModule.quickFire(UIXTabSelectEvent.class);

        currentTabId = tabId;

        innerCell.setActor(contentMap.get(tabId).view());

        // Only UIXButtons sharing the clicked button's parent are updated, so those siblings act
        // as a radio group.
        Group group = button.getParent();
        SnapshotArray<Actor> children = group.getChildren();
        for (int i = 0; i < children.size; i++) {
            Actor child = children.get(i);
            if (child instanceof UIXButton) {
                UIXButton childButton = (UIXButton) child;
                if (childButton == button) {
                    childButton.setChecked(true);
                } else {
                    childButton.setChecked(false);
                }
            }
        }

        if (onTabSelected != null) {
            onTabSelected.accept(currentTabId);
        }
    }

    @Override
    public <P extends UIXElement> P get(String id) {
        return (P) childrenMap.get(id);
    }

}
