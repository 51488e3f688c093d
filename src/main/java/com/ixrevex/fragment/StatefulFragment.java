/*
 * Gives fragments a lifecycle-driven load scheme: onCreateView inflates the subclass layout and
 * runs initViews, then onStart calls prepareData the first time and updateViews on later starts.
 * Data is loaded again when the fragment starts or is shown after its refresh interval has passed
 * or after refreshData has flagged it. The flags, interval and last refresh time are kept in the
 * saved state, and isExit, toggled by attach and detach, lets subclasses ignore late callbacks
 * through isFinishing.
 */
package com.ixrevex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ixrevex.comp.CFun;

import java.util.Date;

/**
 * 为Fragment提供一些抽象方法，辅助其生命周期方法，用来管理fragment的状态
 * 
 */
public abstract class StatefulFragment extends Fragment
{

	/**
	 * 当前fragment是否加载过数据
	 */
	private boolean isPreparedData = false;

	/**
	 * 当前fragment页面的视图是否被初始化了
	 */
	private boolean isInitViews = false;

	/**
	 * 标记数据需要刷新
	 */
	private boolean isRefreshData = false;
	
	/**
	 * Set in onDetach, cleared in onAttach and restored from the saved state. isFinishing uses it
	 * to ignore late messages.
	 */
	private boolean isExit = false;

	/**
	 * 最近一次刷新数据的时间
	 */
	protected Date beforeRefreshDate = new Date();

	/**
	 * 分钟为间隔默认60分钟刷新一次数据
	 */
	private final long DEFAULT_REFRESH_SPACE = 60;

