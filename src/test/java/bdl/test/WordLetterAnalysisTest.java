package bdl.test;

import static org.junit.Assert.assertEquals;

import bdl.Programs;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WordLetterAnalysisTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void predictsTheTwoMostLikelyLanguagesOfEachWord() throws Exception {
		File langs = Programs.languageModels(folder.getRoot());
		File words = Programs.write(folder.getRoot(), "unknown.txt", "זרזירים", "מיקרוסקופ");
		File out = folder.newFolder("out");

		Programs.run(WordLetterAnalysis.class, null, langs.getAbsolutePath(), out.getAbsolutePath(), words.getAbsolutePath());

		List<String> prediction = Programs.outputFile(out, "prediction-unknown_");
		assertEquals(6, prediction.size());
		assertEquals("זרזירים", prediction.get(0));
		assertEquals("\the", prediction.get(1));
		assertEquals("מיקרוסקופ", prediction.get(3));
		assertEquals("\tlo", prediction.get(4));
	}
}
