/*
 * Builds and hands out pooled copies of prefab assets for people, crates, icons, thrown items and
 * effects. The constructor registers it for events, and the core pools are created once both the
 * location-data event and the resources-loaded event have arrived, in either order. Callers obtain
 * an object from a pool and later free it to the same pool. Worker and customer pools sit under
 * several alias keys and are found again on free by the object's name, which their obtain methods
 * set to the lookup key. The throwable-item pools exist only after loadDesertPrefabs has run for a
 * map path.
 */
package com.dralevia.zombieoutpost.game.gamelogic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.resources.ResourcesFinishLoadingEvent;
import com.dralevia.engine.pooling.PoolWithBookkeeping;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.data.SurvivorData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.gamelogic.people.Customer;
import com.dralevia.zombieoutpost.game.gamelogic.people.Fighter;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.Worker;
import com.dralevia.zombieoutpost.game.gamelogic.people.Zombie;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.resources.main.GlobalLocationDataInjectedEvent;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.lorbenia.talos.runtime.assets.GameAsset;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Prefab;
import com.lorbenia.talos.runtime.scene.components.ParticleComponent;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.vfx.ParticleEffectInstance;

public class Prefabs implements EventListener, Disposable {

	private PoolWithBookkeeping<GameObject> cratePrefabPool;
	private PoolWithBookkeeping<GameObject> workerCratePrefabPool;
	private final Array<String> allWorkerList = new Array<>();
	private PoolWithBookkeeping<GameObject> extraWorkerCratePrefabPool;
	private PoolWithBookkeeping<GameObject> tipIconPrefabPool;
	private PoolWithBookkeeping<GameObject> targetIconPrefabPool;
	/**
	 * Maps "character-" plus a character key to that character's own prefab name; filled in
	 * loadCorePrefabs.
	 */
	private ObjectMap<String, String> workerNameToPrefabNameMap = new ObjectMap<>();
	private ObjectMap<String, PoolWithBookkeeping<GameObject>> customerPrefabPools = new ObjectMap<>();
	/**
	 * Keyed by CharSequence but filled with String keys; each worker pool is stored under several
	 * aliases so different callers' names resolve to the same pool.
	 */
	private ObjectMap<CharSequence, PoolWithBookkeeping<GameObject>> workerPrefabPools = new ObjectMap<>();
	private PoolWithBookkeeping<GameObject> zombiePool;
	private PoolWithBookkeeping<GameObject> molotovPrefabPool;
	private PoolWithBookkeeping<GameObject> fuelPrefabPool;
	private PoolWithBookkeeping<GameObject> giftBCPrefabPool;
	private PoolWithBookkeeping<GameObject> giftSeedPrefabPool;
	private PoolWithBookkeeping<GameObject> giftShovelPrefabPool;

	private CharArray charBuffer;

	private PoolWithBookkeeping<GameObject> scavengerPool;

	private PoolWithBookkeeping<GameObject> oilPrefabPool;
	private PoolWithBookkeeping<GameObject> fireStarterPrefabPool;
	private ObjectMap<String, PoolWithBookkeeping<GameObject>> vfxPrefabPools = new ObjectMap<>();

	private boolean corePrefabsLoaded = false;
	private boolean resourcesLoaded = false;
	private boolean globalLocationData = false;

	public Prefabs () {
		API.get(EventModule.class).registerEventListener(this);
	}

	@EventHandler
	public void onGlobalLocationDataInjectedEvent (GlobalLocationDataInjectedEvent event) {
		globalLocationData = true;
		checkToLoadPrefabs();
	}

	@EventHandler
	public void onGameResourcesLoaded (ResourcesFinishLoadingEvent event) {
		resourcesLoaded = true;
		checkToLoadPrefabs();
	}

	private void checkToLoadPrefabs () {
		// Prefabs are dependant on location data and loaded resources; load them once both are ready
		if (corePrefabsLoaded) return;
		if (globalLocationData && resourcesLoaded) {
			// The flag is set before loading starts, so an event that arrives during or after the
			// load does not build the pools a second time.
			corePrefabsLoaded = true;
			loadCorePrefabs();
		}
	}

