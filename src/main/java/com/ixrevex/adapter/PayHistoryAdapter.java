/*
 * Fills payment history rows with a date and a line of HTML-formatted text whose template depends
 * on the kind of payment record.
 */
package com.ixrevex.adapter;

import android.content.Context;
import android.text.Html;

import com.ixrevex.R;
import com.ixrevex.entities.AppPaymentLog;

public class PayHistoryAdapter extends CommonAdapter<AppPaymentLog> {

    public PayHistoryAdapter(Context context) {
        super(context, R.layout.pay_history_item);
    }

    @Override
    public void convert(ViewHolder holder, AppPaymentLog item, int position) {
        holder.setText(R.id.tvDate, item.getPayDate());
        // Checks run in this order. A positive getPayUsedClass picks pay_history_paybao with the
        // comment. Otherwise a payId of 100 or more picks pay_history_give. Everything else uses
        // pay_history_pay with getBookMoney, getBookMoneyGive and getPayClass. For example,
        // payUsedClass 0 with payId 120 gives the pay_history_give text.
        if (item.getPayUsedClass() > 0) {
            holder.setText(R.id.tvInfo, Html.fromHtml(context.getString(R.string.pay_history_paybao, item.getComment())));
        } else if (item.getPayId() >= 100){
            holder.setText(R.id.tvInfo, Html.fromHtml(context.getString(R.string.pay_history_give, item.getBookMoney(), item.getPayClass())));
        } else {
            holder.setText(R.id.tvInfo, Html.fromHtml(context.getString(R.string.pay_history_pay, item.getBookMoney(), item.getBookMoneyGive(), item.getPayClass())));
        }
    }

}
