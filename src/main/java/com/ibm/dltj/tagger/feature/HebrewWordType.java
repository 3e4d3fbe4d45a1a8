package com.ibm.dltj.tagger.feature;

import collections.CollectionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A per-language letter and bigram model built from word count lines and scored with ints.
 */
public class HebrewWordType
{
	public final String Affiliation;
	// penalty for unseen letters and n-grams
	public final int modInflate;
	// divisor for the letter and n-gram weights
	public final int modDeflate;
	public final HashMap<Character, Integer> LetterMap;
	public final HashMap<String, Integer> NgramMap;  //bigrams
	public final HashMap<Character, Integer> FirstLetterMap;
	public final HashMap<Character, Integer> LastLetterMap;
	public final HashMap<String, Integer> LastLettersMap;

	/**Create a lang features grouping, used by HebrewWordAffiliation.init()
	 * @param affiliation lang
	 * @param lineList of Word TAB Occurrences, default "(basic) <code>word</code> TAB <code>occurrence</code>" 
	 */
	public HebrewWordType(String affiliation, List<String> lineList)
	{
		this.Affiliation = affiliation;
		this.LetterMap = new HashMap<Character, Integer>(55);  //1 gram
		this.NgramMap = new HashMap<String, Integer>();  //bigrams
		this.FirstLetterMap = new HashMap<Character, Integer>(40);
		this.LastLetterMap = new HashMap<Character, Integer>(40);
		this.LastLettersMap = new HashMap<String, Integer>();  
		// For 100 lines, modInflate = (int)158.49 + 50 = 208 and modDeflate = (int)15.85 = 15. An
		// empty list gives 0 for modDeflate, but then no division by it happens.
		this.modInflate = (int)Math.pow(lineList.size(),1.1)+50;
		this.modDeflate = (int)Math.pow(lineList.size(),.6);

		HashMap<Character, Integer> letterFrequencies = new HashMap<Character, Integer>(40);
		HashMap<String, Integer> nGramFrequencies = new HashMap<String, Integer>(lineList.size());  //bigrams
		HashMap<String, Integer> LastLettersFrequencies = new HashMap<String, Integer>(lineList.size());  //lastletters
		int sumAll = 0;
		for(int i = 0; i < lineList.size(); i++)  //go through every line and add up whatever needed
		{
			// Each line needs a tab and an int count, otherwise it throws. An empty word fails at
			// charAt(0).
			String[] elements = lineList.get(i).split("\t");
			String word = standardize(elements[0]);
			int count = Integer.parseInt(elements[1]);
			char c = word.charAt(0);
			// A count of 1000 gives 70 and a count of 0 gives 50, so every word weighs at least
			// 50.
			int val = count/50+50;    //damp the raw count
			CollectionManager.addValueToMap(FirstLetterMap, c, val/modDeflate);
			CollectionManager.addValueToMap(letterFrequencies, c, val/2);
			StringBuilder sb = new StringBuilder(2);
			sb.append(c);
			String Ngram = null;
			// The first letter adds 2*val to sumAll, each middle letter adds val, and the last
			// letter adds nothing.
			sumAll += 2*val;
			int j;
			// sb always holds the previous letter before the append, so Ngram is the bigram ending
			// at position j.
			for(j = 1; j < word.length()-1; j++) //fill letter and bigram frequencies
			{
				c = word.charAt(j);
				sb.append(c);
				Ngram = sb.toString();
				// Lines after the 50th lose 50, e.g. val 70 adds 20. val is never below 50, so
				// this term stays at or above 0.
				CollectionManager.addValueToMap(letterFrequencies, c,val-Math.min(i, 50));
				CollectionManager.addValueToMap(nGramFrequencies, Ngram, val/modDeflate);
				sb.deleteCharAt(0);
				sumAll += val;
			}
			if(j < word.length()){ //a one-letter word has no last letter beside its first
				c = word.charAt(j);
				sb.append(c);
				Ngram = sb.toString();
				CollectionManager.addValueToMap(letterFrequencies, c,val/2);
				CollectionManager.addValueToMap(LastLetterMap, c, val/modDeflate);
				CollectionManager.addValueToMap(nGramFrequencies, Ngram, val/modDeflate);
				// Endings weigh three times a plain bigram.
				CollectionManager.addValueToMap(LastLettersFrequencies, Ngram, 3*val/modDeflate);
			}
		}		
		
		// Score = share of sumAll times 150 plus floor of ln(frequency). For 500 of 10000 this is
		// 7 + 6 = 13. Unseen letters get -modInflate.
		for(char c : HebrewTagHandler.charMap.keySet()) //which letter is most common based on counts of words that contain it
		{
			if(letterFrequencies.containsKey(c)){
				int percentage = (letterFrequencies.get(c))*150/(sumAll);
				LetterMap.put(c, percentage+(int)Math.log(letterFrequencies.get(c)));
			}
			else{
				LetterMap.put(c,-modInflate);
			}
		}
		for(char c : HebrewTagHandler.VolatileLetters)
		{
			// Scores the character each volatile letter maps to, the form standardize writes.
			c = HebrewTagHandler.charMap.get(c);
			if(letterFrequencies.containsKey(c)){
				int percentage = (letterFrequencies.get(c))*150/(sumAll);
				LetterMap.put(c, percentage+(int)Math.log(letterFrequencies.get(c)));
			}
			else{
				LetterMap.put(c,-modInflate);
			}
		}
		// Quote and apostrophe always get a LetterMap entry, even with no occurrences.
		if(letterFrequencies.containsKey('"')){
			int percentage = (letterFrequencies.get('"'))*150/(sumAll);
			LetterMap.put('"', percentage+(int)Math.log(letterFrequencies.get('"')));
		}
		else{
			LetterMap.put('"',-modInflate);
		}
		if(letterFrequencies.containsKey('\'')){
			int percentage = (letterFrequencies.get('\''))*150/(sumAll);
			LetterMap.put('\'', percentage+(int)Math.log(letterFrequencies.get('\'')));
		}
		else{
			LetterMap.put('\'',-modInflate);
		}
		for(Map.Entry<String, Integer> entry : nGramFrequencies.entrySet())
		{
			NgramMap.put(entry.getKey(), entry.getValue());
		}
		for(Map.Entry<String, Integer> entry : LastLettersFrequencies.entrySet())
		{
			LastLettersMap.put(entry.getKey(), entry.getValue());
		}
	}

