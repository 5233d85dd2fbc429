/*
 * Tracks the courseware the user ticks in the local lists and sends the selection off for
 * transfer. CheckEvents arrive through EventBus on the main thread; each one updates the checked
 * list and the static CheckNum and toggles the host activity's transfer button. transWPSResource
 * validates the selection, starts TransService with a copy of it, marks each path as UPLOADING,
 * clears the selection and posts RtEvent(16). The fragment registers with EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.iflytek.real.app.localview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.iflytek.real.app.DownCourseWareActivity;
import com.iflytek.real.app.localview.data.CheckEvent;
import com.iflytek.real.app.localview.data.RtEvent;
import com.iflytek.realtimemirco.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class LocalCoursewareFragment extends BaseCoursewareFragment {
	/**
	 * Static, so it is shared by every instance. It mirrors the size of checkedCoursewareSet and
	 * is reset in onCreate and after a transfer starts.
	 */
	public static int CheckNum = 0;
	public static final int MAX_CHECK_NUM = 5;
	
	public static final int LOCAL_FILE_CHECK = 1;
	public static String TAG = "LocalCoursewareFragment";
	private boolean isFirstLaunch;
	/**
	 * 保存选中的课件列表
	 */
	private ArrayList<LocalCoursewareData> checkedCoursewareSet; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This registration is paired with the unregister call in onDestroy. Without it,
		// onEventMainThread would never receive check events.
		EventBus.getDefault().register(this);
		isFirstLaunch = true;
		checkedCoursewareSet = new ArrayList<LocalCoursewareData>();
		CheckNum = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		return root;
	}
	
    public void onEventMainThread(CheckEvent event) {
        switch (event.getType()) {
            case LOCAL_FILE_CHECK:
                // what为1表示选中，否则表示取消选中
                if (event.getWhat() == 1) {
                    // The list is not deduplicated: checking the same item twice adds it twice,
                    // and an uncheck removes one equal occurrence.
                    checkedCoursewareSet.add((LocalCoursewareData) event.getData());
                } else {
                    checkedCoursewareSet.remove(event.getData());
                }
                
                CheckNum = checkedCoursewareSet.size();

                // The host activity must be a DownCourseWareActivity, otherwise this cast throws.
                // The button is enabled only while at least one item is checked.
                if (checkedCoursewareSet == null || checkedCoursewareSet.size() <= 0)
                	((DownCourseWareActivity)getActivity()).setBtnTransStatus(false);
                else ((DownCourseWareActivity)getActivity()).setBtnTransStatus(true);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
	
	public boolean isCoursewareChecked(LocalCoursewareData data)
	{
		return checkedCoursewareSet.contains(data);
	}
	
	public void transWPSResource() {
		if (checkedCoursewareSet != null && checkedCoursewareSet.size() > 0) {
			
			// A single pps file, or an existing zero-length file, stops the whole transfer with a
			// toast and leaves the selection unchanged.
			for (LocalCoursewareData data : checkedCoursewareSet) {
				// 如果是pps格式的文件do nothing
				if(data.getExtension().toLowerCase().equals("pps")) {
					Toast.makeText(getActivity(), String.format(getString(R.string.formater_file_pps_can_not_share), data.getName()), Toast.LENGTH_SHORT).show();
					return;
				}
				File f = new File(data.getPath());
				if(f.exists()&&f.length()==0) {
					Toast.makeText(getActivity(), String.format(getString(R.string.formater_file_empty_can_not_share), data.getName()), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			Intent service = new Intent();
			service.setClass(getActivity(), TransService.class);
			Bundle bundle = new Bundle();
			// A separate copy goes into the bundle, so clearing checkedCoursewareSet below does
			// not empty the list handed to the service.
			ArrayList<LocalCoursewareData> trans = new ArrayList<LocalCoursewareData>(checkedCoursewareSet);
			bundle.putSerializable("infos", trans);
			service.putExtras(bundle);
			getActivity().startService(service);
			for (LocalCoursewareData data : checkedCoursewareSet) {
				CoursewareItemStatusManager.getInstance().addLocalItemStatus(
						data.getPath(), ItemState.UPLOADING);
			}
			checkedCoursewareSet.clear();
			CheckNum = 0;
			EventBus.getDefault().post(new RtEvent(16));
		}
	}

	@Override
	protected Fragment createPagerFragment(int i) {
		 // isFirstLaunch is true only for the first pager fragment created by this instance; it is
		 // then set false for all later pages.
		 Fragment mFragment = LocalCoursewarePagerFragment.newInstance(i, isFirstLaunch);
		 if (isFirstLaunch) {
			isFirstLaunch = false;
		}
		 return mFragment;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// No messages are handled here.
		return false;
	}
}
