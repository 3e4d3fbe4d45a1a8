/*
 * Builds one letter-statistics model per file in a language-model folder and uses the models to
 * rank candidate languages for each word in an unknown-words file. main invokes createLangModel
 * reflectively for every file, and each call stores a HebrewWordType under the file's name in
 * LangModels. predictLang then scores each standardized word against every stored model and writes
 * the two highest-scoring model names under the word. Models must be loaded before prediction,
 * because predictWordLang consults only what LangModels holds at that moment.
 */
package bdl.test;

import collections.AllSorts;
import collections.StringManipulations;

import com.ibm.dltj.tagger.feature.HebrewWordType;

import io.InOut;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

public class WordLetterAnalysis {

	
	static String inFolder;
	static String outFolder;
	
	/**
	 * Keyed by the name StringManipulations.getFileName gives each model file, so a later file
	 * with the same name replaces the earlier model.
	 */
	static HashMap<String, HebrewWordType> LangModels;
	
	static HashMap<String, HashMap<Character,Integer>> langLetterMaps;
	
	
	public static void main(String[] args) {
		
	//	**********************Initiations**********************
		if (args.length == 0){
			System.out.println("Parameters: <language-model folder> [<output folder>] [<unknown-words file>]");
			return;
		}
		WordLetterAnalysis.inFolder = args[0];
		File folder = new File(WordLetterAnalysis.inFolder);	
	
		// Output defaults to the model folder.
		WordLetterAnalysis.outFolder = args.length>1?args[1]:WordLetterAnalysis.inFolder;
		
		
		LangModels = new HashMap<String,HebrewWordType>();
		langLetterMaps = new HashMap<String, HashMap<Character,Integer>>();
		
		Class parameterTypes[] = new Class[1];
		Object[] parameters = new Object[1];

		
		// The single String type must match createLangModel, and getMethod finds only public
		// methods, so that method must stay public static. A failed lookup is only printed, and
		// prediction then runs with no models.
		parameterTypes[0] = String.class;
		
		
		int [] fileNumLimiter = {-1,0};
		//***********************Analyze languages models******************************
		
				
		try {
			Method analysisMethod = WordLetterAnalysis.class.getMethod("createLangModel", parameterTypes);
			InOut.activateMethodForFilesInFolder(folder, analysisMethod, parameters, fileNumLimiter);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
			
			
	//**************************prediction*****************************************
		 
		String unknownWordsFile = args.length>2?args[2]:"C:\\Users\\sampleuser\\WorksapceData\\Input\\unknown.txt";
		WordLetterAnalysis.predictLang(unknownWordsFile);
			
	}
	
//-----------------------------------------------------------------------------------------------------------------------------------------------

	public static void createLangModel(String inFile) {

		String fileName = StringManipulations.getFileName(inFile);

		List<String> lineList = InOut.readLines(inFile);

		
		// Each model is built from its file's name and all of the file's lines.
		HebrewWordType wordType = new HebrewWordType(fileName,lineList);
		
		
		LangModels.put(fileName, wordType);
	}

//-------------------------------------------------------------------------------------------------------------------------------------------------
	
	private static void printLangModel(String fileName,HebrewWordType wordType) {
		
		// Writes the model's letter, n-gram and last-letters counts, each sorted in descending
		// order and separated by a blank line, to a timestamped file named after the model.
		List<String> outList = new ArrayList<String>();
		
		List<Entry<Character, Integer>> letterSortedList = AllSorts.valueSortMap2List(wordType.LetterMap,true);
		List<Entry<String, Integer>> nGramSortedList = AllSorts.valueSortMap2List(wordType.NgramMap,true);
		List<Entry<String, Integer>> LastLettersSortedList = AllSorts.valueSortMap2List(wordType.LastLettersMap,true);

		
		for(Entry<Character,Integer> entry : letterSortedList){
			outList.add(entry.getKey() + "\t" + entry.getValue());
		}
		
		outList.add("");
		
		for(Entry<String,Integer> entry : nGramSortedList){
			outList.add(entry.getKey() + '\t' + entry.getValue());
		}
		
		outList.add("");
		for(Entry<String,Integer> entry : LastLettersSortedList){
			outList.add(entry.getKey() + '\t' + entry.getValue());
		}
		
		InOut.printLines(outList, WordLetterAnalysis.outFolder + File.separator + InOut.getTimeStamp() + "_" + fileName + ".txt");

	}
	
//-------------------------------------------------------------------------------------------------------------------------------------------------

	public static void predictLang(String inFile) {
		
		List<String> outList = new ArrayList<String>();

		List<String> lineList = InOut.readLines(inFile);
		
		String word;
		
		for(int i=0;i<lineList.size();i++){
			
			word = lineList.get(i);
			
			List<Entry<String, Integer>> sortedLangs = WordLetterAnalysis.predictWordLang(word);
			
			outList.add(word);
			
			// Math.min caps output at the number of loaded models, so with zero or one model only
			// that many names are written.
			for(int j=0;j<Math.min(2, sortedLangs.size());j++) //print two first results
				outList.add("\t" + sortedLangs.get(j).getKey());
		}
			
		InOut.printLines(outList,WordLetterAnalysis.outFolder + File.separator + "prediction-" + StringManipulations.getFileName(inFile)+  "_" + InOut.getTimeStamp() + ".txt");
		
	}
	
//-----------------------------------------------------------------------------------------------------------------------------------------------

	public static List<Entry<String, Integer>> predictWordLang(String word) {
		
		// The word is standardized once, so every model scores the same form. The returned list is
		// sorted by score, highest first.
		String stanWord = HebrewWordType.standardize(word);
		
		HashMap<String,Integer> langMap = new HashMap<String, Integer>();
		
		for(String lang : LangModels.keySet()){
			
			int accordanceValue = LangModels.get(lang).getAccordanceValue(stanWord);
			
			langMap.put(lang, accordanceValue);
		}
		
		
		List<Entry<String, Integer>> sortedLangs = AllSorts.valueSortMap2List(langMap,true);
		
		
		return sortedLangs;

	}



}
