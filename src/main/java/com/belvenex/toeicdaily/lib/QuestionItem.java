/*
 * Holds one question: its option texts (kept in questions), the indexes of the correct options and
 * the indexes the user has chosen. The option and correct-index lists can be set directly, built
 * one entry at a time, or parsed from and written to strings joined by "##". Whether the question
 * is single- or multi-choice depends only on how many correct indexes it has. The
 * isUserAnswerCorrect overloads compare the user's indexes with the correct ones, either for the
 * whole question or for a single option.
 */
package com.belvenex.toeicdaily.lib;

import com.belvenex.toeicdaily.base.Global;

import java.util.ArrayList;

public class QuestionItem {

	private int id;
	private String content;
	private ArrayList<String> questions;
	/**
	 * Positions into questions; shared by reference with callers of the getter and setter.
	 */
	private ArrayList<Integer> correctOptionIndexes;
	private ArrayList<Integer> userAnswerIndexs;
	
	public QuestionItem() {
		this.id = 0;
		this.content = null;
		this.questions = null;
		this.correctOptionIndexes = null;
		this.userAnswerIndexs = null;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the questions
	 */
	public ArrayList<String> getQuestions() {
		return questions;
	}
	/**
	 * Joins the options with "##", so ["a","b"] becomes "a##b". A null list gives "".
	 */
	public String getStrQuestions() {
		String ret = "";
		if (this.questions != null) {
			for (int i = 0; i < this.questions.size(); i++) {
				if (i > 0) {
					ret += "##";
				}
				ret += this.questions.get(i);
			}
		}
		return ret;
	}

	/**
	 * @param questions the questions to set
	 */
	public void setQuestions(ArrayList<String> questions) {
		this.questions = questions;
	}

	/**
	 * Null or empty input leaves the current list untouched. String.split drops trailing empty
	 * parts, so "a##b##" yields two options, and an option that contains "##" does not survive a
	 * round trip through getStrQuestions.
	 */
	public void setStrQuestions(String str) {
		if (str != null && str.length() != 0) {
			String[] values = str.split("##");
			this.questions = new ArrayList<String>();
			for (int i = 0; i < values.length; i++) {
				this.questions.add(values[i]);
			}
		}
	}

	/**
	 * @return the correctOptionIndexes
	 */
	public ArrayList<Integer> getCorrectOptionIndexes() {
		return correctOptionIndexes;
	}

	/**
	 * The int is boxed and matched with equals, so the comparison is by value.
	 */
	public boolean hasCorrectAnswerIdx(int optionIdx) {
		return this.correctOptionIndexes != null && this.correctOptionIndexes.contains(optionIdx);
	}

	/**
	 * Same "##" format as getStrQuestions. For example, [0,2] becomes "0##2".
	 */
	public String getStrCorrectOptionIndexes() {
		String ret = "";
		if (this.correctOptionIndexes != null) {
			for (int i = 0; i < this.correctOptionIndexes.size(); i++) {
				if (i > 0) {
					ret += "##";
				}
				ret += this.correctOptionIndexes.get(i);
			}
		}
		return ret;
	}

	/**
	 * @return the correct option string
	 */
	public String getCorrectOption() {
		String ret = "";
		if (this.questions != null && this.correctOptionIndexes != null) {
			// Uses the first correct index only, and expects that list to hold at least one entry.
			ret = this.questions.get(this.correctOptionIndexes.get(0));
		}
		return ret;
	}

	/**
	 * @param correctOptionIndexes the correctOptionIndexes to set
	 */
	public void setCorrectOptionIndexes(ArrayList<Integer> correctOptionIndexes) {
		this.correctOptionIndexes = correctOptionIndexes;
	}

	/**
	 * Null or empty input leaves the current indexes untouched.
	 */
	public void setStrCorrectOptionIndexes(String str) {
		if (str != null && str.length() != 0) {
			String[] values = str.split("##");
			this.correctOptionIndexes = new ArrayList<Integer>();
			for (int i = 0; i < values.length; i++) {
				int id = 0;
				try {
					id = Integer.parseInt(values[i]);
				} catch (Exception e) {
					Global.logE(e);
				}
				// A part that fails to parse is logged and stored as 0, so "1##x" becomes [1,0].
				this.correctOptionIndexes.add(id);
			}
		}
	}

	/**
	 * More than one correct index makes the question multi-choice; this drives the checkbox
	 * behaviour in PracticePartInfo.updateUserAnswer.
	 */
	public boolean isMultiSelection() {
		return this.correctOptionIndexes != null && this.correctOptionIndexes.size() > 1;
	}

	public void addQuestion(String questionStr) {
		if (this.questions == null) {
			this.questions = new ArrayList<String>();
		}
		this.questions.add(questionStr);
	}

	public void addCorrectQuestion(int correctQuestionIdx) {
		if (this.correctOptionIndexes == null) {
			this.correctOptionIndexes = new ArrayList<Integer>();
		}
		this.correctOptionIndexes.add(correctQuestionIdx);
	}

	/**
	 * @return the userAnswerIndexs
	 */
	public ArrayList<Integer> getUserAnswerIndexs() {
		return userAnswerIndexs;
	}

	/**
	 * @param userAnswerIndexs the userAnswerIndexs to set
	 */
	public void setUserAnswerIndexs(ArrayList<Integer> userAnswerIndexs) {
		this.userAnswerIndexs = userAnswerIndexs;
	}

	public void addUserAnswerIndex(int index) {
		if (this.userAnswerIndexs == null) {
			this.userAnswerIndexs = new ArrayList<Integer>();
		}
		this.userAnswerIndexs.add(index);
	}

	/**
	 * Leaves exactly one chosen index, whatever was chosen before.
	 */
	public void addUserAnswerIndexOnlyOnce(int index) {
		if (this.userAnswerIndexs == null) {
			this.userAnswerIndexs = new ArrayList<Integer>();
		} else {
			this.userAnswerIndexs.clear();
		}
		this.userAnswerIndexs.add(index);
	}

	/**
	 * Builds a new list that drops every copy of index; the old list object is not modified.
	 */
	public void removeUserAnswerIndex(int index) {
		if (this.userAnswerIndexs != null) {
			ArrayList<Integer> oldIndexs = this.userAnswerIndexs;
			this.userAnswerIndexs = new ArrayList<Integer>();
			for (int i = 0; i < oldIndexs.size(); i++) {
				if (index != oldIndexs.get(i)) {
					this.userAnswerIndexs.add(oldIndexs.get(i));
				}
			}
		}
	}

	/**
	 * Correct only when the chosen and correct sets match, ignoring duplicates. For correct [1,3],
	 * the choice [1,3] is correct, but [1] and [1,3,0] are not. Null or empty lists give false.
	 */
	public boolean isUserAnswerCorrect() {
		boolean ret = false;
		if (this.correctOptionIndexes != null && this.userAnswerIndexs != null) {
			if (this.correctOptionIndexes.size() == 0 || this.userAnswerIndexs.size() == 0) {
				return ret;
			}

			boolean allCorrectChosen = true;
			int num = this.correctOptionIndexes.size();
			for (int i = 0; i < num; i++) {
				if (!this.userAnswerIndexs.contains(this.correctOptionIndexes.get(i))) {
					allCorrectChosen = false;
					break;
				}
			}

			boolean noWrongChosen = true;
			num = this.userAnswerIndexs.size();
			for (int i = 0; i < num; i++) {
				if (!this.correctOptionIndexes.contains(this.userAnswerIndexs.get(i))) {
					noWrongChosen = false;
					break;
				}
			}

			ret = allCorrectChosen && noWrongChosen;
		}

		return ret;
	}

	/**
	 * True when the option userAnswerIdx is one of the correct options and was chosen.
	 */
	public boolean isUserAnswerCorrect(int userAnswerIdx) {
		boolean ret = false;
		if (this.correctOptionIndexes != null && this.userAnswerIndexs != null) {
			if (this.correctOptionIndexes.size() == 0 || this.userAnswerIndexs.size() == 0) {
				return ret;
			}

			boolean isCorrectOption = false;
			int num = this.correctOptionIndexes.size();
			for (int i = 0; i < num; i++) {
				// The Integer is unboxed here, so the values are compared, not object identity.
				if (this.correctOptionIndexes.get(i) == userAnswerIdx) {
					isCorrectOption = true;
					break;
				}
			}

			boolean isChosen = false;
			num = this.userAnswerIndexs.size();
			for (int i = 0; i < num; i++) {
				if (this.userAnswerIndexs.get(i) == userAnswerIdx) {
					isChosen = true;
					break;
				}
			}

			ret = isCorrectOption && isChosen;
		}

		return ret;
	}

	/**
	 * False when nothing has been chosen yet.
	 */
	public boolean hasUserAnswerIdx(int userAnswerIdx) {
		return this.userAnswerIndexs != null && this.userAnswerIndexs.contains(userAnswerIdx);
	}

}
