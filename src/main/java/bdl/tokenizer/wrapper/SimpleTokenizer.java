/*
 * Acts as an interactive tokenizer over standard input. It reads lines until end of input or a
 * line equal to "+END+" in any case. Each line is tokenised by the shared HebrewTagHandler, and
 * every token except clitics is printed on its own line of standard output.
 */
package bdl.tokenizer.wrapper;

import com.ibm.dltj.tagger.feature.HebrewTagHandler;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

public class SimpleTokenizer {
    
    public static void main(String[] args) 
    {        
        SimpleTokenizer demo = new SimpleTokenizer();
        
        if (!demo.getLog())
        {
            System.out.println("Error: Tokenizer failed...");
        }
    }

    
    public boolean getLog()
    {
        String nnt[] = {"Clitic"};
        
        // Input is decoded as UTF-8 whatever the platform default is.
        Scanner scan = new Scanner(System.in, "UTF-8");
        
        int iToken = 0;
        int iSentence = 1;
        boolean isFirstLine = true;
        
        HebrewTagHandler heHandler = HebrewTagHandler.getInstance();
        
        if (heHandler == null)
        {
            System.out.println("Error in HebrewTagHandler initiation.");
            
            return false;
        }
        
        try {
            while (true)
            {
                // Returns null at end of input, so EOF and the "+END+" sentinel both end the loop
                // through the same check.
                String line = scan.hasNextLine() ? scan.nextLine() : null;

                if (line == null || line.equalsIgnoreCase("+END+"))
                    return true;


                // Separates successive input lines: println of "\n" emits two line breaks, leaving
                // a blank line between the token blocks of consecutive inputs.
                if (isFirstLine)
                    isFirstLine = false;
                else
                {
                    System.out.println("\n");
                    iToken = 0;
                    iSentence++;
                }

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


                    // A skipped clitic that ends the chain still prints a line break, which can
                    // add an extra empty line before the next block.
                    if (isFound)
                    {
                        if (token.nextToken == null)
                        {
                            System.out.println( "");
                            iToken = 0;
                            iSentence++;
                        }                                                                    
                    }
                    else
                    {
                        iToken++;
                        // The newline is put before every token except the line's first, so there
                        // is one token per line with no trailing break.
                        System.out.print((iToken == 1 ? "" : "\n") + token.tokenText);                            
                    }                        
                }
            }
        } catch (Exception e)
        {
            // Exceptions from tokenisation end the whole session and return false after printing
            // the message.
            System.out.println(e.getMessage());

            return false;
        }        
    }
    
  
}
