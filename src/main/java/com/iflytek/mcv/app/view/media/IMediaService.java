/*
 * Remote sink for video: a sender is started, fed VideoDataItem messages, then stopped by action.
 */
package com.iflytek.mcv.app.view.media;

public interface IMediaService{
	int sendVideo(VideoDataItem item);
	
	int startVideoSender(int width,int height,String action, String title,
	                                String style, String roleType, boolean isVflip);
	
	int stopVideoSender(String action);

}
