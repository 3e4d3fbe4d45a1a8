package com.ibm.dltj.tagger.impl;

import com.ibm.dltj.common.io.FileIO;
import com.ibm.dltj.tagger.Resource;
import com.ibm.dltj.tagger.Streamable;

import io.InOut;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.zip.ZipInputStream;

/**
 * Holds the resources named in a zip dictionary, keyed by their entry names.
 */
public class TaggerDictionary
{
  private String propertiesFilename = null;
	
  private final Map<String, Resource> map = new HashMap<String, Resource>();
  
  private static final String POSTAGGER_PREFIX = "LanguageWare-POSTaggerDictionary-";
  public static final String POSTAGGER_RESOURCE_PROPERTIES = POSTAGGER_PREFIX + "Properties";
  
  public void load() throws IOException{
	  open();
  }


  /**
   * Reads the dictionary from the classpath. Any failure, including a missing resource, prints a
   * message and is rethrown as IOException.
   */
  public void open() throws IOException {
    InputStream istream = null;
    InOut.getProjectDir();
    try {
      istream = getClass().getResourceAsStream( "/data/he-IL-THebrew-8800.dic");
      open(istream);
    } catch (Exception e) {
      System.out.println("TaggerDictionary open() method: Cannot open '/data/he-IL-THebrew-8800.dic'.");
      throw new IOException(e);
    }finally {
      if (istream != null) {
        istream.close();
      }   
    }  
  }  

  public void open(InputStream istream) throws IOException {

    // slurp this data file to a byte array so that we can  pass over it multiple times
    byte [] b=FileIO.readFully(istream);
    // Find out what the properties file is called, from the manifest
    ZipInputStream jstream = null;
    // ZipInputStream reads forward only, so each pass below opens a fresh one over the same bytes.
    try {
      jstream = new ZipInputStream(new ByteArrayInputStream(b));
      if (FileIO.seek(jstream, "META-INF/MANIFEST.MF")) {
        Manifest manifest = new Manifest(jstream);
        Attributes attributes=manifest.getMainAttributes();
        String value;
        // The manifest's main attribute names the zip entry that holds the properties.
        if (attributes != null && (value=attributes.getValue(POSTAGGER_RESOURCE_PROPERTIES))!= null) {
           this.propertiesFilename = value;
        }
      }
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    } finally {
      if (jstream != null) {
        jstream.close();
      }
    }
    
    // once we know the filename of the properties file, read that
    Properties properties = new Properties();
    ZipInputStream zstream = null;
    try {
      zstream = new ZipInputStream(new ByteArrayInputStream(b));
      if (FileIO.seek(zstream, this.propertiesFilename)) {
        properties.load(zstream);
      }
    } finally {
      if (zstream != null) {
        zstream.close();
      }
    }
    
    // now walk over all the resources in the properties file
    ClassLoader loader=this.getClass().getClassLoader();
    // Each key is a zip entry name and its value the class that loads it. An empty class name, or
    // an entry absent from the archive, is skipped.
    for (Object key : properties.keySet()) {
      String resourceId = (String)key;
      String resourceCname = properties.getProperty(resourceId);
      if (resourceCname != null && !resourceCname.isEmpty()) {
           
        zstream = null;
        try {
          zstream = new ZipInputStream(new ByteArrayInputStream(b));
          if (FileIO.seek(zstream, resourceId)) {
             //  hand off to the resource the opportunity to read that data
             try {
               // The class needs a public no-argument constructor and must implement both Resource
               // and Streamable. A failed Streamable cast is not caught here.
               Class<?> c=loader.loadClass(resourceCname);
               Resource resourceObject = c.asSubclass(Resource.class).newInstance();
               ((Streamable)resourceObject).load(new DataInputStream(zstream));
               // and put this object into the map
               map.put(resourceId, resourceObject);
             } catch (ClassNotFoundException e) {
              throw new IOException(e.getMessage());
             } catch (IllegalAccessException e) {
              throw new IOException(e.getMessage());
             } catch (InstantiationException e) {
              throw new IOException(e.getMessage());
             }
          }
        } finally {
          if (zstream != null) {
            zstream.close();
          }
        }
      }
    }
  
  }
  
  
  /**
   * Every resource gets close even if an earlier one fails. The map is then cleared, and all
   * failures surface together in one IOException.
   */
  public void close() throws IOException {
    List<IOException> list = new ArrayList<IOException>();
    

    try {
      // tell each of the resources to shut down
      for (Resource resource : map.values()) {
        try {
          resource.close();
        } catch (IOException e) {
          list.add(e);
        }
      }
      
      // and when that is all done, remove them all from the
      // map.
      map.clear();
      
    } finally {
      if (!list.isEmpty()) {
        throw new IOException(list.toString());
      }
    }
  }
 
  
  /**
   * Unchecked cast: a wrong R fails with ClassCastException at the caller's assignment, and an
   * unknown id gives null.
   */
  @SuppressWarnings("unchecked")
  public <R> R getResource(String _id)
  {
    return (R)map.get(_id);
  }
  
}
