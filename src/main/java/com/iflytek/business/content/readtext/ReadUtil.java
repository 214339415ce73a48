/*
 * Static helpers that turn chapter HTML into pages and then move through those pages sentence by
 * sentence. splitPages parses the chapter's paragraphs through splitHtmlByPTag, lays them out with
 * PageSplitor and stores the pages in the chapter, and the sentence lookups read those same pages.
 * The lookups walk the page, line and word indices carried by ReadTextWord, skip blank lines, and
 * cut sentences at words that isSentenceEndWord accepts. getSentenceByOffset maps a character
 * offset to a word and then to its whole sentence, while getNextSentence chains from one
 * sentence's last word to the following sentence.
 */
package com.iflytek.business.content.readtext;

import android.graphics.Paint;
import android.text.TextUtils;

import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.lab.util.Logging;
import com.iflytek.util.common.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReadUtil {
	private final static String TAG = ReadUtil.class.getSimpleName();

	/**
	 * Uses only the ascent, rounded up: an ascent of -12.3 gives 13, so descenders are excluded
	 * and getFontDescent supplies them separately.
	 */
	public static int getFontHeight(Paint pt) {
		Paint.FontMetrics fm = pt.getFontMetrics();
		return (int) Math.ceil(Math.abs(fm.ascent));
	}

	/**
	 * Rounds the descent up, so 3.2 gives 4.
	 */
	public static int getFontDescent(Paint pt) {
		Paint.FontMetrics fm = pt.getFontMetrics();
		return (int) Math.ceil(fm.descent);
	}

	/**
	 * 根据开始单词获取一句话
	 *
	 * 从指定位置开始向后读取，直到遇到句末标点为止，可跨行跨页
	 */
	public static Sentence getSentenceByHeadWord(Chapter chapter, ReadTextWord headerWord) {
		if (chapter == null || headerWord == null) {
			throw new IllegalArgumentException("chapter and word must not be null");
		}
		boolean sentenceFound = false;
		Sentence sentence = null;
		List<ReadTextWord> textWordList = new ArrayList<ReadTextWord>();
		int pageIndex = headerWord.pageIndex;
		int lineIndex = headerWord.lineIndex;
		int wordIndex = headerWord.index;

		// Walks forward from the head word; its indices apply only on its own page and line, after
		// which lines and words restart at 0. The stop mark is kept as the last word, so starting
		// at A on the line "AB。C" yields A, B, 。. Without a stop mark the walk runs to the
		// chapter's last word.
		out:
		for (; pageIndex < chapter.getPages().size(); pageIndex++) {
			ReadTextPage page = chapter.getPages().get(pageIndex);
			if (pageIndex != headerWord.pageIndex) {
				lineIndex = 0;
			}

			for (; lineIndex < page.getLines().size(); lineIndex++) {
				ReadTextLine line = page.getLines().get(lineIndex);
				// Blank lines are skipped, including the head word's own line if it is blank.
				if (line.isBlank()) {
					continue;
				}

				if (pageIndex != headerWord.pageIndex || lineIndex != headerWord.lineIndex) {
					wordIndex = 0;
				}

				for (; wordIndex < line.mTextWords.size(); wordIndex++) {
					ReadTextWord wd = line.mTextWords.get(wordIndex);
					textWordList.add(wd);
					if (wd.isSentenceEndWord()) {
						sentenceFound = true;
					}

					if (sentenceFound) {
						break;
					}
				}

				if (sentenceFound) {
					break out;
				}
			}
		}

		// Returns null when nothing was collected, for example when the head word's page index is
		// past the last page.
		if (!textWordList.isEmpty()) {
			sentence = new Sentence();
			sentence.setWords(textWordList);
		}

		if (sentence != null) {
			Logging.d(TAG, sentence.getContent());
		}

		return sentence;
	}

	/**
	 * 根据给出的字获取这个字当前所属的整句
	 *
	 * 这个方法将会把指定位置前后的所有连续字符都读出来，并组成整句
	 * 不管和其他字有没有断页、断行等截断的情况
	 */
	public static Sentence getSentenceByWord(Chapter chapter, ReadTextWord headerWord) {
		if (chapter == null || headerWord == null) {
			throw new IllegalArgumentException("chapter and word must not be null");
		}
		boolean sentenceFound = false;
		Sentence sentence = null;
		List<ReadTextWord> textWordList = new ArrayList<ReadTextWord>();
		// 向首字开始方向截取
		int pageIndex = headerWord.pageIndex;
		int lineIndex = headerWord.lineIndex;
		// The backward pass starts one before the word and prepends each word until it meets a
		// stop mark, which belongs to the previous sentence and is left out. With index 0 it moves
		// straight to the previous non-blank line.
		int wordIndex = headerWord.index - 1;

		out:
		for (; pageIndex >= 0; pageIndex--) {
			ReadTextPage page = chapter.getPages().get(pageIndex);
			// Empty pages are skipped before their lines are read.
			if (page.isEmptyPage()) {
				continue;
			}
			if (pageIndex != headerWord.pageIndex) {
				lineIndex = page.getLines().size() - 1;
			}

			for (; lineIndex >= 0; lineIndex--) {
				ReadTextLine line = page.getLines().get(lineIndex);
				if (line.isBlank()) {
					continue;
				}
				if (pageIndex != headerWord.pageIndex || lineIndex != headerWord.lineIndex) {
					wordIndex = line.mTextWords.size() - 1;
				}
				for (; wordIndex >= 0; wordIndex--) {
					ReadTextWord wd = line.mTextWords.get(wordIndex);
					if (wd.isSentenceEndWord()) {
						sentenceFound = true;
					} else {
						textWordList.add(0, wd);
					}

					if (sentenceFound) {
						break;
					}
				}

				if (sentenceFound) {
					break out;
				}
			}
		}

		// The forward pass starts at the word itself and appends through the next stop mark, so
		// for the line "A。BC。" and the word C the result is B, C, 。.
		sentenceFound = false;
		// 向尾字开始方向截取
		pageIndex = headerWord.pageIndex;
		lineIndex = headerWord.lineIndex;
		wordIndex = headerWord.index;

		out:
		for (; pageIndex < chapter.getPages().size(); pageIndex++) {
			ReadTextPage page = chapter.getPages().get(pageIndex);
			if (pageIndex != headerWord.pageIndex) {
				lineIndex = 0;
			}

			for (; lineIndex < page.getLines().size(); lineIndex++) {
				ReadTextLine line = page.getLines().get(lineIndex);
				if (line.isBlank()) {
					continue;
				}

				if (pageIndex != headerWord.pageIndex || lineIndex != headerWord.lineIndex) {
					wordIndex = 0;
				}

				for (; wordIndex < line.mTextWords.size(); wordIndex++) {
					ReadTextWord wd = line.mTextWords.get(wordIndex);
					textWordList.add(wd);
					if (wd.isSentenceEndWord()) {
						sentenceFound = true;
					}

					if (sentenceFound) {
						break;
					}
				}

				if (sentenceFound) {
					break out;
				}
			}
		}

		if (!textWordList.isEmpty()) {
			sentence = new Sentence();
			sentence.setWords(textWordList);
		}

		if (sentence != null) {
			Logging.d(TAG, sentence.getContent());
		}

		return sentence;
	}

	/**
	 * Counts charCount over the words of non-empty pages and non-blank lines and returns the first
	 * word whose range sum..sum+charCount holds the offset. The upper bound is inclusive, so with
	 * one-character words an offset of 1 still matches the first word. A negative offset or one
	 * past the total gives null.
	 */
	public static ReadTextWord getWordByOffset(Chapter chapter, int offset) {
		ReadTextWord wd = null;
		int sum = 0;
		boolean sentenceFound = false;
		for (ReadTextPage page : chapter.getPages()) {
			if (page == null || page.isEmptyPage()) {
				continue;
			}
			for (ReadTextLine line : page.getLines()) {
				if (line.isBlank()) {
					continue;
				}
				for (ReadTextWord word : line.mTextWords) {
					if (offset >= sum && offset <= sum + word.charCount) {
						wd = word;
						sentenceFound = true;
					}

					if (sentenceFound) {
						break;
					}

					// sum is advanced only after the check, so during the check it is the number
					// of characters before the current word.
					sum += word.charCount;
				}

				if (sentenceFound) {
					break;
				}
			}

			if (sentenceFound) {
				break;
			}
		}
		return wd;
	}

	/**
	 * Null when no word covers the offset; otherwise the whole sentence around that word,
	 * including the part before it.
	 */
	public static Sentence getSentenceByOffset(Chapter chapter, int offset) {
		Sentence sentence;
		ReadTextWord wd = getWordByOffset(chapter, offset);
		if (wd == null) {
			sentence = null;
		} else {
			sentence = getSentenceByWord(chapter, wd);
		}
		return sentence;
	}

	/**
	 * 根据当前句子，寻找下一个句子
	 */
	public static Sentence getNextSentence(Chapter chapter, Sentence sentence) {
		if (chapter == null || sentence == null) {
			throw new IllegalArgumentException("chapter and sentence must not be null");
		}

		List<ReadTextWord> readTextWords = sentence.getWords();

		if (readTextWords.isEmpty()) {
			throw new IllegalArgumentException("sentence is empty");
		}

		// The last word is normally the stop mark that ended the sentence, so the search for the
		// next head word starts just after it.
		ReadTextWord lastWord = sentence.getWords().get(sentence.getWords().size() - 1);
		ReadTextWord nextWord;
		Sentence nextSentence;
		Logging.d(TAG, "最后一个字:" + lastWord.text);
		nextWord = getNextWord(chapter, lastWord);

		// A null next word means no word other than a stop mark follows this sentence in the
		// chapter, so null is returned.
		if (nextWord == null) {
			Logging.d(TAG, "下一个字为空");
			nextSentence = null;
		} else {
			Logging.d(TAG, "下一个字:" + nextWord.text);
			nextSentence = getSentenceByHeadWord(chapter, nextWord);
		}
		return nextSentence;
	}

	/**
	 * 寻找给定字之后的下一个非句末标点字符，需要跨页寻找
	 */
	public static ReadTextWord getNextWord(Chapter chapter, ReadTextWord textWord) {
		if (chapter == null || textWord == null) {
			throw new IllegalArgumentException("chapter and word must not be null");
		}
		ReadTextWord nextWord = null;
		int pageIndex = textWord.pageIndex;
		int lineIndex = textWord.lineIndex;
		// The search begins right after the given word and skips runs of stop marks such as "?!",
		// crossing into later lines and pages until it finds text or reaches the chapter end.
		int wordIndex = textWord.index + 1;

		out:
		for (; pageIndex < chapter.getPages().size(); pageIndex++) {
			ReadTextPage page = chapter.getPages().get(pageIndex);
			if (pageIndex != textWord.pageIndex) {
				lineIndex = 0;
			}
			for (; lineIndex < page.getLines().size(); lineIndex++) {
				ReadTextLine line = page.getLines().get(lineIndex);
				if (line.isBlank()) {
					continue;
				}
				if (pageIndex != textWord.pageIndex || lineIndex != textWord.lineIndex) {
					wordIndex = 0;
				}
				for (; wordIndex < line.mTextWords.size(); wordIndex++) {
					ReadTextWord wd = line.mTextWords.get(wordIndex);
					if (wd.isSentenceEndWord()) {
						continue;
					} else {
						nextWord = wd;
						break out;
					}
				}
			}
		}
		return nextWord;
	}

	/**
	 * 对xml格式的文件进行解析
	 */
	private static List<ChapterElement> splitHtmlByPTag(String htmlSrc) {
		if (TextUtils.isEmpty(htmlSrc)) {
			return null;
		}

		List<ChapterElement> pList = new ArrayList<ChapterElement>();

		// Tag names are lowercased because the lookup of "body" below is case-sensitive.
		htmlSrc = StringUtils.replaceStr(htmlSrc, "<HTML", "<html");
		htmlSrc = StringUtils.replaceStr(htmlSrc, "HTML>", "html>");
		htmlSrc = StringUtils.replaceStr(htmlSrc, "<BODY", "<body");
		htmlSrc = StringUtils.replaceStr(htmlSrc, "BODY>", "body>");
		htmlSrc = StringUtils.replaceStr(htmlSrc, "<HEAD", "<head");
		htmlSrc = StringUtils.replaceStr(htmlSrc, "HEAD>", "head>");
		htmlSrc = StringUtils.replaceStr(htmlSrc, "<TITLE", "<title");
		htmlSrc = StringUtils.replaceStr(htmlSrc, "TITLE>", "title>");
		htmlSrc = StringUtils.replaceStr(htmlSrc, "<META", "<meta");

		// Drops any leading text before the html tag; when the tag is already at position 0
		// nothing is cut.
		int index = htmlSrc.indexOf("<html");
		if (index > 0) {
			htmlSrc = htmlSrc.substring(index);
		}

		// Removes every meta tag up to its next '>' so an unclosed meta cannot make the XML parse
		// fail. A meta with no '>' after it ends the loop and stays in place.
		index = htmlSrc.indexOf("<meta");
		if (index != -1) {
			do {
				int tmpIndex = htmlSrc.indexOf('>', index);
				if (tmpIndex != -1) {
					htmlSrc = htmlSrc.substring(0, index)
							+ htmlSrc.substring(tmpIndex + 1);
				} else {
					break;
				}
				index = htmlSrc.indexOf("<meta");
			} while (index != -1);
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// 不加载外部实体和外部DTD
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// 解析器不支持这些特性时保持默认设置
		}
		InputStream inputStream = null;
		try {
			// Encodes with the platform default charset.
			inputStream = new ByteArrayInputStream(htmlSrc.getBytes());
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(inputStream);
			Element root = document.getDocumentElement();
			// Only the first body element is read. If there is none, item(0) is null, and the
			// resulting exception is caught below, giving an empty list.
			NodeList bodyNode = root.getElementsByTagName("body");
			if (bodyNode == null) {
				return null;
			}

			Node body = bodyNode.item(0);
			NodeList nodes = body.getChildNodes();
			if (nodes == null) {
				return null;
			}

			// Only direct children of body that are p elements count, and only their first child's
			// value is kept. So "<p>ab<b>c</b></p>" yields "ab", and a p that starts with a nested
			// element yields nothing.
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element theElement = (Element) node;
					String tagName = theElement.getNodeName();
					if (tagName.equalsIgnoreCase("p")) {
						String value = null;
						Node textNode = theElement.getFirstChild();
						if (textNode != null) {
							value = textNode.getNodeValue();
						}
						if (value != null && value.length() > 0) {
							ChapterElement element = new ChapterElement();
							pList.add(element);
							element.src = value;
							element.len = value.length();
							element.type = 1;// 表示文字
						}
					}
				}
			}
		} catch (Exception e) {
			// Any parse failure is logged, and the paragraphs collected so far are returned.
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return pList;
	}

	/**
	 * Replaces the chapter's pages. A chapter with no parsable paragraphs still gets exactly one
	 * page with null content.
	 */
	public static void splitPages(Chapter chapter) {
		List<ChapterElement> pList = splitHtmlByPTag(chapter
				.getChapterContent());
		if (pList == null || pList.isEmpty()) {// 无内容的章节
			Vector<ReadTextPage> pages = new Vector<ReadTextPage>(1);
			ReadTextPage page = new ReadTextPage(0, chapter.getChapterIndex(),
					null);
			pages.add(page);
			chapter.setPages(pages);
			return;
		}

		// 在这里进行分页，结果写入Chapter中

		long time = System.currentTimeMillis();

		PageSplitor pageSplitor = new PageSplitor(chapter.getChapterIndex());
		int size = pList.size();
		int charIndex = 0;
		// Paragraphs are laid out in order. startLayout returns the running character index that
		// is passed to the next call, and the flag is true only for the last paragraph.
		for (int i = 0; i < size; i++) {
			ChapterElement chapterElement = pList.get(i);
			// 去掉换行和回车
			String text = chapterElement.src.replaceAll("\n", "")
					.replaceAll("\r", "");
			charIndex = pageSplitor.startLayout(text, charIndex,
					i == size - 1);
		}

		long ttime = System.currentTimeMillis() - time;
		Logging.d(TAG, "page split cost : " + ttime + "ms");

		// Falls back to a single empty page when the splitter produced no page list.
		if (pageSplitor.pages == null) {
			Vector<ReadTextPage> pages = new Vector<ReadTextPage>(1);
			ReadTextPage page = new ReadTextPage(0, chapter.getChapterIndex(),
					null);
			pages.add(page);
			chapter.setPages(pages);
		} else {
			chapter.setPages(pageSplitor.pages);
		}

		Logging.d(TAG, "total text count : " + chapter.totalTextCount());

		Logging.d(TAG, "total text length : " + chapter.getChapterContent().length());
	}
}
