/*
 * Collects every region name from the atlases into a set, records each wanted name the set lacks,
 * and fails listing the missing ones. setUp loads location data and places each location's
 * download groups. It then reads the main game atlas plus each unzipped group's uiatlas under the
 * global UI and location UI categories. One test builds names from loaded data ids, one from
 * enums, and one scans the downloaded files for icon names. need only adds to missing, so each
 * test gathers every gap before its single assert compares missing with an empty set.
 */
package com.dralevia.zombieoutpost.resources;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.zombieoutpost.data.AvatarData;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.FrameData;
import com.dralevia.zombieoutpost.data.LocationData;
import com.dralevia.zombieoutpost.data.MilitaryGearDummySkinData;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.TimedPerkData;
import com.dralevia.zombieoutpost.data.TitleData;
import com.dralevia.zombieoutpost.data.books.BookItemData;
import com.dralevia.zombieoutpost.data.drones.DronePartData;
import com.dralevia.zombieoutpost.data.drones.DronePartType;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.farm.data.HerbItemData;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearSkinTier;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.SubscriptionStyle;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The region names the game builds from its data ids and enums, and the icons its data files name,
 * are in the atlases the game loads: the app's main atlas, the global UI atlas and each location's
 * UI atlas, as the client finds them after download. A missing name makes getDrawable throw.
 */
@RunWith(RobolectricTestRunner.class)
public class AtlasNamesTest {
    /** Attributes and elements of the data files that name a region as it is. */
    private static final Pattern DATA_ICON = Pattern.compile(
            "(?:\\b(?:icon|miniIcon|survivorIcon)=\"|<icon>|\"drawable\":\\s*\")([^\"<]+)");

    /**
     * regions is filled by readAtlas in setUp and only read afterwards; missing is a TreeSet, so
     * the failure message lists the names sorted and once each.
     */
    private final Set<String> regions = new HashSet<>();
    private final Set<String> missing = new TreeSet<>();
    private GameData data;

    @Before
    public void setUp() {
        DownloadedContent.start();
        data = GameData.get();
        data.loadLocationData();
        for (LocationData location : data.getLocationArray()) {
            // Every location's groups are placed before the atlases are read, so the location UI
            // atlases are on disk when listed below.
            DownloadedContent.place(DownloadGroupsCatalog.getLocationDownloadGroups(location.getName()));
        }
        // The main atlas is read from internal assets; the UI atlases are read from local storage,
        // where downloads are placed.
        readAtlas(Gdx.files.internal("gameassets/gameatlas.atlas"));
        for (FileHandle ui : new FileHandle[]{Gdx.files.local("resourcesDownloads/" + ResourceCategory.LOCATION_GLOBAL_UI.stringIdentifier),
                Gdx.files.local("resourcesDownloads/" + ResourceCategory.LOCATION_UI.stringIdentifier)}) {
            // Each directory under unzipped is read as a group expected to hold a uiatlas.atlas.
            for (FileHandle group : ui.child("unzipped").list()) readAtlas(group.child("uiatlas.atlas"));
        }
    }

    @After
    public void tearDown() {
        DownloadedContent.stop();
    }

    private void readAtlas(FileHandle atlas) {
        // TextureAtlasData only parses the atlas text, with image paths taken relative to the
        // atlas's folder and no flip, so no textures are loaded; only region names are kept.
        TextureAtlas.TextureAtlasData atlasData = new TextureAtlas.TextureAtlasData(atlas, atlas.parent(), false);
        for (TextureAtlas.TextureAtlasData.Region region : atlasData.getRegions()) regions.add(region.name);
    }

    private void need(String name) {
        if (!regions.contains(name)) missing.add(name);
    }

