/*
 * Builds a token-per-line entity training file. Each input line is a JSON object holding the
 * sentence text and its entity spans. main reads the input path from standard input, writes the
 * same path with "_tmp_" removed, and feeds each non-empty line to writeTokens. writeTokens
 * tokenises the text with the static HebrewTagHandler and walks the token chain, tracking the
 * character offset of each token. Entities then labels each token with its entity tag in either
 * the BU scheme (_begin/_continue/_end/_unique) or the IOB scheme. The static writer, handler and
 * counters are shared, so main must set heHandler and open writer before writeTokens runs.
 */
package bdl.tokenizer.wrapper;

import com.ibm.dltj.tagger.feature.HebrewTagHandler;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Scanner;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;

public class TDFCreator {
  static HebrewTagHandler heHandler;
  static BufferedReader sourceReader;
  static PrintWriter writer;
  
  /**
   * The BU suffixes are appended to the full entity type, e.g. Person_begin. The IOB prefixes are
   * put before the type's first three letters in upper case, e.g. B-PER.
   */
  public final static String NO_TAG = "No_tag";
  public final static String BEGIN = "_begin";
  public final static String END = "_end";
  public final static String CONTINUE = "_continue";
  public final static String UNIQUE = "_unique";
  public final static String ERROR = "_error";
  public final static String NO_TAG_IOB = "O";
  public final static String BEGIN_IOB = "B-";
  public final static String CONT_IOB = "I-";
  
  static int countLines = 0;
  static int countErrors = 0;
  static boolean debug = false;
  static boolean printErrors = false;
  static boolean createSummary = false;
  static boolean isBU = true;
  /**
   * Parallel to names by index; map increments an entry for each parsed entity, and
   * countWithoutErrors takes back the entities that failed to align with tokens.
   */
  static int countEntities[] = new int[15];
  static String names[] = {"Person",
          "Location",
          "Organization",
          "Date",
          "Time",
          "Duration",
          "Measure", 
          "Money",
          "Ordinal",
          "Number",
          "Percent",
          "JobTitle",
          "Facility",
          "GeographicFeature",
          "Product"};

