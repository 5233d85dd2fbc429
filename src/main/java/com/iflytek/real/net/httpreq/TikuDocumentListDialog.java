/*
 * Shows a paged, searchable dialog that lists question-bank documents from the network and passes
 * the chosen one to an ImportedGrid for download. Showing the dialog, paging, submitting a search
 * and closing the search each call requestDocListJson. That method raises a cancelable wait dialog
 * and asks TikuDocumentListRequest for one page. The request calls back update or error on the
 * main thread; both close the wait dialog and refresh the JSON array the list adapter reads.
 * currPagenum and mQueryKey keep the current page and filter between requests. setImportedGrid
 * must be called before an item is clicked.
 */
package com.iflytek.real.net.httpreq;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.mcv.app.ImportedGrid;
import com.iflytek.mcv.data.DownloadDoc;
import com.iflytek.mcv.net.http.BaseApi;
import com.iflytek.mcv.widget.DialogUtils;
import com.iflytek.realtimemirco.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 题库列表对话框
 */
public  class  TikuDocumentListDialog extends Dialog implements View.OnClickListener, TikuDocumentListRequest.IUpdateJsonListener ,AdapterView.OnItemClickListener,SearchView.OnQueryTextListener,SearchView.OnCloseListener{
	
	/**
	 * Holds the current page's items and is replaced on every update; it becomes null after an
	 * error. The adapter reads it directly.
	 */
	private JSONArray mArray;
	private ListView mListView;
	private TextView mTextView;
	private Button mBtnPrevPage;
	private Button mBtnNextPage;
	/**
	 * Zero-based page index sent to the server; the label shows it plus one.
	 */
	private int  currPagenum=0;
	/**
	 * Total number of documents across all pages, as reported by the server; it drives the page
	 * label and the next button.
	 */
	private int mCount;
	private Dialog mWaitProgressDialog;
	private ImportedGrid mImportGrid;
	private TikuDocumentListRequest mRequest;
	private SearchView mSearch;
	
	public static final int PAGE_SIZE = 10;
	private String mQueryKey;
	
