package io;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class InOut {

	/** A time stamp to put into file names */
	public static String getTimeStamp() {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
		// pattern has no colons, so the stamp can go into file names on Windows too.
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS").format(new Date());
	}

	/** The folder the program runs in */
	public static String getProjectDir() {
		return System.getProperty("user.dir");
	}

	/** The UTF-8 lines of a file */
	public static List<String> readLines(String path) {
		try {
			return Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return new ArrayList<String>();
		}
	}

	/** Writes the lines into a UTF-8 file, one a line */
	public static void printLines(List<String> lines, String path) {
		try {
			Files.write(Paths.get(path), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Invokes the static <code>method</code> for each file of <code>folder</code>, in name order,
	 * with the file's path in <code>parameters[0]</code>.
	 * <code>fileNumLimiter[0]</code> is the most files to handle (-1: all), <code>fileNumLimiter[1]</code> counts the files handled.
	 */
	public static void activateMethodForFilesInFolder(File folder, Method method, Object[] parameters, int[] fileNumLimiter) {
		// listFiles returns null when the folder doesn't exist, isn't a folder or can't be read.
		File[] files = folder.listFiles();
		if (files == null) {
			System.out.println("Folder " + folder + " doesn't exist.");
			return;
		}
		Arrays.sort(files);
		// This lets a private static method be invoked too.
		method.setAccessible(true);
		for (File file : files) {
			if (!file.isFile())
				continue;
			// The limit is checked before each file, so a limit of 0 handles none. The count stays
			// in the array, so one limit can span several calls.
			if (fileNumLimiter[0] != -1 && fileNumLimiter[1] >= fileNumLimiter[0])
				break;
			parameters[0] = file.getPath();
			try {
				// A failure in one file is printed and the loop goes on, and that file still
				// counts.
				method.invoke(null, parameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
			fileNumLimiter[1]++;
		}
	}
}
