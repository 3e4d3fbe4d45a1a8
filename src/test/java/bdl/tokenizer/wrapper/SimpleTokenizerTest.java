/*
 * Feeds lines on standard input up to +END+ and checks that each token is printed on its own line,
 * with a blank line between input lines and no newline after the last token.
 */
package bdl.tokenizer.wrapper;

import static org.junit.Assert.assertEquals;

import bdl.Programs;

import org.junit.Test;

public class SimpleTokenizerTest {

	@Test
	public void printsEachTokenOnItsOwnLineAndABlankLineBetweenInputLines() throws Exception {
		String output = Programs.run(SimpleTokenizer.class, "הילד הלך לבית הספר.\nהיא כתבה מכתב לחברה שלה.\n+END+\n");

		assertEquals("ה\nילד\nהלך\nל\nבית\nה\nספר\n.\n\nהיא\nכתבה\nמכתב\nל\nחברה\nשלה\n.", output);
	}
}
