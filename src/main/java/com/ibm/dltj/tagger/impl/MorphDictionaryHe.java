/*
 * Wraps the tagger dictionary for Hebrew morphological analysis and defines the token, analysis
 * and letter-level types that the tagger passes around. The constructor opens the dictionary and
 * caches, for each part of speech, the summed probabilities of sequences that start with it;
 * lookups of lemmas, inflections and part-of-speech probabilities go through the dictionary's
 * resource tables and fall back to null, an empty list or zero when a table is absent. TokenInfo
 * nodes form a doubly linked chain, and each may carry an AnalysisInfo whose factor seeds the
 * token's score. LayeredString splits vocalized text into LayeredChar batches and builds a
 * normalized form, which proclitic and lemma matching compare position by position.
 */
package com.ibm.dltj.tagger.impl;

import collections.CollectionManager;

import com.ibm.dltj.TaggerException;
import com.ibm.dltj.tagger.feature.HebrewTagHandler;
import com.ibm.dltj.tagger.feature.HebrewTagHandler.PartOfSpeechType;
import com.ibm.dltj.tagger.feature.HebrewTagHandler.TokenTypeEx;
import com.ibm.dltj.tagger.feature.HebrewTagLedge;
import com.ibm.dltj.tagger.impl.InflectionTableHe.InflectionsInfo;
import com.ibm.dltj.tagger.impl.InflectionTableHe.InflectionsInfo.GenderType;
import com.ibm.dltj.tagger.impl.InflectionTableHe.InflectionsInfo.NumberType;
import com.ibm.dltj.tagger.impl.InflectionTableHe.InflectionsInfo.PersonType;
import com.ibm.dltj.tagger.impl.InflectionTableHe.InflectionsInfo.TenseType;
import com.ibm.dltj.tagger.impl.InflectionTableHe.InflectionsInfo.VoiceType;
import com.ibm.dltj.tagger.impl.LemmaTableHe.LemmaInfo;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Holds the open dictionary plus the start-probability cache; the constructor must finish before
 * getStartPosProbability gives anything but the floor value.
 */
public class MorphDictionaryHe {

	public TaggerDictionary dictionary;

	/**
	 * Definiteness codes stored in AnalysisInfo.definiteness and passed to Proclitic constructors.
	 */
	public static final short INDEFINITE  = -1;
	public static final short DEFINITE    =  1;
	public static final short UNKNOWN     =  0;

	// frequency related values 
	public static final double MINFACTOR = 1e-9;
	/**
	 * MINFACTOR is the floor returned for a part of speech missing from the start cache; MAXFACTOR
	 * is the score given to analyses built straight from a token.
	 */
	public static final double MIDFACTOR = 1e-5;
	public static final double MAXFACTOR = 0.8;
	public final static int ORDER1 = 10;
	public final static int ORDER3 = 1000;
	/**
	 * Multiplied into a proclitic token's factor when it is created with searchTokens set, so 0.8
	 * becomes 0.08.
	 */
	public static final double PROCLITICREDUCTION = 1e-1;

	/**
	 * Returned as the norm text of Start tokens and as the no-match result of getNormForm, and
	 * used as the vocalized lemma for proclitics built without one.
	 */
	public static final String START = "";

	// Phonetic modifier attached to a letter
	public enum Phonomodulator { 
		None,        // no modifier
		InDot,       // a dot within the letter
		Rafe,        // a rafe diacritic on the letter
		Apostrophe;  // an apostrophe next to the letter
	}

	/**
	 * Part of a phrasal entity
	 */
	public static class WordComponent {
		/**
		 * Each slot carries an integer code; getEntitySlot maps a code back to its slot through
		 * intMap.
		 */
		public enum PhraseSlot {
			Unspecified (-1),
			Ante        (10),
			First       ( 1),
			Middle      ( 2),
			Last        ( 3),
			Body        ( 4),
			Post        (12);
			
			private final int id;
			PhraseSlot(int id) { this.id = id; }
			public int getValue() { return id; }

			private static Map<Integer, PhraseSlot> intMap = new HashMap<Integer, PhraseSlot>();
			static {
			  for (PhraseSlot p : PhraseSlot.values()) {
			    intMap.put(p.getValue(), p);
			  }
			}
			/**
			 * Returns null for a code no slot carries, for example 5, since HashMap.get finds no
			 * entry.
			 */
			public static PhraseSlot getEntitySlot(int value) {
			  return intMap.get(value);
			}
		}
		
		public final String Text;
		public final PartOfSpeechType PartOfSpeech;
		public final int FactorOrder;
		public final PhraseSlot Slot;
		
		/**
		 * iStep is stored as FactorOrder; the object is immutable after construction.
		 */
		public WordComponent(int iStep, String text, PartOfSpeechType partOfSpeech, PhraseSlot slot) {
			FactorOrder = iStep;
			Text = text;
			PartOfSpeech = partOfSpeech;
			Slot = slot;
		}

		@Override
		public String toString() {
			return Text + "\t(" + PartOfSpeech + " " + Slot + ")";
		}
	}

	/**
	 * One shared instance is returned on every inflection lookup that finds no table, so callers
	 * must not add to it or later misses would see their entries.
	 */
	private final ArrayList<InflectionsInfo> EMPTY_LIST = new ArrayList<InflectionsInfo>();
	/**
	 * Only key presence is tested by isStopwordAssessment; the true values themselves are never
	 * read.
	 */
	private static final Map<PartOfSpeechType, Boolean> stopWordsPOSMap = new HashMap<PartOfSpeechType, Boolean>();
	static {
		stopWordsPOSMap.put(PartOfSpeechType.Pronoun, true);
		stopWordsPOSMap.put(PartOfSpeechType.Personal, true);
		stopWordsPOSMap.put(PartOfSpeechType.Demonstrative, true);
		stopWordsPOSMap.put(PartOfSpeechType.Reflexive, true);
		stopWordsPOSMap.put(PartOfSpeechType.Impersonal, true);
		stopWordsPOSMap.put(PartOfSpeechType.Interrogative, true);
		stopWordsPOSMap.put(PartOfSpeechType.Auxiliary, true);
		stopWordsPOSMap.put(PartOfSpeechType.Copula, true);
		stopWordsPOSMap.put(PartOfSpeechType.Preposition, true);
		stopWordsPOSMap.put(PartOfSpeechType.PrepositionSubClause, true);
		stopWordsPOSMap.put(PartOfSpeechType.Conjunction, true);
		stopWordsPOSMap.put(PartOfSpeechType.Coordinator, true);
		stopWordsPOSMap.put(PartOfSpeechType.Subordinator, true);
		stopWordsPOSMap.put(PartOfSpeechType.Conditional, true);
		stopWordsPOSMap.put(PartOfSpeechType.Determiner, true);
		stopWordsPOSMap.put(PartOfSpeechType.Article, true);
		stopWordsPOSMap.put(PartOfSpeechType.Negation, true);
		stopWordsPOSMap.put(PartOfSpeechType.Modulator, true);
	}


