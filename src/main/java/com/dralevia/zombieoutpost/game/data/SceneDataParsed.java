/*
 * Reads a Talos scene once, in the constructor, into tables of locations and settings for orders,
 * drop-offs, slots and stations, customer and chef spawns, zombie spawn areas and ASM weapons. It
 * then overlays the current level's XML metadata from GameData. The constructor runs the parse
 * steps in a fixed order: order locations and drop-offs must be in their maps before
 * hookupSlotXmlData links them, and each spawn parser merges XML metadata after reading the scene.
 * Scene objects are found by name pattern through Scene.findGameObjects. Required objects throw
 * when absent; optional ones leave a null field or an empty collection.
 */
package com.dralevia.zombieoutpost.game.data;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.SlotDataXML;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.people.PersonType;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.scene.components.DataComponent;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.SpriteRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;
import com.lorbenia.talos.runtime.scene.utils.propertyWrappers.PropertyWrapper;

import java.util.Comparator;

public class SceneDataParsed {
	/**
	 * Set by parseZombieSpawnAreas from a child flagged special; stays null when none is, and that
	 * area is then not also added to zombieSpawnArea.
	 */
	private Rectangle specialZombieSpawnArea = null;
	/**
	 * Null unless the scene holds an object matching *.throwlocation.
	 */
	private LocationWithFloat throwLocation = null;

	/**
	 * Ordinary zombie spawn rectangles in world units, with x and y at the lower-left corner, in
	 * the scene's child order.
	 */
	private Array<Rectangle> zombieSpawnArea = new Array<>();
	private IntIntMap zombieSpawnAreaMax = new IntIntMap();
	private IntIntMap activeZombiesPerSpawnArea = new IntIntMap();

	private ObjectMap<String, ChefSpawnData> chefSpawns = new ObjectMap<>();

	private ObjectMap<String, CustomerSpawnData> customerSpawns = new ObjectMap<>();

	private Array<OrderDropoffData> orderDropoffData = new Array<>();
	/**
	 * Holds the same OrderDropoffData instances as orderDropoffData, keyed by game object name; a
	 * duplicate name replaces the earlier map entry, but both stay in the array.
	 */
	private ObjectMap<String, OrderDropoffData> orderDropoffDataMap = new ObjectMap<>();

	private Array<OrderLocationData> orderLocationData = new Array<>();
	/**
	 * Holds the same instances as orderLocationData, keyed by order game object name;
	 * hookupSlotXmlData matches XML metadata names against these keys.
	 */
	private ObjectMap<String, OrderLocationData> orderLocationDataMap = new ObjectMap<>();

	private Array<SlotData> slotData = new Array<>();

	/**
	 * Keyed by slot game object name, pointing at the same SlotData instances held in slotData.
	 */
	private ObjectMap<String, SlotData> slotNameMap = new ObjectMap<>();

	/**
	 * Keys run order1, order2 and so on, following the name-sorted order of the weapons children.
	 */
	private ObjectMap<String, GameObject> asmWeaponMap = new ObjectMap<>();

	private LocationWithFloat scavengerPoint;
	private LocationWithFloat scavengerSpawn;
	private LocationWithFloat scavengerExit;
	private LocationWithFloat zombiePoi;
	/**
	 * Null when no *.gearboxloc object exists.
	 */
	private LocationWithFloat gearboxLocation;

    public World getWorld() {
        return world;
    }

    private final World world;
    private final Scene scene;

    /**
     * Sorts a slot's children so the one named exactly main comes first, and the rest by the
     * integer that starts at the eighth character of the name. For example, a seven-character
     * prefix followed by 3 sorts before the same prefix followed by 12, which plain string order
     * would reverse. A non-main name whose tail is not an integer throws NumberFormatException.
     */
    private final Comparator<GameObject> stationComparator = (o1, o2) -> {
        String name = o1.getName();
        String name2 = o2.getName();

        if(name.equals("main")) return -1;
        if(name2.equals("main")) return 1;

        return Integer.parseInt(name.substring(7)) - Integer.parseInt(name2.substring(7));
    };

