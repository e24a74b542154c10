/*
 * Builds a scene2d Table from a UIX XML layout: a uix root with an optional library of reusable
 * widget templates, optional actions, and the layout that becomes the root UIXTable. Each tag maps
 * to an element class through a static lookup and is instantiated by reflection. A widget tag
 * instead instantiates a library template and exposes its own attributes through
 * requestDynamicValue. Actors with an id are recorded so commands can be routed to them, and named
 * actions are applied or reset in groups. Templates are instantiated fresh or from a pool, each
 * paired with a presenter.
 */
package com.dralevia.engine.sceneuix;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.sceneuix.elements.UIXAction;
import com.dralevia.engine.sceneuix.elements.UIXButton;
import com.dralevia.engine.sceneuix.elements.UIXEffect;
import com.dralevia.engine.sceneuix.elements.UIXImage;
import com.dralevia.engine.sceneuix.elements.UIXLabel;
import com.dralevia.engine.sceneuix.elements.UIXScroll;
import com.dralevia.engine.sceneuix.elements.UIXSpine;
import com.dralevia.engine.sceneuix.elements.UIXStack;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.engine.sceneuix.elements.UIXTabs;

import lombok.Data;

public class UIXScene extends Table {

    public UIXResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    public interface IColorLookup {
        public Color getColor(String colorName);
    }


    /**
     * Optional; when unset, only hex strings starting with # resolve to a color other than white.
     */
    private IColorLookup customColorLookup;
    public void setCustomColorLookup(IColorLookup lookup) {
        this.customColorLookup = lookup;
    }

    /**
     * Keyed by the library widget's id; the value is the widget's first child, the template
     * content without its widget wrapper.
     */
    private final ObjectMap<String, XmlReader.Element> widgetMap = new ObjectMap<>();
    /**
     * Keyed by action id; a repeated id replaces the earlier action.
     */
    private final ObjectMap<String, UIXAction> actionsMap = new ObjectMap<>();

    /**
     * Command names each registered listener accepts, consulted by invokeCommand.
     */
    private ObjectMap<UIXCommandListener, ObjectSet<String>> commandListenerLookup = new ObjectMap<>();

    private UIXParentElement<UIXTable> root;
    /**
     * Actors with an id attribute, plus widget instances under the id on their widget tag; a later
     * id replaces an earlier one.
     */
    private ObjectMap<String, Actor> actorMap = new ObjectMap<>();

    public UIXScene(UIXResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
        createStatics();
    }

    protected UIXResourceProvider resourceProvider;


    public UIXParentElement<UIXTable> getRoot() {
        return root;
    }



    /**
     * Static and shared by every scene, so a tag added by registerTag applies to later
     * createElement calls in all scenes.
     */
    protected static ObjectMap<String, Class<? extends UIXElement>> tagLookup;
    public static ObjectIntMap<String> alignLookup;


    /**
     * Fills each lookup only while it is still null, so the call in every constructor keeps tags
     * added by registerTag.
     */
    public static void createStatics() {
        if (tagLookup == null) {
            tagLookup = new ObjectMap<>();
            tagLookup.put("table", UIXTable.class);
            tagLookup.put("stack", UIXStack.class);
            tagLookup.put("label", UIXLabel.class);
            tagLookup.put("image", UIXImage.class);
            tagLookup.put("scroll", UIXScroll.class);
            tagLookup.put("spine", UIXSpine.class);
            tagLookup.put("button", UIXButton.class);
            tagLookup.put("tabs", UIXTabs.class);
            tagLookup.put("effect", UIXEffect.class);
        }

        if (alignLookup == null) {
            alignLookup = new ObjectIntMap<>();
            alignLookup.put("center", Align.center);
            alignLookup.put("top", Align.top);
            alignLookup.put("bottom", Align.bottom);
            alignLookup.put("left", Align.left);
            alignLookup.put("right", Align.right);

            alignLookup.put("topLeft", Align.topLeft);
            alignLookup.put("topRight", Align.topRight);

            alignLookup.put("bottomLeft", Align.bottomLeft);
            alignLookup.put("bottomRight", Align.bottomRight);
        }
    }

    /**
     * Library and actions are read before the layout so templates and actions exist when the root
     * table's children are built.
     */
    public void initFromXML(XmlReader.Element element) throws UIXException {

        if (element.getName().equals("uix")) {

            if (element.hasChild("library")) {
                processLibrary(element.getChildByName("library"));
            }

            if (element.hasChild("actions")) {
                processActions(element.getChildByName("actions"));
            }

            UIXTable rootTable = new UIXTable();
            // Takes the uix element's first child in document order, whatever its tag, as the root
            // table's layout.
            rootTable.initFromXML(this, element.getChild(0));

            root = rootTable;

            // grow makes the root table expand and fill this scene table's cell.
            this.add(rootTable).grow();
        } else {
            throw new UIXException("Root element of the layout should be a called uix");
        }
    }

