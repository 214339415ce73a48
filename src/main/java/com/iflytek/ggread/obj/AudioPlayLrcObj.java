/*
 * Holds word-level timing items for audio playback, plus the range of chapters the list covers.
 * Each item has a from/to span, a time string, a chapter index and percent-based progress values.
 * It can turn its start and end into a single chapter offset.
 */
package com.iflytek.ggread.obj;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayLrcObj {

	/**
	 * 单个字的歌词对象
	 * 
	 */
	public static class LrcItemObj {

		private String time = "";

		private int from;

		private int to;

		private float progress;

		private float fromProgress;

		private float toProgress;

		private int chapterIndex;

		public int getFrom() {
			return from;
		}

		public void setFrom(int from) {
			this.from = from;
		}

		public int getTo() {
			return to;
		}

		public void setTo(int to) {
			this.to = to;
		}

		public float getProgress() {
			return progress;
		}

		public void setProgress(float progress) {
			this.progress = progress;
		}

		public int getChapterIndex() {
			return chapterIndex;
		}

		public void setChapterIndex(int chapterIndex) {
			this.chapterIndex = chapterIndex;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public float getFromProgress() {
			return fromProgress;
		}

		public void setFromProgress(float fromProgress) {
			this.fromProgress = fromProgress;
		}

		public float getToProgress() {
			return toProgress;
		}

		public void setToProgress(float toProgress) {
			this.toProgress = toProgress;
		}

		/**
		 * Adds the chapter index to the progress divided by 100, so progress is read as a percent
		 * and offsets can be compared across chapters; for example, chapter 3 with fromProgress 50
		 * gives 3.5.
		 */
		public float getFromChapterOffset() {
			return getChapterIndex() + getFromProgress() / 100f;
		}

		/**
		 * Works the same way as the from offset; for example, chapter 3 with toProgress 100 gives
		 * 4.0, which equals the start of chapter 4.
		 */
		public float getToChapterOffset() {
			return getChapterIndex() + getToProgress() / 100f;
		}
	}

	private List<LrcItemObj> lrcItemList = new ArrayList<LrcItemObj>();

	private int fromChapterIndex;

	private int toChapterIndex;

	public List<LrcItemObj> getLrcItemList() {
		return lrcItemList;
	}

	public void setLrcItemList(List<LrcItemObj> lrcItemList) {
		this.lrcItemList = lrcItemList;
	}

	public int getFromChapterIndex() {
		return fromChapterIndex;
	}

	public void setFromChapterIndex(int fromChapterIndex) {
		this.fromChapterIndex = fromChapterIndex;
	}

	public int getToChapterIndex() {
		return toChapterIndex;
	}

	public void setToChapterIndex(int toChapterIndex) {
		this.toChapterIndex = toChapterIndex;
	}

}
