package com.ibm.dltj.tagger.feature;

import com.ibm.dltj.tagger.feature.HebrewTagHandler.PartOfSpeechType;
import com.ibm.dltj.tagger.impl.InflectionTableHe.InflectionsInfo;
import com.ibm.dltj.tagger.impl.InflectionTableHe.InflectionsInfo.GenderType;
import com.ibm.dltj.tagger.impl.InflectionTableHe.InflectionsInfo.NumberType;
import com.ibm.dltj.tagger.impl.InflectionTableHe.InflectionsInfo.PersonType;
import com.ibm.dltj.tagger.impl.InflectionTableHe.InflectionsInfo.TenseType;
import com.ibm.dltj.tagger.impl.InflectionTableHe.InflectionsInfo.VoiceType;
import com.ibm.dltj.tagger.impl.LemmaTableHe;
import com.ibm.dltj.tagger.impl.LemmaTableHe.LemmaInfo;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe.TokenInfo;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Ledge data for the Hebrew tagger.
 */
public class HebrewTagLedge
{

	public final static LemmaTableHe lemmaTableHe = new LemmaTableHe();

	/**
	 * Exact-spelling lookup. Several spellings can map to one letter, and a spelling not listed
	 * finds nothing.
	 */
	public static final Map<String, Character> LatinLetterWords;

	static
	{
		LatinLetterWords = new HashMap<String, Character>();
		LatinLetterWords.put("איי", '@');
		LatinLetterWords.put("בי", 'B');
		LatinLetterWords.put("סי", 'C');
		LatinLetterWords.put("די", 'D');
		LatinLetterWords.put("אי", 'E');
		LatinLetterWords.put("אף", 'F');
		LatinLetterWords.put("ג'י", 'G');
		LatinLetterWords.put("אייץ'", 'H');
		LatinLetterWords.put("ג'יי", 'J');
		LatinLetterWords.put("קיי", 'K');
		LatinLetterWords.put("אל", 'L');
		LatinLetterWords.put("אמ", 'M');
		LatinLetterWords.put("אם", 'M');
		LatinLetterWords.put("אנ", 'N');
		LatinLetterWords.put("אן", 'N');
		LatinLetterWords.put("או", 'O');
		LatinLetterWords.put("פי", 'P');
		LatinLetterWords.put("קיו", 'Q');
		LatinLetterWords.put("אר", 'R');
		LatinLetterWords.put("אס", 'S');
		LatinLetterWords.put("טי", 'T');
		LatinLetterWords.put("יו", 'U');
		LatinLetterWords.put("וי", 'V');
		LatinLetterWords.put("דבליו", 'W');
		LatinLetterWords.put("אקס", 'X');
		LatinLetterWords.put("ויי", 'Y');
		LatinLetterWords.put("וויי", 'Y');
		LatinLetterWords.put("וואי", 'Y');
		LatinLetterWords.put("זי", 'Z');
		LatinLetterWords.put("זד", 'Z');    // zed
	}

	static final Map<Character, Character> FinalFormLetters;

	static
	{
		// Maps each of the five letters that have a word-final form to that form. It is used to
		// rewrite the last letter of a guessed lemma.
		FinalFormLetters = new HashMap<Character, Character>(5);
		FinalFormLetters.put('כ', 'ך');
		FinalFormLetters.put('מ', 'ם');
		FinalFormLetters.put('נ', 'ן');
		FinalFormLetters.put('פ', 'ף');
		FinalFormLetters.put('צ', 'ץ');
	}