  public static void main(String[] args) {
    // Flags may come in any order and any number: debug adds line headers, errors writes tags
    // directly with _error markers, summary writes a counts file, and IOB switches the tag scheme.
    for (int i = 0; i < args.length; i++)
      if (args[i].equals("debug"))
        debug = true; 
      else if (args[i].equals("errors"))
        printErrors = true;
      else if (args[i].equals("summary"))
        createSummary = true;
      else if (args[i].equals("IOB"))
        isBU = false;
        
    String line = "";
    Scanner in = new Scanner(System.in, "UTF-8");

    // The input path is the first line of standard input, not a command-line argument.
    String srcFile = in.nextLine();
    if (srcFile.length() == 0) {
      System.out.println("Tokenizer failed (input isn't specified)");
      
      return;
    } 
    File inpf = new File(srcFile);
    if (!inpf.exists()) {
      System.out.println("Tokenizer failed (input file doesn't exist)");
      
      return;
    } 
    String fPath = inpf.getAbsolutePath();
    // The output is the input path with every "_tmp_" removed. An unchanged path means there was
    // no marker, and the code stops rather than overwrite its own input.
    fPath = fPath.replaceAll("_tmp_", "");
    if (fPath.equals(inpf.getAbsolutePath())) {
      System.out.println("Tokenizer failed (input file name has no _tmp_)");
      
      return;
    } 
    TDFCreator tk = new TDFCreator();
  
    try {
      heHandler = HebrewTagHandler.getInstance();
    } catch (Exception dicEx) {
      System.out.println("Tokenizer failed (can't get instance of HebrewTagHandler)");
      
      return;
    } 
    try {
      sourceReader = new BufferedReader(new InputStreamReader(new FileInputStream(srcFile), "UTF-8"));
      writer = new PrintWriter(fPath, "UTF-8");
      
      while ((line = sourceReader.readLine()) != null) {
        // Empty lines are skipped before JSON parsing and do not advance countLines.
        if (line.isEmpty())
          continue; 
        tk.writeTokens(line);
      } 
      
      sourceReader.close();
      writer.close();
      
      if (!createSummary) {
        if (countErrors == 0)
          System.out.println("Resulting file created without errors."); 
        else
          System.out.println("Resulting file created with " + countErrors + " errors."); 
      } else {
        int iDot = fPath.lastIndexOf(".");
        // The extension is cut only if its dot follows the last separator, so /a/b/doc.json gives
        // /a/b/doc_summary.txt while /a.b/doc gives /a.b/doc_summary.txt.
        String sumPath = ((iDot > fPath.lastIndexOf(File.separator)) ? fPath.substring(0, iDot) : fPath) + "_summary.txt";
        // Twenty-four non-breaking spaces; taking a suffix of length 24 minus the name length pads
        // every name to a column of 24, e.g. 7 for "GeographicFeature".
        String spaces = "                        ".replaceAll(" ", "\u00a0");
        int sumCount = 0;
        writer = new PrintWriter(sumPath, "UTF-8");
        writer.println("File " + fPath + " contains the following entities:");
        System.out.println("Resulting file contains the following entities:");
        
        for (int i = 0; i < countEntities.length; i++) {
          writer.println("\t" + names[i] + spaces.substring(names[i].length()) + String.format("%10d", countEntities[i]));
          System.out.println(names[i] + " " + countEntities[i]);
          sumCount += countEntities[i];
        } 
        
        writer.println("========================================");
        // "At all:" is seven characters long, hence substring(7) keeps the total aligned with the
        // entity rows.
        writer.println("\tAt all:" + spaces.substring(7) + String.format("%10d", sumCount));
        if (printErrors)
          writer.println("\tErrors:" + spaces.substring(7) + String.format("%10d", countErrors)); 
        writer.close();
        System.out.println("================");
        System.out.println("\tAt all: " + sumCount);
        if (printErrors)
          System.out.println("\tErrors: " + countErrors); 
      } 
    } catch (Exception wr) {
      if (writer != null)
        writer.close(); 
      // On any failure outside writeTokens the input file is deleted, and the message names the
      // number of lines processed so far.
      inpf.delete();
      System.out.println("Tokenizer failed (line " + countLines + " , exc.: " + wr.getMessage() + ")");
    } 
  }
  
