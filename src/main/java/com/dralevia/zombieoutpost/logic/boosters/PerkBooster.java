/*
 * Base for XML-defined perks. generate turns a perk element into an instance: it builds a class
 * name from the type attribute, instantiates the class through libGDX reflection, names it, and
 * then lets the subclass read its own attributes in loadFromPerkXml. The class also holds shared
 * display state (name, description, title and icon overrides) and builds and caches a fitted icon
 * Table.
 */
package com.dralevia.zombieoutpost.logic.boosters;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.BUILD_CONFIG_DATA;
import com.dralevia.engine.logic.boosters.AbstractBooster;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.resources.Resources;

import java.util.Locale;

public abstract class PerkBooster extends AbstractBooster {
    private String name;
    private CharSequence description;

    protected String titleOverride;
    protected String iconOverride;
    protected Table iconView;

    /**
     * Changed only through setLevelPerk; it is false by default.
     */
    private boolean isLevelPerk = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitleOverride() {
        return titleOverride;
    }

    public void setTitleOverride(String titleOverride) {
        this.titleOverride = titleOverride;
    }

    public String getIconOverride() {
        return iconOverride;
    }

    public void setIconOverride(String iconOverride) {
        this.iconOverride = iconOverride;
    }

    public boolean isLevelPerk() {
        return isLevelPerk;
    }

    public void setLevelPerk(boolean levelPerk) {
        isLevelPerk = levelPerk;
    }

    public CharSequence getDescription() {
        return description;
    }

    public void setDescription(CharSequence description) {
        this.description = description;
    }

    public abstract void loadFromPerkXml(XmlReader.Element xml);

    public static PerkBooster generate(XmlReader.Element el) {
        // A missing type defaults to "basicPermanent", which resolves to the class
        // BasicPermanentBooster.
        String type = el.getAttribute("type", "basicPermanent");

        // resolve the booster class name from the type attribute
        type = type.substring(0, 1).toUpperCase(Locale.ENGLISH) + type.substring(1);
        String name = type + "Booster";

        try {
            // The class is looked up in the app package's logic.boosters package. The cast throws
            // ClassCastException if the class is not a PerkBooster, and the catch below handles
            // only ReflectionException.
            PerkBooster booster = (PerkBooster) ClassReflection.newInstance(ClassReflection.forName(BUILD_CONFIG_DATA.getAppPackage() + ".logic.boosters" + "." + name));
            if (el.hasAttribute("name")) {
                booster.setName(el.getAttribute("name"));
                // id becomes the name's hash only for named perks; unnamed ones keep their id
                // untouched. The name is set before loadFromPerkXml, so the subclass loader can
                // already see it.
                booster.id = booster.name.hashCode();
            }
            booster.loadFromPerkXml(el);
            return booster;
        } catch (ReflectionException e) {
            // An unknown class or a failed instantiation returns null, so callers must check the
            // result.
            return null;
        }
    }

    public CharSequence getGeneratedTitle() {
        return (titleOverride == null) ? "Booster" : titleOverride;
    }

    public CharSequence getGeneratedDescription(IBoosterOwner boosterOwner) { return ""; }

    public boolean isAdditive() { return false; }

    public Table initIconView() {
        // The view is built lazily once and then reused. If createIconView returns null, this
        // check fails again and creation is retried on each call.
        if(iconView == null) {
            iconView = createIconView();
        }
        return iconView;
    }

    /**
     * Override this if booster has an icon
     * @return icon view, or null if none
     */
    public Table createIconView() {
        if(iconOverride != null) {
            return initBasicIconView(iconOverride);
        }
        return null;
    }

    /**
     * Resolves the region name to a drawable through Resources, then wraps it in a table.
     */
    protected Table initBasicIconView(String regionName) {
        return initBasicIconView(Resources.getDrawable(regionName));
    }

    protected Table initBasicIconView(Drawable icon) {
        Image contextIcon = new Image(icon, Scaling.fit);
        Table table = new Table();
        // grow lets the image fill the cell, while Scaling.fit keeps its aspect ratio.
        table.add(contextIcon).grow();
        return table;
    }

    /**
     * Additional boosters may override this method to provide more restrictive conditions.
     */
    @Override
    public boolean canExecute(BoosterManager manager, IBoosterOwner owner) {
        return true;
    }

    public Drawable getDrawable() {
        return null;
    }

}
