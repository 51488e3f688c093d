/*
 * A bottom-sheet dialog for buying a run of chapters at once: it fetches the price for a chosen
 * batch size, shows the price and the balances, and then places the order. Each show() and each
 * batch radio click runs GetPrice on a worker thread, and the result comes back to the handler as
 * message 1. The confirm button runs BatchBooking, whose result comes back as message 2. Both
 * requests read bookId and startChapterId, so setBookInfo must be called before show(). The
 * booking reuses bookingTotals, the total from the last price request.
 */
package com.ixrevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrevex.R;
import com.ixrevex.ReadActivity;
import com.ixrevex.comp.BookDetailUtils;
import com.ixrevex.entities.AppBookingInfo;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.UserLocal;

public class OrderBatchDialog extends Dialog implements
        View.OnClickListener {

    /**
     * Holds the last toast so showToast can cancel it before showing a new one.
     */
    private Toast toast;
    private TextView tvStartChapter, tvPrice, tvBalance;
    private Button bookButton;

    private LinearLayout hintRemark, notEnoughMoneyPanel;

    private ReadSettingEntity settingEntity;

    private RelativeLayout dnCover;

    private ProgressBar progressLoad;

    /**
     * Set by setBookInfo and read by both worker threads; they stay 0 until it is called.
     */
    private int bookId, startChapterId;

    private RadioButton buttonWX, buttonZFB, batch1, batch2, batch3;

    /**
     * Updated by every GetPrice call and sent unchanged by BatchBooking, so the order uses the
     * last batch size priced. The default 10 matches batch1.
     */
    private int bookingTotals = 10;

    /**
     * Receives the recharge type picked on this dialog. It is assigned only in the two-argument
     * constructor, from a context that must implement RechargeWay.
     */
    private RechargeWay rechargeWay;

    /**
     * Used for toasts and for the ReadActivity callback once a booking result arrives.
     */
    Context cContext;

    public OrderBatchDialog(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Both casts of context happen here, so the host must be a RechargeWay for this cast and a
     * ReadActivity for the later booking callback.
     */
    public OrderBatchDialog(Context context, int theme) {
        super(context, theme);
        this.cContext = context;
        rechargeWay = (RechargeWay) context;
        initView(context);
    }

    private void initView(Context context) {
        settingEntity = new ReadSettingEntity(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(
                R.layout.order_batchaffirm, null);
        dnCover = (RelativeLayout) layout.findViewById(R.id.dayNightCover);
        tvStartChapter = (TextView) layout.findViewById(R.id.txtStartChapter);
        tvPrice = (TextView) layout.findViewById(R.id.price);
        tvBalance = (TextView) layout.findViewById(R.id.balance);
        bookButton = (Button) layout.findViewById(R.id.buttonConfirm);
        hintRemark = (LinearLayout) layout.findViewById(R.id.hintLayout);
        notEnoughMoneyPanel = (LinearLayout) layout
                .findViewById(R.id.notEnoughMoney);
        buttonZFB = (RadioButton) layout.findViewById(R.id.rbZhiFuBao);
        buttonWX = (RadioButton) layout.findViewById(R.id.rbWeiXin);

        buttonZFB.setText(Html.fromHtml(context
                .getString(R.string.recharge_zhifubao_txt)));
        buttonWX.setText(Html.fromHtml(context
                .getString(R.string.recharge_weixin_txt)));

        progressLoad = (ProgressBar) layout
                .findViewById(R.id.progressLoading);

        layout.findViewById(R.id.close).setOnClickListener(this);
        bookButton.setOnClickListener(this);
        buttonWX.setOnClickListener(this);
        buttonZFB.setOnClickListener(this);

        batch1 = (RadioButton) layout.findViewById(R.id.radio_batch1);
        batch2 = (RadioButton) layout.findViewById(R.id.radio_batch2);
        batch3 = (RadioButton) layout.findViewById(R.id.radio_batch3);
        batch1.setOnClickListener(this);
        batch2.setOnClickListener(this);
        batch3.setOnClickListener(this);

        setContentView(layout);
        setCancelable(true); //点击返回键能够取消
        setCanceledOnTouchOutside(true); //点击外部能够取消
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // The window attributes are set to full width, pinned to the bottom, at three quarters of
        // the screen height; for example, a 1920-pixel display gives int(1920 * 0.75) = 1440.
        params.height = (int) (dm.heightPixels * 0.75f);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        dialogWindow.setWindowAnimations(R.style.popupWindowPane_bottom);
    }

    public void setBookInfo(int bookId, int startChapterId) {
        this.bookId = bookId;
        this.startChapterId = startChapterId;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonConfirm:
                BatchBooking();
                break;
            case R.id.rbZhiFuBao:
                // The two payment radios only hand a type code to the host (1 or 4); this dialog
                // does nothing else with the choice.
                rechargeWay.showChooseDenomination(1);
                break;
            case R.id.rbWeiXin:
                rechargeWay.showChooseDenomination(4);
                break;
            case R.id.close:
                if (isShowing())
                    dismiss();
                break;
            // Each batch radio fetches a new price for its total, which also resets bookingTotals
            // for a later confirm.
            case R.id.radio_batch1:
                GetPrice(10);
                break;
            case R.id.radio_batch2:
                GetPrice(50);
                break;
            case R.id.radio_batch3:
                GetPrice(9999);
                break;
        }
    }

    /**
     * Runs the price query on a new thread and posts the result, which may be a ZheStatus or price
     * info, to the handler as what 1. The spinner stays visible until the handler hides it.
     */
    private void GetPrice(final int total) {
        bookingTotals = total;
        progressLoad.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object entity = BookDetailUtils.BatchBookingGetInfo(
                        bookId, startChapterId, total, UserLocal.getInstance()
                                .getUser().getId());
                handler.sendMessage(handler.obtainMessage(1, entity));
            }
        }).start();
    }

    /**
     * Places the order for bookingTotals chapters from startChapterId on a worker thread and posts
     * the ZheStatus as what 2.
     */
    private void BatchBooking() {
        progressLoad.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ZheStatus status = BookDetailUtils.BatchBooking(bookId, startChapterId, bookingTotals, UserLocal
                        .getInstance().getUser().getId());
                handler.sendMessage(handler.obtainMessage(2, status));
            }
        }).start();
    }

    /**
     * A Handler made with no Looper argument binds to the thread that builds the dialog. The view
     * updates below therefore run there and not on the worker threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Hides the spinner for either message before its result is handled.
            progressLoad.setVisibility(View.GONE);
            if (msg.what == 1) {
                // A status in place of price info means no purchase form is shown. With errStatus
                // 200, objCode 9 toasts that limited-time free books need no subscription, 10
                // toasts that annual subscribers need none, and the dialog closes. Any other
                // errStatus toasts its remark.
                if (msg.obj instanceof ZheStatus) {
                    ZheStatus status = (ZheStatus) msg.obj;
                    if (status != null) {
                        if (status.getErrStatus() == 200) {
                            if (status.getObjCode() == 9) {
                                showToast("限时免费书无需订阅");
                            } else if (status.getObjCode() == 10) {
                                showToast("包年用户无需订阅");
                            }
                            closeDialog();
                        } else {
                            showToast(status.getErrRemark());
                        }
                    } else {
                        showToast("未知错误，请稍后重试");
                    }
                } else {
                    // Price info fills the start chapter title, the price and both balances.
                    AppBookingInfo entity = (AppBookingInfo) msg.obj;
                    if (entity != null) {
                        tvStartChapter.setText("起始章节："
                                + entity.Title);
                        tvPrice.setText(Html.fromHtml(getContext().getResources().getString(R.string.b_price, entity.Price)));
                        tvBalance.setText(Html.fromHtml(getContext().getResources().getString(R.string.b_balance,
                                entity.MoneyAvailable, entity.MoneyGiveAvailable)));
                        // The two balances are compared with the price separately, never summed.
                        // For example, price 120 against balances 100 and 50 exceeds both and
                        // shows the not-enough panel, while price 80 fits the first balance and
                        // keeps the confirm button.
                        if (entity.Price > entity.MoneyAvailable && entity.Price > entity.MoneyGiveAvailable) {
                            bookButton.setVisibility(View.GONE);
                            hintRemark.setVisibility(View.GONE);
                            notEnoughMoneyPanel.setVisibility(View.VISIBLE);
                        } else {
                            bookButton.setVisibility(View.VISIBLE);
                            hintRemark.setVisibility(View.VISIBLE);
                            notEnoughMoneyPanel.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // A booking result: on 200, objCode is shown as the number of chapters bought.
                ZheStatus status = (ZheStatus) msg.obj;
                if (status.getErrStatus() == 200) {
                    showToast("成功订阅" + status.getObjCode() + "章");
                } else {
                    showToast(status.getErrorMessage());
                }
                // The host reloads chapter details for bookingTotals after every booking result,
                // on success or failure, so cContext must be a ReadActivity.
                closeDialog();
                ((ReadActivity) cContext).GetBatchChapterDetail(bookingTotals);
            }
        }
    };

    /**
     * Cancelling first keeps quick messages from queueing behind each other.
     */
    protected void showToast(String string) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(cContext, string, Toast.LENGTH_SHORT);
        toast.show();
    }

    protected void closeDialog() {
        dismiss();
    }

    @Override
    public void show() {
        // The night cover is set on each show, and then the price is fetched for the batch radio
        // that is checked. A fresh dialog falls to the else branch and prices 10 chapters.
        if (settingEntity.GetNightStatus()) {
            dnCover.setVisibility(View.VISIBLE);
        } else {
            dnCover.setVisibility(View.GONE);
        }

        if (batch2.isChecked()) {
            GetPrice(50);
        } else if (batch3.isChecked()) {
            GetPrice(9999);
        } else {
            GetPrice(10);
        }
        super.show();
    }

    /**
     * The host Activity implements this to open its recharge flow for the given type code.
     */
    public interface RechargeWay {
        void showChooseDenomination(int type);
    }
}
