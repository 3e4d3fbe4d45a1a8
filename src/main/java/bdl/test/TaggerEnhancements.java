/*
 * Counts the words the Hebrew tag handler reports as unknown across every file in an input folder
 * and writes the most frequent ones to a timestamped report. main fills the static fields, and
 * collectUnknownWords then invokes extractUnknownWords reflectively on each file. Each call adds
 * to a shared count map, to the static total sumAll and, when sentences are requested, to
 * sentenceMap. After all files are read, the counts are sorted in descending order and cut at the
 * words that together cover 60 percent of all occurrences.
 */
package bdl.test;

import collections.AllSorts;
import collections.CollectionManager;

import com.ibm.dltj.tagger.feature.HebrewTagHandler;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe;

import io.InOut;

import java.io.File;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class TaggerEnhancements {
	
//---------------------------------------------------------------------------------------------------------------------------------------------------


	static String inFolder;
	static String outFolder;
	
	/**
	 * Shared by every extractUnknownWords call, so main must set it before collection starts.
	 */
	static HebrewTagHandler handler;
	
	/**
	 * Maps each unknown word to up to three sentences it appeared in; slots that are not filled
	 * stay null.
	 */
	static HashMap<String, SentenceDetails[]> sentenceMap;
	
	/**
	 * Total of counted unknown-word occurrences, used as the denominator for the percentage
	 * cut-offs.
	 */
	static int sumAll =0;
//---------------------------------------------------------------------------------------------------------------------------------------------------


	public static void main(String[] args)  {

		if (args.length == 0){
			System.out.println("Parameters: <input folder> <output folder>");
    		return;
    	}
		
		
		TaggerEnhancements.inFolder = args[0];
		TaggerEnhancements.outFolder = args.length>1?args[1]:TaggerEnhancements.inFolder;
		

		
		TaggerEnhancements.handler = HebrewTagHandler.getInstance();
		
		
		
		TaggerEnhancements.sentenceMap = new HashMap<String, SentenceDetails[]>();
		
		
		
		boolean andSentences = false;
		
		TaggerEnhancements.collectUnknownWords(andSentences);
		

	}
	
//----------------------------------------------------------------------------------------------------------------------------------------------------
	public static void collectUnknownWords(boolean andSentences){
		

		File folder = new File(TaggerEnhancements.inFolder);
		

		
		//------Parsing arguments for extractUnknownWords method---------------------------
		
		Class parameterTypes[] = new Class[3];
		Object[] parameters = new Object[3];

		
		// These types must match extractUnknownWords exactly, including HashMap rather than Map
		// and primitive boolean. Otherwise getMethod throws NoSuchMethodException, which is only
		// printed, and the report is built from an empty map. Only slots 1 and 2 of parameters are
		// filled here.
		parameterTypes[0] = String.class;
		parameterTypes[1] = HashMap.class;
		parameterTypes[2] = boolean.class;
		
		HashMap<String,Integer> unknownWords = new HashMap<String, Integer>();
		parameters[1] = unknownWords;
		parameters[2] = andSentences;
		
		//---------------------------------------------------------------------------------
				
		int [] fileNumLimiter = {180000,0};

		
		try {
			// getMethod finds only public methods, so extractUnknownWords must stay public static.
			Method extractMethod = TaggerEnhancements.class.getMethod("extractUnknownWords", parameterTypes);
			InOut.activateMethodForFilesInFolder(folder, extractMethod, parameters, fileNumLimiter);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		List<Entry<String, Integer>> unknownWordsSortedList = AllSorts.valueSortMap2List(unknownWords, true);  //true-> descending

		
		int topGivenPercent = getTopGivenPercent(unknownWordsSortedList,60);
		
		int sentencsFactor = 1;
		// Each word takes up to five lines when sentences are included: its count line, up to
		// three sentences and a blank separator. This is only an initial capacity.
		if(andSentences)
			sentencsFactor = 5;
		
		List<String> lineList = new ArrayList<String>(topGivenPercent*sentencsFactor);
		

		SentenceDetails [] details;
		String line;

		for(int i=0;i<topGivenPercent;i++){					

			Map.Entry<String, Integer> entry = unknownWordsSortedList.get(i);

			
			line = entry.getKey() +'\t' + entry.getValue();

			
			
			lineList.add(line);
			
			if(andSentences){
				details = TaggerEnhancements.sentenceMap.get(entry.getKey());
			
				// A word seen fewer than three times leaves null slots, which the loop skips.
				for(SentenceDetails sentence : details)
					if(sentence != null)
						lineList.add(sentence.toString());
						
				lineList.add("");
			}
		}
		

		int iLastSlash = TaggerEnhancements.inFolder.lastIndexOf(File.separatorChar);

		// With no separator, lastIndexOf returns -1 and the whole folder string becomes the name.
		String folderName = TaggerEnhancements.inFolder.substring(iLastSlash+1);


		InOut.printLines(lineList, TaggerEnhancements.outFolder + 	"/UnknownWordsInfo-" + 
						   folderName + "_" + 
						   InOut.getTimeStamp() + ".txt");


	}
//----------------------------------------------------------------------------------------------------------------------------------------------------

	public static void  extractUnknownWords(String inFile, HashMap<String,Integer> unknownWords,boolean andSentences){
		
		
		// Each unknown-token occurrence adds one to unknownWords and to sumAll; tokens rejected by
		// the compound filter are counted in neither.
		List<String> lineList = InOut.readLines(inFile);


		String line;
		for(int i=0;i<lineList.size();i++){
			line = lineList.get(i);
			
			for(MorphDictionaryHe.TokenInfo token : handler.getUnknownWords(line)){
				
				//exclude suspected long compounds
				if(token.length() > 6 && (token.tokenText.endsWith("קטגוריה") || token.tokenText.contains("ממוזער")))
					continue;
				
				sumAll ++;
				
				// The returned value is used as the word's count after this occurrence. A count of
				// 1 creates a three-slot array, and counts 1 to 3 fill slots 0 to 2, so only a
				// word's first three occurrences keep their sentences.
				int val = CollectionManager.addValueToMap(unknownWords, token.tokenText, 1);
				//TODO: check if there's possibility to not access the map again
				if(andSentences && val <4){
					if(val==1)
						sentenceMap.put(token.tokenText,new SentenceDetails[3]);

					sentenceMap.get(token.tokenText)[val-1] = new SentenceDetails(line,token.tokenOnset); 
				}
			}
		}
		}
	//----------------------------------------------------------------------------------------------------------------------------------------------------
	
	
	private static int getTopGivenPercent(
			List<Entry<String, Integer>> unknownWordsSortedList, int percent) {
		

		// Returns how many leading entries of the descending list are needed for their counts to
		// reach the given percent of sumAll, rounded down. For example, counts 5, 3, 2 at 60
		// percent give target 6; 5+3 reaches it at index 1, so 2 is returned. An empty list
		// returns 0.
		int targetSum = (percent*sumAll)/100, tmpSum = 0;
		
		int i;
		for(i=0;i<unknownWordsSortedList.size();i++){					
			Map.Entry<String, Integer> entry = unknownWordsSortedList.get(i);
			
			tmpSum += entry.getValue();
			
			if(tmpSum >= targetSum){ //the word that reaches the given percent is counted too
				i++;
				break;
			}
		}

		return i;
	}
	//----------------------------------------------------------------------------------------------------------------------------------------------------


	private static void addAppearancesValues(List<Entry<String, Integer>> unknownWordsSortedList) {
		
		// Appends four summary entries to the list: the share of all occurrences held by the top
		// 4, 7 and 10 percent of words, and the raw total. For example, 1000 words give positions
		// 40, 70 and 100, and each sum covers the entries before its position.
		int tmpSum =0;
		
		int percent = unknownWordsSortedList.size()/100;
		
		int [] percentages = new int [] {percent*4,percent*7,percent*10};
		
		int [] sums = new int[3];
		int iSums =0;
		
		for(int i=0;i<unknownWordsSortedList.size();i++){					
			Map.Entry<String, Integer> entry = unknownWordsSortedList.get(i);
			
			if(i == percentages[iSums]){
				sums[iSums] = tmpSum;
				iSums++;
				if(iSums == sums.length)
					break;
			}
			
			tmpSum += entry.getValue();
		}
		
		// Dividing by sumAll/100 turns the sums into whole percentages; for example, 2500 of 5000
		// occurrences divided by 50 gives 50.
		percent = sumAll/100;
		
		unknownWordsSortedList.add(new AbstractMap.SimpleEntry<String,Integer>("Percentage of aggregated appearances of top 4% " , sums[0]/percent));
		unknownWordsSortedList.add(new AbstractMap.SimpleEntry<String,Integer>("Percentage of aggregated  appearances of top 7% " , sums[1]/percent));
		unknownWordsSortedList.add(new AbstractMap.SimpleEntry<String,Integer>("Percentage of aggregated  appearances of top 10% " , sums[2]/percent));
		unknownWordsSortedList.add(new AbstractMap.SimpleEntry<String,Integer>("Total number of appearances " , sumAll));
		
		
	}
	
//-------------------------------------------------------------------------------------------------------------------------------------------------
	
}
