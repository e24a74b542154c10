/*
 * Holds fixed 64-bit identifiers, grouped into static nested classes by the category each class
 * name gives: buses, banks, output devices, events, game parameters and one aux bus. Nothing here
 * runs or changes: there are no methods, no instance fields and no mutable state. Callers read a
 * constant directly, as in WwiseCatalogue.EVENTS.POP, and pass the number on wherever an
 * identifier is expected. Every constant is a static final long with a literal initializer, so the
 * compiler copies the literal into each class that reads it, and reading one does not initialize
 * the catalogue class. The numbers carry no ordering or arithmetic relation between them, so
 * callers can rely only on exact equality.
 */
package com.dralevia.zombieoutpost.audio;

/**
 * The outer class declares only the six nested holders, so an instance made through the implicit
 * public constructor carries no data. Because the values are inlined at compile time, changing a
 * number here has no effect on already compiled callers until they are rebuilt too. When ids are
 * boxed, for example as Map<Long, ...> keys or in a List<Long>, compare them with equals and not
 * ==: Long.valueOf caches only -128 to 127, so two boxed copies of 3803692087 can be different
 * objects.
 */
public class WwiseCatalogue {

    /**
     * Three bus identifiers. They are kept apart from AUX_BUSSES, so code that walks buses by
     * category has to read both holders.
     */
    public static class BUSSES{
        /**
         * 3803692087 is above Integer.MAX_VALUE (2147483647), which is why the field is long and
         * the literal needs the L suffix; without it the compiler rejects the literal as too
         * large. Narrowing it with (int) wraps it to 3803692087 - 4294967296 = -491275209.
         */
        public static final long MASTER_AUDIO_BUS = 3803692087L;
        /**
         * 213475909 fits in an int, so a plain (int) cast keeps it unchanged. It is still declared
         * long so that every bus id has one type and callers never need to know which values would
         * overflow.
         */
        public static final long SFX_BUS = 213475909L;
        /**
         * (int) MUSIC_BUS gives 2680856269 - 4294967296 = -1614111027. Masking that int back with
         * & 0xFFFFFFFFL restores 2680856269, while a plain widening to long keeps -1614111027,
         * which then equals no constant here.
         */
        public static final long MUSIC_BUS = 2680856269L;
    }

    /**
     * Bank identifiers, listed in name order rather than value order. For example
     * ASM_SOUNDBANK_ALASKAN (3018783166) comes before ASM_SOUNDBANK_BANK_ROBBERY (2896540569), so
     * a binary search over these values must sort them first. The prefixes ASM_, LOC_, ROADMAP_
     * and RUSH_ form families, and DATA_SOUNDBANK, INIT and MAIN stand alone between them.
     */
    public static class BANKS{
        /**
         * There are seven ASM_SOUNDBANK_ suffixes, and EVENTS has ASM_LEVEL_ENTERED_ and
         * ASM_LEVEL_EXITED_ constants for the same seven. The numbers differ for each suffix,
         * though: ASM_SOUNDBANK_ALASKAN is 3018783166, while ASM_LEVEL_ENTERED_ALASKAN is
         * 643300863. A bank id and an event id are therefore never interchangeable, even when
         * their names match.
         */
        public static final long ASM_SOUNDBANK_ALASKAN = 3018783166L;
        public static final long ASM_SOUNDBANK_BANK_ROBBERY = 2896540569L;
        public static final long ASM_SOUNDBANK_BOVINE = 201740082L;
        public static final long ASM_SOUNDBANK_HALLOWEEN = 3422050896L;
        public static final long ASM_SOUNDBANK_HONEYBREW = 162778856L;
        public static final long ASM_SOUNDBANK_IRONCLAD_EXPRESS = 3180771450L;
        public static final long ASM_SOUNDBANK_OCTO = 2265717510L;
        /**
         * DATA_SOUNDBANK, INIT and MAIN have no family prefix. Code that builds bank lists by
         * scanning prefixes will skip these three unless it names them explicitly.
         */
        public static final long DATA_SOUNDBANK = 2187826103L;
        public static final long INIT = 1355168291L;
        /**
         * The LOC_SOUNDBANK_ suffixes do not map one-to-one onto EVENTS.MUSIC_SET_ or
         * ENVIRONMENT_SET_ suffixes. DESERT, FOREST and OUTLANDS have no MUSIC_SET_ twin, and
         * AUTUMNAL_FOREST and WINTER_FOREST pair by name with nothing exactly (MUSIC_SET_AUTUMN
         * and MUSIC_SET_WINTER_GARDEN differ). Any location-to-music table therefore has to be
         * written by hand, not derived from the names.
         */
        public static final long LOC_SOUNDBANK_AUTUMNAL_FOREST = 3192850565L;
        public static final long LOC_SOUNDBANK_BEACHFRONT = 52532948L;
        public static final long LOC_SOUNDBANK_BUNKER = 3656152653L;
        public static final long LOC_SOUNDBANK_CHINA_TOWN = 2666954662L;
        public static final long LOC_SOUNDBANK_CITY = 2522442047L;
        public static final long LOC_SOUNDBANK_COUNTRYSIDE = 1194502121L;
        public static final long LOC_SOUNDBANK_CRUISE_SHIP = 3140429232L;
        public static final long LOC_SOUNDBANK_DECAYING_SUBURBIA = 1675404646L;
        public static final long LOC_SOUNDBANK_DESERT = 651230617L;
        public static final long LOC_SOUNDBANK_FOREST = 3123868193L;
        public static final long LOC_SOUNDBANK_LOST_HIGHWAY = 1826732772L;
        public static final long LOC_SOUNDBANK_MEGAPOLIS = 65029689L;
        public static final long LOC_SOUNDBANK_MISTY_BEACH = 2840314598L;
        public static final long LOC_SOUNDBANK_MOUNTAIN_RESORT = 3060870197L;
        public static final long LOC_SOUNDBANK_OUTLANDS = 395024444L;
        public static final long LOC_SOUNDBANK_RADIOACTIVE_MINE = 1533569061L;
        public static final long LOC_SOUNDBANK_RAILWAYS = 1007026214L;
        public static final long LOC_SOUNDBANK_RIVERLANDS = 2076709442L;
        public static final long LOC_SOUNDBANK_SHOPPING_MALL = 3839156555L;
        public static final long LOC_SOUNDBANK_SPRING_FOREST = 2468456091L;
        public static final long LOC_SOUNDBANK_SUNKEN_CITY = 3458395024L;
        public static final long LOC_SOUNDBANK_SURVIVORS_CAMP = 1573556245L;
        public static final long LOC_SOUNDBANK_UNDERGROUND_COMMUNITY = 3295828039L;
        public static final long LOC_SOUNDBANK_WINTER_FOREST = 3312769459L;
        public static final long LOC_SOUNDBANK_ZOO = 1317191026L;
        /**
         * MAIN sorts between the LOC_ and ROADMAP_ families purely by name order. Its position
         * says nothing about how it relates to them.
         */
        public static final long MAIN = 3161908922L;
        /**
         * There are twenty ROADMAP_SOUNDBANK_ constants, and EVENTS.ROADMAP_EVENT_OPENED_ holds
         * the same twenty suffixes, from BASIC_FLAGSHIP through TEAT_SOVEREIGN_FLAGSHIP. Adding a
         * roadmap entry to one group without the other breaks that pairing for any code that
         * matches the two lists by suffix.
         */
        public static final long ROADMAP_SOUNDBANK_BASIC_FLAGSHIP = 731939553L;
        public static final long ROADMAP_SOUNDBANK_BENEATH_THE_BREW_FLAGSHIP = 2237484515L;
        public static final long ROADMAP_SOUNDBANK_BOOK_1_FLAGSHIP = 3558369746L;
        public static final long ROADMAP_SOUNDBANK_BOOK_2_FLAGSHIP = 2869790359L;
        public static final long ROADMAP_SOUNDBANK_BOOK_3_FLAGSHIP = 2085269852L;
        public static final long ROADMAP_SOUNDBANK_CORNFIELD_DREAM_FLAGSHIP = 517570853L;
        public static final long ROADMAP_SOUNDBANK_DRONE_1_FLAGSHIP = 393841189L;
        public static final long ROADMAP_SOUNDBANK_DRONE_2_FLAGSHIP = 2395837196L;
        public static final long ROADMAP_SOUNDBANK_HERB_1_FLAGSHIP = 3809054136L;
        public static final long ROADMAP_SOUNDBANK_HERB_2_FLAGSHIP = 3364030017L;
        public static final long ROADMAP_SOUNDBANK_LOST_VEGAS_FLAGSHIP = 1803008132L;
        public static final long ROADMAP_SOUNDBANK_MONEY_AND_CRIME_FLAGSHIP = 1433725016L;
        public static final long ROADMAP_SOUNDBANK_PET_1_FLAGSHIP = 3505633246L;
        public static final long ROADMAP_SOUNDBANK_PET_2_FLAGSHIP = 673333171L;
        public static final long ROADMAP_SOUNDBANK_PET_3_FLAGSHIP = 1408077512L;
        public static final long ROADMAP_SOUNDBANK_RAILROAD_RIFT_FLAGSHIP = 4125521471L;
        public static final long ROADMAP_SOUNDBANK_TACTICAL_1_FLAGSHIP = 3017132658L;
        public static final long ROADMAP_SOUNDBANK_TACTICAL_2_FLAGSHIP = 3850534583L;
        public static final long ROADMAP_SOUNDBANK_TACTICAL_3_FLAGSHIP = 3107590780L;
        public static final long ROADMAP_SOUNDBANK_TEAT_SOVEREIGN_FLAGSHIP = 4269658938L;
        /**
         * There are fifteen RUSH_SOUNDBANK_ suffixes. EVENTS.RUSH_EVENT_OPENED_ has these fifteen
         * plus BASE, which has no bank here. Code that derives a bank from an opened event by name
         * must therefore handle BASE separately.
         */
        public static final long RUSH_SOUNDBANK_ARENA_RUSH = 632302102L;
        public static final long RUSH_SOUNDBANK_FEED_RUSH = 4228886085L;
        public static final long RUSH_SOUNDBANK_PET_RUSH = 3347869924L;
        public static final long RUSH_SOUNDBANK_QUEST_RUSH = 3118241615L;
        public static final long RUSH_SOUNDBANK_SHOVEL_RUSH = 1953516166L;
        public static final long RUSH_SOUNDBANK_SPEND_RUSH = 1598906193L;
        public static final long RUSH_SOUNDBANK_SPINNER_RAILROAD_RIFT = 221259442L;
        public static final long RUSH_SOUNDBANK_STAR_RUSH = 37852105L;
        public static final long RUSH_SOUNDBANK_TACTICALS_RUSH = 1056584471L;
        public static final long RUSH_SOUNDBANK_UC_BREWMUGS_RUSH = 876542080L;
        public static final long RUSH_SOUNDBANK_UC_COWBELLS_RUSH = 3269048079L;
        public static final long RUSH_SOUNDBANK_UC_DOGTAG_RUSH = 2198302154L;
        public static final long RUSH_SOUNDBANK_UC_FACEMASK_RUSH = 2462973769L;
        public static final long RUSH_SOUNDBANK_UC_SNOWBALL_RUSH = 1653344606L;
        public static final long RUSH_SOUNDBANK_UC_WOODSLICE_RUSH = 2219273403L;
    }