	/**
	 * Filled once by the constructor, keyed by PartOfSpeechType.getValue().
	 */
	private final Map<Integer, Double> startFrequencies;

	public final static String SIZE = "size";
	public static final String ROOT = "root";
	public static final String ROW = "row";
	public static final String ID = "";                              // Unique token lemma number
	public static final String FREQUENCY = "freq";                   // total word occurrences
	public static final String PART_OF_SPEECH = "pos";               // part-of-speech
	public static final int RATIO = 100000000;

	// Grab a connection to the dictionary and sum the start probabilities per part of speech
	public MorphDictionaryHe() throws TaggerException, MalformedURLException, IOException {
		// The dictionary has to be open first, because the loop below reads probabilities through
		// it.
		this.open();
		// For every part of speech pos1, sums the probabilities of each pos2 following it from
		// position -1, skipping NaN results; if the probability table is missing every term is 0,
		// so each sum is 0.
		this.startFrequencies = new HashMap<Integer, Double>();
		for (PartOfSpeechType pos1 : PartOfSpeechType.values()) {
			double sequenceProbability = 0;
			for (PartOfSpeechType pos2 : PartOfSpeechType.values()) {
				double d = this.getPosProbabilities(-1, pos1.getValue(), pos2.getValue());
				if (!Double.isNaN(d)) {
					sequenceProbability += d;
				}
			}
			this.startFrequencies.put(pos1.getValue(), sequenceProbability);
		}
	}

	// Grab a connection to the dictionary
	private void open() throws IOException {
		// Replaces any previous dictionary reference; this is only reached from the constructor.
		this.dictionary = new TaggerDictionary();
		this.dictionary.open();
	}

	// Lemmas for the word

	/** Returns the information for a lemma */
	public LemmaInfo getLemma(int lemmaId) {
		// Returns null when the lemma table resource is not loaded, so callers must check before
		// dereferencing.
		LemmaTableHe table = this.dictionary.getResource(LemmaTableHe.ID);
		if (table != null) {
			return table.getLemma(lemmaId);
		}
		return null;
	}


	// INFLECTIONS

	/** Returns all the forms of a lemma or a popular lemma */
	public ArrayList<InflectionsInfo> getLexicalizedInflections(String inflectionName) {
		// A missing inflection table yields the shared empty list rather than null.
		InflectionTableHe table = this.dictionary.getResource(InflectionTableHe.ID);
		if (table != null) {
			return table.getLexicalizedInflections(inflectionName);
		}
		return this.EMPTY_LIST;
	}


	// POS Frequencies

	public double getPosProbabilities(int partOfSpeach, int partOfSpeach1, int partOfSpeach2) {
		// Yields 0 when the probability table is absent; values from the table may be NaN, which
		// the constructor filters out.
		PosProbabilityTableHe table = this.dictionary.getResource(PosProbabilityTableHe.ID);
		if (table != null) {
			return table.getPosProbabilities(partOfSpeach, partOfSpeach1, partOfSpeach2);
		}
		return 0;
	}

	/**
	 * Falls back to MINFACTOR only for an id that is not the value of any PartOfSpeechType,
	 * because the constructor stores an entry, possibly 0, for each enum value.
	 */
	public double getStartPosProbability(int partOfSpeach) {
		double sequenceProbability = MINFACTOR;
		if (this.startFrequencies.containsKey(partOfSpeach)) {
			sequenceProbability = this.startFrequencies.get(partOfSpeach);
		}
		return sequenceProbability;
	}

	/**
	 * A token with its text position and a growing list of lemma strings; getAnalyses hands out
	 * the live list, not a copy.
	 */
	public static class TokenInfoMultiLemmas {
		public final String text;
		public final int onset;
		public final int length;
		private final ArrayList<String> lemmas;

		/**
		 * length is taken from the raw text, so marks and quotes count as characters.
		 */
		public TokenInfoMultiLemmas(String t, int o) {
			this.text = t;
			this.onset = o;
			this.length = t.length();
			this.lemmas = new ArrayList<String>();
		}

		public void addLemma(String lemma) {
			this.lemmas.add(lemma);
		}

		public ArrayList<String> getAnalyses() {
			return this.lemmas;
		}
	}

	/**
	 * A node in a doubly linked token chain; the constructors link themselves into neighbours, so
	 * creating a token alters the prevToken and nextToken it is given.
	 */
	public static class TokenInfo {
		public final String tokenText;
		public final LayeredString layeredText;
		public final TokenTypeEx Type;

		public final int tokenOnset;
		public final boolean nextIsSpace;

		private AnalysisInfo analysis;

		public TokenInfo prevToken;
		public TokenInfo nextToken;

		/**
		 * Starts at 1 and is overwritten by setAnalysis, then scaled by modifyFactor.
		 */
		private double factor = 1; // A score representing the chance the morphologically analyzed form is correct 

		/**
		 * Both neighbours are relinked to point at the new token when non-null, so passing an
		 * existing pair inserts it between them.
		 */
		public TokenInfo(String text, TokenTypeEx type, int onset, TokenInfo tokenPrev, TokenInfo tokenNext, boolean _nextIsSpace) {
			this.tokenText = text;
			this.Type = type;
			this.tokenOnset = onset;
			this.nextIsSpace = _nextIsSpace;

			this.prevToken = tokenPrev;
			if (tokenPrev != null) {
				tokenPrev.nextToken = this;
			}
			this.nextToken = tokenNext;
			if (tokenNext != null) {
				tokenNext.prevToken = this;
			}
			// Only Hebrew tokens get a LayeredString, built after two single quotes are turned
			// into a double quote; a LayeredString that reports IsEmpty, which includes unmarked
			// text, leaves layeredText null.
			if ((type == TokenTypeEx.Hebrew) || (type == TokenTypeEx.HebrewProc)) {
				LayeredString ls = new LayeredString(text.replace("''","\""));
				if (!ls.IsEmpty)
					this.layeredText = ls;
				else 
					this.layeredText = null;
			} else {
				layeredText = null;
			}
		}

		/**
		 * Builds a token from a proclitic analysis; tokenPrev is dereferenced without a check and
		 * must not be null.
		 */
		public TokenInfo(Proclitic proclitic, int onset, TokenInfo tokenPrev, TokenInfo tokenNext, boolean searchTokens) {
			this.tokenText = proclitic.analysisString;
			if (proclitic.lemmaStringVoc == "")
				this.layeredText = null;
			else
				this.layeredText = new LayeredString(proclitic.lemmaStringVoc);
			this.Type = TokenTypeEx.HebrewProc;
			this.tokenOnset = onset;
			this.nextIsSpace = false;
			// The analysis is set before linking, so with searchTokens true the proclitic's factor
			// is reduced by PROCLITICREDUCTION.
			this.setAnalysis(proclitic, searchTokens);
			
			this.prevToken = tokenPrev;
			// Only the forward link of the predecessor is updated unconditionally; nextToken stays
			// null when tokenNext is null.
			this.prevToken.nextToken = this;
			if (tokenNext != null) {
				this.nextToken = tokenNext;
				tokenNext.prevToken = this;
			}
		}

