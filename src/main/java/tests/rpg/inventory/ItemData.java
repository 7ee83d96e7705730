/*
 * Fixed list of item kinds, each holding a slot type, a display name, a maximum stack size and a
 * description. Both current entries stack to 1.
 */
package tests.rpg.inventory;

public enum ItemData {
	SWORD(ItemType.WEAPON, "Sword", 1, "This is a shiny sword!"),
	HELMET(ItemType.HAT, "Helmet", 1, "This won't help you much...");
	
	private ItemType type;
	private String name;
	private int maxStack;
	private String description;
	
	/**
	 * Runs once per constant when the enum class loads.
	 */
	private ItemData(ItemType type, String name, int maxStack, String description) {
		this.type = type;
		this.name = name;
		this.maxStack = maxStack;
		this.description = description;
	}
	
	public ItemType getType() { return type; }
	public String getName() { return name; }
	public int getMaxStack() { return maxStack; }
	public String getDescription() { return description; }
}
