package com.ibm.dltj.tagger;

import java.net.URL;

public interface TaggerDictionary extends Resource {

	/**
	 * <pre>
	 * Return the Locator for a specific dictionary
	 * </pre>
	 */
	public URL getUrl();

	/**
	 * R is taken from the caller's target type and is not checked by this interface.
	 */
	public <R> R getResource(String string);

}
