package com.iflytek.business.content.readtext;

import java.io.Serializable;
import java.util.List;

/**
 * A sentence of a chapter: its words, in reading order.
 */
public class Sentence implements Serializable {
	private List<ReadTextWord> words;

	public List<ReadTextWord> getWords() {
		return words;
	}

	public void setWords(List<ReadTextWord> words) {
		this.words = words;
	}

	/** The sentence's text: its words' text joined. */
	public String getContent() {
		StringBuilder content = new StringBuilder();
		if (words != null) {
			for (ReadTextWord word : words) {
				if (word.text != null) {
					content.append(word.text);
				}
			}
		}
		return content.toString();
	}
}
