/*
 * Loads an XML table of lemmas keyed by numeric id. Each lemma has a name, a vocalized form, a
 * part-of-speech code and a count, and the data arrives via DefaultResource.open feeding load. A
 * root element creates the map, and each row element adds one LemmaInfo at its start tag.
 * LemmaComparator orders lemma ids by a fixed part-of-speech ranking and then by count, looking
 * each id up through getLemma, so the table must be loaded before sorting.
 */
package com.ibm.dltj.tagger.impl;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LemmaTableHe extends DefaultResource
{
  /**
   * A lower rank sorts first. Keys are Byte so that lookups with a byte partOfSpeach, boxed to
   * Byte, match them. Codes 4 and 26 share rank 2.
   */
  final static Map<Byte,Integer> PartOfSpeechPriority = new HashMap<Byte, Integer>();
  static
  {
	  PartOfSpeechPriority.put((byte)3,1);
	  PartOfSpeechPriority.put((byte)4,2);
	  PartOfSpeechPriority.put((byte)26,2);
	  PartOfSpeechPriority.put((byte)34,3);
	  PartOfSpeechPriority.put((byte)2,4);
  }
  public class LemmaInfo
  {
	private final String lemmaName;
	private final byte partOfSpeach;
	private final String vocalizedName;
	public final int Count;
	public LemmaInfo(String _lemmaName, String _vocalizedName, byte _partOfSpeach,int count)
	{
		this.lemmaName=_lemmaName;
		this.vocalizedName=_vocalizedName;
		this.partOfSpeach=_partOfSpeach; 
		Count=count;
	}
    public String getLemmaName(){return this.lemmaName;}
    public String getVocalizedName(){return this.vocalizedName;}
    public int getPartOfSpeach(){return this.partOfSpeach;}
    /**
     * Count divided by MorphDictionaryHe.RATIO.
     */
    public double getFrequency() { return ((double)this.Count)/MorphDictionaryHe.RATIO;}
    public String toString(){return lemmaName;}
  }

  HashMap<Integer, LemmaInfo> dict;
  HashMap<String, List < Integer >> index;
  /**
   * Listed codes sort before unlisted ones, lower rank first. Equal ranks, or two unlisted codes,
   * fall back to higher Count first. Example: pos 3 (rank 1) precedes pos 2 (rank 4), and two pos
   * 4 lemmas with counts 10 and 40 put the 40 first.
   */
  class LemmaComparator implements Comparator<Integer>
  {
    @Override
    public int compare(Integer o1, Integer o2) 
    {
    	LemmaInfo lemma1=getLemma(o1);
    	LemmaInfo lemma2=getLemma(o2);
    	if(PartOfSpeechPriority.containsKey(lemma1.partOfSpeach))
    	{
    		if(!PartOfSpeechPriority.containsKey(lemma2.partOfSpeach))
    			return -1;
    		else
    		{	
    			if(PartOfSpeechPriority.get(lemma1.partOfSpeach)<PartOfSpeechPriority.get(lemma2.partOfSpeach))
    				return -1;
    			else if(PartOfSpeechPriority.get(lemma1.partOfSpeach)>PartOfSpeechPriority.get(lemma2.partOfSpeach))
    				return 1;
    		}	
    	}
    	else if(PartOfSpeechPriority.containsKey(lemma2.partOfSpeach))
    		return 1;
    	// Subtracting the first count from the second gives descending Count order.
    	return lemma2.Count - lemma1.Count;
    }
  }
  
  public final static String ID           = "lemmas.xml";

  private static final String LEMMA = "lemma";
  private static final String VOCAL = "vocal";


  public LemmaTableHe()
  {
    this(ID);
  }

  public LemmaTableHe(String id)
  {
    super(id);
  }
  
  public void load(DataInputStream istream) throws IOException
  {
    try {
      // external entities are not resolved
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser parser=factory.newSAXParser();
      parser.parse(istream, new DefaultHandler() {
        int    lemmaId;
        String lemmaName=null;
        String vocalizedName=null;
        byte   partOfSpeach;
        int    frequency;
        String value;

        public void startElement(String uri,
          String localName,
          String qName,
          Attributes attributes)
        throws SAXException 
        { 
          
          // Each row is stored as soon as its start tag is read, since its data lies only in
          // attributes.
          if (qName.equals("row")) {

            lemmaId = 0; lemmaName = null; vocalizedName = ""; partOfSpeach = 0; frequency = 0; // a missing attribute takes no value from the row before
            // A row without id is stored under 0, and a repeated id replaces the earlier entry.
            if ((value = attributes.getValue("id")) != null) 
            {
              lemmaId = Integer.parseInt(value);
            }           
            if ((value = attributes.getValue(LEMMA)) != null) 
            {
              lemmaName = value;
            }     

            // A missing lemma leaves the name null, while a missing vocal leaves an empty string.
            if ((value = attributes.getValue(VOCAL)) != null) 
            {
              vocalizedName = value;
            }    
            
            if ((value = attributes.getValue("pos")) != null) 
            {
              partOfSpeach =(byte) Integer.parseInt(value);
            }
            if ((value = attributes.getValue("freq")) != null) 
            {
              frequency = Integer.parseInt(value);
            }
            
            dict.put(lemmaId, new LemmaInfo(lemmaName, vocalizedName, partOfSpeach,frequency));
            return;
          }
          // Creates the map every row puts into, so root must come first. size gives the initial
          // capacity, which is 25000 otherwise.
          if (qName.equals("root")) {
            if ((value = attributes.getValue("size")) != null) {
              dict = new HashMap<Integer, LemmaInfo>(Integer.parseInt(value));
            } else {
              dict = new HashMap<Integer, LemmaInfo>(25000);
            }
          }
        }
      
      });

    } catch (ParserConfigurationException e) {
      throw new IOException (e.getMessage ());
    } catch (SAXException e) {
      throw new IOException (e.getMessage ());
    }catch(NumberFormatException e){
      throw new IOException (e.getMessage ());
    }
  }
  
  /**
   * Returns null for an unknown id.
   */
  public LemmaInfo getLemma(int lemmaId) {
    return dict.get(lemmaId);
  }

  /**
   * Drops the map, so getLemma throws NullPointerException until load runs again.
   */
  public void close() throws IOException
  {
    dict=null;
  }


  public void clear()
  {
    dict=null;
  }

  @Override
  public void load() throws IOException {
    
  }
}
