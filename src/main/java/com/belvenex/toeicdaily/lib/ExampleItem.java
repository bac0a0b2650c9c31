/*
 * Holds one example as original text plus its translation, and either may be null.
 */
package com.belvenex.toeicdaily.lib;

/**
 * Example item
 *
 */
public class ExampleItem {
	private String originalData;
	private String tranlatedData;
	
	public ExampleItem() {
		super();
		originalData = null;
		tranlatedData = null;
	}

	public ExampleItem(String originalData, String tranlatedData) {
		super();
		this.originalData = originalData;
		this.tranlatedData = tranlatedData;
	}

	public String getOriginalData() {
		return originalData;
	}

	public void setOriginalData(String originalData) {
		this.originalData = originalData;
	}

	public String getTranlatedData() {
		return tranlatedData;
	}

	public void setTranlatedData(String tranlatedData) {
		this.tranlatedData = tranlatedData;
	}
	
	/**
	 * Only the original text decides validity: it must be non-null and non-empty, while a missing
	 * translation is allowed.
	 */
	public boolean isValid(){
		return (originalData != null && originalData.length() > 0);
	}
}
