/*
 * A dialog that shows either a spinner with a waiting message or a list of strings, and picks
 * between them by whether the data it is given has any items. Callers open it with
 * showWaitProgress or showList, then push new data through updateData, which only acts while the
 * dialog is showing. The views are looked up in onCreate, which the platform runs on the first
 * show, so setWaitMsg and setOnItemClickListener change nothing before that.
 */
package com.iflytek.mcv.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnolix.apps.iemaker.R;

import java.util.ArrayList;

public class ListWaitDialog extends Dialog
{

	private static final String TAG = "SettingDialog";

	private ListView mListview;
	private ProgressBar mWaitProgressBar;
	private TextView mTxtWait;
	private Context mContext;
	private ArrayList<String> mItems;
	private ArrayAdapter<String> mAdapter;

	/**
	 * Touching outside the dialog cancels it.
	 */
	public ListWaitDialog(Context context)
	{
		super(context, R.style.ListDialogStyle);
		mContext = context;
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_listview);
		mListview = (ListView) findViewById(R.id.list_ppt);
		mWaitProgressBar = (ProgressBar) findViewById(R.id.progress_wait);
		mTxtWait = (TextView) findViewById(R.id.txt_waiting);
	}

	/**
	 * Has no effect until onCreate has bound the label.
	 */
	public void setWaitMsg(String msg)
	{
		if (mTxtWait != null)
		{
			mTxtWait.setText(msg);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		if (mListview != null)
		{
			mListview.setOnItemClickListener(listener);
		}
	}

	/**
	 * The dialog is shown before anything else, so onCreate has bound the views and isShowing is
	 * true; otherwise updateData would drop the items.
	 */
	public void showList(ArrayList<String> itmes, AdapterView.OnItemClickListener listener)
	{
		super.show();
		if (mListview != null)
		{
			mListview.setOnItemClickListener(listener);
		}
		updateData(itmes);
	}

	public void updateData(ArrayList<String> itmes)
	{
		if (isShowing())
		{
			// This is a reference comparison, so passing the same list object again counts as old
			// even if its contents changed.
			boolean newList = mItems != itmes;
			mItems = itmes;
			if (mItems != null && mItems.size() > 0)
			{
				showListView();
				// The adapter is rebuilt whenever a different list is given. Calls with the same
				// list only notify, so changes the caller makes to that list are shown.
				if (mAdapter == null || newList)
				{
					mAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_expandable_list_item_1, mItems);
					mListview.setAdapter(mAdapter);
				}
				else
				{
					mAdapter.notifyDataSetChanged();
				}
			}
			else
			{
				// Null or an empty list, for example after clearData, falls back to the spinner
				// and message.
				showWaitProgressView();
			}
		}
	}

	public void showWaitProgress()
	{
		super.show();
		showWaitProgressView();
	}

	private void showListView()
	{
		mListview.setVisibility(View.VISIBLE);
		mWaitProgressBar.setVisibility(View.GONE);
		mTxtWait.setVisibility(View.GONE);
	}

	private void showWaitProgressView()
	{
		mListview.setVisibility(View.GONE);
		mWaitProgressBar.setVisibility(View.VISIBLE);
		mTxtWait.setVisibility(View.VISIBLE);
	}

	/**
	 * mItems is the caller's own list, so this empties it for the caller too; the visible view is
	 * not switched back to the spinner here.
	 */
	public void clearData()
	{
		if (mItems != null)
		{
			mItems.clear();
		}
		if (mAdapter != null)
		{
			mAdapter.clear();
		}
	}
}
