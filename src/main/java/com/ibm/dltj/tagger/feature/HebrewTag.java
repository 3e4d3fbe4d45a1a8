package com.ibm.dltj.tagger.feature;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Hebrew specific Enum for the various POS (Part Of Speech) tags.
 * The enum name should always correspond to one of UD_HEBREW final tag.
 * 
 * Particular care should be taken when adding new POS tags and modifying this class.
 */
public enum HebrewTag
{
	/** Start marker */
	START(0),
    /** Final marker */
    FINAL(0),
	/** Unknown */
	UKW(0),
	/** Adverb */
	RB(5),
	/** Adposition */
	ADPOS(6),
	/** Interjection */
	UH(7),
	/** Conjunction (coordinating) */
	CC(8),
	/** Number (cardinal) */
	CD(102),
	/** Determiner */
	DT(9),
	/** Quantifier */
	QT(10),
	/** Symbol */
	SYM(113),
	/** Noun */
	NN(3),
	/** Noun (proper) */
	NNP(32),
	/** Adjective */
	JJ(4),
	/** Verb */
	VB(2),
	
	/** Personal */
	PERS(11),
	/** Demonstrative */
	DEM(12),
	/** Reflexive */
	REFL(13),
	/** Impersonal */
	IMPRS(14),
	/** Interrogative */
	INTER(15),
	
	/** Existential */
	EXIST(22),
	/** Copular */
	COPU(23),
	/** Auxiliary */
	AUX(21),
	/** Modal */
	MOD(28),
	/** Infinitive */
	INF(24),
	/** Infinitive absolute */
	INFABS(25),
	/** Participle */
	PARTC(26),
	/** Infinitive construct */
	INFCS(27),
	
	/** Verbal */
	RBVB(51),
	/** Sentence */
	RBSNT(53),
	
	/** Type name */
	TYPNM(31),
	/** Proper name */
	PRPNM(32),
	/** Date/time */
	DATTM(33),
	/** Title */
	TITLE(34),
	/** Ordinal */
	ORDNL(41),
	/** Adjectival */
	RBADJ(42),
	/** Pronominal */
	RBPR(50),
	/** Modulator */
	RBMOD(52),
	/** Spatial */
	RBSPT(57),
	/** Directional */
	RBDRC(58),
	/** Temporal */
	RBTMP(59),
	/** Qualifier */
	QUAL(54),
	/** Prefix */
	PREF(55),
	/** Preposition (subordinate clause) */
	PREPS(62), 
	/** Negation */
	NEG(56),
	
	/** Adposition (preposition) */
	PREP(61),
	
	/** Coordinating */
	CORD(81),
	/** Subordinating */
	SUBRD(82),
	/** Conditional */
	COND(83),
	/** Temporal */
	SUBTMP(84),
	
	/** Article */
	ARTCL(91),
	/** Number in words */
	WDNUM(101),
	/** Number in letters */
	LTNUM(103),
	/** Punctuation */
	PUNCT(111),
	/** foreign word */
	FW(112),
	/** Emoticon */
	EMOT(114),
	/** Other */
	OTHR(115),
	/** URL */
	URL(116);
	
	/**
	 * HebrewTag constructor.
	 * @param code The integer representation of the HebrewTag code
	 */
	HebrewTag(int code) {
		// Codes are not unique: NNP and PRPNM are both 32, and START, FINAL and UKW are all 0.
		// matches(32) is therefore true for both NNP and PRPNM.
		this._code = code;		
	}
	
	// a set is used here to avoid adding the strings of the enum values more than once.
	private static final Set<String> ALL_TAG_STRING = Collections.unmodifiableSet(new HashSet<String>() { 
		{
			// Holds names, not codes, so duplicate codes do not affect containsAll.
			for (HebrewTag tag : HebrewTag.values()) {
				this.add(tag.toString());
			}
		}
	});
	
	/**
	 * Checks if this tag has the given code.
	 * @param tagCode 	The HebrewTag code to check.
	 * @return True only if tagCode equals the code of this tag. 
	 */
	public boolean matches(int tagCode) {
		if (this._code == tagCode) {
			return true;
		}

		return false;
	}
	
	/**
	 * This version of <code>matches</code> ignores <code>isExactMatch</code> and always matches exactly.
	 * @param tagCode to validate
	 * @param isExactMatch not used
	 * @return the result
	 */
	public boolean matches(int tagCode, boolean isExactMatch)
	{
		// isExactMatch is ignored; both overloads give the same result.
		if (this._code == tagCode) {
			return true;
		}
		return false;
	}
	
	/** The integer code of this tag */
	private final int _code;

	/**
	 * Checks whether every string is the name of a tag.
	 * @param value the names to check
	 * @return true if all names are tag names
	 */
	public static boolean containsAll(Collection<String> value) {
		// Names are compared case-sensitively. An empty collection gives true, and a null
		// collection throws NullPointerException.
		return ALL_TAG_STRING.containsAll(value);
	}
}
