/*
 * Loads an XML table that maps an inflection string to a list of InflectionsInfo records, parsing
 * it with SAX from the stream DefaultResource.open hands over. A root element creates and sizes
 * the map. Each row element starts a new list keyed by its str attribute, each info element inside
 * it appends one record, and the row's end tag stores the list. Lookups then go by string, and
 * close and clear empty the map.
 */
package com.ibm.dltj.tagger.impl;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class InflectionTableHe extends DefaultResource
{
  public static final short UNDEFINED = 0;

  /**
   * Holds one inflection reading. attr packs person, number and gender as decimal digits
   * (hundreds, tens, units), while getExtPos repacks them with tense and voice into three-bit
   * fields.
   */
  public static class InflectionsInfo{
    public enum GenderType {Unspecified, Masculine, Feminine, MasculineORFeminine, Neutral};
    public enum NumberType {Unspecified, Singular, Dual, Plural, SingularORPlural, DualORplural}
    public enum PersonType {Unspecified, First, Second, Third, Any}
    public enum VoiceType {Unspecified, Active, Middle, Passive}
    public enum TenseType {Unspecified, Past, Future, Imperative, Jussive,Cohortative, Infinitive, InfinitiveAbsolute, Participle, InfinitiveConstruct}
    public enum OrthographyType {Unspecified, Consonantal, Partvowelized, Vowelized, Acronym, Abbreviation, Prefix, Suffix}

    /**
     * Each field of the packed ext-pos value takes SHIFT bits, so MASK extracts exactly one field,
     * which can hold 0 to 7.
     */
    static final byte SHIFT =  3;
    static final int  MASK  =  7;
	
	private final int id; 
    private final int    frequency;
	private final short  attr;              // inflection_attributes
	private final short  attrClitic;     // inflection_attributes_clitic
	private final byte   tense;
	private final byte   voice;
	private final byte   orthography;
	
    /**
     * Orthography defaults to 0, the Unspecified entry.
     */
    public InflectionsInfo(int _id, int _frequency, short _attr, short _attrClitic, byte _tense, byte _voice) {
      this(_id, _frequency, _attr, _attrClitic, _tense, _voice, (byte)0);
    }
    public InflectionsInfo(int _id, int _frequency, short _attr, short _attrClitic, byte _tense, byte _voice, byte _orthography) {
      id        = _id;
      frequency = _frequency;
      attr      = _attr;
      attrClitic = _attrClitic;
      tense = _tense;
      voice = _voice;
      orthography = _orthography;
    }

    public int getId() {return id;}
    /**
     * Packs tense highest, then voice, person and number, with gender lowest, shifting left three
     * bits before each add. For attr 312, tense 1 and voice 1 the running value is 1, 9, 75, 601,
     * then 4810. The decoders below read 4810 back as Feminine, Singular, Third, Active, Past.
     */
    public int getExtPos() {
      int ret = tense;
      ret = voice  + (ret<<SHIFT);
      ret = getPerson() + (ret<<SHIFT);
      ret = getNumber() + (ret<<SHIFT);
      ret = getGender() + (ret<<SHIFT);
      return ret;
    }
    /**
     * Each decoder shifts its field down and masks three bits. An index past the end of the enum's
     * values throws ArrayIndexOutOfBoundsException.
     */
    public static GenderType getGenderFromExtPos(int extPos){return GenderType.values()[extPos & MASK];  }
    public static NumberType getNumberFromExtPos(int extPos){return NumberType.values()[(extPos>>SHIFT) & MASK]; }
    public static PersonType getPersonFromExtPos(int extPos){return PersonType.values()[(extPos>>(SHIFT*2)) & MASK]; }
    public static VoiceType   getVoiceFromExtPos(int extPos){return VoiceType.values()[(extPos >>(SHIFT*3)) & MASK]; }
    /**
     * Tense sits in the top field, so shifting alone isolates it without a mask.
     */
    public static TenseType getTenseFromExtPos(int extPos){return TenseType.values()[(extPos>>(SHIFT*4))];       }
    public short getAttr() {return attr;}
    public short getAttrClitic() {return attrClitic;}
    /**
     * Returns the units digit of attr, but only when attr exceeds 3, so attr 1 to 3 gives 0
     * (Unspecified).
     */
    public int getGender() { return (attr > 3) ? (attr % 10):0;}
    /**
     * Returns the tens digit: for 312, (312 - 2) / 10 = 31, and 31 % 10 = 1.
     */
    public int getNumber() { return (((attr - (attr % 10)) / 10) % 10);}
    /**
     * Returns everything above the tens: for 312, (312 - 12) / 100 = 3.
     */
    public int getPerson() { return ((attr - (attr % 100))/100);}
    /**
     * Scales the stored integer down by MorphDictionaryHe.RATIO; getRawFrequency returns it
     * unscaled.
     */
    public double getFrequency() { return ((double)frequency)/MorphDictionaryHe.RATIO;}
    public int getRawFrequency() { return frequency;}
    public TenseType getTense()  { return TenseType.values()[tense];}     
    public VoiceType getVoice()  { return VoiceType.values()[voice];}
    public OrthographyType getOrthography() {return OrthographyType.values()[orthography];}
    
    /**
     * Indexes the enums directly with the decimal digits, so a digit past an enum's length throws.
     */
    public String toString(){
    return   GenderType.values()[getGender()] + "-" +
           NumberType.values()[getNumber()] + "-" +
           PersonType.values()[getPerson()];
    }
    
  }
  
  /**
   * Stays null until load reaches the root element, so lookups before load throw
   * NullPointerException.
   */
  HashMap<String, ArrayList<InflectionsInfo>> dict;
  
  /**
   * Default file path, passed to DefaultResource.open by the no-argument constructor.
   */
  public final static String ID     = "inflections.xml";
  private static final String INFO      = "info";
  private static final String ATTRIBUTES_CLITIC = "clit";
  private static final String ATTRIBUTES  = "attr";
  private static final String TENSE = "tense";
  private static final String VOICE = "voice";

  public InflectionTableHe()
  {
    this(ID);
  }
  
  public InflectionTableHe(String id)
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
      // The handler's fields carry state between callbacks. A row start sets the current name and
      // list, info elements append to that list, and the row end stores it.
      parser.parse(istream, new DefaultHandler() {
        int    inflectionId;
        int    frequency;
        byte   _tense;
        byte   _voice;
        short  _attr, _attrClitic;
        String inflectionName=null;
        ArrayList<InflectionsInfo> inflectionsList = null;
        
        public void startElement(String uri,
          String localName,
          String qName,
          Attributes attributes)
        throws SAXException 
        { 
          String value;
          // A row lacking str keeps the previous row's name and list, so its info elements join
          // that list.
          if (qName.equals("row")) {
            //get inflectionName
            if ((value = attributes.getValue("str")) != null) 
            {
              inflectionName= value;
              inflectionsList = new ArrayList<InflectionsInfo>();
              
            }
          }
          // The info fields are not reset between info elements, so a missing attribute keeps the
          // value read for the previous info.
          if (qName.equals(INFO)) {

            if ((value = attributes.getValue("id")) != null) 
            {
              inflectionId = Integer.parseInt(value);
            }
            if ((value = attributes.getValue("freq")) != null) 
            {
              frequency = Integer.parseInt(value);
            }
            
            if ((value =  attributes.getValue(ATTRIBUTES_CLITIC)) != null) 
            {
              _attrClitic = (short)Integer.parseInt(value);
            }
            if ((value  = attributes.getValue(ATTRIBUTES)) != null) 
            {
              _attr = (short)Integer.parseInt(value);
            }

            if ((value  = attributes.getValue(TENSE)) != null) 
            {
              _tense =(byte) Integer.parseInt(value);
            }

            if ((value  = attributes.getValue(VOICE)) != null) 
            {
              _voice =(byte) Integer.parseInt(value);
            }
            // Records are appended in document order, so each list keeps the file's ordering.
            inflectionsList.add(new  InflectionsInfo(inflectionId, frequency, _attr, _attrClitic, _tense, _voice));
            return;
          }
          // The map is created here and rows are stored into it, so root must open before any row
          // ends. size sets the initial capacity, which is 191000 otherwise.
          if (qName.equals("root")) {
            if ((value = attributes.getValue("size")) != null) {
              dict = new HashMap<String, ArrayList<InflectionsInfo>>(Integer.parseInt(value));
            } else {
              dict = new HashMap<String, ArrayList<InflectionsInfo>>(191000);
            }
          }
        }
        public void endElement(String uri,
            String localName,
            String qName)
        throws SAXException 
        {
          // A repeated row name replaces the earlier list.
          if (qName.equals("row") && inflectionsList != null) 
          {
            dict.put(inflectionName, inflectionsList);
          }
        }  
      });  

    } catch (ParserConfigurationException e) {
      // Parser setup, XML and number-format errors all surface as IOException carrying only the
      // original message.
      throw new IOException (e.getMessage ());
    } catch (SAXException e) {
      throw new IOException (e.getMessage ());
    }catch(NumberFormatException e){
      throw new IOException (e.getMessage ());
    }
  }
  
  /**
   * Returns null for a name with no row.
   */
  public ArrayList<InflectionsInfo> getLexicalizedInflections(String inflectionName) {
	return dict.get(inflectionName);
  }

  /**
   * Empties the map but keeps it, so later lookups return null rather than throwing.
   */
  public void close() throws IOException
  {
    dict.clear();
  }


  public void clear()
  {
    dict.clear();
  }

  /**
   * Does nothing; reading happens only through load(DataInputStream).
   */
  @Override
  public void load() throws IOException {
    
  }
}