	/**
	 * Public, so a direct call bypasses the readiness checks and the once-only flag and rebuilds
	 * the pools, overwriting the map entries.
	 */
	public void loadCorePrefabs () {
		charBuffer = new CharArray();
		OrderedMap<String, CharacterData> characterMap = GameData.get().getCharacterMap();
		ObjectMap<String, SurvivorData> survivorMap = GameData.get().getSurvivorMap();

		// Characters with their own prefab get a dedicated pool below; the rest share the generic
		// worker pool unless flagged asm, and asm characters without a prefab get neither.
		for (ObjectMap.Entry<String, CharacterData> character : characterMap) {
			if (character.value.getPrefab() != null) {
				workerNameToPrefabNameMap.put("character-" + character.key, character.value.getPrefab());
			} else if (!character.value.isAsm()) {
				allWorkerList.add("character-" + character.key);
			}
		}

		PoolWithBookkeeping<GameObject> customersPool = createPrefabPool("all-customers");

		// Survivors flagged asm are skipped here; registerExternalSurvivor is the method that
		// loads asm prefabs from the rush map.
		for (SurvivorData data : survivorMap.values()) {
			if(data.isAsm()) continue;
			String dude = data.getName();
			String prefab = data.getPrefab();
			// A survivor with its own prefab is keyed by the prefab name, with and without the
			// Prefab_ prefix; one without a prefab is keyed by its survivor name and shares the
			// all-customers pool.
			if (prefab != null) {
				PoolWithBookkeeping<GameObject> pool = createPrefabPool(prefab);
				if (pool != null) {// the prefab asset may be missing
					customerPrefabPools.put(prefab, pool);
					customerPrefabPools.put("Prefab_" + prefab, pool);
				}
			} else {
				customerPrefabPools.put(dude, customersPool);
				customerPrefabPools.put("Prefab_" + dude, customersPool);
			}
		}

		PoolWithBookkeeping<GameObject> workersPool = createPrefabPool("all-workers");

		for (String string : allWorkerList) {
			workerPrefabPools.put(string, workersPool);
			workerPrefabPools.put("Prefab_" + string, workersPool);
			// substring(10) drops the ten-character "character-" prefix, so "character-bob" is
			// also reachable as "bob", the form obtainWorker uses to look up character data.
			workerPrefabPools.put(string.substring(10), workersPool);
		}

		for (ObjectMap.Entry<String, String> workerPrefabNameEntry : workerNameToPrefabNameMap.entries()) {
			PoolWithBookkeeping<GameObject> pool = createPrefabPool(workerPrefabNameEntry.value);
			workerPrefabPools.put(workerPrefabNameEntry.key, pool);
			workerPrefabPools.put("Prefab_" + workerPrefabNameEntry.key, pool);
			workerPrefabPools.put(workerPrefabNameEntry.key.substring(10), pool);
		}

		// A separate pool built from the same asset as workersPool, so crate objects and worker
		// objects are never freed into each other's pool.
		extraWorkerCratePrefabPool = createPrefabPool("all-workers");
		cratePrefabPool = createPrefabPool("item-box");
		workerCratePrefabPool = createPrefabPool("worker-box");
		tipIconPrefabPool = createPrefabPool("tip-icon");
		giftBCPrefabPool = createPrefabPool("tip-brave-coins");
		giftSeedPrefabPool = createPrefabPool("tip-seeds");
		giftShovelPrefabPool = createPrefabPool("tip-shovels");
		targetIconPrefabPool = createPrefabPool("target-icon");
		zombiePool = createPrefabPool("zombie");
		scavengerPool = createPrefabPool("scavengerPrefab");

		// Only these three effect names have pools; obtainVfxPrefab and freeVfxPrefab find no pool
		// for any other name.
		vfxPrefabPools.put("vfx-regen", createPrefabPool("vfx-regen"));
		vfxPrefabPools.put("vfx-lifesteal-debuff", createPrefabPool("vfx-lifesteal-debuff"));
		vfxPrefabPools.put("vfx-lifesteal-regen", createPrefabPool("vfx-lifesteal-regen"));
	}

