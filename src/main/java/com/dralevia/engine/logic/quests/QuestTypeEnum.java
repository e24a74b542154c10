/*
 * Quest categories, each with the lowercase name AQuest sends in analytics events.
 */
package com.dralevia.engine.logic.quests;

public enum QuestTypeEnum {
	MAIN("main"),
	AD("ad"),
	MISSION("mission"),
	LTE("lte"),
	FAME_TASK("fame_task");

	private final String displayName;
	public String getDisplayName() {
		return displayName;
	}

	QuestTypeEnum(String displayName){
		this.displayName = displayName;
	}

}
