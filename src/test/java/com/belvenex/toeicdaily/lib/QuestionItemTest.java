package com.belvenex.toeicdaily.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QuestionItemTest {

	private static QuestionItem question(String options, String correct) {
		QuestionItem q = new QuestionItem();
		q.setStrQuestions(options);
		q.setStrCorrectOptionIndexes(correct);
		return q;
	}

	@Test
	public void singleSelectionIsJudgedOnTheLastChoice() {
		QuestionItem q = question("sign##signed##signing", "1");
		assertEquals("signed", q.getCorrectOption());
		assertFalse(q.isMultiSelection());
		q.addUserAnswerIndexOnlyOnce(2);
		assertFalse(q.isUserAnswerCorrect());
		q.addUserAnswerIndexOnlyOnce(1);
		assertTrue(q.isUserAnswerCorrect());
	}

	@Test
	public void multipleSelectionNeedsExactlyTheCorrectSet() {
		QuestionItem q = question("a##b##c##d", "0##2");
		assertTrue(q.isMultiSelection());
		q.addUserAnswerIndex(0);
		assertFalse(q.isUserAnswerCorrect());
		q.addUserAnswerIndex(2);
		assertTrue(q.isUserAnswerCorrect());
		q.addUserAnswerIndex(3);
		assertFalse(q.isUserAnswerCorrect());
		q.removeUserAnswerIndex(3);
		assertTrue(q.isUserAnswerCorrect());
	}
}