    @Test
    public void namesBuiltFromDataIdsResolve() {
        // Every data section whose ids feed a name below is loaded first, since its map is read
        // only after this.
        data.loadChests();
        data.loadTradeGearData();
        data.loadCharactersData();
        data.loadAvatarsData();
        data.loadFramesData();
        data.loadTitlesData();
        data.loadMilitaryGearSkins();
        data.loadMilitaryGearSkinsGroups();
        data.loadTacticalsData();
        data.loadBooksData();
        data.loadFarmData();
        data.loadPetsData();
        data.loadDroneBalance();
        data.loadDroneParts();
        data.loadTimedPerks();
        data.loadCustomCurrencies();

        for (ChestData chest : data.getChestMap().values()) need("ui-bordered-chest-" + chest.getName() + "-icon");
        for (PeacefulGearItemData item : data.getItemMap().values()) {
            // An item's icon override, when set, replaces the ui-item- name; the booster icon is
            // always built from the item name.
            need(item.getIconOverride() != null ? item.getIconOverride() : "ui-item-" + item.getName());
            need("ui-bordered-booster-" + item.getName() + "-icon");
        }
        for (String character : data.getCharacterMap().keys()) {
            need("global/characters/ui-full-height-" + character);
            need("global/profile/avatars/ui-chmini-" + character);
        }
        for (AvatarData avatar : data.getAvatarMap().values()) need("global/profile/avatars/ui-chmini-" + avatar.getNameKey());
        // Frame and title names are cut at the first underscore, so a frame named x_1 needs
        // global/profile/frames/ui-frame-x.
        for (FrameData frame : data.getFrameMap().values()) need("global/profile/frames/ui-frame-" + frame.getName().split("_")[0]);
        for (TitleData title : data.getTitleMap().values()) {
            need("global/profile/titles/ui-title-front-" + title.getName().split("_")[0]);
            need("global/profile/titles/ui-title-back-" + title.getName().split("_")[0]);
        }
        for (MilitaryGearSkinData skin : data.getMilitaryGearSkinsMap().values()) need(skin.getIconPath());
        for (String group : data.getMilitaryGearSkinsGroupMap().keys()) need("global/skin-groups/ui-skin-group-" + group);
        for (MilitaryGearDummySkinData dummy : data.getMilitaryGearDummySkins().values()) need(dummy.getIconPath());
        for (TacticalItemData tactical : data.getTacticalGameData().getItemMap().values()) need("global/items/tacticals/ui-tactical-" + tactical.getId());
        for (BookItemData book : data.getBooksGameData().getItemMap().values()) need("global/items/books/ui-book-" + book.getName());
        for (HerbItemData herb : data.getFarmGameData().getItemMap().values()) need("global/items/herbs/ui-herb-" + herb.getName());
        for (PetItemData pet : data.getPetsGameData().getItemMap().values()) {
            need(pet.getIconPath());
            // Each pet also needs the icon of its family, looked up through the pet's family.
            need(data.getPetsGameData().getFamilyData(pet.getFamily()).getIconPath());
        }
        // Drone part ids are lowercased with Locale.US, so the name does not depend on the default
        // locale.
        for (DronePartData part : data.getDroneGameData().getPartMap().values()) need("global/items/drones/ui-drone-" + part.getId().toLowerCase(Locale.US));
        for (TimedPerkData perk : data.getTemporaryPerks().values()) {
            // Timed perks need both the override name and that name with -strock appended.
            need(perk.getIconOverride());
            need(perk.getIconOverride() + "-strock");
        }
        // Only CustomCurrency entries of the cache have their icon path checked; other ICurrency
        // kinds are skipped.
        for (ICurrency currency : CustomCurrency.getCache()) {
            if (currency instanceof CustomCurrency) need(((CustomCurrency) currency).getIconPath());
        }
        for (LocationData location : data.getLocationArray()) need("global/ui-chat-location-" + location.getName());
        assertEquals("missing regions", new TreeSet<>(), missing);
    }

    @Test
    public void namesBuiltFromEnumsResolve() {
        for (Subscription subscription : Subscription.values()) {
            // Each subscription id fills five patterns; an id x needs ui-x-icon,
            // ui-x-feature-icon, ui-pass-icon-x, ui-x-art and ui-x-pattern.
            for (String name : new String[]{"ui-%s-icon", "ui-%s-feature-icon", "ui-pass-icon-%s", "ui-%s-art", "ui-%s-pattern"}) {
                need(String.format(name, subscription.getId()));
            }
        }
        for (SubscriptionStyle style : SubscriptionStyle.values()) need(style.getPatternPath());
        for (MilitarySlot slot : MilitarySlot.values()) need("ui-military-slot-" + slot.getId());
        for (MilitaryGearSkinTier tier : MilitaryGearSkinTier.values()) need("ui-skin-tier-" + tier.getName() + "-icon");
        for (PeacefulRarity rarity : PeacefulRarity.values()) {
            // Constant names are lowercased with Locale.ENGLISH for the four blueprint and card
            // names, so the result does not depend on the default locale.
            String name = rarity.name().toLowerCase(Locale.ENGLISH);
            need("ui-shop-blueprint-icon-" + name);
            need("ui-shop-gear-item-card-" + name);
            need("ui-gear-" + name + "-blueprint-background");
            need("ui-gear-" + name + "-blueprint-roll");
        }
        for (RarityStyle style : RarityStyle.values()) need("ui-pet-mini-" + style.name().toLowerCase(Locale.ENGLISH));
        // Only these seven stats have their -en badge names checked.
        for (MStat stat : new MStat[]{MStat.DODGE, MStat.POISON, MStat.CRIT, MStat.COMBO, MStat.LIFE_STEAL, MStat.REGEN, MStat.STUN}) {
            need("ui-missions-" + stat.getId() + "-en");
        }
        for (DronePartType part : DronePartType.values()) need("ui-drones-" + part.getId().toLowerCase(Locale.US) + "-empty-icon");
        assertEquals("missing regions", new TreeSet<>(), missing);
    }

    @Test
    public void iconsNamedByDataFilesResolve() {
        // Every category folder under resourcesDownloads is walked recursively, whatever its kind.
        for (FileHandle category : Gdx.files.local("resourcesDownloads").list()) {
            scan(category);
        }
        assertEquals("missing regions", new TreeSet<>(), missing);
    }

    private void scan(FileHandle file) {
        if (file.isDirectory()) {
            for (FileHandle child : file.list()) scan(child);
        } else if (!file.extension().matches("atlas|png|bnk|json|p|skel")) {
            // Group 1 is the text after icon=, miniIcon= or survivorIcon= up to the closing quote,
            // inside an icon element up to the next tag, or a drawable value; every match found is
            // needed.
            Matcher icon = DATA_ICON.matcher(file.readString("UTF-8"));
            while (icon.find()) need(icon.group(1));
        }
    }
}
