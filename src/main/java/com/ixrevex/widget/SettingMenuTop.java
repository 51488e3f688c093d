/*
 * The top bar over the reading page shows the title and a close button that finishes the
 * ReadActivity. It also has a favourite button (menuSetPos), a share button (menuSetShare) and a
 * "buy more" link. The buy link opens an OrderBatchDialog for the stored bookId/chapterId when the
 * local user's id is above 0; otherwise it opens LoginActivityOther. The favourite panel is hidden
 * when hideBookFav is set. The buy link is hidden for isFree 1 or preview, and share is hidden for
 * preview. setInfo updates the ids and applies the same hiding for a later chapter.
 */
package com.ixrevex.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.LoginActivityOther;
import com.ixrevex.R;
import com.ixrevex.ReadActivity;
import com.ixrevex.local.UserLocal;

/*
 * 阅读页面头部
 */
public class SettingMenuTop extends PopupWindow {
	private Button btnClose;
	private Button btnShare;
	private RelativeLayout relBookFavPanel;
	private Button btnBookFav;
	private TextView txtBuy;

	/**
	 * Created on the first buy click and then reused for later clicks.
	 */
	OrderBatchDialog orderBatchDialog;
	/**
	 * Read when the buy link is clicked, not when the bar is built, so values passed to setInfo
	 * reach the dialog.
	 */
	int bookId, chapterId;

	public SettingMenuTop(final Context context, String title, int bookId,
			int chapterId, boolean hideBookFav, int isFree, boolean isPreview) {
		super(context);
		this.bookId = bookId;
		this.chapterId = chapterId;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(
				R.layout.booksetting_readsettingmenutop, null);

		relBookFavPanel = (RelativeLayout) menuView
				.findViewById(R.id.relBookfav);
		btnBookFav = (Button) menuView.findViewById(R.id.btnBookFav);
		btnShare = (Button) menuView.findViewById(R.id.btnShare);

		btnBookFav.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((ReadActivity) context).menuSetPos();
			}
		});

		btnShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((ReadActivity) context).menuSetShare();
			}
		});

		btnClose = (Button) menuView.findViewById(R.id.btnLeft);
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((ReadActivity) context).finish();
			}
		});

		if (hideBookFav)
			relBookFavPanel.setVisibility(View.GONE);

		((TextView) menuView.findViewById(R.id.booksetting_top_text))
				.setText(title);

		txtBuy = (TextView) menuView.findViewById(R.id.buyMore);
		txtBuy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An id above 0 counts as logged in; any other id sends the user to the login
				// screen instead.
				if (UserLocal.getInstance().getUser().getId() > 0) {
					if (orderBatchDialog == null) {
						orderBatchDialog = new OrderBatchDialog(context,
								R.style.dialog);
					}
					// Ids are pushed on every click, even into a dialog that is already open,
					// which is then simply not shown again.
					orderBatchDialog.setBookInfo(SettingMenuTop.this.bookId,
							SettingMenuTop.this.chapterId);
					if (!orderBatchDialog.isShowing())
						orderBatchDialog.show();
				} else {
					context.startActivity(new Intent(context,
							LoginActivityOther.class));
				}
			}
		});

		if (isFree == 1) {
			txtBuy.setVisibility(View.GONE);
		}

		if (isPreview){
			txtBuy.setVisibility(View.GONE);
			btnShare.setVisibility(View.GONE);
		}

		this.setContentView(menuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.popupWindowPane_top);
		// A fully transparent background lets the inflated layout's own look show through.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	/**
	 * Views are only ever hidden here: hideBookFav false or a fee other than 1 leaves the current
	 * visibility as it is.
	 */
	public void setInfo(int bookId, int chapterId, boolean hideBookFav,
			int fee) {
		this.bookId = bookId;
		this.chapterId = chapterId;

		if (hideBookFav)
			relBookFavPanel.setVisibility(View.GONE);
		if (fee == 1) {
			txtBuy.setVisibility(View.GONE);
		}
	}
}
