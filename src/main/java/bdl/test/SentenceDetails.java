/*
 * Immutable pair of a sentence's text and a word's onset in it, rendered as onset, tab, text.
 */
package bdl.test;

class SentenceDetails {
	public final String Text;
	public final int WordOnset;
	
	public SentenceDetails(String text, int wordOnset) {
		super();
		Text = text;
		WordOnset = wordOnset;
	}
	
	@Override
	public String toString() {
		return Integer.toString(WordOnset)+'\t'+Text;
	}
}
