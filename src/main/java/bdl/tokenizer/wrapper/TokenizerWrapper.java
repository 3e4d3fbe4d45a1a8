/*
 * Converts a file of JSON lines into a tagged token file, using the Hebrew tokenizer to split each
 * line's text and matching every token against that line's entity spans. main reads the input path
 * from standard input, opens the shared static reader and writer, and passes each non-empty line
 * to writeTokens. writeTokens builds an Entities object and writes one "token tag" line per token.
 * Error counts and per-type entity counts build up in static fields across lines and feed the
 * final message and the optional summary file.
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
import java.util.HashMap;
import java.util.Scanner;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;

public class TokenizerWrapper {

	static HebrewTagHandler heHandler;
	static BufferedReader sourceReader;
	static PrintWriter writer;
	public static final String NO_TAG = "No_tag";
	public static final String BEGIN = "_begin";
	public static final String END = "_end";
	public static final String CONTINUE = "_continue";
	public static final String UNIQUE = "_unique";
	public static final String ERROR = "_error";

	public static final String NO_TAG_IOB = "O";
	public static final String BEGIN_IOB = "B-";
	public static final String CONT_IOB = "I-";

	static int countLines = 0;
	static int countErrors = 0;
	static boolean debug = false;
	static boolean printErrors = false;
	static boolean createSummary = false;
	/**
	 * True selects suffix tags such as Person_begin. The "IOB" argument switches to B-/I-/O
	 * prefixes followed by a three-letter upper-case type.
	 */
	static boolean isBU = true;
	/**
	 * Indexed in step with names. map adds to a count when an entity is parsed, and
	 * countWithoutErrors takes the count back for entities later flagged with an error.
	 */
	static int[] countEntities = new int[15];
	static String[] names = { "Person", "Location", "Organization", "Date", "Time", "Duration", "Measure", "Money",
			"Ordinal", "Number", "Percent", "JobTitle", "Facility", "GeographicFeature", "Product" };

	public static void main(String[] args) {

		// Arguments other than these four flags are ignored.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("debug")) {
				debug = true;
			} else if (args[i].equals("errors")) {
				printErrors = true;
			} else if (args[i].equals("summary")) {
				createSummary = true;
			} else if (args[i].equals("IOB")) {
				isBU = false;
			}
		}

		String srcFile;
		String line = "";

		Scanner in = new Scanner(System.in, "UTF-8");
		srcFile = in.nextLine();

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
		// The output path is the input path with every "_tmp_" removed, so /d/x_tmp_.json is
		// written to /d/x.json. A name without "_tmp_" would overwrite its own input, so it is
		// rejected.
		fPath = fPath.replaceAll("_tmp_", "");

		if (fPath.equals(inpf.getAbsolutePath())) {
			System.out.println("Tokenizer failed (input file name has no _tmp_)");
			return;
		}

		TokenizerWrapper tk = new TokenizerWrapper();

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
				return;
			}

			int iDot = fPath.lastIndexOf(".");
			// The dot counts only when it comes after the last separator. So "/d/a.b/out" gives
			// "/d/a.b/out_summary.txt", and "/d/out.json" gives "/d/out_summary.txt".
			String sumPath = (iDot > fPath.lastIndexOf(File.separator) ? fPath.substring(0, iDot) : fPath) + "_summary.txt";

			// Twenty-four non-breaking spaces. Cutting off as many characters as the name is long
			// pads each name to a fixed column. "At all:" and "Errors:" are both seven characters,
			// hence substring(7).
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
			writer.println("\tAt all:" + spaces.substring(7) + String.format("%10d", sumCount));
			if (printErrors) {
				writer.println("\tErrors:" + spaces.substring(7) + String.format("%10d", countErrors));
			}
			writer.close();
			System.out.println("================");
			System.out.println("\tAt all: " + sumCount);
			if (printErrors)
				System.out.println("\tErrors: " + countErrors);

		} catch (Exception wr) {
			if (writer != null)
				writer.close();
			inpf.delete();
			System.out.println("Tokenizer failed (line " + countLines + " , exc.: " + wr.getMessage() + ")");
		}

	}

	/**
	 * Tokenizes one JSON input line and writes its tokens to the static writer, which must already
	 * be open. Returns "" on success, or null after an exception, which also adds one to
	 * countErrors.
	 */
	public String writeTokens(String text) {
		String result = "";
		int curToken = 0;

		Entities ents = new Entities(text);

		String line = ents.getLine();
		String partOfLine = null;
		int posInLine = 0; // relative to whole line
		ArrayList<String> decToks = new ArrayList<>();

		countLines++;
		// A blank line separates the output of consecutive input lines.
		if (countLines > 1)
			writer.println();
		if (debug)
			writer.println("===== Line " + countLines + " =====");

		try {

			while (partOfLine != null || line != null) {
				if (ents.getLine().isEmpty())
					break;

				curToken = 0;
				if (partOfLine == null) {
					posInLine = 0;
				}

				// The token chain may stop before covering the whole text. The rest of the text is
				// then tokenized in another pass, while posInLine keeps counting from the start of
				// the full line so offsets still match the entity spans.
				String actLine = partOfLine != null ? partOfLine : line;

				HashMap<Integer, MorphDictionaryHe.TokenInfo> hList = heHandler.getTokenInfoList(actLine);
				partOfLine = null;
				Collection<MorphDictionaryHe.TokenInfo> values = hList.values();
				MorphDictionaryHe.TokenInfo nextToken = null;

				int qToks = values.size();
				// The walk starts at the token whose predecessor has a TextualShift analysis and
				// follows nextToken links from there.
				for (MorphDictionaryHe.TokenInfo tf : values) {
					if (tf.prevToken.getAnalysis().partOfSpeech.name().equals("TextualShift")) {
						nextToken = tf;
						break;
					}
				}
				while (nextToken != null) {
					MorphDictionaryHe.TokenInfo info = nextToken;
					nextToken = info.nextToken;

					// Clitic entries are skipped without advancing posInLine or curToken.
					if (info.getAnalysis().partOfSpeech.name().equals("Clitic")) {
						if (curToken == qToks)
							line = null;
						continue;
					}

					curToken++;
					if (printErrors)
						writer.println(ents.getDecoratedToken(info.tokenText, posInLine));
					else
						decToks.add(ents.getDecoratedToken(info.tokenText, posInLine));
					// Adding the text length, plus one when a space follows, keeps posInLine
					// aligned with entity offsets. For example, "abc" at 0 followed by a space
					// moves posInLine to 4.
					posInLine += info.tokenText.length() + (info.nextIsSpace ? 1 : 0);

					// If the chain ends after fewer tokens than the map held, the unconsumed tail
					// becomes partOfLine for the next pass.
					if (nextToken == null && curToken < qToks)
						partOfLine = ents.getLine().substring(posInLine);
				}
				line = null;
			}

			if (printErrors)
				return result;

			// An entity's error may only show up on a later token, so tokens are buffered with
			// their entity index and rewritten here. Every token of a flagged entity loses its
			// tag: "abc Person_begin|1" becomes "abc No_tag" once entity 1 has failed. Index 0
			// means the token belongs to no entity.
			for (int i = 0; i < decToks.size(); i++) {
				String[] rr = decToks.get(i).split("\\|(?=[0-9]+$)"); // the entity index follows the last bar
				String decor = rr[0];
				int entIndex = Integer.parseInt(rr[1]);
				if (entIndex > 0 && ents.hasError(entIndex - 1))
					decor = decor.substring(0, decor.indexOf(" ") + 1) + (isBU ? NO_TAG : NO_TAG_IOB);
				writer.println(decor);
			}
			// Runs only after every token has been decorated, since error flags are final at that
			// point.
			ents.countWithoutErrors();

		} catch (Exception e) {
			e.printStackTrace();
			countErrors++;
			return null;
		}

		return result;
	}

	/**
	 * A span from begin (inclusive) to end (exclusive) in the line's characters. hasError is set
	 * when a token crosses one of its boundaries.
	 */
	public class Entity {
		public String type;
		public int begin;
		public int end;
		boolean hasError = false;
	}

	public class Entities {
		String text = "";
		ArrayList<Entity> list = new ArrayList<>();

		/**
		 * Expects an object with a "line" string and an "entities" array whose items carry "type",
		 * "offset" and "length". Malformed input throws here, outside writeTokens' try block, so
		 * main's handler reports it.
		 */
		public Entities(String line) {
			JsonReader reader = Json.createReader(new StringReader(line));
			JsonObject jObj = reader.readObject();

			text = jObj.getString("line");

			JsonArray jArr = jObj.getJsonArray("entities"); 
			int len = jArr.size();
			for (int i = 0; i < len; i++) {
				jObj = jArr.getJsonObject(i);
				Entity e = new Entity();
				e.type = map(jObj.getString("type"));
				e.begin = jObj.getInt("offset");
				e.end = e.begin + jObj.getInt("length");
				list.add(e);
			}
		}

		public String getLine() {
			return text;
		}

		/**
		 * The first entity that overlaps [pos, pos+length) decides the tag. Take an entity with
		 * begin 4 and end 10. A token at 4 of length 6 is unique (B- in IOB). At 4 of length 3 it
		 * is begin, at 7 of length 3 end, and at 5 of length 2 continue. At 2 of length 4 it
		 * straddles the start, so it counts an error and flags the entity.
		 */
		public String getDecoratedToken(String txt, int pos) {
			int endPos = pos + txt.length();
			boolean isFound = false;
			String type = "";
			String tag = "";
			String eInd = "";
			for (int i = 0; i < list.size(); i++) {
				Entity e = list.get(i);
				isFound = false;
				// Skips entities that the token lies wholly before or after.
				if ((pos < e.begin && endPos <= e.begin) || pos >= e.end)
					continue;

				isFound = true;
				if (!printErrors)
					eInd = "|" + (i + 1);
				type = e.type;
				if (pos == e.begin && endPos <= e.end) { // token starts where the entity starts
					if (endPos == e.end) // token ends where the entity ends
						tag = isBU ? UNIQUE : BEGIN_IOB;
					else
						tag = isBU ? BEGIN : BEGIN_IOB;
				} else if (endPos == e.end && pos > e.begin) {
					tag = isBU ? END : CONT_IOB;
				} else if (pos > e.begin && endPos < e.end) {
					tag = isBU ? CONTINUE : CONT_IOB;
				} else {
					countErrors++;
					e.hasError = true;
					if (printErrors)
						tag = ERROR + (debug ? " Line: " + countLines + ", pos: " + pos : "");
					else
						tag = isBU ? NO_TAG : NO_TAG_IOB;
				}
				break;
			}

			if (!isFound) {
				type = "";
				tag = isBU ? NO_TAG : NO_TAG_IOB;
				eInd = (!printErrors) ? "|0" : "";
			}
			// BU output looks like "text PersonBegin-suffix|index", and IOB output like "text
			// B-PER|index". The "|index" part is omitted when printErrors is set.
			return isBU ? txt + " " + type + tag + eInd : txt + " " + tag + (type.length() >= 3 ? type.substring(0, 3) : type).toUpperCase() + eInd;
		}

		public boolean hasError(int ind) {
			return list.get(ind).hasError;
		}

		/**
		 * Matches case-insensitively, counts the match and returns the canonical name. Unmatched
		 * types become "Unknown" and are not counted.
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

		public void countWithoutErrors() {
			for (int i = 0; i < list.size(); i++) {
				Entity ent = list.get(i);
				if (!ent.hasError) {
					continue;
				}
				for (int j = 0; j < names.length; j++) {
					// Compares against the canonical names, so "Unknown" entities never decrement
					// any count.
					if (names[j].equalsIgnoreCase(ent.type)) {
						countEntities[j]--;
						break;
					}
				}
			}
		}
	}
}