		/**
		 * Copy constructor used by cloneTokenList: it links backwards only and leaves nextToken
		 * null for the caller to set.
		 */
		public TokenInfo(TokenInfo token, TokenInfo tokenPrev) {
			this.tokenText = token.tokenText;
			this.layeredText = token.layeredText;
			// A copied proclitic token becomes a plain Hebrew token, so later proclitic splitting
			// treats it as a whole word.
			if (token.Type == TokenTypeEx.HebrewProc) {
				this.Type = TokenTypeEx.Hebrew;
			} else {
				this.Type = token.Type;
			}
			this.tokenOnset = token.tokenOnset;
			this.nextIsSpace = token.nextIsSpace;
			// The analysis is copied through AnalysisInfo's copy constructor, so changing the
			// copy's construct flag leaves the original untouched; its factor is taken as is.
			AnalysisInfo analysis = token.getAnalysis();
			if (analysis != null) {
				this.setAnalysis(new AnalysisInfo(analysis), false);
			}
			this.prevToken = tokenPrev;
			if (this.prevToken != null) {
				this.prevToken.nextToken = this;
			}
			this.nextToken = null;
		}

		/**
		 * Both getters throw NullPointerException if no analysis has been set.
		 */
		public int getLemmaId() {
			return this.analysis.lemmaId;
		}

		public int getPartOfSpeech() {
			return this.analysis.partOfSpeech.getValue();
		}

		public int getEndPosition() {
			return this.tokenOnset + this.tokenText.length();
		}

		public AnalysisInfo getAnalysis() {
			return this.analysis;
		}

		public void setAnalysis(AnalysisInfo ai) {
			this.setAnalysis(ai, false);
		}

		/**
		 * The token factor is recomputed from the analysis each time, discarding any earlier
		 * modifyFactor changes.
		 */
		public void setAnalysis(AnalysisInfo ai, boolean searchTokens) {
			this.analysis = ai;
			if (searchTokens) {
				this.factor = (ai.factor * PROCLITICREDUCTION);
			} else {
				this.factor = ai.factor;
			}
		}

		public TokenInfo getPrevToken() {
			return this.prevToken;
		}

		public TokenInfo getNextToken() {
			return this.nextToken;
		}

		/**
		 * Counts letters, not characters, when layered text exists, so marks attached to a letter
		 * are not counted.
		 */
		public int length() {
			if (this.layeredText == null) {
				return this.tokenText.length();
			}
			return this.layeredText.length();
		}

		public double getFactor() {
			return this.factor;
		}

		/**
		 * The multiplication is kept even when it leaves the range; for example 0.8 times 2 stores
		 * 1.6 and returns false, so callers must act on the result.
		 */
		public boolean modifyFactor(double modifier) {
			boolean ok = true;
			this.factor *= modifier;
			if ((this.factor > 1.0) || (this.factor < 0)) {
				ok = false;
			}
			return ok;
		}

		/**
		 * Priority: Start tokens give START, then a non-empty norm form from the analysis, then
		 * the raw text with doubled single quotes turned into a double quote, then the layered
		 * normalized text.
		 */
		public String getNormText() {
			if (this.Type == TokenTypeEx.Start) {
				return START;
			}
			if (this.analysis != null) {
				String normForm = this.analysis.getNormForm();
				if (!normForm.isEmpty()) {
					return normForm;
				}
			}
			if (this.layeredText == null) {
				return this.tokenText.replace("''","\"");
			}
			return this.layeredText.getNormalizedText();
		}

		/**
		 * Unlayered tokens use a plain prefix test on the analysis string; layered tokens must
		 * pass all three checks below.
		 */
		public boolean startsWith(Proclitic proc) {
			if (this.layeredText == null) {
				if (!this.tokenText.startsWith(proc.analysisString)) {
					return false;
				}
			} else {
				// The first-character test throws if the proclitic's analysis string is empty, and
				// the final test reads both normForm lists.
				if ((this.tokenText.charAt(0) != proc.analysisString.charAt(0)) || 							// Optimization: if the first letters of the token and proclitic don't match, it is a non-starter
						!this.layeredText.getNormalizedText().startsWith(proc.analysisString) ||						// The normalized token text does not even start with the proclitic normalized text
						!this.layeredText.startsWith(proc.layeredText)) {							// the layered token and proclitic text cannot be aligned
					return false;
				}
			}
			return true;
		}

		@Override
		public String toString() {
			return this.tokenText;
		}

		/**
		 * Each copy is linked to the previous copy, and the first copy to the original first
		 * token's predecessor, whose nextToken is repointed at the copy; an empty list makes
		 * getFirst throw NoSuchElementException.
		 */
		public static LinkedList<TokenInfo> cloneTokenList(LinkedList<TokenInfo> tokenList) {
			LinkedList<TokenInfo> clonedTokenList = new LinkedList<TokenInfo>();
			ListIterator<TokenInfo> listIterator = tokenList.listIterator();
			TokenInfo prevToken = tokenList.getFirst().prevToken;
			while (listIterator.hasNext()) {
				TokenInfo current = listIterator.next();
				TokenInfo newToken = new TokenInfo(current, prevToken);
				clonedTokenList.add(newToken);
				prevToken = newToken;
			}
			// The last copy points forward to the original successor, but that successor's
			// prevToken still names the original last token.
			clonedTokenList.getLast().nextToken = tokenList.getLast().nextToken;
			return clonedTokenList;
		}

		/**
		 * Requires an analysis on this token, and the neighbours' analyses as updateConstruct
		 * reads them.
		 */
		public void updateConstruct() {
			this.analysis.updateConstruct(this.prevToken, this.nextToken);
		}


	}

	/**
	 * Splits text into letters, each with the marks that follow it, keyed by the letter's
	 * character offset, and keeps a normalized letter-and-vowel list for matching.
	 */
	public static class LayeredString {
		public final String Text;
		public final Map<Integer, LayeredChar> TextLayers;
		/**
		 * True when the text is empty, and also when no mark was found and noVowelsOU is false, so
		 * plain text counts as empty here.
		 */
		public final boolean IsEmpty;
		private ArrayList<Integer> letterIndex;
		private ArrayList<LayeredChar> normForm;

		public LayeredString(String text) {
			this(text, false);
		}
		