	/**
	 * Thrown by findSingleObjectSafe when no object matches; the constructor catches it only
	 * around the optional locations.
	 */
	private static class GameObjectNotFound extends GdxRuntimeException {
		public GameObjectNotFound(String s) {
			super(s);
		}
	}

	public Scene getScene() {
		return scene;
	}

	public Comparator<GameObject> getStationComparator() {
		return stationComparator;
	}

	public LocationWithFloat getScavengerPoint() {
		return scavengerPoint;
	}

	public LocationWithFloat getScavengerSpawn() {
		return scavengerSpawn;
	}

	public LocationWithFloat getScavengerExit() {
		return scavengerExit;
	}

	public SceneDataParsed(Scene scene, World world) {
		this.world = world;
		this.scene = scene;

		// These three are required: a missing object throws GameObjectNotFound out of the
		// constructor.
		scavengerPoint = getLocationOfGO("*.scavengerPoint");
		scavengerSpawn =  getLocationOfGO("*.scavengerSpawn");
		scavengerExit = getLocationOfGO("*.scavengerExit");

		try {
			zombiePoi = getLocationOfGO("*.zombiepoi");
		} catch (GameObjectNotFound ignored) {}

        try {
            throwLocation = getLocationOfGO("*.throwlocation");
        } catch (GameObjectNotFound ignored) {}

		// The gearbox marker is hidden in the editor before its position is read; both lookups use
		// the same pattern, so a missing object leaves the field null.
		try {
			GameObject gearboxlocObject = findSingleObjectSafe("*.gearboxloc");
			if(gearboxlocObject != null) {
				gearboxlocObject.setEditorVisible(false);
			}
			gearboxLocation = getLocationOfGO("*.gearboxloc");

		} catch (GameObjectNotFound ignored) {
			gearboxLocation = null;
		}

		// Orders and drop-offs must be parsed before hookupSlotXmlData, which looks both up by
		// name to link them.
		parseOrders();

		parseOrderDropOffs();
		parseSlotsAndStations();
		parseCustomerSpawns();
		parseChefSpawns();
		parseZombieSpawnAreas();
		parseAsmWeapons();

		// Runs last because it writes into the order locations and drop-offs created above.
		hookupSlotXmlData();
	}

	public Rectangle getSpecialZombieSpawnArea() {
		return specialZombieSpawnArea;
	}

	public LocationWithFloat getThrowLocation() {
		return throwLocation;
	}

	/**
	 * These getters return the internal collections themselves, so changes made through one caller
	 * are seen by every other holder of this object.
	 */
	public Array<Rectangle> getZombieSpawnArea() {
		return zombieSpawnArea;
	}

	public IntIntMap getZombieSpawnAreaMax() {
		return zombieSpawnAreaMax;
	}

	public IntIntMap getActiveZombiesPerSpawnArea() {
		return activeZombiesPerSpawnArea;
	}

	public LocationWithFloat getZombiePoi() {
		return zombiePoi;
	}

	public LocationWithFloat getGearboxLocation() {
		return gearboxLocation;
	}

	public ObjectMap<String, ChefSpawnData> getChefSpawns() {
		return chefSpawns;
	}

	public ObjectMap<String, CustomerSpawnData> getCustomerSpawns() {
		return customerSpawns;
	}

	public Array<OrderDropoffData> getOrderDropoffData() {
		return orderDropoffData;
	}

	public ObjectMap<String, OrderDropoffData> getOrderDropoffDataMap() {
		return orderDropoffDataMap;
	}

	public Array<OrderLocationData> getOrderLocationData() {
		return orderLocationData;
	}

	public ObjectMap<String, OrderLocationData> getOrderLocationDataMap() {
		return orderLocationDataMap;
	}

	public Array<SlotData> getSlotData() {
		return slotData;
	}

	public ObjectMap<String, SlotData> getSlotNameMap() {
		return slotNameMap;
	}

