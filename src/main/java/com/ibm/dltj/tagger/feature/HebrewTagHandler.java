/*
 * Turns raw Hebrew or mixed-script text into tagged tokens and picks a morphological analysis for
 * each Hebrew word. Each public entry point is synchronized, stores the text in the shared _text
 * field through updateText, then calls tokenize and divideToSentences. After that it either links
 * sentences through linkTokens or, in getProbableLemmas, walks them directly. For every Hebrew
 * token, analyzeToken builds candidate segmentations by peeling proclitic prefixes
 * (getStemOptions) and looks each stem up in the morphological dictionary (getAnalyses, with
 * getSuggestedAnalyses as fallback). It scores every candidate chain with calculateScore, which
 * combines part-of-speech trigram probabilities with hand-tuned form and context multipliers, and
 * keeps the top-ranked chain. That chain is spliced in after the previous token, so each word is
 * scored against the analyses already chosen before it.
 */
package com.ibm.dltj.tagger.feature;

import static collections.CollectionManager.charArrayContains;
import static com.ibm.dltj.tagger.impl.MorphDictionaryHe.AnalysisInfo.isNonPersonal;

import com.ibm.dltj.TaggerException;
import com.ibm.dltj.tagger.impl.InflectionTableHe.InflectionsInfo;
import com.ibm.dltj.tagger.impl.InflectionTableHe.InflectionsInfo.PersonType;
import com.ibm.dltj.tagger.impl.InflectionTableHe.InflectionsInfo.TenseType;
import com.ibm.dltj.tagger.impl.InflectionTableHe.InflectionsInfo.VoiceType;
import com.ibm.dltj.tagger.impl.LemmaTableHe.LemmaInfo;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe.AnalysisInfo;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe.LayeredString;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe.Proclitic;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe.TokenInfo;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe.TokenInfoMultiLemmas;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe.WordComponent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Stack;

/**
 * Stateful singleton: the dictionary, the current text and the searchTokens flag are instance
 * fields shared by all calls, which is why every public analysis method is synchronized.
 */
public class HebrewTagHandler {
	/**
	 * Created eagerly during class initialization, so the dictionary is loaded once. A loading
	 * failure surfaces as a RuntimeException thrown out of the constructor.
	 */
	private static HebrewTagHandler hebrewTagHandler = new HebrewTagHandler();
	public static HebrewTagHandler getInstance() { return hebrewTagHandler; }

	/**
	 * Besides giving a transliteration, the key set of charMap decides what getCharType calls
	 * HebSign. Vowel points, dagesh and shin/sin dots therefore count as part of a Hebrew word and
	 * do not split it. Final and non-final letter forms map to the same Latin letter, for example
	 * both kaf forms map to 'K'.
	 */
	public static final Map<Character, Character> charMap;
	public static final Map<Character, Character> charNormMap;

	static {
		charMap = new HashMap<Character, Character>();
		charMap.put('\u05B0', ':');		//Sheva NaH
		charMap.put('\u05B1', 'e');		//Hataf SegoL
		charMap.put('\u05B2', 'a');		//Hataf Patah
		charMap.put('\u05B3', 'o');		//Hataf QameZ
		charMap.put('\u05B4', 'i');		//HiriQ / HiriQ Male
		charMap.put('\u05B5', 'e');		//TsereY / TsereY Male
		charMap.put('\u05B6', 'e');		//SegoL
		charMap.put('\u05B7', 'a');		//Patah
		charMap.put('\u05B8', 'a');		//QameZ & QameZ Haturve
		charMap.put('\u05B9', 'o');		//Holam & Holam Haser Lever
		charMap.put('\u05BA', '*');		//Holam Haser Lever (Default version)
		charMap.put('\u05BB', 'u');		//QuBuT
		charMap.put('\u05BC', '.');		//Dagesh / Mapiq
		charMap.put('\u05BF', '^');		//Rafe
		charMap.put('\u05C1', '>');		//Shin Dot
		charMap.put('\u05C2', '<');		//Sin Dot
		charMap.put('\u05C7', 'o');		//QameZ Qatan

		charMap.put('\u05D0', 'A');
		charMap.put('\u05D1', 'B');
		charMap.put('\u05D2', 'G');
		charMap.put('\u05D3', 'D');
		charMap.put('\u05D4', 'H');
		charMap.put('\u05D5', 'V');
		charMap.put('\u05D6', 'Z');
		charMap.put('\u05D7', 'J');
		charMap.put('\u05D8', 'T');
		charMap.put('\u05D9', 'Y');
		charMap.put('\u05DA', 'K');
		charMap.put('\u05DB', 'K');
		charMap.put('\u05DC', 'L');
		charMap.put('\u05DD', 'M');
		charMap.put('\u05DE', 'M');
		charMap.put('\u05DF', 'N');
		charMap.put('\u05E0', 'N');
		charMap.put('\u05E1', 'S');
		charMap.put('\u05E2', 'E');
		charMap.put('\u05E3', 'F');
		charMap.put('\u05E4', 'P');
		charMap.put('\u05E5', 'C');
		charMap.put('\u05E6', 'C');
		charMap.put('\u05E7', 'Q');
		charMap.put('\u05E8', 'R');
		charMap.put('\u05E9', 'W');
		charMap.put('\u05EA', 'X');
	}

	static {
		// tokenize swaps these characters for their ASCII counterparts before appending them to a
		// token's text, but it classifies each character using the original code point.
		charNormMap = new HashMap<Character, Character>();
		charNormMap.put('\u2013', '-');	//EN DASH	(for Dash only!)
		charNormMap.put('\u2014', '-');	//EM DASH	(for Dash only!)
		charNormMap.put('\u05BE', '-');	//Hebrew Dash
		charNormMap.put('\u201C', '"');	//Left	DOUBLE QUOTATION MARK
		charNormMap.put('\u201D', '"');	//Right	DOUBLE QUOTATION MARK
		charNormMap.put('\u201E', '"');	//Opposite DOUBLE QUOTATION MARK
		charNormMap.put('\u05F4', '"');	//Hebrew Double Quote
		charNormMap.put('`', '\'');		//Grave Accent
		charNormMap.put('\u2018', '\'');//Left Single Quotation Mark
		charNormMap.put('\u2019', '\'');//Right Single Quotation Mark
		charNormMap.put('\u05F3', '\''); //Hebrew Single Quote (geresh)
	}

	/**
	 * assignTokenType checks the Hebrew letter before a single quote against this set. When that
	 * letter is in the set, the quote stays inside the token instead of opening a quotation.
	 */
	public static final char[] VolatileLetters = new char[]{'\u05d2', '\u05d3', '\u05d6', '\u05d7', '\u05e2', '\u05e6', '\u05e5', '\u05ea'}; //גדזחעצץת
	public static final char[] Dashes = new char[]{'-','\u2013', '\u2014', '\u05be'};

	/**
	 * getCharType checks this list before WordSymbols and then narrows the match to Period,
	 * Quote1, Quote2 or plain Punctuation.
	 */
	public static final char[] PunctuationMarks = new char[]{
		'.', ',', ':', ';', '!', '?',
		'"', '\u201C', '\u201D', '\u201E', '\u05F4', //Double quotes, Hebrew double-quote
		'\'', '`', '\u2018', '\u2019', '\u201A', '\u05F3', //Single quotes, Hebrew single-quote
		'(', ')',
		'[', ']',
		'{', '}',
		'<', '>', '*',
		'-', '\u2013', '\u2014', '\u05be', '\\', '/', '|', '_'};

	public static final char[] WordSymbols = new char[]{'#', '$', '%', '&', '+', '=', '@', '^', '~' };

	/**
	 * divideToSentences closes a sentence after a token whose first character is one of these, but
	 * only when whitespace follows that token. A token that is exactly "." closes a sentence
	 * regardless.
	 */
	public static final char[] endCharacters = new char[]{'.','?','!',':',};

	/**
	 * Proclitics grouped by order, -5 for the outermost prefix through -1 for the innermost.
	 * getStemOptions and isProclitic walk the orders upward, so prefixes are only recognised in
	 * that nesting order, with at most one match per order.
	 */
	private static final Map<Integer, ArrayList<Proclitic>> proclitics;

	static {
		// The integer after the surface string(s) matches the map key each proclitic is filed
		// under. Three entries share the letter ה under different orders and parts of speech, so
		// one surface prefix can yield several competing segmentations.
		Proclitic procW = new Proclitic("ו", -5, 1.1, (short)-1, PartOfSpeechType.Coordinator);
		Proclitic procS = new Proclitic("ש", "ש\u05B6\u05BC\u05C1", -4, 0.4, (short)-1, PartOfSpeechType.Subordinator);
		Proclitic procHsub = new Proclitic("ה", -4, 0.005, (short)-1, PartOfSpeechType.Subordinator, true);
		Proclitic procHadv = new Proclitic("ה", -4, 0.001, (short)-1, PartOfSpeechType.AdverbSentence, true);
		Proclitic procLKS = new Proclitic("לכש", "ל\u05B4כ\u05B0ש\u05B6\u05C1", -3, 0.01, (short)-1, PartOfSpeechType.SubordinatorTemporal);
		Proclitic procMS = new Proclitic("מש", "מ\u05B4ש\u05B6\u05BC\u05C1", -3, 0.005, (short)-1, PartOfSpeechType.SubordinatorTemporal);
		Proclitic procKS = new Proclitic("כש", "כ\u05B0\u05BCש\u05B6\u05C1", -3, 0.7, (short)-1, PartOfSpeechType.SubordinatorTemporal);
		Proclitic procK = new Proclitic("כ", -3, 0.07, (short)0, PartOfSpeechType.Qualifier, true);
		Proclitic procM = new Proclitic("מ", -2, 0.02, (short)-1, PartOfSpeechType.Preposition);
		Proclitic procB = new Proclitic("ב", -2, 0.2, (short)0, PartOfSpeechType.Preposition, true);
		Proclitic procL = new Proclitic("ל", -2, 0.07, (short)0, PartOfSpeechType.Preposition, true);
		Proclitic procHart = new Proclitic("ה", -1, 0.8, (short)1, PartOfSpeechType.Article);
		ArrayList<Proclitic> proclitics5 = new ArrayList<Proclitic>();
		ArrayList<Proclitic> proclitics4 = new ArrayList<Proclitic>();
		ArrayList<Proclitic> proclitics3 = new ArrayList<Proclitic>();
		ArrayList<Proclitic> proclitics2 = new ArrayList<Proclitic>();
		ArrayList<Proclitic> proclitics1 = new ArrayList<Proclitic>();
		proclitics5.add(procW);
		proclitics4.add(procS);
		proclitics4.add(procHsub);
		proclitics4.add(procHadv);
		proclitics3.add(procLKS);
		proclitics3.add(procMS);
		proclitics3.add(procKS);
		proclitics3.add(procK);
		proclitics2.add(procM);
		proclitics2.add(procB);
		proclitics2.add(procL);
		proclitics1.add(procHart);
		proclitics = new HashMap<Integer, ArrayList<Proclitic>>();
		proclitics.put(-5, proclitics5);
		proclitics.put(-4, proclitics4);
		proclitics.put(-3, proclitics3);
		proclitics.put(-2, proclitics2);
		proclitics.put(-1, proclitics1);
	}

