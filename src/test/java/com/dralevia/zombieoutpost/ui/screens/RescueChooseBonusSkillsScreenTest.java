/*
 * Starts the game for a new player, adds four bonus skills to the loaded fight bonus skill data,
 * and checks that the rescue skill screen shows exactly three skill widgets after
 * showRandomSkills. Each skill is built from XML text shaped like a bonus skills file entry.
 * countSkillWidgets walks the screen's actor tree to count what was shown.
 */
package com.dralevia.zombieoutpost.ui.screens;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.run.NewPlayerGame;
import com.dralevia.run.ShadowAndroidGraphics;
import com.dralevia.run.ShadowJWise;
import com.dralevia.zombieoutpost.data.game.FighterBonusSkillData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.ui.widgets.fight.RescueBonusSkillWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * The rescue's bonus skill picker on the game as the start run brings it up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RescueChooseBonusSkillsScreenTest {

    private NewPlayerGame game;

    @After
    public void tearDown() throws Exception {
        if (game != null) game.close();
    }

    @Test
    public void theScreenOffersThreeOfTheLoadedBonusSkills() throws Exception {
        game = new NewPlayerGame("rescue-skills-test");

        int shown = game.onGame(() -> {
            // four skills loaded, as a fight bonus skills file with four fighterSkill entries gives
            Array<FighterBonusSkillData> skills = GameData.get().getFightBonusSkillsGameData().getFighterModifiers();
            // These four are appended to whatever list is already loaded, so at least four skills
            // exist. That is one more than the three expected, so the count checks a pick of three
            // rather than all of them.
            for (int i = 0; i < 4; i++) {
                skills.add(new FighterBonusSkillData(new XmlReader().parse(
                        "<fighterSkill title=\"Skill " + i + "\" description=\"+{0}%\" target=\"self\"><statModifier stat=\"ATK\">10</statModifier></fighterSkill>")));
            }
            RescueChooseBonusSkillsScreen screen = new RescueChooseBonusSkillsScreen();
            screen.showRandomSkills();
            return countSkillWidgets(screen);
        });
        assertEquals(3, shown);
    }

    // Counts RescueBonusSkillWidget actors depth first through Groups. A widget counts once and
    // its own children are not searched, so a widget nested inside another widget is not counted.
    private static int countSkillWidgets(Actor actor) {
        if (actor instanceof RescueBonusSkillWidget) return 1;
        int count = 0;
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) count += countSkillWidgets(child);
        }
        return count;
    }
}
