/*
 * Runs the word-language predictor with the model folder, an output folder and a file of words,
 * then reads the output file named after the words file with the prefix prediction-unknown_. Each
 * word gets a line of its own followed by two tab-indented language names, most likely first.
 */
package bdl.test;

import static org.junit.Assert.assertEquals;

import bdl.Programs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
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
		// Two words at three lines each give six lines. The Hebrew plural ranks he first, and
		// מיקרוסקופ ranks lo first, the model that holds מיקרופון and טלסקופ.
		assertEquals(6, prediction.size());
		assertEquals("זרזירים", prediction.get(0));
		assertEquals("\the", prediction.get(1));
		assertEquals("מיקרוסקופ", prediction.get(3));
		assertEquals("\tlo", prediction.get(4));
	}

	@Test
	public void oneLetterWordsAndLettersOutsideTheModelsArePredictedToo() throws Exception {
		File langs = Programs.languageModels(folder.getRoot());
		// Appends the one-letter word ו to the he model so that a model holds a single-letter
		// entry.
		Files.write(new File(langs, "he.txt").toPath(), Arrays.asList("ו\t90"), StandardCharsets.UTF_8, StandardOpenOption.APPEND);
		File words = Programs.write(folder.getRoot(), "unknown.txt", "ג'", "זרז3ירים", "זרזירים");
		File out = folder.newFolder("out");

		Programs.run(WordLetterAnalysis.class, null, langs.getAbsolutePath(), out.getAbsolutePath(), words.getAbsolutePath());

		List<String> prediction = Programs.outputFile(out, "prediction-unknown_");
		assertEquals(9, prediction.size());
		assertEquals("ג'", prediction.get(0));
		// The digit 3 is in no model, yet זרז3ירים is still predicted and ranks like זרזירים. ג'
		// takes indexes 0-2, and its languages are not checked.
		assertEquals(Arrays.asList("זרז3ירים", "\the", "\tlo", "זרזירים", "\the", "\tlo"), prediction.subList(3, 9));
	}
}
