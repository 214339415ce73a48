/*
 * Turns one JSON object from the server into a BookAudioChapter. It copies the plain string fields
 * directly, then splits the start and end chapter numbers into an integer text chapter index and a
 * decimal offset string.
 */
package com.iflytek.ggread.mvp.parser;

import android.text.TextUtils;

import com.iflytek.ggread.mvp.bean.BookAudioChapter;
import com.iflytek.lab.net.AbstractParser;

import org.json.JSONObject;

public class BookAudioChapterParser extends AbstractParser<BookAudioChapter> {

    @Override
    public BookAudioChapter parse(String result) throws Exception {

        JSONObject jData = new JSONObject(result);
        BookAudioChapter ac = new BookAudioChapter();
        ac.setChapterId(jData.optString("audioChapterId"));
        ac.setName(jData.optString("audioChapterName"));
        ac.setAudioUrl(jData.optString("audioChapterUrl"));
        ac.setLrcUrl(jData.optString("lrcChapterUrl"));
        ac.setDuration(jData.optString("audioChapterMins"));
        ac.setSize(jData.optString("audioChapterMb"));
        // Values look like "index.fraction": text chapter index and offset "0.fraction"
        String start = jData.optString("startChapterNum");
        String end = jData.optString("endChapterNum");
        if (!TextUtils.isEmpty(start)) {
            // For "12.35" the split gives ["12", "35"], so the index becomes 12 and the offset
            // "0.35". A value with no dot or with several dots fails the length check and leaves
            // both unset.
            String[] arrNum = start.split("\\.");
            if (arrNum.length == 2) {
                try {
                    ac.setStartTextChapterIndex(Integer.parseInt(arrNum[0]));
                } catch (Exception e) {
                    // A non-numeric index part is only logged, so the offset below is still set
                    // while the index keeps its default.
                    e.printStackTrace();
                }
                ac.setStartTextChapterOffset("0." + arrNum[1]);
            }
        }
        if (!TextUtils.isEmpty(end)) {
            String[] arrNum = end.split("\\.");
            if (arrNum.length == 2) {
                try {
                    ac.setEndTextChapterIndex(Integer.parseInt(arrNum[0]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ac.setEndTextChapterOffset("0." + arrNum[1]);
            }
        }
        return ac;
    }

}