  /**
   * Returns an empty string on success and null when tokenising or decorating the line throws;
   * that exception is counted in countErrors rather than propagated to main.
   */
  public String writeTokens(String text) {
    String result = "";
    int curToken = 0;
    Entities ents = new Entities(text);
    String line = ents.getLine();
    String partOfLine = null;
    int posInLine = 0;
    ArrayList<String> decToks = new ArrayList<>();
    
    countLines++;
    
    // Every line after the first is preceded by an empty line, so sentences in the output are
    // separated by blank lines.
    if (countLines > 1)
      writer.println(); 
    if (debug)
      writer.println("===== Line " + countLines + " ====="); 
    
    try {
    
      // Each pass tokenises either the whole text or, after a chain ended early, the rest of it
      // from posInLine; line is set to null after the first pass, so further passes happen only
      // while partOfLine is set.
      while (partOfLine != null || line != null) {
        if (ents.getLine().isEmpty())
          break; 
        curToken = 0;
        
        if (partOfLine == null)
          posInLine = 0; 
        String actLine = (partOfLine != null) ? partOfLine : line;
        HashMap<Integer, MorphDictionaryHe.TokenInfo> hList = heHandler.getTokenInfoList(actLine);
        partOfLine = null;
        Collection<MorphDictionaryHe.TokenInfo> values = hList.values();
        MorphDictionaryHe.TokenInfo nextToken = null;
        // Used to spot a chain that stops before every token of the map was visited.
        int qToks = values.size();
        
        // start from the token that follows the textual shift marker
        for (MorphDictionaryHe.TokenInfo tf : values) {
          if (tf.prevToken.getAnalysis().partOfSpeech.name().equals("TextualShift")) {
            // If no token follows such a marker, nextToken stays null and this pass writes
            // nothing.
            nextToken = tf;
            
            break;
          } 
        } 
        
        while (nextToken != null) {
          MorphDictionaryHe.TokenInfo info = nextToken;
          nextToken = info.nextToken;
          
          // Clitics are skipped without advancing posInLine or curToken.
          if (info.getAnalysis().partOfSpeech.name().equals("Clitic")) {
            if (curToken == qToks)
              line = null; 
            
            continue;
          } 

          curToken++;
          
          if (printErrors)
            writer.println(ents.getDecoratedToken(info.tokenText, posInLine, (info.prevToken != null) ? info.prevToken.tokenText : null)); 
          else
            decToks.add(ents.getDecoratedToken(info.tokenText, posInLine, (info.prevToken != null) ? info.prevToken.tokenText : null));
          
          // posInLine is the token's character offset in the JSON "line" text, adding one for a
          // following space; the entity offsets are compared against it, so any other separator
          // would shift every later tag.
          posInLine += info.tokenText.length() + (info.nextIsSpace ? 1 : 0);
          
          // The chain ended before all qToks tokens were visited, so the untouched remainder of
          // the text is queued for re-tokenisation with posInLine kept as its base offset.
          if (nextToken == null && curToken < qToks)
            partOfLine = ents.getLine().substring(posInLine); 
        } 
        
        line = null;
      } 
      
      if (!printErrors) {
        for (int i = 0; i < decToks.size(); i++) {
          String[] rr = decToks.get(i).split("\\|(?=[0-9]+$)"); // the entity index follows the last bar
          String decor = rr[0];
          int entIndex = Integer.parseInt(rr[1]);
          // Index 0 means the token lay outside all entities. Otherwise it is the entity's 1-based
          // position in the sorted list, and a token of an entity that later proved misaligned is
          // relabelled as untagged.
          if (entIndex > 0 && 
            ents.hasError(entIndex - 1))
            decor = decor.substring(0, decor.indexOf(" ") + 1) + (isBU ? NO_TAG : NO_TAG_IOB); 
          writer.println(decor);
        } 
        // Runs once per line after all tokens are decorated, so every misaligned entity found on
        // the line is taken back out of the counts.
        ents.countWithoutErrors();
      } 

    } catch (Exception e) {
      e.printStackTrace();
      countErrors++;
      return null;
    }
    
    return result;
  }
  
  public class Entities
  {
    String text = "";
    ArrayList<Entity> list;
    
    /**
     * Expects {"line": text, "entities": [{"type", "offset", "length"}]}; each entity covers the
     * half-open range [offset, offset + length).
     */
    public Entities(String line) {
      this.list = new ArrayList<>();
      JsonReader reader = Json.createReader(new StringReader(line));
      JsonObject jObj = reader.readObject();
      this.text = jObj.getString("line");
      JsonArray jArr = jObj.getJsonArray("entities");
      int len = jArr.size();
      
      for (int i = 0; i < len; i++) {
        JsonObject inObj = jArr.getJsonObject(i);
        Entity e = new Entity();
        e.type = map(inObj.getString("type"));
        e.begin = inObj.getInt("offset");
        e.end = e.begin + inObj.getInt("length");
        this.list.add(e);
      } 
      
      System.out.println(this.list);
      // Sorting by begin fixes the order used by the indices that getDecoratedToken embeds, and
      // lets the first overlapping entity win; the prints show the offsets before and after
      // sorting.
      Collections.sort(this.list);
      System.out.println(this.list);
    }
    
    public String getLine() {
      return this.text;
    }
    
