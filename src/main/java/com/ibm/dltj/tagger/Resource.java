package com.ibm.dltj.tagger;

import java.io.IOException;

/**
 * <pre>
 * Dictionaries, custom locales, etc
 * </pre>
 */
public interface Resource {

	/**
	 * <pre>
	 * Load it!
	 * </pre>
	 * @throws IOException 
	 */
	public void load() throws IOException;

	/**
	 * <pre>
	 * Open it
	 * </pre>
	 * @throws IOException 
	 */
	public void open() throws IOException;

	/**
	 * <pre>
	 * Close it!
	 * </pre>
	 * @throws IOException 
	 */
	public void close() throws IOException;
}
