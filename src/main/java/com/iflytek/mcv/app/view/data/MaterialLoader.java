/*
 * Builds the grid of a user's imported materials from the ImportedFiles table and handles
 * browsing, searching and deleting them. load attaches the grid and its click listeners.
 * setupLocalGrid and search both query the table and pass the cursor to showList, which filters
 * rows through setImportedFileIni into the adapter's list and refreshes the grid. The nested
 * ImportedListAdapter owns the local and air file lists and calls back into getViewInLocalList or
 * getViewInAirList to draw each cell. When mIsImportFile is set, position 0 is an extra import
 * tile, so grid positions and list indexes differ by one; mIsDelete turns taps into deleting the
 * file on disk and in the list.
 */
package com.iflytek.mcv.app.view.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.mcv.app.MyApplication;
import com.iflytek.mcv.dao.McvDaoManager;
import com.iflytek.mcv.data.AirFileInfo;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.data.MircoGlobalVariables;
import com.iflytek.mcv.utility.ImportedFileManager;
import com.iflytek.mcv.utility.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.calnolix.apps.iemaker.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * @ClassName: MaterialLoader
 * @Description: 用于创建导入文件显示列表和初始化导入文件, 所有和材料列表显示相关内容置于该类中
 */
public class MaterialLoader implements IMaterialLoader, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	private final static String TAG = "ImportedGrid";
	/**
	 * Selected entries for the delete checkbox; getViewInLocalList checks membership by value, not
	 * by key.
	 */
	private HashMap<Integer, ImportedFileInfo> mSelectedFiles = new HashMap<Integer, ImportedFileInfo>();
	
	private int mType = -1;
	private Context mContext = null;
	private GridView mGrid = null;
	private int mThumbHeight = 0;
	private ImportedListAdapter mAdapter = null;
	private DisplayImageOptions mOptions = null;
	private boolean mIsDelete = false;			// 是否是可删除模式
	private boolean mIsImportFile = false;		// 是否导入新的文件
	
	public enum GRID_TYPE{ LOCAL, AIR } 
	
	private IMaterialLoader_Sink mSink = null;
	/**
	 * The term persists between calls: an empty string lists every row, and any other text keeps
	 * only names that contain it, on later reloads too.
	 */
	private String searchName="";
	private DateFormat sdf=null;
	public MaterialLoader(int type, Context context){
		mContext = context;
		mType = type;
		mAdapter = new ImportedListAdapter(this);
		// A quarter of the screen width, scaled by 0.6; for example, a 1920-pixel width gives 480
		// and then 288 pixels per cell.
		mThumbHeight = (int) ((MyApplication.getWPixels() >> 2) * 0.6f) ;
		mOptions = new DisplayImageOptions.Builder()  
		.showImageForEmptyUri(R.drawable.loading)  
		.showImageOnFail(R.drawable.loaded_failed)
		.cacheInMemory(true)  
		.cacheOnDisc(true)  
		.imageScaleType(ImageScaleType.EXACTLY)  
		.bitmapConfig(Bitmap.Config.ALPHA_8)  
		.delayBeforeLoading(100)
		.build();
		
		ImageLoaderConfiguration loadConfig = Utils.initImageloaderConfig(
					context,mOptions,
					(int)context.getResources().getDimension(R.dimen.course_imported_width),
					(int)context.getResources().getDimension(R.dimen.course_imported_height_one));
		
		// The image loader is a shared singleton that ignores init once it is initialised, so it
		// is destroyed first to make this loader's options and sizes take effect. This replaces
		// the configuration for every other caller as well.
		ImageLoader.getInstance().destroy();  
		ImageLoader.getInstance().init(loadConfig);
	}
	
	public HashMap<Integer, ImportedFileInfo> getSelectedFiles(){
		return mSelectedFiles;
	}
	
	public Context getContext() {
		return mContext;
	}

	@Override
	public int getType(){
		return mType;
	}
	
	public void setSink(IMaterialLoader_Sink sink){
		mSink = sink;
	}
	
	@Override
	public void load(Context context, GridView gridView) {
		mContext = context;
		mGrid = gridView;
		if(mGrid != null){
			mGrid.setOnItemLongClickListener(this);
			mGrid.setOnItemClickListener(this);
		
			setupLocalGrid();
		}
	}
	
	public boolean isImportFile(){
		return mIsImportFile;
	}
	
	public boolean isDelete(){
		return mIsDelete;
	}
	
	public void setDelete(boolean isDel){
		mIsDelete = isDel;
	}
	
	public void setImportFile(boolean bImport){
		mIsImportFile = bImport;
	}
	
	public ImportedListAdapter getAdapter(){
		return mAdapter;
	}
	
	public void setGridType(GRID_TYPE t){
		mAdapter.setGridType(GRID_TYPE.LOCAL);
	}
	
	public int getThumbHeight(){
		return mThumbHeight;
	}
	
	public ArrayList<ImportedFileInfo> getImportedFileInfos(){
		return mAdapter.getImportedFileInfos();
	}
	
	public ArrayList<AirFileInfo> getAirFileInfos(){
		return mAdapter.getAirFileInfos();
	}
	
	private void setupLocalGrid() {
		
		mAdapter.setGridType(GRID_TYPE.LOCAL);
		
		// 从数据库中获取记录集
		Cursor c = McvDaoManager.getMcvDao().getAllRecordsFromTable("ImportedFiles");
		showList(c);
	}

	private void showList(Cursor c) {
		// A null cursor skips the rows but still refreshes the grid.
		if (c != null) {
			if (c.getCount() > 0) {
				ArrayList<ImportedFileInfo> lst = mAdapter.getImportedFileInfos();
				lst.clear();
			
				// The loop reads the current row before moving, so it relies on the cursor already
				// sitting on the first row.
				do {
					String name = c.getString(c.getColumnIndex("name"));
					int page_count = c.getInt(c.getColumnIndex("page"));
					long viewtime = c.getLong(c.getColumnIndex("view_time"));
					int h5 = c.getInt(c.getColumnIndex("reserved_integer_1"));
					String url = c.getString(c.getColumnIndex("url"));
					ManageLog.D("MaterialLoader","url is h5 "+url);
					String token = c.getString(c.getColumnIndex("reserved_text_1"));
					String titile = "素材";
					// Tables without the reserved_text_2 column keep the default title.
					if(c.getColumnIndex("reserved_text_2")!=-1){
						titile = c.getString(c.getColumnIndex("reserved_text_2"));
					}
					if(!searchName.isEmpty()){
						// 搜索词按字面文本匹配，而非正则表达式
						if(name.contains(searchName)){
							setImportedFileIni(lst, name, page_count, viewtime, h5, token,url,titile);
						}
					}else{
						setImportedFileIni(lst, name, page_count, viewtime, h5, token,url,titile);
					}
					
				} while (c.moveToNext());
				
				// The order comes from ImportedFileInfo's own comparison.
				Collections.sort(lst);
			}
			c.close();
		}
		
		Log.d(TAG, "init doc db finish");
		if(mGrid != null){
			// The adapter is attached on the first listing only; later listings just notify it.
			if (mGrid.getAdapter() == null) {
				mGrid.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void setImportedFileIni(ArrayList<ImportedFileInfo> lst,
			String name, int page_count, long viewtime, int h5, String token,String url,String titile) {
		// A record whose folder no longer exists, or whose name is empty, is removed from the
		// table during listing.
		if(new File(Utils.getImportedUserPath(name)).exists() && !"".equalsIgnoreCase(name)){
		ImportedFileInfo info = new ImportedFileInfo(name, 0, page_count, viewtime, h5, token);
		// Page type 5 marks an H5 package, so its URL goes to the H5 field; every other type is
		// stored as a PDF URL.
		if(h5 == 5){
			info.setmH5Url(url);
		}else{
			info.setmPdfUrl(url);
		}
		// 只显示属于当前登录用户的导入文件
		String tem = MircoGlobalVariables.getUserToken();
		if(tem == null){
			tem = "";
		}
		ImportedFileInfo fileInfo = 
				ImportedFileManager.parseImportedFile(Utils.getImportedUserPath(name), false, null);
		// Nothing is listed when no user is logged in or the file's stored token cannot be read,
		// and the token match ignores case.
		if(!"".equalsIgnoreCase(tem) && (fileInfo != null) && (tem.equalsIgnoreCase(fileInfo.getmToken()))){
			info.setmShowName(titile);
			lst.add(info);
		}
		}else{
			McvDaoManager.getMcvDao().deleteRecordByKey("ImportedFiles", name);
		}
	}

	public View getViewInLocalList(int position, View convertView, ViewGroup parent) {	
		
		ImportHolder holder = null;
		// The import tile uses its own layout with no holder or tag, which is why the reuse check
		// below re-inflates any untagged view.
		if(position == 0 && isImportFile()){
			convertView = LayoutInflater.from(mGrid.getContext()).inflate(R.layout.imported_new_item, null, false);
		}
		else{
			if (convertView == null || (convertView != null && convertView.getTag() == null)) {
				convertView = LayoutInflater.from(mGrid.getContext()).inflate(R.layout.imported_item, null, false);
				holder = new ImportHolder();
				holder.mThum = (ImageView) convertView.findViewById(R.id.thumb_img);
				holder.mImgHtmlStar = (ImageView) convertView.findViewById(R.id.html_star);
				holder.mImgSel = (ImageView) convertView.findViewById(R.id.del_btn);
				holder.mTxtDate = (TextView) convertView.findViewById(R.id.txt_date);
				holder.item = convertView.findViewById(R.id.IconViewBody);
				holder.mImagesIconNum = (TextView)convertView.findViewById(R.id.txt_imageicons);
				holder.mContainer = (RelativeLayout)convertView.findViewById(R.id.rl_container_icon);
				holder.mIvIcon = (ImageView)convertView.findViewById(R.id.iv_icon);
				convertView.setTag(holder);
			}
			else{
				holder = (ImportHolder) convertView.getTag();
				// A recycled cell keeps the previous item's checkbox state, so it is reset here
				// before the selection check turns it back on.
				holder.mImgSel.setImageResource(R.drawable.checkbox_sel_false);
			}
			
			ImportedFileInfo info = (ImportedFileInfo)mAdapter.getItem(position);
			if (info != null) {
				if(mSelectedFiles.containsValue(info)){
					holder.mImgSel.setImageResource(R.drawable.checkbox_sel_true);
				}
				displayImportDocThumInfo(holder, info.getmPageType(), info);
			}
			else{
				ManageLog.E("importdoc", "import doc info null ");
			}
		}
		
		ViewGroup.LayoutParams lp = convertView.getLayoutParams();
		// A freshly inflated cell has no layout params, so it gets full width and the computed
		// thumbnail height.
		if(lp == null){
			lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mThumbHeight);
		}
		convertView.setLayoutParams(lp);
		return convertView;
	}
	
	public void displayImportDocThumInfo( ImportHolder holder, int type, ImportedFileInfo info){
		// The checkbox shows only in delete mode. Types other than 5 and 0 keep the icons of the
		// recycled cell and get an empty thumbnail path.
		holder.mImgSel.setVisibility(mIsDelete ? View.VISIBLE : View.GONE);
		if(type == 5){
			holder.mImgHtmlStar.setImageResource(R.drawable.ico_conversion);
			holder.mImagesIconNum.setVisibility(View.GONE);
			holder.mContainer.setVisibility(View.GONE);
		}
		else if(type == 0){
			holder.mImgHtmlStar.setImageResource(R.drawable.ico_img);
			holder.mImagesIconNum.setVisibility(View.VISIBLE);
			holder.mContainer.setVisibility(View.GONE);
		}			
		String pagecountString="（"+String.valueOf(info.getmPageCount())+"张）";
		holder.mImagesIconNum.setText(pagecountString);

		String defaultFile = "";
		if(type == 5){	
			defaultFile = getHtml5ThumPath(info.getmName());
		}
		else if(type == 0){	
			defaultFile = getPdfThumPath(info.getmName());
		}
		// The tag records the URI last requested for this ImageView, so scrolling back to the same
		// item does not reload it.
		if (holder.mThum.getTag() == null || (!holder.mThum.getTag().equals("file://" + defaultFile)) ) {
			ImageLoader.getInstance().displayImage("file://" + defaultFile, holder.mThum, mOptions);
			holder.mThum.setTag("file://" + defaultFile);
		}
		
		// The default title means no display name was stored, so the file name is shown instead.
		if("素材".equals(info.getmShowName())){
			holder.mTxtDate.setText(info.getmName());
		}
		else{
			holder.mTxtDate.setText(info.getmShowName());
		}
	}

	public static class ImportHolder {
        public TextView mTxtName;
        public ImageView mThum;
        public ImageView mImgHtmlStar;
        public ImageView mImgSel;
        public TextView mTxtDate;
        public View item;
        public TextView mImagesIconNum;
        public RelativeLayout mContainer;
        public ImageView mIvIcon;
	}
	
	/**
	 * The formatter is created once and reused, and SimpleDateFormat keeps internal state, so
	 * calls must come from one thread.
	 */
	public String getDateTime(long tm){
		if(sdf==null){
			sdf=new SimpleDateFormat("yyyy/MM/dd  HH:mm");
		}
		return sdf.format(new Date(tm));
	}
	
	/**
	 * Points to the first slide's thumbnail in data/Thumbnails, next to the H5 entry page; any
	 * exception yields an empty string.
	 */
	public static String getHtml5ThumPath(String name) {
		String defaultFile = "";
		try{
			ManageLog.I("获取H5素材缩略图   getHtml5ThumPath:",("getImportedUserPath"+Utils.getImportedUserPath(name)+";getHtmlPath:"+Utils.getHtmlPath(Utils.getImportedUserPath(name))));
			File file = new File( Utils.getHtmlPath(Utils.getImportedUserPath(name)));
			defaultFile = file.getParent() +File.separator +"data"+File.separator+"Thumbnails"+File.separator + "Slide1.jpg";
		}catch(Exception e){
			e.printStackTrace();
		}
		return defaultFile;
	}
	
	/**
	 * The name is appended directly to the user path, and a missing file is only logged, so
	 * callers get the path either way.
	 */
	public static String getPdfThumPath(String name) {
		MircoGlobalVariables.getUserToken();
		String defaultFile = Utils.getImportedUserPath(name) + "thumbnail.jpg";
		if(!new File(defaultFile).exists()){
			ManageLog.D("", "file not exist: "+defaultFile);
		}
		
		return defaultFile;
	}
	
	/**
	 * Returns the entry page's folder with a trailing separator, so deleting that path removes the
	 * whole H5 package.
	 */
	public static String getHtml5Path(String name) {
		String Path = Utils.getImportedUserPath(name);
		File file = new File( Utils.getHtmlPath(Path));
		return file.getParent() +File.separator ;
	}
	
	public static String getPdfPath(String name) {
		String Path = Utils.getImportedUserPath(name);
		if(!new File(Path).exists()){
			ManageLog.D("", "file not exist: "+Path);
		}
		return Path;
	}

	private View getViewInAirList(final int position, View convertView,
			ViewGroup parent) {
		// Only new cells get the thumbnail height; recycled cells already have it.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.imported_item, null);			
			View hold = convertView.findViewById(R.id.IconViewBody);
			ViewGroup.LayoutParams lp = hold.getLayoutParams();
			if(lp != null) {
				lp.height = mThumbHeight;
				hold.setLayoutParams(lp);
			}
		}		
		ImageView thumb = (ImageView)convertView.findViewById(R.id.thumb_img);
		thumb.setBackgroundResource(R.drawable.imported_bg1);
		convertView.findViewById(R.id.del_btn).setVisibility(View.GONE);
		thumb.setPadding(0, 0, 0, 0);
		
        ArrayList<AirFileInfo> lst = mAdapter.getAirFileInfos();
        final AirFileInfo info = lst.get(position);
        // A recycled bitmap cannot be drawn, so such cells keep their current image.
        if(info != null && info.mThumb != null && !info.mThumb.isRecycled()){
        	thumb.setImageBitmap(info.mThumb);
        }
 				
		// A new listener is set on each bind so that a click reports this cell's current position.
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ShowLoadAirFileDialog(position);
				
			}});		 				
		return convertView;
	}
	
	private void ShowLoadAirFileDialog(int position) {
		// Without a sink, the click does nothing.
		if(mSink != null)
			mSink.ShowLoadAirFileDialog(position);		
		
	}

	@Override
	public void search(String name) {
		// The term is stored before querying because showList reads it from the field.
		this.searchName=name;
		Cursor c = McvDaoManager.getMcvDao().getAllRecordsFromTable("ImportedFiles");
		showList(c);
	}

	@Override
	public void delete(String fileIds) {
		
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 never enters delete mode. Returning true consumes the press, so no click
		// follows it.
		if(position != 0){
			ToastUtil.showShort(mContext, "进入编辑状态!");
	    	mAdapter.notifyDataSetChanged();
			setDelete(true);
		}		
		return true;		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 编辑模式, 当前点击鼠标即为删除操作
		if(isDelete()){
			String filePath = "";
			// Positions are shifted by one when an import tile is shown; the tile itself is not a file.
			int index = isImportFile() ? position - 1 : position;
			if(index < 0){
				return;
			}
			if(mAdapter.getImportedFileInfos().get(index).getmPageType()==5)
			{
				filePath = getHtml5Path(mAdapter.getImportedFileInfos().get(index).getmName());
			}else{
				filePath = getPdfPath(mAdapter.getImportedFileInfos().get(index).getmName());
			}
			// The files are removed from disk before the list entry, and both steps use the same
			// index, so they refer to the same item.
			FileUtils.deleteAllFiles(new File(filePath), true);
			mAdapter.removeItem(index);
		}	
	}

	public static class ImportedListAdapter extends BaseAdapter{
		private GRID_TYPE mGridType = GRID_TYPE.LOCAL;
		private ArrayList<ImportedFileInfo> mImportedList;
		private ArrayList<AirFileInfo> mAirList;
		private MaterialLoader mLoader = null;
		
		public ImportedListAdapter(MaterialLoader loader){
			mImportedList = new ArrayList<ImportedFileInfo>();
			mAirList = new ArrayList<AirFileInfo>();
			mLoader = loader;
		}
		
		public ArrayList<ImportedFileInfo> getImportedFileInfos(){
			return mImportedList;
		}
		
		public ArrayList<AirFileInfo> getAirFileInfos(){
			return mAirList;
		}
		
		public void setGridType(GRID_TYPE t){
			mGridType = t;
		}
		
		@Override
		public int getCount() {
			// Example: with the import tile shown and three files, the count is 4, position 2 maps
			// to list index 1, and getItem returns null for position 0.
			return mGridType.equals(GRID_TYPE.LOCAL) ?
					(mLoader.isImportFile()?mImportedList.size()+1:mImportedList.size()): mAirList.size();
		}
	
		@Override
		public Object getItem(int position) {
			return mGridType.equals(GRID_TYPE.LOCAL) ? (
					mLoader.isImportFile() ? (position == 0 ? null : mImportedList.get(position - 1)) :
				    (mImportedList.get(position) )) 
					 : mAirList.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mGridType.equals(GRID_TYPE.LOCAL) ? mLoader.getViewInLocalList(position, convertView, parent) :
				                                       mLoader.getViewInAirList(position, convertView, parent);
		}

		public void removeItem(int position) {
			// An empty list ignores the call, but an index past the end still throws.
			if(mImportedList != null && !mImportedList.isEmpty()){
				mImportedList.remove(position);
				this.notifyDataSetChanged();
			}
			
		}
	}

	/**
	 * Callback that lets the host open its dialog when an air file cell is tapped.
	 */
	public interface IMaterialLoader_Sink {
		void ShowLoadAirFileDialog(int position);
	}
}
