/*
 * Contract for the playback activity. AirPlayLoader and AirLoader cast their Context to it to
 * reach its views, handler, file path and base URL, and they call setCourseware and
 * onWareLoadFinish once the index has been read.
 */
package com.iflytek.mcv.player.loader;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.iflytek.mcv.app.view.player.PlayerExpander;
import com.iflytek.mcv.app.view.player.PlayerView;
import com.iflytek.mcv.data.CoursewareIni;
import com.iflytek.mcv.player.Playback;
import com.iflytek.mcv.widget.CustomProgressBar;
import com.iflytek.mcv.widget.LoadingView;
import com.iflytek.mcv.widget.SlideSwitcher;
import com.iflytek.online.net.BatchUpload;

import java.util.HashMap;

public interface IPlayerActivity
{
    /**
     * 获取加载对应的PlayerLoader，对资源文件加载，然后绑定PlayBack
     * @return
     */
    PlayerFactory.IPlayLoader getPlayLoader();
    /**onLoadFinish 回放资源文件加载完成,回调接口*/
    void onWareLoadFinish();
    /**
     * 播放完成以后
     */
    void onPlayedFinish();
    /**创建PlayerView对应的扩展*/
    PlayerExpander.IPlayerExpander createPlayerExpander(PlayerView playerView);
    /**获取PlayerView 对应的layout 布局文件*/
    int getLayoutId(PlayerView playerView);
    /**设置课件信息*/
    void setCourseware(CoursewareIni ware);
    /**播放完成监听*/
    Playback.OnPlaybackCompletionListener getPlaybackCompletionListener();
    /**进度条view*/
    CustomProgressBar getPgrBar();
    /**加载页面view*/
    LoadingView getLoadingView();
    /**课件总时长view*/
    TextView getTotalTime();
    /**switcher*/
    SlideSwitcher getSwitcher();

    /**
     * This view is made visible once the shared loading count reaches zero.
     */
    View getPlay();
    String getFilePath();
    Handler getHandler();
    /**
     * The file path and the index query are appended to this prefix to request the index URL.
     */
    String getCoursePlayBaseUrl();

    int getScreenHeight();
    int getScreenWidth();

    HashMap<String, BatchUpload.FileUploadInfo> getUploadInfos();
}
