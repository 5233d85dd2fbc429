package com.iflytek.real.model;

import com.zenlenix.lk.ahibernate.annotation.Column;
import com.zenlenix.lk.ahibernate.annotation.Id;
import com.zenlenix.lk.ahibernate.annotation.Table;

/**
 * 课堂中的微课视频记录
 */
@Table(name = "video_info")
public class MCVideoInfo {

	@Id
	@Column(name = "_id")
	private int id;

	@Column(name = "video_id")
	private String mVideoId;

	@Column(name = "video_name")
	private String mVideoName;

	@Column(name = "video_path")
	private String mVideoPath;
}
