package com.ibm.dltj.tagger.feature;

import collections.AllSorts;
import collections.StringManipulations;

import io.InOut;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state is static and shared; every call to init replaces both maps.
 */
public class HebrewWordAffiliation {
	static HashMap<String, HebrewWordType> LangModels; 
	static HashMap<String, HashMap<Character, Integer>> langLetterMaps;
	
	/**
	 * Returns false while <code>LangModels</code> are null 
	 */
	public static boolean isInit() {
		if(LangModels == null)
		{
			return false;
		}
		else{
			return true;
		}
	}
	
	/**Create basic langModels (1 gram and N gram calculated accordance values)
	 * Load from folder of Word &#9; occurrences in that lang
	 * @param folder which contains all lang files
	 */
	public static void init(File folder)
	{
		// LangModels is set before any file is read, so isInit returns true even for an empty
		// folder or failed reads.
		LangModels = new HashMap<String, HebrewWordType>();
		langLetterMaps = new HashMap<String, HashMap<Character,Integer>>();
		// Must match createLangModel(String). Renaming that method or changing its signature
		// throws NoSuchMethodException, which is only printed.
		Class<?>[] parameterTypes = new Class<?>[1];
		Object[] parameters = new Object[1];
		parameterTypes[0] = String.class;
		int[] fileNumLimiter = new int[2];
		fileNumLimiter[0] = -1;
		fileNumLimiter[1] = 0;
		try {
			Method analysisMethod = HebrewWordAffiliation.class.getDeclaredMethod ("createLangModel", parameterTypes);
			InOut.activateMethodForFilesInFolder(folder,analysisMethod,parameters, fileNumLimiter);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}	
	}

	// called by reflection from init
	@SuppressWarnings("unused")
	static void createLangModel(String inFile)
	{
		String fileName = StringManipulations.getFileName(inFile);
		List<String> lineList = InOut.readLines(inFile);
		HebrewWordType wordType = new HebrewWordType(fileName,lineList);
		// Models are keyed by file name, so of two files with the same name only the later one is
		// kept.
		LangModels.put(fileName, wordType);
	}

	/**
	 * Sort accordance values of each LangModel for <code>word</code> 
	 * @param word to analyze 
	 * @return Lang &#9; accordanceValue List (largest first)
	 */
public static List<Map.Entry<String,Integer>> predictWordLang(String word)
{
	String stanWord = HebrewWordType.standardize(word);
	HashMap<String, Integer> langMap = new HashMap<String, Integer>();
	// Requires init. A one-character word skips the models and always gives "he" with 10. An empty
	// word reaches getAccordanceValue and throws.
	if(stanWord.length() != 1)
	{
		for(String lang : LangModels.keySet())
		{
			int accordanceValue = LangModels.get(lang).getAccordanceValue(stanWord);
			langMap.put(lang, accordanceValue);
		}
	}
	else{
		langMap.put("he", 10);
	}
	List<Map.Entry<String,Integer>> sortedLangs = AllSorts.valueSortMap2List(langMap, true);
	return sortedLangs;
}
}
