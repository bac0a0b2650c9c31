package com.belvenex.toeicdaily.lib;

import java.util.ArrayList;

/**
 * One dictionary entry: keyword, pronunciation, part of speech, definition, meaning and example
 * sentences.
 */
public class WordItem {

	private int id;
	private String keyword;
	private String phonetic;
	private String partsOfSpeech;
	private String definition;
	private String meaning;
	private ArrayList<ExampleItem> examples;

	public WordItem() {
		this.id = 0;
		this.keyword = null;
		this.phonetic = null;
		this.partsOfSpeech = null;
		this.definition = null;
		this.meaning = null;
		this.examples = null;
	}

	/**
	 * The examples list is kept as given, not copied.
	 */
	public WordItem(int id, String keyword, String phonetic,
			String parts_of_speech, String definition, String meaning,
			ArrayList<ExampleItem> examples) {
		super();
		this.id = id;
		this.keyword = keyword;
		this.phonetic = phonetic;
		this.partsOfSpeech = parts_of_speech;
		this.definition = definition;
		this.meaning = meaning;
		this.examples = examples;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the keyword
	 */
	public String getKeyword() {
		return keyword;
	}

	/**
	 * @param keyword
	 *            the keyword to set
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * @return the phonetic
	 */
	public String getPhonetic() {
		return phonetic;
	}

	/**
	 * @param phonetic
	 *            the phonetic to set
	 */
	public void setPhonetic(String phonetic) {
		this.phonetic = phonetic;
	}

	/**
	 * @return the parts_of_speech
	 */
	public String getPartsOfSpeech() {
		return partsOfSpeech;
	}

	/**
	 * @param parts_of_speech
	 *            the parts_of_speech to set
	 */
	public void setPartsOfSpeech(String parts_of_speech) {
		this.partsOfSpeech = parts_of_speech;
	}

	/**
	 * @return the meaning
	 */
	public String getMeaning() {
		return meaning;
	}

	/**
	 * @param meaning
	 *            the meaning to set
	 */
	public void setMeaning(String meaning) {
		this.meaning = meaning;
	}

	/**
	 * @return the definition
	 */
	public String getDefinition() {
		return definition;
	}

	/**
	 * @param definition
	 *            the definition to set
	 */
	public void setDefinition(String definition) {
		this.definition = definition;
	}

	/**
	 * @return the examples
	 */
	public ArrayList<ExampleItem> getExamples() {
		return examples;
	}

	/**
	 * @param examples
	 *            the examples to set
	 */
	public void setExamples(ArrayList<ExampleItem> examples) {
		this.examples = examples;
	}

	/**
	 * Only the keyword is checked, and a whitespace-only keyword still counts as valid.
	 */
	public boolean isValid() {
		return this.keyword != null && this.keyword.length() > 0;
	}

	/**
	 * wi must be non-null. Each example is rebuilt from its original and translated text, so the
	 * two lists share no items. When wi has no examples, this item's existing examples are kept.
	 */
	public void copyFrom(WordItem wi) {
		this.id = wi.getId();
		this.keyword = wi.getKeyword();
		this.phonetic = wi.getPhonetic();
		this.partsOfSpeech = wi.getPartsOfSpeech();
		this.definition = wi.getDefinition();
		this.meaning = wi.getMeaning();
		ArrayList<ExampleItem> exs = wi.getExamples();
		if (exs != null) {
			this.examples = new ArrayList<ExampleItem>();
			for (int i = 0; i < exs.size(); i++) {
				ExampleItem ex = new ExampleItem(exs.get(i).getOriginalData(), exs.get(i).getTranlatedData());
				this.examples.add(ex);
			}
		}
	}
}