    /**
     * Labels one token covering [pos, pos + txt.length()) against the first entity it overlaps,
     * and appends "|index" unless errors mode is on.
     */
    public String getDecoratedToken(String txt, int pos, String prevToken) {
      int endPos = pos + txt.length();
      
      boolean isFound = false;
      String type = "";
      String tag = "";
      String eInd = "";
      
      for (int i = 0; i < this.list.size(); i++) {
        Entity e = this.list.get(i);
        isFound = false;
        // Amounts to overlap of the two half-open ranges: with entity [4, 13), a token at 2 ending
        // at 5 overlaps, while one ending at 4 does not.
        if ((pos >= e.begin || endPos > e.begin) && 
          pos < e.end) {
          isFound = true;
          if (!printErrors)
            eInd = "|" + (i + 1); 
          type = e.type;
          // With entity [4, 13), a token [4, 13) is _unique, [4, 7) is _begin, [10, 13) is _end
          // and [7, 10) is _continue; in IOB the first two become B- and the others I-.
          if (pos == e.begin && endPos <= e.end) {
            if (endPos == e.end) {
              tag = isBU ? UNIQUE : BEGIN_IOB;
            } else {
              tag = isBU ? BEGIN : BEGIN_IOB;
            } 
          } else if (endPos == e.end && pos > e.begin) {
            tag = isBU ? END : CONT_IOB;
          } else if (pos > e.begin && endPos < e.end) {
            tag = isBU ? CONTINUE : CONT_IOB;
          } else {
            // The token crosses an entity boundary, e.g. [2, 7) against [4, 13). The entity is
            // flagged, so the index pass later strips its other tokens' tags too.
            countErrors++;
            e.hasError = true;
            if (printErrors) {
              tag = ERROR + (debug ? (" Line: " + countLines + ", pos: " + pos) : "");
            } else {
              tag = isBU ? NO_TAG : NO_TAG_IOB;
            } 
          } 
          
          break;
        } 
      } 
      
      if (!isFound) {
        type = "";
        tag = isBU ? NO_TAG : NO_TAG_IOB;
        eInd = (!printErrors) ? "|0" : "";
      } 
      
      // In BU a Person start gives "txt Person_begin|1". In IOB it gives "txt B-PER|1", and an
      // untagged token gives "txt O|0" because the empty type adds nothing.
      return isBU ? (txt + " " + type + tag + eInd) : (txt + " " + tag + (type.length() >= 3 ? type.substring(0, 3) : type).toUpperCase() + eInd);
    }
    
    public boolean hasError(int ind) {
      return this.list.get(ind).hasError;
    }
    
    /**
     * Unrecognised types become "Unknown" and are not counted.
     */
    private String map(String type) {
      for (int i = 0; i < names.length; i++) {
        if (names[i].equalsIgnoreCase(type)) {
          countEntities[i]++;
          
          return names[i];
        } 
      } 
      
      return "Unknown";
    }
    
    /**
     * Undoes map's increment for each flagged entity, so the summary counts only entities whose
     * tokens aligned.
     */
    public void countWithoutErrors() {
      for (int i = 0; i < this.list.size(); i++) {
        Entity ent = this.list.get(i);
        if (ent.hasError)
          for (int j = 0; j < names.length; j++) {
            if (names[j].equalsIgnoreCase(ent.type)) {
              countEntities[j]--;
              
              break;
            } 
          }  
      } 
    }
  }
  
  public class Entity implements Comparable<Entity> {
    public String type;
    
    public int begin;
    
    public int end;
    
    boolean hasError = false;

    public int compareTo(Entity o) {
      // Subtraction is safe for ordering here only while offsets are non-negative and well below
      // the int range.
      return this.begin - o.begin;
    }
    
    public String toString() {
      // Only the start offset is printed, which is what the list dumps in the constructor show.
      return Integer.toString(this.begin);
    }
  }
}
