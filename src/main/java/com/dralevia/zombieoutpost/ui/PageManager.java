/*
 * Keeps a stack of shown pages and one cached instance for each page class, and lays each page
 * into the current main UI layout. Show calls may fade first. They fill the top, page and bottom
 * cells, hide the page below, fire PageClosedEvent for it and push the new page. Closing pops the
 * stack and shows the page beneath again, or tells the layout that the last page closed. External
 * pages are registered as objects instead of being made from their class, and the class-based show
 * refuses them.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.events.PageClosedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.screens.OutpostGameScreen;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.main.layouts.AUILayout;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.ABottomPanel;
import com.dralevia.zombieoutpost.ui.main.panels.top.TopPanel;
import com.dralevia.zombieoutpost.ui.widgets.funds.CurrenciesContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageManager implements Disposable {

    private static final Logger log = LoggerFactory.getLogger(PageManager.class);

    /**
     * One page instance per class, created on first use by get().
     */
    private final ObjectMap<Class<? extends APage>, APage> cache = new ObjectMap<>();
    /**
     * Pages registered as objects; queries match them with isInstance, so a subclass instance also
     * matches.
     */
    private final ObjectSet<APage> externalPages = new ObjectSet<>();

    /**
     * Navigation stack; the top entry is the current page.
     */
    private final Array<APage> pageNavigation = new Array<>();

    public static void registerExternal(APage page) {
        final PageManager pageManager = API.get(PageManager.class);
        pageManager.externalPages.add(page);
    }

    public static void show(APage page) {
        show(page, false);
    }

    /**
     * Trade popups are hidden first. For pages that fade on show, addPage runs only in the fade
     * callback, so the stack and layout change later than this call returns.
     */
    public static void show(APage page, boolean cleanStack) {
        final PageManager pageManager = API.get(PageManager.class);

        TradePopupManager.hideAll();

        if (page.isFadeOnShow()) {
            float fadeDuration = page.getFadeDuration();
            GameUI.get().fadeInFadeOut(fadeDuration, () -> pageManager.addPage(page, cleanStack));
        } else {
            pageManager.addPage(page, cleanStack);
        }
    }

    private void addPage(APage page, boolean cleanStack) {
        final AUILayout currentMainUIlayout = GameUI.getCurrentMainUILayout();

        currentMainUIlayout.onPageShownStart(page);

        // Shows the page's top-panel currencies. The glossary is enabled only when the page allows
        // it and navigation is not in the ASM state; otherwise it is disabled. Without a top panel
        // the cell is emptied and given zero height.
        if (page.isTopPanelEnabled()) {
            Array<ICurrency> topPanelCurrencyArray = page.getTopPanelCurrencyArray();

            TopPanel topPanel = page.getTopPanel();
            CurrenciesContainer currenciesContainer = topPanel.getCurrenciesContainer();
            currenciesContainer.showCurrencies(topPanelCurrencyArray);


            Navigation.NavigationState state = API.get(Navigation.class).getState();

            if (page.isTopPanelGlossaryEnabled()) {
                if (state != Navigation.NavigationState.ASM) {
                    currenciesContainer.enableGlossary(false);
                } else {
                    currenciesContainer.disableGlossary();
                }
            } else {
                currenciesContainer.disableGlossary();
            }

            currentMainUIlayout.getTopPanelCell().setActor(topPanel).height(topPanel.getPrefHeight());
        } else {
            currentMainUIlayout.getTopPanelCell().setActor(null).height(0f);
        }
        currentMainUIlayout.getPageCell().setActor(page);

        if (page.isBottomPanelEnabled()) {
            ABottomPanel bottomPanel = page.getBottomPanel();
            currentMainUIlayout.getBottomPanelCell().setActor(bottomPanel);
        } else {
            currentMainUIlayout.getBottomPanelCell().setActor(null);
        }
        //hide current page before putting new in
        PageManager pageManager = API.get(PageManager.class);
        // The page being covered gets hidden and a closed event. With cleanStack the whole history
        // is dropped, so the new page becomes the only entry.
        if(pageManager.pageNavigation.notEmpty()) {
            final APage currentPage = pageManager.pageNavigation.peek();
            currentPage.hide();
            PageClosedEvent.fire(currentPage.getClass());
            if(cleanStack) {
                pageManager.pageNavigation.clear();
            }
        }
        pageManager.pageNavigation.add(page);

        GameUI.get();
        page.show();
        API.get(OutpostGameScreen.class).setRenderWorld(page.isRenderWorld());
        currentMainUIlayout.onPageShownComplete(page);
    }

    /**
     * Returns the cached instance. If it is already shown, it is returned without showing again.
     * When a fade applies, the page is returned before it reaches the stack.
     */
    public static <T extends APage> T show (Class<T> clazz) {
        return show(clazz, false);
    }

    public static <T extends APage> T show (Class<T> clazz, boolean cleanStack) {
        if (isExternal(clazz)) {
            log.warn("Unable to show external page from a class, please provide the external dialog object instead");
            return null;
        }
        if (isNonExternalOpen(clazz)) {
            return get(clazz);
        }

        T page = get(clazz);
        show(page, cleanStack);

        return page;
    }

    /**
     * Hides and fires the event only for the top page, then drops the rest of the stack without
     * hiding them.
     */
    public static void closeAll () {
        final PageManager pageManager = API.get(PageManager.class);
        if(pageManager.pageNavigation.isEmpty()) {
            return;
        }

        pageManager.closeCurrent();
        pageManager.pageNavigation.clear();
        final AUILayout currentMainUIlayout = GameUI.getCurrentMainUILayout();
        currentMainUIlayout.onLastPageClosed();
    }

    /**
     * After the top page is closed, either the page beneath is shown again or, if none is left,
     * the layout is told the last page closed.
     */
    public static void close () {
        final PageManager pageManager = API.get(PageManager.class);
        if(pageManager.pageNavigation.isEmpty()) {
            return;
        }

        pageManager.closeCurrent();
        if(pageManager.pageNavigation.isEmpty()) {
            final AUILayout currentMainUIlayout = GameUI.getCurrentMainUILayout();
            currentMainUIlayout.onLastPageClosed();
        } else {
            pageManager.showPrevious();
        }
    }

    private void closeCurrent() {
        if(pageNavigation.isEmpty()) {
            return;
        }
        final APage currentPage = pageNavigation.pop();
        currentPage.hide();
        PageClosedEvent.fire(currentPage.getClass());
    }

    /**
     * The previous page is popped before show() because addPage pushes it again. addPage then
     * hides whatever page lies beneath it on the stack and fires a closed event for that page.
     */
    private void showPrevious() {
        if(pageNavigation.isEmpty()) {
            return;
        }
        final APage previousPage = pageNavigation.pop();
        show(previousPage);
    }

    /**
     * Creates the page through reflection on first request and caches it. A reflection failure is
     * reported as non-fatal, then rethrown as a RuntimeException.
     */
    public static <T extends APage> T get (Class<T> clazz) {
        final PageManager pageManager = API.get(PageManager.class);
        if (!pageManager.cache.containsKey(clazz)) {
            try {
                APage page = ClassReflection.newInstance(clazz);
                pageManager.cache.put(clazz, page);
                return (T)page;
            } catch (ReflectionException e) {
                API.get(PlatformUtils.class).Firebase().recordNonFatal(e, false);
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }

        return (T) pageManager.cache.get(clazz);
    }

    public static boolean isOpen (Class<? extends APage> clazz) {
        if (isNonExternalOpen(clazz)) {
            return true;
        }
        if (isExternalOpen(clazz)) {
            return true;
        }
        return false;
    }

    /**
     * Checks the cache first, so asking about a never-created page does not create it.
     */
    public static boolean isNonExternalOpen (Class<? extends APage> clazz) {
        boolean shown;
        if (!pageExists(clazz)) {
            shown = false;
        } else {
            shown = get(clazz).isShown();
        }

        return shown;
    }

    public static <T extends APage> boolean pageExists(Class<T> clazz) {
        final PageManager pageManager = API.get(PageManager.class);
        return pageManager.cache.containsKey(clazz);
    }

    /**
     * Answers for the first registered external page that is an instance of the class, even if
     * another matching page is shown.
     */
    public static <T extends APage> boolean isExternalOpen (Class<T> clazz) {
        final PageManager pageManager = API.get(PageManager.class);

        for (APage page : pageManager.externalPages) {
            if (clazz.isInstance(page)) {
                return page.isShown();
            }
        }
        return false;
    }

    public static boolean isExternal (Class<? extends APage> clazz) {
        final PageManager pageManager = API.get(PageManager.class);

        for (APage externalDialog : pageManager.externalPages) {
            if (clazz.isInstance(externalDialog)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the page in loading state and runs provided pageLoadHandler
     * @param clazz - class of APage that will be shown
     * @param pageLoadHandler - Runnable task that will process the request
     * @return page
     */
    public static <T extends APage> T startPageLoad(Class<T> clazz, Runnable pageLoadHandler) {
        T page = show(clazz);
        page.setLoadingState(pageLoadHandler);
        pageLoadHandler.run();
        return page;
    }

    public static APage getCurrentPage() {
        PageManager pageManager = API.get(PageManager.class);
        if(pageManager.pageNavigation.notEmpty()) {
            return pageManager.pageNavigation.peek();
        }
        return null;
    }

    /**
     * The entry just below the top of the stack, or null with fewer than two pages.
     */
    public static APage getPreviousPage() {
        PageManager pageManager = API.get(PageManager.class);
        if(pageManager.pageNavigation.size >= 2) {
            return pageManager.pageNavigation.get(pageManager.pageNavigation.size - 2);
        }
        return null;
    }

    public static boolean isAnyOpen() {
        PageManager pageManager = API.get(PageManager.class);
        return pageManager.pageNavigation.notEmpty();
    }

    public void init() {

    }

    /**
     * Empties the cache, the external set and the stack; the pages are not hidden.
     */
    @Override
    public void dispose() {
        cache.clear();
        externalPages.clear();
        pageNavigation.clear();
    }
}
