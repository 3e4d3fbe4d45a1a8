package com.ibm.dltj.tagger.impl;

import static org.junit.Assert.assertEquals;

import com.ibm.dltj.tagger.impl.InflectionTableHe.InflectionsInfo;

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
		assertEquals(2, forms.size());
		assertEquals(43, forms.get(0).getId());
		assertEquals(InflectionsInfo.TenseType.Unspecified, forms.get(0).getTense());
		assertEquals(61, forms.get(1).getId());
		assertEquals(312, forms.get(1).getAttr());
		assertEquals(InflectionsInfo.TenseType.Past, forms.get(1).getTense());

		PosProbabilityTableHe probabilities = dictionary.getResource(PosProbabilityTableHe.ID);
		assertEquals(0.21428571, probabilities.getPosProbabilities(-1, 91, 3), 1e-6);
		assertEquals(1e-9, probabilities.getPosProbabilities(91, 91, 91), 1e-12);
	}
}
