package org.newdawn.touchquest.data.common;

/**
 * A record of a skill adaption
 * 
 */
public class SkillRecord {
	/** The index of the record */
	private int index;
	/** The skill to be gained by the player */
	private ItemType skill;
	/** The name of the thing that will teach the ability */
	private String teacher;
	/** The required classes to learn the ability */
	private String classes;
	/** The description of the skill */
	private String description;
	/** The advanced class that must gain the ability */
	private String advClass;
		
	/**
	 * Create a new skill record
	 * 
	 * @param index The index of the skill record
	 * @param skill The skill to be gained by the player
	 * @param teacher The name of the creature that teaches the skill
	 * @param classes The classes that must have the skill in order to gain
	 * @param description The description of the skill
	 * @param advClass The advanced class that must have the skill in order to use
	 */
	public SkillRecord(int index, ItemType skill, String teacher, String classes, String description, String advClass) {
		this.index = index;
		this.skill = skill;
		this.teacher = teacher;
		this.classes = classes;
		this.description = description;
		this.advClass = advClass;
	}
	
	/**
	 * Get the description of the skill
	 * 
	 * @return The description of the skill
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Get the index of the skill
	 * 
	 * @return The index of the skill
	 */
	public int getIndex() {
		return index;
	}
	
	/**
	 * Get the skill
	 * 
	 * @return The skill
	 */
	public ItemType getSkill() {
		return skill;
	}
	
	/**
	 * Get the name of the trainer
	 * 
	 * @return The name of the trainer
	 */
	public String getTrainer() {
		return teacher;
	}
	
	/**
	 * Check if this record is for a specific actor
	 * 
	 * @param actor The actor to check
	 * @return True if the skill can be taught
	 */
	public boolean validForClass(Actor actor) {
		if ((advClass != null) && (advClass.length() > 0)) {
			// The actor's name is lowercased but advClass is not, so advClass must be written in
			// lowercase to ever match.
			return actor.getTypeName().toLowerCase().equals(advClass);
		}
		
		// Ignores level; validFor also checks level.
		return (actor.isInList(classes)) || (actor.isSecondaryClass(classes));
	}
	
	/**
	 * Check if this record is for a specific actor
	 * 
	 * @param actor The actor to check
	 * @return True if the skill can be taught
	 */
	public boolean validFor(Actor actor) {
		if ((advClass != null) && (advClass.length() > 0)) {
			return (actor.getTypeName().toLowerCase().equals(advClass)) && 
					(skill.getLevel() <= actor.getStats().getLevel());
		}
		
		return ((actor.isInList(classes)) && (skill.getLevel() <= actor.getStats().getLevel())) ||
			   ((actor.isSecondaryClass(classes)) && (skill.getLevel() <= actor.getStats().getLevel() - 50));
	}
	
	/**
	 * Get the required class for this skill
	 * 
	 * @return The required class for this skill
	 */
	public String getRequiredClass() {
		return classes;
	}

	/**
	 * Get the level required for a given actor to gain this skill
	 * 
	 * @param actor The actor that wants to get this skill
	 * @return The level required to get this skill
	 */
	public int getLevel(Actor actor) {
		// 100000 is a level that can't be reached, marking the skill as not learnable by this
		// actor.
		return actor.isInList(classes) ? skill.getLevel() : 
			   actor.isSecondaryClass(classes) ? skill.getLevel() + 50 : 100000;
	}
}