    /**
     * Two output-device identifiers. Like the rest, they are plain numbers; nothing in this class
     * selects or switches a device.
     */
    public static class AUDIO_DEVICES{
        /**
         * NO_OUTPUT (2317455096) and SYSTEM (3859886410) are both above Integer.MAX_VALUE.
         * Narrowing either one to int gives a negative number: -1977512200 and -435080886
         * respectively.
         */
        public static final long NO_OUTPUT = 2317455096L;
        public static final long SYSTEM = 3859886410L;
    }

    /**
     * Event identifiers, grouped by name prefix in roughly alphabetical order but not strictly.
     * For example, ALASKAN_BONFIRE_DEATH_START follows REVIVE_START, and the four ASM_AREA_PLAY_
     * constants are out of area order. A constant's position therefore carries no meaning, and
     * duplicates are easiest to spot by searching for the number itself.
     */
    public static class EVENTS{
        public static final long ADVERTISE_ITEM = 3051347882L;
        /**
         * Only WIND has both a _START and an _END constant in the ALASKAN_BONFIRE_ group. IDLE,
         * REVIVE and DEATH have a _START constant alone, so no matching stop id exists here for
         * them.
         */
        public static final long ALASKAN_BONFIRE_IDLE_START = 1902408752L;
        public static final long ALASKAN_BONFIRE_REVIVE_START = 1694593093L;
        public static final long ALASKAN_BONFIRE_DEATH_START = 3330355626L;
        public static final long ALASKAN_BONFIRE_WIND_START = 3880654292L;
        public static final long ALASKAN_BONFIRE_WIND_END = 1526401767L;
        public static final long ARENA_ENTER_LEADERBOARD = 1793573917L;
        public static final long ARENA_EXIT_LEADERBOARD = 4006870889L;
        public static final long ARENA_EXIT_FIGHT = 2007203414L;
        public static final long ARENA_FIGHT = 2833803249L;
        public static final long ARENA_LOSE = 3564983562L;
        public static final long ARENA_WIN = 4277490449L;
        /**
         * There are four PLAY and four STOP area constants for IRONCLAD_EXPRESS, areas 1 to 4.
         * They are declared in the order PLAY 2, STOP 1 to 4, then PLAY 1, 4, 3, so each pair must
         * be matched by name, not by neighbouring lines.
         */
        public static final long ASM_AREA_PLAY_SOUND_AREA_2_IRONCLAD_EXPRESS = 2634758000L;
        public static final long ASM_AREA_STOP_SOUND_AREA_1_IRONCLAD_EXPRESS = 3814532903L;
        public static final long ASM_AREA_STOP_SOUND_AREA_2_IRONCLAD_EXPRESS = 173969418L;
        public static final long ASM_AREA_STOP_SOUND_AREA_3_IRONCLAD_EXPRESS = 4216796157L;
        public static final long ASM_AREA_STOP_SOUND_AREA_4_IRONCLAD_EXPRESS = 3289656304L;
        public static final long ASM_AREA_PLAY_SOUND_AREA_1_IRONCLAD_EXPRESS = 3582064585L;
        public static final long ASM_AREA_PLAY_SOUND_AREA_4_IRONCLAD_EXPRESS = 3814038410L;
        public static final long ASM_AREA_PLAY_SOUND_AREA_3_IRONCLAD_EXPRESS = 855853251L;
        /**
         * The stage values are close together but not in stage order. Stage 0 is 1162673725, so
         * adding 2 happens to land on stage 2 (1162673727), but adding 1 gives 1162673726, which
         * is stage 3. Mapping a stage number to its id needs an explicit table, not arithmetic on
         * STAGE_0.
         */
        public static final long ASM_BOSS_SKIN_SET_STAGE_0 = 1162673725L;
        public static final long ASM_BOSS_SKIN_SET_STAGE_1 = 1162673724L;
        public static final long ASM_BOSS_SKIN_SET_STAGE_2 = 1162673727L;
        public static final long ASM_BOSS_SKIN_SET_STAGE_3 = 1162673726L;
        public static final long ASM_BOSS_SKIN_SET_STAGE_4 = 1162673721L;
        public static final long ASM_BOSS_SKIN_SET_STAGE_5 = 1162673720L;
        public static final long ASM_BOSS_SKIN_SET_STAGE_6 = 1162673723L;
        public static final long ASM_BOSS_SKIN_SET_STAGE_7 = 1162673722L;
        public static final long ASM_BOSS_SKIN_SET_STAGE_8 = 1162673717L;
        public static final long ASM_BOSS_SKIN_SET_STAGE_9 = 1162673716L;
        /**
         * The ENTERED and EXITED groups each cover the same seven suffixes as
         * BANKS.ASM_SOUNDBANK_. Each suffix has its own unrelated value in every group, for
         * example ASM_LEVEL_EXITED_ALASKAN is 3787023293.
         */
        public static final long ASM_LEVEL_ENTERED_ALASKAN = 643300863L;
        public static final long ASM_LEVEL_ENTERED_BANK_ROBBERY = 482506350L;
        public static final long ASM_LEVEL_ENTERED_BOVINE = 3250922297L;
        public static final long ASM_LEVEL_ENTERED_HALLOWEEN = 1116932485L;
        public static final long ASM_LEVEL_ENTERED_HONEYBREW = 2399795529L;
        public static final long ASM_LEVEL_ENTERED_IRONCLAD_EXPRESS = 464740801L;
        public static final long ASM_LEVEL_ENTERED_OCTO = 3281438197L;
        public static final long ASM_LEVEL_EXITED_ALASKAN = 3787023293L;
        public static final long ASM_LEVEL_EXITED_BANK_ROBBERY = 4244705736L;
        public static final long ASM_LEVEL_EXITED_BOVINE = 3411186855L;
        public static final long ASM_LEVEL_EXITED_HALLOWEEN = 3698600011L;
        public static final long ASM_LEVEL_EXITED_HONEYBREW = 1152002495L;
        public static final long ASM_LEVEL_EXITED_IRONCLAD_EXPRESS = 1492410383L;
        public static final long ASM_LEVEL_EXITED_OCTO = 174755399L;
        public static final long AYITA_HIT = 1732192431L;
        public static final long BABATUNDE_HIT = 3414520525L;
        public static final long BANK_ROBBERY_VEHICLE_ARRIVE = 1055024016L;
        public static final long BANK_ROBBERY_VEHICLE_LEAVE = 4041856138L;
        public static final long BATTLE_CRY = 931613566L;
        public static final long BOOK_DRAW = 2112846863L;
        public static final long BOOST = 2389703494L;
        public static final long BOVINE_BEE = 2242136317L;
        public static final long BOVINE_MOO = 2675941570L;
        public static final long BUTTON_SWITCH = 1741230132L;
        public static final long BUTTON_TOUCH_DOWN = 3211542796L;
        public static final long BUTTON_TOUCH_UP = 620194183L;
        public static final long CARDBOX_CRATE_BOUNCE = 1500758189L;
        public static final long CARDBOX_CRATE_OPEN = 533280273L;
        public static final long CAR_DOORS_CLOSE = 3663586866L;
        public static final long CAR_DOORS_OPEN = 4231029606L;
        public static final long CAR_DOORS_OPEN_AND_CLOSE = 3091134617L;
        public static final long CAR_DRIVE_AWAY = 72689057L;
        public static final long CAR_ENGINE_START = 3696246087L;
        public static final long CAR_HORN_TWICE = 289627430L;
        public static final long CASSIDY_HIT = 1653410603L;
        public static final long CHAT_MESSAGE_ARRIVE = 945188911L;
        public static final long CHEST_APPEAR = 3008905312L;
        public static final long CHEST_JUMP = 1631127835L;
        public static final long CHEST_OPEN_COMMON = 338493605L;
        public static final long CHEST_OPEN_EPIC = 2926595453L;
        public static final long CHEST_OPEN_LEGENDARY = 711927177L;
        public static final long CHEST_OPEN_RARE = 1818589010L;
        public static final long CHEST_REVEAL_ALL = 1898241208L;
        public static final long CHEST_REVEAL_SINGLE_ITEM = 2725967759L;
        /**
         * The generic CINEMATIC_FINISHED and CINEMATIC_STARTED come first. Each of the four
         * suffixed FINISHED constants has a STARTED twin with the same suffix, BLOOD_TRANSFUSION,
         * CINEMATIC_3, SCRAPYARD_CUTSCENE and CINEMATIC_FROZEN_LAKE, each with a distinct value.
         * INTRO_CINEMATIC_ is a separate pair further down.
         */
        public static final long CINEMATIC_FINISHED = 1006891097L;
        public static final long CINEMATIC_FINISHED_BLOOD_TRANSFUSION = 465713567L;
        public static final long CINEMATIC_FINISHED_CINEMATIC_3 = 43377201L;
        public static final long CINEMATIC_FINISHED_SCRAPYARD_CUTSCENE = 3691875770L;
        public static final long CINEMATIC_FINISHED_CINEMATIC_FROZEN_LAKE = 3445528306L;
        public static final long CINEMATIC_STARTED = 2932488226L;
        public static final long CINEMATIC_STARTED_BLOOD_TRANSFUSION = 839572100L;
        public static final long CINEMATIC_STARTED_CINEMATIC_3 = 3195824418L;
        public static final long CINEMATIC_STARTED_SCRAPYARD_CUTSCENE = 1220725691L;
        public static final long CINEMATIC_STARTED_CINEMATIC_FROZEN_LAKE = 1761616505L;
        public static final long CLASS_CONFIRM = 211946790L;
        public static final long CLASS_SELECT_ANIM_DENIER = 908212662L;
        public static final long CLASS_SELECT_ANIM_GUNNER = 2936986592L;
        public static final long CLASS_SELECT_ANIM_SURVIVOR = 3289993831L;
        public static final long COIN_BOUNCE_SINGLE = 1619108836L;
        public static final long COIN_EFFECT_SHOWN = 2684490036L;
        public static final long COIN_FLY_OUT = 1967361729L;
        public static final long DART_HIT = 1989346484L;
        public static final long DIALOG_CLOSED = 135220740L;
        public static final long DIALOG_OPENED = 1138833663L;
        public static final long DICE_ROLL = 1464619614L;
        public static final long DOCTOR_HIT = 3830241418L;
        public static final long DOG_DOUBLE_BARK = 4193263836L;
        public static final long DRONE_EQUIP_BASE = 3296308352L;
        public static final long DRONE_EQUIP_BATTERY = 2896113010L;
        public static final long DRONE_EQUIP_BLADES = 3808542378L;
        public static final long DRONE_EQUIP_CAMERA = 1493909890L;
        public static final long DRONE_EQUIP_CHIP = 1367432941L;
        public static final long DRONE_EQUIP_CONTROLLER = 3844014755L;
        public static final long DRONE_EQUIP_MOTOR = 3142443550L;
        public static final long DUCK_MAIN_MUSIC_FOR_2_SEC = 1472410403L;
        public static final long EDNA_HIT = 1456790835L;
        public static final long EMOJI_PANIC = 3934448533L;
        /**
         * There are sixteen ENVIRONMENT_SET_ suffixes. Several, such as BAR, BEES, FARM, INDOORS,
         * LAKE and OCEAN, have no LOC_SOUNDBANK_ counterpart, so environment ids cannot be looked
         * up from a bank name.
         */
        public static final long ENVIRONMENT_SET_AUTUMN = 2763515098L;
        public static final long ENVIRONMENT_SET_BAR = 3862414523L;
        public static final long ENVIRONMENT_SET_BEACH = 3653260805L;
        public static final long ENVIRONMENT_SET_BEES = 634732835L;
        public static final long ENVIRONMENT_SET_BUNKER = 2132672067L;
        public static final long ENVIRONMENT_SET_CITY = 2166438857L;
        public static final long ENVIRONMENT_SET_COUNTRYSIDE = 3979091959L;
        public static final long ENVIRONMENT_SET_DESERT = 1290638311L;
        public static final long ENVIRONMENT_SET_FARM = 1785560600L;
        public static final long ENVIRONMENT_SET_FOREST = 3699214559L;
        public static final long ENVIRONMENT_SET_INDOORS = 456772872L;
        public static final long ENVIRONMENT_SET_LAKE = 83448181L;
        public static final long ENVIRONMENT_SET_OCEAN = 3635059798L;
        public static final long ENVIRONMENT_SET_RAILWAYS = 1291028688L;
        public static final long ENVIRONMENT_SET_RIVERLANDS = 20299588L;
        public static final long ENVIRONMENT_SET_WINTER_GARDEN = 3835229049L;
        public static final long EXTRA_WORKER_DROP = 3530569698L;
        public static final long EXTRA_WORKER_HATCH = 258044937L;
        public static final long EXTRA_WORKER_HIT = 1822559520L;
        public static final long FARM_OWL = 67271270L;
        public static final long FARM_ROOSTER = 2019381588L;
        /**
         * The farm day and night switches are two separate ids. Neither value can be computed from
         * the other, so code toggling between them must name both.
         */
        public static final long FARM_SET_SWITCH_DAY = 196633420L;
        public static final long FARM_SET_SWITCH_NIGHT = 4212572008L;
        public static final long FARM_SLOT_APPEAR = 1374880324L;
        public static final long FARM_SLOT_COLLECT = 2225848547L;
        public static final long FARM_SLOT_GROW = 2112774950L;
        public static final long FARM_SLOT_SEED = 103659036L;
        public static final long FARM_TILE_APPEAR = 1191672684L;
        public static final long FARM_TILE_SEED = 2021026372L;
        public static final long FARM_TIME_FORWARD = 1575976697L;
        public static final long FARM_TIME_REWIND = 1402496623L;
        public static final long FARM_WOOD_SIGN_APPEAR = 387831963L;
        public static final long FIGHT_BREAK_TO_BONES = 1466647223L;
        public static final long FIGHT_CLASSIC_IMPACT = 1113432389L;
        public static final long FIGHT_CLASSIC_MUZZLE = 3364885276L;
        public static final long FIGHT_CLASSIC_PROJECTILE = 2829397974L;
        public static final long FIGHT_DEATH = 3704955382L;
        public static final long FIGHT_MELEE = 1152936532L;
        public static final long FIGHT_OFFER_WIDGET_APPEAR = 981031519L;
        public static final long FIGHT_PET_ATTACK = 2806981938L;
        /**
         * The FIGHT_PROJECTILE_ weapon suffixes parallel the WEAPON_ group only in part: SHOTGUN
         * appears here as SHOTGUN_SHOOT, and ARROW_IMPACT and ARROW_SHOOT have no WEAPON_ twin.
         * Pairing the two groups by exact suffix therefore fails for the shotgun and the arrows.
         */
        public static final long FIGHT_PROJECTILE_AK_47 = 2601620172L;
        public static final long FIGHT_PROJECTILE_ARROW_IMPACT = 2966131248L;
        public static final long FIGHT_PROJECTILE_ARROW_SHOOT = 955580163L;
        public static final long FIGHT_PROJECTILE_CROSS_BOW = 3064216945L;
        public static final long FIGHT_PROJECTILE_HANDGUN = 2875663859L;
        public static final long FIGHT_PROJECTILE_M14 = 897142814L;
        public static final long FIGHT_PROJECTILE_MEGA_LAUNCHER = 572143433L;
        public static final long FIGHT_PROJECTILE_SHOTGUN_SHOOT = 3771177990L;
        public static final long FIGHT_PROJECTILE_SNIPER = 2785106977L;
        public static final long FIGHT_PROJECTILE_UZI = 3971286798L;
        public static final long FIGHT_RUN_IN = 2345032603L;
        public static final long FIGHT_RUN_TO_NEXT_WAVE = 1030329285L;
        public static final long GAME_STARTED = 1494646133L;
        public static final long GEAR_ADDED = 578417247L;
        public static final long GEAR_ENHANCED = 2538755749L;
        public static final long GEAR_MERGED = 4208324475L;
        public static final long GEAR_REMOVED = 3416617393L;
        public static final long GEM_FLY_OUT = 1493961933L;
        public static final long GLEN_HIT = 3006476951L;
        public static final long GRAVEYARD_PAGE_CLOSED = 3619607337L;
        public static final long GRAVEYARD_PAGE_OPENED = 3829238302L;
        public static final long GRAVEYARD_SWITCH_FIGHT = 3840954864L;
        public static final long GRAVEYARD_SWITCH_IDLE = 4026288016L;
        /**
         * GUN_, MELEE_ and WEAPON_ are three separate families with different suffix sets.
         * GUN_SHOTGUN (1990432306), SHOTGUN_FIRE (3982195600) and WEAPON_SHOTGUN (770484158) are
         * three different numbers.
         */
        public static final long GUN_AUTOMATED = 661758978L;
        public static final long GUN_BLASTER = 2075770451L;
        public static final long GUN_BOW = 1444003288L;
        public static final long GUN_FIRE = 2517641552L;
        public static final long GUN_FLAMETHROWER = 1345857830L;
        public static final long GUN_PISTOL = 537834953L;
        public static final long GUN_RIFLE = 2177962710L;
        public static final long GUN_SHOTGUN = 1990432306L;
        public static final long GUN_SQUIRT = 2549407472L;
        public static final long GUN_TUBE = 4247710442L;
        public static final long HALLOWEEN_CURTAIN_CLOSE = 609724744L;
        public static final long HALLOWEEN_CURTAIN_OPEN = 2124196012L;
        public static final long HAMMER_HIT = 3098637357L;
        public static final long HANK_HIT = 2656088447L;
        public static final long HARBOR_PASS_CONTENT_HIDE = 198805082L;
        public static final long HARD_HIT = 3026303888L;
        public static final long HEAVY_UPGRADE = 2788491335L;
        public static final long HELICOPTER_BLADE_SQUEAK = 602756190L;
        public static final long HERO_OFFER_DIALOG_HIDE = 1619234420L;
        public static final long HERO_OFFER_DIALOG_SHOW = 878740119L;
        public static final long HUDSON_HIT = 4222830830L;
        /**
         * The nine IMPACT_ suffixes only partly match the fifteen PROJECTILE_ suffixes further
         * down. For instance, PROJECTILE_ has ARC, MOON and SAND with no IMPACT_ twin, and IMPACT_
         * has BULLET, EXPLOSION, MAGIC, SHARP and SPLAT with no exact PROJECTILE_ match.
         */
        public static final long IMPACT_BULLET = 1243268806L;
        public static final long IMPACT_ENERGY = 2544057378L;
        public static final long IMPACT_EXPLOSION = 514405275L;
        public static final long IMPACT_FIRE = 3520695494L;
        public static final long IMPACT_LIQUID = 3082497850L;
        public static final long IMPACT_MAGIC = 3730467711L;
        public static final long IMPACT_OBJECT = 2274397855L;
        public static final long IMPACT_SHARP = 2233315362L;
        public static final long IMPACT_SPLAT = 113348058L;
        public static final long INTRO_CINEMATIC_FINISHED = 2888330188L;
        public static final long INTRO_CINEMATIC_STARTED = 2270750521L;
        public static final long ITEM_FORGE = 213563888L;
        public static final long ITEM_RECIEVED = 999260558L;
        public static final long ITEM_REQUESTED = 2683510097L;
        public static final long JAMAR_HIT = 1593653376L;
        public static final long LEADERBOARD_BREAK_UNLOCK = 224347317L;
        public static final long LEADERBOARD_BUTTON_BLUE = 1590802884L;
        public static final long LEADERBOARD_BUTTON_BRONZE = 3311421688L;
        public static final long LEADERBOARD_BUTTON_DOWN = 903869972L;
        public static final long LEADERBOARD_BUTTON_GOLD = 1685622850L;
        public static final long LEADERBOARD_BUTTON_PURPLE = 1260525246L;
        public static final long LEADERBOARD_POSITION_SWAP = 1165187278L;
        public static final long LEVEL_CLEARED = 1747397628L;
        public static final long LIBRARY_PAGE_CLOSED = 4001632899L;
        public static final long LIBRARY_PAGE_OPENED = 2993301108L;
        public static final long LIBRARY_SET_SWITCH_FIGHT = 3244518497L;
        public static final long LIBRARY_SET_SWITCH_IDLE = 3756104227L;
        /**
         * There are fifteen boss ids, including GENERIC_BOSS. Code that falls back to a default
         * for an unknown boss can use LIVE_FIGHT_BOSS_SET_GENERIC_BOSS (2101508429), since no
         * other constant in this group is marked as a default.
         */
        public static final long LIVE_FIGHT_BOSS_SET_BROTHER_ISAAC = 542146762L;
        public static final long LIVE_FIGHT_BOSS_SET_CLETUS = 87185106L;
        public static final long LIVE_FIGHT_BOSS_SET_DARIUS = 614170582L;
        public static final long LIVE_FIGHT_BOSS_SET_ELIAS = 1879344080L;
        public static final long LIVE_FIGHT_BOSS_SET_GENERIC_BOSS = 2101508429L;
        public static final long LIVE_FIGHT_BOSS_SET_HERALD = 1348540550L;
        public static final long LIVE_FIGHT_BOSS_SET_HOLLOWAY = 4190040999L;
        public static final long LIVE_FIGHT_BOSS_SET_MISTWALKER = 1062023237L;
        public static final long LIVE_FIGHT_BOSS_SET_MRS_MEWERS = 3551644280L;
        public static final long LIVE_FIGHT_BOSS_SET_MR_TANNER = 4131172460L;
        public static final long LIVE_FIGHT_BOSS_SET_ROLAND = 2919804674L;
        public static final long LIVE_FIGHT_BOSS_SET_SEBASTIAN = 204990898L;
        public static final long LIVE_FIGHT_BOSS_SET_TAXIDERMIST = 962954766L;
        public static final long LIVE_FIGHT_BOSS_SET_THE_CHECKOUT = 567230824L;
        public static final long LIVE_FIGHT_BOSS_SET_THE_FUSE = 262927987L;
        public static final long LIVE_FIGHT_CHARACTER_GRUNT = 3882317763L;
        public static final long LIVE_FIGHT_SCREEN_HIDDEN = 1678542278L;
        public static final long LIVE_FIGHT_SCREEN_SHOWN = 2882400865L;
        /**
         * Four switch ids: BOSS, FIGHT, LOSE and WIN. They are unrelated numbers, so any choice
         * between them has to branch explicitly.
         */
        public static final long LIVE_FIGHT_SET_SWITCH_BOSS = 3849754204L;
        public static final long LIVE_FIGHT_SET_SWITCH_FIGHT = 2933771531L;
        public static final long LIVE_FIGHT_SET_SWITCH_LOSE = 4043937136L;
        public static final long LIVE_FIGHT_SET_SWITCH_WIN = 3558984219L;
        public static final long LIVE_FIGHT_VERSUS = 4058785857L;
        public static final long LIVE_FIGHT_ZOMBIE_GROWL = 2609712647L;
        public static final long LIVE_FIGHT_ZOMBIE_POP_DIE = 1608995586L;
        public static final long LIVE_FIGHT_ZOMBIE_TURN = 2515888101L;
        public static final long LOSE_ANIM = 2659201162L;
        public static final long MAPPLE_HIT = 3501206936L;
        public static final long MASON_HIT = 754775643L;
        public static final long MEGAPHONE_TALK_START = 847735479L;
        public static final long MEGAPHONE_TALK_STOP = 204310045L;
        public static final long MELEE_AXE = 1341166510L;
        public static final long MELEE_BAT = 1726507343L;
        public static final long MELEE_BATON = 1495307224L;
        public static final long MELEE_HAMMER = 1177590892L;
        public static final long MELEE_KATANA = 732380048L;
        public static final long MELEE_KNIFE = 4258615617L;
        public static final long MELEE_KNUCKLES = 1981435148L;
        public static final long MELEE_MACHETE = 853171483L;
        public static final long MELEE_NUNCHAKU = 1350012425L;
        public static final long MELEE_WRENCH = 975552737L;
        public static final long METAL_CRATE_BOUNCE = 1137707537L;
        public static final long METAL_CRATE_BOUNCE_WORKER = 4272105150L;
        public static final long METAL_CRATE_OPEN = 3479932317L;
        public static final long METAL_CRATE_OPEN_WORKER = 2374828002L;
        public static final long MIA_HIT = 4069204210L;
        public static final long MISSION_AVATAR_PAGE_ENTER = 1790815084L;
        public static final long MISSION_AVATAR_PAGE_EXIT = 2641375662L;
        public static final long MISSION_CHARACTER_DAMAGE = 1125585419L;
        public static final long MISSION_CHARACTER_RUN_START = 1262687418L;
        public static final long MISSION_CHARACTER_RUN_STOP = 3031190994L;
        public static final long MISSION_DIG_START = 1736888629L;
        public static final long MISSION_DIG_STOP = 2161247639L;
        public static final long MISSION_DIG_UP = 3367617584L;
        public static final long MISSION_FIGHT_STARTED = 4243977816L;
        public static final long MISSION_FINISHED = 2555868314L;
        public static final long MISSION_ITEM_ADD = 3803472641L;
        public static final long MISSION_ITEM_THROW = 3130037496L;
        public static final long MISSION_LEVEL_UP = 2244698682L;
        public static final long MISSION_LOOT_STARTED = 1669418692L;
        public static final long MISSION_LOSE = 1824291619L;
        public static final long MISSION_NEXT_SKIN_APPEAR = 705008435L;
        public static final long MISSION_RARE_DROP = 1838000588L;
        public static final long MISSION_STARTED = 2881934495L;
        public static final long MISSION_WIN = 2778707066L;
        public static final long MISSION_ZOMBIE_DIES = 1687034428L;
        public static final long MOLOTOV_EXPLODE = 3864716311L;
        public static final long MOLOTOV_THROW = 3082333352L;
        public static final long MORTAR_FIRE = 929431281L;
        public static final long MORWENNA_HIT = 2869208476L;
        /**
         * The MUSIC_MAIN_ pair, MUSIC_ON and MUSIC_OFF, and GAME_PARAMETERS.MUSIC_VOLUME are all
         * distinct numbers, so swapping one for another in a call passes a different identifier
         * without any compile error.
         */
        public static final long MUSIC_MAIN_PLAY = 3157717131L;
        public static final long MUSIC_MAIN_STOP = 1980380449L;
        public static final long MUSIC_OFF = 2899509660L;
        public static final long MUSIC_ON = 2795543126L;
        /**
         * MUSIC_SET_ also holds suffixes that are not places, such as COZY, MELANCHOLIC,
         * SUSPENSIVE and TWANG, alongside location names. Code iterating this group by name cannot
         * assume every entry matches a LOC_ bank.
         */
        public static final long MUSIC_SET_AUTUMN = 1066196524L;
        public static final long MUSIC_SET_BEACH = 2154292591L;
        public static final long MUSIC_SET_BUNKER = 3658124569L;
        public static final long MUSIC_SET_CHINA_TOWN = 2374977034L;
        public static final long MUSIC_SET_CHRISTMAS = 1210867474L;
        public static final long MUSIC_SET_CITY = 3403251003L;
        public static final long MUSIC_SET_COUNTRYSIDE = 3584213733L;
        public static final long MUSIC_SET_COZY = 3435820455L;
        public static final long MUSIC_SET_CRUISE_SHIP = 1022468148L;
        public static final long MUSIC_SET_DECAYING_SUBURBIA = 657830730L;
        public static final long MUSIC_SET_LOST_HIGHWAY = 2179859400L;
        public static final long MUSIC_SET_MEGAPOLIS = 1569579325L;
        public static final long MUSIC_SET_MELANCHOLIC = 2904328417L;
        public static final long MUSIC_SET_MISTY_BEACH = 814086002L;
        public static final long MUSIC_SET_MOUNTAIN_RESORT = 4074367313L;
        public static final long MUSIC_SET_RADIOACTIVE_MINE = 1301494369L;
        public static final long MUSIC_SET_RAILWAYS = 2326778570L;
        public static final long MUSIC_SET_RIVERLANDS = 3176994830L;
        public static final long MUSIC_SET_SCRAP_YARD_BLUES = 1681050482L;
        public static final long MUSIC_SET_SHOPPING_MALL = 443464991L;
        public static final long MUSIC_SET_SPRING_FOREST = 2595947135L;
        public static final long MUSIC_SET_SUNKEN_CITY = 1833881132L;
        public static final long MUSIC_SET_SURVIVORS_CAMP = 3640993625L;
        public static final long MUSIC_SET_SUSPENSIVE = 826455093L;
        public static final long MUSIC_SET_TWANG = 4156486351L;
        public static final long MUSIC_SET_UNDERGROUND_COMMUNITY = 1314615971L;
        public static final long MUSIC_SET_WINTER_GARDEN = 2843157463L;
        public static final long MUSIC_SET_ZOO = 2405843150L;
        /**
         * MUTE_ALL_AUDIO and UNMUTE_ALL_AUDIO (929458244) sit far apart only because of name
         * order. They form one pair, with unrelated values.
         */
        public static final long MUTE_ALL_AUDIO = 2661097589L;
        public static final long NAVITAGE_TO_HOME = 4053174402L;
        public static final long NAVITAGE_TO_WORK = 3378761912L;
        public static final long NOAH_HIT = 2630229221L;
        public static final long NURSE_HIT = 3282709858L;
        public static final long OCTO_GROWL = 1655356630L;
        public static final long OCTO_GUN_FIRE = 3121191398L;
        public static final long OCTO_ROCK_HIT = 253372578L;
        public static final long OCTO_ROCK_THROW = 1266348777L;
        public static final long OFFER_APPEARED = 2637842076L;
        public static final long PAPER_HANDLE = 2532861942L;
        public static final long PET_BITE = 2503238777L;
        public static final long PET_CLAW = 839621258L;
        public static final long PET_FUSE = 1223548332L;
        public static final long PET_RUN_BARN_DOOR_OPENED = 803010303L;
        public static final long PET_RUN_PAGE_CLOSED = 2695022775L;
        public static final long PET_RUN_PAGE_OPENED = 2973088656L;
        public static final long PET_RUN_SWITCH_FIGHT = 98515478L;
        public static final long PET_RUN_SWITCH_IDLE = 2052118314L;
        public static final long PET_SIDE = 2102090974L;
        public static final long PET_STARS_SKIP = 1401447492L;
        /**
         * The three star ids are not sequential: 1753073535, 1753073532 and 1753073533 for stars
         * 1, 2 and 3. PET_STAR_FLAWLESS is an unrelated number, so selecting by star count needs
         * an explicit mapping.
         */
        public static final long PET_STAR_1 = 1753073535L;
        public static final long PET_STAR_2 = 1753073532L;
        public static final long PET_STAR_3 = 1753073533L;
        public static final long PET_STAR_FLAWLESS = 3436011587L;
        public static final long PET_STOMP = 1537540818L;
        public static final long PET_UPPERCUT = 3505612403L;
        public static final long PLANE_FLY_BY_START = 856468824L;
        public static final long PLANE_FLY_BY_STOP = 4085029348L;
        public static final long PLAYER_CUSTOMIZATION_DIALOG_HIDDEN = 2051060510L;
        public static final long PLAYER_CUSTOMIZATION_DIALOG_SHOWN = 3005789993L;
        public static final long POP = 1081563622L;
        public static final long POWER_OFFER_DIALOG_HIDE = 4195786977L;
        public static final long POWER_OFFER_DIALOG_SHOW = 372768754L;
        public static final long POWER_PROFIT_JUMP = 184790308L;
        public static final long PRIEST_HIT = 1516660466L;
        public static final long PROJECTILE_ARC = 1968415269L;
        public static final long PROJECTILE_ARROW = 3456241342L;
        public static final long PROJECTILE_BULLET_FAST = 3081815492L;
        public static final long PROJECTILE_BULLET_SLOW = 84471877L;
        public static final long PROJECTILE_ENERGY = 1336417451L;
        public static final long PROJECTILE_FIRE = 3777725015L;
        public static final long PROJECTILE_LIQUID = 3087215115L;
        public static final long PROJECTILE_LIQUID_STREAM = 241416358L;
        public static final long PROJECTILE_MOON = 4107387716L;
        public static final long PROJECTILE_NATURE = 2121627826L;
        public static final long PROJECTILE_OBJECT = 393229850L;
        public static final long PROJECTILE_POISON = 1497946407L;
        public static final long PROJECTILE_ROCKET = 3131359907L;
        public static final long PROJECTILE_SAND = 3895463541L;
        public static final long PROJECTILE_ZOMBIE_BALL = 2211016291L;
        public static final long RAIN_STARTED = 3141039949L;
        public static final long RAIN_STOPPED = 4287652729L;
        public static final long RAVEN_HIT = 633836743L;
        public static final long RESCUE_FIGHT_FINISHED = 3137897282L;
        public static final long RESCUE_FIGHT_STARTED = 961103543L;
        public static final long RESCUE_PAGE_CLOSED = 2701801667L;
        public static final long RESCUE_PAGE_OPENED = 526784692L;
        public static final long REWARD_DIALOG_SHOW_ANIM = 2101738639L;
        public static final long REWARD_DROPPED = 394412615L;
        public static final long ROADMAP_DIALOG_CLOSED = 3047950105L;
        public static final long ROADMAP_DIALOG_OPENED = 3257123854L;
        /**
         * These twenty suffixes match BANKS.ROADMAP_SOUNDBANK_ one for one. Yet for the same
         * suffix the numbers differ: ROADMAP_EVENT_OPENED_BASIC_FLAGSHIP is 3067380780, and the
         * bank is 731939553.
         */
        public static final long ROADMAP_EVENT_OPENED_BASIC_FLAGSHIP = 3067380780L;
        public static final long ROADMAP_EVENT_OPENED_BENEATH_THE_BREW_FLAGSHIP = 2277019220L;
        public static final long ROADMAP_EVENT_OPENED_BOOK_1_FLAGSHIP = 2633988869L;
        public static final long ROADMAP_EVENT_OPENED_BOOK_2_FLAGSHIP = 3847602924L;
        public static final long ROADMAP_EVENT_OPENED_BOOK_3_FLAGSHIP = 506586471L;
        public static final long ROADMAP_EVENT_OPENED_CORNFIELD_DREAM_FLAGSHIP = 4193854104L;
        public static final long ROADMAP_EVENT_OPENED_DRONE_1_FLAGSHIP = 3287821692L;
        public static final long ROADMAP_EVENT_OPENED_DRONE_2_FLAGSHIP = 2404024917L;
        public static final long ROADMAP_EVENT_OPENED_HERB_1_FLAGSHIP = 864091635L;
        public static final long ROADMAP_EVENT_OPENED_HERB_2_FLAGSHIP = 1377415710L;
        public static final long ROADMAP_EVENT_OPENED_LOST_VEGAS_FLAGSHIP = 881561379L;
        public static final long ROADMAP_EVENT_OPENED_MONEY_AND_CRIME_FLAGSHIP = 1274956753L;
        public static final long ROADMAP_EVENT_OPENED_PET_1_FLAGSHIP = 751951355L;
        public static final long ROADMAP_EVENT_OPENED_PET_2_FLAGSHIP = 3058832262L;
        public static final long ROADMAP_EVENT_OPENED_PET_3_FLAGSHIP = 1018530393L;
        public static final long ROADMAP_EVENT_OPENED_RAILROAD_RIFT_FLAGSHIP = 948430266L;
        public static final long ROADMAP_EVENT_OPENED_TACTICAL_1_FLAGSHIP = 2354512641L;
        public static final long ROADMAP_EVENT_OPENED_TACTICAL_2_FLAGSHIP = 1113672312L;
        public static final long ROADMAP_EVENT_OPENED_TACTICAL_3_FLAGSHIP = 2669077475L;
        public static final long ROADMAP_EVENT_OPENED_TEAT_SOVEREIGN_FLAGSHIP = 2891718245L;
        public static final long ROGAN_HIT = 3258004188L;
        public static final long ROGER_HIT = 1634457628L;
        /**
         * Each of the fifteen rush suffixes has a plain RUSH_ANIM_PLAYED_ id and a
         * RUSH_ANIM_PLAYED_FAST_ id. By name order, all the FAST_ entries fall between ARENA_RUSH
         * and FEED_RUSH, so the plain and fast twins of one rush are not adjacent.
         */
        public static final long RUSH_ANIM_PLAYED_ARENA_RUSH = 1024065290L;
        public static final long RUSH_ANIM_PLAYED_FAST_ARENA_RUSH = 1433613595L;
        public static final long RUSH_ANIM_PLAYED_FAST_FEED_RUSH = 4148331474L;
        public static final long RUSH_ANIM_PLAYED_FAST_PET_RUSH = 4252667421L;
        public static final long RUSH_ANIM_PLAYED_FAST_QUEST_RUSH = 2140288182L;
        public static final long RUSH_ANIM_PLAYED_FAST_SHOVEL_RUSH = 2481372557L;
        public static final long RUSH_ANIM_PLAYED_FAST_SPEND_RUSH = 4048799860L;
        public static final long RUSH_ANIM_PLAYED_FAST_SPINNER_RAILROAD_RIFT = 2194214905L;
        public static final long RUSH_ANIM_PLAYED_FAST_STAR_RUSH = 2826287050L;
        public static final long RUSH_ANIM_PLAYED_FAST_TACTICALS_RUSH = 218349846L;
        public static final long RUSH_ANIM_PLAYED_FAST_UC_BREWMUGS_RUSH = 3058669725L;
        public static final long RUSH_ANIM_PLAYED_FAST_UC_COWBELLS_RUSH = 434884254L;
        public static final long RUSH_ANIM_PLAYED_FAST_UC_DOGTAG_RUSH = 489655015L;
        public static final long RUSH_ANIM_PLAYED_FAST_UC_FACEMASK_RUSH = 983199528L;
        public static final long RUSH_ANIM_PLAYED_FAST_UC_SNOWBALL_RUSH = 1285560371L;
        public static final long RUSH_ANIM_PLAYED_FAST_UC_WOODSLICE_RUSH = 3229308604L;
        public static final long RUSH_ANIM_PLAYED_FEED_RUSH = 2371978417L;
        public static final long RUSH_ANIM_PLAYED_PET_RUSH = 1483473960L;
        public static final long RUSH_ANIM_PLAYED_QUEST_RUSH = 3625226747L;
        public static final long RUSH_ANIM_PLAYED_SHOVEL_RUSH = 555570194L;
        public static final long RUSH_ANIM_PLAYED_SPEND_RUSH = 3479574861L;
        public static final long RUSH_ANIM_PLAYED_SPINNER_RAILROAD_RIFT = 4048623214L;
        public static final long RUSH_ANIM_PLAYED_STAR_RUSH = 627025421L;
        public static final long RUSH_ANIM_PLAYED_TACTICALS_RUSH = 3261705683L;
        public static final long RUSH_ANIM_PLAYED_UC_BREWMUGS_RUSH = 2287355580L;
        public static final long RUSH_ANIM_PLAYED_UC_COWBELLS_RUSH = 1224302219L;
        public static final long RUSH_ANIM_PLAYED_UC_DOGTAG_RUSH = 3938776262L;
        public static final long RUSH_ANIM_PLAYED_UC_FACEMASK_RUSH = 3960510101L;
        public static final long RUSH_ANIM_PLAYED_UC_SNOWBALL_RUSH = 2644283754L;
        public static final long RUSH_ANIM_PLAYED_UC_WOODSLICE_RUSH = 2798094727L;
        public static final long RUSH_DIALOG_CLOSED = 2148511437L;
        public static final long RUSH_DIALOG_OPENED = 3493096842L;
        /**
         * This group has sixteen entries: the fifteen suffixes of BANKS.RUSH_SOUNDBANK_ plus BASE,
         * which has no bank, anim or fast-anim twin here.
         */
        public static final long RUSH_EVENT_OPENED_ARENA_RUSH = 2904436195L;
        public static final long RUSH_EVENT_OPENED_BASE = 4180717294L;
        public static final long RUSH_EVENT_OPENED_FEED_RUSH = 4259949082L;
        public static final long RUSH_EVENT_OPENED_PET_RUSH = 3901544085L;
        public static final long RUSH_EVENT_OPENED_QUEST_RUSH = 1953926638L;
        public static final long RUSH_EVENT_OPENED_SHOVEL_RUSH = 3743107205L;
        public static final long RUSH_EVENT_OPENED_SPEND_RUSH = 1961530172L;
        public static final long RUSH_EVENT_OPENED_SPINNER_RAILROAD_RIFT = 1387575697L;
        public static final long RUSH_EVENT_OPENED_STAR_RUSH = 2461241970L;
        public static final long RUSH_EVENT_OPENED_TACTICALS_RUSH = 378305454L;
        public static final long RUSH_EVENT_OPENED_UC_BREWMUGS_RUSH = 253376597L;
        public static final long RUSH_EVENT_OPENED_UC_COWBELLS_RUSH = 2939822582L;
        public static final long RUSH_EVENT_OPENED_UC_DOGTAG_RUSH = 1441103359L;
        public static final long RUSH_EVENT_OPENED_UC_FACEMASK_RUSH = 3687423216L;
        public static final long RUSH_EVENT_OPENED_UC_SNOWBALL_RUSH = 1623847291L;
        public static final long RUSH_EVENT_OPENED_UC_WOODSLICE_RUSH = 2432972852L;
        public static final long RUSH_SPINNER_SPIN = 330658528L;
        public static final long RUSH_SPINNER_STOP = 364802144L;
        public static final long SASKATOON_HIT = 3196016350L;
        public static final long SCAVENGER_ARRIVE_AND_IDLE = 535914206L;
        public static final long SCAVENGER_LEAVE = 4232972035L;
        /**
         * Four game-state ids and, below them, two view-state ids. SET_GAME_STATE_GUILD is only
         * 7474382, and that small size means nothing special: it is as valid an id as the
         * ten-digit ones, and only equality matters.
         */
        public static final long SET_GAME_STATE_FARM = 3453894833L;
        public static final long SET_GAME_STATE_GUILD = 7474382L;
        public static final long SET_GAME_STATE_HOME = 3110287572L;
        public static final long SET_GAME_STATE_LOCATION = 3003534336L;
        public static final long SET_VIEW_STATE_MAIN = 2484046749L;
        public static final long SET_VIEW_STATE_OVERLAY = 3791228690L;
        public static final long SFX_OFF = 429466468L;
        public static final long SFX_ON = 3963402814L;
        public static final long SHERIFF_HIT = 2306327584L;
        public static final long SHINE = 3055381918L;
        public static final long SHOTGUN_FIRE = 3982195600L;
        public static final long SHOTGUN_RELOAD = 3479070331L;
        public static final long SHOVEL_GUITAR_HIT = 3719100691L;
        public static final long SHOVEL_UPGRADE = 1720698873L;
        public static final long SHOVEL_UPGRADE_DIALOG_POPS = 1420363991L;
        public static final long SISTER_SIMONE_HIT = 3443360197L;
        public static final long SPINNER_CARD_POP = 2943577713L;
        public static final long SPINNER_FORCE_STOP = 2924869607L;
        public static final long SPINNER_HIDDEN = 3155639631L;
        public static final long SPINNER_SHOWN = 4251852974L;
        public static final long SPINNER_SPIN = 1699563831L;
        public static final long STONES_BREAK = 3244409255L;
        public static final long SWISH = 2470408129L;
        /**
         * TACTICAL_ ids are a family separate from the weapon and projectile groups.
         * TACTICAL_MOLOTOV (3046595465) differs from MOLOTOV_THROW (3082333352) and
         * MOLOTOV_EXPLODE (3864716311).
         */
        public static final long TACTICAL_ADRENALINESHOT = 4108454256L;
        public static final long TACTICAL_AMMOCRATE = 743313828L;
        public static final long TACTICAL_BINOCULARS = 3948391815L;
        public static final long TACTICAL_BIOHAZARDCANISTER = 3557058058L;
        public static final long TACTICAL_BOOMERANG = 2172743031L;
        public static final long TACTICAL_C4PACK = 1031227111L;
        public static final long TACTICAL_CIRCLECUTTER = 301860220L;
        public static final long TACTICAL_COMPAS = 1199206936L;
        public static final long TACTICAL_DART = 2580085926L;
        public static final long TACTICAL_DYNAMITE = 3800795856L;
        public static final long TACTICAL_FENIXTK20R = 2453151164L;
        public static final long TACTICAL_FIREWORKS = 513453249L;
        public static final long TACTICAL_FLAREGUN = 3431769667L;
        public static final long TACTICAL_FLASHLIGHT = 2530598671L;
        public static final long TACTICAL_GRAPPLINGHOOK = 3665254482L;
        public static final long TACTICAL_HANDDRILL = 1052396937L;
        public static final long TACTICAL_HARPOON = 1197133774L;
        public static final long TACTICAL_HEARTRATESENSOR = 2521732983L;
        /**
         * 9602517 fits in an int. The L suffix is optional here but keeps every declaration
         * uniform.
         */
        public static final long TACTICAL_LASSO = 9602517L;
        public static final long TACTICAL_M67GRENADE = 3029236099L;
        public static final long TACTICAL_M84GRENADE = 712399692L;
        public static final long TACTICAL_MEGAPHONE = 2666856389L;
        public static final long TACTICAL_MININUKE = 2630859827L;
        public static final long TACTICAL_MOLOTOV = 3046595465L;
        public static final long TACTICAL_MUTAGENVIAL = 1286181000L;
        public static final long TACTICAL_NAILBOMB = 50007533L;
        public static final long TACTICAL_NIGHTVISION = 2945873517L;
        public static final long TACTICAL_PEPPERSPRAY = 4126739700L;
        public static final long TACTICAL_RAZORBOOMERANG = 3032422773L;
        public static final long TACTICAL_ROPE = 3883893377L;
        public static final long TACTICAL_SHOCKER = 3338612384L;
        public static final long TACTICAL_SHURIKEN = 443316748L;
        public static final long TACTICAL_SMOKEGRANADE = 2494866034L;
        public static final long TACTICAL_TRAP = 1713776436L;
        public static final long TACTICAL_TRENCHTOOL = 1304165809L;
        public static final long TACTICAL_WHISTLE = 1149536729L;
        /**
         * 573714 narrows to int unchanged. No code here treats small or zero values as "no id", so
         * callers needing a sentinel must pick one that equals no constant.
         */
        public static final long TARGET_ARMED = 573714L;
        public static final long THUNDERBEARD_HIT = 2969063011L;
        /**
         * The TINDER_ group pairs ADD_DISCARDED and ADD_PICKED with _FIRST variants, and
         * CARD_APPEAR with CARD_APPEAR_RARE. Each variant is its own number, so choosing the
         * first-time or rare form is a separate branch in the caller.
         */
        public static final long TINDER_ADD_DISCARDED = 2356907099L;
        public static final long TINDER_ADD_DISCARDED_FIRST = 3743852064L;
        public static final long TINDER_ADD_PICKED = 1197056706L;
        public static final long TINDER_ADD_PICKED_FIRST = 1224149749L;
        public static final long TINDER_CARD_APPEAR = 2691460576L;
        public static final long TINDER_CARD_APPEAR_RARE = 3556752103L;
        public static final long TINDER_CARD_EXIT = 968511539L;
        public static final long TINDER_DISCARD_REJECT = 787735874L;
        public static final long TINDER_GRAB = 2774027932L;
        public static final long TINDER_INTRO_ANIM = 411616336L;
        public static final long TRAVEL_BUTTON_ACTIVATED = 3559176940L;
        public static final long TRAVEL_FUND_CONTENT_HIDE = 2992247998L;
        public static final long TRIO_OFFER_DIALOG_HIDE = 1688798286L;
        public static final long TRIO_OFFER_DIALOG_SHOW = 2810679701L;
        public static final long TUCKER_HIT = 2091953893L;
        public static final long UNMUTE_ALL_AUDIO = 929458244L;
        public static final long UPGRADE_MANAGER = 3523102839L;
        public static final long UPGRADE_PURCHASED = 1430586409L;
        public static final long VAULT_ADD_ITEM = 1256233683L;
        public static final long VETERAN_FUND_CONTENT_HIDE = 2234668929L;
        public static final long VOX_EXTRADIMENSIONAL = 2185486474L;
        public static final long VOX_GOOD = 2112033316L;
        public static final long VOX_GREAT = 3522139910L;
        public static final long VOX_LEGENDARY = 3232740770L;
        public static final long VOX_ULTIMATE = 4280915758L;
        public static final long WATER_DROP = 2790747934L;
        /**
         * The eight WEAPON_ suffixes match the weapon part of FIGHT_PROJECTILE_ except that
         * SHOTGUN there is SHOTGUN_SHOOT. For a given weapon the two ids differ, for example
         * WEAPON_AK_47 is 1666951012 and FIGHT_PROJECTILE_AK_47 is 2601620172.
         */
        public static final long WEAPON_AK_47 = 1666951012L;
        public static final long WEAPON_CROSS_BOW = 4100312025L;
        public static final long WEAPON_HANDGUN = 3903901563L;
        public static final long WEAPON_M14 = 2698513894L;
        public static final long WEAPON_MEGA_LAUNCHER = 292008561L;
        public static final long WEAPON_SHOTGUN = 770484158L;
        public static final long WEAPON_SNIPER = 2949740905L;
        public static final long WEAPON_UZI = 3891004710L;
        public static final long WESTER_HIT = 3130638695L;
        public static final long WHOOSH = 1323846727L;
        public static final long WIN_ANIM = 3685379391L;
        public static final long WOOD_CUT = 615813035L;
        public static final long ZOMBIE_GROWL_START = 1357862396L;
        public static final long ZOMBIE_GROWL_STOP = 3430994768L;
        public static final long ZOMBIE_HUNT_CONTENT_HIDE = 3102365146L;
        /**
         * The stage values run backwards: stage 1 is 3606008802, stage 2 is 3606008801 and stage 3
         * is 3606008800. Code must select a stage through an explicit mapping; adding the stage
         * number to STAGE_1 returns wrong ids.
         */
        public static final long ZOMBIE_HUNT_STAGE_1 = 3606008802L;
        public static final long ZOMBIE_HUNT_STAGE_2 = 3606008801L;
        public static final long ZOMBIE_HUNT_STAGE_3 = 3606008800L;
        public static final long ZOMBIE_PASS_PAGE_CLOSE_FROM_HOME = 1747322515L;
        public static final long ZOMBIE_PASS_PAGE_CLOSE_FROM_TRADE = 1952609708L;
        public static final long ZOMBIE_PASS_PAGE_OPEN = 432051220L;
        public static final long ZOMBIE_POP_KILL = 1226327262L;
        public static final long ZOMBIE_TURN = 3412329287L;
    }

