/*
 * Builds PracticePartInfo objects by hand and checks how random() lays out options per part type,
 * how getPracticeContent fills blanks, and how updateUserAnswer feeds getCorrectAnswer. The
 * helper's questions come as triples, with options and correct indexes each joined by "##".
 * Because random() shuffles, correct answers are compared by option text, not by index.
 */
package com.belvenex.toeicdaily.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PracticePartInfoTest {

	/** A part of the type with its content and questions, each given as content, options and correct indexes. */
	private static PracticePartInfo part(int type, String content, String... questions) {
		PracticePartInfo part = new PracticePartInfo();
		part.setType(type);
		part.setContent(content);
		// The questions run in steps of three, so a count that is not a multiple of three throws
		// on the missing items.
		for (int i = 0; i < questions.length; i += 3) {
			QuestionItem q = new QuestionItem();
			q.setContent(questions[i]);
			q.setStrQuestions(questions[i + 1]);
			q.setStrCorrectOptionIndexes(questions[i + 2]);
			part.addQuestionIem(q);
		}
		return part;
	}

	private static HashSet<String> correctOptions(QuestionItem q) {
		HashSet<String> ret = new HashSet<String>();
		// Indexes are mapped back to option text, which stays the same however random() reorders
		// them.
		for (int idx : q.getCorrectOptionIndexes())
			ret.add(q.getQuestions().get(idx));
		return ret;
	}

	@Test
	public void wordListTypesGiveEachBlankItsOwnWordFromOneSortedList() {
		for (int type : new int[] { PracticePartInfo.WORD_IN_CONTEXT, PracticePartInfo.CLOSEST_MEANING }) {
			// One question with three options and one blank per option: random() turns it into
			// three questions, one per blank.
			PracticePartInfo part = part(type, "guide", "(1) __ (2) __ (3) __", "pear##Apple##fig", "0");
			assertTrue(part.random());
			List<String> answers = new ArrayList<String>();
			for (QuestionItem q : part.getQuestionItems()) {
				// Every blank shares one sorted option list; with "pear##Apple##fig" that is
				// Apple, fig, pear.
				assertEquals(Arrays.asList("Apple", "fig", "pear"), q.getQuestions());
				answers.add(q.getCorrectOption());
			}
			// The i-th blank's answer is the i-th option as written, so the answers run pear,
			// Apple, fig.
			assertEquals(Arrays.asList("pear", "Apple", "fig"), answers);
			assertEquals("(1) __ (2) __ (3) __", part.getPracticeContent(false));
			// A second call returns false: the part is laid out only once.
			assertFalse(part.random());
			assertEquals(3, part.getTotalQuestion());
		}
	}

	@Test
	public void shuffledTypesKeepEachQuestionsCorrectAnswers() {
		// For each of these types the options are shuffled, but the correct set follows the text:
		// b for q1, and w and y for q2 with two correct indexes.
		for (int type : new int[] { 2, 3, 4, 7, 8 }) {
			PracticePartInfo part = part(type, "text", "q1", "a##b##c##d", "1", "q2", "w##x##y##z", "0##2");
			assertTrue(part.random());
			QuestionItem q1 = part.getQuestionItems().get(0), q2 = part.getQuestionItems().get(1);
			List<String> options = new ArrayList<String>(q1.getQuestions());
			Collections.sort(options);
			assertEquals(Arrays.asList("a", "b", "c", "d"), options);
			assertEquals(new HashSet<String>(Arrays.asList("b")), correctOptions(q1));
			assertEquals(new HashSet<String>(Arrays.asList("w", "y")), correctOptions(q2));
		}
		HashSet<String> firsts = new HashSet<String>(); // either option may come first, the first one too
		// If either option could never come first, 100 runs would show it; both showing up only by
		// chance all the way through has odds of 2 × 0.5^100.
		for (int i = 0; i < 100; i++) {
			PracticePartInfo part = part(PracticePartInfo.INCOMPLETE_SENTENCE, "text", "q", "a##b", "0");
			part.random();
			firsts.add(part.getQuestionItems().get(0).getQuestions().get(0));
		}
		assertEquals(new HashSet<String>(Arrays.asList("a", "b")), firsts);
	}

	@Test
	public void textCompletionShowsItsBlanksFilledOnlyInFullContent() {
		// Blank __1__ takes question 1's correct option (index 0, agenda) and __2__ question 2's
		// (index 1, night).
		PracticePartInfo part = part(PracticePartInfo.TEXT_COMPLETION, "Send the __1__ by __2__.", "", "agenda##invoice", "0",
				"", "noon##night", "1");
		assertEquals("Send the __1__ by __2__.", part.getPracticeContent(false));
		assertEquals("Send the <font color=blue><u>agenda</u> (1)</font> by <font color=blue><u>night</u> (2)</font>.",
				part.getPracticeContent(true));
		// A part without questions gives an empty string for full content, not its guide text.
		assertEquals("", part(PracticePartInfo.INCOMPLETE_SENTENCE, "guide").getPracticeContent(true));
	}

	@Test
	public void aMultiSelectionQuestionScoresOnlyWithExactlyItsCorrectOptions() {
		PracticePartInfo part = part(PracticePartInfo.READING_COMPREHENSION, "text", "single", "a##b##c", "2",
				"multi", "a##b##c##d", "0##2");
		part.updateUserAnswer(0, 1, true);
		// The first question has one correct index, so choosing option 2 drops option 1 and the
		// question now scores.
		part.updateUserAnswer(0, 2, true); // a single choice replaces the earlier one
		// Option 0 alone misses index 2 of the second question, so the count stays 1.
		part.updateUserAnswer(1, 0, true);
		assertEquals(1, part.getCorrectAnswer());
		part.updateUserAnswer(1, 2, true);
		part.updateUserAnswer(1, 3, true);
		// Options 0, 2 and 3 hold an extra choice, so still 1; removing 3 leaves exactly 0 and 2,
		// giving 2.
		assertEquals(1, part.getCorrectAnswer());
		part.updateUserAnswer(1, 3, false);
		assertEquals(2, part.getCorrectAnswer());
	}
}
