package collections;

import java.io.File;

public class StringManipulations {

	/** The name of the file without its folder and extension */
	public static String getFileName(String path) {
		String name = new File(path).getName();
		int iDot = name.lastIndexOf('.');
		return iDot > 0 ? name.substring(0, iDot) : name;
	}
}
