package bdl;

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
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(main.getName());
		command.addAll(Arrays.asList(args));
		File output = File.createTempFile("output", ".txt");
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output);
		builder.environment().put("LC_ALL", "C.UTF-8");
		Process process = builder.start();
		OutputStream stdin = process.getOutputStream();
		if (input != null)
			stdin.write(input.getBytes(StandardCharsets.UTF_8));
		stdin.close();
		if (!process.waitFor(60, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			fail(main.getSimpleName() + " did not finish");
		}
		String text = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
		output.delete();
		return text;
	}
}
