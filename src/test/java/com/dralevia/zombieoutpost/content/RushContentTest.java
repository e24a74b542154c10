/*
 * Parses a fixed event list into RealmEventListData, then checks that each event id maps to the
 * model class for its type and payload. It registers the dialog attachment manager and loads the
 * gear skin data. It then has FlagshipRushResourceProvider inject the flagship's model data from
 * the descriptor that setUp copied into local storage. install runs with a new player, and setUp
 * copies the descriptor itself, in the unzipped layout.
 */
package com.dralevia.zombieoutpost.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.JsonReader;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.ItemOriginInfoDialogAttachmentManager;
import com.dralevia.zombieoutpost.rush.ARushModel;
import com.dralevia.zombieoutpost.rush.RushGlobalStatus;
import com.dralevia.zombieoutpost.rush.RushResourceDownloadType;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushModel;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushModel;
import com.dralevia.zombieoutpost.rush.questrush.luckyspinnerrush.LuckySpinnerRushModel;
import com.dralevia.zombieoutpost.rush.roadmap.FlagshipRushData;
import com.dralevia.zombieoutpost.rush.roadmap.FlagshipRushModel;
import com.dralevia.zombieoutpost.rush.roadmap.FlagshipRushResourceProvider;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The content's rush events as the event service lists them (src/main/content/put-rush-events.py):
 * each becomes its kind's model, and the flagship's downloaded descriptor loads: its event group
 * names the quest and spinner rushes, and its skin drops are a skin set of the data, whose power
 * boost its page shows.
 */
public class RushContentTest {
    @Rule
    public TemporaryFolder localStorage = new TemporaryFolder();

    /**
     * libGDX's JsonReader accepts the unquoted keys and values used here. eventType and viewId
     * pick the model: "rush" with quest-rush, "rush" with spinner-rush, "asm" with its map name,
     * and "flagship".
     */
    private static final String EVENTS = "{events: ["
            + "{eventId: quest-rush-1-1, eventType: rush, state: active, payload: {viewId: quest-rush, descriptorId: quest-rush-1}},"
            + "{eventId: spinner-rush-1-1, eventType: rush, state: active, payload: {viewId: spinner-rush, descriptorId: spinner-rush-1}},"
            + "{eventId: asm-rush-1-1, eventType: asm, state: active, payload: {mapName: asm-map, balanceFileName: asm-balance, rewardFileName: asm-rewards}},"
            + "{eventId: flagship-rush-1-1, eventType: flagship, state: active, payload: {viewId: flagship-rush, descriptorId: data}}]}";

    @Before
    public void setUp() throws Exception {
        DownloadedContent.install(localStorage.getRoot().toPath(), true);
        // Copies src/main/content/roadmap-descriptor/flagship-rush-7.0.0 into
        // resourcesDownloads/roadmap-descriptor/unzipped/flagship-rush.
        unzipped("roadmap-descriptor", "flagship-rush-7.0.0", "flagship-rush");
    }

    @After
    public void tearDown() {
        DownloadedContent.dispose();
    }

    @Test
    public void runningRushesBecomeTheirModelsAndTheFlagshipDescriptorLoads() {
        RushGlobalStatus.RealmEventListData list = new RushGlobalStatus.RealmEventListData();
        // Models are keyed by eventId, so they are looked up by strings such as "quest-rush-1-1".
        list.load(new JsonReader().parse(EVENTS));
        ARushModel quest = list.getMap().get("quest-rush-1-1");
        // The quest event must map to QuestRushModel exactly, not a subclass of it; the spinner
        // event only has to be an instance of LuckySpinnerRushModel.
        assertEquals(QuestRushModel.class, quest.getClass());
        assertTrue(list.getMap().get("spinner-rush-1-1") instanceof LuckySpinnerRushModel);
        assertEquals("asm-map", ((ASMRushModel) list.getMap().get("asm-rush-1-1")).getMapName());
        FlagshipRushModel flagship = (FlagshipRushModel) list.getMap().get("flagship-rush-1-1");

        // The attachment manager and both skin tables are in place before inject, since the check
        // at the end resolves the flagship's skin group against them.
        API.Instance().register(new ItemOriginInfoDialogAttachmentManager());
        GameData.get().loadMilitaryGearSkins();
        GameData.get().loadMilitaryGearSkinsGroups();
        FlagshipRushResourceProvider provider = new FlagshipRushResourceProvider(flagship);
        // Only the MODEL_DATA resources are injected, which is enough for getData to return the
        // parsed descriptor.
        provider.inject(RushResourceDownloadType.MODEL_DATA);
        FlagshipRushData data = provider.getData();
        // contains with false compares with equals, which the string ids need; both ids must be in
        // the first event group.
        assertTrue(data.getEventIdGroups().first().contains("quest-rush-1", false));
        assertTrue(data.getEventIdGroups().first().contains("spinner-rush-1", false));
        assertNotNull(data.getCurrentIterationMilitaryGearSkinGroupData());
    }

    /** A content group where the downloader unzips it: resourcesDownloads/category/unzipped/local. */
    private void unzipped(String category, String remote, String local) throws IOException {
        // Only the folder's direct entries are copied, and Files.copy is called without
        // REPLACE_EXISTING.
        Path from = Paths.get("src/main/content", category, remote);
        Path to = localStorage.getRoot().toPath().resolve("resourcesDownloads").resolve(category).resolve("unzipped").resolve(local);
        Files.createDirectories(to);
        try (Stream<Path> files = Files.list(from)) {
            for (Path file : (Iterable<Path>) files::iterator) Files.copy(file, to.resolve(file.getFileName()));
        }
    }
}
