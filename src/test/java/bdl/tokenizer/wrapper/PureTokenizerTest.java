/*
 * Runs the content-word extractor on a file path. From text_source.txt it writes text_target.txt
 * in the same folder, one line per sentence. It refuses when the target name would be the input
 * itself.
 */
package bdl.tokenizer.wrapper;

import static org.junit.Assert.assertEquals;

import bdl.Programs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PureTokenizerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesTheContentWordsOfEachSentenceToTheTargetFile() throws Exception {
		File source = Programs.write(folder.getRoot(), "text_source.txt", "הילד הלך לבית הספר. היא כתבה מכתב לחברה שלה.");

		Programs.run(PureTokenizer.class, null, source.getPath());

		// The ה of הילד and הספר, the ל of לבית and לחברה, the word שלה and the periods are
		// dropped, leaving the remaining words in order.
		assertEquals(Arrays.asList("ילד הלך בית ספר", "היא כתבה מכתב חברה"),
				Files.readAllLines(new File(folder.getRoot(), "text_target.txt").toPath(), StandardCharsets.UTF_8));
	}

	@Test
	public void anInputPathWithoutSourceIsNotWrittenOver() throws Exception {
		File input = Programs.write(folder.getRoot(), "text.txt", "הילד הלך לבית הספר.");

		String output = Programs.run(PureTokenizer.class, null, input.getPath());

		assertEquals("Output file " + input.getPath() + " is the input file.\nDemo failed...\n", output);
		// The program prints the error, and the input keeps its one line unchanged.
		assertEquals(Arrays.asList("הילד הלך לבית הספר."), Files.readAllLines(input.toPath(), StandardCharsets.UTF_8));
	}
}
