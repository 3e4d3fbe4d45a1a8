package com.ibm.dltj.tagger.feature;

import com.ibm.dltj.tagger.impl.InflectionTableHe;

/**
  * <pre>
  * Grammatical Features
  * extends InflectionsInfo, a nested class of InflectionTableHe,
  * with the part of speech of the word.
  * Main use is via the Constructors
  * </pre>
  */
class  GrammaticalFeatures extends InflectionTableHe.InflectionsInfo 
{

	/** Set once in the constructor */
    public final HebrewTagHandler.PartOfSpeechType PartOfSpeech;

    /**
     * Invoke a constructor that creates and initializes one instance of the GrammaticalFeatures class
     * given the several "piece parts" of the InflectionsInfo class. 
     * 
     * <pre>
     * @param posT the part of speech
     * @param freq the frequency
     * @param attr attribute of the *word*
     * @param attrClitic attribute of the clitic
     * @param tense the tense
     * @param voice the voice
     * </pre>
     */
    public GrammaticalFeatures(HebrewTagHandler.PartOfSpeechType posT, int freq, 
    		HebrewTagLedge.InflectionType attr, HebrewTagLedge.InflectionType attrClitic, TenseType tense, VoiceType voice)
    {
    	// Tense and voice are stored as ordinals cast to byte, so reordering TenseType or
    	// VoiceType changes the stored values.
    	super(
			0,
    		freq,
    		attr.getValue(),
    		attrClitic.getValue(),
    	    (byte)tense.ordinal(),
    		(byte)voice.ordinal()
    	);
    	this.PartOfSpeech = posT;
    } // GrammaticalFeatures constructor with HebrewTag(Handler)
    
    // copy of gt with its raw frequency divided by proportion
    public GrammaticalFeatures(GrammaticalFeatures gt, int proportion) {
    	// Integer division truncates, so a frequency of 7 with proportion 2 gives 3; a proportion
    	// of 0 throws ArithmeticException.
    	super(
	    	0, 
	    	gt.getRawFrequency() / proportion,
	    	gt.getAttr(),
	    	gt.getAttrClitic(),
	    	(byte)gt.getTense().ordinal(),
	    	(byte)gt.getVoice().ordinal()
	    );
    	// The part of speech is taken unchanged from gt.
    	this.PartOfSpeech = gt.PartOfSpeech;
    } // GrammaticalFeatures constructor with GrammaticalFeatures

} // end public class GrammaticalFeatures
