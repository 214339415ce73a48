/*
 * Static file and JSON helpers plus one instance method that fetches a timed audio-book text file.
 * The file helpers write strings once or by overwriting, read a whole file as UTF-8, and store or
 * load objects with Java serialization. The JSON parsers unwrap a "data" field from a response
 * whose status is 1000. getAudioBookLrc downloads the timed text on a new thread. It uses
 * isTimeNode to pick timed lines and parseLine to turn each one into an item, and links each
 * item's end to the next item's start. It then posts the result or the failure, followed by
 * onFinish, to the UI thread through Dispatch.
 */
package com.iflytek.business.content.download;

import com.google.gson.Gson;
import com.iflytek.ggread.obj.AudioPlayLrcObj;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.ggread.net.RequestManager;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.Logging;
import com.iflytek.util.common.JsonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class BookDownloadHelper {
    
    /**
     * Writes only when the file does not exist yet, creating missing parent directories first; an
     * existing file is left untouched, and null data writes nothing. The bytes use the platform
     * default charset.
     */
    public static void writeDataToFile(String filePath, String data) throws IOException {
        if (data != null) {
            File f = new File(filePath);
            if (!f.exists()) {
                File dirs = new File(f.getParent());
                dirs.mkdirs();
                f.createNewFile();
                FileOutputStream output = new FileOutputStream(f);
                output.write(data.getBytes());
                output.close();
            }
        }
    }
    
    /**
     * Like writeDataToFile, but it truncates and rewrites an existing file, and the finally block
     * closes the stream even when the write throws.
     */
    public static void writeDataToFileAlways(String filePath, String data) throws IOException {
        if (data != null) {
            File f = new File(filePath);
            if (!f.exists()) {
                File dirs = new File(f.getParent());
                dirs.mkdirs();
                f.createNewFile();
            }
            FileOutputStream output = new FileOutputStream(f);
            try {
                output.write(data.getBytes());
            } finally {
                output.close();
            }
        }
    }
    
    /**
     * Returns null when the file is missing, otherwise the bytes decoded as UTF-8; the buffer is
     * sized from available() and filled by one read call.
     */
    public static String readDataFromFile(String filePath) throws IOException {
        String ret = null;
        File f = new File(filePath);
        if (f.exists()) {
            FileInputStream stream = new FileInputStream(f);
            byte[] body = new byte[stream.available()];
            stream.read(body);
            stream.close();
            ret = new String(body, "UTF-8");
        }
        return ret;
    }
    
    /**
     * Serializes obj with ObjectOutputStream and replaces any earlier content, so obj must be
     * Serializable. If mkdirs or createNewFile returns false, nothing is written and no exception
     * is raised; a null obj is ignored.
     */
    public static void writeObjToFile(String filePath, Object obj) throws IOException {
        if (obj != null) {
            File f = new File(filePath);
            File dirs = new File(f.getParent());
            boolean isSuccess = true;
            if (!dirs.exists()) {
                isSuccess = dirs.mkdirs();
            }
            if (isSuccess) {
                if (!f.exists()) {
                    isSuccess = f.createNewFile();
                }
                if (isSuccess) {
                    FileOutputStream output = new FileOutputStream(f);
                    ObjectOutputStream objOut = new ObjectOutputStream(output);
                    objOut.writeObject(obj);
                    objOut.close();
                    output.close();
                }
            }
        }
    }
    
    /**
     * Counterpart of writeObjToFile: a missing file throws FileNotFoundException, and the caller
     * casts the result. The finally block closes the file stream on every path.
     */
    public static Object readObjFromFile(String filePath) throws ClassNotFoundException, IOException {
        FileInputStream fileIn = new FileInputStream(filePath);
        try {
            ObjectInputStream objIn = new ObjectInputStream(fileIn);
            Object obj = objIn.readObject();
            objIn.close();
            return obj;
        } finally {
            fileIn.close();
        }
    }
    
    /**
     * Returns null when the status is not 1000, a field is absent, or any parse step throws;
     * exceptions are only printed.
     */
    public static DownloadChapters parseJsonChapters(String json) {
        DownloadChapters res = null;
        try {
            JSONObject jsonObj = new JSONObject(json);
            int status = jsonObj.getInt("status");
            if (status == 1000) {
                String data = jsonObj.getString("data");
                res = (DownloadChapters) JsonUtil.jsonToBean(data, DownloadChapters.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    
    /**
     * Uses the same envelope handling as parseJsonChapters, but maps the data string with Gson.
     */
    public static DownloadCatalogInfo parseJsonCatalog(String json) {
        DownloadCatalogInfo res = null;
        try {
            JSONObject jsonObj = new JSONObject(json);
            int status = jsonObj.getInt("status");
            if (status == 1000) {
                String data = jsonObj.getString("data");
                Gson gson = new Gson();
                res = gson.fromJson(data, DownloadCatalogInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    
    /**
     * Cuts key.length() + 2 characters from the header's toString text, which assumes the form
     * "Name: value", so key "Content-Length" on "Content-Length: 42" gives "42". The match is a
     * case-sensitive prefix test, the first hit wins, and null means no match.
     */
    public static String getHeaderValue(Header[] headers, String key) {
        String temp = null;
        for (Header header : headers) {
            String str = header.toString();
            if (str.startsWith(key)) {
                temp = str.substring(key.length() + 2);
                break;
            }
        }
        return temp;
    }
    
    Map<String, Object> lrcMap = new HashMap<String, Object>();

    /**
     * 获取有声书歌词信息，带有时间结点的信息
     * 
     * @param urlStr
     *            --歌词文件地址
     * @param callback
     */
    public void getAudioBookLrc(final String urlStr, final ActionCallback<AudioPlayLrcObj> callback) {
        // Returns without calling onStart when either argument is null. onStart runs on the
        // caller's thread, and the rest runs on a new thread.
        if (callback == null || urlStr == null) {
            return;
        }
        Logging.d("RequestManager", urlStr);
        callback.onStart();

        new Thread(new Runnable() {
            public void run() {
                AudioPlayLrcObj audioPlayLrcobj = new AudioPlayLrcObj();
                List<AudioPlayLrcObj.LrcItemObj> lrcItemList = new ArrayList<AudioPlayLrcObj.LrcItemObj>();
                HttpURLConnection conn = null;
                BufferedReader in = null;
                try {
                    URL url = new URL(urlStr);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(60000);
                    conn.setReadTimeout(60000);
                    InputStream input = conn.getInputStream();
                    in = new BufferedReader(new InputStreamReader(input));

                    String line = "";
                    StringBuilder sb = new StringBuilder();
                    while ((line = in.readLine()) != null) {
                        sb.append(line);

                        // Handles a range line such as "(3.00-5.10)": the text before the first
                        // dot on each side of the dash gives the chapters, from 3 to 5. The
                        // contains test runs first, so an empty line never reaches substring.
                        if (line.contains("-") && ")".equals(line.substring(line.length() - 1))) {
                            String str = line.split("-")[0].replace("(", "");
                            String[] lrcSpanMin = str.split("\\.");
                            str = line.split("-")[1].replace(")", "");
                            String[] lrcSpanMax = str.split("\\.");
                            audioPlayLrcobj.setFromChapterIndex(Integer.parseInt(lrcSpanMin[0]));
                            audioPlayLrcobj.setToChapterIndex(Integer.parseInt(lrcSpanMax[0]));
                        }

                        if (isTimeNode(line)) {
                            AudioPlayLrcObj.LrcItemObj lrcItem = parseLine(line);
                            if (lrcItem != null) {
                                // Each new item closes the previous one with its start time. When
                                // the chapter index rises, the previous item ends at 100 and the
                                // new one starts at 0; otherwise the previous item ends at the new
                                // item's starting progress.
                                if (!lrcItemList.isEmpty()) {
                                    AudioPlayLrcObj.LrcItemObj prevItem = lrcItemList.get(lrcItemList.size() - 1);
                                    prevItem.setTo(lrcItem.getFrom());
                                    if (prevItem.getChapterIndex() < lrcItem.getChapterIndex()) {
                                        prevItem.setToProgress(100.0f);
                                        lrcItem.setFromProgress(0);
                                    } else {
                                        prevItem.setToProgress(lrcItem.getFromProgress());
                                    }
                                }

                                lrcItemList.add(lrcItem);
                            }
                        }
                    }

                    // The last line lasts until the audio ends.
                    if (!lrcItemList.isEmpty()) {
                        lrcItemList.get(lrcItemList.size() - 1).setTo(Integer.MAX_VALUE);
                    }
                    audioPlayLrcobj.setLrcItemList(lrcItemList);
                    Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                        public void run() {
                            callback.onResponse(audioPlayLrcobj);
                        }
                    }, 0);

                    System.out.println(sb.toString());
                } catch (final Exception e) {
                    e.printStackTrace();
                    Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                        public void run() {
                            callback.onFailure(RequestManager.getException(e));
                        }
                    }, 0);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // onFinish is posted after onResponse or onFailure on both paths through the try.
                Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                    public void run() {
                        callback.onFinish();
                    }
                }, 0);

            }
        }).start();
    }

    /**
     * For "[00:01:30](03.045)" the time is "00:01", from is timeStringToMills("00:01"), the
     * chapter is 3 and the progress is 0.45. A line without exactly one "](" gives null, and a
     * time with no colon throws, which ends in onFailure.
     */
    private AudioPlayLrcObj.LrcItemObj parseLine(String line) {
        AudioPlayLrcObj.LrcItemObj lrcObj = new AudioPlayLrcObj.LrcItemObj();
        String[] timeArr = line.split("]\\(");
        if (timeArr.length == 2) {
            String[] timeHM = timeArr[0].replace("[", "").trim().split(":");

            if (timeHM.length == 3) {
                // 存储时分秒
                lrcObj.setTime(timeHM[0] + ":" + timeHM[1]);
            }
            // 存储毫秒数
            lrcObj.setFrom(DateTimeUtil.timeStringToMills(timeHM[0] + ":" + timeHM[1]));

            String[] result = timeArr[1].split("\\)")[0].trim().split("\\.");

            if (result.length == 2) {
                try {
                    lrcObj.setChapterIndex(Integer.parseInt(result[0]));
                    // The digits after the dot are read as an integer over 100, so "3.5" gives
                    // 0.05 and "3.50" gives 0.5.
                    float progress = Integer.parseInt(result[1]) * 1.0f / 100;
                    lrcObj.setProgress(progress);
                    lrcObj.setFromProgress(progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            lrcObj = null;
        }
        return lrcObj;
    }

    /**
     * Needs all of [ ] ( ) and needs characters 11 to 16 to parse as a number, like "03.045" in
     * "[00:01:30](03.045)". A line shorter than 17 characters makes substring throw, which is
     * swallowed and gives false.
     */
    public boolean isTimeNode(String line) {
        boolean isTimeNode = false;
        if (line != null && line.contains("[") && line.contains("]") && line.contains("(") && line.contains(")")) {
            try {
                Double.parseDouble(line.substring(11, 17)); // 进度
                isTimeNode = true;
            } catch (Exception e) {
            }
        }

        return isTimeNode;
    }
}
