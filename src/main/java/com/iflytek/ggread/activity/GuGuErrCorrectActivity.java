/*
 * Lets the user report an error about a book by ticking one or more of six categories and
 * submitting them. mCheckList mirrors the checkboxes, indexed by category code minus
 * ERROR_CODE_COVER, and updateSubmitBtn enables submit only while at least one entry is set. On
 * submit the ticked codes become a pipe-joined string. For a chapter report (nonzero errorCode)
 * whose chapter is cached, VerifyChapterPresenter runs first, and onVerified either posts the
 * report or offers to delete the book through BookDeletePresenter. Feedbacker posts the report and
 * mPostObserver shows the outcome on the UI thread.
 */
package com.iflytek.ggread.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.iflytek.business.common.Result;
import com.iflytek.business.errorcorrect.Feedbacker;
import com.iflytek.ggread.R;
import com.iflytek.ggread.mvp.model.BookModel;
import com.iflytek.ggread.mvp.presenter.BookDeletePresenter;
import com.iflytek.ggread.mvp.presenter.VerifyChapterPresenter;
import com.iflytek.ggread.mvp.view.IBookDeleteView;
import com.iflytek.ggread.mvp.view.IErrorFeedbackView;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.pay.interfaces.IObserver;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.handler.Dispatch;

/**
 * 纠错
 */
public class GuGuErrCorrectActivity extends GuGuBaseActivity implements IErrorFeedbackView, IBookDeleteView {
    protected static final String TAG = GuGuErrCorrectActivity.class.getSimpleName();
    private static final int CHECKED = 1;
    private static final int UNCHECKED = 0;
    /**
     * Codes run contiguously from 3 to 8, so code minus ERROR_CODE_COVER gives an array index from
     * 0 to 5.
     */
    public static final int ERROR_CODE_OTHER = 8;
    public static final int ERROR_CODE_CONTENT = 7;
    public static final int ERROR_CODE_CATALOG = 6;
    public static final int ERROR_CODE_DESCRIPTION = 5;
    public static final int ERROR_CODE_BOOKNAME_AUTHOR = 4;
    public static final int ERROR_CODE_COVER = 3;

    private int chapterIndex;
    private int errorCode;

    private Button mSubmit;
    /**
     * mCheckList, mTypeListValue, mCheckBoxIds and mRelativeLayoutIds are read in parallel by
     * index, so all four must keep the same length and category order.
     */
    private int[] mCheckList = new int[6];
    private int[] mTypeListValue = new int[] { ERROR_CODE_COVER, // 封面上传传类型值为3
            ERROR_CODE_BOOKNAME_AUTHOR, // 书名作者传类型值为4
            ERROR_CODE_DESCRIPTION, // 简介上传传类型值为5
            ERROR_CODE_CATALOG, // 目录上传传类型值为6
            ERROR_CODE_CONTENT, // 章节上传传类型值为7
            ERROR_CODE_OTHER // 其它值为8
    };

    private int[] mCheckBoxIds = { R.id.check_cover, R.id.check_title, R.id.check_intro, R.id.check_catalog, R.id.check_content,
            R.id.check_other };
    private int[] mRelativeLayoutIds = { R.id.relative_layout_cover, R.id.relative_layout_title, R.id.relative_layout_intro,
            R.id.relative_layout_catalog, R.id.relative_layout_content, R.id.relative_layout_other };