		/**
		 * With noVowelsOU set, unmarked text gets a normalized form of one '~' vowel entry per
		 * character instead of being flagged empty.
		 */
		public LayeredString(String text, boolean noVowelsOU) {
			this.Text = text;
			this.TextLayers = new LinkedHashMap<Integer, LayeredChar>();
			this.letterIndex = new ArrayList<Integer>();

			// Check for the trivial case
			if (text.isEmpty()) {
				// normForm stays null here, so startsWith and conformsWithLemma must not be called
				// on such an instance.
				this.IsEmpty = true;
				return;
			}

			// Do the actual letter, diacritic and vocalization segmentation
			int iLetter = 0;
			// Any character below U+05D0 other than a double quote joins the current batch;
			// anything else starts a new batch at its own offset, so letter, mark, letter gives
			// keys 0 and 2.
			StringBuilder sb = new StringBuilder();
			sb.append(text.charAt(0));
			char c;
			boolean layered = false;
			for (int i = 1; i < text.length(); i++) {
				c = text.charAt(i);
				// A double quote therefore becomes a batch of its own, counted as a letter.
				if ((c < '\u05d0') && (c != '"')) {
					sb.append(c);
					if ((HebrewTagHandler.charMap.containsKey(c)) || (c == '\'')) {
						// There is a diacritic character in this word
						layered = true;
					}
				} else {
					// The previous batch is closed under the offset of its first character,
					// keeping TextLayers and letterIndex in step.
					this.TextLayers.put(iLetter, new LayeredChar(sb.toString()));
					this.letterIndex.add(iLetter);
					sb.setLength(0);
					sb.append(c);
					iLetter = i;
				}
			}
			// Closes the final batch, so a non-empty text has at least one letter.
			this.TextLayers.put(iLetter, new LayeredChar(sb.toString()));
			this.letterIndex.add(iLetter);
			LayeredChar lcLast;
			LayeredChar lcTmp;
			// lcTmp holds a letter with no vowel waiting to see whether a following 'V' or 'Y'
			// supplies its vowel; lcLast holds a trailing letter that is emitted only if the loop
			// ends on it.
			if (layered) {
				// A good morphological part of speech determination may be hampered by annotated diacritics 
				// and vocalized initials 
				// Make the character vocalization disappear in the right places so we can ultimately do a 
				// more precise morphological analysis 
				normForm = new ArrayList<LayeredChar>();
				lcTmp = null;
				lcLast = null;
				for (Iterator<Entry<Integer, LayeredChar>> iterator = TextLayers.entrySet().iterator(); iterator.hasNext(); ) {
					lcLast = null;
					Entry<Integer, LayeredChar> mapEntry = iterator.next();
					LayeredChar lc = mapEntry.getValue();
					// With nothing pending, a vowelled letter is emitted at once and a bare one
					// becomes pending, except a bare 'Y' without InDot after an 'i' or 'e' vowel,
					// which is dropped.
					if (lcTmp == null) {
						if (lc.Vocal == '\0') {
							int iNorm = normForm.size();
							// For example a letter with vowel 'i' followed by a plain 'Y' emits
							// only the first letter, unless the 'Y' ends the word.
							if ((lc.Letter == 'Y') && (lc.Phonomod != Phonomodulator.InDot) && (iNorm > 0) && 
									((normForm.get(iNorm - 1).Vocal == 'i') || (normForm.get(iNorm - 1).Vocal == 'e'))) {
								lcLast = lc;
								continue;
							}
							lcTmp = lc;
						} else {
							normForm.add(lc);
						}
						continue;
					}
					// A pending letter followed by a 'V' or 'Y' absorbs it as a vowel; any other
					// letter flushes the pending one unchanged.
					switch (lc.Letter) {
					case 'V': // Update the letter and the vowel
						// Vowel 'o' on the 'V' moves to the pending letter; an InDot 'V' gives
						// 'u'; a plain 'V' gives '@'; in each case the 'V' itself is kept only as
						// a trailing candidate.
						if (lc.Vocal == 'o') {
							normForm.add(new LayeredChar(lcTmp.Letter, 'o', lcTmp.Phonomod, lcTmp.ShDiac));
							lcLast = new LayeredChar('V', '\0', Phonomodulator.None, lc.ShDiac);
						} else if (lc.Vocal == '\0') {
							if (lc.Phonomod == Phonomodulator.InDot) {
								normForm.add(new LayeredChar(lcTmp.Letter, 'u', lcTmp.Phonomod, lcTmp.ShDiac));
								lcLast = new LayeredChar('V', '\0', Phonomodulator.None, lc.ShDiac);
							} else {
								normForm.add(new LayeredChar(lcTmp.Letter, '@', lcTmp.Phonomod, lcTmp.ShDiac));
								lcLast = new LayeredChar('V', '\0', Phonomodulator.None, lc.ShDiac);
							}
						} else {
							// It may be useful to flag this event
							normForm.add(lcTmp);
							normForm.add(lc);
						}
						lcTmp = null;
						break;
					// A bare 'Y' gives the pending letter the vowel '!' and takes the 'Y''s
					// modifier; a vowelled 'Y' is kept as a full letter.
					case 'Y': // Treat the yod + vowel as if the yod was a regular base letter
						if (lc.Vocal == '\0') {
							normForm.add(new LayeredChar(lcTmp.Letter, '!', lc.Phonomod, lcTmp.ShDiac));
							lcLast = lc;
						} else {
							normForm.add(lcTmp);
							normForm.add(lc);
						}
						lcTmp = null;
						break;
					// A vowelled letter is emitted and clears the pending slot, while a bare one
					// becomes the new pending letter.
					default:
						// Keep the previous letter, with its optional rafe and vowel
						normForm.add(lcTmp);
						if (lc.Vocal == '\0') {
							lcTmp = lc;
						} else {
							normForm.add(lc);
							lcTmp = null;
						}
						break;
					}
				}
				// lcLast is reset at the top of each pass, so only a letter dropped by the final
				// pass is appended here.
				if (lcTmp != null) {
					normForm.add(lcTmp);
				} else if (lcLast != null) {
					normForm.add(lcLast);
				}
				this.IsEmpty = false;
				return;
			}

			if (noVowelsOU) {
				this.normForm = new ArrayList<LayeredChar>();
				for (int i = 0; i < text.length(); i++) {
					// charMap.get is unboxed directly, so every character must be a key of charMap
					// or this throws NullPointerException.
					this.normForm.add(new LayeredChar(HebrewTagHandler.charMap.get(text.charAt(i)).charValue(), '~' ,Phonomodulator.None,new boolean [2]));
				}
				this.IsEmpty = false;
				return;
			}

			this.IsEmpty = true;
		}

		/**
		 * Number of letter batches, not of characters.
		 */
		public int length() {
			return this.letterIndex.size();
		}