	public ObjectMap<String, GameObject> getAsmWeaponMap() {
		return asmWeaponMap;
	}

	/**
	 * Does nothing when no *.weapons object exists; otherwise every child of the first match must
	 * carry a SpineRendererComponent.
	 */
	private void parseAsmWeapons () {
		Array<GameObject> gameObjects = scene.findGameObjects("*.weapons");
		if(gameObjects.isEmpty()) return;
		GameObject weaponsParent = gameObjects.get(0);
		Array<GameObject> children = new Array<>();
		children.addAll(weaponsParent.getGameObjects());
		// Plain string order, so a child named w10 sorts before w2 and gets the lower order
		// number.
		children.sort(new Comparator<GameObject>() {
			@Override
			public int compare(GameObject o1, GameObject o2) {
				String name1 = o1.getName();
				String name2 = o2.getName();
				return name1.compareTo(name2);
			}
		});

		// The first sorted child maps to order1, the second to order2, and so on.
		int index = 1; // starting from order 1
		for (GameObject child : children) {
			SpineRendererComponent spineComponent = child.getComponent(SpineRendererComponent.class);
			// Sets an empty animation with zero mix time on every track, so the weapon starts with
			// nothing playing.
			spineComponent.animationState.setEmptyAnimations(0);
			asmWeaponMap.put("order" + index, child);
			index ++;
		}
	}

	private void parseZombieSpawnAreas () {
		Array<GameObject> gameObjects = scene.findGameObjects("*.zombiespawnareas");
		// Requires exactly one matching parent; zero or several matches leave both the list and
		// the special area unset.
		if(gameObjects != null && gameObjects.size == 1) {
			GameObject parent = gameObjects.first();
			for (GameObject gameObject : parent.getGameObjects()) {
				if(gameObject.hasComponent(SpriteRendererComponent.class)) {
					TransformComponent tf = gameObject.getComponent(TransformComponent.class);
					SpriteRendererComponent src = gameObject.getComponent(SpriteRendererComponent.class);
					Vector2 worldPosition = tf.worldPosition;
					Vector2 worldScale = tf.worldScale;
					Vector2 size = src.size;
					// The scaled size, centred on the world position, gives the lower-left corner:
					// size 4x2 with scale 2x1 at (10,5) yields width 8, height 2 and corner (6,4).
					float realW = size.x * worldScale.x;
					float realH = size.y * worldScale.y;

					float x = worldPosition.x - realW / 2f;
					float y = worldPosition.y - realH / 2f;

					Rectangle rectangle = new Rectangle();
					rectangle.set(x, y, realW, realH);

					if (gameObject.hasComponent(DataComponent.class)) {
						DataComponent dc = gameObject.getComponent(DataComponent.class);
						// Only an explicit true diverts the area; false or a missing key adds it
						// to the ordinary list. If several children are flagged, the last one in
						// child order wins.
						Boolean special = dc.getBooleanOrNull("special");
						if (special != null) {
							if (special) {
								specialZombieSpawnArea = rectangle;
								continue;
							}
						}
					}
					zombieSpawnArea.add(rectangle);
				}
			}
			// Once read, the marker parent is hidden and deactivated, so the rectangles exist only
			// as data.
			parent.setEditorVisible(false);
			parent.active = false;
		}
	}

