/*
 * Shows one mission stat as a title with a value, turning a float into whole-number text, or into
 * a percentage with up to two decimals when the stat is a percentage stat.
 */
package com.dralevia.zombieoutpost.ui.widgets.boss;

import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.ui.widgets.KeyValueWidget;

public class StatWidget extends KeyValueWidget {
        private final MStat stat;

        public StatWidget(MStat stat) {
            super(stat.getTitle());
            this.stat = stat;
        }

        public StatWidget(MStat stat, float value) {
            super(stat.getTitle(), value);
            this.stat = stat;
        }

        public void setValue(float value) {
            String formatted;
            int formattedVal = Math.round(value);

            formatted = formattedVal + " ";

            // Percentage stats hold a fraction: 0.256 gives round(2560) / 100 = 25.6, shown as
            // "25.6%", while other stats round 3.6 to 4 and show "4 ".
            if (stat.isPercentageStat()) {

                float percentage = Math.round(value * 10000) / 100f;
                formatted = percentage + "%";
            }
            super.setValue(formatted);
        }
}
