/*
 * Lets the user pick a PDF, image, video or zip file and imports it into its own folder under the
 * imported user path, as numbered page images plus an index file. The browsing constructor lists
 * folders, starting from the last import folder. Picking a file, or passing a path or download
 * link to the other constructors, leads to showImoprtDialog, which asks for confirmation and then
 * calls openThread. openThread chooses a worker by file extension. The image and zip workers run
 * off the UI thread and report to mHandler with what 0 (done, ImportedFileInfo in obj), 1 (video)
 * or IMPORT_ERROR; PDF work goes to PDFImport with the same handler. onImportFinish then closes
 * the dialogs and passes the result to the listener.
 */
package com.iflytek.mcv.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.elpmobile.utils.FileMd5;
import com.iflytek.elpmobile.utils.ZipUtilsByApacheApi;
import com.iflytek.elpmobile.utils.io.FileUtils;
import com.iflytek.mcv.app.ImportedGrid;
import com.iflytek.mcv.dao.IniPreferenceDao;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.pdf.PDFImport;
import com.iflytek.mcv.utility.ImportedFileManager;
import com.iflytek.mcv.utility.Utils;
import com.calnolix.apps.iemaker.R;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipException;

public class ImportDialog extends AlertDialog
{
     /**
      * Kept as a Context but cast to Activity when handed to the import workers, so callers must
      * pass an Activity.
      */
     Context mContext = null;
     private OnImportFinishedListener mImportFinishLsn = null;
     private View  mDialogView = null;
     private  AlertDialog mDialog = null;
     /**
      * Not read or written anywhere else in this class.
      */
     boolean bImportedFileInfo = false;
     private ImportedGrid.IMPORTED_TYPE mType;
     
     private String mUid = null;
     private int mHeight;
    
	/**
	 * Top of the browsable tree: the parent of the external storage directory. Back navigation
	 * stops here, and no ".." row is added when listing it.
	 */
	private String mParentPath = Environment.getExternalStorageDirectory().getParentFile().toString();
	/**
	 * Folder currently shown in the list. loadFolderItem sets it, and the back handlers compare it
	 * with mParentPath.
	 */
	String mCurrentPath;

	/**
	 * Last path handed to openThread, or one set through setmFilePath. It is logged in
	 * onImportFinish.
	 */
	private String mFilePath = null;

    private ListView mListView;
	/**
	 * Backing list for ImageAdapter. It is cleared and refilled in place by loadFolderItem, so the
	 * adapter never needs replacing.
	 */
	private List<FolderItem> mFolderAy;

	ImageView listSwtich;
	
    public static interface OnImportFinishedListener
    {
        public void onImportFinished(ImportedFileInfo info);
    }
    
    public static interface OnInsertPDFListener
    {
        public void onInsertFinished(ImportedFileInfo info);
    }
    
    public static interface OnInsertMultiImageListener
    {
        public void onInsertFinished(ImportedFileInfo info);
    }
    