	/**
	 * These pools resolve their assets within the given map path; obtainItemToThrow and
	 * freeThrowingItem depend on this having run first.
	 */
	public void loadDesertPrefabs (String path) {
		molotovPrefabPool = createPrefabPool("molotov-prefab", path);
		fuelPrefabPool = createPrefabPool("fuel-prefab", path);
		oilPrefabPool = createPrefabPool("oil-prefab", path);
		fireStarterPrefabPool = createPrefabPool("fire-starter-prefab", path);
	}

	/**
	 * Loads the prefab synchronously and returns one fresh copy that belongs to no pool.
	 */
	private GameObject instantiateFromPrefab (String prefabName) {
		Prefab prefab = (Prefab) (API.get(Resources.class)).getAssetOrLoadSync(prefabName, GameAssetType.PREFAB).getResource();
		return MiscUtils.copyPrefab(prefab);
	}

	/**
	 * Loads the prefab synchronously when the pool is built and returns null when the asset is not
	 * found. Each object the pool creates is a separate copy of that one loaded prefab, made in
	 * newObject.
	 */
	private PoolWithBookkeeping<GameObject> createPrefabPool (String name) {
		GameAsset<Prefab> prefabGameAsset = API.get(Resources.class).getAssetOrLoadSync(name, GameAssetType.PREFAB);
		if (prefabGameAsset == null) return null;
		Prefab prefab = prefabGameAsset.getResource();
		final PoolWithBookkeeping<GameObject> pool = new PoolWithBookkeeping<GameObject>(name + "-pool") {
			@Override
			protected GameObject newObject () {
				return MiscUtils.copyPrefab(prefab);
			}
		};
		return pool;
	}

	/**
	 * Same as the single-argument form, except that the asset is resolved within the named map.
	 */
	private PoolWithBookkeeping<GameObject> createPrefabPool (String name, String mapName) {
		GameAsset<Prefab> prefabGameAsset = API.get(Resources.class).getAssetOrLoadSync(name, GameAssetType.PREFAB, mapName);
		if (prefabGameAsset == null) return null;
		Prefab prefab = prefabGameAsset.getResource();
		final PoolWithBookkeeping<GameObject> pool = new PoolWithBookkeeping<GameObject>(name + "-pool") {
			@Override
			protected GameObject newObject () {
				return MiscUtils.copyPrefab(prefab);
			}
		};
		return pool;
	}

	/**
	 * s must be a key of both workerPrefabPools and the character map. Setting the name to s lets
	 * freeWorker find this pool again. The skin is the override when present, otherwise
	 * "characters/" plus s, such as "characters/bob".
	 */
	public GameObject obtainWorker (String s) {
		GameObject gameObject = workerPrefabPools.get(s).obtain();
		gameObject.setName(s);
		SpineRendererComponent spineRendererComponent = gameObject.getComponent(SpineRendererComponent.class);
		CharacterData characterData = GameData.get().getCharacterMap().get(s);
		if (characterData.getSkinOverride() != null) {
			spineRendererComponent.setAndUpdateSkin(characterData.getSkinOverride());
		} else {
			spineRendererComponent.setAndUpdateSkin("characters/" + s);
		}
		return gameObject;
	}

	/**
	 * Finds the pool by the name that obtainWorker set, so an object renamed after it was obtained
	 * finds no pool here.
	 */
	public void freeWorker (GameObject gameObject) {
		workerPrefabPools.get((CharSequence)gameObject.getName()).free(gameObject);
	}

