package com.ibm.dltj.tagger;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * <pre>
 * Objects that can initialize themselves from a specific format of input stream
 * </pre>
 */
public interface Streamable {

	/**
	 * Fills this object from in; the byte format is set by each implementation.
	 */
	public void load(DataInputStream in) throws IOException;

}
