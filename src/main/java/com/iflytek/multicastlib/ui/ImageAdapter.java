/*
 * Binds a list of classroom records to grid cells, each showing the room's IP and display name in
 * the image_grid_item layout. The list is held by reference and swapped through setData, which
 * also triggers a redraw; getCount and getItem treat a null list as empty.
 */
package com.iflytek.multicastlib.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.multicastlib.R;
import com.iflytek.multicastlib.data.ClassRoomInfo;
import com.iflytek.multicastlib.data.ViewItems;

import java.util.List;

public class ImageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	
    private Context mContext;
    
    protected static final String TAG = "multicast-ui";
    
    private List<ClassRoomInfo> mRoomInfos = null;

    public ImageAdapter(LayoutInflater in, Context c,List<ClassRoomInfo> rooms) {
        inflater = in;
        mContext = c;
        mRoomInfos = rooms;
    }

    /**
     * A null list reports zero items, so the grid has nothing to draw and getView is not asked for
     * any position.
     */
    public int getCount() {
        if (mRoomInfos != null) {
            return mRoomInfos.size();
        }

        return 0;
    }

    public Object getItem(int position) {
        if (mRoomInfos != null) {
            return mRoomInfos.get(position);
        }

        return null;
    }

    /**
     * Every position shares id 0.
     */
    public long getItemId(int position) {
        return 0;
    }


    public View getView(final int position, View convertView, ViewGroup parent){

    	ViewItems.items vi = null;
        View view = convertView;
        if (convertView == null){
        	view = inflater.inflate(R.layout.image_grid_item, parent, false);
        	view.setTag(vi);
        }
        
        // The holder is read back from the view's tag; when none is present, a new one is built by
        // looking up both TextViews in the item layout.
        vi = (ViewItems.items) view.getTag();
        if (vi == null){
        	vi = new ViewItems.items();
        	vi.textIP = (TextView)view.findViewById(R.id.item_text_ip);
        	vi.textName = (TextView)view.findViewById(R.id.item_text_name);
        }
        ClassRoomInfo r =  mRoomInfos.get(position);
        vi.textIP.setText(r.getRoomIp());
        vi.textName.setText(r.getDisplayName());
        
        return view;
    }

    /**
     * Swaps and notifies unless both the old and new lists are empty; for example, replacing a
     * null list with an empty one leaves the null list in place and triggers no redraw.
     */
    public void setData(List<ClassRoomInfo> rooms){
    	if (!this.isEmpty(rooms)||!this.isEmpty(mRoomInfos)){
    		mRoomInfos = rooms;
    		notifyDataSetChanged();
    	}
    }
    
    public boolean isEmpty(List<?> rooms){
    	if (rooms ==null || rooms.size()==0 ) return true;
    	return false;
    }
}
