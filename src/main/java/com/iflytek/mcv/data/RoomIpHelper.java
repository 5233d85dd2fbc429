/*
 * Keeps the list of classroom endpoints (class id, display name, WebSocket URL), built from
 * defaults and from socket messages, together with a map of manual overrides keyed by list index.
 * roomIpInfoJsonParse handles "ipinfo" commands and replaces entries whose class id matches. On
 * the first such message, signalled by Utils.isFirstReceiveFlag, it connects the socket handler
 * and puts a new entry at the front; later new entries are appended. Readers use
 * getSingleRoomByIndex or getAllInfos, which return the override for an index when one exists.
 */
package com.iflytek.mcv.data;

import android.content.Context;

import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.mcv.data.controller.MircoDirector;
import com.iflytek.mcv.net.SocketChannelHandler;
import com.iflytek.mcv.utility.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomIpHelper {
	private static RoomIpHelper mInstance = null;
	
	//用来接收临时修改的数据
	private Map<Integer, RoomIpInfo> mRoomInfosByManu = new HashMap<Integer, RoomIpInfo>();
	//用来接收默认或者接收已修改的数据
	private List<RoomIpInfo> mRoomInfos = new ArrayList<RoomIpInfo>();
	
	/**
	 * Once set to true, roomIpInfoJsonParse ignores every message.
	 */
	private boolean isStop = false;// 是否已退出微课,如果退出则不需要动态更新数据
	
	public RoomIpHelper() {
		
	}
	
	public List<RoomIpInfo> getmRoomInfos() {
		return mRoomInfos;
	}
	
	/**
	 * The shared instance is created on the first call and reused afterwards.
	 */
	public static RoomIpHelper getInstance() {
		if(mInstance == null) {
			mInstance = new RoomIpHelper();
		}
		return mInstance;
	}
	
	public void setIsStop(boolean isStop){
		this.isStop = isStop;
	}
	
	// 在首位插入并将已修改数据的索引后移一位
	private void insertAtFront(RoomIpInfo info) {
		// Inserting at index 0 moves every entry up by one, so override keys are shifted too (an
		// override at 0 becomes 1) and still point at the same entry.
		if (!mRoomInfos.isEmpty()) {
			Map<Integer, RoomIpInfo> shifted = new HashMap<Integer, RoomIpInfo>();
			for (Map.Entry<Integer, RoomIpInfo> e : mRoomInfosByManu.entrySet()) {
				shifted.put(e.getKey() + 1, e.getValue());
			}
			mRoomInfosByManu.clear();
			mRoomInfosByManu.putAll(shifted);
		}
		mRoomInfos.add(0, info);
	}
	
	/**
	 * WebSock动态接收到的ip地址解析
	 * @param json
	 */
	public void roomIpInfoJsonParse(Context cxt, JSONObject json) {
		//没有数据或已退出则不需要解析
		if(json == null || isStop){
			return;
		}
		try {
			// getString throws if "cmd" is missing; the catch below then ends the call with
			// nothing stored.
			String cmd = json.getString("cmd");
			if(cmd != null && StringUtils.isEqual("ipinfo", cmd)) {
				String clsid = json.optString("clsid");
				String wsurl = json.optString("ws_url");
				String displayname = json.optString("displayname");
				try {
					displayname = URLDecoder.decode(displayname, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// optString yields "" for a missing key, so a message without a class id is
				// dropped here.
				if(clsid == null || StringUtils.isEmpty(clsid)) {
					return;
				}
				
				RoomIpInfo info = new RoomIpInfo();
				info.setClsId(clsid);
				info.setDisplayName(displayname);
				info.setWSUrl(wsurl);
				
				// count tallies entries with a different class id; every entry with a matching id
				// is replaced, and count equal to the list size means the id is new.
				int count = 0;
				for (int i = 0; i < mRoomInfos.size(); i++) {
					if(StringUtils.isEqual(clsid, mRoomInfos.get(i).getClsId())) {
						mRoomInfos.set(i, info);
					}else {
						count += 1;
					}
				}
				
				// The connection is made only for the first announced room, even when its class id
				// is already in the list.
				if(Utils.isFirstReceiveFlag == false) {
					MircoDirector.getDirector().getSocketChannelHandler().connectAll(wsurl,  
							clsid, displayname,
							SocketChannelHandler.getMeiId(cxt));
					Utils.isFirstReceiveFlag = true;
					
					//如果没有重复(包括接收之一的情况也要加入)则添加至第一位
					if(count == mRoomInfos.size()) {
						insertAtFront(info);
					}
				}else {
					//如果没有重复(包括接收之一的情况也要加入)则部增加至最后一位
					if(count == mRoomInfos.size()) {
						mRoomInfos.add(info);
					}
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//获取所有信息
	public List<RoomIpInfo> getAllInfos(){
		// Builds a new list on each call, taking each index's override when present, so changing
		// the result does not change the stored list.
		List<RoomIpInfo> resList = null;
		
		if (mRoomInfos == null) {
			resList = null;
		}else {
			resList = new ArrayList<RoomIpInfo>();
			for(int i=0; i < mRoomInfos.size(); i++) {
				resList.add(getSingleRoomByIndex(i));
			}
		}
		
		return resList;
	}
	
	public RoomIpInfo getSingleRoomByIndex(int index) {
		RoomIpInfo temp = null;
		// Indexes outside the list return null.
		if(index >= 0 && index <= (mRoomInfos.size() - 1)){
			if(mRoomInfosByManu.containsKey(index)) {
				temp = mRoomInfosByManu.get(index);
			}else {
				temp = mRoomInfos.get(index);
			}
		}
		return temp;
	}
	
	public boolean resetRoomInfoByIndex(int index, RoomIpInfo info) {
		// On an empty list any non-negative index is accepted, and because insertAtFront shifts no
		// keys when the list is empty, such an override then covers the first entry added.
		if(index < 0 || (mRoomInfos.size() > 0 && index > (mRoomInfos.size() - 1)) || info == null) {
			return false;
		}else {
			mRoomInfosByManu.put(index, info);
			return true;
		}
		
	}
	
	public void initDefaultValues(RoomIpInfo info){
		boolean ishas = false;
		// A null info is ignored, and an info whose class id is already listed is not added again.
		if(info != null && mRoomInfosByManu != null && mRoomInfos != null) {
			if (mRoomInfos.size() == 0) {
				mRoomInfos.add(info);
			}else {
				RoomIpInfo rinfo;
				for(int i = 0; i < mRoomInfos.size(); i++) {
					rinfo = mRoomInfos.get(i);
					if(rinfo == null) {
						continue;
					}else {
						if(StringUtils.isEqual(rinfo.getClsId(), info.getClsId())){
							ishas = true;
						}
					}
					
				}
				if(!ishas) {
					insertAtFront(info);
				}
			}
		}
	}
	
	
}
