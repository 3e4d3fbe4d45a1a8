/*
 * Loads an XML table of part-of-speech sequence scores and answers lookups for a triple of codes.
 * During parsing, a row's pos, pos1 and pos2 attributes form the key, and the row's text content
 * is the integer score. getPosProbabilities rebuilds the same key and scales the score, falling
 * back to a minimum factor when the triple is absent.
 */
package com.ibm.dltj.tagger.impl;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class PosProbabilityTableHe extends DefaultResource
{
  /**
   * Keys are "pos|pos1|pos2" strings; values are unscaled integer scores.
   */
  HashMap<String, Integer> dict;
  

  public final static String ID           = "posprobabilities.xml";

  private static final String PART_OF_SPEACH1 = "pos1";
  private static final String PART_OF_SPEACH2 = "pos2";
  private static final String ZERO = "0";
  private static final String SEPARATOR = "|";
  public PosProbabilityTableHe()
  {
    this(ID);
  }

  public PosProbabilityTableHe(String id)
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
        int    partOfSpeach1;
        int    partOfSpeach2;
		int  partOfSpeach;
        String value;
		boolean isRowElement;
		StringBuilder text = new StringBuilder();
		
        public void startElement(String uri,
          String localName,
          String qName,
          Attributes attributes)
        throws SAXException 
        { 
          if (qName.equals("row")) {
            // Only text inside a row is collected, and the buffer is cleared so each row starts
            // empty.
            isRowElement = true;
            text.setLength(0);
            // These fields are not reset per row, so a missing attribute keeps the previous row's
            // value.
            if ((value = attributes.getValue("pos")) != null) 
            {
              partOfSpeach = Integer.parseInt(value) ;
            }
			
			 if ((value = attributes.getValue(PART_OF_SPEACH1)) != null) 
            {
              partOfSpeach1 = Integer.parseInt(value) ;
            }
			
			 if ((value = attributes.getValue(PART_OF_SPEACH2)) != null) 
            {
              partOfSpeach2 = Integer.parseInt(value) ;
            }
            return;
          }
          // Rows put into this map. size sets the initial capacity, which is 13000 otherwise.
          if (qName.equals("root")) {
            if ((value = attributes.getValue("size")) != null) {
              dict = new HashMap<String, Integer>(Integer.parseInt(value));
            } else {
              dict = new HashMap<String, Integer>(13000);
            }
          }
        }
		  public void endElement(String uri,
            String localName,
            String qName)
        throws SAXException 
        {
		  if (qName.equals("row"))
            {
                // Text after a row's end, such as whitespace between rows, is then ignored.
                isRowElement = false;
            }
		}
		
		public void characters(char[] ch, int start, int length) 
        {
            if (isRowElement) 
            {
                String probability = text.append(ch, start, length).toString().trim(); // the parser may hand the text in pieces
                if(probability.isEmpty())
                    probability = ZERO;
				
				// Each piece re-puts the key with the text gathered so far, so the last call
				// leaves the full value. A row with no text at all adds no entry. Because
				// SEPARATOR is a String, the + operator joins as text: codes 3, 4, 26 give
				// "3|4|26".
				dict.put(partOfSpeach + SEPARATOR + partOfSpeach1 + SEPARATOR + partOfSpeach2, Integer.valueOf(probability));
            }
            
        }
      });

    } catch (ParserConfigurationException e) {
      // Non-numeric attributes or text, and parser errors, are reported as IOException keeping
      // only the message.
      throw new IOException (e.getMessage ());
    } catch (SAXException e) {
      throw new IOException (e.getMessage ());
    }catch(NumberFormatException e){
      throw new IOException (e.getMessage ());
    }
  }
  
  /**
   * For key "3|4|26" stored as 500, returns 500 divided by MorphDictionaryHe.RATIO. An unknown
   * triple returns MorphDictionaryHe.MINFACTOR.
   */
  public  double  getPosProbabilities(final int partOfSpeach, final int partOfSpeach1, final int partOfSpeach2)
  {
	String sequence = partOfSpeach + SEPARATOR + partOfSpeach1 + SEPARATOR + partOfSpeach2;  
	double prob= MorphDictionaryHe.MINFACTOR;
	if(dict.containsKey(sequence))
		prob= (double)dict.get(sequence)/MorphDictionaryHe.RATIO;
	return prob;
  }  

  /**
   * Drops the map, so lookups throw NullPointerException until load runs again.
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
