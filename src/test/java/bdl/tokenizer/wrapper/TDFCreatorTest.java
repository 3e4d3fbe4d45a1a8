/*
 * Checks through the helpers in TokenizerWrapperTest that TDFCreator writes the same ner.json rows
 * as TokenizerWrapper, handles IOB mode, and refuses an input without _tmp_.
 */
package bdl.tokenizer.wrapper;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TDFCreatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void tagsEveryTokenOfEverySentenceOfEachLine() throws Exception {
		TokenizerWrapperTest.tag(folder.getRoot(), TDFCreator.class, TokenizerWrapperTest.LINES);

		assertEquals(TokenizerWrapperTest.ROWS, TokenizerWrapperTest.rows(folder.getRoot()));

		TokenizerWrapperTest.tag(folder.getRoot(), TDFCreator.class, new String[] {TokenizerWrapperTest.CUT}, "IOB");
		// The second run writes over ner.json. In IOB mode the token דני, which the Person entity
		// of CUT covers only in part, gets O.
		assertEquals("דני O", TokenizerWrapperTest.rows(folder.getRoot()).get(0));
	}

	@Test
	public void anEmptyLineFinishesWithNoRows() throws Exception {
		TokenizerWrapperTest.tag(folder.getRoot(), TDFCreator.class, new String[] {"{\"line\": \"\", \"entities\": []}"});

		// A line with empty text and no entities still yields ner.json, but with no rows at all,
		// not even a blank separator.
		assertEquals(Arrays.asList(), TokenizerWrapperTest.rows(folder.getRoot()));
	}

	@Test
	public void anInputNameWithoutTmpIsNotWrittenOver() throws Exception {
		TokenizerWrapperTest.refuseInputWithoutTmp(folder.getRoot(), TDFCreator.class);
	}
}
