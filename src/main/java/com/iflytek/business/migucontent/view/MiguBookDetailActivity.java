/*
 * Shows one book's details and lets the user start reading it. start opens the screen with the
 * book id as an extra, and onCreate reads that id back. Once the views are bound, initBookDetail
 * wires the read button and asks BookPresenter for the detail. The presenter then calls back into
 * setBookDetail to fill the labels and cover.
 */
package com.iflytek.business.migucontent.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.business.migucontent.bean.MiguBook;
import com.iflytek.business.migucontent.presenter.BookPresenter;
import com.iflytek.ggread.R;
import com.iflytek.ggread.activity.GuGuBaseActivity;
import com.iflytek.ggread.activity.GuGuBookReadActivity;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.util.handler.Dispatch;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_migu_book_detail)
public class MiguBookDetailActivity extends GuGuBaseActivity implements IBookView {
    @ViewById(R.id.titleView)
    GuGuTitleView titleView;
    @ViewById(R.id.start_read)
    Button buttonStartRead;

    @ViewById(R.id.book_cover)
    ImageView imageCoverView;
    @ViewById(R.id.book_name)
    TextView tvBookName;
    @ViewById(R.id.book_author)
    TextView tvAuthor;
    @ViewById(R.id.book_price)
    TextView tvPrice;
    @ViewById(R.id.book_brief)
    TextView tvBrief;

    BookPresenter bookPresenter;

    String bookId;

    public static void start(Context context, String bookId) {
        Intent intent = new Intent(context, MiguBookDetailActivity_.class);
        intent.putExtra("book_id", bookId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so it is set before initBookDetail sends the request through getBookId.
        bookId = getIntent().getStringExtra("book_id");
    }

    @AfterViews
    void initBookDetail() {
        buttonStartRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuGuBookReadActivity.start(context, bookId, false, 1, "from_book_detail");
            }
        });
        if (titleView != null) {
            titleView.setTitle("书籍详情");
        }

        bookPresenter = new BookPresenter(this);
        bookPresenter.getBookDetail();

    }

    @Override
    public String getBookId() {
        return bookId;
    }

    @Override
    public void setBookDetail(final MiguBook book) {
        // Views are changed only inside this Runnable, which is posted to the UI thread with no
        // delay, so the method can be called from whichever thread delivers the response.
        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
            @Override
            public void run() {
                tvBookName.setText(book.getName());
                tvAuthor.setText("作者： " + book.getAutor());
                // The float goes through String.valueOf, so a price of 2.5 shows as 2.5 and a
                // price of 3 shows as 3.0 between the two labels.
                tvPrice.setText("价格： " + String.valueOf(book.getPrice()) + " 书券");
                tvBrief.setText(book.getBrief());
                if (!TextUtils.isEmpty(book.getCoverUrl())) {
                    Picasso.with(context).load(book.getCoverUrl())
                            .placeholder(R.drawable.default_cover)
                            .into(imageCoverView);
                }

            }
        }, 0);
    }

    @Override
    public void onGetBookDetailFailed(IflyException ex) {

    }
}
