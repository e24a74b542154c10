/*
 * Maps page names from offer trigger configuration to page classes. Three short names are
 * registered when the class loads. Other names are tried as fully qualified class names through
 * libGDX reflection, kept only if they extend APage, and cached under their normalized name. Keys
 * are trimmed and lowercased with the US locale, so lookups ignore case and surrounding spaces.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.page;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.pages.ChestPage;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.pages.missions.drones.DronesPage;

import java.util.Locale;

public final class PageOfferTriggerPageResolver {
    private static final ObjectMap<String, Class<? extends APage>> PAGE_NAME_TO_CLASS = new ObjectMap<>();

    static {
        registerPageName("chest-page", ChestPage.class);
        registerPageName("looting-page", LootingPage.class);
        registerPageName("drones-page", DronesPage.class);
    }

    private PageOfferTriggerPageResolver() {
    }

    /**
     * Null names, blank names and null classes are ignored; registering an existing name replaces
     * its class.
     */
    public static void registerPageName(String pageName, Class<? extends APage> pageClass) {
        if (pageClass == null || pageName == null) {
            return;
        }

        String normalizedName = pageName.trim().toLowerCase(Locale.US);
        if (normalizedName.isEmpty()) {
            return;
        }

        PAGE_NAME_TO_CLASS.put(normalizedName, pageClass);
    }

    public static Class<? extends APage> resolvePageClass(String pageName) {
        if (pageName == null) {
            return null;
        }

        String trimmedName = pageName.trim();
        if (trimmedName.isEmpty()) {
            return null;
        }

        String normalizedName = trimmedName.toLowerCase(Locale.US);
        Class<? extends APage> mapped = PAGE_NAME_TO_CLASS.get(normalizedName);
        if (mapped != null) {
            return mapped;
        }

        // Reflection uses the trimmed name in its original case, because class names are
        // case-sensitive. For example, ' com.game.ui.FooPage.class ' loads com.game.ui.FooPage and
        // is cached under 'com.game.ui.foopage.class'.
        Class<? extends APage> resolved = tryLoadPageClass(stripClassSuffix(trimmedName));
        // Failed lookups are not cached, so a repeated unknown name retries reflection each time.
        if (resolved == null) {
            return null;
        }

        PAGE_NAME_TO_CLASS.put(normalizedName, resolved);
        return resolved;
    }

    private static Class<? extends APage> tryLoadPageClass(String fullyQualifiedName) {
        try {
            Class<?> resolved = ClassReflection.forName(fullyQualifiedName);
            // Classes that exist but are not APage subtypes are rejected in the same way as
            // missing ones.
            if (!APage.class.isAssignableFrom(resolved)) {
                return null;
            }

            @SuppressWarnings("unchecked")
            Class<? extends APage> pageClass = (Class<? extends APage>) resolved;
            return pageClass;
        } catch (ReflectionException ignored) {
            return null;
        }
    }

    /**
     * The suffix check is case-sensitive, so '.CLASS' is left in place.
     */
    private static String stripClassSuffix(String value) {
        if (value.endsWith(".class")) {
            return value.substring(0, value.length() - ".class".length());
        }
        return value;
    }
}
