/*
 * Turns a flagship rush descriptor XML element into typed data: the possible and lootable skin
 * drops, a drop chance for each lootable skin, one featured reward, the special and highlighted
 * reward bundles, the event id lists and a month count. All parsing happens once, in the
 * constructor, and the getters hand back the same field objects it filled. Every skin or reward
 * read from a child element is also passed, with that element, to the
 * ItemOriginInfoDialogAttachmentManager from API under the "flagship" origin id. That manager must
 * therefore be registered before construction. Optional sections leave their collections empty or
 * the featured reward null, while nextChanceInMonths and events must be present.
 */
package com.dralevia.zombieoutpost.rush.roadmap;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.InjectablePayloadFactory;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinGroupData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.ItemOriginInfoDialogAttachmentManager;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearItemSkinPayload;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlagshipRushData {

	private static final Logger log = LoggerFactory.getLogger(FlagshipRushData.class);

	/**
	 * Origin key sent with every injection, so all attachments from this descriptor are filed
	 * under one origin.
	 */
	public static final String FLAGSHIP_ITEM_ORIGIN_ID = "flagship";

	private final Array<MilitaryGearItemSkinPayload> possibleSkinDrops = new Array<>();
	/**
	 * Kept in step with lootableSkinDropChances, which is keyed by each skin's name.
	 */
	private final Array<MilitaryGearItemSkinPayload> lootableSkins = new Array<>();
	private final Array<Array<String>> eventIdGroups = new Array<>();
	private final Array<String> mainEventIds = new Array<>();
	/**
	 * Keyed by skin name, so two lootable skins with the same name keep only the chance of the
	 * later one.
	 */
	private final ObjectFloatMap<String> lootableSkinDropChances = new ObjectFloatMap<>();

	private ARewardPayload featuredReward;

	public static final int MAX_LOOTABLE_SKINS_COUNT = 3;

	private final RewardPayload specialRewardsPayload;
	private final RewardPayload highlightedRewards;
	private final int nextChanceInMonths;

	public FlagshipRushData(XmlReader.Element data) {
		if (data.hasChild("possibleSkinDrops")) {
			XmlReader.Element dropsEl = data.getChildByName("possibleSkinDrops");
			readPossibleSkinDrops(dropsEl);
		}

		if (data.hasChild("lootableSkins")) {
			XmlReader.Element lootableSkinsEl = data.getChildByName("lootableSkins");
			readLootableSkinDrops(lootableSkinsEl);
		}

		if (data.hasChild("featuredReward")) {
			XmlReader.Element rewardEl = data.getChildByName("featuredReward");
			readFeaturedReward(rewardEl);
		}

		specialRewardsPayload = new RewardPayload();
		if (data.hasChild("specialRewards")) {
			XmlReader.Element specialEl = data.getChildByName("specialRewards");
			readSpecialRewards(specialEl);
		}

		highlightedRewards = new RewardPayload();
		if (data.hasChild("highlightedRewards")) {
			XmlReader.Element highlightedEl = data.getChildByName("highlightedRewards");
			readHighlightedRewards(highlightedEl);
		}

		// Required element: if it is missing, getChildByName returns null and this line throws,
		// and non-numeric text throws NumberFormatException.
		nextChanceInMonths = Integer.parseInt(data.getChildByName("nextChanceInMonths").getText());

		// Also required, since readEventGroups calls getChildByName on this element without
		// checking it for null.
		XmlReader.Element eventsEl = data.getChildByName("events");
		readEventGroups(eventsEl);
	}

	public Array<MilitaryGearItemSkinPayload> getPossibleSkinDrops() {
		return possibleSkinDrops;
	}

	public Array<MilitaryGearItemSkinPayload> getLootableSkins() {
		return lootableSkins;
	}

	public ARewardPayload getFeaturedReward() {
		return featuredReward;
	}

	public RewardPayload getSpecialRewardsPayload() {
		return specialRewardsPayload;
	}

	public RewardPayload getHighlightedRewards() {
		return highlightedRewards;
	}

	public Array<Array<String>> getEventIdGroups() {
		return eventIdGroups;
	}

	public Array<String> getMainEventIds() {
		return mainEventIds;
	}

	public ObjectFloatMap<String> getLootableSkinDropChances() {
		return lootableSkinDropChances;
	}

	public int getNextChanceInMonths() {
		return nextChanceInMonths;
	}

	private void readPossibleSkinDrops(XmlReader.Element dropsEl) {
		possibleSkinDrops.clear();
		// XmlReader leaves children null for an element with no child elements, so an empty
		// section just leaves the list cleared.
		if (dropsEl.getChildren() == null) return;

		for (XmlReader.Element drop : dropsEl.getChildren()) {
			MilitaryGearItemSkinPayload skinPayload = new MilitaryGearItemSkinPayload();
			skinPayload.loadFrom(drop);
			possibleSkinDrops.add(skinPayload);

			ItemOriginInfoDialogAttachmentManager drawablesManager = API.get(ItemOriginInfoDialogAttachmentManager.class);
			// The attachment is keyed by the payload name, with the raw drop element passed along
			// for the manager to read.
			drawablesManager.tryInjectingExternal(FLAGSHIP_ITEM_ORIGIN_ID, skinPayload.getPayloadName(), drop);
		}
	}

	private void readLootableSkinDrops(XmlReader.Element lootableSkinsEl) {
		lootableSkins.clear();
		lootableSkinDropChances.clear();

		if (lootableSkinsEl.getChildren() == null) return;

		for (XmlReader.Element lootableSkin : lootableSkinsEl.getChildren()) {
			MilitaryGearItemSkinPayload skinPayload = new MilitaryGearItemSkinPayload();
			skinPayload.loadFrom(lootableSkin);
			lootableSkins.add(skinPayload);

			// Read without a default, so a lootable skin with no dropChance attribute throws and
			// aborts construction.
			float dropChance = lootableSkin.getFloatAttribute("dropChance");
			lootableSkinDropChances.put(skinPayload.getSkinName(), dropChance);

			ItemOriginInfoDialogAttachmentManager drawablesManager = API.get(ItemOriginInfoDialogAttachmentManager.class);
			drawablesManager.tryInjectingExternal(FLAGSHIP_ITEM_ORIGIN_ID, skinPayload.getPayloadName(), lootableSkin);
		}
	}

	private void readFeaturedReward(XmlReader.Element rewardEl) {
		// Exactly one child is allowed; zero or several children only log, and featuredReward
		// stays null.
		if (rewardEl == null || rewardEl.getChildCount() != 1) {
			log.error("Featured reward should be only one!");
			return;
		}

		XmlReader.Element featuredRewardEl = rewardEl.getChild(0);
		// Failures are logged, not rethrown. If the factory throws, featuredReward stays null, but
		// if only the injection throws, the reward is kept.
		try {
			featuredReward = InjectablePayloadFactory.generateFor(featuredRewardEl);
			if (featuredReward != null) {
				ItemOriginInfoDialogAttachmentManager drawablesManager = API.get(ItemOriginInfoDialogAttachmentManager.class);
				drawablesManager.tryInjectingExternal(FLAGSHIP_ITEM_ORIGIN_ID, featuredReward.getPayloadName(), featuredRewardEl);
			}

		} catch (RuntimeException failure) {
			log.error("Featured reward failed!", failure);
		}
	}

	private void readSpecialRewards(XmlReader.Element specialEl) {
		Array<XmlReader.Element> children = specialEl.getChildren();
		if (children == null) {
			return;
		}
		// The loop below pairs reward i with child element i, so addFrom must yield one reward per
		// child, in order, into a payload that starts out empty. Otherwise the names and elements
		// are mismatched, or get(i) runs past the end.
		specialRewardsPayload.addFrom(specialEl);

		Array<ARewardPayload> rewards = specialRewardsPayload.getRewards();
		for (int i = 0; i < children.size; i++) {
			XmlReader.Element childEl = children.get(i);
			ARewardPayload payload = rewards.get(i);

			ItemOriginInfoDialogAttachmentManager drawablesManager = API.get(ItemOriginInfoDialogAttachmentManager.class);
			drawablesManager.tryInjectingExternal(FLAGSHIP_ITEM_ORIGIN_ID, payload.getPayloadName(), childEl);
		}
	}

	private void readHighlightedRewards(XmlReader.Element highlightedEl) {
		Array<XmlReader.Element> children = highlightedEl.getChildren();
		if (children == null) {
			return;
		}
		// Same pairing rule as the special rewards: one reward per child, in child order.
		highlightedRewards.addFrom(highlightedEl);

		Array<ARewardPayload> rewards = highlightedRewards.getRewards();
		for (int i = 0; i < children.size; i++) {
			XmlReader.Element childEl = children.get(i);
			ARewardPayload payload = rewards.get(i);

			ItemOriginInfoDialogAttachmentManager drawablesManager = API.get(ItemOriginInfoDialogAttachmentManager.class);
			drawablesManager.tryInjectingExternal(FLAGSHIP_ITEM_ORIGIN_ID, payload.getPayloadName(), childEl);
		}
	}

	private void readEventGroups(XmlReader.Element eventsEl) {
		mainEventIds.clear();
		eventIdGroups.clear();

		XmlReader.Element activeTag = eventsEl.getChildByName("active");
		if (activeTag != null) {
			String activeEventsString = activeTag.getText();
			// All whitespace is stripped before splitting, so "a, b,\n c," becomes [a, b, c],
			// because split also drops trailing empty strings.
			activeEventsString = activeEventsString.replaceAll("\\s+", "");
			String[] eventIds = activeEventsString.split(",");
			mainEventIds.addAll(eventIds);
		}

		XmlReader.Element groupsTag = eventsEl.getChildByName("groups");
		if (groupsTag != null) {
			// Each group element becomes its own list, in document order, parsed the same way as
			// the active list.
			for (XmlReader.Element eventIdGroup : groupsTag.getChildrenByName("group")) {
				String rawEventIds = eventIdGroup.getText();
				rawEventIds = rawEventIds.replaceAll("\\s+", "");
				String[] eventIds = rawEventIds.split(",");
				Array<String> eventIdArray = new Array<>(eventIds);
				eventIdGroups.add(eventIdArray);
			}
		}
	}

	/**
	 * Looks up the skin group from the first possible drop only, so it throws when
	 * possibleSkinDrops is empty.
	 */
	public MilitaryGearSkinGroupData getCurrentIterationMilitaryGearSkinGroupData() {
		return GameData.get().getMilitaryGearSkinGroupBySkin(possibleSkinDrops.get(0).getSkinName());
	}
}