    /**
     * Six parameter identifiers. Each field holds only a fixed id, and this class has no mutable
     * field, so the current level of a parameter such as SFX_VOLUME is never stored here and must
     * be tracked elsewhere.
     */
    public static class GAME_PARAMETERS{
        public static final long VERTICAL_DISTANCE = 3513260699L;
        /**
         * SFX_VOLUME (1564184899), BUSSES.SFX_BUS (213475909) and the EVENTS.SFX_ON and
         * EVENTS.SFX_OFF ids are four different numbers. Since all are long, the compiler cannot
         * catch one passed where another kind is meant.
         */
        public static final long SFX_VOLUME = 1564184899L;
        /**
         * MUSIC_VOLUME is 1006694123, which differs from BUSSES.MUSIC_BUS (2680856269) and
         * EVENTS.MUSIC_ON (2795543126). Mixing them up compiles but passes the wrong identifier.
         */
        public static final long MUSIC_VOLUME = 1006694123L;
        public static final long CAMERA_Y = 3866931204L;
        public static final long INTENSITY = 2470328564L;
        public static final long PLAYBACK_SPEED = 78830142L;
    }

    /**
     * A single aux bus id, held apart from BUSSES. Code that collects every bus has to include
     * this holder as well.
     */
    public static class AUX_BUSSES{
        /**
         * 2576423226 is above Integer.MAX_VALUE. Cast to int it becomes 2576423226 - 4294967296 =
         * -1718544070, and & 0xFFFFFFFFL on that int restores the original.
         */
        public static final long AUX_BUS = 2576423226L;
    }
}
