/*
 * Shows book categories filtered by the sex chosen in a radio group, and opens a book list when a
 * category is tapped. prepareData first displays any cached categories from BookClassLocal, then
 * initClass fetches fresh ones on a background thread. The result comes back through handler to
 * parseData, which replaces the list or shows the error or no-data view. refreshList filters
 * contList into the adapter whenever data arrives or the radio choice changes.
 */
package com.ixrevex.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.ixrevex.BookListActivity;
import com.ixrevex.R;
import com.ixrevex.adapter.BookClassListAdapter;
import com.ixrevex.comp.BookUtils;
import com.ixrevex.entities.AppBookClass;
import com.ixrevex.local.BookClassLocal;
import com.ixrevex.local.CommonLocal;

import java.util.ArrayList;
import java.util.List;

public class BookClassFragment extends StatefulFragment implements RadioGroup.OnCheckedChangeListener{
	
	private static final int HANDLER_REFRESH = 1;
	private View contentView,noDataView,errorView;
	private BookClassListAdapter adapter;
	private RadioGroup rgSex;
	private List<AppBookClass> contList = null;
	/**
	 * True when there was no cached data at prepareData time; only then does a failed or empty
	 * fetch switch to the error or no-data view instead of keeping the cached list.
	 */
	private boolean isFirst = false;
	
	@Override
	protected void initViews(View containerView) {
		super.initViews(containerView);
		contentView = containerView.findViewById(R.id.container);
		noDataView = containerView.findViewById(R.id.no_data);
		errorView = containerView.findViewById(R.id.error);
		// Tapping the error view retries the fetch.
		errorView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				initClass();
			}
		});
		adapter = new BookClassListAdapter(getActivity());
		ListView listView = (ListView)containerView.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AppBookClass bc = adapter.getItem(position);
				Intent intent = new Intent(getActivity(),BookListActivity.class);
				// A child class with parentId 3 and id 12 sends bc "3" and sc "12"; a top-level
				// class with id 5 sends only bc "5".
				if(bc.getParentId() > 0 ){
					intent.putExtra("bc", String.valueOf(bc.getParentId()));
					intent.putExtra("sc", String.valueOf(bc.getBId()));
				}else
					intent.putExtra("bc",String.valueOf(bc.getBId()));
				intent.putExtra("ctitle", bc.getName());
				intent.putExtra("to", 1);
				startActivity(intent);
			}
		});
		rgSex = (RadioGroup)containerView.findViewById(R.id.rg_sex);
		if(CommonLocal.getInstance().getSex() == 1){
			rgSex.check(R.id.rb_male);
		}else{
			rgSex.check(R.id.rb_female);
		}
		// Registered after the initial check(), so setting the default button does not call
		// refreshList before any data is loaded.
		rgSex.setOnCheckedChangeListener(this);
		
	}

	@Override
	protected int setContentView() {
		return R.layout.fragment_book_class;
	}

	
	@Override
	protected void prepareData() {
		super.prepareData();
		noDataView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		contList = BookClassLocal.getInstance().getBookClasses();
		if(contList == null || contList.isEmpty()){
			isFirst = true;
			contentView.setVisibility(View.GONE);
		}else{
			isFirst = false;
			contentView.setVisibility(View.VISIBLE);
			refreshList();
		}
		initClass();
	}
	
	private void initClass(){
		
		new Thread(new Runnable() {
			public void run() {
				List<AppBookClass> list = null;
				try {
					list = BookUtils.getBookClass();
					// The cache is updated only when the fetch returns without throwing.
					BookClassLocal.getInstance().setBookClasses(list);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Posting in finally guarantees a reply; after an exception list is null,
					// which parseData treats as a failure.
					handler.sendMessage(handler.obtainMessage(HANDLER_REFRESH, list));
				}
			}
		}).start();
	}

	 /**
	  * Created with the no-arg constructor, so messages are handled on the looper of the thread
	  * that builds the fragment, where views can be touched.
	  */
	 private Handler handler = new Handler(){
        	
	        @SuppressWarnings("unchecked")
	        public void handleMessage(Message msg) {
	        	if(isFinishing())
					return;
	            switch (msg.what) {
	                case HANDLER_REFRESH:
	                	parseData((List<AppBookClass>)msg.obj);
	                    break;
	            }
	        }
		};
		
		private void parseData(List<AppBookClass> list){
			if (isFirst) {
				if (list == null) {
					noDataView.setVisibility(View.GONE);
					contentView.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
					refreshData();
					return;
				} else if (list.isEmpty()) {
					contentView.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
					return;
				}
			}
			// When cached data was shown, a null or empty result is ignored and the old list
			// stays.
			if(list != null && !list.isEmpty()){
				errorView.setVisibility(View.GONE);
				noDataView.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
				contList = list;
				refreshList();
			}
		}
	 
	 private void refreshList(){
		 // Any checked id other than rb_female counts as male.
		 int sex = rgSex.getCheckedRadioButtonId() == R.id.rb_female ? AppBookClass.SEXCLASS_FEMALE : AppBookClass.SEXCLASS_MALE;
		 List<AppBookClass> sexClasses = new ArrayList<AppBookClass>();
		 AppBookClass bookClass ;
		 for(int i=0 ;i < contList.size();i++){
			 bookClass = contList.get(i);
			 if(bookClass.getSexClass() == sex){
				 sexClasses.add(bookClass);
			 }
		 }
		 adapter.setData(sexClasses);
	 }
	 
	 
	 @Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		 refreshList();
	}
	 @Override
	public void onDetach() {
		// Drops any pending refresh so a late network result is not delivered after detach.
		handler.removeCallbacksAndMessages(null);
		contList = null;
		super.onDetach();
	}

}
