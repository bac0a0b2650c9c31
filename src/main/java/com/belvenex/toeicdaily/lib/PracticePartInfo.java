/*
 * Holds one practice passage with its question items, plus the state of a practice session over
 * it: the type code, sound clip bounds, media base links, a category, and the user's answers kept
 * inside each QuestionItem. A caller fills it through the setters and addQuestionIem, may call
 * random once to reorder options, then records answers through updateUserAnswer or
 * updateUserAnswerOnlyOnce. The score is read from getCorrectAnswer and getTotalQuestion.
 * getPracticeContent renders the passage text for display, and the static helpers map the reading
 * and listening groups onto the type codes.
 */
package com.belvenex.toeicdaily.lib;

import java.util.ArrayList;

public class PracticePartInfo {

	/**
	 * Group codes. isPracticeListening and isPracticeReading accept them, but getPracticeTypes
	 * never lists them.
	 */
	public static final int READING_ALL = 100;
	public static final int LISTENING_ALL = 101;

	/**
	 * Values for the type field, used to pick the branches in getPracticeContent and random.
	 * MATCH_WORD is in neither the reading nor the listening group and is not listed by
	 * getPracticeTypes.
	 */
	public static final int WORD_IN_CONTEXT = 1;
	public static final int INCOMPLETE_SENTENCE = 2;
	public static final int TEXT_COMPLETION = 3;
	public static final int READING_COMPREHENSION = 4;
	public static final int PICTURE = 5;
	public static final int QUESTION_RESPONSE = 6;
	public static final int SHORT_CONVERSATION = 7;
	public static final int SHORT_TALK = 8;
	public static final int CLOSEST_MEANING = 9;
	public static final int MATCH_WORD = 10;
	
	/**
	 * Arguments for getPracticeTypes; any other value returns the unfiltered list.
	 */
	public static final int PRACTICE_READING_TYPE = 1;
	public static final int PRACTICE_LISTENING_TYPE = 2;

	private int id;
	private int type;
	private String soundFilename;
	/**
	 * -1 marks a bound that was never set.
	 */
	private int soundStart = -1;
	private int soundEnd = -1;
	private String content;
	private ArrayList<QuestionItem> questionItems;
	/**
	 * Set by random so that a second call leaves the order alone.
	 */
	private boolean isRandom = false;
	private String imageBaseLink;
	private String soundBaseLink;
	private CatItem category;

