/*
 * Base class for answer-card view wrappers. The constructor stores the delegate, its Context and
 * the question info, and subclasses inflate their layouts through a LayoutInflater that is created
 * on first use. It supplies empty clear and autoCommit defaults, allows submission by default, and
 * writes a log entry with two fixed codes when a question is asked.
 */
package com.iflytek.studentclasswork.ui.view.answercard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.opensdk.zhkt.OpenSDK;
import com.iflytek.studentclasswork.model.QuestionViewInfo;

/**
 * 布局view扩展类
 *
 */
public abstract class AbsAnswerViewWrap implements IAnswerViewWrap {
	private LayoutInflater mInflater;
	protected Context mContext;
	protected IContextDelegate mContextDelegate;
	protected QuestionViewInfo mQinfo;
	public AbsAnswerViewWrap(IContextDelegate delegate, QuestionViewInfo qinfo){
		mContextDelegate = delegate;
		mQinfo = qinfo;
		mContext = delegate.getContext();
		// Failing at construction keeps inflate from dereferencing a null context later.
		if (mContext == null){
			throw new NullPointerException("context 不能为空");
		}
	}
	
	/**
	 * 封装读取xml的方法
	 * @param layoutId layout's id
	 * @param root 父布局ViewGroup
	 * @return
	 */
	protected View inflate(int layoutId, ViewGroup root){
		// The inflater is fetched once and reused by every later inflate call on this wrapper.
		if (mInflater == null){
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		return mInflater.inflate(layoutId, root);
	}
	
	@Override
	public void clear() {
		
	}

	@Override
	public boolean checkCanSubmit() {
		// Subclasses that need validation override this; with the default, the wrapper never
		// blocks AnswerCarManger.checkCanSubmit.
		return true;
	}

	@Override
	public void autoCommit() {
		
	}
	
	/**
	 * 提问
	 */
	public void askQuestion(){
		OpenSDK.writeBigDataLog("10021105", "10021003");
	}

}
