/*
 * Runs the enhancement program on a folder of text files and checks the unknown-word report it
 * writes to the output folder, whose name carries the input folder's name.
 */
package bdl.test;

import static org.junit.Assert.assertEquals;

import bdl.Programs;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TaggerEnhancementsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void reportsTheMostFrequentUnknownWordsWithTheirCounts() throws Exception {
		File corpus = folder.newFolder("corpus");
		Programs.write(corpus, "a.txt", "ראינו זרזירים על העץ בגן.", "הילד ראה זרזירים גדולים.", "הם ראו זרזירים ודרורים.");
		Programs.write(corpus, "b.txt", "ראינו פשפשים על העץ.", "היא ראתה פשפשים.", "הם ראו נמלים בגן.", "אנחנו ראינו חיפושיות וצרצרים.");
		File out = folder.newFolder("out");

		Programs.run(TaggerEnhancements.class, null, corpus.getAbsolutePath(), out.getAbsolutePath());

		// Counts add up over the lines of a file: זרזירים appears three times in a.txt and פשפשים
		// twice in b.txt. Rows are word TAB count, highest first, and words seen only once are not
		// in this report.
		assertEquals(Arrays.asList("זרזירים\t3", "פשפשים\t2"), Programs.outputFile(out, "UnknownWordsInfo-corpus_"));
	}
}