	/**
	 * Cancel on the wait dialog aborts the pending HTTP post, then closes both the wait dialog and
	 * this list dialog.
	 */
	private DialogInterface.OnClickListener onCancelShowList = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            BaseApi.cancelHttpPost();
            closeProgressDialog();
            dismiss();
        }
    };
	
	public  TikuDocumentListDialog(Context context){
		super(context);
		// A single request object is reused for every page and search.
		mRequest = new  TikuDocumentListRequest(context,PAGE_SIZE);
	}
	
	public   void  setImportedGrid(ImportedGrid importGrid){
		this.mImportGrid=importGrid;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		    LayoutInflater layoutInflater=(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    // Dialog.show creates the dialog on first use, so these views exist before show()
		    // issues its first request.
		    View  layout=layoutInflater.inflate(R.layout.dialog_import_doc_list, null);
	        setContentView(layout);
	        mTextView=(TextView)layout.findViewById(R.id.path);    
	        mSearch=(SearchView) layout.findViewById(R.id.search);
	        mListView=(ListView)layout.findViewById(R.id.listview);
	        mBtnPrevPage=(Button)layout.findViewById(R.id.btn_prev);
	        mBtnNextPage=(Button)layout.findViewById(R.id.btn_next);
	        mSearch=(SearchView)layout.findViewById(R.id.search);
	        mBtnPrevPage.setOnClickListener(this);
	        mBtnNextPage.setOnClickListener(this);
	        mListView.setAdapter(mImportAdapter);
	        mListView.setOnItemClickListener(this);
	        mSearch.setOnQueryTextListener(this);
	        mSearch.setOnCloseListener(this);
	        setTitle(R.string.import_net_list_msg);
	}
	
	  @Override
	    public boolean onQueryTextSubmit(String query) {
	        Log.i("serach","onQueryTextSubmit:"+query);
	        hideInputMethod();
	        // A submitted search always restarts from the first page.
	        currPagenum=0;
	        mQueryKey=query;
			mSearch.clearFocus(); // 不获取焦点
			requestDocListJson(0,mQueryKey);
			mSearch.setFocusable(false);
	        return false;
	    }

	    @Override
	    public boolean onQueryTextChange(String newText) {
	        // Typing only stores the text; nothing is requested. Paging then filters by the
	        // current box text even if it was never submitted.
	        mQueryKey=newText;
	        mSearch.setFocusable(false);
	        return false;
	    }

	    @Override
	    public boolean onClose() {
	    	hideInputMethod();
	        currPagenum=0;
	        // Closing the search clears the filter and reloads the first page.
	        mQueryKey="";
	        requestDocListJson(currPagenum,mQueryKey);
	        return false;
	    }
	    
	    private  void  hideInputMethod(){
	    	 InputMethodManager  imm  = ( InputMethodManager ) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);   
	        // The keyboard is hidden only when the input method service reports itself active.
	        if(imm.isActive()){
	            imm.hideSoftInputFromWindow(mSearch.getApplicationWindowToken() , 0);   
	        }
	    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list dialog closes first; position indexes mArray directly because the adapter ids
		// are positions.
		dismiss();
		try {
			JSONObject jsonObject = mArray.getJSONObject(position);
			
			final String h5Url = jsonObject.optString("Html5Url", "");
			final String pdfUrl = jsonObject.optString("Dir_internel");
			final int html5Stat = jsonObject.optInt("Html5Stat", 0);

			final DownloadDoc doc = new DownloadDoc();
			doc.setPositionUI(position);
			// Documents without a usable HTML5 version download as PDF right away; otherwise the
			// user picks HTML or PDF.
			if (!isHtml5(h5Url, html5Stat))
			{
				doc.setDownloadurl(pdfUrl);
				doc.setType(ImportedGrid.IMPORTED_TYPE.PDF);
				mImportGrid.downloadImportNetList(doc);
			}
			else
			{
				new AlertDialog.Builder(getContext()).setMessage(R.string.import_type)
                .setPositiveButton(R.string.import_type_html, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doc.setDownloadurl(h5Url);
						doc.setType(ImportedGrid.IMPORTED_TYPE.HTML);
						mImportGrid.downloadImportNetList(doc);
						ManageLog.I("stufflist", "h5, h5Url : " + h5Url);
						
					}
				}).setNegativeButton(R.string.import_type_pdf, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doc.setDownloadurl(pdfUrl);
						doc.setType(ImportedGrid.IMPORTED_TYPE.PDF);
						mImportGrid.downloadImportNetList(doc);
						ManageLog.I("stufflist", "pdf, pdfUrl : " + pdfUrl);
					}
				}).show();
			}
			
			
		} catch (JSONException e) {
            ToastUtil.showShort(getContext(),  R.string.toast_import_net_list_fail);
            ManageLog.E("showImportNetListDialog", "import list error: " + e);
        }
	}
	
	/**
	 * True only when Html5Stat is 1 and the URL is non-empty and is not the literal text "null" in
	 * any letter case.
	 */
	private boolean isHtml5(String h5Url, int html5Stat)
	{
		boolean bRet = false;
		
		if (1 == html5Stat && h5Url != null && !"".equals(h5Url) && !"null".equalsIgnoreCase(h5Url))
		{
			bRet = true;
		}
		
		return bRet;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_next) {
		    // The page index changes before the request is made. toggleBtn hides the buttons at
		    // either end, which keeps clicks inside the page range.
		    requestDocListJson(++currPagenum, mQueryKey);
		} else if (v.getId() == R.id.btn_prev) {
			requestDocListJson(--currPagenum, mQueryKey);
		}
	}

	@Override
	public void show() {
		super.show();
		// Each show resets to page 0 with no filter, discarding any previous search.
		currPagenum=0;
		mQueryKey="";
		requestDocListJson(0,"");
	}
	
	private  void   requestDocListJson(int pagenum,String querykey){
		showWaitProgressDialog();
		mRequest.requestDocListJson(pagenum, querykey, this);
	}

	@Override
	public void update(int count, JSONArray arrs) {
		closeProgressDialog();
		mCount=count;
		mArray = arrs;
		// The response can arrive after the dialog is dismissed; in that case the data is stored
		// but no views are updated.
		if(isShowing()){
			// Pages are computed by ceiling division. For example, mCount 25 gives 25/10 = 2, plus
			// 1 for the remainder 5, so the first page shows "1/3"; mCount 0 shows "1/0".
			mTextView.setText(""+(currPagenum+1)+"/"+((mCount/PAGE_SIZE)+(mCount%PAGE_SIZE==0?0:1)));
			toggleBtn();
			mImportAdapter.notifyDataSetChanged();
			mListView.bringToFront();
			mListView.setSelection(0);
		}
	}
	
	@Override
    public void error(String error) {
	    // On error the list is emptied and the page label and buttons keep their previous state.
	    mCount=0;
        mArray = null;
        mImportAdapter.notifyDataSetChanged();
        closeProgressDialog();
        ToastUtil.showShort(getContext(), "请求服务异常");
    }

	private  void  toggleBtn(){
		if(currPagenum<=0){
			mBtnPrevPage.setEnabled(false);
			mBtnPrevPage.setVisibility(View.INVISIBLE);
		}else{
			mBtnPrevPage.setEnabled(true);
			mBtnPrevPage.setVisibility(View.VISIBLE);
		}
		// Next is hidden when this page reaches the total. For example, page 2 with mCount 25
		// gives 30 >= 25, so the button is hidden.
		if((currPagenum+1)*PAGE_SIZE>=mCount){
            mBtnNextPage.setEnabled(false);
            mBtnNextPage.setVisibility(View.INVISIBLE);
        }else{
            mBtnNextPage.setEnabled(true);
            mBtnNextPage.setVisibility(View.VISIBLE);
        }
	}
	
	private  BaseAdapter  mImportAdapter=new BaseAdapter() {

		@Override
		public int getCount() {
			return mArray==null?0:mArray.length();
		}

		@Override
		public Object getItem(int position) {
			Object ret = null;
			if(mArray!=null){
				try {
					ret=mArray.get(position);
				} catch (JSONException e) {}
			}
			return  ret;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is never reused, so each row
			// starts from the layout's default star visibility.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.quest_import_list_item, null);
			((ImageView)convertView.findViewById(R.id.fileIcon)).setImageResource(R.drawable.icon_resources);
			TextView title = (TextView)convertView.findViewById(R.id.fileName);
			try {
				JSONObject jsonObject = mArray.getJSONObject(position);
				title.setText(jsonObject.getString("Title"));
				String h5Url = jsonObject.optString("Html5Url", "");
				int html5Stat = jsonObject.optInt("Html5Stat", 0);
				if (isHtml5(h5Url, html5Stat))
				{
					convertView.findViewById(R.id.star).setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	};
	

	private  void  showWaitProgressDialog(){
		// Every request creates a new progress dialog; the field keeps only the latest, and that
		// is the only one closeProgressDialog dismisses.
		mWaitProgressDialog = DialogUtils.showProgressDlg(getContext(), "请稍等","取消", onCancelShowList);
	}
	
    private void closeProgressDialog() {
        if (mWaitProgressDialog != null) {
            mWaitProgressDialog.dismiss();
        }
    }
	
}