		/**
		 * Returns the text from the offset of the letter at that position; for offsets [0, 2, 3],
		 * substring(1) returns Text.substring(2), substring(3) returns "" and substring(4) returns
		 * null.
		 */
		public String substring(int length) {
			if (length < this.letterIndex.size()) {
				int actualLength = this.letterIndex.get(length);
				if (actualLength > this.Text.length()) {
					return null;
				}
				return this.Text.substring(actualLength);
			} else if (length == this.letterIndex.size()) {
				return "";				
			} else {
				return null;
			}
		}

		/**
		 * Compares normalized entries position by position over the argument's length, so a
		 * shorter argument acts as a prefix.
		 */
		public boolean startsWith(LayeredString ls) {
			if (ls.normForm.size() > this.normForm.size()) {
				return false;
			}
			for (int i = 0; i < ls.normForm.size(); i++) {
				if (!ls.normForm.get(i).conformsWith(this.normForm.get(i))) {
					return false;
				}
			}
			return true;
		}

		public String getLetters() {
			StringBuilder sb = new StringBuilder();
			for (int index : this.letterIndex) {
				sb.append(this.Text.charAt(index));
			}
			return sb.toString();
		}

		/**
		 * Rebuilds the letters with apostrophes but without vowel marks; for all but the last two
		 * letters, a letter carrying an 'o', 'u' or '@' vowel is followed by the U+05D5 letter.
		 */
		public String getNormalizedText() {
			StringBuilder sb = new StringBuilder();
			int i;
			// The bound is size minus 2, so with one letter the loop is skipped and only the block
			// below runs; with no letters get(0) throws.
			for (i = 0; i < this.letterIndex.size() - 2; i++) {
				int index = this.letterIndex.get(i);
				sb.append(this.Text.charAt(index));
				Phonomodulator phonomod = this.TextLayers.get(index).Phonomod;
				if (phonomod == Phonomodulator.Apostrophe) {
					sb.append('\'');
				}
				char c = this.TextLayers.get(index).Vocal;
				if ((c == 'o') ||
						(c == 'u') ||
						(c == '@')
						) {
					LayeredChar lc = TextLayers.get(this.letterIndex.get(i));
					char c2 = lc.Letter;
					// A letter that is itself 'V' only gets the extra letter when the letter
					// before it has a vowel.
					if (c2 != 'V') {
						sb.append('\u05d5');
					} else if ((i > 0) && (TextLayers.get(this.letterIndex.get(i-1)).Vocal != '\0')) {
						sb.append('\u05d5');
					}
				}
			}
			// After the loop i indexes the second-to-last letter, or the only letter when there is
			// one, and the last two are appended without vowel handling.
			int index = this.letterIndex.get(i);
			sb.append(this.Text.charAt(index));
			Phonomodulator phonomod = this.TextLayers.get(index).Phonomod;
			if (phonomod == Phonomodulator.Apostrophe) {
				sb.append('\'');
			}
			if (this.letterIndex.size() > 1) {
				index = this.letterIndex.get(i + 1);
				sb.append(this.Text.charAt(index));
				phonomod = this.TextLayers.get(index).Phonomod;
				if (phonomod == Phonomodulator.Apostrophe) {
					sb.append('\'');
				}
			}
			return sb.toString();
		}

		/**
		 * Conforms when both have the same letter count and the same raw characters at each letter
		 * offset, ignoring marks.
		 */
		public boolean conformsWith(String text) {
			LayeredString ls = new LayeredString(text);
			if (this.letterIndex.size() != ls.letterIndex.size()) {
				return false;
			}
			if (!this.getLetters().equals(ls.getLetters())) {
				return false;
			}
			return true;
		}

		/**
		 * Exact text equality wins outright; otherwise each of the lemma's normalized entries must
		 * conform with this string's entry at the same position.
		 */
		public boolean conformsWithLemma(LayeredString lsLemma) {
			if (this.Text.equals(lsLemma.Text)) {
				return true;
			}
			// A longer lemma is accepted only when this text ends in an apostrophe and the lemma's
			// normalized text starts with this text minus that apostrophe.
			if (lsLemma.normForm.size() > this.normForm.size()) {
				if (this.Text.endsWith("'") && lsLemma.getNormalizedText().startsWith(this.Text.substring(0, this.Text.length()-1))) {
					return true;
				}
				return false;
			}
			for (int i = 0; i < lsLemma.normForm.size(); i++) {
				LayeredChar lcThis = this.normForm.get(i);
				LayeredChar lcLemma = lsLemma.normForm.get(i);
				if (!lcThis.conformsWith(lcLemma)) {
					return false;
				}
			}
			return true;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			for (LayeredChar lc : this.TextLayers.values()) {
				sb.append(lc.toString());
			}
			return sb.toString();
		}
	}

	/**
	 * One letter with its vowel code, phonetic modifier and two shin-side flags.
	 */
	public static class LayeredChar {
		public final char Letter;
		public final char Vocal;
		public final boolean [] ShDiac;
		public final Phonomodulator Phonomod;

		/**
		 * Keys list the vowel codes that conformsWith accepts for differing vowels; the arrays
		 * hold the vowels each key may match.
		 */
		private static final Map<Character, char[]> vocalsMap = new HashMap<Character, char[]>();
		static {
			vocalsMap.put('a', 	new char[] {});
			vocalsMap.put('e',  	new char[] {});
			vocalsMap.put('i',  	new char[] {});
			vocalsMap.put(':',	new char[] {});
			vocalsMap.put('~',   	new char[] {});
			vocalsMap.put('!',  	new char[] {});
			vocalsMap.put('o',	new char[] {});
			vocalsMap.put('u',  	new char[] {});
			vocalsMap.put('@', 	new char[] {});
		}

		// A basic Hebrew or a Latin letter
		public LayeredChar(String batch) {
			// The letter passes through charMap when mapped, otherwise the raw character is kept;
			// later marks in the batch overwrite the modifier and vowel, so the last one wins.
			this.Letter = HebrewTagHandler.charMap.containsKey(batch.charAt(0)) ? HebrewTagHandler.charMap.get(batch.charAt(0)) : batch.charAt(0);
			char vocal = '\0';
			Phonomodulator phon = Phonomodulator.None;
			this.ShDiac = new boolean [2];
			// A character that is neither a known mark nor in charMap is skipped.
			for (int i = 1; i < batch.length(); i++) {
				char c = batch.charAt(i);
				switch (c) {
				case '\u05bc':
					phon = Phonomodulator.InDot;
					break;
				case '\'':
					phon = Phonomodulator.Apostrophe;
					break;
				case '\u05bf':
					phon = Phonomodulator.Rafe;
					break;
				case '\u05c1':
					this.ShDiac[0] = true;
					break;
				case '\u05c2':
					this.ShDiac[1] = true;
					break;
				default: 
					if (HebrewTagHandler.charMap.containsKey(c)) {
						vocal = HebrewTagHandler.charMap.get(c);
					}
					break;
				}
			}
			this.Vocal = vocal;
			this.Phonomod = phon;
		}