	/**
	 * Come up with some lemma ideas for a token we did not recognize,
	 * based on the suffixes we know.
	 */
	public static List<AbstractMap.SimpleEntry<LemmaInfo, InflectionsInfo>> suggestAnalyses(TokenInfo token)
	{
		List<AbstractMap.SimpleEntry<LemmaInfo, InflectionsInfo>> suggestions = new ArrayList<AbstractMap.SimpleEntry<LemmaInfo, InflectionsInfo>>();

		String tokenText = token.tokenText;
		// When layered text is present its normalized form is used, so suffixes are matched on the
		// normalized text.
		if (token.layeredText != null)
		{
			tokenText = token.layeredText.getNormalizedText();
		}

		// see if we have a suffix we recognize
		HashMap<String, List<GrammaticalFeatures>> suffixesMatches = new LinkedHashMap<String, List<GrammaticalFeatures>>(3);
		// save at most 3 characters at end of token - longest suffix we currently know, must leave at least 3 characters to be lemma
		int textLength = tokenText.length();
		StringBuilder sb = new StringBuilder(3);
		// Tries suffixes of 1 to 3 characters while leaving at least 3 for the lemma. A
		// 5-character token tries only suffix lengths 1 and 2, and a token of 3 or fewer
		// characters yields an empty list. Insertion order keeps the shortest suffix first.
		while (textLength > 3 && sb.length() < 3)
		{
			sb.insert(0, tokenText.charAt(--textLength));
			String key = sb.toString();
			if (suffixes.containsKey(key))
			{
				// Keyed by candidate lemma, which differs for each suffix length, so no match
				// overwrites another.
				suffixesMatches.put(tokenText.substring(0, textLength), suffixes.get(key));
			}
		}

		// create guesses for the appropriate part of speech
		if (suffixesMatches.size() > 0) // the suffixes are not unique, so there can be several hits
		{
			// factor (multiple) of difference between possible interpretations
			int factor = (int) Math.pow(2.0, suffixesMatches.size());
			for (Map.Entry<String, List<GrammaticalFeatures>> entry : suffixesMatches.entrySet())
			{
				// With n matches, the first entry (shortest suffix, longest lemma) gets 2^(n-1)
				// and the last gets 1; for three matches the factors are 4, 2, 1. The halving
				// happens before any skip below, so a skipped entry still uses up its factor.
				factor /= 2; // factor of 2 for each successively shorter pattern
				StringBuilder sbLemma = new StringBuilder(entry.getKey());
				int iLast = sbLemma.length() - 1;
				// if the candidate lemma ends with a geresh, drop it for computing final letter;
				// if the lemma ends with vav but the preceding letter is not vav, skip it
				if ('\'' == sbLemma.charAt(iLast))
				{
					// Final-form conversion then applies to the letter before the geresh, and the
					// geresh stays in the lemma.
					iLast--;
				}
				else if ((sbLemma.charAt(iLast) == 'ו') && (sbLemma.charAt(iLast - 1) != 'ו'))
				{
					// Skips every analysis for this lemma. iLast - 1 is at least 1 because the
					// lemma keeps 3 or more characters.
					continue;
				}
				// Taken before the final-form change, so variants that append a letter keep the
				// medial form of the old last letter.
				String rawLemmaString = sbLemma.toString();

				if (FinalFormLetters.containsKey(sbLemma.charAt(iLast)))
					sbLemma.setCharAt(iLast, FinalFormLetters.get(sbLemma.charAt(iLast)));

				List<GrammaticalFeatures> gfList = entry.getValue();
				for (GrammaticalFeatures gf : gfList)
				{
					// Checked against the candidate lemma before final-form conversion, not
					// against the whole token.
					if (!patternMatch(entry.getKey(), gf))
						continue;

					GrammaticalFeatures gfWord = new GrammaticalFeatures(gf, factor);
					HebrewTagHandler.PartOfSpeechType pos = gf.PartOfSpeech;
					LemmaInfo lemma = lemmaTableHe.new LemmaInfo(sbLemma.toString(), "",  (byte) pos.getValue(), gfWord.getRawFrequency());
					suggestions.add(new AbstractMap.SimpleEntry<LemmaInfo, InflectionsInfo>(lemma, gfWord));

					// variants
					if (pos == HebrewTagHandler.PartOfSpeechType.Adjective)
					{
						LemmaInfo lemmaAdj = lemmaTableHe.new LemmaInfo(rawLemmaString + 'י', "",  (byte) pos.getValue(), gfWord.getRawFrequency()*2);
						suggestions.add(new AbstractMap.SimpleEntry<LemmaInfo, InflectionsInfo>(lemmaAdj, gfWord));
					}
					else if (pos == HebrewTagHandler.PartOfSpeechType.Noun && gf.getGender() == 2 && gf.getNumber() == 3)
					{
						// a feminine plural noun may have a lemma ending in he
						LemmaInfo lemmaFem = lemmaTableHe.new LemmaInfo(rawLemmaString + 'ה', "",  (byte) pos.getValue(), gfWord.getRawFrequency()*50);
						suggestions.add(new AbstractMap.SimpleEntry<LemmaInfo, InflectionsInfo>(lemmaFem, gfWord));
					}
				}
			}
		}

		return suggestions;
	}

