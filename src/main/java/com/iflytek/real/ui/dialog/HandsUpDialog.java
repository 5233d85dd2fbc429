/*
 * Shows the students who raised a hand in a grid, with a title giving the count. initControll
 * registers a listener on the StuHandUpHelper singleton and builds the adapter from the helper's
 * sorted list. The listener redraws the title and the grid whenever the helper calls refreshData,
 * and dismiss unregisters it. Tapping a student passes that entry to the helper, but only while
 * the host activity's getMisGoClass returns true. The close button calls reset on the helper
 * before dismissing.
 */
package com.iflytek.real.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.real.app.WhiteBoardActivity;
import com.iflytek.real.helper.StuHandUpHelper;
import com.iflytek.realtimemirco.R;

/**
 * Dialog显示学生
 * 
 */
public class HandsUpDialog extends BaseDialog
{
	/** TAG **/
	private static final String TAG = "HandsUpDialog";

	/** UI **/
	/* mode的title*/
	private TextView mTitleTxt;
	/* mode的学生list */
	private GridView mStuList;
	/* mode的学生list的适配器 */
	private StuNameAdapter mAdapter;
	/* 关闭面板的按钮 */
	private ImageView mClosePane;

	/** CTX **/
	private Context mContext;

	// 变量
	private StuHandUpHelper.IUpdateStuHandUpListen mHandUpChangeListener = new StuHandUpHelper.IUpdateStuHandUpListen()
	{
		@Override
		public void refreshData()
		{
			// Reads the count again and redraws the grid from the list the adapter was given at
			// setup.
			makeDialogTitle(StuHandUpHelper.getInstance().getHandUpStuNum());
			mAdapter.notifyDataSetChanged();
		}

		// Count updates are ignored here, because refreshData already rebuilds the title from the
		// helper.
		@Override
		public void updateStuHandupNum(int stuNum)
		{
		}

	};

	public HandsUpDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener)
	{
		this(context);
	}

	public HandsUpDialog(Context context, int themeResId)
	{
		super(context, themeResId);
		mContext = context;
	}

	public HandsUpDialog(Context context)
	{
		this(context, R.style.DialogMircoTheme);
	}

	/**
	 * 配置title的TextView
	 * 
	 * @param stuNum
	 *            举手的数量
	 */
	private void makeDialogTitle(int stuNum)
	{
		String stuNumStr = String.valueOf(stuNum);
		String textSource = stuNumStr + "位同学已经举手";
		SpannableStringBuilder multiTitle = new SpannableStringBuilder(
				textSource);
		// The span covers only the digits: for 12 students the characters "12" are drawn at 54 px
		// and the rest of the title keeps the view's normal size.
		multiTitle.setSpan(new AbsoluteSizeSpan(54), 0, stuNumStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTitleTxt.setText(multiTitle);
	}

	@Override
	public void dismiss()
	{
		// Unregistering stops the helper from calling refreshData on this dialog after it has
		// closed.
		super.dismiss();
		// 注销数据监听
		StuHandUpHelper.getInstance().unRegisterListener(mHandUpChangeListener);
	}

	@Override
	protected void initSize()
	{
		// Replaces the full-screen default with a fixed width and height from dimension resources,
		// truncated to whole pixels.
		getWindow().setLayout(
				(int) mContext.getResources().getDimension(
						R.dimen.stu_hand_up_dialog_width),
				(int) mContext.getResources().getDimension(
						R.dimen.stu_hand_up_dialog_height));
	}

	/**
	 * bindViews
	 */
	@Override
	protected void bindViews()
	{
		// mode的关闭按钮监听
		mClosePane.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Unlike a plain dismiss, which only unregisters the listener, the close button
				// also resets the helper.
				StuHandUpHelper.getInstance().reset();
				dismiss();
			}
		});

		// 点击学生时做相应的处理
		mStuList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				ManageLog.D(TAG, "arg2 = " + arg2 + "; arg3 = " + arg3);

				// The context must be a WhiteBoardActivity, or the cast throws ClassCastException.
				// While getMisGoClass returns false, taps are ignored.
				if (((WhiteBoardActivity) mContext).getMisGoClass())
				{
					StuHandUpHelper.getInstance().handleHandUp(mContext,
							(StuHandUpHelper.StuHandUpBO) mAdapter.getItem(arg2));
				}
			}
		});
	}

	@Override
	protected void findViews()
	{
		// 实例化组件
		mTitleTxt = (TextView) findViewById(R.id.txt_handup_title);
		mStuList = (GridView) findViewById(R.id.gv_stu_name_list);
		mClosePane = (ImageView) findViewById(R.id.iv_close_handup_pane);

	}

	@Override
	protected void initControll()
	{
		// 数据监听
		StuHandUpHelper.getInstance().registerListener(mHandUpChangeListener);
		// 更新mode的title
		makeDialogTitle(StuHandUpHelper.getInstance().getHandUpStuNum());
		// 初始化adapter
		mAdapter = new StuNameAdapter(getContext(), StuHandUpHelper
				.getInstance().getSortStuHandupData(null));
		// The adapter keeps the list returned by getSortStuHandupData. If that list is null,
		// getCount returns 0 and the grid stays empty.
		mStuList.setAdapter(mAdapter);
	}

	@Override
	protected View createRootView()
	{
		// The view is inflated with a null parent, so the root layout's own layout params are not
		// applied; the window size comes from initSize.
		return View.inflate(mContext, R.layout.dialog_student_handsup, null);
	}

}