		// Instantiate the fields of the internal class directly
		public LayeredChar(char letter, char vocal, Phonomodulator phonomod, boolean [] shDiac) {
			this.Letter = letter;
			this.Vocal = vocal;
			this.Phonomod = phonomod;
			this.ShDiac = shDiac;
		}

		/**
		 * Letters must match; vowels are compared only if both are set, and different vowels fail
		 * unless both are keys of vocalsMap and CollectionManager.charArrayContains accepts the
		 * pair.
		 */
		public boolean conformsWith(LayeredChar lc) {
			if (this.Letter != lc.Letter) {
				return false;
			}
			if ((this.Vocal != '\0') && (lc.Vocal != '\0')) {
				if (this.Vocal != lc.Vocal) {
					if (!vocalsMap.containsKey(this.Vocal) || !vocalsMap.containsKey(lc.Vocal)) {
						return false;
					}
					if (!CollectionManager.charArrayContains(vocalsMap.get(this.Vocal), lc.Vocal)) {
						return false;
					}
				}
			}
			// Opposite shin-side flags conflict; a flag on one side and none on the other still
			// conforms.
			if ((this.ShDiac[0] && lc.ShDiac[1]) || (this.ShDiac[1] && lc.ShDiac[0])) {
				return false;
			}
			// No real statistical evaluation is performed for the Rafe and InDot diacritics
			return true;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(this.Letter);
			if (this.Phonomod == Phonomodulator.InDot) {
				sb.append('·');
			} 
			else if (this.Phonomod == Phonomodulator.Apostrophe) {
				sb.append('\'');
			}
			if (this.Vocal != '\0') {
				sb.append(this.Vocal);
			}
			return sb.toString();
		}
	}

	/**
	 * One candidate analysis of a token; only construct is mutable, set by updateConstruct.
	 */
	public static class AnalysisInfo {
		public final String analysisString;
		public final int lemmaId;
		public final String lemmaString;
		public final String lemmaStringVoc;
		public final PartOfSpeechType partOfSpeech;
		public final PartOfSpeechType partOfSpeechExtended;
		public final short attr;
		public final short attrClitic;
		public final short definiteness;
		public final int exPos;
		public final boolean isStopword;
		private final double factor; 
		private boolean construct;
		/**
		 * The packed extended code with every attribute Unspecified, used for analyses that carry
		 * no inflection.
		 */
		public final static int exPosDefault = getExtPos(TenseType.Unspecified, VoiceType.Unspecified, PersonType.Unspecified, NumberType.Unspecified, GenderType.Unspecified);

		/**
		 * lemmaId is fixed at 0 here, and partOfSpeechExtended equals partOfSpeech with no tense
		 * refinement.
		 */
		public AnalysisInfo(String analysisString, String lemmaString, String lemmaStringVoc, PartOfSpeechType partOfSpeech, short attr, short attrSuffix, short definiteness, double factor, int exPos) {
			this.analysisString = analysisString;
			this.lemmaId = 0;
			this.lemmaString = lemmaString;
			this.lemmaStringVoc = lemmaStringVoc;
			this.partOfSpeech = partOfSpeech;
			this.partOfSpeechExtended = partOfSpeech;
			this.attr = attr;
			this.attrClitic = attrSuffix;
			this.definiteness = definiteness;
			this.exPos = exPos;
			this.factor = factor;
			this.isStopword = this.isStopwordAssessment(this.partOfSpeech);
			// clitic attribute 2 marks a construct form
			if (attrSuffix == 2) {
				// Any other clitic attribute leaves construct false until updateConstruct decides.
				this.construct = true;
			} else {
				this.construct = false;
			}
		}

		/**
		 * construct is not assigned here, so it starts false.
		 */
		public AnalysisInfo(String entry, InflectionsInfo inflection, LemmaInfo lemmaInfo, int factorMod) {
			this.analysisString = entry;
			this.lemmaId = inflection.getId();
			this.lemmaString = lemmaInfo.getLemmaName();
			this.lemmaStringVoc = lemmaInfo.getVocalizedName();
			this.partOfSpeech = PartOfSpeechType.getPartOfSpeechType(lemmaInfo.getPartOfSpeach());
			this.attr = inflection.getAttr();
			this.attrClitic = inflection.getAttrClitic();
			// Proper names are definite; nouns and adjectives are definite when the clitic
			// attribute is 2 or above 3, and all else is UNKNOWN.
			if (this.partOfSpeech == PartOfSpeechType.ProperName) {
				this.definiteness = DEFINITE;
			} else if (this.isNominal() || this.isAdjectival()) {
				if ((this.attrClitic == 2) || 
						(this.attrClitic > 3)) {
					this.definiteness = DEFINITE;
				} else {
					this.definiteness = UNKNOWN;
				}
			} else {
				this.definiteness = UNKNOWN;
			}
			this.exPos = inflection.getExtPos();
			// exPos must be set before this call, since the tense is read from it.
			this.partOfSpeechExtended = this.getPartOfSpeechType();
			// factorMod / 10 is integer division, so 25 adds 2 and 9 adds nothing.
			this.factor = inflection.getFrequency() + lemmaInfo.getFrequency() + (factorMod / 10); 
			this.isStopword = this.isStopwordAssessment(this.partOfSpeech);
		} 

		/**
		 * Builds a fallback analysis from the token type with MAXFACTOR as its score and no lemma
		 * id.
		 */
		public AnalysisInfo(TokenInfo token) {
			this.analysisString = token.tokenText;
			this.lemmaId = 0;
			this.lemmaString = token.tokenText;
			this.lemmaStringVoc = "";
			this.attrClitic = 0;
			this.attr = 0;
			this.exPos = exPosDefault;
			this.factor = MAXFACTOR;
			this.construct = false;
			// Start, Punctuation and WhiteSpace tokens count as stop words; only
			// PeriodAbbreviation is definite.
			switch (token.Type) {
			case Start:
				this.partOfSpeech = PartOfSpeechType.Unknown;
				this.definiteness = INDEFINITE;
				this.isStopword = true;
				break;
			case Latin:
				this.partOfSpeech = PartOfSpeechType.Foreign;
				this.definiteness = UNKNOWN;
				this.isStopword = false;
				break;
			case PeriodAbbreviation:
				this.partOfSpeech = PartOfSpeechType.ProperName;
				this.definiteness = DEFINITE;
				this.isStopword = false;
				break;
			case DoubleQuoteInitials:
			case PeriodInitials:
			case Hebrew:
			case HebrewProc:
			case SingleQuoteAbbreviation:
				this.partOfSpeech = PartOfSpeechType.Unknown;
				this.definiteness = INDEFINITE;
				this.isStopword = false;
				break;
			case Number:
				this.partOfSpeech = PartOfSpeechType.Literal;
				this.definiteness = INDEFINITE;
				this.isStopword = false;
				break;
			case Punctuation:
				this.partOfSpeech = PartOfSpeechType.Punctuation;
				this.definiteness = INDEFINITE;
				this.isStopword = true;
				break;
			case WhiteSpace:
				this.partOfSpeech = PartOfSpeechType.Unknown;
				this.definiteness = INDEFINITE;
				this.isStopword = true;
				break;
			case WordSymbol:
				this.partOfSpeech = PartOfSpeechType.Symbol;
				this.definiteness = INDEFINITE;
				this.isStopword = false;
				break;
			case URL:
				this.partOfSpeech = PartOfSpeechType.URL;
				this.definiteness = INDEFINITE;
				this.isStopword = false;
				break;
			default:
				this.partOfSpeech = PartOfSpeechType.Unknown;
				this.definiteness = INDEFINITE;
				this.isStopword = false;
				break;
			}
			this.partOfSpeechExtended = this.partOfSpeech;
		}


