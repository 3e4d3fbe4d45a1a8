/*
 * Base for resources read from a file named by their id: open checks that the file exists, wraps
 * it in a buffered DataInputStream, passes it to the subclass's load, and closes it afterwards.
 */
package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.tagger.Resource;
import com.ibm.dltj.tagger.Streamable;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class DefaultResource implements Resource, Streamable {
protected final String id;
protected static final String ENCODING = "utf-8";
protected static final int BOM = 0xfeff;

public DefaultResource(String id) {
  this.id = id;
}

public String getId() {
  return id;
}

/**
 * The id is used directly as a file path. A missing path throws FileNotFoundException before any
 * stream is opened. The finally block closes the stream even when load throws.
 */
public void open() throws IOException {
  String url = id;
  File file = new File(url);

  if (!file.exists()) {
    throw new FileNotFoundException(url);
  }

  DataInputStream istream = null;

  try {
    istream = new DataInputStream(new BufferedInputStream(
        new FileInputStream(file)));
    load(istream);
  } finally {
    if (istream != null) {
      istream.close();
    }
  }
}

public abstract void load(DataInputStream istream) throws IOException;
}