	/**Calculate accordance value with that lang's predictPattern
	 * @param word to analyze
	 * @return accordance comparison value of <code>word</code> to lang
	 */
	public int getAccordanceValue(String word)
	{
		// word must be non-empty and should already be standardized, as the maps were built from
		// standardized words.
		char c = word.charAt(0);
		int letterSum = LetterMap.containsKey(c) ? LetterMap.get(c) : 0; //sum grades by letters & their locations in the word based on known probabilities...
		if(FirstLetterMap.containsKey(c))   //if the word opens with this char then give this letter bonus grade
		{
			letterSum += FirstLetterMap.get(c);
		}
		int nGramSum = 0;
		StringBuilder sb = new StringBuilder(2);
		sb.append(c);
		String nGram = null;
		int j;
		for(j = 1; j < word.length()-1; j++)
		{
			c = word.charAt(j);
			sb.append(c);
			nGram = sb.toString();
			letterSum += LetterMap.containsKey(c) ? LetterMap.get(c) : 0;
			if(NgramMap.containsKey(nGram)){
				nGramSum += NgramMap.get(nGram);
			}
			else{
				// Each unseen bigram costs modInflate.
				nGramSum -= modInflate;
			}
			sb.deleteCharAt(0);
		}
		if(j < word.length()){ //a one-letter word has no last letter beside its first
			c = word.charAt(j);
			sb.append(c);
			nGram = sb.toString();
			if(LetterMap.containsKey(c)){
				letterSum += LetterMap.get(c);
			}
			if(LastLetterMap.containsKey(c)){
				letterSum += LastLetterMap.get(c);
			}
			else{
				// An unseen final letter is charged to nGramSum, not letterSum.
				nGramSum -= modInflate;
			}
			
			if(LastLettersMap.containsKey(nGram)){
			nGramSum += LastLettersMap.get(nGram);
			}
			else
			{
				if(NgramMap.containsKey(nGram)){
					// The penalty grows with word length (j = length - 1). With modInflate 208 and
					// five letters, j is 4, giving 416 for a known bigram and 832 otherwise.
					nGramSum -= modInflate*j/2;
				}
				else{
					nGramSum -= modInflate*j;
				}
			}
		}
			// Each sum is divided separately, truncating toward zero, so -25 becomes -2.
			letterSum /= 10;
			nGramSum /= 10;
		return (nGramSum + letterSum);
	}

	/**Replace a volatile letter followed by an apostrophe
	 * with the single character it maps to in <code>HebrewTagHandler.charMap</code>
	 * @param word unstandard word
	 * @return "standard" string
	 */
	public static String standardize(String word)
	{
		// A volatile letter followed by an apostrophe becomes its mapped character, and j++ drops
		// the apostrophe. An empty word returns an empty string.
		StringBuilder sb = new StringBuilder(word.length()+1);
		int j;
		for(j=0;j<word.length()-1;j++){
			char c = word.charAt(j);
			if(word.charAt(j+1) == '\'' && CollectionManager.charArrayContains(HebrewTagHandler.VolatileLetters, c))
			{
				sb.append(HebrewTagHandler.charMap.get(c));
				j++;
			}
			else{
				sb.append(c);
			}
		}
		// Appends the last character unless it was consumed as the apostrophe of a pair.
		if(j<word.length()){
			sb.append(word.charAt(j));
		}
		return sb.toString();
	}
}