    private void processLibrary(XmlReader.Element library) {
        for (XmlReader.Element widget : library.getChildrenByName("widget")) {
            XmlReader.Element content = widget.getChild(0);
            widgetMap.put(widget.getAttribute("id"), content);
        }
    }

    private void processActions(XmlReader.Element actions) {
        for (XmlReader.Element action : actions.getChildrenByName("action")) {
            UIXAction elp = new UIXAction(this, action);
            actionsMap.put(elp.getId(), elp);
        }
    }

    /**
     * Needs createStatics to have run first; tagLookup stays null until it is called or a scene is
     * constructed.
     */
    public static void registerTag(String tag, Class<? extends UIXElement> clazz) {
        tagLookup.put(tag, clazz);
    }

    public Class<? extends UIXElement> getWidgetClass(String tag) {
        return tagLookup.get(tag);
    }

    public XmlReader.Element getXML(String id) {
        return widgetMap.get(id);
    }

    /**
     * Set only while a widget tag's template is being built, so its elements can read that tag's
     * attributes.
     */
    private XmlReader.Element dynamicWidgetCreatingXml;

    /**
     * Unknown tags other than widget yield null, as do classes that are not Actors; reflection and
     * init errors are rethrown unchecked.
     */
    public UIXElement createElement(XmlReader.Element element) {
        String tag = element.getName();
        Class<? extends UIXElement> widgetClass = getWidgetClass(tag);
        if (widgetClass == null) {

            // maybe widget?
            if (tag.equals("widget")) {
                // The widget tag's text names the template, e.g. <widget id="a">card</widget>
                // builds the library entry card and registers its view under a.
                String innerTag = element.getText().trim();
                String id = element.getAttribute("id", null);
                dynamicWidgetCreatingXml = element;
                UIXElement elem = createElement(widgetMap.get(innerTag));
                if (elem instanceof UIXTable) {
                    // A table template root also takes the widget tag's own attributes through
                    // initSelfAttributes.
                    UIXTable.initSelfAttributes((UIXTable)elem, this, element);
                }
                if (id != null) {
                    actorMap.put(element.getAttribute("id"), elem.view());
                }

                dynamicWidgetCreatingXml = null;

                return elem;
            }
            return null;
        } else {
            try {
                UIXElement widget = ClassReflection.newInstance(widgetClass);
                if (widget instanceof Actor) {
                    // Registered before initFromXML, so the actor is already in actorMap while its
                    // children are built.
                    registerActor(((Actor)widget), element);
                    widget.initFromXML(this, element);
                    return widget;
                } else {
                    return null;
                }
            } catch (ReflectionException | UIXException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public <T extends AUIXPresenter> T makeFromLibrary(String uiLibId, Class<T> presenterClass) {
        return makeFromLibrary(uiLibId, presenterClass, false);
    }

    /**
     * Only elements handed out by the pool are tracked; any other element is ignored.
     */
    public void freeLibraryItem(UIXParentElement<Table> element) {
        lib.free(element);
    }

    /**
     * With pool true both the element and the presenter come from pools, LibraryPool and libGDX
     * Pools; otherwise both are new. Either way setElem binds them, since the presenter's no-arg
     * constructor leaves elem null.
     */
    public <T extends AUIXPresenter> T makeFromLibrary(String uiLibId, Class<T> presenterClass, boolean pool) {
        try {
            UIXParentElement element;
            AUIXPresenter a;
            if (pool) {
                element = lib.obtain(uiLibId);
                a = (AUIXPresenter<?, ?>) Pools.obtain(presenterClass);
            } else {
                element = createFromWidget(uiLibId);
                a = (AUIXPresenter<?, ?>) ClassReflection.newInstance(presenterClass);
            }
            a.setElem(element);
             return (T) a;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Returns null for a null or unknown id; the template root must be a parent element or the
     * cast fails.
     */
    public UIXParentElement createFromWidget(String id) {
        if (id != null && widgetMap.containsKey(id)) {
            return (UIXParentElement) createElement(widgetMap.get(id));
        } else {
            return null;
        }
    }

    private void registerActor(Actor actor, XmlReader.Element element) {
        if (element.hasAttribute("id")) {
            actorMap.put(element.getAttribute("id"), actor);
        }
    }

    /**
     * Strings starting with # go to Color.valueOf, e.g. #ff0000 gives opaque red; other names go
     * to the custom lookup. Null, unresolved names and a missing lookup fall back to the shared
     * Color.WHITE constant, which callers must not modify.
     */
    public Color getColorFromString(String colorName) {
        Color c = Color.WHITE;
        if (colorName == null) return c;
        if (colorName.startsWith("#")) {
            c = Color.valueOf(colorName);
        } else if (customColorLookup != null){
            Color color = customColorLookup.getColor(colorName);
            if (color != null) {
                c = color;
            }
        }
        return c;
    }


    /**
     * The attribute name is both the key read from the widget tag and the id passed back; outside
     * widget creation, or when the attribute is absent, the receiver is not called.
     */
    public void requestDynamicValue(UIXDynamicAttributeValueReceiver valueReceiver, String value) {
        if (dynamicWidgetCreatingXml != null && dynamicWidgetCreatingXml.hasAttribute(value)) {
            valueReceiver.setDynamicValue(value, dynamicWidgetCreatingXml.getAttribute(value));
        }
    }

    public void registerCommandListener(UIXCommandListener listener) {
        commandListenerLookup.put(listener, listener.getCommands());
    }
    /**
     * The target is the actor registered under id; it must implement UIXCommandListener and have
     * been passed to registerCommandListener, since its accepted commands are read from that map.
     * Commands it did not declare are dropped.
     */
    public void invokeCommand(UIXTable source, String id, String command, String[] args) {

        if (actorMap.containsKey(id) && actorMap.get(id) instanceof UIXCommandListener) {
            UIXCommandListener listener = (UIXCommandListener) actorMap.get(id);
            if (commandListenerLookup.get(listener).contains(command)) {
                listener.onCommand(source, command, args);
            }
        }

    }

    /**
     * Both lookups delegate to root, so initFromXML must have run first.
     */
    public <T extends UIXElement> T get(String id, Class<T> widgetClass) {
            return root.get(id, widgetClass);
    }

    public <T extends UIXElement> T get(String id) {
        return root.get(id);
    }

    /**
     * Actions are keyed by id, so several can share a name; a new Array is built on each call.
     */
    public Array<UIXAction> getAllActionsWithName(String name) {
        Array<UIXAction> actions = new Array<>();;
        for (ObjectMap.Entry<String, UIXAction> entry : actionsMap) {
            if (entry.value.getName().equals(name)) {
                actions.add(entry.value);
            }
        }
        return actions;
    }

    public void applyAllActionsWithName(String name) {
        Array<UIXAction> actions = getAllActionsWithName(name);
        for (UIXAction action : actions) {
            action.apply();
        }
    }

    public void resetActionsToInitialState(String name) {
        Array<UIXAction> actions = getAllActionsWithName(name);
        for (UIXAction action : actions) {
            action.reset();
        }
    }

    /**
     * For each template id, keeps instances ready for reuse and instances in use; libReference
     * maps each created instance back to its id so free can find its lists.
     */
    @Data
    private class LibraryPool {

        private ObjectMap<String, Array<UIXParentElement>> free = new ObjectMap<>();
        private ObjectMap<String, Array<UIXParentElement>> used = new ObjectMap<>();

        private ObjectMap<UIXParentElement, String> libReference = new ObjectMap<>();

        /**
         * Creates the id's lists on first use and builds a new instance only when none is free;
         * e.g. obtain, free, obtain on one id returns the same instance the second time.
         */
        public UIXParentElement obtain(String uiLibId) {
            if (!free.containsKey(uiLibId)) {
                free.put(uiLibId, new Array<>());
            }
            if (!used.containsKey(uiLibId)) {
                used.put(uiLibId, new Array<>());
            }

            Array<UIXParentElement> freeTables = free.get(uiLibId);
            if (freeTables.isEmpty()) {
                UIXParentElement createdFromWidget = createFromWidget(uiLibId);
                libReference.put(createdFromWidget, uiLibId);
                freeTables.add(createdFromWidget);
            }
            UIXParentElement initTable = freeTables.pop();
            used.get(uiLibId).add(initTable);

            return initTable;
        }

        /**
         * Elements not created by this pool are ignored; removeValue matches by identity.
         */
        public void free(UIXParentElement element) {
            String lib_id = libReference.get(element);
            if (lib_id != null) {
                free.get(lib_id).add(element);
                used.get(lib_id).removeValue(element, true);
            }
        }
    }

    /**
     * Field initialisers run before the constructor body, so the pool exists before any
     * makeFromLibrary call.
     */
    private LibraryPool lib = new LibraryPool();
}