	/**
	 * Each order-slot metadata entry is matched to an order location by the metadata's name, not
	 * by its map key; entries that name no parsed order location are skipped.
	 */
	private void hookupSlotXmlData() {
		LevelData currentLevelData = GameData.get().getCurrentLevelData();

		// mark all order slots as ASM for ASM levels
		if (currentLevelData.isAsm()) {
			// On ASM levels every parsed order location is flagged, whether or not it has metadata
			// below.
			for (OrderLocationData orderLocationDatum : orderLocationData) {
				orderLocationDatum.setAsm(true);
			}
		}

		ObjectMap<String, LevelData.OrderSlotMetaData> orderMetaDataMap = currentLevelData.getOrderMetaDataMap();

		// run through the entire level metadata for the orderSlots
		for (ObjectMap.Entry<String, LevelData.OrderSlotMetaData> entry : orderMetaDataMap) {
			LevelData.OrderSlotMetaData orderSlotMetaData = entry.value;

			// we need a list of dropofflocation names
			ObjectSet<String> dropOffNames = orderSlotMetaData.getDropOffLocations();

			String orderLocationName = orderSlotMetaData.getName();

			if (orderLocationDataMap.containsKey(orderLocationName)) {
				OrderLocationData orderLocationData = orderLocationDataMap.get(orderLocationName);

				// Let's hook om XML all the things:
				orderLocationData.setOrdersCanBeMultiItem(orderSlotMetaData.isMultiItem());
				orderLocationData.setOrderGroup(orderSlotMetaData.getOrderGroup());

				// Items are added to the existing filter, so several metadata entries with the
				// same name merge their items rather than replace them.
				ObjectSet<String> items = orderSlotMetaData.getItems();
				if(items != null) {
					for (String item : items) {
						orderLocationData.getItemFilter().add(item);
					}
				}

				// Each existing drop-off records this order location as one it serves. Names with
				// no parsed drop-off are skipped here, but they stay in the whole set passed to
				// setValidDropOffLocations.
				for (String dropOffName : dropOffNames) {
					if (orderDropoffDataMap.containsKey(dropOffName)) {
						OrderDropoffData orderDropoffData = orderDropoffDataMap.get(dropOffName);
						orderDropoffData.getOrderSlots().add(orderLocationName);
					}
				}

				orderLocationData.setValidDropOffLocations(dropOffNames);
			}
		}
	}

	/**
	 * Builds customer spawns either from one spawn/exit pair or from grouped children, then merges
	 * XML metadata into each entry by key.
	 */
	private void parseCustomerSpawns() {
		Array<GameObject> spawnPoints = scene.findGameObjects("data.customerspawn");
		Array<GameObject> exitPoints = scene.findGameObjects("data.customerexit");

		// When there is a single spawn or a single exit object, one entry under the fixed key
		// customerspawndata is made from the first of each.
		if(spawnPoints.size == 1 || exitPoints.size == 1) {
			CustomerSpawnData customerSpawnData = new CustomerSpawnData();
			GameObject spawn = spawnPoints.first();
			GameObject exit = exitPoints.first();

			customerSpawnData.setSpawnLocation(getLocationOfGO(spawn));
			customerSpawnData.setExitLocation(getLocationOfGO(exit));

			customerSpawns.put("customerspawndata", customerSpawnData);
		} else {

			// Otherwise each data.customerspawndata* group supplies a pair from its direct
			// customerspawn and customerexit children, keyed by the group's name; finding no
			// groups throws.
			Array<GameObject> gameObjects = scene.findGameObjects("data.customerspawndata*");
			if (gameObjects.isEmpty()) {
				throw new GdxRuntimeException("No spawn data found");
			}
			for(GameObject gameObject: gameObjects) {
				GameObject spawnGO = gameObject.getChildByName("customerspawn", false);
				GameObject exitGO = gameObject.getChildByName("customerexit", false);

				String key = gameObject.getName();

				CustomerSpawnData customerSpawnData = new CustomerSpawnData();
				customerSpawnData.setSpawnLocation(getLocationOfGO(spawnGO));
				customerSpawnData.setExitLocation(getLocationOfGO(exitGO));

				customerSpawns.put(key, customerSpawnData);
			}
		}

		// now sync up xml data
		for (ObjectMap.Entry<String, CustomerSpawnData> entry : customerSpawns) {
			String key = entry.key;
			CustomerSpawnData spawnData = entry.value;

			// get from xml
			LevelData.SpawnPointMetaData spawnPointMetaData = GameData.get().getCurrentLevelData().getCharacterSpawnPoint(key);

			if (spawnPointMetaData != null) {
				//we have meta data for this customer spawn
				spawnData.setUnlockCount(spawnPointMetaData.getCountToUnlockAt());

				if (!spawnPointMetaData.getOrderSlots().isEmpty()) {
					ObjectSet<String> orderSlots = spawnPointMetaData.getOrderSlots();
					// The set is copied into an array in ObjectSet iteration order, which need not
					// match the order written in the XML.
					String[] filters = new String[orderSlots.size];
					int index = 0;
					for (String orderName : orderSlots) {
						filters[index] = orderName;
						index ++;
					}
					spawnData.setOrderSlotFilters(filters);
				}

				if (!spawnPointMetaData.getSelfServiceOrderSlots().isEmpty()) {
					ObjectSet<String> selfServiceFilter = spawnPointMetaData.getSelfServiceOrderSlots();
					String[] filters = new String[selfServiceFilter.size];
					int index = 0;
					for (String orderName : selfServiceFilter) {
						filters[index] = orderName;
						index ++;
					}
					spawnData.setSelfOrderSlotFilters(filters);
				}
			}
		}
	}

