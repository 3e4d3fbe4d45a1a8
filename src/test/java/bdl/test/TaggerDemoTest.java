/*
 * Runs the tagger demo as a separate program on a small input file and checks the log it writes
 * into the folder given as second argument, named with the prefix tagger_. An optional third
 * argument is a folder of word-count language models. The log holds a header line #n with the
 * sentence, then one tab-separated line per token, then a blank line.
 */
package bdl.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bdl.Programs;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TaggerDemoTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void logsEveryTokenWithItsAnalysisInsideTheLogFolder() throws Exception {
		File input = Programs.write(folder.getRoot(), "in.txt", "הילד הלך לבית הספר.");
		File logs = folder.newFolder("logs");

		Programs.run(TaggerDemo.class, null, input.getAbsolutePath(), logs.getAbsolutePath());

		List<String> log = Programs.outputFile(logs, "tagger_");
		// Offsets are start-end in the sentence. הלך begins after הילד and a space (4+1=5) and
		// ends at 5+3=8. The article ה split off הילד spans 0-1, so ילד is 1.2 and הלך is 1.3 at
		// index 3.
		assertEquals("#1\tהילד הלך לבית הספר.", log.get(0));
		assertEquals("+1.1\t0-1\tה\tה\tArticle\t\t\t\t\t\t\t\t", log.get(1));
		assertEquals("+1.3\t5-8\tהלך\tהלך\tVerb\t\tMasculine\tSingular\tThird\tPast\tActive\t\t", log.get(3));
		assertEquals("+1.8\t18-19\t.\t.\tPunctuation\t\t\t\t\t\t\t\t", log.get(8));
		// The blank line at index 9 closes the sentence after its eight tokens.
		assertEquals("", log.get(9));
	}

	@Test
	public void suggestsTheSingularAsLemmaOfAnUnknownPluralWithALanguageModel() throws Exception {
		File input = Programs.write(folder.getRoot(), "in.txt", "ראינו זרזירים.");
		File without = folder.newFolder("without");
		File with = folder.newFolder("with");

		Programs.run(TaggerDemo.class, null, input.getAbsolutePath(), without.getAbsolutePath());
		Programs.run(TaggerDemo.class, null, input.getAbsolutePath(), with.getAbsolutePath(), Programs.languageModels(folder.getRoot()).getAbsolutePath());

		// Index 2 is token 1.2, after the header and ראינו. Its span 6-13 is ראינו (5) plus a
		// space, then seven letters. Without models the unknown plural keeps itself as lemma and
		// is a ProperName; with models it gets זרזיר as a masculine plural noun.
		assertTrue(Programs.outputFile(without, "tagger_").get(2).startsWith("+1.2\t6-13\tזרזירים\tזרזירים\tProperName\t"));
		assertTrue(Programs.outputFile(with, "tagger_").get(2).startsWith("+1.2\t6-13\tזרזירים\tזרזיר\tNoun\t\tMasculine\tPlural\t"));
	}

	@Test
	public void aLetterWithGereshIsTaggedWithALanguageModel() throws Exception {
		File input = Programs.write(folder.getRoot(), "in.txt", "קראתי פרק ג' בספר.");
		File logs = folder.newFolder("logs");

		Programs.run(TaggerDemo.class, null, input.getAbsolutePath(), logs.getAbsolutePath(), Programs.languageModels(folder.getRoot()).getAbsolutePath());

		List<String> log = Programs.outputFile(logs, "tagger_");
		// ג' spans 10-12, so the geresh stays in the one token. The eight lines are the header,
		// six tokens and the closing blank line.
		assertEquals("+1.3\t10-12\tג'\tג'\tProperName\t\tUnspecified\tSingular\tThird\tUnspecified\tUnspecified\t\t", log.get(3));
		assertEquals(8, log.size());
	}

	@Test
	public void aMissingInputFileIsReportedAndNothingWritten() throws Exception {
		String output = Programs.run(TaggerDemo.class, null, new File(folder.getRoot(), "missing.txt").getAbsolutePath(), folder.getRoot().getAbsolutePath());

		assertEquals("Input file doesn't exist.\nDemo failed...\n", output);
		// The output folder is the temporary root itself, so an empty root shows that no log file
		// was created.
		assertEquals(0, folder.getRoot().list().length);
	}
}
