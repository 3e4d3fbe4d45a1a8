/*
 * Loads the packaged tagger dictionary and checks its lemma, inflection and part-of-speech
 * probability tables against stored values. It then feeds PosProbabilityTableHe an XML stream
 * built in memory and decodes a packed extended part of speech. Each table is fetched with
 * getResource and that table's ID.
 */
package com.ibm.dltj.tagger.impl;

import static org.junit.Assert.assertEquals;

import com.ibm.dltj.tagger.impl.InflectionTableHe.InflectionsInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;

public class TaggerDictionaryTest {

	@Test
	public void loadsTheThreeTablesTheManifestNames() throws Exception {
		TaggerDictionary dictionary = new TaggerDictionary();
		dictionary.open();

		LemmaTableHe lemmas = dictionary.getResource(LemmaTableHe.ID);
		assertEquals("ילד", lemmas.getLemma(30).getLemmaName());
		assertEquals(3, lemmas.getLemma(30).getPartOfSpeach());

		InflectionTableHe inflections = dictionary.getResource(InflectionTableHe.ID);
		ArrayList<InflectionsInfo> forms = inflections.getLexicalizedInflections("כתבה");
		// כתבה has two inflections, in the stored order: one with unspecified tense and one in the
		// past.
		assertEquals(2, forms.size());
		assertEquals(43, forms.get(0).getId());
		assertEquals(InflectionsInfo.TenseType.Unspecified, forms.get(0).getTense());
		assertEquals(61, forms.get(1).getId());
		assertEquals(312, forms.get(1).getAttr());
		assertEquals(InflectionsInfo.TenseType.Past, forms.get(1).getTense());

		PosProbabilityTableHe probabilities = dictionary.getResource(PosProbabilityTableHe.ID);
		// -1 is accepted as the first position. A tolerance of 1e-6 suits a value given to eight
		// digits.
		assertEquals(0.21428571, probabilities.getPosProbabilities(-1, 91, 3), 1e-6);
		// The tolerance is 1e-12 here, since at 1e-6 any value near zero would pass for 1e-9.
		assertEquals(1e-9, probabilities.getPosProbabilities(91, 91, 91), 1e-12);
	}

	@Test
	public void probabilitiesOnTheirOwnLinesAreReadWhole() throws Exception {
		// in a long file the parser hands some of these texts in two pieces, the second a lone newline
		StringBuilder xml = new StringBuilder("<root size=\"3000\">\n");
		// Three thousand rows, matching the size attribute, make the stream long enough, and each
		// row's text sits on a line of its own.
		for (int pos = 0; pos < 3000; pos++)
			xml.append("<row pos=\"").append(pos).append("\" pos1=\"1\" pos2=\"2\">\n12345678\n</row>\n");
		xml.append("</root>\n");
		PosProbabilityTableHe probabilities = new PosProbabilityTableHe();

		// load takes a DataInputStream, here over the UTF-8 bytes of the built XML.
		probabilities.load(new DataInputStream(new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8))));

		for (int pos = 0; pos < 3000; pos++)
			assertEquals(0.12345678, probabilities.getPosProbabilities(pos, 1, 2), 1e-12);
	}

	@Test
	public void extendedPosKeepsInflectionValuesAboveThree() {
		// any person, singular or plural, neutral; passive participle
		int extPos = new InflectionsInfo(1, 0, (short)444, (short)0, (byte)8, (byte)3).getExtPos();

		// The same extPos is decoded by InflectionsInfo, and for number and person also by
		// TokenExtInfo, and the two must agree.
		assertEquals(InflectionsInfo.GenderType.Neutral, InflectionsInfo.getGenderFromExtPos(extPos));
		assertEquals(InflectionsInfo.NumberType.SingularORPlural, InflectionsInfo.getNumberFromExtPos(extPos));
		assertEquals(InflectionsInfo.PersonType.Any, InflectionsInfo.getPersonFromExtPos(extPos));
		assertEquals(InflectionsInfo.VoiceType.Passive, InflectionsInfo.getVoiceFromExtPos(extPos));
		assertEquals(InflectionsInfo.TenseType.Participle, InflectionsInfo.getTenseFromExtPos(extPos));
		assertEquals(TokenExtInfo.NumberType.SingularORPlural, TokenExtInfo.getNumberFromExtPos(extPos));
		assertEquals(TokenExtInfo.PersonType.Any, TokenExtInfo.getPersonFromExtPos(extPos));
	}
}
