/*
 * Base for boosters built from XML by class name through reflection, each carrying a float value
 * and a priority that decides its run order in the manager's simulation. A subclass implements
 * execute, which receives a reporter for writing boosts, and may override canExecute to skip
 * itself.
 */
package com.dralevia.engine.logic.boosters;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;

public abstract class AbstractBooster {
    protected int id;
    protected float value;
    private int priorityOverride;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getValue() {
        return value;
    }

    public int getPriorityOverride() {
        return priorityOverride;
    }

    public void setPriorityOverride(int priorityOverride) {
        this.priorityOverride = priorityOverride;
    }

    /**
     * Resolves packageName plus '.' plus the class attribute, so class 'Foo' under package 'a.b'
     * loads 'a.b.Foo'; the class needs a public no-arg constructor, and a reflection failure
     * yields null rather than an exception.
     */
    public static AbstractBooster generateFor(XmlReader.Element element, String packageName) {
        String classString = element.getAttribute("class");

        AbstractBooster booster = null;

        try {
            booster = (AbstractBooster) ClassReflection.newInstance(ClassReflection.forName(packageName + "." + classString));

            booster.configure(element);


        } catch (ReflectionException e) {
            return null;
        }

        return booster;
    }

    /**
     * A missing value child gives 0, and a missing priorityOverride attribute gives 0.
     */
    protected void configure(XmlReader.Element element) {
        if(element.hasChild("value")) {
            this.value = Float.parseFloat(element.getChildByName("value").getText());
        } else {
            this.value = 0;
        }
        this.priorityOverride = element.getIntAttribute("priorityOverride", 0);

    }

    public void load(JsonValue parent) {
        value = parent.getFloat("value");
    }

    /**
     * Truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
     */
    public int getSimpleValue() {
        return (int) value;
    }

    public int getPriority() {
        return this.priorityOverride;
    }

    public abstract void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner);

    public boolean canExecute(BoosterManager boosterManager, IBoosterOwner owner) {
        return true;
    }
}
