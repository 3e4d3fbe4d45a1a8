/*
 * Tests the Hebrew tag handler from getInstance directly: the token map keyed by onset, the
 * unknown-word list, sentence grouping, lemma ranking, added dictionary data and tokenizer rules.
 * The two helpers flatten results to token texts, or to text/part-of-speech pairs, so the
 * expectations read as plain lists.
 */
package com.ibm.dltj.tagger.feature;

import static org.junit.Assert.assertEquals;

import com.ibm.dltj.tagger.feature.HebrewTagHandler.PartOfSpeechType;
import com.ibm.dltj.tagger.feature.HebrewTagHandler.TokenTypeEx;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe.AnalysisInfo;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe.TokenInfo;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe.TokenInfoMultiLemmas;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe.WordComponent;
import com.ibm.dltj.tagger.impl.TokenExtInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class HebrewTagHandlerTest {

	private final HebrewTagHandler tagger = HebrewTagHandler.getInstance();

	private static List<String> texts(Collection<TokenInfo> tokens) {
		List<String> texts = new ArrayList<String>();
		for (TokenInfo token : tokens)
			texts.add(token.tokenText);
		return texts;
	}

	/**
	 * Pairs each token's text with the extended part-of-speech name of its chosen analysis.
	 */
	private List<String> tagged(String text) {
		List<String> tags = new ArrayList<String>();
		for (TokenInfo token : tagger.getTokenInfoList(text).values())
			tags.add(token.tokenText + "/" + token.getAnalysis().partOfSpeechExtended);
		return tags;
	}

	@Test
	public void tokenInfoListMapsOnsetsToTokensWithTheirBestAnalysis() {
		LinkedHashMap<Integer, TokenInfo> tokens = tagger.getTokenInfoList("הילד הלך לבית הספר.");

		// Onsets count characters from the start of the text: ה 0 and ילד 1, then הלך at 5 after
		// הילד and a space, ל 9 and בית 10 from לבית, ה 14 and ספר 15 from הספר, and the period at
		// 18. The map keeps text order.
		assertEquals(Arrays.asList(0, 1, 5, 9, 10, 14, 15, 18), new ArrayList<Integer>(tokens.keySet()));
		assertEquals(PartOfSpeechType.Article, tokens.get(0).getAnalysis().partOfSpeech);
		AnalysisInfo boy = tokens.get(1).getAnalysis();
		assertEquals("ילד", boy.lemmaString);
		assertEquals(PartOfSpeechType.Noun, boy.partOfSpeech);
		// Gender and number are packed into exPos and read back through the TokenExtInfo decoders.
		assertEquals(TokenExtInfo.GenderType.Masculine, TokenExtInfo.getGenderFromExtPos(boy.exPos));
		assertEquals(TokenExtInfo.NumberType.Singular, TokenExtInfo.getNumberFromExtPos(boy.exPos));
		AnalysisInfo went = tokens.get(5).getAnalysis();
		assertEquals(PartOfSpeechType.Verb, went.partOfSpeech);
		assertEquals(TokenExtInfo.TenseType.Past, TokenExtInfo.getTenseFromExtPos(went.exPos));
		assertEquals(TokenExtInfo.PersonType.Third, TokenExtInfo.getPersonFromExtPos(went.exPos));
		assertEquals(PartOfSpeechType.Preposition, tokens.get(9).getAnalysis().partOfSpeech);
		assertEquals("בית", tokens.get(10).getAnalysis().lemmaString);
	}

	@Test
	public void unknownWordsAreTheHebrewTokensWithoutDictionaryLemma() {
		// Only the word the dictionary lacks is listed; known words and the period are left out.
		assertEquals(Arrays.asList("זרזירים"), texts(tagger.getUnknownWords("ראינו זרזירים על העץ בגן.")));
	}

	@Test
	public void sentencedAnalysisGroupsTheTokensOfEachSentence() {
		List<List<TokenInfo>> sentences = tagger.getSentencedAnalysis("הילד הלך. הוא שמח! מה זה? יש 3.5 ספרים");

		// Sentences end at a period, an exclamation mark or a question mark, and trailing text
		// without an end mark still forms a sentence. The point inside 3.5 does not split it.
		assertEquals(4, sentences.size());
		assertEquals(Arrays.asList("ה", "ילד", "הלך", "."), texts(sentences.get(0)));
		assertEquals(Arrays.asList("הוא", "שמח", "!"), texts(sentences.get(1)));
		assertEquals(Arrays.asList("מה", "זה", "?"), texts(sentences.get(2)));
		assertEquals(Arrays.asList("יש", "3.5", "ספרים"), texts(sentences.get(3)));
		// the pronominal suffix of שלה stands after the word
		List<TokenInfo> letter = tagger.getSentencedAnalysis("היא כתבה מכתב לחברה שלה.").get(0);
		assertEquals(Arrays.asList("היא", "כתבה", "מכתב", "ל", "חברה", "שלה", "ה", "."), texts(letter));
		assertEquals(PartOfSpeechType.Clitic, letter.get(6).getAnalysis().partOfSpeech);
		// The clitic ה gets onset 23, where שלה ends (20+3) and where the period starts.
		assertEquals(23, letter.get(6).tokenOnset);
	}

	@Test
	public void callsFromTwoThreadsEachAnalyseTheirOwnText() throws Exception {
		// The second thread analyses a different text 300 times while this thread repeats
		// getUnknownWords, so results mixed between the calls would change the list asserted here.
		Thread other = new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < 300; i++)
					tagger.getSentencedAnalysis("הילד הלך לבית הספר. הוא שמח!");
			}
		};
		other.start();
		for (int i = 0; i < 300; i++)
			assertEquals(Arrays.asList("זרזירים"), texts(tagger.getUnknownWords("ראינו זרזירים על העץ בגן.")));
		// Waiting for the other thread keeps it from running on into later tests.
		other.join();
	}

	@Test
	public void probableLemmasListTheMostProbableFirst() {
		ArrayList<TokenInfoMultiLemmas> lemmas = tagger.getProbableLemmas("היא כתבה מכתב.", 2);

		assertEquals(Arrays.asList("היא", "כתבה", "מכתב", "."), Arrays.asList(lemmas.get(0).text, lemmas.get(1).text, lemmas.get(2).text, lemmas.get(3).text));
		// With 2 requested, כתבה gets two lemmas, כתב ranked before כתבה, and מכתב gets מכתב
		// before כתב.
		assertEquals(Arrays.asList("כתב", "כתבה"), lemmas.get(1).getAnalyses());
		assertEquals(Arrays.asList("מכתב", "כתב"), lemmas.get(2).getAnalyses());
	}

	@Test
	public void additionalDataGivesItsPartOfSpeechToAWordTheDictionaryDoesNotKnow() {
		// Key 6 is the onset of פשפשים after ראינו and a space. Before the data is added, the
		// unknown word is tagged ProperName.
		assertEquals(PartOfSpeechType.ProperName, tagger.getTokenInfoList("ראינו פשפשים.").get(6).getAnalysis().partOfSpeech);
		Map<String, WordComponent> components = new HashMap<String, WordComponent>();
		components.put("פשפשים", new WordComponent(1, "פשפשים", PartOfSpeechType.Noun, WordComponent.PhraseSlot.Body));

		tagger.initAdditionalData(components, true);

		assertEquals(PartOfSpeechType.Noun, tagger.getTokenInfoList("ראינו פשפשים.").get(6).getAnalysis().partOfSpeech);
	}

	@Test
	public void tokenizerKeepsInitialsNumbersUrlsAndGereshWordsWholeAndQuotesApart() {
		Collection<TokenInfo> tokens = tagger.getTokenInfoList("ד\"ר כהן קנה 3.5 ק\"ג ו 1,000 ג'ירפות מ http://www.ibm.com/he").values();

		// Initials with a double quote, numbers with a decimal point or a thousands comma, a word
		// with geresh and the URL each stay one token. The lone ו and מ stay as written.
		assertEquals(Arrays.asList("ד\"ר", "כהן", "קנה", "3.5", "ק\"ג", "ו", "1,000", "ג'ירפות", "מ", "http://www.ibm.com/he"), texts(tokens));
		List<TokenTypeEx> types = new ArrayList<TokenTypeEx>();
		for (TokenInfo token : tokens)
			types.add(token.Type);
		assertEquals(TokenTypeEx.DoubleQuoteInitials, types.get(0));
		assertEquals(TokenTypeEx.Number, types.get(3));
		assertEquals(TokenTypeEx.Number, types.get(6));
		assertEquals(TokenTypeEx.URL, types.get(9));
		// Quotation marks around words become tokens of their own, unlike the quote inside ד"ר.
		assertEquals(Arrays.asList("הוא", "אמר", "\"", "שלום", "\"", "ו", "'", "טוב", "'"),
				texts(tagger.getTokenInfoList("הוא אמר \"שלום\" ו 'טוב'").values()));
	}

	@Test
	public void procliticsAreSplitOffDictionaryWordsOnly() {
		// Proclitics are split off words found in the dictionary, two in a row in the case of
		// שהספר.
		assertEquals(Arrays.asList("ל/Preposition", "בית/Noun", "ה/Article", "ספר/Noun"), tagged("לבית הספר"));
		assertEquals(Arrays.asList("הוא/Personal", "אמר/Verb", "ש/Subordinator", "ה/Article", "ספר/Noun", "חדש/Adjective"), tagged("הוא אמר שהספר חדש"));
		// the dictionary knows the whole word, and a two-letter word is never split
		assertEquals(Arrays.asList("מכתב/Noun", "מה/Interrogative", "זה/Demonstrative"), tagged("מכתב מה זה"));
	}
}