	/**
	 * Each object matching *.chefspawn* becomes an entry keyed by its name, so when names repeat
	 * only the last object is kept.
	 */
	private void parseChefSpawns() {
		Array<GameObject> gameObjects = scene.findGameObjects("*.chefspawn*");

		for(GameObject gameObject: gameObjects) {
			String key = gameObject.getName();
			ChefSpawnData chefSpawnData = new ChefSpawnData();

			TransformComponent tf = gameObject.getComponent(TransformComponent.class);

			chefSpawnData.setSpawnLocation(new LocationWithFloat(tf.worldPosition));

			if(gameObject.hasComponent(DataComponent.class)) {
				DataComponent dc = gameObject.getComponent(DataComponent.class);

				for(PropertyWrapper pw: dc.getProperties()) {
					if(pw.propertyName.equalsIgnoreCase("items")) {
						String value = (String) pw.getValue();
						// The split does no trimming, so "a, b" gives the items "a" and " b".
						String[] split = value.split(",");

						chefSpawnData.setItems(split);
					}

                    if(pw.propertyName.equalsIgnoreCase("type")) {
                        String value = (String) pw.getValue();
						try {
							// valueOf needs the exact enum constant name; a bad value is printed
							// and the type stays unset.
							PersonType personType = PersonType.valueOf(value);
							chefSpawnData.setPersonType(personType);
						} catch (Exception exception) {
							exception.printStackTrace();
						}

					}
				}
			}

			chefSpawns.put(key, chefSpawnData);
		}

		for(ObjectMap.Entry<String, ChefSpawnData> entry : chefSpawns) {
			String key = entry.key;
			ChefSpawnData chefSpawnData = entry.value;

			// fetch meta data from xml
			LevelData.SpawnPointMetaData chefSpawnPointMetaData = GameData.get()
					.getCurrentLevelData()
					.getCharacterSpawnPoint(key);

			// XML metadata is applied after the scene properties, so its type replaces any type
			// read from the DataComponent.
			if (chefSpawnPointMetaData != null) {
				chefSpawnData.setPersonType(chefSpawnPointMetaData.getType());
				ObjectSet<String> itemFilter = chefSpawnPointMetaData.getItems();
				Array<String> items = itemFilter.iterator().toArray();
				chefSpawnData.setItemFilters(items);

				if (!chefSpawnPointMetaData.getOrderSlots().isEmpty()) {
					ObjectSet<String> orderSlots = chefSpawnPointMetaData.getOrderSlots();
					String[] filters = new String[orderSlots.size];
					int index = 0;
					for (String orderName : orderSlots) {
						filters[index] = orderName;
						index ++;
					}
					chefSpawnData.setOrderSlotFilters(filters);
				}
			}
		}
	}