	/**
	 * Loaded once in the constructor and only read afterwards.
	 */
	private MorphDictionaryHe _dictionary = null;
	/**
	 * After updateText this always ends with a newline. tokenize depends on that: it looks one
	 * character ahead and never processes the final character.
	 */
	private String _text;
	/**
	 * True only while getProbableLemmas runs. getStemOptions passes it to every proclitic token it
	 * creates.
	 */
	private boolean searchTokens = false;

	/**
	 * The three checked exceptions from loading the dictionary are each printed and rethrown
	 * unchecked, so a failed load leaves no half-built singleton.
	 */
	private HebrewTagHandler() {
		try {
			_dictionary = new MorphDictionaryHe();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (TaggerException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	/**
	 * Returns the chosen tokens keyed by their character offset in the text, in text order. Clitic
	 * tokens appended during scoring are left out.
	 */
	public synchronized LinkedHashMap<Integer, TokenInfo> getTokenInfoList(String text) {
		updateText(text);
		return analyze();
	}

	/**
	 * A token counts as unknown when it is Hebrew, its best analysis has lemmaId 0, its length()
	 * is above 1, and, if that length is exactly 2, it does not end with an apostrophe. A letter
	 * followed by a geresh is therefore skipped, while any longer unmatched word is reported.
	 */
	public synchronized List<TokenInfo> getUnknownWords(String text) {
		updateText(text);
		List<TokenInfo> unknownWords = new ArrayList<TokenInfo>();
		LinkedHashMap<Integer, TokenInfo> tokenMap = analyze();
		for (Entry<Integer, TokenInfo> mapEntry : tokenMap.entrySet()) {
			TokenInfo token = mapEntry.getValue();
			if (token.Type == TokenTypeEx.Hebrew && token.getAnalysis().lemmaId == 0 && token.length() > 1 && (token.length() > 2 || !token.tokenText.endsWith("'"))) unknownWords.add(token);
		}
		return unknownWords;
	}

	/**
	 * Static map of extra word components. getAnalyses consults it only when the dictionary's best
	 * score for a stem stays below MIDFACTOR.
	 */
	private static Map<String, ? extends WordComponent> compMap = new HashMap<String, WordComponent>();
	/**
	 * Stores the caller's map by reference when mapSwitch is true, replacing the previous map for
	 * every later analysis. When mapSwitch is false the call has no effect.
	 */
	public <V extends WordComponent> void initAdditionalData(Map<String, V> map, boolean mapSwitch) { if (mapSwitch) compMap = map; }

	/**
	 * Same pipeline as analyze, but returns one list per sentence of every token in the chosen
	 * chains, including proclitic and clitic tokens, and builds no onset map.
	 */
	public synchronized List<List<TokenInfo>> getSentencedAnalysis(String text) {
		updateText(text);
		try {
			LinkedList<TokenInfo> tokenList = tokenize();
			List<List<TokenInfo>> tokenLists = divideToSentences(tokenList);
			return linkTokens(tokenLists, null);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Produces one entry per surface token holding the lemmas of its top numOfLemmas scored
	 * candidates, in descending score order. Null or empty text, or a negative count, returns an
	 * empty list at once. A count of zero still returns one entry per token, each with no lemmas.
	 */
	public synchronized ArrayList<TokenInfoMultiLemmas> getProbableLemmas(String text, int numOfLemmas) {
		ArrayList<TokenInfoMultiLemmas> lemmaArrays = new ArrayList<TokenInfoMultiLemmas>();
		if (text == null || text.length() == 0 || numOfLemmas < 0) return lemmaArrays;
		updateText(text);
		// Raised for the duration of the tokenize-and-analyze loop and lowered again just before
		// returning.
		searchTokens = true;
		LinkedList<TokenInfo> tokenList = tokenize();
		List<List<TokenInfo>> tokenLists = divideToSentences(tokenList);
		List<TokenInfo> tokenListTagged = new ArrayList<TokenInfo>();
		for (List<TokenInfo> tokenListSentence : tokenLists) {
			// Each sentence gets its own Start sentinel with a TextualShift analysis, so the first
			// word is scored with sentence-start probabilities.
			TokenInfo startToken = new TokenInfo("", TokenTypeEx.Start, 0, null, null, true);
			startToken.setAnalysis(new AnalysisInfo("", "", "", PartOfSpeechType.TextualShift, (short)0, (short)0, (short)-1, 0, AnalysisInfo.exPosDefault));
			tokenListTagged.add(startToken);
			TokenInfo lastToken = startToken;
			for (int i=0; i < tokenListSentence.size(); i++) {
				TokenInfo token = tokenListSentence.get(i);
				// Links the raw token to the last token of the previously chosen chain, so
				// analyzeToken scores it in the context of what was already selected.
				token.prevToken = lastToken;
				List<AbstractMap.SimpleEntry<Double, LinkedList<TokenInfo>>> tokenListScored = analyzeToken(token);
				// tokenListScored is sorted by descending score, so element 0 is the winning
				// segmentation.
				LinkedList<TokenInfo> innerTokenList = tokenListScored.get(0).getValue();
				lastToken.nextToken = innerTokenList.element();
				TokenInfoMultiLemmas timl = new TokenInfoMultiLemmas(token.tokenText, token.tokenOnset);
				for (int j=0; j < tokenListScored.size() && j < numOfLemmas; j++) {
					TokenInfo mainToken = tokenListScored.get(j).getValue().getLast();
					// calculateScore can append a synthetic Clitic token to a candidate chain. In
					// that case the lemma comes from the token before it.
					if (mainToken.getAnalysis().partOfSpeech == PartOfSpeechType.Clitic) mainToken = mainToken.prevToken;
					String lemma = mainToken.getAnalysis().lemmaString;
					timl.addLemma(lemma);
				}
				lemmaArrays.add(timl);
				// Cutting the chain here makes the following loop stop at the last token of this
				// candidate rather than running into stale links.
				innerTokenList.getLast().nextToken = null;
				for (TokenInfo tokenToAdd = innerTokenList.getFirst(); tokenToAdd != null; tokenToAdd = tokenToAdd.nextToken) {
					tokenListTagged.add(tokenToAdd);
					lastToken = tokenToAdd;
				} //Add Sentence List to full tagged list
			}
		}
		searchTokens = false;
		return lemmaArrays;
	}

	/**
	 * A null text leaves the previous _text in place. Any other text gets a trailing newline
	 * unless it already ends with one.
	 */
	private void updateText(String text) {
		if (text != null) _text =	text.endsWith("\n") ?
										text :
										text + "\n";
	}

	/**
	 * Any exception from tokenizing or analysis is printed and rethrown unchecked, so callers
	 * never receive a partial map.
	 */
	private LinkedHashMap<Integer, TokenInfo> analyze() {
		LinkedHashMap<Integer, TokenInfo> tokenHashMap = new  LinkedHashMap<Integer, TokenInfo>();
		try {
			LinkedList<TokenInfo> tokenList = tokenize();
			List<List<TokenInfo>> tokenLists = divideToSentences(tokenList);
			linkTokens(tokenLists, tokenHashMap);
			return tokenHashMap;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Greedy left-to-right linking. Each token is analyzed against the already linked previous
	 * chain, and the best candidate's tokens are appended. When tokenHashMap is given it is filled
	 * as a side effect. With the null argument, only the per-sentence lists are produced.
	 */
	private List<List<TokenInfo>> linkTokens(List<List<TokenInfo>> tokenLists, LinkedHashMap<Integer, TokenInfo> tokenHashMap) {
		List<List<TokenInfo>> tokenLinkedLists = new ArrayList<List<TokenInfo>>();
		for (List<TokenInfo> tokenListSentence : tokenLists) {
			List<TokenInfo> tokenLinkedList = new ArrayList<TokenInfo>();
			TokenInfo startToken = new TokenInfo("", TokenTypeEx.Start, 0, null, null, false);
			startToken.setAnalysis(new AnalysisInfo("", "", "", PartOfSpeechType.TextualShift, (short)0, (short)0, (short)-1, 0, AnalysisInfo.exPosDefault));
			TokenInfo lastToken = startToken;
			for (int i=0; i < tokenListSentence.size(); i++) {
				TokenInfo token = tokenListSentence.get(i);
				token.prevToken = lastToken;
				List<AbstractMap.SimpleEntry<Double, LinkedList<TokenInfo>>> tokenListScored = analyzeToken(token);
				LinkedList<TokenInfo> innerTokenList = tokenListScored.get(0).getValue();
				// The previous token's nextToken now points into the winning candidate, so later
				// context factors see the chosen analysis.
				lastToken.nextToken = innerTokenList.getFirst();
				innerTokenList.getLast().nextToken = null;
				for (TokenInfo tokenToAdd = innerTokenList.getFirst(); tokenToAdd != null; tokenToAdd = tokenToAdd.nextToken) {
					tokenLinkedList.add(tokenToAdd); //Add Sentence List to full tagged list
					// Proclitic and main tokens carry different onsets, so both enter the map. If
					// two tokens ever share an onset, the later put replaces the earlier one.
					if (tokenHashMap != null && tokenToAdd.getAnalysis().partOfSpeech != PartOfSpeechType.Clitic) {
						tokenHashMap.put(tokenToAdd.tokenOnset, tokenToAdd);
					}
					// updateConstruct runs on the token two steps back, once at least two source
					// tokens of the sentence have been processed, so that token's neighbours on
					// both sides are already fixed.
					if (i > 1) lastToken.prevToken.updateConstruct();
					lastToken = tokenToAdd;
				}
			}
			// Every sentence from divideToSentences holds at least one token, so lastToken here is
			// a real token whose prevToken was set in the loop.
			lastToken.prevToken.updateConstruct();
			tokenLinkedLists.add(tokenLinkedList);
		}
		return tokenLinkedLists;
	}

	/**
	 * Splits _text into tokens by scanning runs of equal character type. At each boundary,
	 * assignTokenType decides whether the running token closes and may retag it, for example as
	 * URL or initials. A one-element list serves as a mutable holder for the current token type,
	 * and a stack tracks open quotes. Whitespace tokens are dropped.
	 */
	private LinkedList<TokenInfo> tokenize() {

		Stack<CharTypeEx> quoteStack = new Stack<CharTypeEx>();

		LinkedList<TokenInfo> tokenList = new LinkedList<TokenInfo>();
		// The sentinel keeps the stack from ever being empty, so peek() in the quote branches
		// always has something to look at.
		quoteStack.push(CharTypeEx.WhiteSpace); //Default Value for Quote Stack
		StringBuilder sb = new StringBuilder();
		char prevChar = ' ';
		int i = 0;
		CharTypeEx prevCharType = CharTypeEx.WhiteSpace;
		// _text is at least one newline long after updateText, so index 0 exists.
		CharTypeEx currCharType = getCharType(_text.charAt(i));
		List<TokenTypeEx> currTokenTypeRef = new ArrayList<TokenTypeEx>(1);
		currTokenTypeRef.add(TokenTypeEx.WhiteSpace);
		TokenInfo prevToken = null;
		// The loop stops one short of the end so _text.charAt(i + 1) stays in range. The trailing
		// newline is only ever seen as lookahead.
		int counter = _text.length() - 1;

		for ( ; i < counter; i++) {
			CharTypeEx nextCharType = getCharType(_text.charAt(i + 1));
			char currChar = _text.charAt(i);
			if (charNormMap.containsKey(currChar)) currChar = charNormMap.get(currChar);
			// A boundary is checked when the character type changes, when a punctuation character
			// differs from the one before it, or at a newline. A run of identical punctuation such
			// as "!!" therefore stays one token.
			if ((prevCharType != currCharType) || //Different Char Type
					(currCharType == CharTypeEx.Punctuation && prevChar != _text.charAt(i)) ||
					(_text.charAt(i) == '\n')) {
				boolean tokenShift = assignTokenType(sb, _text, i, prevCharType, currCharType, nextCharType, currTokenTypeRef, quoteStack);
				if (tokenShift) { //Close Token
					if (currTokenTypeRef.get(0) != TokenTypeEx.WhiteSpace) { //Ignore WhiteSpace, no need for more Token Info
						String tokenText = sb.toString();
						// The token ends just before index i, and normalization keeps one
						// character per character, so the start offset is i minus the text length.
						// The last argument records whether whitespace follows.
						TokenInfo newToken = new TokenInfo(tokenText, currTokenTypeRef.get(0), i - tokenText.length(), prevToken, null, currCharType == CharTypeEx.WhiteSpace);
						tokenList.add(newToken);
						prevToken = newToken;
					}
					sb.setLength(0);
					// The next token's starting type comes from the character that opened it,
					// using getTokenType.
					currTokenTypeRef.set(0, getTokenType(currChar, currCharType));
				}
				sb.append(currChar);
				prevChar = currChar;
				prevCharType = currCharType;
				currCharType = nextCharType;
			}
			else { //Same Char Type
				sb.append(currChar);
				prevChar = currChar;
				currCharType = nextCharType;
			}
		}
		// Flushes the final run, which the loop never closes because the trailing newline is not
		// processed. With _text "שלום\n", the loop ends at i = 4 and yields a Hebrew token at
		// onset 4 - 4 = 0.
		if (prevCharType != CharTypeEx.WhiteSpace) {
			String tokenText = sb.toString();
			TokenInfo newToken = new TokenInfo(tokenText, currTokenTypeRef.get(0), i - tokenText.length(), prevToken, null, true);
			tokenList.add(newToken);
		}
		return tokenList;
	}

	/**
	 * Returns true when the token built so far in sb must close before the current character. It
	 * may also change the running token type, which the caller reads back through
	 * currTokenTypeRef. When it returns false, the character joins the current token under the
	 * possibly updated type.
	 */
	private boolean assignTokenType(StringBuilder sb, String text, int i, CharTypeEx prevCharType, CharTypeEx currCharType, CharTypeEx nextCharType, List<TokenTypeEx> currTokenTypeRef, Stack<CharTypeEx> quoteStack) {
		TokenTypeEx currTokenType = currTokenTypeRef.get(0);
		boolean tokenShift = false;
		switch (currCharType) {
			case LatSign:
				// A letter right after '#' that is followed by another letter keeps the '#' token
				// open as a Hashtag, so "#abc" becomes one token. A single letter after '#' is
				// split off.
				if (i > 0 && text.charAt(i - 1) == '#' && nextCharType == CharTypeEx.LatSign) {
					currTokenType = TokenTypeEx.Hashtag;
				}
				else if (currTokenType != TokenTypeEx.Latin && currTokenType != TokenTypeEx.PeriodInitials
						&& currTokenType != TokenTypeEx.URL && currTokenType != TokenTypeEx.Reply && currTokenType != TokenTypeEx.Hashtag) {
					tokenShift = true;
				}
				break;

			case HebSign:
				if (i > 0 && text.charAt(i - 1) == '#' && nextCharType == CharTypeEx.HebSign) {
					currTokenType = TokenTypeEx.Hashtag;
				}
				else if (currTokenType != TokenTypeEx.Hebrew && currTokenType != TokenTypeEx.DoubleQuoteInitials
						&& currTokenType != TokenTypeEx.PeriodInitials && currTokenType != TokenTypeEx.Hashtag) {
					tokenShift = true;
				}
				break;

			case Digit:
				// Digits extend numbers, URLs, hashtags and replies, and start a new token after
				// anything else.
				if (currTokenType != TokenTypeEx.Number && currTokenType != TokenTypeEx.URL && currTokenType != TokenTypeEx.Hashtag && currTokenType != TokenTypeEx.Reply) tokenShift = true;
				break;

			case Period:
				switch (currTokenType) { //Analyze Previous Token Type
					case Latin :
					case Hebrew	:
						if (sb.toString().equals("www")) currTokenType = TokenTypeEx.URL;
						else {
							// With the same character type on both sides, the character after next
							// decides the outcome. If it is a period, whitespace or the end of
							// text, the token continues as PeriodInitials. For "U.S. " the first
							// period sees 'S' then '.', so "U.S." stays one token.
							if (prevCharType == nextCharType) { //Period like -> .<sb>.<> = Initials (Xxxx.Yyyy or Xxxx...)
								CharTypeEx nextNextCharType;
								if (i + 2 == text.length() || (nextNextCharType = getCharType(text.charAt(i + 2))) == CharTypeEx.Period || nextNextCharType == CharTypeEx.WhiteSpace)
									currTokenType = TokenTypeEx.PeriodInitials;
								else tokenShift = true;
							}
							else {
								// A single-letter word, or a period followed directly by a letter,
								// digit or other word character, retags the closing word as
								// PeriodAbbreviation. The period itself always starts a separate
								// token.
								if (sb.length() == 1 || (nextCharType != CharTypeEx.WhiteSpace && nextCharType != CharTypeEx.Period && nextCharType != CharTypeEx.Punctuation && nextCharType != CharTypeEx.Quote1 && nextCharType != CharTypeEx.Quote2))
									currTokenType = TokenTypeEx.PeriodAbbreviation;
								tokenShift = true;
							}
						}
						break;
					// Periods inside initials and URLs never split the token.
					case PeriodInitials :
					case URL : break;
					case Number	: //number.number -> period is valid; otherwise, period is a sentence delimiter
						// "3.14" stays one Number token because digits stand on both sides of the
						// period.
						if (prevCharType != nextCharType) tokenShift = true;
						break;
					default :
						tokenShift = true;
				}//currTokenType
				break;

			case Quote1 :
				// A quote with whitespace on both sides toggles the single-quote level: it closes
				// an open one or opens a new one.
				if (prevCharType == CharTypeEx.WhiteSpace && nextCharType == CharTypeEx.WhiteSpace) { //Abbreviated Quote '<sb>'
					if (quoteStack.peek() == CharTypeEx.Quote1) quoteStack.pop(); //opposite Quote to pop quote-stack
					else quoteStack.push(CharTypeEx.Quote1); //not opposite Quote, meaning Push to quote-stack
					tokenShift = true;
				}
				else {
					if (nextCharType == CharTypeEx.Period || nextCharType == CharTypeEx.Punctuation
							|| nextCharType == CharTypeEx.Quote2 || nextCharType == CharTypeEx.WhiteSpace) { //Abbreviated Quote <sb>'<> ; Close Token if quote1 is on top of the quote-stack
						if (quoteStack.size() > 0 && quoteStack.peek() == CharTypeEx.Quote1) {
							quoteStack.pop();
							tokenShift = true;
						}//Pop Quote1
					}
					else if (prevCharType == CharTypeEx.WhiteSpace) { //<> '<sb> ' OR <>'<sb><>' <NOT .,?"> => Quote Push
						quoteStack.push(CharTypeEx.Quote1);
						tokenShift = true;
					}
					else { //<sb>'<sb><heb token><><>
						// Only a quote squeezed between Hebrew letters gets the detailed check
						// below. In every other case the quote stays inside the token.
						if (prevCharType == CharTypeEx.HebSign && nextCharType == CharTypeEx.HebSign) {
							int iPrevLet = i - 1;
							char prevLet = text.charAt(iPrevLet);
							while (prevLet < 'א') prevLet = text.charAt(--iPrevLet);
							if (!charArrayContains(VolatileLetters, prevLet)) { //Not <VolatileLetters><heb token><'><>
								// When ה follows the quote, the quote splits the word only if
								// everything before it is a run of proclitics starting a word.
								// Otherwise it stays inside the token. Any other following letter
								// always splits the word and opens a quote.
								if ((text.length() >= i + 2 && (text.charAt(i + 1) == 'ה' || //<heb token><'><(ה|space)>
									(text.length() >= i + 3 && getCharType(text.charAt(i + 1)) == CharTypeEx.WhiteSpace)))) { //<heb token><'><space>
									if (!(i == 0 || (
										(isProclitic(sb.toString()) && (i == sb.length() || getCharType(text.charAt(iPrevLet - sb.length())) == CharTypeEx.WhiteSpace)))))
											break; //Not Proclitic
									quoteStack.push(CharTypeEx.Quote1);
									tokenShift = true;
								}
								else {
									quoteStack.push(CharTypeEx.Quote1);
									tokenShift = true;
								}
							}
						}
					}
				}
				break;

			case Quote2 :
				// Double quotes with whitespace on both sides toggle the double-quote level, as
				// single quotes do.
				if (prevCharType == CharTypeEx.WhiteSpace && nextCharType == CharTypeEx.WhiteSpace) { //Abbreviated Quote "<sb>"
					if (quoteStack.peek() == CharTypeEx.Quote2) quoteStack.pop(); //opposite Quote to pop quote-stack
					else quoteStack.push(CharTypeEx.Quote2); //not opposite Quote, meaning Push to quote-stack
					tokenShift = true;
				}
				else if (prevCharType == CharTypeEx.HebSign && nextCharType == CharTypeEx.HebSign && i + 2 < text.length()) { //Heb Abbreviation <Heb token>"Heb token
        			if (getCharType(text.charAt(i + 2)) == CharTypeEx.HebSign) { //Either <proclitic>"<Heb token> or <Heb token>"<Heb token> initials
                        String wordPref = sb.toString();
                        if (isProclitic(wordPref)) {
                        	quoteStack.push(CharTypeEx.Quote2);
                        	tokenShift = true; //Probably Proclitic-Quote2...
                        	currTokenType = TokenTypeEx.HebrewProc; //... so close the former token right in front of quote sign.
                		}
        				else currTokenType = TokenTypeEx.DoubleQuoteInitials;
        			}
        			else currTokenType = TokenTypeEx.DoubleQuoteInitials;
				}
				else { //sb holds the word in question
					// Any other double quote always closes the token. It opens a quote at text
					// start, after whitespace or before a letter or digit, and otherwise pops a
					// matching open double quote.
					if (i == 0 || prevCharType == CharTypeEx.WhiteSpace || Character.isLetterOrDigit(text.charAt(i + 1))) quoteStack.push(CharTypeEx.Quote2); //Start Quote
					else {//End Quote
						if (nextCharType == CharTypeEx.WhiteSpace || Character.isLetterOrDigit(text.charAt(i - 1))) {
							if (quoteStack.size() > 0 && quoteStack.peek() == CharTypeEx.Quote2) quoteStack.pop();//Pop Quote2
						}
						else {
							if (quoteStack.size() > 0 && quoteStack.peek() == CharTypeEx.Quote2) quoteStack.pop();//Pop Quote2
						}
					}
					tokenShift = true;
				}
				break;

			case Punctuation :
			case WordSymbol :
				// Punctuation and word symbols split tokens by default. The cases below keep the
				// character inside the token.
				switch (text.charAt(i)) {
					case '!' :
						// '!' after '?' stays in the same token, as does '?' after '!' at 502, so
						// "?!" and "!?" remain single tokens.
						if (i == 0 || text.charAt(i - 1) != '?') tokenShift = true;
						break;
					case ',' :
						// A comma inside a number, such as "1,000", does not split it.
						if (!(currTokenType == TokenTypeEx.Number && prevCharType == nextCharType)) tokenShift = true;
						break;
					case '/' :
					case '\\' :
						// Slashes between digits, as in dates, or inside a URL stay in the token.
						if (!(prevCharType == CharTypeEx.Digit && nextCharType == CharTypeEx.Digit) && currTokenType != TokenTypeEx.URL) tokenShift = true;
						break;
					case ':' :
						// "http:" in a Latin token, or "https:", turns the token into a URL, so
						// later slashes, periods and letters keep extending it. A colon between
						// digits, as in "12:30", also stays.
						if ((currTokenType == TokenTypeEx.Latin && sb.toString().equals("http")) || (sb.toString().equals("https"))) {
							currTokenType = TokenTypeEx.URL;
						}
						else if (!(prevCharType == CharTypeEx.Digit && nextCharType == CharTypeEx.Digit)) tokenShift = true;
						break;
					case '?' :
						if (i == 0 || text.charAt(i - 1) != '!') tokenShift = true;
						break;
					case '@' :
						// '@' directly after a letter or digit makes an email-like URL token.
						// Elsewhere it closes the token.
						if (i == 0 || !Character.isLetterOrDigit(text.charAt(i - 1))) tokenShift = true;
						else currTokenType = TokenTypeEx.URL;
						break;
					case '_' : //Support Twitter reply and Hashtag
						// An underscore continues replies, hashtags, or runs with the same
						// character type on both sides.
						if (!(currTokenType == TokenTypeEx.Reply || currTokenType == TokenTypeEx.Hashtag) && !(prevCharType == nextCharType)) tokenShift = true;
						break;
					default : {
						tokenShift = true;
					}
				}
				break;

			case WhiteSpace :
				tokenShift = true;
				break;
			case Other :
				tokenShift = true;
				break;
		} //Current CharType matches
		currTokenTypeRef.set(0, currTokenType);
		return tokenShift;
	}

	/**
	 * Strips one proclitic per order from the front, from -5 to -1, taking the first match in each
	 * order's list. ה entries with definiteness -1 are ignored, and a Halt proclitic stops further
	 * stripping. Returns true only if nothing remains. An empty input also returns true, since it
	 * is already empty after the first order.
	 */
	private boolean isProclitic(String wordPref) {
		boolean halt = false;
        for (int order=-5; order < 0; order++) { //Adjusted for max proclitic and min noun-phrase units
        	for (Proclitic proc : proclitics.get(order)) {
        		if (proc.lemmaString.equals("ה") && proc.definiteness == -1) continue; //Ignore Modulating ה
        		if (wordPref.startsWith(proc.analysisString)) { //Heb Abbreviation <Heb token>"Heb token that may be SINGLE LETTER PROCLITIC.... Needs to distinguish <Proclitic>" from <MILA>"<MILA>
        			wordPref = wordPref.substring(proc.analysisString.length());
        			if (proc.Halt) halt = true;
        			break;
        		}
        	}
        	if (halt || wordPref.isEmpty()) break;
        }
        if (wordPref.isEmpty()) return true; //All the prefixes were subtracted one by one
        else return false;
	}

	/**
	 * The order of the tests matters. charMap comes first so Hebrew points count as HebSign, and
	 * any other letter, in any script, becomes LatSign. The Hebrew maqaf is not in charMap, so it
	 * falls through to Punctuation.
	 */
	private CharTypeEx getCharType(char c) {
		if (charMap.containsKey(c)) return CharTypeEx.HebSign;
		if (Character.isLetter(c)) return CharTypeEx.LatSign;
		if (Character.isDigit(c)) return CharTypeEx.Digit;
		if (Character.isWhitespace(c)) return CharTypeEx.WhiteSpace;
		if (charArrayContains(PunctuationMarks, c)) {
				switch (c) {
						case '.':
							return CharTypeEx.Period;

						case '\'':
						case '`':
						case '\u05f3': //Hebrew Single Quote (geresh)
		                case '\u2018': //LEFT SINGLE QUOTATION MARK
		                case '\u2019': //RIGHT SINGLE QUOTATION MARK
		                case '\u201A': //Opposite SINGLE QUOTATION MARK
							return CharTypeEx.Quote1;

						case '\"':
						case '\u05F4': //Hebrew Double Quote
						case '\u201C': //Left	DOUBLE QUOTATION MARK
    	        		case '\u201D': //Right	DOUBLE QUOTATION MARK
    	        		case '\u201E': //Opposite DOUBLE	QUOTATION MARK
							return CharTypeEx.Quote2;

						default: return CharTypeEx.Punctuation;
				}
		}
		if (charArrayContains(WordSymbols, c)) return CharTypeEx.WordSymbol;
		return CharTypeEx.Other;
	}

	/**
	 * Gives the starting type of a token from its first character. Period and quote characters
	 * begin Punctuation tokens. '#' and '@' are classed as WordSymbol, so they reach the
	 * WordSymbol branch.
	 */
	private TokenTypeEx getTokenType(char c, CharTypeEx ct) {
		TokenTypeEx tt = TokenTypeEx.Other;
		switch (ct) {
			case LatSign:
				tt = TokenTypeEx.Latin;	break;
			case HebSign:
				tt = TokenTypeEx.Hebrew; break;
			case Digit:
				tt = TokenTypeEx.Number; break;
			case Period:
			case Quote1:
			case Quote2:
			case Punctuation: //Twitter: Hashtag, Reply
				switch (c) {
					case '#' : tt = TokenTypeEx.Hashtag; break;
					case '@' : tt = TokenTypeEx.Reply; break;
					default : tt = TokenTypeEx.Punctuation; break;
				}
				break;
			case WordSymbol:
				tt = TokenTypeEx.WordSymbol; break;
			case WhiteSpace:
				tt = TokenTypeEx.WhiteSpace; break;
			default : break;
		}
		return tt;
	}

	/**
	 * Appends each token to the current sentence and starts a new sentence after a sentence-ending
	 * token. The empty sentence left open at the end is removed, so empty input yields an empty
	 * list. "..." followed by a space also ends a sentence, because only its first character is
	 * tested.
	 */
	private static List<List<TokenInfo>> divideToSentences(List<TokenInfo> tokenList) {
		List<List<TokenInfo>> tokenLists = new ArrayList<List<TokenInfo>> ();
		int iTokenLists = 0;
		tokenLists.add(new ArrayList<TokenInfo>());
		for (int i=0; i < tokenList.size(); i++) {
			TokenInfo token = tokenList.get(i);
			tokenLists.get(iTokenLists).add(token);
			boolean isEndChar = false;
			if (token.tokenText.equals(".")) isEndChar = true;
			else if (token.nextIsSpace) {
				char firstChar = token.tokenText.charAt(0);
				for (int iChar=0; iChar < endCharacters.length; iChar++) {
					if (firstChar == endCharacters[iChar]) { isEndChar = true; break; }
				}
			}
			if (isEndChar) {
				tokenLists.add(new ArrayList<TokenInfo>());
				iTokenLists++;
			}
		}
		//Remove last empty array if exists
		if (tokenLists.get(iTokenLists).size() == 0) tokenLists.remove(iTokenLists);
		return tokenLists;
	}

	/**
	 * Returns scored candidate chains for one token, sorted by descending score. A token not
	 * starting with a Hebrew character gets a single unanalyzed candidate with a fixed score of
	 * 0.8. Hebrew tokens get all proclitic segmentations, each scored against every dictionary
	 * analysis of its stem.
	 */
	private List<AbstractMap.SimpleEntry<Double, LinkedList<TokenInfo>>> analyzeToken(TokenInfo token) {
		List<AbstractMap.SimpleEntry<Double, LinkedList<TokenInfo>>> tokenListScored = new ArrayList<AbstractMap.SimpleEntry<Double, LinkedList<TokenInfo>>>();
		if (getCharType(token.tokenText.charAt(0)) != CharTypeEx.HebSign) {
			token.setAnalysis(new AnalysisInfo(token));
			LinkedList<TokenInfo> tokenList = new LinkedList<TokenInfo>();
			tokenList.add(token);
			tokenListScored.add(new AbstractMap.SimpleEntry<Double, LinkedList<TokenInfo>> (0.8, tokenList));
			return tokenListScored;
		}
		List<AbstractMap.SimpleEntry<String, LinkedList<TokenInfo>>> stemOptions = new ArrayList<AbstractMap.SimpleEntry<String, LinkedList<TokenInfo>>>();
		LinkedList<TokenInfo> basicLinkedList = new LinkedList<TokenInfo>();
		// The first option is the whole word unsegmented. getStemOptions adds split variants after
		// it.
		basicLinkedList.add(new TokenInfo(token, token.getPrevToken()));
		stemOptions.add(new AbstractMap.SimpleEntry<String, LinkedList<TokenInfo>> (token.tokenText, basicLinkedList));
		getStemOptions(stemOptions, -5, token.nextIsSpace);
		// A HebrewProc token was cut before a quote because it is a proclitic run, so the
		// unsegmented reading is dropped.
		if (token.Type == TokenTypeEx.HebrewProc) stemOptions.remove(0);
		Map<String, Boolean> analysesMap = new HashMap<String, Boolean>();
		for (AbstractMap.SimpleEntry<String, LinkedList<TokenInfo>> pair: stemOptions) {
			TokenInfo pivotToken = pair.getValue().getLast();
			// An Empty last token means the proclitics consumed the whole word. The placeholder is
			// removed and the chain is scored as it stands, with its last proclitic recorded so it
			// counts as a found analysis.
			if (pivotToken.Type == TokenTypeEx.Empty) { //Suffix
				pair.getValue().removeLast();
				pivotToken = pair.getValue().getLast();
				analysesMap.put(pivotToken.getAnalysis().analysisString + DELIMITER + pivotToken.getAnalysis().partOfSpeechExtended, true);
				double probability = calculateScore(pair.getValue(), token.nextToken);
				tokenListScored.add(new AbstractMap.SimpleEntry<Double, LinkedList<TokenInfo>> (probability, pair.getValue()));
			}
			else getAnalyses(pivotToken, pair.getValue(), tokenListScored, token.nextToken, analysesMap);
		}
		Collections.sort(tokenListScored, new SimpleEntryDescendingComparator());
		// Suggested analyses are added only when nothing matched in the dictionary, or when the
		// best score is below MINFACTOR. The list is sorted again so the new candidates compete.
		if (analysesMap.isEmpty() || //No analysis found
			tokenListScored.get(0).getKey() < MorphDictionaryHe.MINFACTOR) { //Very low probability
			for (AbstractMap.SimpleEntry<String, LinkedList<TokenInfo>> pair: stemOptions) {
				TokenInfo pivotToken = pair.getValue().getLast();
				if (pivotToken.Type != TokenTypeEx.Empty) getSuggestedAnalyses(pivotToken, pair.getValue(), tokenListScored, token.nextToken, analysesMap);
			}
			Collections.sort(tokenListScored, new SimpleEntryDescendingComparator());
			return tokenListScored;
		}
		return tokenListScored;
	}

	/**
	 * Recursively extends the option list, one proclitic order per call, from -5 up to -1. Each
	 * existing option whose last token may still lose a prefix gets one new option per matching
	 * proclitic. New options join only after the pass, so one order is never applied twice to the
	 * same word. For a word of a coordinator letter, a preposition letter and a stem, the result
	 * is the whole word, coordinator+rest, and coordinator+preposition+stem.
	 */
	private void getStemOptions(List<AbstractMap.SimpleEntry<String, LinkedList<TokenInfo>>> stemOptions, int order, boolean nextIsSpace) {
		List<AbstractMap.SimpleEntry<String, LinkedList<TokenInfo>>> stemOptionsTemp = new ArrayList<AbstractMap.SimpleEntry<String, LinkedList<TokenInfo>>>();
		for (AbstractMap.SimpleEntry<String, LinkedList<TokenInfo>> pair: stemOptions) {
			TokenInfo token = pair.getValue().getLast();
			if (token.Type == TokenTypeEx.Empty) continue; //Suffix
			// Once an option holds a proclitic, the token before its pivot is that proclitic, and
			// a Halt proclitic blocks any further stripping.
			if (pair.getValue().size() > 1 && (((Proclitic)(token.prevToken.getAnalysis())).Halt)) continue;
        	// Short words followed by a space are left whole, and the same rule rejects a split
        	// whose remainder would be a single letter.
        	if (token.length() < 3 && nextIsSpace) continue; //At least 2 letter-units long words (+proclitic if attached)
			for (Proclitic proc : proclitics.get(order)) {
				if (token.startsWith(proc)) {
					String trimmedText = token.tokenText;
					int procLength = proc.analysisString.length();
					if (token.layeredText == null) {
						trimmedText = trimmedText.substring(procLength);
						if (nextIsSpace && trimmedText.length() < 2) continue; //Avoid Noun Prefix on Single-Letter-Unit noun/adj
					}
					else {
						// For vocalized text the prefix is cut from the layered form, and the raw
						// character length it covered is recomputed so onsets stay right.
						trimmedText = token.layeredText.substring(procLength);
						procLength = token.tokenText.length() - trimmedText.length();
						if (nextIsSpace && new LayeredString(trimmedText).length() < 2) continue; //Avoid Noun Prefix on Single-Letter-Unit noun/adj
					}
					// The option's list is cloned so existing options stay untouched while the new
					// one replaces the pivot with proclitic plus remainder.
					LinkedList<TokenInfo> newTokenList = TokenInfo.cloneTokenList(pair.getValue());
                    TokenInfo omittedToken = newTokenList.removeLast();
					TokenInfo newTokenProc = new TokenInfo(proc, omittedToken.tokenOnset, omittedToken.getPrevToken(), null, searchTokens);
					newTokenList.addLast(newTokenProc);
					TokenInfo newTokenMain = null;
					int onset = newTokenProc.tokenOnset + procLength;
					// An Empty placeholder marks a word made entirely of prefixes, so analyzeToken
					// can tell that case apart.
					if (trimmedText.isEmpty()) newTokenMain = new TokenInfo("", TokenTypeEx.Empty, onset, null, null, false);
					else {
						char initialChar = trimmedText.charAt(0);
						newTokenMain = new TokenInfo(trimmedText, getTokenType(initialChar, getCharType(initialChar)), onset, newTokenProc, null, omittedToken.nextIsSpace);
					}
					newTokenList.addLast(newTokenMain);
					AbstractMap.SimpleEntry<String, LinkedList<TokenInfo>> newPair = new AbstractMap.SimpleEntry<String, LinkedList<TokenInfo>> (trimmedText, newTokenList);
					stemOptionsTemp.add(newPair);
				}
			}
		}
		stemOptions.addAll(stemOptionsTemp);
		// Order -1 is the last one, so the recursion stops after processing it.
		if (++order == 0) return;
		getStemOptions(stemOptions, order, nextIsSpace);
	}

	/**
	 * Adds one scored candidate per dictionary inflection of the pivot's normalized text, skipping
	 * clitic lemmas. For vocalized input, a lemma without vowels divides the score by 10.
	 * Personal, plural or suffixed readings divide it by 8. Other lemmas whose vowels do not
	 * conform are dropped. Each accepted analysis's key goes into analysesMap.
	 */
	private void getAnalyses(TokenInfo pivotToken, LinkedList<TokenInfo> tokenList, List<AbstractMap.SimpleEntry<Double, LinkedList<TokenInfo>>> tokenListScored, TokenInfo nextToken, Map<String, Boolean> analysesMap) {
		String entry = pivotToken.getNormText();
		ArrayList<InflectionsInfo> inflectionList = _dictionary.getLexicalizedInflections(entry);
		double topProbability = 0;
		if (inflectionList != null) {
			for (InflectionsInfo inflection: inflectionList) {
				LemmaInfo lemmaInfo = _dictionary.getLemma(inflection.getId());
				if (lemmaInfo.getPartOfSpeach() == PartOfSpeechType.Clitic.getValue()) continue; //Inflection.Id correspond to Lemma.
				int vocFactor = 1;
				if (pivotToken.layeredText != null) {
					LayeredString ls_lemma = new LayeredString(lemmaInfo.getVocalizedName());
					if (ls_lemma.IsEmpty) vocFactor = 10;
					else if (!isNonPersonal(PartOfSpeechType.getPartOfSpeechType(lemmaInfo.getPartOfSpeach())) || inflection.getNumber() >= 2 || inflection.getAttrClitic() >= 4) vocFactor = 8;
					else if (!pivotToken.layeredText.conformsWithLemma(ls_lemma)) continue;
				}
				LinkedList<TokenInfo> tokenListCloned = TokenInfo.cloneTokenList(tokenList);
				AnalysisInfo analysis = new AnalysisInfo(entry, inflection, lemmaInfo, 0);
				tokenListCloned.getLast().setAnalysis(analysis);
				double probability = calculateScore(tokenListCloned, nextToken)/vocFactor;
				tokenListScored.add(new AbstractMap.SimpleEntry<Double, LinkedList<TokenInfo>> (probability, tokenListCloned));
				if (probability > topProbability) topProbability = probability;
				// Nominal and adjectival readings use the fixed labels "Nom" and "Adj" instead of
				// the extended part of speech. A reading that is both gets both keys, and
				// getSuggestedAnalyses skips anything already covered.
				if (analysis.isNominal()) analysesMap.put(analysis.analysisString + DELIMITER + "Nom", true);
				if (analysis.isAdjectival()) analysesMap.put(analysis.analysisString + DELIMITER + "Adj", true);
				else if (!analysis.isNominal()) analysesMap.put(analysis.analysisString + DELIMITER + analysis.partOfSpeechExtended, true);
			}
		}
		// When the dictionary's best score is below MIDFACTOR and compMap knows the stem, a
		// fabricated analysis is added with its score multiplied by 10 raised to 5 plus the
		// component's FactorOrder.
		if (topProbability < MorphDictionaryHe.MIDFACTOR && compMap.containsKey(entry)) {
			WordComponent comp = compMap.get(entry);
			AbstractMap.SimpleEntry<Double, LinkedList<TokenInfo>> altAnalysis = fabricateAnalysis(entry, comp.PartOfSpeech, 5 + comp.FactorOrder, nextToken, tokenList);
			tokenListScored.add(altAnalysis);
		}
	}

	/**
	 * Fallback for words the dictionary does not cover well. Words longer than one character that
	 * the language predictor ranks first as "he" or "lo" get suggested lemma/inflection pairs.
	 * Each pair is checked against dictionary entries of the suggested lemma name and weighted by
	 * part-of-speech agreement. If the best result still scores below MIDFACTOR, a fabricated
	 * ProperName candidate is added.
	 */
	private void getSuggestedAnalyses(TokenInfo pivotToken, LinkedList<TokenInfo> tokenList, List<AbstractMap.SimpleEntry<Double, LinkedList<TokenInfo>>> tokenListScored, TokenInfo nextToken, Map<String, Boolean> analysesMap) {
		String entry = pivotToken.getNormText();
		double topScore = 0;
		if (entry.length() > 1 && HebrewWordAffiliation.isInit()) {
			List<Entry<String, Integer>> sortedLangs = HebrewWordAffiliation.predictWordLang(entry);
			String lang = sortedLangs.get(0).getKey();
			if (lang.equals("he") || lang.equals("lo")) {
				List<AbstractMap.SimpleEntry<LemmaInfo, InflectionsInfo>> suggestions = HebrewTagLedge.suggestAnalyses(pivotToken);
				for (AbstractMap.SimpleEntry<LemmaInfo, InflectionsInfo> suggestion : suggestions) {
					LemmaInfo suggLemma = suggestion.getKey();
					InflectionsInfo suggInflection = suggestion.getValue();
					boolean noMatch = true;
					ArrayList<InflectionsInfo> inflectionList = _dictionary.getLexicalizedInflections(suggLemma.getLemmaName());
					if (inflectionList != null) {
						List<Integer> idList = produceIdList(inflectionList);
						for (int id : idList) {
							LemmaInfo dicLemma = _dictionary.getLemma(id);
							PartOfSpeechType suggLemmaPOS = PartOfSpeechType.getPartOfSpeechType(suggLemma.getPartOfSpeach());
							PartOfSpeechType dicLemmaPOS = PartOfSpeechType.getPartOfSpeechType(dicLemma.getPartOfSpeach());
							int factor = 1;
							// A non-verb dictionary lemma must have exactly the suggested lemma's
							// name to support the suggestion.
							if (dicLemmaPOS != PartOfSpeechType.Verb && !dicLemma.getLemmaName().equals(suggLemma.getLemmaName())) continue;
							switch (suggLemmaPOS) {
								case Verb : case Noun : {
									// Matching verbs or nouns are weighted by the rounded natural
									// log of the suggestion's Count. A Count of 20 gives
									// round(3.0) = 3, while a Count of 1 gives 0 and zeroes that
									// candidate's score.
									if (dicLemmaPOS == suggLemmaPOS) factor = (int)Math.round(Math.log(suggLemma.Count));
									else continue;
									break;
								}
								case Adjective : {
									// A suggested adjective ending in י needs a dictionary
									// adjective with weight 1. Any other suggested adjective needs
									// a dictionary noun and is weighted by 500.
									if (suggLemma.getLemmaName().endsWith("י")) {
										if (dicLemmaPOS == PartOfSpeechType.Adjective) {}
										else continue;
									}
									else if (dicLemmaPOS == PartOfSpeechType.Noun) factor *= 500;
									else continue;
									break;
								}
								default : continue;
							}
							LinkedList<TokenInfo> tokenListCloned = TokenInfo.cloneTokenList(tokenList);
							AnalysisInfo analysis = new AnalysisInfo(entry, suggInflection, suggLemma, dicLemma.Count);
							String analysisKey = analysis.analysisString + DELIMITER;
							if (analysis.isNominal()) analysisKey += "Nom"; 
							else if (analysis.isAdjectival()) analysisKey += "Adj";
							else analysisKey += analysis.partOfSpeechExtended;
							// Suggestions whose key matches an analysis already found in the
							// dictionary are not added again.
							if (analysesMap.containsKey(analysisKey)) continue;
							tokenListCloned.getLast().setAnalysis(analysis);
							double probability = calculateScore(tokenListCloned, nextToken) * factor;
							tokenListScored.add(new AbstractMap.SimpleEntry<Double, LinkedList<TokenInfo>> (probability, tokenListCloned));
							if (probability > topScore) topScore = probability;
							noMatch = false;
						}
					}
					// When no dictionary entry supports the suggestion, it is still scored once,
					// unweighted.
					if (noMatch) { //Add the suggested analysis as is
						LinkedList<TokenInfo> tokenListCloned = TokenInfo.cloneTokenList(tokenList);
						tokenListCloned.getLast().setAnalysis(new AnalysisInfo(entry, suggInflection, suggLemma, 0));
						double probability = calculateScore(tokenListCloned, nextToken);
						tokenListScored.add(new AbstractMap.SimpleEntry<Double, LinkedList<TokenInfo>> (probability, tokenListCloned));
						if (probability > topScore) topScore = probability;						
					}
				}
			}
		}
		if (topScore < MorphDictionaryHe.MIDFACTOR) {
			int factorOrder = 1; 
			// A vocalized word with no proclitic gets factorOrder 2 (a multiplier of 100) instead
			// of 1 (a multiplier of 10).
			if (pivotToken.layeredText != null && tokenList.size() <= 1) factorOrder++;
			AbstractMap.SimpleEntry<Double, LinkedList<TokenInfo>> altAnalysis = fabricateAnalysis(entry, PartOfSpeechType.ProperName, factorOrder, nextToken, tokenList);
			tokenListScored.add(altAnalysis);
		}
	}

	/**
	 * Collects distinct lemma ids in first-seen order, skipping inflections whose attrClitic
	 * exceeds 9.
	 */
	private List<Integer> produceIdList (ArrayList<InflectionsInfo> inflectionList) {
		List<Integer> idList = new ArrayList<Integer>();
		for (InflectionsInfo inflection: inflectionList) {
			if (inflection.getAttrClitic() > 9) continue; //New analysis won't have a clitic
			int id = inflection.getId();
			if (idList.contains(id)) continue;
			idList.add(id);
		}
		return idList; 
	}

	/**
	 * Builds a candidate whose lemma and analysis are the word itself, with the given part of
	 * speech, a MINFACTOR base factor and a third-person singular form. Its score is multiplied by
	 * 10 to the power factorOrder, so factorOrder 1 gives ×10 and factorOrder 5 gives ×100000.
	 */
	private AbstractMap.SimpleEntry<Double, LinkedList<TokenInfo>> fabricateAnalysis(String entry, PartOfSpeechType pos, int factorOrder, TokenInfo nextToken, LinkedList<TokenInfo> tokenList) {
		//fabricated analysis
		LinkedList<TokenInfo> tokenListCloned = TokenInfo.cloneTokenList(tokenList);
		tokenListCloned.getLast().setAnalysis(new AnalysisInfo(entry, entry, "", pos, 
		(short)11, (short)0, (short)1, MorphDictionaryHe.MINFACTOR,
		AnalysisInfo.getExtPos(TenseType.Unspecified, VoiceType.Unspecified, PersonType.Third, InflectionsInfo.NumberType.Singular, InflectionsInfo.GenderType.Unspecified)));
		double probability = calculateScore(tokenListCloned, nextToken)*Math.pow(10, factorOrder);
		return new AbstractMap.SimpleEntry<Double, LinkedList<TokenInfo>> (probability, tokenListCloned);
	}

	/**
	 * Orders candidates by descending score. Collections.sort is stable, so equal scores keep the
	 * order in which they were generated.
	 */
	class SimpleEntryDescendingComparator implements Comparator<AbstractMap.SimpleEntry<Double, LinkedList<TokenInfo>>> {
		@Override
		public int compare(AbstractMap.SimpleEntry<Double, LinkedList<TokenInfo>> se1, AbstractMap.SimpleEntry<Double, LinkedList<TokenInfo>> se2) {
			return se2.getKey().compareTo(se1.getKey());
		}
	}

    /**
     * Scores a candidate chain from its first token onward. The chain's trigram probabilities use
     * the two tokens before it as context, or the start probability at a sentence start. Their
     * geometric mean is multiplied by form factors, context factors and the last token's
     * getTokenFactor. A last token carrying a suffix also appends a synthetic Clitic token to the
     * passed list, changing it.
     */
    private double calculateScore(LinkedList<TokenInfo> tokenListAnalyses, TokenInfo nextToken) {
    	TokenInfo token = tokenListAnalyses.getFirst();
    	int pos1 = 0;
    	int pos2 = 0;
    	int pos3 = token.getAnalysis().partOfSpeechExtended.getValue();
    	double probabilityForms = 1.0;
    	List<Double> listSequenceProbabilities = new ArrayList<Double>();
    	TokenInfo token2 = token.getPrevToken();
    	// With no previous token, scoring falls back to TextualShift. Symbol is treated as Noun so
    	// symbols are scored in noun contexts.
    	if (token2 == null) pos2 = PartOfSpeechType.TextualShift.getValue();
    	else {
    		pos2 = token2.getAnalysis().partOfSpeechExtended.getValue();
    		if (pos2 == PartOfSpeechType.Symbol.getValue()) pos2 = PartOfSpeechType.Noun.getValue();
    	}
    	if (pos2 == PartOfSpeechType.TextualShift.getValue()) listSequenceProbabilities.add(_dictionary.getStartPosProbability(pos3));
    	else {
    		TokenInfo token1 = token2.getPrevToken();
    		pos1 = token1.getAnalysis().partOfSpeechExtended.getValue();
    		if (pos1 == PartOfSpeechType.Symbol.getValue()) pos1 = PartOfSpeechType.Noun.getValue();
    		listSequenceProbabilities.add(_dictionary.getPosProbabilities(pos1, pos2, pos3));
    		// For a chain that is split into several tokens, the context factor of its first token
    		// is applied here using the token before the chain.
    		if (token.nextToken != null) probabilityForms *= getTokenContextFactor(token2, token, token.nextToken);
    	}
    	int i = 1;
    	// Walks the chain. Every token but the last contributes its own factor, and each step
    	// shifts the trigram window by one.
    	while (token.nextToken != null) {
    		probabilityForms *= token.getFactor();
    		token = token.nextToken;
    		pos1 = pos2;
    		pos2 = pos3;
    		pos3 = token.getAnalysis().partOfSpeechExtended.getValue();
    		listSequenceProbabilities.add(_dictionary.getPosProbabilities(pos1, pos2, pos3));
    		i++;
    	}
    	probabilityForms *= getTokenContextFactor(token.prevToken, token, nextToken);
		// A chain split into several tokens is halved once, which slightly favours fewer segments.
		if (i > 1) probabilityForms /= 2;
    	// For a suffix (attrClitic above 3), a trigram with Clitic as the third element joins the
    	// mean, and a clitic token holding the suffix text is linked after the last token.
    	if (token.getAnalysis().attrClitic > 3) { //Clitic
        	listSequenceProbabilities.add(_dictionary.getPosProbabilities(pos2, pos3, PartOfSpeechType.Clitic.getValue()));
        	String cliticString = getCliticString(token);
        	TokenInfo tmpCliticToken = new TokenInfo(cliticString, TokenTypeEx.Other, token.tokenOnset + token.tokenText.length(), token2, null, token.nextIsSpace);
        	tmpCliticToken.setAnalysis(new AnalysisInfo(cliticString, "", "", PartOfSpeechType.Clitic, token.getAnalysis().attr, (short)0, (short)1, token2.getFactor(), AnalysisInfo.exPosDefault));
        	token.nextToken = tmpCliticToken;
        	tmpCliticToken.prevToken = token;
        	tokenListAnalyses.add(tmpCliticToken);
    	}
    	double probabilitySequences = 1.0;
    	for (i = 0; i < listSequenceProbabilities.size(); i++) {
    		probabilitySequences *= listSequenceProbabilities.get(i);
    	}
    	// Geometric mean over the n trigram probabilities. Values of 0.04 and 0.01 give
    	// sqrt(0.0004) = 0.02, so longer chains are not penalised just for having more factors.
    	probabilitySequences = Math.pow(probabilitySequences, (1.0 / i));
    	double probability = probabilityForms * probabilitySequences * getTokenFactor(token);
    	return probability;
    }

    /**
     * Derives the suffix text from the word's final letter(s): one letter for ה, ך and י, and "נו"
     * for final ו when attrClitic is 130. For a final ם or ן after ה or כ, comparing with the
     * lemma's last letter decides whether the suffix takes one or two letters. Any other final
     * letter gives an empty string.
     */
    private String getCliticString(TokenInfo token) {
		int tokenLength = token.tokenText.length();
		char lastTokenLetter = token.tokenText.charAt(tokenLength - 1);
		StringBuilder cliticString = new StringBuilder();
		switch (lastTokenLetter) {
			case 'ה' :
				cliticString.append(lastTokenLetter); break;

			case 'ך' :
				cliticString.append(lastTokenLetter); break;

			case 'י' :
				cliticString.append(lastTokenLetter); break;

			case 'ו' :
				if (token.getAnalysis().attrClitic == 130) cliticString.append("נו");
				else cliticString.append(lastTokenLetter);
				break;

			case 'ם' : case 'ן' :
				char blastTokenLetter = token.tokenText.charAt(tokenLength - 2);
				switch (blastTokenLetter) {
					case 'ה' : case 'כ' :
						int stemLength = token.getAnalysis().lemmaString.length();
						char lastStemLetter = token.getAnalysis().lemmaString.charAt(stemLength - 1);
						// When the stem itself ends in the letter before the final, only the final
						// letter is suffix, unless that stem letter appears again one position
						// earlier. A three-letter word takes only the final letter.
						if (lastStemLetter == blastTokenLetter) {
							if (tokenLength == 3) cliticString.append(lastTokenLetter);
	        				else {
	        					char bblastTokenLetter = token.tokenText.charAt(tokenLength - 3);
	        					if (lastStemLetter == bblastTokenLetter) { cliticString.append(blastTokenLetter); cliticString.append(lastTokenLetter); }
	        					else cliticString.append(lastTokenLetter);				
	        				}
						}
						else { cliticString.append(blastTokenLetter); cliticString.append(lastTokenLetter); }
						break;
					default:
						cliticString.append(lastTokenLetter);
				}
				break;
		}
		return cliticString.toString();
    }

    private static final String DELIMITER = "-->";

	/**
	 * Multiplier for the chain's last token, starting from its getFactor. Extended part-of-speech
	 * ids above 10 are boosted by their leading decimal digit. Per-part-of-speech rules follow,
	 * then penalties for construct or suffixed forms.
	 */
	private double getTokenFactor(TokenInfo token) {
		double factor = token.getFactor();
		AnalysisInfo analysis = token.getAnalysis();
		PartOfSpeechType pos = analysis.partOfSpeechExtended;
		int posVal = pos.getValue();
		if (posVal > 10) {
			// Reads the leading decimal digit of the id. Preposition 61 gives 6, which means ×10
			// (×100 for third person). Modulator 52 gives 5, which means ×100. Participle 26 gives
			// 2, which leaves the factor unchanged.
			int firstDigit = Integer.parseInt(Integer.toString(posVal).substring(0, 1));
			if (firstDigit == 1 || firstDigit == 6) {
				factor *= 10;
				if (HebrewTagLedge.InflectionType.getPerson(analysis.attrClitic) == 3) factor *= 10;
			}
			else if (firstDigit == 5) factor *= 100;
		}
		switch (pos) {
		case Reflexive		: factor *= 100; break;
		case Quantifier		:
		case Auxiliary		: factor *= 100; break;
		case Existential	: factor *= 100; break;
		case Participle		: {
			// A participle whose four-letter lemma begins with "ני", found on a word starting with
			// נ, is divided by 1000 when the analysis string lacks the lemma's first three
			// letters.
			if (analysis.lemmaString.length() == 4 && analysis.lemmaString.startsWith("ני") && token.tokenText.charAt(0) == 'נ') {
				String lemmaPart = analysis.lemmaString.substring(0, 3);
				if (!analysis.analysisString.contains(lemmaPart)) factor /= 1000.0;
			}
			break;
		}
		case Preposition	: {
			if (analysis.lemmaString.equals("של")) factor *= 10;
			else if (analysis.lemmaString.equals("את") && !token.tokenText.equals("את") && token.tokenText.charAt(1) != 'ו' && token.tokenText.charAt(1) != 'י') factor /= 1000;
			break;
		}
		case Adverb	: factor *= 2; break;
		case Infinitive		: factor *= 3; break;
		case InfinitiveAbsolute	: factor /= 10; break;
		case InfinitiveConstruct: factor /= 4; break;
		case Verb			: {
			VoiceType voice = InflectionsInfo.getVoiceFromExtPos(analysis.exPos);
			if (voice == VoiceType.Passive) factor /= 2;
			PersonType person = InflectionsInfo.getPersonFromExtPos(analysis.exPos);
			switch (person) {
				case Second	: factor /= 3; break;
			}
			TenseType tense = InflectionsInfo.getTenseFromExtPos(analysis.exPos);
			switch (tense) {
				case Future : {
					if (person == PersonType.First) factor /= 3;
					else factor /= 1.5;
					break;
				}
				case Imperative	: factor /= 10; break;
				case Past :
					// A past-tense verb whose four-letter lemma has י second is divided by 1000
					// when its analysis string lacks the lemma's first three letters.
					if (analysis.lemmaString.length() == 4 && analysis.lemmaString.charAt(1) == 'י') {
						String lemmaPart = analysis.lemmaString.substring(0, 3);
						if (!analysis.analysisString.contains(lemmaPart)) factor /= 1000;
					}
					break;
			}
			break;
		}
		case ProperName	: {
			// Proper names not found in the dictionary (lemmaId 0) are penalised when they start
			// with ו or י, since those letters are often prefixes, and boosted ×5 otherwise.
			if (analysis.lemmaId == 0) {
				if (token.tokenText.startsWith("ו")) factor /= 5;
				else if (token.tokenText.startsWith("י")) factor /= 3;
				else factor *= 5;
			}
			break;
		}
		case Ordinal : case WordNumber : factor *= 10; break;
		default : break;
		}
		// attrClitic 2 divides the factor by 10 unless the word is a noun or preposition. Suffixed
		// forms (above 3) are penalised by part of speech, most heavily for verbs and participles.
		if (analysis.attrClitic == 2) {
			if (pos != PartOfSpeechType.Noun && pos != PartOfSpeechType.Preposition) factor /= 10;
		}
		else if (analysis.attrClitic > 3) {
			short attrClitic = analysis.attrClitic;
			if (attrClitic == 232 || attrClitic == 332) factor /= 5;
			switch (pos) {
				case Noun :
					if (attrClitic == 110 || attrClitic == 212) factor /= 1000;
					else if (attrClitic == 130 || attrClitic == 311 || attrClitic == 312 || attrClitic == 332) factor /= 8;
					else factor /= 5;
					break;
				case Verb : factor /= 1000; break;
				case Participle : {
					factor /= 1000;
					if (token.getAnalysis().attrClitic == 110 || token.getAnalysis().attrClitic == 212) factor /= 2;
					break;
				}
				case Preposition : break;
				default : factor /= 20; break;
			}
		}
		return factor;
	}

	/**
	 * Multiplier from the previous analysis, this analysis and the following token, starting at
	 * 1.0. Each rule below scales it by a power of ten or a small integer, so one rule can shift a
	 * candidate's ranking by several orders of magnitude.
	 */
	private double getTokenContextFactor(TokenInfo prevToken, TokenInfo token, TokenInfo nextToken) {
		double factor = 1.0;
		AnalysisInfo analysis1 = prevToken.getAnalysis();
		AnalysisInfo analysis2 = token.getAnalysis();
		PartOfSpeechType pos1 = analysis1.partOfSpeechExtended;
		PartOfSpeechType pos2 = analysis2.partOfSpeechExtended;
		// A construct-state word followed by a non-genitival reading is divided by 1000. A
		// previous preposition divides it by a further 10 unless a prepositionalized pronoun
		// follows, so that mix totals ÷10⁴ in the other cases.
		if (analysis1.attrClitic == 2 && !analysis2.isGenitival()) { // Noun Construct State
			if (pos1 == PartOfSpeechType.Preposition) factor /= 10;
			if (!(pos1 == PartOfSpeechType.Preposition && AnalysisInfo.isPrepositionalizedPronoun(pos2))) factor /= 1000;
		}
		// A prefix run split off before a quote that ends the text is very unlikely, so it is
		// divided by 1000.
		if (token.Type == TokenTypeEx.HebrewProc) {
			if (nextToken == null) factor /= 1000;
		}
		switch (pos2) {
			case Verb			: {
				if (pos1 == PartOfSpeechType.Infinitive || pos1 == PartOfSpeechType.Article || pos1 == PartOfSpeechType.Modulator || pos1 == PartOfSpeechType.Auxiliary) factor /= 10;
				else if (pos1 == PartOfSpeechType.Preposition) factor /= 2;
				else {
					TenseType tense = InflectionsInfo.getTenseFromExtPos(analysis2.exPos);
					if (tense == TenseType.Past) {
						PersonType person = InflectionsInfo.getPersonFromExtPos(analysis2.exPos);
						if (person == PersonType.First) {
							// A first-person past form gets ×9 only for words longer than three
							// characters, and only if the lemma is not a three-letter pattern with
							// י in the middle. A three-letter lemma must also not end in ן.
							if (token.tokenText.length() > 3 && (analysis2.lemmaString.length() > 3 || !analysis2.lemmaString.endsWith("ן")) && !analysis2.lemmaString.matches("[א-ת]י[א-ת]")) factor *= 9;
						}
						else if (person == PersonType.Third) {
							if (analysis2.lemmaString.charAt(0) == 'נ') factor *= 10;
							else factor *= 5;
						}
						else factor *= 4;
					}
				}
				break;
			}
			case Auxiliary		:
			case Existential	: factor *= 10; break;
			case Adjective	: {
				// An adjective after a noun, participle or proper name is checked for agreement
				// directly. After an article, the word before the article is the head: at a
				// sentence start the factor is halved. Otherwise agreement is checked when that
				// head is nominal and is a proper name or follows an article itself.
				if (pos1 != PartOfSpeechType.Noun && pos1 != PartOfSpeechType.Participle && pos1 != PartOfSpeechType.ProperName) {
					if (pos1 != PartOfSpeechType.Article) {
						if (pos1 == PartOfSpeechType.Modulator) factor *= 5;
						else factor *= 2;						
					}
					else {
						if (prevToken.prevToken.Type == TokenTypeEx.Start) factor /= 2;
						else {
							AnalysisInfo headAnalysis = prevToken.prevToken.getAnalysis();
							// Reaching three tokens back is safe because the case just above has
							// already ruled out a head that is the sentence's Start sentinel.
							AnalysisInfo prheadAnalysis = prevToken.prevToken.prevToken.getAnalysis();
							if (headAnalysis.isNominal() && (headAnalysis.partOfSpeech == PartOfSpeechType.ProperName || prheadAnalysis.partOfSpeech == PartOfSpeechType.Article))
								factor = agreementNounAdjective(factor, prevToken.prevToken.getAnalysis(), analysis2);
						}
					}
				}
				else factor = agreementNounAdjective(factor, analysis1, analysis2);
				break;
			}
			case Determiner		: if (pos1 == PartOfSpeechType.Preposition) factor *= 1000; break;
			case Personal		: {
				if (pos1 == PartOfSpeechType.Preposition) factor /= 1000;
				else if (pos1 == PartOfSpeechType.Qualifier) { if (prevToken.tokenText.equals("כ")) factor /= 1000; }
				else if (pos1 == PartOfSpeechType.Interrogative) factor *= 10;
				break;
			}
			case InfinitiveConstruct : { if (analysis1.lemmaString.equals("כ")) factor /= 1000; break; }
			case Infinitive		: {
				if (pos1 == PartOfSpeechType.Noun) factor /= 4;
				else if (pos1 == PartOfSpeechType.Preposition || pos1 == PartOfSpeechType.Article) factor /= 10;
				else if (pos1 == PartOfSpeechType.Verb) factor *= 10;
				break;
			}
			case Participle		: {
				if (pos1 == PartOfSpeechType.Article || pos1 == PartOfSpeechType.Verb) factor /= 10;
				else if (pos1 == PartOfSpeechType.Preposition) factor /= 1;
				else if (pos1 == PartOfSpeechType.Subordinator) factor *= 10;
				else if (pos1 == PartOfSpeechType.Personal) factor *= 10;
				break;
			}
			case ProperName		: {
				if (analysis2.lemmaId == 0) {
					if (analysis1.lemmaString.equals("ה")) factor /= 1000;
					else if (analysis1.lemmaString.equals("כ")) factor /= 10;
					else if (pos1 == PartOfSpeechType.Preposition) {
						// An unknown proper name directly after a preposition gets ×10. A further
						// ×5 applies when the two are written together and the name's first two
						// letters are neither ו nor י.
						factor *= 10; //<Preposition> DetNounOrMod(<'> <2L>)
						if (!prevToken.nextIsSpace && token.tokenText.charAt(0) != 'ו' && token.tokenText.charAt(0) != 'י' && token.tokenText.length() > 1 && token.tokenText.charAt(1) != 'ו' && token.tokenText.charAt(1) != 'י') factor *= 5;
					}
					else if (pos1 == PartOfSpeechType.ProperName) {
						if (token.tokenText.length() == 1) factor /= 1000;
						else factor *= 10; //2L
					}
					// A one-letter unknown proper name followed by a non-Hebrew token is divided
					// by 1000.
					if (token.tokenText.length() == 1 && nextToken != null && nextToken.Type != TokenTypeEx.Hebrew) factor /= 1000;
				}
				break;
			}
			case Prefix			: {
				// A prefix reading needs a word to follow. Text end, punctuation or a quote
				// divides by 10, while a dash attached on both sides gives ×10.
				if (nextNotWord(token, nextToken) || nextToken.tokenText.equals("\'") || nextToken.tokenText.equals("\"")) factor /= 10;
				else if (!token.nextIsSpace && nextToken.tokenText.equals("-")) { //Token(\s)-\s  ...else Suffix -
					if (!nextToken.nextIsSpace) factor *= 10;
				}
				else factor /= 3;
				break;
			}
			case Preposition	: {
				// A preposition with no word after it is divided by 1000. של is boosted after
				// prepositions, adjectives, certain noun states and certain clitics. Stacked
				// prepositions are divided by 100, or by 1000 when the same one repeats.
				if (nextNotWord(token, nextToken)) factor /= 1000;
				else if (analysis2.lemmaString.equals("של")) {
					if (pos1 == PartOfSpeechType.Preposition || pos1 == PartOfSpeechType.Adjective) factor *= 10;
					else if (pos1 == PartOfSpeechType.Noun) {
						if (analysis1.attrClitic == 1 || analysis1.attrClitic == 3) factor *= 1000;
					}
					else if (pos1 == PartOfSpeechType.Clitic) {
						short attr = analysis1.attr;
						if (attr == 311 || attr == 312 || attr == 331 || attr == 332) factor *= 10;
					}
					else factor /= 10;
				}
				else if (pos1 == PartOfSpeechType.Article) factor /= 100;
				else if (pos1 == PartOfSpeechType.Subordinator) factor /= 2;
				else if (pos1 == PartOfSpeechType.Preposition) { //Token-> Preposition <Preposition>nextToken
					if (analysis1.attrClitic < 10) {
						if (analysis1.lemmaString.equals(analysis2.lemmaString)) factor /= 1000; //No Stacking The Same Preposition (duplication).
						else factor /= 100; //No Stacking Prepositions in General
					}
				}
				else if (!token.nextIsSpace) {
					if (prevToken.tokenText.equals("ו")) factor /= 5;
					if (nextToken.getAnalysis() != null) {
						AnalysisInfo nextAnalysis = nextToken.getAnalysis();
						if (nextAnalysis.partOfSpeech == PartOfSpeechType.ProperName && nextAnalysis.lemmaId == 0) {
							if (pos1 == PartOfSpeechType.ProperName) factor /= 5;
						}
						else if (analysis2.lemmaString.equals("מ") && nextToken.tokenText.startsWith("ה")) {}
						else if (nextToken.getAnalysis().partOfSpeechExtended == PartOfSpeechType.Noun) factor *= 10;
						else if (nextToken.getAnalysis().partOfSpeechExtended == PartOfSpeechType.ProperName && nextToken.getAnalysis().lemmaId == 0) factor *= 5;
					}
				}
				// The gender, person and number decoded from the preposition's attrClitic apply
				// further ÷10 penalties.
				if (HebrewTagLedge.InflectionType.getGender(analysis2.attrClitic) == 2 ) {
					if (HebrewTagLedge.InflectionType.getPerson(analysis2.attrClitic) == 2) factor /= 10; //2nd Person
					if (HebrewTagLedge.InflectionType.getNumber(analysis2.attrClitic) == 3) factor /= 10;
				}
				break;
			}
			case Subordinator	:
			case Conditional	: {
				// A subordinator right after another subordinator, a conditional or an article is
				// divided by 1000. After whitespace it is boosted ×10.
				if (pos1 == PartOfSpeechType.Subordinator || pos1 == PartOfSpeechType.Conditional || pos1 == PartOfSpeechType.Article) factor /= 1000;
				else if (prevToken.nextIsSpace) factor *= 10;
				else if (pos1 == PartOfSpeechType.PrepositionSubClause) factor *= 10;
				if (analysis2.lemmaString.equals("ש") && nextToken != null) {
					if (nextToken.getAnalysis() == null) factor /= 1;
					else if (nextToken.getAnalysis().lemmaString.equals("ל")) {
						// For ש followed by ל, the word after ל decides: ×10 when it is nominal
						// and attached, ÷1000 otherwise.
						if (!nextToken.nextIsSpace && nextToken.nextToken != null && nextToken.nextToken.Type == TokenTypeEx.Hebrew) { //Token after "ל" decides: nominal phrase or not
							if (nextToken.nextToken.getAnalysis().isNominal()) factor *= 10;
							else factor /= 1000;
						}
						else factor /= 1000;
					}
					else if (nextToken.getAnalysis().partOfSpeech == PartOfSpeechType.Preposition) {
						if (nextToken.nextIsSpace || (nextToken.nextToken != null && nextToken.nextToken.getAnalysis() != null && nextToken.nextToken.getAnalysis().isNominal())) factor *= 10; //nextToken.nextToken should be nominal
						else factor /= 10;
					}
				}
				break;
			}
			case Article		: {
				// An article needs a following word. A noun in construct or suffixed form, a verb
				// or a proper name after it is penalised. An article right after a preposition is
				// boosted, by ×100 when the preposition is את.
				if (nextNotWord(token, nextToken)) factor /= 1000;
				else if (nextToken.getAnalysis() == null) factor /= 10;
				else {
					AnalysisInfo nextAnalysis = nextToken.getAnalysis();
					if (nextToken.getAnalysis().partOfSpeech == PartOfSpeechType.Noun) {
						short attrClitic = nextAnalysis.attrClitic;
						if (attrClitic == 2 || attrClitic > 3) factor /= 1000;
					}
					else if (nextAnalysis.partOfSpeech == PartOfSpeechType.Verb) factor /= 10;
					else if (pos1 == PartOfSpeechType.Verb) factor /= 10;
					else if (nextAnalysis.partOfSpeech == PartOfSpeechType.ProperName) factor /= 10;
					else if (pos1 == PartOfSpeechType.Preposition) {
						factor *= 10; //<Preposition> DetNounOrMod(<Art> <2L>)
						if (analysis1.lemmaString.equals("את")) factor *= 10;
					}
					if (analysis1.attrClitic == 2 || prevToken.tokenText.equals("של")) factor *= 2;
				}
				break;
			}
			// A dash glued to the previous word is divided by 1000 when read as punctuation.
			case Punctuation	: if (!prevToken.nextIsSpace && token.tokenText.charAt(0) == '-') factor /= 1000; break;
			default				: break;
		}
		return factor;
	}

	/**
	 * Only nouns with attrClitic 1 or 3 are checked. A gender mismatch halves the factor, as does
	 * a number mismatch, and full agreement multiplies it by 4, so the result ranges from factor/4
	 * to factor×4.
	 */
	private double agreementNounAdjective(double factor, AnalysisInfo analysis1, AnalysisInfo analysis2) {
		boolean match = true;
		if (analysis1.attrClitic == 1 || analysis1.attrClitic == 3) { // not Definite - Enhance Adjective
			if (InflectionsInfo.getGenderFromExtPos(analysis1.exPos) != InflectionsInfo.getGenderFromExtPos(analysis2.exPos)) {
				factor /= 2; match = false; }
			if (InflectionsInfo.getNumberFromExtPos(analysis1.exPos) != InflectionsInfo.getNumberFromExtPos(analysis2.exPos)) {
				factor /= 2; match = false; }
			if (match) factor *= 4;
		}
		return factor;
	}

	/**
	 * Answers whether no word follows the token. A token carrying attrClitic above 9 always
	 * answers false, even at text end, because that check runs first. End of text or a bare
	 * punctuation token answers true. A dash or quote answers false only when the token after it
	 * starts with a letter.
	 */
	private boolean nextNotWord(TokenInfo token, TokenInfo nextToken) {
		if (token.getAnalysis().attrClitic > 9) return false; //Clitic at end-of-phrase
		if (nextToken == null) return true; //End-of-Text
		if (nextToken.Type == TokenTypeEx.Number) return false;
		if (nextToken.tokenText.equals("-") || nextToken.tokenText.equals("\'") || nextToken.tokenText.equals("\"")) {
			if (nextToken.nextToken != null && Character.isLetter(nextToken.nextToken.tokenText.charAt(0))) return false;
			else return true;
		}
		else if (nextToken.Type == TokenTypeEx.Punctuation) return true;
		else return false;
	}

	/**
	 * Empty marks the placeholder left when proclitics consume a whole word. Start marks the
	 * sentinel that opens every sentence chain.
	 */
	public static enum TokenTypeEx { Start, Latin, Hebrew, HebrewProc, DoubleQuoteInitials, PeriodInitials, SingleQuoteAbbreviation, PeriodAbbreviation, Number, Punctuation, WordSymbol, WhiteSpace, URL, Reply, Hashtag, Other, Empty }
	public static enum CharTypeEx { LatSign, HebSign, Digit, Period,	Quote1, Quote2, Punctuation, WordSymbol, WhiteSpace, Other }
	/**
	 * Numeric ids are passed to the dictionary's probability lookups. getTokenFactor reads the
	 * leading decimal digit of ids above 10, so renumbering a value changes scoring.
	 */
	public static enum PartOfSpeechType {
		TextualShift(-1),
		Unknown(0),
		Pronoun(1), Verb(2), Noun(3), Adjective(4), Adverb(5), Adposition(6), Interjection(7), Conjunction(8), Determiner(9), Quantifier(10), Personal(11),
			Demonstrative(12), Reflexive(13), Impersonal(14), Interrogative(15), Antecedent(16), Clitic(19),
			Auxiliary(21), Existential(22), Copula(23), Infinitive(24), InfinitiveAbsolute(25), Participle(26), InfinitiveConstruct(27),	Modal(28),
		TypeName(31), ProperName(32), DateTime(33), Title(34),
		Ordinal(41), AdverbialAdjective(42), 
		AdverbialPronoun(50), AdverbVerb(51), Modulator(52), AdverbSentence(53), AdverbSpatial(57), AdverbDirective(58), AdverbTemporal(59), Qualifier(54), Prefix(55), Negation(56), 
			Preposition(61), PrepositionSubClause(62), Coordinator(81), Subordinator(82), Conditional(83), SubordinatorTemporal(84), Article(91),
		WordNumber(101), Literal(102), LetterNumeral(103),
		Punctuation(111), Foreign(112), Symbol(113), Emoticon(114), Other(115),
			URL(116);

		private final int id;
		/**
		 * Reverse lookup from id to constant. getPartOfSpeechType returns null for an id that has
		 * no constant.
		 */
		private static Map<Integer, PartOfSpeechType> intMap = new HashMap<Integer, PartOfSpeechType>();
		static {
			for (PartOfSpeechType pos: PartOfSpeechType.values()) {
				intMap.put(pos.getValue(), pos);
			}
		}

		PartOfSpeechType(int id) { this.id = id; }
		public int getValue() { return id; }
		public static PartOfSpeechType getPartOfSpeechType(int value) { return intMap.get(value); }
	}
}
