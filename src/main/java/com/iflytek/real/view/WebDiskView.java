/*
 * Lists materials fetched from the network, lets the user download them a few at a time and opens
 * finished downloads. Construction shows a spinner and creates a download controller that reports
 * back through the success, empty and fail callbacks. Each callback hides the spinner and ends any
 * pull-to-refresh. Download messages arrive in handleMessage: it ignores localweb-type and null
 * documents, passes the rest to the base class and keeps a count of running downloads that
 * downLoad checks against a cap. switchAdd and switchRemove register or drop this view as a
 * message handler keyed by its class, and opening a file also drops it.
 */
package com.iflytek.real.view;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.GridView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.iflytek.elpmobile.adapter.CommonAdapter;
import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.NetworkUtils;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.mcv.data.DownloadDoc;
import com.iflytek.mcv.data.ImportedFileInfo;
import com.iflytek.mcv.utility.ImportedFileManager;
import com.iflytek.real.adapter.WebDiskManageAdapter;
import com.iflytek.real.controller.DownLoadManagerController;
import com.iflytek.real.helper.DownLoadHelper;
import com.iflytek.real.utils.SystemToolsHelper;
import com.iflytek.realtimemirco.R;

import java.util.List;

public class WebDiskView extends DiskView implements DownLoadHelper.IHandlerSend,
        DownLoadManagerController.INetMaterialsuccessListener,CommonAdapter.IOnItemClickListener
{
    /**
     * The cap on concurrent downloads. It is static, so lowering it to 2 for one instance applies
     * to every instance after that.
     */
    private static int DOWN_LOAD_MAX = 5;

    private DownLoadManagerController mDownLoadManagementController = null;
    /**
     * Goes up by one when downloadHtmlImportNetList starts a download. It goes down on each
     * message with what 4, 5, 6 or 7.
     */
    private int mDownLoadCount = 0;
    private CommonAdapter<DownloadDoc> mAdapter;

    public static int MSG_OPEN_DL_IMPORTEDFILE = 9;
    public static int MSG_CLOSE_DL_IMPORTEDFILE = 10;

    public WebDiskView(Context context)
    {
        super(context);
        findView();
        initData();
    }

    @Override
    protected void initData()
    {
        super.initData();
        showLoading();
        mDownLoadManagementController = new DownLoadManagerController(mContext);
        mDownLoadManagementController.setINetMaterialsuccessListener(this);

        mAdapter = new WebDiskManageAdapter(mContext, R.layout.course_imported_item, mImportedList);
        mAdapter.setItemClickListener(this);
        mGridCourse.setAdapter(mAdapter);

        // indexOf matches the substring anywhere in the model name, not only at its start.
        if (Build.MODEL.indexOf("SM") >= 0)
        {
            DOWN_LOAD_MAX = 2;
        }
        mGridCourse.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
            {
                // A pull-down asks the controller to fetch again. The refresh indicator stops only
                // when one of the result callbacks calls onRefreshComplete.
                mDownLoadManagementController.getDownCourseWare();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
            {

            }
        });
    }

    private RotateAnimation rotateAnimation;

    public void showLoading()
    {

        mLlContainer.setVisibility(View.VISIBLE);
        // The animation is built and started only on the first call. Later calls only show the
        // container again.
        if (rotateAnimation == null)
        {
            rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            mIvLoading.startAnimation(rotateAnimation);
        }

    }

    public void switchAdd()
    {
        addIHandler(WebDiskView.class, this);
    }


    public void switchRemove()
    {
        removeIHandler(WebDiskView.class);
    }

    @Override
    public void getNetMaterialsuccess(List<DownloadDoc> docList)
    {
        // An empty result goes to isDatasNull, which shows the empty-state layout instead of the
        // grid.
        mAdapter.setItems(docList);
        if (mAdapter.isEmpty())
        {
            isDatasNull();
        }
        else
        {
            mLlNull.setVisibility(View.GONE);
            mGridCourse.onRefreshComplete();
            mLlContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void isDatasNull()
    {
        if (mAdapter != null)
        {
            mAdapter.clear();
        }
        mLlNull.setVisibility(View.VISIBLE);
        mLlContainer.setVisibility(View.GONE);
        mGridCourse.onRefreshComplete();
    }

    @Override
    public void getNetMaterialFail()
    {
        // The toast text depends on Wi-Fi: one message when Wi-Fi is inactive, another when it is
        // active but the fetch still failed.
        if (!NetworkUtils.isWiFiActive())
        {
            ToastUtil.showLong(mContext, "当前网络不可用，请连接网络！");
        }
        else
        {
            ToastUtil.showLong(mContext, "网络连接异常，获取素材失败！");
        }

        mLlContainer.setVisibility(View.GONE);
        mGridCourse.onRefreshComplete();
    }

    @Override
    protected void openDownImportFile(ImportedFileInfo sourceinfo)
    {
        // Unregisters first, so this view stops receiving download messages once a file is being
        // opened.
        removeIHandler(WebDiskView.class);
        super.openDownImportFile(sourceinfo);
    }


    @Override
    public void handleMessage(Message msg)
    {
        DownloadDoc info;
        try
        {
            info = (DownloadDoc) msg.obj;
        }
        catch (Exception e)
        {
            info = (DownloadDoc) msg.getData().get("DOWNLOAD_DOC");
        }

        // Localweb documents return before the base class sees the message and before the counter
        // changes.
        if (info == null || info.getDlType() == DownloadDoc.DownloadType.localweb)
        {
            return;
        }

        super.handleMessage(msg);
        switch (msg.what)
        {
            case 4:
                mDownLoadCount--;
                break;

            case 5:

                // The counter is decremented before the type check, so a finished download that is
                // not web-type still frees a slot. For web-type documents the list is reloaded
                // from the helper and the entry at index arg2 is marked openable.
                DownloadDoc targetFileInfo = ((DownloadDoc) msg.getData().get("DOWNLOAD_DOC"));
                mDownLoadCount--;//已经下载完了

                if (targetFileInfo == null
                        || targetFileInfo.getDlType() != DownloadDoc.DownloadType.web)
                {
                    break;
                }
                int success_index = msg.arg2;
                mImportedList = DownLoadHelper.getmInstance().getImportedFileList();

                ((WebDiskManageAdapter) mAdapter).setData(mImportedList);
                updateOpenUI(success_index);
                break;
            case 6:
                mDownLoadCount--;
                break;
            case 7:
                mDownLoadCount--;
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, Object t)
    {
        // Rapid repeat clicks are dropped. The click is routed by the id of the tapped child view.
        if (!SystemToolsHelper.isFastDoubleClick())
        {
            switch (view.getId())
            {
                case R.id.download:
                    downLoad((DownloadDoc) t);
                    break;
                case R.id.openfile:
                    openFile((DownloadDoc) t);
                    break;
            }
        }
    }


    private void downLoad(DownloadDoc doc)
    {
        // The download goes ahead only when tryWriteFile returns false. With the cap at 5 and 5
        // downloads running, the toast shows and nothing starts.
        if (!ImportedFileManager.tryWriteFile(getContext(), 200))
        {
            if (mDownLoadCount >= DOWN_LOAD_MAX)
            {
                ToastUtil.showLong(mContext, "最多同时下载" + DOWN_LOAD_MAX + "个素材...");
            }
            else
            {
                updateProgressUI(doc.getPositionUI());
                downloadHtmlImportNetList(doc);
            }
        }
    }


    private void openFile(DownloadDoc doc)
    {
        // Every imported entry whose id equals the document id is opened, because the loop does
        // not stop at the first match.
        for (int i = 0; i < mImportedList.size(); i++)
        {
            if (doc.getDocid().equals(mImportedList.get(i).getmQuesid()))
            {
                ManageLog.Action("打开素材   素材名称：" + mImportedList.get(i).getmName());
                openDownImportFile(mImportedList.get(i));
            }
        }
    }

    private void downloadHtmlImportNetList(DownloadDoc doc)
    {
        // Only a URL containing both query keys starts a download and raises the counter.
        // Otherwise a toast is shown and the counter is left unchanged.
        if (doc.getDownloadurl().contains("cate=") && doc.getDownloadurl().contains("quesid="))
        {
            mDownLoadCount++;
            DownLoadHelper.getmInstance().downloadImport(doc);
        }
        else
        {
            Toast.makeText(mContext, mContext.getString(R.string.import_qrcode_type_err), Toast.LENGTH_SHORT).show();
        }
    }

}
