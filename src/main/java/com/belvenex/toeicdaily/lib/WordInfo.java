/*
 * Groups a word entry with its related forms, a category and an optional position index. copyFrom
 * builds a deep copy of another WordInfo, and getText renders the entry as multi-line plain text.
 */
package com.belvenex.toeicdaily.lib;

import java.util.ArrayList;

public class WordInfo {

	/**
	 * Boxed so that it can be null; both constructors leave it null.
	 */
	private Integer index;
	private WordItem originalWord;
	private ArrayList<WordItem> forms;
	private CatItem category;

	public WordInfo() {
		this.originalWord = null;
		this.forms = null;
		this.category = null;
		this.index = null;
	}

	/**
	 * Keeps the given list and objects by reference, without copying.
	 */
	public WordInfo(WordItem originalWord, ArrayList<WordItem> familiarWords, CatItem category) {
		super();
		this.originalWord = originalWord;
		this.forms = familiarWords;
		this.category = category;
	}

	/**
	 * @return the originalWord
	 */
	public WordItem getOriginalWord() {
		return originalWord;
	}

	/**
	 * @param originalWord the originalWord to set
	 */
	public void setOriginalWord(WordItem originalWord) {
		this.originalWord = originalWord;
	}

	/**
	 * @return the forms
	 */
	public ArrayList<WordItem> getForms() {
		return forms;
	}

	/**
	 * @param familiarWords the forms to set
	 */
	public void setForms(ArrayList<WordItem> familiarWords) {
		this.forms = familiarWords;
	}

	/**
	 * @return the category
	 */
	public CatItem getCategory() {
		return category;
	}

	/**
	 * @param category the category to set
	 */
	public void setCategory(CatItem category) {
		this.category = category;
	}

	/**
	 * @return the index
	 */
	public Integer getIndex() {
		return index;
	}

	/**
	 * @param index the index to set
	 */
	public void setIndex(Integer index) {
		this.index = index;
	}

	/**
	 * The source must have an original word, because WordItem.copyFrom reads its fields directly.
	 * Each form is copied into a new WordItem, so later changes to the source's words do not reach
	 * this copy.
	 */
	public void copyFrom(WordInfo wInfo) {
		this.originalWord = new WordItem();
		this.originalWord.copyFrom(wInfo.getOriginalWord());
		ArrayList<WordItem> fms = wInfo.getForms();
		// When the source has no forms, any forms already held here are kept rather than cleared.
		// The category below behaves the same way.
		if (fms != null) {
			this.forms = new ArrayList<WordItem>();
			for (int i = 0; i < fms.size(); i++) {
				WordItem fm = new WordItem();
				fm.copyFrom(fms.get(i));
				this.forms.add(fm);
			}
		}
		if (wInfo.getCategory() != null) {
			this.category = new CatItem();
			this.category.copyFrom(wInfo.getCategory());
		}
		// index is an Integer, so only the reference is copied.
		this.index = wInfo.getIndex();
	}

	/**
	 * Output is the keyword line, an optional "Def: " line, an optional "Ex: " block with one
	 * indented line per example, then "Forms: " with the forms joined by ", ". For example:
	 * "ship\nDef: send\nForms: shipment, shipper".
	 */
	public String getText() {
		StringBuffer ret = new StringBuffer();
		if (this.originalWord != null) {
			ret.append(this.originalWord.getKeyword());
			ret.append("\n");
			if (this.originalWord.getDefinition() != null) {
				ret.append("Def: ");
				ret.append(this.originalWord.getDefinition());
				ret.append("\n");
			}
			if (this.originalWord.getExamples() != null) {
				ArrayList<ExampleItem> exampleItems = this.originalWord.getExamples();
				ret.append("Ex: \n");
				for (ExampleItem ei : exampleItems) {
					ret.append("   ");
					ret.append(ei.getOriginalData());
					ret.append("\n");
				}
			}
		}
		// A non-null but empty forms list still writes the "Forms: " label.
		if (this.forms != null) {
			ret.append("Forms: ");
			int count = 0;
			for (WordItem wi : this.forms) {
				if (count > 0) {
					ret.append(", ");
				}
				ret.append(wi.getKeyword());
				count++;
			}
		}
		return ret.toString();
	}

}