		/**
		 * Copies every field, including the current construct state.
		 */
		public AnalysisInfo(AnalysisInfo analysis) {
			this.analysisString = analysis.analysisString;
			this.lemmaId = analysis.lemmaId;
			this.lemmaString = analysis.lemmaString;
			this.lemmaStringVoc = analysis.lemmaStringVoc;
			this.partOfSpeech = analysis.partOfSpeech;
			this.partOfSpeechExtended = analysis.partOfSpeechExtended;
			this.attr = analysis.attr;
			this.attrClitic = analysis.attrClitic;
			this.definiteness = analysis.definiteness;
			this.exPos = analysis.exPos;
			this.factor = analysis.factor;
			this.isStopword = analysis.isStopword;
			this.construct = analysis.isConstruct();
		}

		/**
		 * Verbs and auxiliaries are refined by the tense packed in exPos, for example an
		 * Infinitive tense yields PartOfSpeechType.Infinitive; every other part of speech is
		 * returned unchanged.
		 */
		public PartOfSpeechType getPartOfSpeechType() {
			if ((this.partOfSpeech == PartOfSpeechType.Verb) || (this.partOfSpeech == PartOfSpeechType.Auxiliary)) {
				TenseType tense = InflectionsInfo.getTenseFromExtPos(exPos);
				switch (tense) {
				case Infinitive:
					return PartOfSpeechType.Infinitive;
				case InfinitiveAbsolute:
					return PartOfSpeechType.InfinitiveAbsolute;
				case Participle:
					return PartOfSpeechType.Participle;
				case InfinitiveConstruct:
					return PartOfSpeechType.InfinitiveConstruct;
				default:
					return this.partOfSpeech;
				}
			}
			return this.partOfSpeech;
		}

		/**
		 * WordNumber counts as nominal only when attr is 2.
		 */
		public boolean isNominal() {
			if ((this.partOfSpeech == PartOfSpeechType.Noun) || 
					(this.partOfSpeech == PartOfSpeechType.Prefix) || 
					(this.partOfSpeech == PartOfSpeechType.ProperName) || 
					(this.partOfSpeech == PartOfSpeechType.Title) ||
					(this.partOfSpeech == PartOfSpeechType.Participle)) {
				return true;
			}
			if ((this.partOfSpeech == PartOfSpeechType.WordNumber) && (this.attr == 2)) {
				return true;
			}
			return false;
		}

		public boolean isAdjectival() {
			if ((this.partOfSpeech == PartOfSpeechType.Adjective) || 
					(this.partOfSpeech == PartOfSpeechType.Ordinal)) {
				return true;
			}
			return false;
		}

		public boolean isNounPhrasal() {
			if (this.isNominal() || this.isAdjectival() || 
					(this.partOfSpeech == PartOfSpeechType.Article) ||
					(this.partOfSpeech == PartOfSpeechType.Preposition)){
				return true;
			}
			// For other parts of speech the analysis qualifies when either string is empty, or
			// when both are set and the analysis string is a hyphen.
			if ((!this.lemmaString.isEmpty()) && (!this.analysisString.isEmpty())) {
				if (this.analysisString.equals("-")) {
					return true;
				}
				return false;
			}
			return true;
		}

		/**
		 * Participle and Quantifier are tested on the extended part of speech, so a verb whose
		 * tense is Participle counts.
		 */
		public boolean isGenitival() {
			if ((this.partOfSpeech == PartOfSpeechType.Noun) ||
					(this.partOfSpeech == PartOfSpeechType.Article) ||					
					(this.partOfSpeech == PartOfSpeechType.WordNumber) ||
					(this.partOfSpeech == PartOfSpeechType.Prefix) ||
					(this.partOfSpeech == PartOfSpeechType.ProperName) ||
					(this.partOfSpeech == PartOfSpeechType.Title) ||
					(this.partOfSpeechExtended == PartOfSpeechType.Participle) ||
					(this.partOfSpeechExtended == PartOfSpeechType.Quantifier) ) {
				return true;
			}
			return false;
		}

		/**
		 * Returns false for verbs, auxiliaries, copulas, demonstratives, existentials and personal
		 * forms, and true for all others.
		 */
		public static boolean isNonPersonal(PartOfSpeechType partOfSpeech) {
			if ((partOfSpeech == PartOfSpeechType.Auxiliary) || (partOfSpeech == PartOfSpeechType.Copula) ||
					(partOfSpeech == PartOfSpeechType.Demonstrative) || (partOfSpeech == PartOfSpeechType.Existential) ||
					(partOfSpeech == PartOfSpeechType.Personal) || (partOfSpeech == PartOfSpeechType.Verb)) {
				return false;
			}
			return true;
		}

		/**
		 * True for demonstrative, reflexive, impersonal, interrogative and adverbial pronouns.
		 */
		public static boolean isPrepositionalizedPronoun(PartOfSpeechType partOfSpeech) {
			if ((partOfSpeech == PartOfSpeechType.Demonstrative) || (partOfSpeech == PartOfSpeechType.Reflexive) ||
					(partOfSpeech == PartOfSpeechType.Impersonal) || (partOfSpeech == PartOfSpeechType.Interrogative) ||
					(partOfSpeech == PartOfSpeechType.AdverbialPronoun)) {
				return true;
			}
			return false;
		}

		public boolean isConstruct() {
			return this.construct;
		}

