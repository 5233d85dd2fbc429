/*
 * Shows a drop-down list of room entries under an anchor view through one shared holder and
 * reports picks and closes to a single listener. createPopWindow must run before showPopWindow. It
 * stores the context, list and anchor, builds a PopupWindow as wide as the anchor, and wires an
 * adapter that reads straight from the stored list. A tap passes the chosen entry and its position
 * to the listener and then dismisses the popup, which in turn fires the listener's onDismiss.
 */
package com.iflytek.mcv.app.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.elpmobile.framework.ui.entity.ActivityCenter;
import com.iflytek.mcv.data.RoomIpInfo;
import com.calnolix.apps.iemaker.R;

import java.util.List;

public class RoomNameSelectPopWindow {

    private static RoomNameSelectPopWindow mInstance = null;

    /**
     * Creates one shared holder on the first call and returns that same object on each later call;
     * the check and create are not synchronized, and the public constructor still allows other
     * instances.
     */
    public static RoomNameSelectPopWindow getInstance() {

        if (mInstance == null) {
            mInstance = new RoomNameSelectPopWindow();
        }

        return mInstance;
    }

    private Context            mContext       = null;
    private PopupWindow        mPopWindow     = null;
    private List<RoomIpInfo>   mRoomInfos     = null;
    private View               anchor         = null;

    private OnClassItemListener mListener     = null;

    public RoomNameSelectPopWindow() {
    }

    public void createPopWindow(Context ctx, List<RoomIpInfo> infos, View anchor) {

        this.mContext = ctx;
        this.mRoomInfos = infos;
        this.anchor = anchor;

        View v = ActivityCenter.getView(mContext, R.layout.roomip_popwindow);
        // The width is read from the anchor when the popup is built, so the anchor must already be
        // laid out; an anchor that has not been measured reports width zero.
        mPopWindow = new PopupWindow(v, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Giving the popup a non-null background together with outside-touchable and focusable
        // lets a touch outside it or the back key close it.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);

        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether from a pick, an outside touch or dismiss(), so
                // after a pick the listener gets onClassItemClick first and then onDismiss.
                if (mListener != null) {
                    mListener.onDismiss();
                }

            }
        });

        ListView listview = (ListView)v.findViewById(R.id.listview);
        MyAdapter adapter = new MyAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // position indexes the stored list directly, because the adapter shows that
                    // list in order with no header rows and getItemId returns the position itself.
                    mListener.onClassItemClick(view, mRoomInfos.get(position), position);
                }
                dismiss();
            }
        });
    }

    public void showPopWindow() {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        if (mPopWindow != null) {
            mPopWindow.showAsDropDown(this.anchor);
        }

    }

    public boolean isShowing() {
        return (mPopWindow != null) ? mPopWindow.isShowing() : false;

    }

    public void dismiss() {
        if (mPopWindow != null) {
            mPopWindow.dismiss();
        }

    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRoomInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mRoomInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row reuses the holder kept in its tag, so findViewById runs only once for
            // each inflated row; the fresh holder is used only for a newly inflated row.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.roomip_popwindow_item, null);
                holder.mClassText = (TextView)convertView.findViewById(R.id.roomip_popwindow_name_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // Each row shows the display name of the entry at its position, so the list and the
            // adapter must not change size while the popup is showing.
            holder.mClassText.setText(mRoomInfos.get(position).getDisplayName());
            return convertView;
        }

        class ViewHolder {
            TextView mClassText;
        }

    }

    /**
     * Only one listener is kept; a new call replaces the old one, and passing null turns the
     * callbacks off.
     */
    public void setListener(OnClassItemListener mListener) {
        this.mListener = mListener;
    }

    public interface OnClassItemListener {
        public void onClassItemClick(View itemView, RoomIpInfo classInfo, int position);

        public void onDismiss();
    }
}