	/**
	 * Requires a *.orders object, since Array.first throws on an empty result. Each child needs
	 * tiplocation and workerlocation children; workerdropofflocation, orderqueue and
	 * collectionqueue are optional.
	 */
	private void parseOrders() {
		GameObject ordersParent = scene.findGameObjects("*.orders").first();
		Array<GameObject> orderGameObjects = ordersParent.getGameObjects();

		for (GameObject orderGO : orderGameObjects) {
			OrderLocationData orderLocationData = new OrderLocationData();

			TransformComponent transformComponent = orderGO.getComponent(TransformComponent.class);

			if (orderGO.hasComponent(DataComponent.class)) {
				DataComponent dc = orderGO.getComponent(DataComponent.class);
				for (PropertyWrapper pw : dc.getProperties()) {
					if (pw.propertyName.equalsIgnoreCase("items")) {
						String value = (String) pw.getValue();
						String[] split = value.split(",");

						orderLocationData.setItems(split);
					}
				}
			}

			Vector2 pos = transformComponent.worldPosition;
			world.getPathing();
			LocationWithFloat lwf = new LocationWithFloat(pos);

			GameObject tipLocationGO = orderGO.getChildByName("tiplocation", false);

			GameObject workerOrderLocation = orderGO.getChildByName("workerlocation", false);

			GameObject workerDropOffGO = orderGO.getChildByName("workerdropofflocation", false);

			if (workerDropOffGO != null) {
				TransformComponent dropOffTC = workerDropOffGO.getComponent(TransformComponent.class);
				Vector2 dropOffWorldPos = dropOffTC.worldPosition;
				LocationWithFloat dropOffLocation = new LocationWithFloat(dropOffWorldPos);
				orderLocationData.setWorkerDropOffLocation(dropOffLocation);
			}

			TransformComponent tipLocationTC = tipLocationGO.getComponent(TransformComponent.class);
			Vector2 tipLocationWorldPosition = tipLocationTC.worldPosition;

			TransformComponent workerPosTC = workerOrderLocation.getComponent(TransformComponent.class);
			Vector2 workerWorldPosition = workerPosTC.worldPosition;
			LocationWithFloat workerLocationLWF = new LocationWithFloat(workerWorldPosition);

			GameObject orderQueue = orderGO.getChildByName("orderqueue", false);

			GameObject collectionQueue = orderGO.getChildByName("collectionqueue", false);

			// now the orderqueue - if it exists
			if (orderQueue != null) {
				TransformComponent queueTC = orderQueue.getComponent(TransformComponent.class);
				Vector2 queueWorldPos = queueTC.worldPosition;

				LocationWithFloat orderQueueLocation = new LocationWithFloat(queueWorldPos);
				orderLocationData.getOrderLocationQueue().add(orderQueueLocation);

				if (orderQueue.getGameObjects().size > 0) {
					GameObject next = orderQueue.getGameObjects().first();
					while (next != null) {
						TransformComponent nextTC = next.getComponent(TransformComponent.class);
						Vector2 nextWorldPos = nextTC.worldPosition;

						LocationWithFloat locationWithFloat = new LocationWithFloat(nextWorldPos);
						orderLocationData.getOrderLocationQueue().add(locationWithFloat);

						if (next.getGameObjects().size > 0) {
							next = next.getGameObjects().first();
						} else {
							next = null;
						}
					}
				}
			} else {
				// no queue lets just create a single orderlocation
				orderLocationData.getOrderLocationQueue().add(lwf);
			}

			// now the collection slot locations - if it exists
			if (collectionQueue != null) {
				// Collection locations are built the same way, but with no fallback: without a
				// collectionqueue the list stays empty.
				TransformComponent queueTC = collectionQueue.getComponent(TransformComponent.class);
				Vector2 queueWorldPos = queueTC.worldPosition;

				LocationWithFloat orderQueueLocation = new LocationWithFloat(queueWorldPos);
				orderLocationData.getCollectionLocationQueue().add(orderQueueLocation);

				if (collectionQueue.getGameObjects().size > 0) {
					GameObject next = collectionQueue.getGameObjects().first();
					while (next != null) {
						TransformComponent nextTC = next.getComponent(TransformComponent.class);
						Vector2 nextWorldPos = nextTC.worldPosition;

						LocationWithFloat locationWithFloat = new LocationWithFloat(nextWorldPos.x, nextWorldPos.y);
						orderLocationData.getCollectionLocationQueue().add(locationWithFloat);

						if (next.getGameObjects().size > 0) {
							next = next.getGameObjects().first();
						} else {
							next = null;
						}
					}
				}
			}

			orderLocationData.setOrderLocationName(orderGO.getName());
			orderLocationData.setWorkerOrderLocation(workerLocationLWF);

			// The tip location is stored as a Vector2, unlike the other locations, which are
			// LocationWithFloat.
			orderLocationData.setTipLocationWorld(tipLocationWorldPosition);

			this.orderLocationData.add(orderLocationData);
			orderLocationDataMap.put(orderGO.getName(), orderLocationData);
		}
	}

