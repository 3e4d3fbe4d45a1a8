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
		File source = folder.newFile("text_source.txt");
		Files.write(source.toPath(), Arrays.asList("הילד הלך לבית הספר. היא כתבה מכתב לחברה שלה."), StandardCharsets.UTF_8);

		Programs.run(PureTokenizer.class, null, source.getPath());

		assertEquals(Arrays.asList("ילד הלך בית ספר", "היא כתבה מכתב חברה"),
				Files.readAllLines(new File(folder.getRoot(), "text_target.txt").toPath(), StandardCharsets.UTF_8));
	}
}
