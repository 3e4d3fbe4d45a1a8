/*
 * Runs the NER tokenizer program, which reads the path of a JSON-lines input from standard input
 * and writes one "token tag" row per token to ner.json beside it. Arguments switch the tag style
 * (IOB), mark tokens an entity cuts (errors), or add a count file (summary). The static helpers
 * are shared with TDFCreatorTest.
 */
package bdl.tokenizer.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bdl.Programs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TokenizerWrapperTest {

	/** A one-sentence and a two-sentence line, entity offsets counted from the start of the line */
	static final String[] LINES = {
		"{\"line\": \"דני קרא ספר טוב בירושלים.\", \"entities\": [{\"type\": \"Person\", \"offset\": 0, \"length\": 3}, {\"type\": \"Location\", \"offset\": 17, \"length\": 7}]}",
		"{\"line\": \"הילד הלך. הוא שמח בתל אביב\", \"entities\": [{\"type\": \"Person\", \"offset\": 0, \"length\": 4}, {\"type\": \"Location\", \"offset\": 18, \"length\": 8}]}"};

	/**
	 * Entities map to tokens by character offset. Location at offset 17 with length 7 covers
	 * ירושלים after the proclitic ב at 16, so ב stays No_tag. In the second line, Person 0-4 spans
	 * ה and ילד (begin, end), and Location 18-26 spans ב, תל and אביב (begin, continue, end). A
	 * blank row separates input lines, not sentences, and no blank row follows the last line.
	 */
	static final List<String> ROWS = Arrays.asList("דני Person_unique", "קרא No_tag", "ספר No_tag", "טוב No_tag", "ב No_tag", "ירושלים Location_unique", ". No_tag", "",
			"ה Person_begin", "ילד Person_end", "הלך No_tag", ". No_tag", "הוא No_tag", "שמח No_tag", "ב Location_begin", "תל Location_continue", "אביב Location_end");

	/** A line whose Person entity cuts the token דני */
	static final String CUT = "{\"line\": \"דני קרא ספר.\", \"entities\": [{\"type\": \"Person\", \"offset\": 1, \"length\": 2}, {\"type\": \"Product\", \"offset\": 8, \"length\": 3}]}";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Runs the program on the lines, returns what it prints */
	static String tag(File folder, Class<?> program, String[] lines, String... options) throws Exception {
		// The name carries _tmp_ so that the output, ner.json, is a different file in the same
		// folder. Each call writes over both files.
		File input = Programs.write(folder, "ner_tmp_.json", lines);
		// The path goes on standard input with a newline, and the options become program
		// arguments. The returned text is standard output and error together.
		return Programs.run(program, input.getPath() + "\n", options);
	}

	static List<String> rows(File folder) throws Exception {
		return Files.readAllLines(new File(folder, "ner.json").toPath(), StandardCharsets.UTF_8);
	}

	@Test
	public void tagsEveryTokenOfEverySentenceOfEachLine() throws Exception {
		assertEquals("Resulting file created without errors.\n", tag(folder.getRoot(), TokenizerWrapper.class, LINES));

		assertEquals(ROWS, rows(folder.getRoot()));
	}

	@Test
	public void iobTagsTheFirstTokenOfAnEntityBAndTheOthersI() throws Exception {
		tag(folder.getRoot(), TokenizerWrapper.class, LINES, "IOB");

		// In IOB mode a _unique or _begin tag becomes B- and a _continue or _end tag becomes I-,
		// with Person shortened to PER and Location to LOC.
		assertEquals(Arrays.asList("דני B-PER", "קרא O", "ספר O", "טוב O", "ב O", "ירושלים B-LOC", ". O", "",
				"ה B-PER", "ילד I-PER", "הלך O", ". O", "הוא O", "שמח O", "ב B-LOC", "תל I-LOC", "אביב I-LOC"), rows(folder.getRoot()));

		tag(folder.getRoot(), TokenizerWrapper.class, new String[] {CUT}, "IOB");
		assertEquals("דני O", rows(folder.getRoot()).get(0));
	}

	@Test
	public void errorsMarksTheTokenThatAnEntityCuts() throws Exception {
		// CUT's Person entity at offset 1, length 2 starts inside דני, so errors mode marks that
		// token Person_error and counts it as the one error. Product at offset 8, length 3 covers
		// ספר exactly.
		assertEquals("Resulting file created with 1 errors.\n", tag(folder.getRoot(), TokenizerWrapper.class, new String[] {CUT}, "errors"));

		assertEquals(Arrays.asList("דני Person_error", "קרא No_tag", "ספר Product_unique", ". No_tag"), rows(folder.getRoot()));
	}

	@Test
	public void summaryCountsTheEntitiesWithoutErrors() throws Exception {
		tag(folder.getRoot(), TokenizerWrapper.class, new String[] {CUT}, "summary");

		// With summary the cut token is a plain No_tag. ner_summary.txt counts only entities that
		// match whole tokens: Person 0, Product 1, At all 1.
		assertEquals("דני No_tag", rows(folder.getRoot()).get(0));
		List<String> counts = new ArrayList<String>();
		for (String line : Files.readAllLines(new File(folder.getRoot(), "ner_summary.txt").toPath(), StandardCharsets.UTF_8))
			counts.add(line.replaceAll("[\\s\\u00a0]+", " ").trim());
		assertTrue(counts.contains("Person 0"));
		assertTrue(counts.contains("Product 1"));
		assertTrue(counts.contains("At all: 1"));
	}

	/** Runs the program on an input whose name lacks _tmp_: it refuses, and the input stays as it was */
	static void refuseInputWithoutTmp(File folder, Class<?> program) throws Exception {
		// ner.json is both the input and the name the output would take.
		File input = Programs.write(folder, "ner.json", LINES);

		assertEquals("Tokenizer failed (input file name has no _tmp_)\n", Programs.run(program, input.getPath() + "\n"));
		// The input still holds exactly its original lines.
		assertEquals(Arrays.asList(LINES), Files.readAllLines(input.toPath(), StandardCharsets.UTF_8));
	}

	@Test
	public void anInputNameWithoutTmpIsNotWrittenOver() throws Exception {
		refuseInputWithoutTmp(folder.getRoot(), TokenizerWrapper.class);
	}
}