	/**
	 * 分钟为单位 提供刷新间隔，用来重新读取后台的数据
	 */
	private long refreshSpace;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);   
		if (null == savedInstanceState)
		{
			this.isPreparedData = false;
			this.isRefreshData = false;
			// 为刷新时间赋值，默认为外部提供，如果外部没有提供，则使用默认的
			this.refreshSpace = getRefreshSpace();
		}
		else
		{
			onRestoreInstanceState(savedInstanceState);
		}
	}

	/**
	 * 创建Fragment视图
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (null == savedInstanceState)
		{
			this.isPreparedData = false;
			this.isRefreshData = false;
			// 为刷新时间赋值，默认为外部提供，如果外部没有提供，则使用默认的
			this.refreshSpace = getRefreshSpace();
		}
		else
		{
			onRestoreInstanceState(savedInstanceState);
		}

		View contentView = inflater.inflate(setContentView(), container, false);

		// A clickable root consumes touches, so they don't pass through to views beneath the
		// fragment.
		contentView.setClickable(true);

		// 初始化视图
		initViews(contentView);
		this.isInitViews = true;

		return contentView;
	}

	/**
	 * 标记数据需要强制刷新
	 */
	protected void refreshData()
	{
		this.isRefreshData = true;
	}

	/**
	 * 获取是否加载过数据的状态
	 * 
	 * @return 当前Fragment的数据状态对应的值
	 */
	protected boolean isPreparedData()
	{
		return isPreparedData;
	}

	/**
	 * 获取是否初始化过视图的状态
	 * 
	 * @return 当前Fragment的初始化视图状态对应的值
	 */
	public boolean isInitViews()
	{
		return isInitViews;
	}

	/**
	 * 读取默认的刷新间隔时间
	 * 
	 * @return 刷新间隔时间
	 */
	private long getRefreshSpace()
	{
		// A subclass returning 0 falls back to the 60-minute default.
		return this.setRefreshSpace() == 0 ? DEFAULT_REFRESH_SPACE : this.setRefreshSpace();
	}

	/**
	 * 设置Fragment的内容
	 * 
	 * @return 填充Fragment内容的布局资源
	 */
	protected abstract int setContentView();

	/**
	 * 设置刷新的时间间隔，以分钟为单位，默认60分钟
	 * 
	 * @return 刷新时间间隔
	 */
	protected long setRefreshSpace()
	{
		return DEFAULT_REFRESH_SPACE;
	}

	/**
	 * 该方法在{@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}中调用，用来初始化填充Fragment内容的视图
	 * 
	 * @param contentView
	 *            {@link #setContentView()}提供的用来填充Fragment内容的视图
	 */
	protected void initViews(View contentView)
	{
		// 子类去实现
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putBoolean("isPreparedData", this.isPreparedData);
		outState.putBoolean("isRefreshData", this.isRefreshData);
		outState.putBoolean("isInitViews", this.isInitViews);
		outState.putBoolean("isExit", this.isExit);
		outState.putLong("refreshSpace", this.refreshSpace);
		// The time is stored as epoch milliseconds; restore falls back to now when the key is
		// missing.
		outState.putLong("beforeRefreshDate", this.beforeRefreshDate.getTime());
		super.onSaveInstanceState(outState);
	}

	/**
	 * 根据保存在Bundle里面的数据对Fragment的数据进行还原
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// The restored views are new and hold no data yet, so the data is prepared again.
		this.isPreparedData = false;
		this.isInitViews = savedInstanceState.getBoolean("isInitViews", false);
		this.isRefreshData = savedInstanceState.getBoolean("isRefreshData", false);
		this.isExit = savedInstanceState.getBoolean("isExit", false);
		this.refreshSpace = savedInstanceState.getLong("refreshSpace", DEFAULT_REFRESH_SPACE);
		this.beforeRefreshDate = new Date(savedInstanceState.getLong("beforeRefreshDate", (new Date()).getTime()));
	}

	/**
	 * OnHiddenChanged只有在显示或隐藏一个已经加到container中的fragment时会执行
	 */
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// Runs only for a fragment already loaded once; showing it again reloads straight away and
		// clears the refresh flag.
		if (!hidden && this.isInitViews && this.isPreparedData
				&& (CFun.GetMinite(new Date(), this.beforeRefreshDate) > this.refreshSpace || this.isRefreshData))
		{
			this.beforeRefreshDate = new Date();
			// 重新加载数据
			this.prepareData();
			this.isRefreshData = false;
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Rather than loading here, the prepared flag is cleared so the branch below does the
		// reload and resets the flags.
		if (!isHidden() && this.isInitViews && this.isPreparedData
				&& (CFun.GetMinite(new Date(), this.beforeRefreshDate) > this.refreshSpace || this.isRefreshData))
		{
			this.beforeRefreshDate = new Date();
			// 为了再次接入到刷新数据，此处设置为未初始化数据的状态
			this.isPreparedData = false;
		}

		if (this.isInitViews)
		{
			if (this.isPreparedData)
			{
				// 更新视图数据
				this.updateViews();
			}
			else
			{
				// 准备视图数据
				this.prepareData();
				this.isPreparedData = true;
				this.isRefreshData = false;
			}
		}
	}

	/**
	 * 数据已准备过时在onStart中调用，用来更新Views界面
	 */
	protected void updateViews()
	{
		// 子类去实现，
	}

	/**
	 * 准备Fragment界面需要的数据
	 */
	protected void prepareData()
	{
		// 子类去实现
	}
	
	/**
	 * 是否销毁了。
	 */
	protected boolean isFinishing(){
		// True after onDetach or whenever no activity is attached.
		return isExit  || getActivity() == null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		isExit = false;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		isExit = true;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	/**
	 * 将传进来的dp值转换为px值
	 * 
	 * @param dp
	 *            dp值
	 * @return 对应的px值
	 */
	protected int applyDimension(float dp)
	{
		return applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp);
	}

	/**
	 * 获取按照某个单位转换的PX值，可以是 dp,sp等
	 * 
	 * @param unit
	 *            转化的单位
	 */
	protected int applyDimension(int unit, float value)
	{
		// The cast truncates: 3.3dp at density 1.5 gives 4.95, which becomes 4 px.
		return (int) TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
	}

	private Toast toast;

	protected void showToast(int resId)
	{
		// Cancelling the previous toast lets a new message replace it instead of waiting in line
		// behind it.
		if (toast != null)
		{
			toast.cancel();
		}
		toast = Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT);
		toast.show();
	}

	protected void showToast(String text)
	{
		if (toast != null)
		{
			toast.cancel();
		}
		toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
		toast.show();
	}
}
