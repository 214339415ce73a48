/*
 * Checks a chapter reported in error feedback. verify reads the book id and chapter index from the
 * view, asks BookModel.verifyChapter to check them and passes the Boolean result to onVerified.
 * Progress is shown in onStart and hidden in onFinish, and a failure reaches the view through
 * showError with its exception.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.model.BookModel;
import com.iflytek.ggread.mvp.view.IErrorFeedbackView;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

public class VerifyChapterPresenter {


    private IErrorFeedbackView errorFeedbackView;
    private BookModel bookModel;

    public VerifyChapterPresenter(IErrorFeedbackView errorFeedbackView) {
        this.errorFeedbackView = errorFeedbackView;
        this.bookModel = new BookModel();
    }

    public void verify() {
        // Both values are read from the view when verify is called, so the view must already hold
        // the book and chapter being reported.
        bookModel.verifyChapter(errorFeedbackView.getBookId(),
                errorFeedbackView.getChapterIndex(),
                new ActionCallback<Boolean>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        errorFeedbackView.hideProgress();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        errorFeedbackView.showProgress();
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        errorFeedbackView.onVerified(result);
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        errorFeedbackView.showError(e);
                    }
                });
    }
}
