/*
 * Holds one recipe: the owner that getMixtures matches on, a cost, the produced type and
 * ingredient/count pairs kept in the order addIngrediant received them. Callers read ingredients
 * by position, using getIngrediantCount as the bound.
 */
package org.newdawn.touchquest.data.common;

import java.util.ArrayList;

public class Mixture {
	private ArrayList<Ingrediant> ingredients = new ArrayList<Ingrediant>();
	private String name;
	private String owner;
	private int cost;
	private ItemType produced;
	
	public Mixture(String name, String owner, int cost, ItemType produced) {
		this.name = name;
		this.owner = owner;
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
		ingredients.add(new Ingrediant(type, count));
	}
	
	public int getIngrediantCount() {
		return ingredients.size();
	}
	
	public int getIngrediantQuantity(int index) {
		return ingredients.get(index).count;
	}
	
	public ItemType getIngrediant(int index) {
		return ingredients.get(index).item;
	}
	
	/**
	 * Pairs a type with its required count; positions follow the order of addIngrediant calls.
	 */
	private class Ingrediant {
		private ItemType item;
		private int count;
		
		public Ingrediant(ItemType item, int count) {
			this.item = item;
			this.count = count;
		}
	}
}
