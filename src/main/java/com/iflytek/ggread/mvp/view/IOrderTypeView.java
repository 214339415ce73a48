package com.iflytek.ggread.mvp.view;

import com.iflytek.ggread.mvp.bean.OrderType;
import java.util.ArrayList;

/**
 * A screen that loads the ways to buy chapters.
 */
public interface IOrderTypeView extends IView {
    void showLoadingOrderTypeView();

    void hideLoadingOrderTypeView();

    void showOrderType(ArrayList<OrderType> orderTypes);
}