	/**
	 * Optional: returns with no drop-offs when no *.orderdropoffs object exists. Each child of the
	 * first match needs dropoffitemloc and pickupitemloc children.
	 */
	private void parseOrderDropOffs() {
		Array<GameObject> orderDropOffsParent = scene.findGameObjects("*.orderdropoffs");

		if (orderDropOffsParent == null || orderDropOffsParent.size <= 0) {
			// find objects not possible
			return;
		}

		GameObject orderDropOffsGO = orderDropOffsParent.first();

		Array<GameObject> gameObjects = orderDropOffsGO.getGameObjects();

		for (GameObject gameObject : gameObjects) {

			OrderDropoffData orderDropoffData = new OrderDropoffData();

			TransformComponent tf = gameObject.getComponent(TransformComponent.class);
			Vector2 worldPosition = tf.worldPosition;
			LocationWithFloat lwf = new LocationWithFloat(worldPosition);

			GameObject dropOffItemLocation = gameObject.getChildByName("dropoffitemloc", false);
			GameObject pickupItemLocation = gameObject.getChildByName("pickupitemloc", false);

			TransformComponent dropOffItemTF = dropOffItemLocation.getComponent(TransformComponent.class);
			TransformComponent pickupItemTF = pickupItemLocation.getComponent(TransformComponent.class);

			LocationWithFloat itemLocation = new LocationWithFloat(dropOffItemTF.worldPosition);
			LocationWithFloat pickupLocation = new LocationWithFloat(pickupItemTF.worldPosition);

			// The item location is a new Vector2 copied from the drop-off object's own position;
			// the two child markers give the separate drop and pickup points.
			orderDropoffData.setItemLocation(new Vector2(tf.worldPosition));
			orderDropoffData.setDropOffItemLocation(itemLocation);
			orderDropoffData.setPickupItemLocation(pickupLocation);

			if (gameObject.hasComponent(DataComponent.class)) {
				DataComponent dc = gameObject.getComponent(DataComponent.class);

				for (PropertyWrapper pw : dc.getProperties()) {
					if (pw.propertyName.equalsIgnoreCase("items")) {
						String value = (String) pw.getValue();
						String[] split = value.split(",");

						orderDropoffData.setItems(split);
					}
				}
			}

			this.orderDropoffData.add(orderDropoffData);
			orderDropoffDataMap.put(gameObject.getName(), orderDropoffData);
		}
	}

