package com.ibm.dltj.tagger.feature;

/**
 * Codes fall into separate ranges: part of speech up to POS_MAX (0x64, i.e. 100), decompound flags
 * 0x65 to 0x69, and word flags from 0xC8. New codes must stay inside their range.
 */
public interface FeatureTags
{
	/*
	 * <pre>
	 * POS stands for Part Of Speech
	 * These are the codes for the major classification of words in any language
	 * </pre>
	 */
    /**
     * <pre>
     * neither part is known
     * </pre> 
     */
    public static final int POS_UNKNOWN = 0x00;
    /**
     * <pre>
     * classification of a noun, verb etc
     * </pre> 
     */
    public static final int POS_PRONOUN = 0x01;
    /**
     * HebrewTag reuses these values, e.g. RB(5) equals POS_ADVERB and NN(3) equals POS_NOUN, so
     * renumbering here breaks matches() against those tags.
     */
    public static final int POS_VERB = 0x02;
    public static final int POS_NOUN = 0x03;
    public static final int POS_ADJECTIVE = 0x04;
    public static final int POS_ADVERB = 0x05;
    public static final int POS_ADPOSITION = 0x06;
    public static final int POS_INTERJECTION = 0x07;
    public static final int POS_CONJUNCTION = 0x08;
    public static final int POS_DETERMINER = 0x09;
    public static final int POS_QUANTIFIER = 0x0A;
    /** Upper bound of the POS codes */
    public static final int POS_MAX = 0x64;
    
    /*
     * <pre>
     * Decompound Flag:
     * Each word can be found individually, 
     * at the beginning of a compound word, 
     * in the middle of a compound word, 
     * 
     * this will help with a delimiter, depending on the order in which a word is found 
     * in a supplied array of word(s) with the same stem.
     * </pre>
     */
    /** Found on it's own, no delimiter necessary */
    public static final int DECOMP_FLAG_ALONE = 0x65;
    /** Found at the beginning of compound */
    public static final int DECOMP_FLAG_BEGINNING = 0x66;
    /** Found in the middle of compound*/
    public static final int DECOMP_FLAG_MIDDLE = 0x67;
    /** Found at the end of compound*/
    public static final int DECOMP_FLAG_END =  0x68;
    /** The array index is invalid */
    public static final int DECOMP_FLAG_INVALID =  0x69;
    
    /*
     * <pre>
     * This is "S" for Stopword.
     * This will help with delimiting noise words do to the fact these words carry little or no
     * information, but are used very often, generally, stopwords may actually be seperated into 
     * two or more classes:  noise words, potential stopwords, misspellings.  These will be rather
     * common requests and clues to the programmer.  
     * </pre>
     */
    public static final int STOPWORD = 0xC8;
    
    /**
     * 0xC9 differs from POS_DETERMINER (0x09); the two codes are not interchangeable.
     */
    public static final int DETERMINER = 0xC9;
    
    
    /*
     * <pre>
     * D stands for debugging
     * These are codes used for debugging purposes only.
     * </pre>
     */
    /**
     * <pre>
     * This is a debugging code (flag?) to indicate the word is the end of the sentence.
     * </pre>
     * @deprecated
     */
    @Deprecated
    public static final int ENDOFSENTENCE = 0xCA;
    /**
     * <pre>
     * This is a debugging code (flag?) to indicate the word is Proper Cased.
     * </pre>
     * @deprecated
     */
    @Deprecated
    public static final int PROPERCASE = 0xCB;
    /**
     * <pre>
     * This is a debugging code (flag?) to indicate the word is an abbreviation -- like "corp." for "corporation".
     * </pre>
     * @deprecated
     */
    @Deprecated
    public static final int ABBREVIATION = 0xCC;
    /**
     * <pre>
     * This is a debugging code (flag?) to indicate the word is an Acronym -- like "IBM".
     * </pre>
     * @deprecated
     */
    @Deprecated
    public static final int ACRONYM = 0xCD;
    /**
     * <pre>
     * This is a debugging code (flag?) to indicate the word is correctly spelt
     * </pre>
     */
    public static final int CORRECTLYSPELT = 0xCE;
    /**
     * <pre>
     * This is a debugging code (flag?) to indicated 'suggested' words for lookup
     * </pre>
     */
    public static final int SUGGESTION = 0xCF;
    
    /**
     * Last code of the 0xC8 block, right after SUGGESTION at 0xCF.
     */
    public static final int COMPOSITIONAL = 0xD0;

}
