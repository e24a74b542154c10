/*
 * Checks live-fight content against the downloaded data through the real loaders. Each test loads
 * the GameData sections it needs and takes the first location named by the live fight config. It
 * then places that location's download groups with DownloadedContent and reads the location's
 * fight data. The first test builds an enemy and a boss through LiveFightFighterFactory. The
 * second sums the soft-currency rewards of an AFK kill payload, and the third runs two simulator
 * ticks to see one melee attack begin.
 */
package com.dralevia.zombieoutpost.logic.livefight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.logic.livefight.afk.LFAfkManager;
import com.dralevia.zombieoutpost.logic.livefight.stat.FightStatResolver;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightEncounterData;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightLocationData;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightWaveData;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.realtimefight.Attack;
import com.dralevia.zombieoutpost.logic.realtimefight.IRealTimeFightCallbacks;
import com.dralevia.zombieoutpost.logic.realtimefight.RealTimeFightSimulator;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.resources.DownloadGroupsCatalog;
import com.dralevia.zombieoutpost.resources.DownloadedContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The live fight's content as the client downloads it: the fight config names the first fight
 * location, whose fights file (fight-data, unzipped) gives the waves that the fighter factory
 * turns into enemies, the boss dressed from the rescue enemies and gear skins.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveFightContentTest {

    @Before
    public void setUp() {
        // Runs before each test so the place calls and data loads below have content to read;
        // tearDown stops it again after every test.
        DownloadedContent.start();
    }

    @After
    public void tearDown() {
        DownloadedContent.stop();
    }

    @Test
    public void firstLocationsWavesBuildEnemiesAndADressedBoss() {
        GameData gameData = GameData.get();
        gameData.loadFightBoosts();
        gameData.loadGuns();
        gameData.loadMilitaryGearSkins();
        gameData.loadRescueEnemiesData();
        // The live fight config is loaded before getLocationMeta(0) reads the first location's
        // name from it.
        gameData.loadLiveFightConfig();

        // Index 0 is the first location; its name keys both the download groups placed next and
        // the fetch of its fight data, so placing comes before fetching.
        String location = gameData.getLiveFightGameData().getLocationMeta(0).getName();
        DownloadedContent.place(DownloadGroupsCatalog.getFightLocationDownloadGroups(location));
        LFightLocationData fights = gameData.fetchFightLocationData(location);
        LFightEncounterData encounter = fights.getLevel(0).getEncounter(0);

        LiveFightFighterFactory factory = new LiveFightFighterFactory();
        LFightWaveData firstWave = encounter.getWave(0);
        assertTrue(firstWave.getEnemiesAmount() > 0);
        // The asserts pin that the spawned enemy takes its max HP and raw ATK straight from the
        // wave's stats, starts at full HP and carries the zombie_default gun.
        LiveFighter enemy = factory.spawnRight(firstWave, 0f, 0);
        assertEquals(firstWave.getStat(MStat.HP), enemy.getMaxHp(), 0f);
        assertEquals(enemy.getMaxHp(), enemy.getCurrHp(), 0f);
        assertEquals(firstWave.getStat(MStat.ATK), enemy.getRawStat(MStat.ATK), 0f);
        assertEquals("zombie_default", enemy.getGunData().getId());

        // The boss wave is spawned with index 1; it must have more max HP than the ordinary enemy
        // and a MELEE skin present.
        LiveFighter boss = factory.spawnRight(encounter.getBossWave(), 0f, 1);
        assertTrue(boss.getMaxHp() > enemy.getMaxHp());
        assertNotNull("the boss wears its rescue enemy's gear", boss.getMilitarySkins().get(MilitarySlot.MELEE));
    }

    @Test
    public void killPaysTheCoinsPerZombie() {
        GameData gameData = GameData.get();
        gameData.loadLiveFightConfig();
        String location = gameData.getLiveFightGameData().getLocationMeta(0).getName();
        DownloadedContent.place(DownloadGroupsCatalog.getFightLocationDownloadGroups(location));
        // The current fight location data is set before LFAfkManager builds its kill payload
        // below.
        gameData.setCurrentFightLocationData(gameData.fetchFightLocationData(location));
        PlayerData player = new PlayerData();
        player.initEmpty();
        player.getMainGameLevelData().setEntered(true);
        // An empty player with the main game level marked entered is registered as the SaveData
        // value for the payload code to read.
        API.Instance().register(SaveData.class, new SaveData()).set(player);

        int coins = 0;
        // Only SC currency rewards are summed; other reward types and currencies are skipped. The
        // total must equal getCoinsPerZombie exactly, and that value must be positive, so a
        // payload paying nothing cannot pass.
        for (ARewardPayload reward : new LFAfkManager().getRegularKillPayload().getRewards()) {
            if (reward instanceof CurrencyPayload && ((CurrencyPayload) reward).getType() == Currency.SC) {
                coins += reward.getCount();
            }
        }
        assertTrue(LiveFightSystem.getCoinsPerZombie() > 0);
        assertEquals(LiveFightSystem.getCoinsPerZombie(), coins);
    }

    @Test
    public void aZombiesFirstMeleeAttackStarts() {
        GameData gameData = GameData.get();
        gameData.loadGuns();
        gameData.loadMilitaryGearSkins();
        gameData.loadRescueEnemiesData();
        gameData.loadLiveFightConfig();
        String location = gameData.getLiveFightGameData().getLocationMeta(0).getName();
        DownloadedContent.place(DownloadGroupsCatalog.getFightLocationDownloadGroups(location));
        LFightWaveData firstWave = gameData.fetchFightLocationData(location).getLevel(0).getEncounter(0).getWave(0);
        PlayerData player = new PlayerData();
        player.initEmpty();
        API.Instance().register(SaveData.class, new SaveData()).set(player);

        LiveFightFighterFactory factory = new LiveFightFighterFactory();
        LiveFighter hero = factory.spawnLeft();
        // The hero gets 100 HP so it stands as a living target; the zombie comes from the same
        // first wave as in the first test.
        hero.setCurrHp(100f);
        LiveFighter zombie = factory.spawnRight(firstWave, 0f, 0);
        assertTrue(zombie.isMelee());
        // recalc runs before getStat(MStat.INTENSITY) is read, so the attack timer below is set
        // from the resolved stat.
        new FightStatResolver().recalc(zombie);
        // the zombie has walked up to the hero and its attack is charged
        zombie.startPosition = 0;
        zombie.attackTimer = zombie.getStat(MStat.INTENSITY);

        // A one-element array lets the anonymous callback count starts, since a captured local
        // must be effectively final.
        int[] started = {0};
        RealTimeFightSimulator simulator = new RealTimeFightSimulator(new IRealTimeFightCallbacks() {
            @Override
            public void onAttackStart(Attack attack) {
                started[0]++;
            }
        });
        simulator.setLeft(Array.with(hero));
        simulator.setRight(Array.with(zombie));
        simulator.setWall(4f);
        // Two ticks of 0.01 each; the assert wants exactly one onAttackStart, so the charged
        // attack starts once and does not start again on the second tick.
        simulator.tick(0.01f);
        simulator.tick(0.01f);
        assertEquals(1, started[0]);
    }
}
