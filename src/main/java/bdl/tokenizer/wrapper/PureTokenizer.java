/*
 * Converts a UTF-8 text file into plain token lines. Each input line goes through the shared
 * HebrewTagHandler. Tokens whose part of speech is in a fixed list are dropped, and the rest are
 * written space-separated. A line break is written whenever the tagger's token chain ends. main
 * checks the arguments, optionally initialises the dictionaries from a folder given as the third
 * argument, and then runs getLog once.
 */
package bdl.tokenizer.wrapper;

import com.ibm.dltj.tagger.feature.HebrewTagHandler;
import com.ibm.dltj.tagger.feature.HebrewWordAffiliation;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe;

import io.InOut;

import java.io.File;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PureTokenizer {

    public static void main(String[] args) 
    {
        if (args.length == 0)
        {
            System.out.println("Parameters: <input file> [<output file>]]");
            
            return;
        }
        String srcFile = args[0];
        // The second argument is optional; when it is absent getLog derives the output path from
        // the input path.
        String logFile = (args.length > 1 ? args[1] : null);
        if (args.length > 2)
        {
            String inFolder = args[2];
            File folder = new File(inFolder);
                
            // initializing dictionaries
            HebrewWordAffiliation.init(folder);
        }
        
        PureTokenizer demo = new PureTokenizer();
        
    	if (!demo.getLog(srcFile, logFile))
        {
            System.out.println("Demo failed...");
        }
    }

    
    public boolean getLog(String srcFile, String logFile)
    {
        // Part-of-speech names, compared case-insensitively, whose tokens are left out of the
        // output.
        String nnt[] = {"Punctuation", "Foreign", "Article", "Preposition", "Coordinator", "Subordinator", "Clitic"};
        
        PrintWriter writer = null;
        int iSentence = 1;
        
        File inpf = new File(srcFile);
         
        if (!inpf.exists())
        {
            System.out.println("Input file " + srcFile + " doesn't exist.");
            
            return false;
        }
        
        String sourceFile = inpf.getAbsolutePath();
        // String.replace swaps every occurrence in the whole absolute path, directory names
        // included, so /data/source/a.txt becomes /data/target/a.txt.
        String commonName = sourceFile.replace("source", "target");
        
        File outputFile = new File((logFile != null ? logFile : commonName));
        
        // Catches both an explicit output path equal to the input and a derived path that
        // contained no "source" to replace; writing would otherwise truncate the file being read.
        if (outputFile.getAbsolutePath().equals(sourceFile))
        {
            System.out.println("Output file " + outputFile + " is the input file.");
            
            return false;
        }
        
        HebrewTagHandler heHandler = HebrewTagHandler.getInstance();
        
        if (heHandler == null)
        {
            System.out.println("Error in HebrewTagHandler initiation.");
            
            return false;
        }
        
        try {
            
            // Opened before the input is read, so a read failure can leave a created but empty
            // output file; the finally block closes it on every path.
            writer = new PrintWriter(outputFile.getAbsolutePath(), "UTF-8");            
            
            List<String> lineList = InOut.readLines(sourceFile);

            for (String line : lineList)
            {

                int iToken = 0;                                    
                // Tokens come back in insertion order, and each TokenInfo also links to its
                // successor through nextToken.
                LinkedHashMap<Integer, MorphDictionaryHe.TokenInfo> tokensMap = heHandler.getTokenInfoList(line);

                for (Map.Entry<Integer, MorphDictionaryHe.TokenInfo> mapEntry : tokensMap.entrySet()) 
                {
                    MorphDictionaryHe.TokenInfo token = mapEntry.getValue();
                    String pos = token.getAnalysis().partOfSpeech.name();

                    boolean isFound = false;

                    for (int i = 0; i < nnt.length; i++)
                    {
                        if (pos.equalsIgnoreCase(nnt[i]))
                        {
                            isFound = true;
                            break;
                        }
                    }                        


                    // A dropped token still ends the output line when it is the last in the chain,
                    // so lines ending in punctuation get their break.
                    if (isFound)
                    {
                        if (token.nextToken == null)
                        {
                            writer.println( "");
                            // Resetting iToken makes the next printed token start without a
                            // leading space.
                            iToken = 0;
                            iSentence++;
                        }                                                                    
                    }
                    else
                    {
                        iToken++;
                        // A space goes only between kept tokens, so "a , b" with the comma dropped
                        // prints "a b".
                        writer.print((iToken == 1 ? "" : " ") + token.tokenText);

                        if (token.nextToken == null)
                        {
                            writer.println( "");
                            iToken = 0;
                            iSentence++;
                        }
                    }                        
                }
            }
            
            return true;
        } catch (Exception e)
        {
            // Any failure, including one from the tagger, is reported only by its message, and
            // getLog returns false.
            System.out.println(e.getMessage());

            return false;
        } finally
        {
            if (writer != null)
                writer.close();
        }
    }
    
  
}