    CompoundButton.OnCheckedChangeListener mCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each box maps to its index by subtraction, e.g. check_catalog gives 6 - 3 = 3,
            // matching mCheckBoxIds[3] and mTypeListValue[3].
            if (buttonView.getId() == R.id.check_cover) {
                setChecked(ERROR_CODE_COVER - ERROR_CODE_COVER, isChecked);
            } else if (buttonView.getId() == R.id.check_title) {
                setChecked(ERROR_CODE_BOOKNAME_AUTHOR - ERROR_CODE_COVER, isChecked);
            } else if (buttonView.getId() == R.id.check_intro) {
                setChecked(ERROR_CODE_DESCRIPTION - ERROR_CODE_COVER, isChecked);
            } else if (buttonView.getId() == R.id.check_catalog) {
                setChecked(ERROR_CODE_CATALOG - ERROR_CODE_COVER, isChecked);
            } else if (buttonView.getId() == R.id.check_content) {
                setChecked(ERROR_CODE_CONTENT - ERROR_CODE_COVER, isChecked);
            } else if (buttonView.getId() == R.id.check_other) {
                setChecked(ERROR_CODE_OTHER - ERROR_CODE_COVER, isChecked);
            }
            updateSubmitBtn();
        }
    };

    private String mBookId = "";
    private String bookName = "";
    private String offset = "";
    private String chapterName = "";

    /**
     * Tapping a whole row toggles its checkbox, giving a larger touch target than the box itself.
     */
    View.OnClickListener mCheckViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.relative_layout_cover) {
                updateCheckList(ERROR_CODE_COVER - ERROR_CODE_COVER, R.id.check_cover);
            } else if (v.getId() == R.id.relative_layout_title) {
                updateCheckList(ERROR_CODE_BOOKNAME_AUTHOR - ERROR_CODE_COVER, R.id.check_title);
            } else if (v.getId() == R.id.relative_layout_intro) {
                updateCheckList(ERROR_CODE_DESCRIPTION - ERROR_CODE_COVER, R.id.check_intro);
            } else if (v.getId() == R.id.relative_layout_catalog) {
                updateCheckList(ERROR_CODE_CATALOG - ERROR_CODE_COVER, R.id.check_catalog);
            } else if (v.getId() == R.id.relative_layout_content) {
                updateCheckList(ERROR_CODE_CONTENT - ERROR_CODE_COVER, R.id.check_content);
            } else if (v.getId() == R.id.relative_layout_other) {
                updateCheckList(ERROR_CODE_OTHER - ERROR_CODE_COVER, R.id.check_other);
            }
            updateSubmitBtn();
        }

        private void updateCheckList(int index, int resId) {
            // The box is read before it is flipped, so isChecked is the new state. Flipping it
            // also fires mCheckedListener, which records the same value, so the setChecked below
            // writes it a second time.
            final boolean isChecked = !((CheckBox) findViewById(resId)).isChecked();
            ((CheckBox) findViewById(resId)).setChecked(((CheckBox) findViewById(resId)).isChecked() ? false : true);
            setChecked(index, isChecked);
        }

    };

    /**
     * Every UI action is posted to the UI thread with zero delay, so finish and the toasts run
     * there whichever thread calls the observer.
     */
    IObserver mPostObserver = new IObserver() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResult(Result result) {
            // Only a result state of 4096 counts as success: the screen closes and a success toast
            // shows; any other state shows the failure toast and keeps the screen open.
            if (result.getState() == 4096) {
                Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        GuGuErrCorrectActivity.this.finish();
                        ToastUtil.showToast(R.string.activity_error_correct_submit_ok);
                    }
                }, 0);
            } else {
                Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(R.string.activity_error_correct_submit_fail);
                    }
                }, 0);
            }
        }

        @Override
        public void onError(int errorCode) {
            Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(R.string.activity_error_correct_submit_fail);
                }
            }, 0);

        }
    };

    /**
     * No errorCode extra is put, so initData reads 0: no box starts ticked and submit posts just
     * the book id.
     */
    public static void start(Context context, String bookId) {
        Intent intent = new Intent(context, GuGuErrCorrectActivity.class);
        intent.putExtra("com.iflytek.read.GET_BOOKID_WHEN_ENTER", bookId);
        context.startActivity(intent);
    }

    /**
     * errorCode chooses which box starts ticked, and a nonzero value routes submit through the
     * chapter fields and cache check.
     */
    public static void start(Context context, String bookId, String bookName, int chapterIndex, String chapterName, String offset,
            int errorCode) {
        Intent intent = new Intent(context, GuGuErrCorrectActivity.class);
        intent.putExtra("com.iflytek.read.GET_BOOKID_WHEN_ENTER", bookId);
        intent.putExtra("bookName", bookName);
        intent.putExtra("chapterIndex", chapterIndex);
        intent.putExtra("chapterName", chapterName);
        intent.putExtra("offset", offset);
        intent.putExtra("errorCode", errorCode);
        context.startActivity(intent);
    }

    private VerifyChapterPresenter presenter;
    private BookDeletePresenter bookDeletePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both presenters take this activity as their view and read getBookId and getChapterIndex
        // from it.
        presenter = new VerifyChapterPresenter(this);
        bookDeletePresenter = new BookDeletePresenter(this);
        // initView must run first: it sets the layout and attaches mCheckedListener, so the
        // preselection in initData finds the boxes and fills mCheckList and the submit state
        // through the listener.
        initView();
        initData();
    }

    private void initData() {
        Intent data = getIntent();
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                mBookId = bundle.getString("com.iflytek.read.GET_BOOKID_WHEN_ENTER");
                bookName = bundle.getString("bookName");
                chapterName = bundle.getString("chapterName");
                offset = bundle.getString("offset");
                // getInt gives 0 for a missing key, so an absent errorCode means a general report.
                errorCode = bundle.getInt("errorCode");
                chapterIndex = bundle.getInt("chapterIndex");
                // Only the book id gets a fallback; the other strings may stay null.
                if (mBookId == null) {
                    mBookId = "unknown";
                }
            }
        }
        // Cleared before preselecting, so the listener calls below leave at most one entry
        // CHECKED.
        for (int i = 0; i < mCheckList.length; i++) {
            mCheckList[i] = UNCHECKED;
        }
        // E.g. errorCode 7 ticks check_content at index 4 only; 0 or any value outside 3 to 8
        // ticks none and submit stays disabled.
        for (int i = 0; i < mTypeListValue.length; i++) {// 配置默认选中类型
            CheckBox checkBoxes = (CheckBox) findViewById(mCheckBoxIds[i]);
            checkBoxes.setChecked(errorCode == mTypeListValue[i]);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The slide-down exit mirrors the bottom entry animation set in initView.
        overridePendingTransition(R.anim.no_anim, R.anim.exit_to_bottom_anim);
    }

    /**
     * index must be in 0 to 5.
     */
    private void setChecked(int index, boolean isChecked) {
        if (null != mCheckList) {
            if (isChecked) {
                mCheckList[index] = CHECKED;
            } else {
                mCheckList[index] = UNCHECKED;
            }
        }
    }

    private int getCheckSize() {
        int count = 0;
        for (int checked : mCheckList) {
            if (checked == CHECKED) {
                count++;
            }
        }
        return count;
    }

    private void initView() {
        setContentView(R.layout.activity_error_correct);

        mSubmit = (Button) findViewById(R.id.btn_submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty string means nothing is ticked, and then the click does nothing.
                String submitStr = getErrorTypes();
                if (!TextUtils.isEmpty(submitStr)) {

                    String content = mBookId;

                    // A chapter report adds the book name, chapter index, chapter name and offset.
                    // If that chapter is cached, verification runs first and onVerified rebuilds
                    // the same text; otherwise it is posted at once.
                    if (errorCode != 0) {
                        content = mBookId + " [书本名称：" + bookName + " 章节ID:" + chapterIndex + " 章节名称：" + chapterName
                                + " 偏移量：" + offset + "]";

                        BookModel bookModel = new BookModel();
                        boolean isCached = bookModel.isChapterCached(mBookId, chapterIndex);
                        if (isCached) {
                            presenter.verify();
                        } else {
                            submitError(content, submitStr);
                        }
                    }
                    // A general report posts only the book id.
                    if (errorCode == 0) {
                        submitError(content, submitStr);
                    }
                }

            }
        });
        // Boxes and rows both get listeners, since a box can be tapped directly as well as through
        // its row.
        for (int mCheckBoxId : mCheckBoxIds) {
            CheckBox checkBox = (CheckBox) findViewById(mCheckBoxId);
            checkBox.setOnCheckedChangeListener(mCheckedListener);
        }
        for (int mRelativeLayoutId : mRelativeLayoutIds) {
            RelativeLayout layout = (RelativeLayout) findViewById(mRelativeLayoutId);
            layout.setOnClickListener(mCheckViewOnClickListener);
        }
        initTitleView();

        overridePendingTransition(R.anim.enter_from_bottom_anim, R.anim.no_anim);
    }

    private void submitError(String errorContent, String errorTypes) {
        // The outcome arrives in mPostObserver, which finishes the screen on success.
        Feedbacker.getInstance(this.context).syncPostErrCorrect(errorContent, errorTypes, mPostObserver);
    }

    /**
     * Submit stays disabled and dimmed until at least one category is ticked.
     */
    protected void updateSubmitBtn() {
        if (getCheckSize() > 0) {
            mSubmit.setTextColor(getResources().getColor(R.color.white));
            mSubmit.setEnabled(true);
        } else {
            mSubmit.setTextColor(getResources().getColor(R.color.custom_err_correct_submit_text));
            mSubmit.setEnabled(false);
        }
    }

    private void initTitleView() {
        GuGuTitleView titleView = (GuGuTitleView) findViewById(R.id.titleView);
        // The title view may be absent from the layout; this activity serves as its click
        // listener.
        if (null != titleView) {
            titleView.setOnTitleViewClickListener(this);
            titleView.setTitle(getString(R.string.activity_error_correct_title), 0, 0, false);
        }
    }

    @Override
    public String getBookId() {
        return this.mBookId;
    }

    @Override
    public void showDeletingView() {
        showLoadingDialog(R.string.cleaning,false);
    }

    @Override
    public void hideDeletingView() {
        hideLoadingDialog();
    }

    @Override
    public void showDeleteSuccessView() {
        // After a successful delete the main screen is started with the activities above it
        // cleared.
        GuGuMainActivity.startClearTop(GuGuErrCorrectActivity.this, 0);
    }

    @Override
    public void showDeleteFailedView() {
        ToastUtil.showToast(R.string.clean_book_failed);
    }

    @Override
    public int getChapterIndex() {
        return chapterIndex;
    }


    /**
     * Verification success posts the chapter report. Failure offers to clean the book instead, and
     * choosing clean starts bookDeletePresenter.delete, whose progress and outcome come back
     * through showDeletingView, hideDeletingView and the delete result views.
     */
    @Override
    public void onVerified(boolean success) {
        if (success) {
            String bookId = mBookId + "+" + chapterIndex;
            String errorContent = mBookId + " [书本名称：" + bookName + " 章节ID:" + chapterIndex + " 章节名称：" + chapterName + " 偏移量："
                    + offset + "]";
            submitError(errorContent, getErrorTypes());
        } else {
            final AlertDialog dialog = new AlertDialog(GuGuErrCorrectActivity.this);
            dialog.setTitle(R.string.clean_book_title);
            dialog.setMessage(R.string.clean_book_message);
            dialog.setNegativeButton(R.string.alert_cancel, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(R.string.clean, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                    bookDeletePresenter.delete();
                }
            });
            dialog.setHighlight(0);
            dialog.show();
        }
    }

    @Override
    public void showProgress() {
        this.showLoadingDialog(R.string.loading_common_text);
    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();
    }

    @Override
    public void showError(IflyException ex) {
        // The loading dialog from showProgress is closed before the exception message is shown.
        hideLoadingDialog();
        ToastUtil.showToast(ex.getMessage());
    }

    @Override
    public void hideError() {

    }

    /**
     * Joins ticked codes in category order, e.g. cover and content ticked gives "3|7|", and the
     * trailing pipe is cut to "3|7". Nothing ticked gives an empty string.
     */
    private String getErrorTypes() {
        String submitStr = "";
        for (int i = 0; i < mCheckList.length; i++) {
            if (CHECKED == mCheckList[i]) {
                submitStr = submitStr + mTypeListValue[i] + "|";
            }
        }

        if (submitStr.length() > 0) {
            submitStr = submitStr.substring(0, submitStr.length() - 1);
        }
        return submitStr;
    }

}
