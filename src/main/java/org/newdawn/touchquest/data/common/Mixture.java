package org.newdawn.touchquest.data.common;

import java.util.ArrayList;

/**
 * A recipe offered by a named owner: a cost, the item produced, and a list of ingredient types
 * with quantities.
 */
public class Mixture {
	private ArrayList<Ingrediant> in = new ArrayList<Ingrediant>();
	private String name;
	private String owner;
	private int cost;
	private ItemType produced;
	
	public Mixture(String name, String own, int cost, ItemType produced) {
		this.name = name;
		this.owner = own;
		this.cost = cost;
		this.produced = produced;
	}

	public String getName() { 
		return name;
	}
	
	public String getOwner() {
		return owner;
	}
	
	public int getCost() {
		return cost;
	}
	
	public ItemType getProduced() {
		return produced;
	}
	
	public void addIngrediant(ItemType type, int count) {
		in.add(new Ingrediant(type, count));
	}
	
	public int getIngrediantCount() {
		return in.size();
	}
	
	/**
	 * Ingredient accessors share one index, from 0 to getIngrediantCount() - 1.
	 */
	public int getIngrediantQuantity(int index) {
		return in.get(index).count;
	}
	
	public ItemType getIngrediant(int index) {
		return in.get(index).item;
	}
	
	private class Ingrediant {
		private ItemType item;
		private int count;
		
		public Ingrediant(ItemType item, int count) {
			this.item = item;
			this.count = count;
		}
	}
}
