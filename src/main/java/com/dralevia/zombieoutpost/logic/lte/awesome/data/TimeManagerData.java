/*
 * Holds a manager's timing settings read from XML, a start time and a list of per-level
 * multipliers. It turns them into an action duration for a given level, which is rounded to
 * coarser steps as it grows.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.data;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMUtils;

public class TimeManagerData extends ManagerData {
    private float startTime;
    protected Array<Float> timeMulList;
    protected boolean claimed = true;

    public float getStartTime() {
        return startTime;
    }

    public Array<Float> getTimeMulList() {
        return timeMulList;
    }

    @Override
    public void readXML (XmlReader.Element el) {
        super.readXML(el);
        // The child element's text is parsed into floats, so readXML expects a timeMulList child
        // to be present.
        timeMulList = ASMUtils.stringToFloat(el.getChildByName("timeMulList").getText());
        startTime = el.getFloatAttribute("startTime") * 60f;
        claimed = true;
    }

    @Override
    public Drawable getValueIcon() {
        return Resources.getDrawable("ui-time-icon");
    }

    @Override
    public void setValueDescriptionKey(ILabel label) {
    }

    /**
     * Divides the start time by the product of multipliers 0 to level, skipping entries past the
     * list's end, so level -1 leaves it undivided; the rounding steps then run in turn. Example: a
     * startTime attribute of 25 gives 1500, and with list [1, 1.5] at level 1 that gives 1500/1.5
     * = 1000, which the minute step floors to 960. A value of 3965 would become 3960, stay 3960,
     * then become 3600.
     */
    public int getActionDuration(int level) {
        float mul = 1;
        for(int i = 0; i <= level; i++) {
            if(i < timeMulList.size) {
                mul = mul * timeMulList.get(i).floatValue();
            }
        }
        int duration = (int)(getStartTime() / mul);
        if (duration > 60) {
            duration = (duration / 10)*10;
        }
        if (duration > 600) {
            duration = (duration / 60)*60;
        }
        if (duration > 3600) {
            duration = (duration / 600)*600;
        }
        return duration;
    }

    public int getCountByLevel (int level){
        return 0;
    }

    @Override
    public BigNumber getMulByLevel(int level, BigNumber outValue) {
        return null;
    }


}