	private static boolean patternMatch(String tokenText, GrammaticalFeatures gf)
	{
		boolean match = true;
		switch (gf.PartOfSpeech)
		{
			case Verb:
				// A verb lemma longer than 4 characters is kept only if it starts with ה or נ.
				// Every other part of speech always matches.
				if ((tokenText.length() > 4) && (tokenText.charAt(0) != 'ה') && (tokenText.charAt(0) != 'נ'))
				{
					match = false;
				}
				break;
		}
		return match;
	}

	static final GrammaticalFeatures DefaultGrammaticalFeatures;
	static
	{
		PartOfSpeechType partOfSpeech = PartOfSpeechType.Noun;
		TenseType tense = TenseType.Unspecified;
		VoiceType voice = VoiceType.Unspecified;
		PersonType person = PersonType.Third;
		NumberType number = NumberType.Singular;
		GenderType gender = GenderType.Unspecified;
		InflectionType attr = getInflectionType(person, number, gender);
		// we accept zero clitics, so clitic is no inflection
		InflectionType attrClitic = InflectionType.unspecified;
		DefaultGrammaticalFeatures = new GrammaticalFeatures(partOfSpeech, HebrewTagLedge.DEFAULTFREQUENCY, attr, attrClitic, tense, voice);
	}

	/**
	 * Must stay a compile-time constant. The DefaultGrammaticalFeatures block above runs first,
	 * and only constant inlining gives it 10 there instead of 0.
	 */
	static final int DEFAULTFREQUENCY = 10;

	private static InflectionType getInflectionType(PersonType person, NumberType number, GenderType gender)
	{
		// Relies on the ordinals of PersonType, NumberType and GenderType equalling their digit
		// codes. With ordinals 3, 1 and 0 the default gives 310, which is _3_singular. A sum with
		// no matching constant returns null.
		short inflectionValue = (short)(person.ordinal()*100 + number.ordinal()*10 + gender.ordinal());
		InflectionType inflection = InflectionType.getInflectionType(inflectionValue);
		return inflection;
	}

	// numerical encoding of person, number and gender, one decimal digit each
	public enum InflectionType
	{
		// generic values
		unspecified(0),
		absolute(1),
		construct(2),
		absoluteORconstruct(3),
		singular(10),
		singular_masculine(11),
		singular_feminine(12),
		dual(20),
		dual_masculine(21),
		dual_feminine(22),
		plural(30),
		plural_masculine(31),
		plural_feminine(32),
		singularORplural_masculine(41),
		singularORplural_feminine(42),
		dualORplural_masculine(51),
		dualORplural_feminine(52),
		// specified person, gender, number
		_1_singular(110),
		_1_singular_masculine(111),
		_1_singular_feminine(112),
		_1_plural(130),
		_2_singular(210),
		_2_singular_masculine(211),
		_2_singular_feminine(212),
		_2_plural(230),
		_2_plural_masculine(231),
		_2_plural_feminine(232),
		_3_singular(310),
		_3_singular_masculine(311),
		_3_singular_feminine(312),
		_3_dual_masculine(321),
		_3_dual_feminine(322),
		_3_plural(330),
		_3_plural_masculine(331),
		_3_plural_feminine(332),
		_3_singularplural(340),
		_3_singularORplural_masculine(341),
		_3_singularORplural_feminine(342),
		_3_dualORplural_masculine(351),
		_3_dualORplural_feminine(352);

		/* the value of the person, gender and number inflection.  The first digit represents person:<br>
		unknown or not specified = 0<br>
		third = 3<br>
		The second digit represents number:<br>
		unknown or not specified = 0<br>
		singular = 1<br>
		plural = 3<br>
		dual = 2<br>
		singular or plural = 4<br>
		plural or dual = 5<br>
		The third digit represents gender:<br>
		unknown or not specified = 0<br>
		masculine = 1<br>
		feminine = 2<br>
		 */
		private final short value;			// storage

		InflectionType(int value)
		{
			this.value = (short) value;
		}

		public short getValue()
		{
			return this.value;
		}

		// for converting value back to enumerated type
		private static Map<Short, InflectionType> intMap;
		// for converting value to 3 separate attributes
		private static Map<Short, Short[]> digitMap;