		/**
		 * Can only set construct to true, never clear it; each neighbour examined must have an
		 * analysis.
		 */
		public void updateConstruct(TokenInfo prevToken, TokenInfo nextToken) {
			// Clitic attribute 2 becomes construct as soon as a genitival token follows.
			if (this.attrClitic == 2) {
				if ((nextToken != null) && (nextToken.getAnalysis().isGenitival())) {
					this.construct = true;
				}
			} else if ((this.attrClitic == 3)) {
				if (((this.isNominal()) || (this.isAdjectival())) && (nextToken != null)) {
					PartOfSpeechType prevPartOfSpeech = prevToken.analysis.partOfSpeech;
					PartOfSpeechType nextPartOfSpeech = nextToken.getAnalysis().partOfSpeech;
					// An article is looked through, so the token after it supplies the part of
					// speech tested below.
					if ((nextPartOfSpeech == PartOfSpeechType.Article) && (nextToken.nextToken != null)) {
						nextPartOfSpeech = nextToken.nextToken.getAnalysis().partOfSpeech;
					}
					// Nothing changes after an article or for an already definite analysis.
					if ((prevPartOfSpeech == PartOfSpeechType.Article) || 
							(this.definiteness == DEFINITE)) {
						// We're done
					} else if (this.isPossibleConstruct()) {
						if (nextToken.getAnalysis().isGenitival()) {
							// The one exception: a preposition attached with no space before this
							// token, followed by an adjective, blocks the construct reading.
							if (!((prevPartOfSpeech == PartOfSpeechType.Preposition) && (!prevToken.nextIsSpace) && (nextPartOfSpeech == PartOfSpeechType.Adjective))) {
								this.construct = true;
							}
						}
					}
				}
			}
		}

		/**
		 * Returns the lemma when the part of speech and attributes mark a base form, and START
		 * otherwise.
		 */
		public String getNormForm() {
			// Attribute values 10 and 11 are the ones accepted as base inflections below.
			Short[] basicVals = {(short) 10, (short) 11};
			switch (this.partOfSpeech) {
			case Pronoun:
			case Noun:
			case Adjective:
				if ((this.attrClitic < 10) && (this.attrClitic != 2)) {
					if (CollectionManager.arrayContains(basicVals, this.attr)) {
						return this.lemmaString;
					}
				}
				break;
			case Verb:
			case Auxiliary:
				if ((this.attrClitic < 10) && (this.attr == 311)) {
					if (InflectionsInfo.getTenseFromExtPos(this.exPos) == TenseType.Past) {
						return this.lemmaString;
					}
				}
				break;
			case Adverb:
			case Interjection:
			case Conjunction:
			case Quantifier:
			case Modal:
			case ProperName:
			case DateTime:
			case Title:
			case AdverbialAdjective:
			case AdverbVerb:
			case Modulator:
			case AdverbSentence:
			case AdverbSpatial:
			case AdverbDirective:
			case AdverbTemporal:
			case Qualifier:
			case Prefix:
			case Negation:
			case PrepositionSubClause:
			case Coordinator:
			case Subordinator:
			case Conditional:
			case SubordinatorTemporal:
			case Article:
				return this.lemmaString;
			case Adposition:
			case Existential:
			case Preposition:
				if (this.attrClitic < 10) {
					return this.lemmaString;
				}
				break;
			case Determiner:
			case Personal:
			case Demonstrative:
			case Impersonal:
			case Interrogative:
			case Antecedent:
			case Copula:
			case Ordinal:
			case AdverbialPronoun:
			case WordNumber:
				if (CollectionManager.arrayContains(basicVals, this.attr)) {
					return this.lemmaString;
				}
				break;
			default:
				break;
			}
			// Reached by every case that breaks without returning, for example a Noun whose clitic
			// attribute is 2.
			return START;
		}

		/**
		 * Reads person, number and gender from the packed attr through
		 * HebrewTagLedge.InflectionType.
		 */
		private boolean isPossibleConstruct() {
			short person = HebrewTagLedge.InflectionType.getPerson(this.attr);
			short number = HebrewTagLedge.InflectionType.getNumber(this.attr);
			short gender = HebrewTagLedge.InflectionType.getGender(this.attr);
			// Analyses with a person value below 3 are never construct candidates.
			if (person < 3) {
				return false;
			}
			if (number == 1) {
				if (gender == 1) {
					if (this.analysisString.endsWith("")) {
						if (this.isAdjectival()) {
							return false;
						}
					}
				} else if (gender == 2) {
					if (this.analysisString.endsWith("")) {
						return false;
					}
				}
			} else {
				if (this.analysisString.endsWith("")) {
					return false;
				}
			}
			return true;
		}

		@Override
		public String toString() {
			return this.analysisString + " - " + this.lemmaString;
		}

		/**
		 * True exactly when the part of speech is a key of stopWordsPOSMap.
		 */
		private boolean isStopwordAssessment(PartOfSpeechType POS) {
			if (stopWordsPOSMap.containsKey(POS)) {
				return true;
			}
			return false;
		}

		// Packs the ordinals of the inflection attributes into one int, three bits each
		public static int getExtPos(TenseType tense, VoiceType voice, PersonType person, NumberType number, GenderType gender) {
		    // Each step shifts the running value left by SHIFT and adds the next ordinal, giving
		    // ((((tense, voice), person), number), gender) with gender in the lowest field.
		    final int SHIFT = InflectionsInfo.SHIFT;
            int ret = tense.ordinal();
		    ret = (voice.ordinal() + (ret << SHIFT));
		    ret = (person.ordinal() + (ret << SHIFT));
		    ret = (number.ordinal() + (ret << SHIFT));
		    ret = (gender.ordinal() + (ret << SHIFT));
		    return ret;
		}

	};

	/**
	 * A prefix analysis with lemma id 0, a fixed Order and a Halt flag, used to build proclitic
	 * tokens.
	 */
	public static class Proclitic extends AnalysisInfo {

		public final LayeredString layeredText;
		public final int Order;
		public final boolean Halt;

		public Proclitic(String text, int order, double factor, short definiteness, PartOfSpeechType partOfSpeech) {
			// The LayeredString is built with noVowelsOU set, so each character must be a key of
			// charMap.
			super(text, text, START, partOfSpeech, (short) 0, (short) 0, definiteness, factor, exPosDefault);
			this.layeredText = new LayeredString(text, true);
			this.Order = order;
			this.Halt = false;
		}

		public Proclitic(String text, String textVoc, int order, double factor, short definiteness, PartOfSpeechType partOfSpeech) {
			super(text, text, textVoc, partOfSpeech, (short) 0, (short) 0, definiteness, factor, exPosDefault);
			// This form matches on the vocalized text while the analysis string stays the plain
			// text.
			this.layeredText = new LayeredString(textVoc, true);
			this.Order = order;
			this.Halt = false;
		}

		public Proclitic(String text, int order, double factor, short definiteness, PartOfSpeechType partOfSpeech, boolean halt) {
			super(text, text, START, partOfSpeech, (short) 0, (short) 0, definiteness, factor, exPosDefault);
			this.layeredText = new LayeredString(text, true);
			this.Order = order;
			this.Halt = halt;
		}
	}

}
