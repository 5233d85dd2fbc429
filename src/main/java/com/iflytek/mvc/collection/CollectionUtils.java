/*
 * Reports usage counts by sending a broadcast to a log-collection action, one broadcast per event.
 * Each public helper passes its fixed module code to sendLogBC, which adds the user id and
 * constant product and app tags. Only some of the module codes below have a helper; the others can
 * be sent by calling sendLogBC directly.
 */
package com.iflytek.mvc.collection;

import android.content.Context;
import android.content.Intent;

/**
 * SDK使用情况统计
 *
 */
public class CollectionUtils {
    private final static String TAG = "CollectionUtils";
 
    /**
     * Each code is sent as the module extra, which identifies the counted action to the receiver.
     */
    public static final String MODULE_OPEN_APP = "114602";// 打开应用次数
    public static final String MODULE_CLOSE_APP = "114603";// 退出应用次数
    public static final String MODULE_LOGIN = "114604";// 登录次数
    public static final String MODULE_DISCUSS_NUM = "114607";// 讨论数
    public static final String MODULE_PREVIEW_NUM = "114608";// 开堂预习次数
    public static final String MODULE_USE_COURSEWARE_NUM = "114609";//使用课件id的次数
    public static final String MODULE_USE_WHITEBOARD_NUM="114610";//使用白板
    public static final String MODULE_SEND_MESSAGE_NUM="114611";//发消息次数
    public static final String MODULE_USE_TOOL_NUM="114612";//使用公具次数
    public static final String MODULE_USE_SHORTHAND_NUM="114613";//使用录音次数
    public static final String MODULE_COMPLETE_CHOICE_NUM="114614";//完成选择题次数
    public static final String MODULE_COMPLETE_JUDGE_NUM="114615";//完成判断题次数
    public static final String MODULE_COMPLETE_SUBJECTIVE_QUESTIONS_NUM="114616";//完成主观题次数
    public static final String MODULE_OBTAIN_HOMEWORK_FROM_DRAFT_NUM="114617";//从草稿箱中获取到作业的次数
    public static final String MODULE_TEACHER_EXPLAIN_TIME="114618";//老师讲解时间
    public static final String MODULE_STUDENT_EXPLAIN_TIME="114619";//学生讲解时间
    public static final String MODULE_TEACHER_DISCUSS_TIME="114620";//老师讨论时间
    public static final String MODULE_STUDENT_DISCUSS_TIME="114621";//学生讨论时间
    public static final String MODULE_WATCH_NUM_AFTER_CLASS="114622";//课后回顾次数
    public static final String MODULE_DISCUSS_NUM_AFTER_CLASS="114622";//课后讨论数
    
    /**
     * Nothing is returned and no target package is set on the intent, so any receiver registered
     * for the action gets the broadcast sent from the given context.
     */
    public static void sendLogBC(Context ctx,String uid,String module){
    	Intent intentBroadcast = new Intent();
		intentBroadcast.putExtra("uid",uid);
		intentBroadcast.putExtra("module",module);
		intentBroadcast.putExtra("logProduct","kzkt");
		intentBroadcast.putExtra("logApp","kzkt");
		// Receivers filter on this action string; product and app are both tagged kzkt for every
		// event.
		intentBroadcast.setAction("com.iflytek.logcenter");
		ctx.sendBroadcast(intentBroadcast);
    }
    
    /**
     * Counts one app launch for the given user.
     */
    public static void openApp(Context ctx,String uid){
    	sendLogBC(ctx, uid, MODULE_OPEN_APP);
    }
     
    public static void closeApp(Context ctx, String uid){
     	sendLogBC(ctx, uid, MODULE_CLOSE_APP);
     }
    
    public static void login(Context ctx, String uid){
    	sendLogBC(ctx, uid, MODULE_LOGIN);
    }
    
    public static void discussNum(Context ctx, String uid){
    	sendLogBC(ctx, uid, MODULE_DISCUSS_NUM);
    }
    
    public static void previewNum(Context ctx, String uid){
    	sendLogBC(ctx, uid, MODULE_PREVIEW_NUM);
    }
    
    public static void useCoursewareNum(Context ctx, String uid){
    	sendLogBC(ctx, uid, MODULE_USE_COURSEWARE_NUM);
    }
    
    public static void useWhiteboardNum(Context ctx, String uid){
    	sendLogBC(ctx, uid, MODULE_USE_WHITEBOARD_NUM);
    }


}