		static
		{
			intMap = new HashMap<Short,InflectionType>();
			digitMap = new HashMap<Short,Short[]>();
			for (InflectionType type : InflectionType.values())
			{
				intMap.put(type.getValue(), type);
				// Person defaults to 3, so a value with no person digit decodes as third person.
				// Values below 10 (unspecified, absolute, construct, absoluteORconstruct) keep all
				// of {3, 0, 0}. For example, 31 gives {3, 3, 1} and 110 gives {1, 1, 0}.
				Short[] digits = {3, 0, 0};
				short temp = type.getValue();
				if (temp > 9)
				{
					int digitIndex = 2;
					do
					{
						digits[digitIndex] = (short)(temp % 10);
						temp /= 10;
						digitIndex--;
					} while (temp > 0);
				}
				digitMap.put(type.getValue(), digits);
			}
		}

		public static InflectionType getInflectionType(short value)
		{
			return intMap.get(value);
		}

		// convert value to a sequence of digits
		public static Short[] getDigits(short value)
		{
			// Returns the stored array itself, so writing into it changes every later lookup of
			// that value.
			return digitMap.get(value);
		}

		// get the person digit: 1=1st, 2=2nd, 3=3rd (also when no person is encoded)
		public static short getPerson(short value)
		{
			// value must be one of the InflectionType codes. Any other value makes the lookup
			// null, and the next line throws NullPointerException; getNumber, getGender and
			// checkAgreement behave the same.
			Short[] digits = digitMap.get(value);
			return digits[0];
		}

		// get a number specified, if any
		// 0=unspecified, 1 = singular, 2=dual, 3=plural
		//  4=singular or plural, 5=dual or plural
		public static short getNumber(short value)
		{
			Short[] digits = digitMap.get(value);
			return digits[1];
		}

		public static short getGender(short value)
		{
			Short[] digits = digitMap.get(value);
			return digits[2];
		}


		/**
		 * Returns false if the two values conflict in person, number or gender; an unspecified (0)
		 * digit agrees with anything. A number of 4 (singular or plural) in value1 agrees with any
		 * number, 5 (dual or plural) agrees with dual or plural.
		 */
		public static boolean checkAgreement(short value1, short value2)
		{
			Short[] digits1 = digitMap.get(value1);
			Short[] digits2 = digitMap.get(value2);

			// Every code decodes to person 1, 2 or 3, so this test passes only when both persons
			// are equal. 30 against 130 fails on 3 against 1.
			if ((digits1[0].shortValue() != 0) && (digits2[0].shortValue() != 0) && (digits1[0].shortValue() != digits2[0].shortValue()))
				return false;
			// Only value1 may carry the 4 or 5 wildcard, so the test is not symmetric: 41 against
			// 311 agrees, while 311 against 341 does not.
			if ((digits1[1].shortValue() != 0) && (digits2[1].shortValue() != 0) && (digits1[1].shortValue() != digits2[1].shortValue())
					&& (digits1[1].shortValue() != 4)
					&& ((digits1[1].shortValue() != 5) || ((digits2[1].shortValue() != 2) && (digits2[1].shortValue() != 3))))
				return false;
			if ((digits1[2].shortValue() != 0) && (digits2[2].shortValue() != 0) && (digits1[2].shortValue() != digits2[2].shortValue()))
				return false;
			return true;
		}
	}

	/**
	 * Known suffixes with the grammatical features they suggest.
	 */
	static final Map<String, List<GrammaticalFeatures>> suffixes;

