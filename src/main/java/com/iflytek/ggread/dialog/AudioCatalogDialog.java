/*
 * Shows a bottom-anchored, screen-wide list of a book's audio chapters, optionally followed by its
 * text chapters, and lets the user jump to one. The constructor asks the catalog presenter for the
 * book's audio chapters. onAudioCatalog then either asks the play presenter for the catalog again,
 * or posts a refresh to the handler. With isNeedTTs set, the refresh first requests text chapters
 * starting where the audio ends, and onChapterCatalog triggers fillAudioListData. That method
 * merges both lists into one adapter and scrolls to the item now playing. The chapter lists and
 * audioCatalogDialogInfos are shared between the presenter callbacks and the handler.
 */
package com.iflytek.ggread.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.R;
import com.iflytek.ggread.activity.GuGuBookReadActivity;
import com.iflytek.ggread.adapter.AudioCatalogAdapter;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.db.db_manager.AudioCatalogManager;
import com.iflytek.ggread.media.BookPlayService;
import com.iflytek.ggread.mvp.bean.AudioCatalogDialogInfo;
import com.iflytek.ggread.mvp.bean.BookAudioChapter;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.presenter.AudioCatalogPresenter;
import com.iflytek.ggread.mvp.presenter.BookPlayPresenter;
import com.iflytek.ggread.mvp.view.IBookPlayView;
import com.iflytek.ggread.mvp.view.ICatalogView;
import com.iflytek.ggread.service.ListenBookService;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class AudioCatalogDialog extends Dialog implements View.OnClickListener, IBookPlayView, ICatalogView {


    /**
     * Message codes the presenter callbacks post to the handler below.
     */
    private static final int REFRESH_AUDIO_CATALOG_LIST = 1;

    private static final int AUDIO_CATALOG_LODING_DONE = 3;
    private static final int AUDIO_CATALOG_LODING_START = 4;
    private static final int CHAPTER_CATALOG_LIST = 5;

    private ListView audio_catalog_list;

    private AudioCatalogAdapter audioCatalogAdapter;
    /**
     * Backs the adapter, so item click reads it by row position. Audio chapters (type "1") come
     * first, then text chapters (type "2").
     */
    private List<AudioCatalogDialogInfo> audioCatalogDialogInfos = new ArrayList<>();
    private List<BookAudioChapter> chapters;
    private List<Chapter> chapterCatalogs;

    private TextView audio_catalog, btn_close;
    private LinearLayout loading_layout;
    private GuGuBook guGuBook = null;

    AudioCatalogManager manager = AudioCatalogManager.getInstance();
    private Context context;

    private AudioCatalogPresenter audioCatalogPresenter;
    private BookPlayPresenter bookPlayPresenter;

    private boolean isNeedTTs = true;

    /**
     * Callbacks post codes here so that list and view changes run on the looper of the thread that
     * created the dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case REFRESH_AUDIO_CATALOG_LIST:
                    // The header counts audio chapters only, and shows 0 when none are loaded.
                    audio_catalog.setText("音频目录(" + (chapters == null ? 0 : chapters.size()) + ")");
                    // With TTS, the text catalog must load first; onChapterCatalog then posts
                    // CHAPTER_CATALOG_LIST, which fills the list.
                    if (isNeedTTs) {
                        addChapterCatalog();
                    } else {
                        fillAudioListData();
                    }
                    break;
                case CHAPTER_CATALOG_LIST:
                    fillAudioListData();
                    break;
                case AUDIO_CATALOG_LODING_DONE:
                    loading_layout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    public AudioCatalogDialog(Context context, GuGuBook guGuBook, boolean isNeedTTs) {
        super(context, R.style.ListViewFastScrollThumb);
        this.context = context;
        this.guGuBook = guGuBook;
        this.isNeedTTs = isNeedTTs;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.audio_catalog_layout);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
        WindowManager.LayoutParams p = window.getAttributes();
        // Stretches the window to the full screen width so the bottom-gravity sheet spans the
        // screen.
        p.width = (int) (CommonUtils.getScreenWidth(context));
        window.setAttributes(p);

        audio_catalog_list = (ListView) findViewById(R.id.audio_catalog_list);
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                AudioCatalogDialogInfo audioCatalogDialogInfo = audioCatalogDialogInfos.get(i);

                // When downloadSwitch[2] is on, chapters past read_chapter open the upgrade dialog
                // and return without dismissing. Example: read_chapter 30 and audio chapter id
                // "31" gives 31 > 30, so the dialog opens. A non-numeric id or a context that is
                // not GuGuBookReadActivity throws, is printed, and the click goes on to play.
                try {
                    if (IflytekConfigs.downloadSwitch[2]) {
                        // Type "1" rows compare the parsed audio chapter id; other rows compare
                        // the text chapter index.
                        if (audioCatalogDialogInfo.getType().equals("1")) {
                            if (audioCatalogDialogInfo.getBookAudioChapter() != null && Integer.parseInt(audioCatalogDialogInfo.getBookAudioChapter().getChapterId()) > IflytekConfigs.read_chapter) {
                                UpgradeDialog.showDownLoadDialog((GuGuBookReadActivity) context,
                                        "提示", IflytekConfigs.UP_30_CONTENT,
                                        "取消", 1, 1, 2);
                                return;
                            }
                        } else {
                            if (audioCatalogDialogInfo.getChapter() != null && audioCatalogDialogInfo.getChapter().getChapterIndex() > IflytekConfigs.read_chapter) {
                                UpgradeDialog.showDownLoadDialog((GuGuBookReadActivity) context,
                                        "提示", IflytekConfigs.UP_30_CONTENT,
                                        "取消", 1, 1, 2);
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With TTS the chosen row is sent as a local broadcast for the listening side to
                // start from. Otherwise the reader opens at the row's audio chapter; type "2" rows
                // exist only when isNeedTTs is true.
                if (isNeedTTs) {
                    Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_START_FROM_CATALOG");
                    intent.putExtra("audioChapter", audioCatalogDialogInfo);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                } else
                    GuGuBookReadActivity.start(context, audioCatalogDialogInfo.getBookAudioChapter(), guGuBook.getContentID(), "from_book_catalog");
                dismiss();
            }
        };
        audio_catalog_list.setOnItemClickListener(itemClickListener);

        audio_catalog = (TextView) findViewById(R.id.audio_catalog);
        btn_close = (TextView) findViewById(R.id.btn_close);
        loading_layout = (LinearLayout) findViewById(R.id.loading_layout);

        btn_close.setOnClickListener(this);

        // Stays visible until fillAudioListData posts AUDIO_CATALOG_LODING_DONE.
        loading_layout.setVisibility(View.VISIBLE);
        bookPlayPresenter = new BookPlayPresenter(this);
        audioCatalogPresenter = new AudioCatalogPresenter(this);

        // Starts the load chain; the result comes back through onAudioCatalog.
        audioCatalogPresenter.getAudioChapterByBookId(guGuBook.getContentID());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
        }
    }

    /**
     * Requests text chapters from the end text index of the last audio chapter, so the text list
     * continues where the audio stops. Example: the last audio chapter ends at text index 12, so
     * the request is sent with "12". With no audio chapters it starts from "0".
     */
    private void addChapterCatalog() {
        if (chapters != null && chapters.size() != 0) {
            BookAudioChapter chapter = chapters.get(chapters.size() - 1);
            String lastIndex = String.valueOf(chapter.getEndTextChapterIndex());
            audioCatalogPresenter.getChapterCatalogByBookIdAndIndex(guGuBook.getContentID(), lastIndex);
        } else {
            audioCatalogPresenter.getChapterCatalogByBookIdAndIndex(guGuBook.getContentID(), "0");
        }
    }

    /**
     * 将音频目录与章节目录合并到列表中，并定位到当前正在播放的位置
     */
    private void fillAudioListData() {

        String audioIndex = "";
        int chapterIndex = 0;
        int readIndex = 0;
        int chapterSize = 0;

        // The current position comes from the audio service when it runs with a chapter. Otherwise
        // it comes from the listen service through GuGuApp's current chapter. If neither applies,
        // readIndex stays 0 and the list opens at the top.
        if (BookPlayService.isStarted() && BookPlayService.audioChapter != null) {
            audioIndex = BookPlayService.audioChapter.getChapterId();
        } else if (ListenBookService.isStarted && GuGuApp.getChapter() != null) {
            chapterIndex = GuGuApp.getChapter().getChapterIndex();
        }

        // The rows are built only on the first call; later calls only notify the existing adapter.
        if (audioCatalogAdapter == null) {

            audioCatalogDialogInfos.clear();

            if (chapters != null && chapters.size() > 0) {

                chapterSize = chapters.size();
                for (int i = 0; i < chapterSize; i++) {
                    AudioCatalogDialogInfo audioCatalogDialogInfo = new AudioCatalogDialogInfo();
                    audioCatalogDialogInfo.setType("1");
                    audioCatalogDialogInfo.setBookAudioChapter(chapters.get(i));
                    audioCatalogDialogInfos.add(audioCatalogDialogInfo);
                    if (audioIndex.equals(chapters.get(i).getChapterId())) {
                        readIndex = i;
                    }
                }
            }

            // Text rows follow the audio rows, so their position is offset by chapterSize.
            // Example: 10 audio chapters and a match at j = 2 give readIndex 12. A text match
            // overrides an audio match because it is assigned later.
            if (chapterCatalogs != null && chapterCatalogs.size() > 0 && isNeedTTs) {
                for (int j = 0; j < chapterCatalogs.size(); j++) {
                    AudioCatalogDialogInfo audioCatalogDialogInfo = new AudioCatalogDialogInfo();
                    audioCatalogDialogInfo.setType("2");
                    audioCatalogDialogInfo.setChapter(chapterCatalogs.get(j));
                    audioCatalogDialogInfos.add(audioCatalogDialogInfo);
                    if (chapterIndex == chapterCatalogs.get(j).getChapterIndex()) {
                        readIndex = chapterSize + j;
                    }
                }
            }

            // readIndex goes to the adapter, and setSelection scrolls the list so that row is in
            // view.
            audioCatalogAdapter = new AudioCatalogAdapter(context, audioCatalogDialogInfos, readIndex);
            audio_catalog_list.setAdapter(audioCatalogAdapter);
            audio_catalog_list.setSelection(readIndex);
        } else {
            audioCatalogAdapter.notifyDataSetChanged();
        }

        // Posted rather than applied directly, so hiding the loading view also goes through the
        // handler.
        handler.sendEmptyMessage(AUDIO_CATALOG_LODING_DONE);
    }

    @Override
    public void onAudioReturn(String s, BookAudioChapter bookAudioChapter) {

    }

    @Override
    public void onAudioCatalogResult(List<BookAudioChapter> bookAudioChapterList) {
        // A null or empty result keeps the chapters already held.
        if (bookAudioChapterList != null && bookAudioChapterList.size() > 0) {
            this.chapters = bookAudioChapterList;
        }
    }

    @Override
    public void onAudioCatalogCount(int size) {

    }

    @Override
    public void onAudioReturnError(String s, IflyException e) {

    }


    @Override
    public void onLoadAudioUrlFailed(IflyException e) {

    }

    @Override
    public void onAudioPrepare(int i) {
        handler.sendEmptyMessage(AUDIO_CATALOG_LODING_START);
    }


    @Override
    public void onAudioReady(int type) {
        // Only type 3 acts. With audio chapters it refreshes through the handler; without them it
        // requests the text catalog directly.
        if (type == 3) {

            if (chapters != null && chapters.size() > 0) {
                handler.sendEmptyMessage(REFRESH_AUDIO_CATALOG_LIST);
            } else {
                addChapterCatalog();
            }
        }
    }

    @Override
    public void onCatalogStart() {
        loading_layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCatalogFinish() {

    }

    @Override
    public void onAudioCatalog(List<BookAudioChapter> audioChapters) {
        // Stored before the checks, so an empty list replaces earlier chapters until the play
        // presenter answers.
        this.chapters = audioChapters;
        // Empty, or shorter than the book's latest audio chapter index, means the play presenter
        // is asked with "1" and "1000000". Example: 40 chapters against a latest index of 50. A
        // null list goes straight to refresh, and the header shows 0.
        if (audioChapters != null && audioChapters.size() == 0) {
            bookPlayPresenter.getAudioCatalog(guGuBook.getContentID(), "1", "1000000");
        } else if (audioChapters != null && audioChapters.size() < guGuBook.getLatestAudioChapterIndex()) {
            bookPlayPresenter.getAudioCatalog(guGuBook.getContentID(), "1", "1000000");
        } else {
            handler.sendEmptyMessage(REFRESH_AUDIO_CATALOG_LIST);
        }
    }

    @Override
    public void onChapterCatalog(List<Chapter> chapters) {
        // The list may be null; fillAudioListData then adds no text rows.
        this.chapterCatalogs = chapters;
        handler.sendEmptyMessage(CHAPTER_CATALOG_LIST);
    }
}
