/*
 * Shows a centered dialog with the privacy-policy and user-agreement text. Each paragraph becomes
 * a SpannableString in which the bracketed document titles are clickable spans. A tap on a span
 * opens browserActivity with a showinfo extra, and LinkMovementMethod makes the spans respond to
 * taps. The caller's listener handles both buttons, and show sizes a night-mode cover over the
 * panel before it displays the dialog.
 */
package com.ixrevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.browserActivity;
import com.ixrevex.comp.ClickableColorSpan;
import com.ixrevex.entities.ReadSettingEntity;

public class Dialog_Agreement extends Dialog {

    private Button btnNext,btnOk;

    private TextView tAgreement1,tAgreement2,tAgreement21,tAgreement3;

    RelativeLayout dnCover,sharePanel;
    private ReadSettingEntity settingEntity;

    public Dialog_Agreement(Context context, View.OnClickListener listener) {
        super(context, R.style.dialog);
        settingEntity = new ReadSettingEntity(context);
        initView(context, listener);
    }

    private void initView(Context context, View.OnClickListener listener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_agreement, null);
        dnCover = (RelativeLayout) v.findViewById(R.id.dayNightCover);
        sharePanel = (RelativeLayout) v.findViewById(R.id.sharePanel);
        btnNext = (Button) v.findViewById(R.id.btnNext);
        btnOk = (Button) v.findViewById(R.id.btnOk);

        String agreement21="2、基于您的明示授权，我们可能调用您的重要设备权限。我们将在首次调用时逐项询问您是否允许使用该权限，您有权拒绝或者取消授权；具体权限获取情况详见《个人信息隐私政策》；";
        // Span bounds come from the 《 and 》 marks. The start is the index of the opening mark, and
        // the end is one past the closing mark because setSpan's end is exclusive, so the span
        // covers the title together with its brackets.
        int start21 = agreement21.indexOf("《");
        int end21 = agreement21.indexOf("》") + 1;
        String agreement3 = "阅读《个人信息隐私政策》、《书橱小说用户协议》";
        int start3 = agreement3.indexOf("《");
        int end3 = agreement3.indexOf("》") + 1;
        // In agreement3 the first title starts at index 2, after two characters, and ends at 12.
        // lastIndexOf finds the second pair, which starts at 13, just after the separator.
        int start32 = agreement3.lastIndexOf("《");
        int end32 = agreement3.lastIndexOf("》") + 1;
        tAgreement3=(TextView) v.findViewById(R.id.txtAgreement3);
        tAgreement3.setText(getClickableSpan(context,agreement3,start3,end3,start32,end32));
        tAgreement3.setMovementMethod(LinkMovementMethod.getInstance());
        tAgreement2=(TextView) v.findViewById(R.id.txtAgreement2);
        String agreement2="1、您可以通过查看《个人信息隐私政策》来了解我们可能收集、使用的您的个人信息情况；";
        // These bounds are fixed: the opening mark sits at index 9 and the closing mark at 18, so
        // 9 and 19 cover the bracketed title. Passing 0 as the second start adds no second span.
        tAgreement2.setText(getClickableSpan(context,agreement2,9,19,0,0));
        tAgreement2.setMovementMethod(LinkMovementMethod.getInstance());
         tAgreement21=(TextView) v.findViewById(R.id.txtAgreement21);
        tAgreement21.setText(getClickableSpan(context,agreement21,start21,end21,0,0));
        tAgreement21.setMovementMethod(LinkMovementMethod.getInstance());
        String agreement1="感谢您使用书橱小说！我们将依据《个人信息隐私政策》和《书橱小说用户协议》来帮助您了解我们再收集、使用、存储和共享您个人信息的情况以及您享有的相关权利。";
        int start1 = agreement1.indexOf("《");
        int end1 = agreement1.indexOf("》") + 1;
        int start12 = agreement1.lastIndexOf("《");
        int end12 = agreement1.lastIndexOf("》") + 1;
        tAgreement1=(TextView) v.findViewById(R.id.txtAgreement1);
        tAgreement1.setText(getClickableSpan(context,agreement1,start1,end1,start12,end12));
        tAgreement1.setMovementMethod(LinkMovementMethod.getInstance());
        btnOk.setOnClickListener(listener);
        btnNext.setOnClickListener(listener);
        setContentView(v);
        // The dialog cannot be cancelled: the back key and outside taps do nothing, so it ends
        // only through the listener on btnOk or btnNext.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
    }

    /**
     * Adds up to two clickable spans. A start of 0 or less skips that span, which is how callers
     * ask for a single link. The first span starts browserActivity with showinfo 2 and the second
     * with showinfo 1, both through the context passed to the dialog.
     */
    private SpannableString getClickableSpan(Context context, String text, int start1, int end1, int start2, int end2) {
        SpannableString spannableInfo = new SpannableString(text);
        if (start1 > 0) {

            spannableInfo.setSpan(new ClickableColorSpan() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, browserActivity.class);
                    intent.putExtra("showinfo",2);//隐私政策
                    context.startActivity(intent);
                }
            }, start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (start2 > 0) {
            spannableInfo.setSpan(new ClickableColorSpan() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, browserActivity.class);
                    intent.putExtra("showinfo",1);//用户协议
                    context.startActivity(intent);
                }
            }, start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableInfo;
    }


    @Override
    public void show() {
        if (settingEntity.GetNightStatus()) {
            ViewGroup.LayoutParams coverParams = dnCover.getLayoutParams();
            sharePanel.measure(0, 0);
            // The cover is made 280 pixels taller than the measured panel. measure(0, 0) gives the
            // panel's preferred height before layout.
            coverParams.height = sharePanel.getMeasuredHeight()+280;
            dnCover.setLayoutParams(coverParams);
            dnCover.setVisibility(View.VISIBLE);
        } else {
            dnCover.setVisibility(View.GONE);
        }
        super.show();
    }

}
