/*
 * Reuses the pay-selection flow with a different layout and reads the order from a serialized
 * OrderBean extra. Once payment is done, it also closes the order screen before the usual result
 * and finish.
 */
package com.mirevio.antique;

import com.mirevio.antique.bean.OrderBean;

/**
 * 提交订单后选择支付方式：余额支付、支付宝、微信支付；与订单详情页去付款相同，
 * 只是订单来自提交订单页，付款后提交订单页也关闭
 */
public class ConfirmPayActivity extends PaySelectionActivity {

    @Override
    protected int layout() {
        return R.layout.activity_select_pay;
    }

    @Override
    protected void readOrder() {
        OrderBean orderBean = (OrderBean) getIntent().getSerializableExtra("orderBean");
        orderid = orderBean.getOrderid();
        money = orderBean.getPrice();
        goods = orderBean.getGoodsname();
    }

    @Override
    protected void payFinished() {
        if (OrderActivity.instance != null) {
            OrderActivity.instance.finish();
        }
        super.payFinished();
    }
}