    /**
     * Browsing mode. The file list is shown in a separate AlertDialog held in mDialog, and that
     * dialog is shown at once. A height above zero sizes the list to two thirds of it.
     */
    public ImportDialog(Context context, int width, int height, OnImportFinishedListener listener, ImportedGrid.IMPORTED_TYPE type)
    {
        super(context);
        mContext  = context;
        mHeight = height;
        mImportFinishLsn = listener;
        mType = type;
        
        
       
        createDialogView(context);
        
        if (mDialogView != null)
        {
            mDialog = new AlertDialog.Builder(context).setTitle(R.string.import_dialog_title).setView(mDialogView).setCancelable(true)
                    .setOnKeyListener(new DialogInterface.OnKeyListener()
                    {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                        {
                            // At the top folder the key is not consumed, so the dialog's normal
                            // back handling cancels it.
                            if (keyCode == KeyEvent.KEYCODE_BACK && !mCurrentPath.equals(mParentPath))
                            {
                                // Both the down and up events are consumed so the dialog does not
                                // close, but only the up event navigates. This makes one press go
                                // up exactly one level.
                                if (event.getAction() == KeyEvent.ACTION_UP)
                                {
                                    loadFolderItem(new File(mCurrentPath).getParent());
                                }
                                return true;
                            }
                            return false;
                        }
                    })
                    .setOnCancelListener(new OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            dialog.dismiss();
                        }
                    }).create();
            
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            // Dim amount 0 with FLAG_DIM_BEHIND set keeps the dim flag but leaves the content
            // behind fully visible.
            lp.dimAmount = 0.0f;
            mDialog.getWindow().setAttributes(lp);
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }
    }
    /**
     * Direct mode: skips browsing and goes straight to the import confirmation for the given path
     * or download link.
     */
    public ImportDialog(Context context, OnImportFinishedListener listener, String path, ImportedGrid.IMPORTED_TYPE type)
    {
        super(context);
        
        mContext  = context;
        mImportFinishLsn = listener;
        mType = type;
        
        showImoprtDialog(path);
    }
    
    /**
     * Silent image import. It starts the image worker at once with page type 1 and the given uid,
     * with no confirmation and no progress dialog, so mProgressDialog stays null.
     */
    public ImportDialog(Context context, OnImportFinishedListener listener, String path, String uid)
    {
        super(context);
        
        mContext  = context;
        mImportFinishLsn = listener;
        mType = ImportedGrid.IMPORTED_TYPE.IMG;
        
        mUid = uid;

        Thread importImage = new Thread(new ImportImgThread(1, path));
        importImage.start();
        
    }
    /**
     * Inflates the browser layout, wires the list to mFolderAy through ImageAdapter, and fills it
     * with the first folder listing.
     */
    protected void createDialogView(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        
        mDialogView = inflater.inflate(R.layout.import_dialog_question, null);
      
      

        // Applies the same no-dim window settings to this dialog itself.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.0f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);
        
        // start in the last import folder, or the storage parent if it is gone
        String lastFolder = IniPreferenceDao.getLastImportFolder(mContext);
        File folder = new File(lastFolder);
        if (!folder.exists()) {
        	lastFolder = mParentPath;
        }
  
        
        mListView = (ListView)mDialogView.findViewById(R.id.listview);
        mListView.setOnItemClickListener(new ClickViewItemAction());     
        // The adapter is attached before mFolderAy exists; getCount and getItem treat a null list
        // as empty.
        mListView.setAdapter(new ImageAdapter(getContext(), R.layout.quest_import_list_item));
        
        if (mHeight > 0)
        {
            View root = mDialogView.findViewById(R.id.root);
            ViewGroup.LayoutParams lp1 = mListView.getLayoutParams();
            // The ListView's own LayoutParams object gets two thirds of the height and is then set
            // on the root view. For example, a height of 900 gives 600.
            lp1.height = mHeight * 2 / 3;
            root.setLayoutParams(lp1);
        }
        
        // Must be created before loadFolderItem, which clears and fills it.
        mFolderAy = new ArrayList<FolderItem>();
       
        loadFolderItem(lastFolder);
        
  
        if (this.mFilePath != null) {
        	showImoprtDialog(this.mFilePath);
        }
        
    }

    /**
     * Works out the target path, then asks for confirmation. If a file already exists at that
     * path, a second prompt follows, and both of its accept routes import the same path. For a
     * download link, the progress style chosen here is read later by showProcessDialog.
     */
    public  void showImoprtDialog(String result) {
    	int i = 0;
    	final String path;
    	String temp = result;
    	
    	// download link: take the zip name from the "title" parameter
		if (temp.contains("cate="))
		{
			// The greedy pattern removes everything up to the last '?', leaving only the query.
			// For example, "h/p?cate=1&title=My%20Doc" gives ["cate=1", "title=My%20Doc"], then
			// title "My Doc" and path DOWNLOAD_IMPORT_FILE_FOLDER + "My Doc.zip".
			String[] strs = temp.replaceAll(".*\\?", "").split("&");

			String title = "";
			for (i = 0; i < strs.length; i++)
			{
				// A limit of -1 keeps empty trailing values, so "title=" splits into two parts,
				// the second one empty.
				String[] kv = strs[i].split("=", -1);
				if ("title".equalsIgnoreCase(kv[0]))
				{
					try {
						title = URLDecoder.decode(kv[1],"UTF-8");
					} catch (UnsupportedEncodingException e) {
						title = "imported_download";
						e.printStackTrace();
					}
					break;
				}
			}
			
			// Canonical paths resolve ".." segments, so a decoded title that would put the zip
			// outside the download folder is replaced by the default name.
			if (!isInsideFolder(Utils.DOWNLOAD_IMPORT_FILE_FOLDER, Utils.DOWNLOAD_IMPORT_FILE_FOLDER+title+".zip")) {
				title = "imported_download";
			}
			
			if (mType.equals(ImportedGrid.IMPORTED_TYPE.HTML)) {
				progressStyle = ProgressDialog.STYLE_SPINNER;
				
				// The "_h" suffix keeps the HTML download apart from a page-image download with
				// the same title.
				title = title+"_h";
			}
			else {
				progressStyle = ProgressDialog.STYLE_HORIZONTAL;
			}
			
			
			path = Utils.DOWNLOAD_IMPORT_FILE_FOLDER+title+".zip";
			// The full link is kept so the zip workers can store it in the ImportedFileInfo they
			// build.
			mResult4Download = temp;
		}
		else {
			path = temp;
		}
    		
    	

    	final String name = Utils.getFileTitle(path);
    	
        
    	new AlertDialog.Builder(getContext()).setIcon(R.drawable.ic_launcher).setTitle(R.string.import_title)
        .setMessage(getContext().getString(R.string.import_convert, name))
        .setPositiveButton(R.string.import_title, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                if (Utils.checkFileExist(path))
                {
                    new AlertDialog.Builder(getContext()).setIcon(R.drawable.ic_launcher).setTitle(R.string.import_title)
                            .setMessage(getContext().getString(R.string.import_exist, name))
                            .setPositiveButton(R.string.rename, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1)
                                {
                                	showProcessDialog(getContext().getString(R.string.importing, name));
                                	openThread(path);
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1)
                                {
                                    arg0.dismiss();
                                }
                            }).show();
                }
                else
                {
                    showProcessDialog(getContext().getString(R.string.importing, name));
                	openThread(path);
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                arg0.dismiss();
            }
        }).show();
    }
    /**
     * Returns true only when the resolved target lies strictly below the resolved folder.
     * Appending the separator stops a sibling such as "/a/bc" from matching "/a/b". Any
     * IOException during resolution counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
    	try {
    		String base = new File(folder).getCanonicalPath();
    		String target = new File(path).getCanonicalPath();
    		return target.startsWith(base + File.separator);
    	} catch (IOException e) {
    		return false;
    	}
    }
    
    /**
     * Picks a worker by lower-cased extension. A path with none of these extensions starts no
     * work, and the progress dialog stays open.
     */
    private void openThread(String path) {
    	mFilePath = path;
    	
    		String s = path.toLowerCase(Locale.getDefault());
    		
        	if(s.endsWith(".pdf"))
        	{
        		Thread importPdf = new Thread(new ImportPDFThread(path));
                importPdf.start();
                
                
                
        	}
        	else if(s.endsWith(".png")
        			||s.endsWith(".jpeg")
        			||s.endsWith(".jpg")){
        		
        		Thread importImage = new Thread(new ImportImgThread(1, path));
        		importImage.start();
        		
        	}
        	else if(s.endsWith(".mp4"))
        	{
        		// video import is reported as failed
        		Message dmsg = new Message();
        		dmsg.what = 1;
        		mHandler.sendMessage(dmsg);
        	}
        	else if(s.endsWith(".zip"))
        	{
        		Thread importZip = new Thread(new ImportZIPThread(path));
                importZip.start();
        	}

    }
    
    /**
     * Returns the text between the last '/' and the last '.', adding "-1", "-2" and so on until
     * folder + name + suffix names no existing file. For "/d/a.pdf", if "a" is taken the result is
     * "a-1". With "/d.v/file" the dot comes before the slash, so the whole tail "file" is used.
     */
    static public String getFileTitle(String path, String whiteobardfolder, String whiteboardsuffix)
	{
		int firstIndex = path.lastIndexOf('/');
		int lastIndex = path.lastIndexOf('.');
		// A dot that is not after the last slash belongs to a folder name, so the title runs to
		// the end of the path.
		if (lastIndex <= firstIndex)
		{
			lastIndex = path.length();
		}
		
		String temp;

		try
		{
			temp = path.subSequence(firstIndex + 1, lastIndex).toString();
		}
		catch (Exception ex)
		{
			temp = "New File";
			ex.printStackTrace();
		}
		
		String name = temp;
	
		int suffix = 1;

		while ((new File(whiteobardfolder+name+whiteboardsuffix)).exists())
		{
			name = temp + "-" + suffix;
			suffix++;
		}
		
		return name;
	}
    
    /**
     * Rows for folders navigate, with ".." going to the parent of mCurrentPath. File rows open the
     * import confirmation.
     */
    private final class ClickViewItemAction implements
	AdapterView.OnItemClickListener {
	
	
	public void onItemClick(AdapterView<?> arg0,
			View arg1, int arg2, long arg3) {

	
		if (mFolderAy.get(arg2).bFolder)
		{
			String folderPath = mFolderAy.get(arg2).path;
			loadFolderItem("..".equals(folderPath) ? new File(mCurrentPath).getParent() : folderPath);
		}
		else
		{
			String path = mFolderAy.get(arg2).path;
			showImoprtDialog(path);
		
		}


	}
}
    
    /**
     * Reads mFolderAy directly. The list changes in place, so loadFolderItem redraws through
     * invalidateViews.
     */
    class ImageAdapter extends BaseAdapter {
		private Context mContext;
		int layout;
		public ImageAdapter(Context c, int layout) {
			mContext = c;
			this.layout = layout;
		}

		public int getCount() {
			return mFolderAy==null?0:mFolderAy.size();
		}

		public Object getItem(int position) {

			return mFolderAy==null?null:mFolderAy.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		// list row with an icon for the file type and the file title
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View itemView;
			if (convertView == null){

				// convertView is reused when given, so each branch below must reset the icon the
				// recycled row had.
				itemView = LayoutInflater.from(mContext).inflate(this.layout, null);

			}else{
				itemView = convertView;
			}

			ImageView iv = (ImageView) itemView.findViewById(R.id.fileIcon);
			TextView title = (TextView) itemView.findViewById(R.id.fileName);
		

			
	
			if (mFolderAy!=null) {
				String path =  mFolderAy.get(position).path;

				if (mFolderAy.get(position).bFolder)
				{
					// The ".." row has no icon, and its title comes from Utils.getFileTitle(".").
					if(path.equals("..")) {
						iv.setImageBitmap(null);
					}
					else {
						iv.setImageResource(R.drawable.icon_folder);
					}
				}
				else {
					if(path.toLowerCase(Locale.getDefault()).endsWith(".pdf"))
					{
						iv.setImageResource(R.drawable.icon_pdf);
					}
					else if(path.toLowerCase(Locale.getDefault()).endsWith(".png")
							||path.toLowerCase(Locale.getDefault()).endsWith(".jpeg")
							||path.toLowerCase(Locale.getDefault()).endsWith(".jpg")){
						iv.setImageResource(R.drawable.icon_jpg);
						
					}
					else if(path.toLowerCase(Locale.getDefault()).endsWith(".mp4"))
					{
						iv.setImageResource(R.drawable.icon_mp4);
					}
						
				}

				String temp = Utils.getFileTitle(path);

	       	
				title.setText(temp);
	        
			}
			return itemView;
		}

	}
    
    @Override
    public void onBackPressed() {
    	if (!this.mCurrentPath.equals(mParentPath)) {
    		File file = new File(this.mCurrentPath);
    		loadFolderItem(file.getParent());
    	}
    	else {
    		super.onBackPressed();
    	}

    }

	/**
	 * Lists path into mFolderAy. A ".." row comes first unless path is the top folder. Folders
	 * come next, but only non-empty ones whose path does not contain APP_FOLDER. Files accepted by
	 * filter follow, and the whole list is then sorted with sTitleComparator. If listFiles returns
	 * null, the shown list is left as it was even though mCurrentPath has already changed.
	 */
	private void loadFolderItem(String path) {
		File folder = new File(path);
		
		mCurrentPath = path;
		
		File[] list = folder.listFiles(filter);
		
		if (list != null)
		{
			mFolderAy.clear();
			
			if (!mCurrentPath.equals(mParentPath)) {
				mFolderAy.add(new FolderItem("..", true));
			}

			for (int i = 0; i < list.length; i++)
			{
				if (list[i].isDirectory() && !list[i].getPath().contains(Utils.APP_FOLDER))
				{
					// Emptiness is checked without the filter, so a folder holding only unlisted
					// file types still appears.
					File[] sub_list = list[i].listFiles();
					
					if (sub_list != null && sub_list.length > 0) {
						mFolderAy.add(new FolderItem(list[i].getPath(), true));
					}
					
				}
			}
			
			for (int i = 0; i < list.length; i++)
			{
				if (list[i].isFile())
				{
					mFolderAy.add(new FolderItem(list[i].getPath(), false));
				}
			}
			
			Collections.sort(mFolderAy, sTitleComparator);

			mListView.invalidateViews();
			// Scrolls to the second row, which skips the ".." entry when one is present.
			mListView.setSelection(1);
		}	
	}
    /**
     * Static counter appended to titles in ImportImageMulti, so two imports in the same second get
     * different folders.
     */
    private static int mImageNum = 0;
    
    /**
     * Turns a zip of page PNGs into the imported page layout: a thumbnail plus pdf_page_N.jpg
     * files.
     */
    class ImportZip {

    	 /**
    	    * 解析字符串中的页码
    	    */
    	    public int parseFileName(String str,int result) {
    	    	
    	    	try{
    	            // Takes the characters from index 4 up to ".png". For "page12.png" that is
    	            // "12", giving 12. A name that is too short or has no ".png" throws, and the
    	            // fallback is returned instead.
    	            str = str.substring(4, str.indexOf(".png"));
    	            
    	            result = Integer.valueOf(str);
    			}
    			catch(Exception ex){
    				
    			}

    	        return result;
    	    }
    	//解析文件导入
        public <T> void ImportZipRun(Activity activity, int pt,String path,ProgressDialog progress,Handler dHandler)
        {
         
            
			// The title t is derived from the zip path and the imported root, and it names the
			// destination folder.
			String fileName = Utils.getFileNameFromPath(path);
			String t = Utils.getFileTitleByPath(path, Utils.getImportedUserPath(""), null);
			
			
			String dstPath = Utils.getImportedUserPath(t);
			
			Utils.createLocalDiskPath(dstPath);
			
			int pagecount = 0;
			String md5 = "";
			
			try {
				 md5 = Utils.getFileMD5String(path);
				
				 File file_src = new File(path);
				 // A timestamped scratch folder keeps separate zip imports from extracting into
				 // the same place.
				 String unzipPath = Utils.DOWNLOAD_IMPORT_FILE_FOLDER + "unzip-" + System.currentTimeMillis() + "/";
				 Utils.createLocalDiskPath(unzipPath);
				 ZipUtilsByApacheApi.readByApacheZipFile(path, unzipPath);
				 
				 FileUtils.copyFile(path, dstPath+fileName);
				 
				 // The source zip is deleted only after a copy is placed in the destination
				 // folder.
				 file_src.delete();
				 
				 // thumbnail first, then pages ordered by the number in the file name
				 File folder = new File(unzipPath);
				 File[] list = folder.listFiles();
				 // Names containing "thumbnail" sort first. The rest sort by page number, and
				 // names that cannot be parsed get 10000, which puts them after numbered pages.
				 Arrays.sort(list, new Comparator<File>(){
					 public int compare(File a, File b)
					   {
						   String a_name = a.getName();
						   String b_name = b.getName();
						   int result = 0;

					    	try{
					    		if (a_name.toLowerCase(Locale.getDefault()).contains("thumbnail")) {
					    			result = -1;
					    		}
					    		else if (b_name.toLowerCase(Locale.getDefault()).contains("thumbnail")){
					    			result = 1;
					    		}
					    		else {
					            result = parseFileName(a_name,10000)-parseFileName(b_name,10000);
					    		}
					    			
					   
					        }catch(Exception e){
					            
					        }

					        return result;
					    }
						  
					   
					   
				  });
				 
				 // The progress maximum is the number of extracted entries, and setProgress is
				 // called once per entry.
				 mProgressDialog.setMax(list.length);
				 
				for(int i = 0;i < list.length;i++)
				{
					// The first sorted file becomes thumbnail.jpg. Page files are numbered in sorted
					// order from one, not from the number in their name.
					if (i == 0) {
						Utils.creatThumbnail(list[i].getAbsolutePath(), dstPath + "thumbnail.jpg");
					}
							
					if(list[i].isFile()&&list[i].getName().toLowerCase(Locale.getDefault()).endsWith(".png"))
					{
						FileUtils.copyFile(list[i].getAbsolutePath(), dstPath+"pdf_page_"+(pagecount+1)+".jpg");
						pagecount++;
					}
					mProgressDialog.setProgress(i);
				}
				
				
			} catch (ZipException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
            // Built even after a caught exception, so a failed unzip still reports what 0, with
            // pagecount counting only the pages copied so far.
            ImportedFileInfo info = new ImportedFileInfo(t, 0, pagecount, (new Date()).getTime(), pt,
					 fileName,mResult4Download,md5,"");

            File file = new File(dstPath);
			// An index file is written only when the destination holds something; otherwise the
			// empty folder is removed.
			if (file.exists() && file.listFiles() != null && file.listFiles().length > 0) {
				ImportedFileManager.makeFodderIndexFile(mContext, dstPath, info, null);
			}
			else {
				file.delete();
			}
			 
			Message dmsg = new Message();
			dmsg.what = 0;
            dmsg.obj = info;
			dHandler.sendMessage(dmsg);
        }
        
        
        
    }
    
    
    /**
     * HTML variant: unzips straight into the destination folder with no page conversion, so
     * pagecount stays 0. A ZipException or IOException reports IMPORT_ERROR instead of a result.
     */
    class ImportHtmlZip {
       
   	//解析文件导入
       public <T> void ImportHtmlZipRun(Activity activity, int pt,String path,ProgressDialog progress,Handler dHandler)
       {
    	   boolean bSuccess = true;
       
           
			String fileName = Utils.getFileNameFromPath(path);
			String t = Utils.getFileTitleByPath(path, Utils.getImportedUserPath(""), null);
			
			
			String dstPath = Utils.getImportedUserPath(t);
			
			Utils.createLocalDiskPath(dstPath);
			
			int pagecount = 0;
			String md5 = "";
			// Fixed maximum; this path never calls setProgress.
			mProgressDialog.setMax(100);
			try {
				 md5 = Utils.getFileMD5String(path);
				
				 File file_src = new File(path);
				 ZipUtilsByApacheApi.readByApacheZipFile(path, Utils.getImportedUserPath(t));
				 
				 FileUtils.copyFile(path, dstPath+fileName);
				 
				 file_src.delete();
			} catch (ZipException e) {
				e.printStackTrace();
				bSuccess = false;
			} catch (IOException e) {
				e.printStackTrace();
				bSuccess = false;
			}
			
			Message dmsg = new Message();
			if (bSuccess) {
		         ImportedFileInfo info = new ImportedFileInfo(t, 0, pagecount, (new Date()).getTime(), pt,
						 fileName,mResult4Download,md5,"");
	
		         File file = new File(dstPath);
				if (file.exists() && file.listFiles() != null && file.listFiles().length > 0) {
					ImportedFileManager.makeFodderIndexFile(mContext, dstPath, info, null);
				}
				else {
					file.delete();
				}
					 
				
				dmsg.what = 0;
		        dmsg.obj = info;
				
			}
			else {
				dmsg.what = IMPORT_ERROR;
			}
			dHandler.sendMessage(dmsg);
        	
       }
       
       
       
   }
	/**
	 * Third handler code, after 0 for a finished import and 1 for a video.
	 */
	public  static final int IMPORT_ERROR = 2;
	
	/**
	 * Constructed along with the dialog, so it runs on that thread's Looper, normally the UI
	 * thread. Workers post here so dialog and toast calls happen on that thread.
	 */
	public Handler mHandler = new Handler()
	{
        public void handleMessage(Message msg)
        {

        	switch (msg.what)
        	{
        		case 0:
        			onImportFinish((ImportedFileInfo)msg.obj);
        			break;
        		case 1:
                	if(mProgressDialog != null)
                	{
                		mProgressDialog.dismiss();
                	}
                		
                	ImportDialog.this.dismiss();
                	if (mDialog != null)
                	{
                		mDialog.dismiss();
                	}
                	Toast.makeText(mContext, R.string.video_import_fail, Toast.LENGTH_SHORT).show();
                	break;
                	
        		case IMPORT_ERROR:
        			if(mProgressDialog != null)
                	{
                		mProgressDialog.dismiss();
                	}
                		
                	ImportDialog.this.dismiss();
                	if (mDialog != null)
                	{
                		mDialog.dismiss();
                	}
        			
                	Toast.makeText(mContext, R.string.materail_error, Toast.LENGTH_SHORT).show();
        			break;
        	}
        	
        	super.handleMessage(msg);
        	
        }
	};
	
	/**
	 * Static helpers that copy images into a new imported folder under the given uid. Each image
	 * becomes pdf_page_N.jpg, with a thumbnail.jpg beside it.
	 */
	public static class ImportImage
	{		
		public static void ImportImageRun(Activity activity, int pt,String path,ProgressDialog progress,Handler dHandler, String uid)
		{
			String filename = "pdf_page_1.jpg";
			// The title is "import-" plus the current seconds. For example, 1000 seconds gives
			// "import-1000".
			String t = "import-"+System.currentTimeMillis()/1000;
			String dstPath = Utils.getImportedUserPath(t, uid);
			
			Utils.createLocalDiskPath(dstPath);
			 
			FileUtils.copyFile(path, dstPath+filename);
				
            ImportedFileInfo info = new ImportedFileInfo(t, 0, 1, (new Date()).getTime(), pt, filename);

            ImportedFileManager.makeFodderIndexFile(activity, dstPath, info, uid);
            
            // A thumbnail is made only for page type 1.
            if(pt==1) {
				Utils.creatThumbnail(path, dstPath + "thumbnail.jpg");
			}
            
			Message dmsg = new Message();
			dmsg.what = 0;
			dmsg.obj = info;
			dHandler.sendMessage(dmsg);
		}
		
		/**
		 * Runs on the calling thread. The first image becomes the thumbnail, and image i becomes
		 * page i+1. An empty list does nothing and does not call the listener.
		 */
		public  static void ImportMultiImageAsPdf(Activity activity, int pt,ArrayList<String> paths,String uid, OnInsertPDFListener lisnr) {
			
			if (paths.size() > 0) {
				String firstImage = paths.get(0);
				String t = "导入"+System.currentTimeMillis();
				
				
				String dstPath = Utils.getImportedUserPath(t, uid);

				Utils.createLocalDiskPath(dstPath);
				Utils.creatThumbnail(firstImage, dstPath + "thumbnail.jpg");
				
				int pagecount = 0;
				for(int i=0;i<paths.size();i++)
				{
					FileUtils.copyFile(paths.get(i), dstPath+"pdf_page_"+(i+1)+".jpg");
					pagecount++;
				}
				ImportedFileInfo info = new ImportedFileInfo(t, 0, pagecount, (new Date()).getTime(), pt, null);
				// The question id is the MD5 of the generated name.
				info.setmQuesid(FileMd5.getContentMD5(info.getmName()));
				File file = new File(dstPath);
				if (file.exists() && file.listFiles() != null && file.listFiles().length > 0) {
					ImportedFileManager.makeFodderIndexFile(activity,dstPath, info,uid);
				}
				else {
					file.delete();
				}
				if (lisnr!=null) {
					lisnr.onInsertFinished(info);
				}
			}
		}
		
		public  static void ImportImageMulti(Activity activity, int pt,String path,String uid, OnInsertMultiImageListener lisnr)
		{
			String filename = "pdf_page_1.jpg";
			// The counter is appended right after the seconds. For example, seconds 1000 and
			// counter 3 give "import-10003".
			String t = "import-"+System.currentTimeMillis()/1000+(mImageNum++);
			String dstPath = Utils.getImportedUserPath(t, uid);
			
			Utils.createLocalDiskPath(dstPath);
			 
			FileUtils.copyFile(path, dstPath+filename);
				
            ImportedFileInfo info = new ImportedFileInfo(t, 0, 1, (new Date()).getTime(), pt, filename);

            ImportedFileManager.makeFodderIndexFile(activity,dstPath, info,uid);
            
            if(pt==1) {
				Utils.creatThumbnail(path, dstPath + "thumbnail.jpg");
			}
			
			if (lisnr!=null) {
				lisnr.onInsertFinished(info);
			}
		}
		
	}
	
	/**
	 * Horizontal by default. showImoprtDialog switches it to a spinner for HTML download links.
	 */
	private int progressStyle = ProgressDialog.STYLE_HORIZONTAL;
	public ProgressDialog mProgressDialog;
	/**
	 * Reuses one ProgressDialog instance, dismissing it before it is shown again. The maximum
	 * starts at 0 until a worker sets it, and the dialog cannot be cancelled, so only the handler
	 * or onImportFinish closes it.
	 */
	private void showProcessDialog(String msg){
		if (mProgressDialog != null) mProgressDialog.dismiss();
		
    	if (mProgressDialog == null){
    		mProgressDialog = new ProgressDialog(mContext);
    	}
    	
    	mProgressDialog.setProgressStyle(progressStyle);
    	mProgressDialog.setMax(0);
    	mProgressDialog.setMessage(msg);
    	mProgressDialog.setCancelable(false);
    	mProgressDialog.show();
    }
	
	 
    /**
     * Called through mHandler with what 0. Closes the progress dialog, this dialog and the browser
     * dialog, then passes info to the listener, if one was given.
     */
    public void onImportFinish(ImportedFileInfo info)
    {
    	if (mProgressDialog != null)
    	{
    		mProgressDialog.dismiss();
    	}
        
        Utils.outLog("ImportDialog", "onImportFinish "+info);
        if(info !=null)
        {
        	Utils.outLog("ImportDialog", "onImportFinish "+mFilePath);
        	Utils.outLog("ImportDialog", "onImportFinish "+info.getmName()+" "+info.getmPageCount());
        }
        
        dismiss();
        if (mDialog != null)
        {
            mDialog.dismiss();
        }
        
        if (mImportFinishLsn != null)
        {
            mImportFinishLsn.onImportFinished(info);
        }
    }
    
    /**
     * Empty unless a download link was handled. It is stored in every zip ImportedFileInfo.
     */
    private String mResult4Download = "";
    
    private class ImportPDFThread implements Runnable
    {
        
        String path;
        public ImportPDFThread(String path)
        {
            this.path = path;
        }
        public void run()
        {		
    		// Gives this worker thread its own Looper for PDFImport. Looper.loop() does not return
    		// until that looper is quit.
    		Looper.prepare();
    		PDFImport.PDFImportRun((Activity)mContext,path,mProgressDialog,mHandler);
			Looper.loop();
            
			
        }
    }
    
    
	/**
	 * Copies one image through ImportImage.ImportImageRun on its own thread, using mUid, which is
	 * null except in the uid constructor.
	 */
	private class ImportImgThread implements Runnable
	{
		private int page_type = 0;
		private String path;
		public ImportImgThread(int pt,String path)
		{
			this.page_type = pt;
			this.path = path;
		}
		
		public void run()
		{		
			Looper.prepare();
			ImportImage.ImportImageRun((Activity)mContext,	page_type,path,mProgressDialog,mHandler,mUid);
			Looper.loop();
		}
	}
	
	private class ImportZIPThread implements Runnable
	{
		String mPath;
		public ImportZIPThread(String path)
		{
			mPath = path;
		}
		
		public void run() 
		{
			// mType chooses the zip layout: HTML unpacks as is with page type 5, and any other
			// type converts PNG pages with page type 0.
			if (mType.equals(ImportedGrid.IMPORTED_TYPE.HTML)) {
				ImportDialog.ImportHtmlZip importZipHtm = new ImportHtmlZip();
				importZipHtm.ImportHtmlZipRun((Activity)mContext, 5, mPath, mProgressDialog, mHandler);
			}
			else {
				ImportDialog.ImportZip  importZip = new ImportZip();
				importZip.ImportZipRun((Activity)mContext, 0, mPath, mProgressDialog, mHandler);
			}
		}
	}
	
	public void setmFilePath(String filepath) {
		this.mFilePath = filepath;
	}
	
	 /**
	  * Accepts non-hidden folders and non-hidden files ending in .pdf, .jpg, .jpeg, .png or .mp4,
	  * in any letter case. Zip files are not shown in the browser.
	  */
	 static FileFilter filter = new FileFilter()
	    {
		 	@Override
		 	public boolean accept(File file)
	 		{
		 		boolean bRet = false;
		 		
		 		if (file.isDirectory())
                {
                    if (!file.isHidden())
                    {
                        bRet = true;
                    }
                }
                else if (file.isFile())
                {
                    if (!file.isHidden())
                    {
                        if (file.getName().toLowerCase(Locale.getDefault()).endsWith(".pdf") || 
                        		file.getName().toLowerCase(Locale.getDefault()).endsWith(".jpg")||
                        		file.getName().toLowerCase(Locale.getDefault()).endsWith(".jpeg")||
                        		file.getName().toLowerCase(Locale.getDefault()).endsWith(".png")||
                        		file.getName().toLowerCase(Locale.getDefault()).endsWith(".mp4"))
                        {
                            bRet = true;
                        }
                    }
                }
		 			        
		        return bRet;
	    	}
	   };
	   
	   /**
	    * Folders sort before files. Within each group, full paths are ordered with the
	    * default-locale Collator.
	    */
	   private static Comparator<FolderItem> sTitleComparator = new Comparator<FolderItem>(){

		   public int compare(FolderItem obj1, FolderItem obj2) 
		   {
			   int bRet = 0;
			   
			   if (obj1.bFolder == obj2.bFolder){
				   Collator collator = Collator.getInstance();
				   bRet = collator.compare(obj1.path, obj2.path);
			   } 
			   else
			   {
				   if (obj1.bFolder && !obj2.bFolder)
					   bRet = -1;
				   else if (obj2.bFolder && !obj1.bFolder)
					   bRet = 1;
			   }
			   
		        return bRet;
		       
		   }};
		  
		   
		   /**
		    * One list row. A path of ".." with bFolder true marks the entry for going up one
		    * level.
		    */
		   class FolderItem
			{
				String path;
				boolean bFolder;
				
				FolderItem(String path, boolean bFolder)
				{
					this.path = path;
					this.bFolder = bFolder;
				}
			}

}
