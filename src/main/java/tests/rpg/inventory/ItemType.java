/*
 * Categories for item kinds: mostly equipment slots, plus generic and ammo.
 */
package tests.rpg.inventory;

public enum ItemType {
	GENERIC,
	WEAPON,
	SHIELD,
	HAT,
	SHIRT,
	PANTS,
	SHOES,
	AMMO
}
