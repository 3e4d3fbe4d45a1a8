/*
 * Tags each line of a text file with the Hebrew tagger and writes a tab-separated report. main
 * checks the arguments and calls getLog, which validates the input and log paths and gets the
 * shared tag handler. getLog then writes a # header for each input line and one row for each
 * non-clitic token. The token counter restarts at each input line and at each sentence end, while
 * the sentence counter advances only when a token has no successor.
 */
package bdl.test;

import com.ibm.dltj.tagger.feature.HebrewTagHandler;
import com.ibm.dltj.tagger.feature.HebrewWordAffiliation;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe;
import com.ibm.dltj.tagger.impl.TokenExtInfo;

import io.InOut;

import java.io.File;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TaggerDemo {

	public static void main (String args[]){
		
    	if (args.length == 0){
    		System.out.println("Parameters: <input file> [<directory for logs>]]");
    		return;
    	}
    	
    	String srcFile = args[0];
    	// Without a second argument, getLog writes the report next to the input file.
    	String logDir = args.length > 1 ? args[1] : null; 
    	
    	// A third argument names a folder passed to HebrewWordAffiliation.init before the tag
    	// handler is requested in getLog.
    	if(args.length > 2){
    		String inFolder = args[2];
    		File folder = new File(inFolder);
    		
    		HebrewWordAffiliation.init(folder);
    	}  	
    	
		TaggerDemo demo = new TaggerDemo();
	
		
		if (!demo.getLog(srcFile, logDir)){
			 System.out.println("Demo failed...");
		 }
	}

     /**
      * Returns true only when every line was written. An exception is printed and yields false,
      * and the finally block closes the writer either way.
      */
     public boolean getLog(String srcFile, String logDir){
    	 
         PrintWriter writer = null;
    	 
    	 int iSentence = 1;
    	 int iToken = 0;

    	 //Handle source file
    	 File inpf = new File(srcFile);
    	 if (!inpf.exists()){
    		 System.out.println("Input file doesn't exist.");
    		 return false;
    	 }
    	 String sourceFile = inpf.getAbsolutePath(); 

    	 
    	 //Handle log file
    	 String commonDir = sourceFile.substring(0,sourceFile.lastIndexOf(File.separator));
    	 File log = new File(logDir != null ? logDir : commonDir);
    	 if (!log.exists()){
    		 System.out.println("Directory for logs doesn't exist.");
    		 return false;
    	 }
    	 
    	 File outputFile = new File(log.getAbsolutePath() + File.separator + "tagger_" + InOut.getTimeStamp() + ".txt");
    	 
    	 
    	 //Init tagger
    	 HebrewTagHandler heHandler = HebrewTagHandler.getInstance();
    	 if (heHandler == null){
    		 System.out.println("Error in HebrewTagHandler initiation.");
    		 return false;
    	 }
    	 
    try {	 
     
        writer = new PrintWriter(outputFile.getAbsolutePath(), "UTF-8");
     
        List<String> lineList = InOut.readLines(sourceFile);
        
        for (String line : lineList){
           iToken = 0;
           
           //Logging
           writer.println("#" + iSentence + "\t" + line);
           
           	
           	LinkedHashMap<Integer, MorphDictionaryHe.TokenInfo> tokensMap = heHandler.getTokenInfoList(line);
           
        	for(Map.Entry<Integer, MorphDictionaryHe.TokenInfo> mapEntry : tokensMap.entrySet()){
        		
        		MorphDictionaryHe.TokenInfo token = mapEntry.getValue();
        		
        		//Skip clitics
        		if (token.getAnalysis().partOfSpeech.name().equals("Clitic"))
        			continue;
        		iToken++;
        		
                // The span end is onset plus text length; for example, onset 5 with a
                // three-character token gives 5-8.
                writer.print("+" +  iSentence + "." + iToken + "\t" +
                			  token.tokenOnset + "-" + (token.tokenOnset + token.tokenText.length()) + "\t" +
                			  token.tokenText + "\t");

                // A missing lemma becomes an empty column, so later columns stay aligned.
                writer.print((token.getAnalysis().lemmaString != null ?
                			  token.getAnalysis().lemmaString : "") +"\t"+
                			  token.getAnalysis().partOfSpeech.name() + "\t");
                
                int extendedPos = token.getAnalysis().exPos; 

                // Both branches print seven tabs, five feature values plus an empty clitic-type
                // column, so every row has the same column count.
                if (extendedPos == 0){
                	for (int i = 0 ; i < 7 ; i++)
                		writer.print("\t");
                }
                else{
                	writer.print("\t"+
                    	  			TokenExtInfo.getGenderFromExtPos(extendedPos) + "\t" +
                    	 			TokenExtInfo.getNumberFromExtPos(extendedPos) + "\t" +
                    	 			TokenExtInfo.getPersonFromExtPos(extendedPos) + "\t" +
                    	 			TokenExtInfo.getTenseFromExtPos(extendedPos) +  "\t" +
                    	 			TokenExtInfo.getVoiceFromExtPos(extendedPos) + "\t"+
                    	 			"\t"); //Clitic type (Not exist in Hebrew)
                }
                 writer.println("");
               
                // A token with no successor ends a tagger sentence, so one input line can produce
                // rows under several sentence numbers while its # header shows only the first.
                if (token.nextToken == null){
                	writer.println("");	//After sentence
                    iToken = 0;
                    iSentence++;
                }
        	}
        } 	
        return true;
        
    } catch (Exception e) {
    	System.out.println(e.getMessage());
    }
    
    finally {
 	   if (writer != null)
 		   writer.close();
 }
    
    return false;  
    }
}