	/**
	 * Both the pool and the skin come from the given name. Setting the name lets freePersonPrefab
	 * return the object to this pool.
	 */
	public GameObject obtainRandomCustomer (String string) {
		GameObject gameObject = customerPrefabPools.get(string).obtain();
		gameObject.setName(string);
		gameObject.getComponent(SpineRendererComponent.class).setAndUpdateSkin(string);
		return gameObject;
	}

	/**
	 * With a null or empty altSkins this matches the single-argument form; otherwise one skin is
	 * picked at random from altSkins.
	 */
	public GameObject obtainRandomCustomer(String string, Array<String> altSkins) {
		GameObject gameObject = customerPrefabPools.get(string).obtain();
		gameObject.setName(string);
		SpineRendererComponent component = gameObject.getComponent(SpineRendererComponent.class);
		if(altSkins == null || altSkins.size <= 0) {
			component.setAndUpdateSkin(string);
		} else {
			component.setAndUpdateSkin(altSkins.random());
		}
		return gameObject;
	}

	public GameObject obtainFreeCrate () {
		return cratePrefabPool.obtain();
	}

	public void freeCrate (GameObject gameObject) {
		cratePrefabPool.free(gameObject);
	}

	public GameObject obtainWorkerCrate () {
		return workerCratePrefabPool.obtain();
	}

	public GameObject obtainExtraWorkerCrate () {
		return extraWorkerCratePrefabPool.obtain();
	}

	public void freeWorkerCrate (GameObject gameObject) {
		workerCratePrefabPool.free(gameObject);
	}

	public void freeExtraWorkerCrate (GameObject gameObject) {
		extraWorkerCratePrefabPool.free(gameObject);
	}

	/**
	 * Returns null when the tip-icon asset was missing at load time.
	 */
	public GameObject obtainTipIcon () {
		if (tipIconPrefabPool == null) return null;
		return tipIconPrefabPool.obtain();
	}

	/**
	 * Only brave coins, seeds and loot shovels have icons; any other currency, or a missing asset,
	 * gives null.
	 */
	public GameObject obtainGiftIcon (CustomCurrency currencyType) {
		if (currencyType == CustomCurrency.BRAVE_COIN) {
			if (giftBCPrefabPool == null) return null;
			return giftBCPrefabPool.obtain();
		} else if (currencyType == CustomCurrency.SEED) {
			if (giftSeedPrefabPool == null) return null;
			return giftSeedPrefabPool.obtain();
		} else if (currencyType == CustomCurrency.LOOT_SHOVEL) {
			if (giftShovelPrefabPool == null) return null;
			return giftShovelPrefabPool.obtain();
		}
		return null;
	}

	public GameObject obtainTargetIcon () {
		return targetIconPrefabPool.obtain();
	}

	public void freeTipIcon (GameObject gameObject) {
		tipIconPrefabPool.free(gameObject);
	}

	/**
	 * Needs the same currency that was used to obtain the icon; for any other currency the object
	 * is not returned to a pool.
	 */
	public void freeGiftIcon (CustomCurrency currencyType, GameObject gameObject) {
		if (currencyType == CustomCurrency.BRAVE_COIN) {
			giftBCPrefabPool.free(gameObject);
		} else if (currencyType == CustomCurrency.SEED) {
			giftSeedPrefabPool.free(gameObject);
		} else if (currencyType == CustomCurrency.LOOT_SHOVEL) {
			giftShovelPrefabPool.free(gameObject);
		}
	}

	public void freeTargetIcon (GameObject gameObject) {
		targetIconPrefabPool.free(gameObject);
	}

	/**
	 * Fighter is tested before Worker, so a person that matches both is never freed to a worker
	 * pool. Customers and workers find their pool by the object's name.
	 */
	public void freePersonPrefab (Person person) {
		GameObject gameObject = person.getGameObject();
		if (person instanceof Customer) {
			customerPrefabPools.get(gameObject.getName()).free(gameObject);
		} else if (person instanceof Fighter) {
			// fighters are not returned to a pool
		} else if (person instanceof Worker) {
			workerPrefabPools.get((CharSequence)gameObject.getName()).free(gameObject);
		} else if (person instanceof Zombie) {
			zombiePool.free(gameObject);
		}
	}