	/**
	 * type keeps its default of 0, which matches none of the type codes, so every branch in
	 * getPracticeContent and random is skipped until setType is called.
	 */
	public PracticePartInfo() {
		this.id = 0;
		this.content = null;
		this.questionItems = null;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * @return the soundFilename
	 */
	public String getSoundFilename() {
		return soundFilename;
	}
	/**
	 * @param soundFilename the soundFilename to set
	 */
	public void setSoundFilename(String soundFilename) {
		this.soundFilename = soundFilename;
	}
	/**
	 * @return the soundStart
	 */
	public int getSoundStart() {
		return soundStart;
	}
	/**
	 * @param soundStart the soundStart to set
	 */
	public void setSoundStart(int soundStart) {
		this.soundStart = soundStart;
	}
	/**
	 * @return the soundEnd
	 */
	public int getSoundEnd() {
		return soundEnd;
	}
	/**
	 * @param soundEnd the soundEnd to set
	 */
	public void setSoundEnd(int soundEnd) {
		this.soundEnd = soundEnd;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * For word-in-context and closest-meaning, returns the first item's content when it is
	 * non-empty. For text completion with isFull, fills the blanks with the answers. For
	 * incomplete sentence, returns "". Every other type gets content unchanged.
	 */
	public String getPracticeContent(boolean isFull) {
		String ret = content;
		if (this.type == PracticePartInfo.WORD_IN_CONTEXT || 
				this.type == PracticePartInfo.CLOSEST_MEANING) {
			// Word in context or Closest meaning type --> replace content with first question
			if (this.questionItems != null && this.questionItems.size() > 0 
					&& this.questionItems.get(0) != null) {
				String qsContent = this.questionItems.get(0).getContent();
				if (qsContent != null && qsContent.length() > 0) {
					ret = qsContent;
				}
			}
		} else if (this.type == PracticePartInfo.WORD_IN_CONTEXT ||
				this.type == PracticePartInfo.TEXT_COMPLETION ||
				this.type == PracticePartInfo.CLOSEST_MEANING) {
			// Item i fills blank "__(i+1)__". For example, if the second item's correct option is
			// "sent", "__2__" becomes a blue underlined "sent" followed by " (2)" in HTML font
			// tags. Without isFull the blanks are left as written.
			if (isFull && this.questionItems != null) {
				int num = this.questionItems.size();
				for (int i = 0; i < num; i++) {
					QuestionItem qsItem = this.questionItems.get(i);
					
					String replacement = "<font color=blue><u>"+
							qsItem.getCorrectOption() +"</u> ("+ (i+1) +")</font>";
							
					ret = ret.replace("__"+(i+1)+"__", replacement);
				}
			}
			
		} else if (this.type == PracticePartInfo.INCOMPLETE_SENTENCE) {
			// The passage text is dropped for this type, so callers get an empty string, not null.
			ret = "";
			
		}
		return ret;
	}

	/**
	 * @return the imageBaseLink
	 */
	public String getImageBaseLink() {
		return imageBaseLink;
	}

	/**
	 * @return the soundBaseLink
	 */
	public String getSoundBaseLink() {
		return soundBaseLink;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * @return the questionItems
	 */
	public ArrayList<QuestionItem> getQuestionItems() {
		return questionItems;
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
	 * @param questionItems the questionItems to set
	 */
	public void setQuestionItems(ArrayList<QuestionItem> questionItems) {
		this.questionItems = questionItems;
	}
	
	/**
	 * Creates the list on first use, so items can be added without calling setQuestionItems first.
	 */
	public void addQuestionIem(QuestionItem questionItem) {
		if (this.questionItems == null) {
			this.questionItems = new ArrayList<QuestionItem>();
		}
		this.questionItems.add(questionItem);
	}

	/**
	 * Returns false and changes nothing when it was already applied or there are no items.
	 * Otherwise it reorders and returns true, even for types with no branch below. User answer
	 * indexes are not remapped, so they point at positions in whichever list was current when they
	 * were recorded.
	 */
	public boolean random() {
		if (this.isRandom) {
			return false;
		}
		if (this.questionItems == null || this.questionItems.size() == 0) {
			return false;
		}

		// Only the first item's word list is read. Item i of the result has the word originally at
		// position i as its answer.
		if (this.type == PracticePartInfo.WORD_IN_CONTEXT
				|| this.type == PracticePartInfo.CLOSEST_MEANING) {
			QuestionItem qsItem = this.questionItems.get(0);
			ArrayList<String> qs = qsItem.getQuestions();
			int num = qs.size();
			String[] sortedWords = new String[num];
			// originalIndexes[k] keeps the original position of the word now at sortedWords[k]. It
			// is swapped together with sortedWords so that answers can be traced back.
			int[] originalIndexes = new int[num];
			for (int i = 0; i < num; i++) {
				sortedWords[i] = qs.get(i);
				originalIndexes[i] = i;
			}
			int temIdx = 0; 
			String tmp = "";
			// Swap sort, ascending and ignoring case. For example, ["pear","Apple","kiwi"] becomes
			// ["Apple","kiwi","pear"], with originalIndexes [1,2,0].
			for (int i = 0; i < (num-1); i++) {
				for (int j = (i+1); j < num; j++) {
					if (sortedWords[j].compareToIgnoreCase(sortedWords[i]) < 0) {
						tmp = sortedWords[i];
						sortedWords[i] = sortedWords[j];
						sortedWords[j] = tmp;
						temIdx = originalIndexes[i];
						originalIndexes[i] = originalIndexes[j];
						originalIndexes[j] = temIdx;
					}
				}
			}
			
			ArrayList<QuestionItem> newQsItems = new ArrayList<QuestionItem>();
			// Builds one item per word, each offering the full sorted list. With the example
			// above, item 0 ("pear") gets correct index 2, item 1 ("Apple") gets 0, and item 2
			// ("kiwi") gets 1.
			for (int i = 0; i < num; i++) {
				QuestionItem newQsItem = new QuestionItem();
				// Only the new first item carries over the old prompt content.
				if (i == 0) {
					newQsItem.setContent(qsItem.getContent());
				}
				int rightAnw = 0;
				for (int j = 0; j < num; j++) {
					newQsItem.addQuestion(sortedWords[j]);
					if (originalIndexes[j] == i) {
						rightAnw = j;
					}
				}
				newQsItem.addCorrectQuestion(rightAnw);
				newQsItems.add(newQsItem);
			}
			this.questionItems = newQsItems;
			
		} else if (this.type == PracticePartInfo.INCOMPLETE_SENTENCE
				|| this.type == PracticePartInfo.READING_COMPREHENSION
				|| this.type == PracticePartInfo.SHORT_CONVERSATION
				|| this.type == PracticePartInfo.SHORT_TALK
				|| this.type == PracticePartInfo.TEXT_COMPLETION) {
			// Each item's options are shuffled on their own, and its correct indexes are rebuilt
			// to follow the moved options.
			int num = this.questionItems.size();
			for (int i = 0; i < num; i++) {
				QuestionItem qsItem = this.questionItems.get(i);
				ArrayList<String> qs = qsItem.getQuestions();
				if (qs != null) {
					int[] iDxs = randomIndexArray(qs.size());
					ArrayList<String> newQs = new ArrayList<String>();
					ArrayList<Integer> newAnws = new ArrayList<Integer>();
					for (int j = 0; j < qs.size(); j++) {
						newQs.add(qs.get(iDxs[j]));
						// New position j is correct when the option moved into it was correct. For
						// example, options [A,B,C] with correct [1] and permutation [2,0,1] become
						// [C,A,B] with correct [2].
						if (qsItem.hasCorrectAnswerIdx(iDxs[j])) {
							newAnws.add(j);
						}
					}
					qsItem.setQuestions(newQs);
					qsItem.setCorrectOptionIndexes(newAnws);
				}
			}
		}

		this.isRandom = true;
		return this.isRandom;
	}

	/**
	 * Multi-selection items (more than one correct index) add or remove the index as a checkbox
	 * would. Single-answer items replace any earlier choice. questionItems must be non-null, and
	 * indexQuestionItem must be in range.
	 */
	public void updateUserAnswer(int indexQuestionItem, int userAnwIdx, boolean isChecked) {
		QuestionItem qsItem = this.questionItems.get(indexQuestionItem);
		if (qsItem.isMultiSelection()) {
			if (isChecked) {
				qsItem.addUserAnswerIndex(userAnwIdx);
			} else {
				qsItem.removeUserAnswerIndex(userAnwIdx);
			}
		} else {
			qsItem.addUserAnswerIndexOnlyOnce(userAnwIdx);
		}
	}

	/**
	 * Always replaces the item's chosen indexes with this single one, whatever the number of
	 * correct options.
	 */
	public void updateUserAnswerOnlyOnce(int indexQuestionItem, int userAnwIdx) {
		QuestionItem qsItem = this.questionItems.get(indexQuestionItem);
		qsItem.addUserAnswerIndexOnlyOnce(userAnwIdx);
	}

	/**
	 * Counts items whose chosen set matches their correct set exactly. Returns 0 when there are no
	 * items.
	 */
	public int getCorrectAnswer() {
		int num = 0;
		if (this.questionItems != null) {

			for (int i = 0; i < this.questionItems.size(); i++) {
				QuestionItem qs = this.questionItems.get(i);
				if (qs.isUserAnswerCorrect()) {
					num++;
				}
			}
		}
		
		return num;
	}

	/**
	 * Returns 0 when the item list is null.
	 */
	public int getTotalQuestion() {
		int num = 0;
		if (this.questionItems != null) {
			num = this.questionItems.size();
		}
		return num;
	}

	/**
	 * The only place the two base links are assigned; both stay null until it is called.
	 */
	public void updateLinkInfos(DataManager dataManager) {
		this.imageBaseLink = dataManager.getImageLink();
		this.soundBaseLink = dataManager.getSoundLink();
	}

	/**
	 * randomInt(0, i + 1) yields 0..i, so slot i swaps with an earlier slot or stays, and every
	 * order can come out. Sizes 0 and 1 return the identity.
	 */
	private int[] randomIndexArray(int size) {
		int[] ret = new int[size];
		for (int i = 0; i < size; i++) {
			ret[i] = i;
		}
		for (int i = size-1; i > 0; i--) {
			int idx = randomInt(0, i + 1);
			int tmp = ret[idx];
			ret[idx] = ret[i];
			ret[i] = tmp;
		}
		return ret;
	}

	/**
	 * Math.random() lies in [0,1), so the result is in [min, max). For example, randomInt(0, 3)
	 * gives 0, 1 or 2.
	 */
	private int randomInt(int min, int max) {
		return ((int)(Math.random()*(max-min)))+min;
	}

	/**
	 * Starts from the nine listed type codes in fixed order. The listening filter keeps PICTURE,
	 * QUESTION_RESPONSE, SHORT_CONVERSATION and SHORT_TALK. The reading filter keeps
	 * WORD_IN_CONTEXT, INCOMPLETE_SENTENCE, TEXT_COMPLETION, READING_COMPREHENSION and
	 * CLOSEST_MEANING.
	 */
	public static ArrayList<Integer> getPracticeTypes(int practiceType) {
		ArrayList<Integer> ret = new ArrayList<Integer>();
		ret.add(PracticePartInfo.WORD_IN_CONTEXT);
		ret.add(PracticePartInfo.INCOMPLETE_SENTENCE);
		ret.add(PracticePartInfo.TEXT_COMPLETION);
		ret.add(PracticePartInfo.READING_COMPREHENSION);
		ret.add(PracticePartInfo.PICTURE);
		ret.add(PracticePartInfo.QUESTION_RESPONSE);
		ret.add(PracticePartInfo.SHORT_CONVERSATION);
		ret.add(PracticePartInfo.SHORT_TALK);
		ret.add(PracticePartInfo.CLOSEST_MEANING);
		if (practiceType == PracticePartInfo.PRACTICE_LISTENING_TYPE) {
			ArrayList<Integer> ret1 = new ArrayList<Integer>();
			for (int i = 0; i < ret.size(); i++) {
				if (PracticePartInfo.isPracticeListening(ret.get(i))) {
					ret1.add(ret.get(i));
				}
			}
			ret = ret1;
		}
		else if (practiceType == PracticePartInfo.PRACTICE_READING_TYPE) {
			ArrayList<Integer> ret1 = new ArrayList<Integer>();
			for (int i = 0; i < ret.size(); i++) {
				if (PracticePartInfo.isPracticeReading(ret.get(i))) {
					ret1.add(ret.get(i));
				}
			}
			ret = ret1;
		}
		return ret;
	}
	
	/**
	 * True for LISTENING_ALL and the four listening type codes.
	 */
	public static boolean isPracticeListening(int practiceType) {
		boolean ret = false;
		if (practiceType == PracticePartInfo.LISTENING_ALL
				|| practiceType == PracticePartInfo.PICTURE 
				|| practiceType == PracticePartInfo.QUESTION_RESPONSE 
				|| practiceType == PracticePartInfo.SHORT_CONVERSATION 
				|| practiceType == PracticePartInfo.SHORT_TALK 
				) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * True for READING_ALL and the five reading type codes.
	 */
	public static boolean isPracticeReading(int practiceType) {
		boolean ret = false;
		if (practiceType == PracticePartInfo.READING_ALL 
				|| practiceType == PracticePartInfo.WORD_IN_CONTEXT 
				|| practiceType == PracticePartInfo.INCOMPLETE_SENTENCE 
				|| practiceType == PracticePartInfo.TEXT_COMPLETION 
				|| practiceType == PracticePartInfo.READING_COMPREHENSION 
				|| practiceType == PracticePartInfo.CLOSEST_MEANING 
				) {
			ret = true;
		}
		return ret;
	}

}