	static
	{
		// Keys longer than 3 characters would never be looked up, since suggestAnalyses builds
		// keys of at most 3. List order within a key sets the order of suggestions for that
		// suffix.
		suffixes = new HashMap<String, List<GrammaticalFeatures>>();

		String suffix = "תי";
		suffixes.put(suffix, new ArrayList<GrammaticalFeatures>());
		suffixes.get(suffix).add(new GrammaticalFeatures(PartOfSpeechType.Verb, 30, InflectionType._1_singular, InflectionType.unspecified, TenseType.Past, VoiceType.Active));

		suffix = "ת";
		suffixes.put(suffix, new ArrayList<GrammaticalFeatures>());
		suffixes.get(suffix).add(new GrammaticalFeatures(PartOfSpeechType.Noun, 70, InflectionType._3_singular_feminine, InflectionType.unspecified, TenseType.Unspecified, VoiceType.Active));
		suffixes.get(suffix).add(new GrammaticalFeatures(PartOfSpeechType.Adjective, 20, InflectionType._3_singular_feminine, InflectionType.unspecified, TenseType.Unspecified, VoiceType.Active));
		suffixes.get(suffix).add(new GrammaticalFeatures(PartOfSpeechType.Verb, 10, InflectionType._2_singular, InflectionType.unspecified, TenseType.Past, VoiceType.Active));

		suffix = "ה";
		suffixes.put(suffix, new ArrayList<GrammaticalFeatures>());
		suffixes.get(suffix).add(new GrammaticalFeatures(PartOfSpeechType.Noun, 90, InflectionType._3_singular_feminine, InflectionType.unspecified, TenseType.Unspecified, VoiceType.Active));
		suffixes.get(suffix).add(new GrammaticalFeatures(PartOfSpeechType.Verb, 10, InflectionType._3_singular_feminine, InflectionType.unspecified, TenseType.Past, VoiceType.Active));

		suffix = "נו";
		suffixes.put(suffix, new ArrayList<GrammaticalFeatures>());
		suffixes.get(suffix).add(new GrammaticalFeatures(PartOfSpeechType.Verb, 50, InflectionType._1_plural, InflectionType.unspecified, TenseType.Past, VoiceType.Active));

		suffix = "תם";
		suffixes.put(suffix, new ArrayList<GrammaticalFeatures>());
		suffixes.get(suffix).add(new GrammaticalFeatures(PartOfSpeechType.Verb, 50, InflectionType._2_plural, InflectionType.unspecified, TenseType.Past, VoiceType.Active));

		suffix = "תן";
		suffixes.put(suffix, new ArrayList<GrammaticalFeatures>());
		suffixes.get(suffix).add(new GrammaticalFeatures(PartOfSpeechType.Verb, 50, InflectionType._2_plural_feminine, InflectionType.unspecified, TenseType.Past, VoiceType.Active));

		suffix = "ו";
		suffixes.put(suffix, new ArrayList<GrammaticalFeatures>());
		suffixes.get(suffix).add(new GrammaticalFeatures(PartOfSpeechType.Verb, 10, InflectionType._3_plural, InflectionType.unspecified, TenseType.Past, VoiceType.Active));

		suffix = "י";
		suffixes.put(suffix, new ArrayList<GrammaticalFeatures>());
		suffixes.get(suffix).add(new GrammaticalFeatures(PartOfSpeechType.Adjective, 5, InflectionType._3_singular_masculine, InflectionType.unspecified, TenseType.Unspecified, VoiceType.Active));
		suffixes.get(suffix).add(new GrammaticalFeatures(PartOfSpeechType.Noun, 5, InflectionType._3_plural_masculine, InflectionType.unspecified, TenseType.Unspecified, VoiceType.Active));

		suffix = "יים";
		suffixes.put(suffix, new ArrayList<GrammaticalFeatures>());
		suffixes.get(suffix).add(new GrammaticalFeatures(PartOfSpeechType.Adjective, 70, InflectionType._3_plural, InflectionType.unspecified, TenseType.Unspecified, VoiceType.Active));

		suffix = "ים";
		suffixes.put(suffix, new ArrayList<GrammaticalFeatures>());
		suffixes.get(suffix).add(new GrammaticalFeatures(PartOfSpeechType.Noun, 50, InflectionType._3_plural_masculine, InflectionType.unspecified, TenseType.Unspecified, VoiceType.Active));

		suffix = "ית";
		suffixes.put(suffix, new ArrayList<GrammaticalFeatures>());
		suffixes.get(suffix).add(new GrammaticalFeatures(PartOfSpeechType.Adjective, 70, InflectionType._3_singular_feminine, InflectionType.unspecified, TenseType.Unspecified, VoiceType.Active));
		suffixes.get(suffix).add(new GrammaticalFeatures(PartOfSpeechType.Noun, 30, InflectionType._3_singular_feminine, InflectionType.unspecified, TenseType.Unspecified, VoiceType.Active));

		suffix = "יות";
		suffixes.put(suffix, new ArrayList<GrammaticalFeatures>());
		suffixes.get(suffix).add(new GrammaticalFeatures(PartOfSpeechType.Adjective, 50, InflectionType._3_plural_feminine, InflectionType.unspecified, TenseType.Unspecified, VoiceType.Active));

		suffix = "ות";
		suffixes.put(suffix, new ArrayList<GrammaticalFeatures>());
		suffixes.get(suffix).add(new GrammaticalFeatures(PartOfSpeechType.Noun, 60, InflectionType._3_plural_feminine, InflectionType.unspecified, TenseType.Unspecified, VoiceType.Active));
		suffixes.get(suffix).add(new GrammaticalFeatures(PartOfSpeechType.Noun, 40, InflectionType._3_singular_feminine, InflectionType.unspecified, TenseType.Past, VoiceType.Active));

	}
}
