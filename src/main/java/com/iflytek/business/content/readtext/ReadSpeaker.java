/*
 * Keeps one shared record of the sentence being read aloud, an on/off speaking status and the
 * lines being read, all reached through getInstance.
 */
package com.iflytek.business.content.readtext;

import java.util.Vector;

public class ReadSpeaker {
	public final static int SPEAK_STATUS_OFF = 0;
	public final static int SPEAK_STATUS_ON = 1;

	private Sentence sentence;
	private int speakStatus;
	private Vector<ReadTextLine> readTextLines;

	@SuppressWarnings("unused")
	private ReadSpeaker() {
	}

	/**
	 * The holder class is initialized on the first call, so the single instance is created lazily
	 * and only once.
	 */
	public static ReadSpeaker getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public Sentence getSentence() {
		return sentence;
	}

	public void setSentence(Sentence sentence) {
		this.sentence = sentence;

	}

	public int getSpeakStatus() {
		return speakStatus;
	}

	public void setSpeakStatus(int speakStatus) {
		this.speakStatus = speakStatus;
	}

	public Vector<ReadTextLine> getReadTextLines() {
		return this.readTextLines;
	}

	/**
	 * Keeps the caller's Vector itself, so later changes to it are seen through the getter.
	 */
	public void setReadTextLines(Vector<ReadTextLine> readTextLines) {
		this.readTextLines = readTextLines;
	}

	private static class SingletonHolder {
		private static final ReadSpeaker INSTANCE = new ReadSpeaker();
	}

}