	@Override
	public void dispose () {
	}

	public GameObject obtainZombie () {
		return zombiePool.obtain();
	}

	/**
	 * Only the molotov name is matched ignoring case; gas, oil and fire-starter must match
	 * exactly, and any other name gives null.
	 */
	public GameObject obtainItemToThrow (String name) {
		if (name.equalsIgnoreCase("molotov-cocktail")) {
			return molotovPrefabPool.obtain();
		} else if (name.equals("gas")) {
			return fuelPrefabPool.obtain();
		} else if (name.equals("oil")) {
			return oilPrefabPool.obtain();
		} else if (name.equals("fire-starter")) {
			return fireStarterPrefabPool.obtain();
		}
		return null;
	}

	/**
	 * Chooses the pool from an object name of the form Prefab_ plus the asset name, ignoring case;
	 * an object with any other name is not returned to a pool.
	 */
	public void freeThrowingItem (GameObject gameObject) {
		if (gameObject.getName().equalsIgnoreCase("Prefab_molotov-prefab")) {
			molotovPrefabPool.free(gameObject);
		} else if (gameObject.getName().equalsIgnoreCase("Prefab_fuel-prefab")) {
			fuelPrefabPool.free(gameObject);
		} else if (gameObject.getName().equalsIgnoreCase("Prefab_oil-prefab")) {
			oilPrefabPool.free(gameObject);
		} else if (gameObject.getName().equalsIgnoreCase("Prefab_fire-starter-prefab")) {
			fireStarterPrefabPool.free(gameObject);
		}
	}

	public GameObject obtainScavenger () {
		return scavengerPool.obtain();
	}

	/**
	 * Same as obtainWorker("revenue-rick"), so that key must have a worker pool and an entry in
	 * the character map.
	 */
	public GameObject obtainTradingPassWorker () {
		return obtainWorker("revenue-rick");
	}

	/**
	 * Restarting the particle effect makes a reused object play its effect from the start.
	 */
	public GameObject obtainVfxPrefab (String vfxName) {
		GameObject gameObject = vfxPrefabPools.get(vfxName).obtain();
		ParticleEffectInstance particleEffectInstance = gameObject.getComponent(ParticleComponent.class).getEffectRef();
		if (particleEffectInstance != null) {
			particleEffectInstance.restart();
		}
		return gameObject;
	}

	public void freeVfxPrefab (String vfxName, GameObject gameObject) {
		vfxPrefabPools.get(vfxName).free(gameObject);
	}

	/**
	 * Asm survivors load their prefab from the current rush model's map. The pool is stored under
	 * the survivor name with and without Prefab_, replacing any pool already there.
	 */
	public void registerExternalSurvivor (SurvivorData survivorData) {
		PoolWithBookkeeping<GameObject> pool;
		if (survivorData.isAsm()) {
			pool = createPrefabPool(survivorData.getPrefab(), ASMRushController.get().getModel().getMapName());
		} else {
			pool = createPrefabPool(survivorData.getPrefab());
		}

		customerPrefabPools.put("Prefab_" + survivorData.getName(), pool);
		customerPrefabPools.put(survivorData.getName(), pool);
	}

	/**
	 * Unlike loadCorePrefabs, this adds no alias without a "character-" prefix; only the character
	 * name and its Prefab_ form point to the new pool.
	 */
	public void registerExternalCharacter (CharacterData characterData) {
		PoolWithBookkeeping<GameObject> pool;
		if (characterData.isAsm()) {
			pool = createPrefabPool(characterData.getPrefab(), ASMRushController.get().getModel().getMapName());
		} else {
			pool = createPrefabPool(characterData.getPrefab());
		}
		workerPrefabPools.put(characterData.getName(), pool);
		workerPrefabPools.put("Prefab_" + characterData.getName(), pool);
	}
}
