/*
 * Stack of one item kind with a changeable count; setAmount does not check the count against the
 * kind's maximum stack size.
 */
package tests.rpg.inventory;

public class Item {
	
	private ItemData data;
	private int amount;
	
	public Item(ItemData data, int amount) {
		this.data = data;
		this.amount = amount;
	}
	
	public ItemData getData() { return data; }
	public int getAmount() { return amount; }
	
	public void setAmount(int amount) { this.amount = amount; }
	

}
