/*
 * Plain category node holding an id, a name, a description and an optional parent that links
 * categories into a chain. The parent reference is shared when passed to the constructor or
 * setter, but copyFrom rebuilds the chain.
 */
package com.belvenex.toeicdaily.lib;

public class CatItem {
	private int id;
	private String name;
	private String description;
	private CatItem parent;
	
	public CatItem() {
		id = 0;
		name = null;
		description = null;
		parent = null;
	}
	
	public CatItem(int id,String name,String description,CatItem parent) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.parent = parent;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public CatItem getParent() {
		return parent;
	}

	public void setParent(CatItem parent) {
		this.parent = parent;
	}
	
	/**
	 * A null argument gives false even when this item's name is also null.
	 */
	public boolean checkName(String value) {
		return value == null ? false : value.equals(name);
	}
	
	/**
	 * Compares only name and description; id and parent are ignored, so two items differing only
	 * in id or parent are equal here.
	 */
	public boolean equals(CatItem catItem) {
		return
			catItem != null &&
			(name == null ? catItem.getName() == null : name.equals(catItem.getName())) &&
			(description == null ? catItem.getDescription() == null : description.equals(catItem.getDescription()));
	}
	
	/**
	 * Parents are copied recursively into new CatItem objects, so the copy never shares a parent
	 * instance with the source. A source without a parent leaves the copy without one.
	 */
	public void copyFrom(CatItem catItem) {
		// The argument must be non-null because it is dereferenced at once.
		id = catItem.getId();
		name = catItem.getName();
		description = catItem.getDescription();
		parent = null;
		if (catItem.getParent() != null) {
			parent = new CatItem();
			parent.copyFrom(catItem.getParent());
		}
	}
}
