/*
 * Decodes the packed ext-pos integer from InflectionsInfo.getExtPos into gender, number, person,
 * voice and tense enums. It borrows SHIFT and MASK from InflectionsInfo so both sides use the same
 * three-bit layout.
 */
package com.ibm.dltj.tagger.impl;

public class TokenExtInfo {
    private static final byte SHIFT =  InflectionTableHe.InflectionsInfo.SHIFT;
	private static final int  MASK  =  InflectionTableHe.InflectionsInfo.MASK;
	public enum GenderType {Unspecified, Masculine, Feminine, MasculineORFeminine, Neutral};
	public enum NumberType {Unspecified, Singular, Dual, Plural, SingularORPlural, DualORplural}
	public enum PersonType {Unspecified, First, Second, Third, Any}
	public enum VoiceType {Unspecified, Active, Middle, Passive}
	public enum TenseType {Unspecified, Past, Future, Imperative, Jussive,Cohortative, Infinitive, InfinitiveAbsolute, Participle, InfinitiveConstruct}
	
	public static GenderType getGenderFromExtPos(int extPos){return GenderType.values()[extPos & MASK];  }
    public static NumberType getNumberFromExtPos(int extPos){return NumberType.values()[(extPos>>SHIFT) & MASK]; }
    public static PersonType getPersonFromExtPos(int extPos){return PersonType.values()[(extPos>>(SHIFT*2)) & MASK]; }
    public static VoiceType   getVoiceFromExtPos(int extPos){return VoiceType.values()[(extPos >>(SHIFT*3)) & MASK]; }
    /**
     * Tense occupies the top field, so it is only shifted, not masked. A value past the enum's end
     * throws ArrayIndexOutOfBoundsException.
     */
    public static TenseType getTenseFromExtPos(int extPos){return TenseType.values()[(extPos>>(SHIFT*4))];       }
}