	/**
	 * Requires an object matching slots, or GameObjectNotFound is thrown. Each child is a slot
	 * whose own children are its main point and its numbered stations.
	 */
	private void parseSlotsAndStations() {
		GameObject slots = findSingleObjectSafe("slots");

		Array<GameObject> orderSlotGOS = slots.getGameObjects();

		//All slots
		for(int i = 0; i < orderSlotGOS.size; i++) {
			GameObject orderSlotGO = orderSlotGOS.get(i);


			SlotData orderSlot = new SlotData();
			orderSlot.setName(orderSlotGO.getName());
			// XML slot settings apply only when the level names this slot; otherwise SlotData
			// keeps its defaults.
			SlotDataXML slotByName = GameData.get().getCurrentLevelData().getSlotByName(orderSlotGO.getName());

			if (slotByName != null) {
				orderSlot.setSelfService(slotByName.isSelfService());
				orderSlot.setWorkAnimation(slotByName.getWorkAnimation());
				orderSlot.setHideBubble(slotByName.isHideBubble());
			}

			Array<GameObject> stations = orderSlotGO.getGameObjects();

			// Sorting puts main first and the numbered stations in ascending numeric order, so
			// stationIndex 0 goes to the lowest-numbered station.
			stations.sort(stationComparator);

			// station indices count only non-main stations
			int stationIndex = 0;
			for(int j = 0; j < stations.size; j++) {
				GameObject station = stations.get(j);

				if(station.getName().equalsIgnoreCase("main")) {
					TransformComponent tf = station.getComponent(TransformComponent.class);
					LocationWithFloat lwf = new LocationWithFloat(tf.worldPosition);

					orderSlot.setMainLocation(lwf);
					orderSlot.setMainLocationGameObject(station);
                    continue;
				}

				TransformComponent transformComponent = station.getComponent(TransformComponent.class);
				Vector2 interaction = new Vector2();

				// The interaction property is an offset from the station position and is zero when
				// absent: a station at (3,4) with interaction (1,-2) gets an interaction location
				// of (4,2).
				if (station.hasComponent(DataComponent.class)) {
					DataComponent dataComponent = station.getComponent(DataComponent.class);
					for (PropertyWrapper property : dataComponent.getProperties()) {
						if (property.propertyName.equals("interaction")) {
							interaction.set((Vector2) property.getValue());
						}
					}
				}

				StationData stationData = new StationData();
				stationData.setSlotName(orderSlot.getName());
				stationData.setStationIndex(stationIndex++);
				stationData.setGameObjectReference(station);
				stationData.setStationLocation(new LocationWithFloat(transformComponent.worldPosition));
				LocationWithFloat stationLocation = stationData.getStationLocation();

				LocationWithFloat lwf = new LocationWithFloat(stationLocation.getWorldX() + interaction.x, stationLocation.getWorldY() + interaction.y);
				stationData.setInteractionLocation(lwf);

				orderSlot.getStations().add(stationData);

				// Check for other stuff inside the station:
				Array<GameObject> gameObjects = station.getGameObjects();

				// itempoint and hitbox children are stored on the slot, not the station, so when
				// several stations have them the last one in sorted order wins.
				for (GameObject child : gameObjects) {
					if (child.getName().equalsIgnoreCase("itempoint")) {

						TransformComponent tc = child.getComponent(TransformComponent.class);
						orderSlot.setAsmItemLocation(new LocationWithFloat(tc.worldPosition));
					} else if (child.getName().equalsIgnoreCase("hitbox")) {
						orderSlot.setSetHitBoxGameObject(child);
					}
				}
			}

			slotData.add(orderSlot);
			slotNameMap.put(orderSlot.getName(), orderSlot);
		}
	}


	/**
	 * Gives the position of the first match, and throws GameObjectNotFound when nothing matches.
	 */
	private LocationWithFloat getLocationOfGO(String nameMask) {
		GameObject gameObject = findSingleObjectSafe(nameMask);
		TransformComponent tc = gameObject.getComponent(TransformComponent.class);
		return new LocationWithFloat(tc.worldPosition);
	}

	private LocationWithFloat getLocationOfGO(GameObject gameObject) {
		TransformComponent tc = gameObject.getComponent(TransformComponent.class);
		return new LocationWithFloat(tc.worldPosition);
	}

	/**
	 * Never returns null: an empty result throws GameObjectNotFound, and with several matches only
	 * the first is returned.
	 */
	private GameObject findSingleObjectSafe(String mask) {
		Array<GameObject> gameObjects = scene.findGameObjects(mask);
		if (gameObjects.size == 0) {
			throw new GameObjectNotFound("Not found object with pattern " + mask);
		}
		return gameObjects.first();
	}




}
