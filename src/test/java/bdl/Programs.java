package bdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Starts a program's main in a JVM of its own, as its users start it, in a UTF-8 terminal */
public class Programs {

	public static String run(Class<?> main, String input, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		// The child runs on the tests' own JVM and class path, so it sees the classes the tests
		// see.
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(main.getName());
		command.addAll(Arrays.asList(args));
		File output = File.createTempFile("output", ".txt");
		// Errors go into the same file as the output, in the order they are written. Unlike a
		// pipe, a file can't fill up and stall the child.
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output);
		// On Unix the locale decides the child's default charset, so its Hebrew output comes out
		// as UTF-8.
		builder.environment().put("LC_ALL", "C.UTF-8");
		Process process = builder.start();
		OutputStream stdin = process.getOutputStream();
		if (input != null)
			stdin.write(input.getBytes(StandardCharsets.UTF_8));
		// Standard input is closed even when there is no input, so a program reading it sees its
		// end instead of waiting.
		stdin.close();
		// A hung program is killed after 60 seconds and fails the test.
		if (!process.waitFor(60, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			fail(main.getSimpleName() + " did not finish");
		}
		String text = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
		output.delete();
		return text;
	}

	/** Writes UTF-8 lines into a new file of the folder */
	public static File write(File folder, String name, String... lines) throws Exception {
		File file = new File(folder, name);
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		return file;
	}

	/** Writes word lists (word TAB count) named after their language, he, lo and en, into a new folder */
	public static File languageModels(File parent) throws Exception {
		File folder = new File(parent, "langs");
		folder.mkdir();
		write(folder, "he.txt", "ילדים\t50", "ספרים\t40", "חברים\t30", "דברים\t30", "עצים\t20", "שירים\t10", "בית\t60", "שלום\t40");
		write(folder, "lo.txt", "טלפון\t50", "אינטרנט\t30", "רדיו\t20", "פיצה\t10", "מיקרופון\t10", "טלסקופ\t10");
		write(folder, "en.txt", "the\t90", "of\t80", "and\t70", "word\t30", "which\t20");
		return folder;
	}

	/** The lines of the one file of the folder whose name starts with the prefix */
	public static List<String> outputFile(File folder, final String prefix) throws Exception {
		File[] files = folder.listFiles(new java.io.FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith(prefix);
			}
		});
		// Exactly one file must match. Finding none, or a file left by a second run, fails here.
		assertEquals(prefix + "*", 1, files.length);
		return Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8);
	}
}
