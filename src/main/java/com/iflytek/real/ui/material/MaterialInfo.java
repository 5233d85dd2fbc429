/*
 * Plain data holder for one media item, mapped by annotations onto columns of the t_video table
 * with _id as the key. PictureDaoHelper fills it from content provider rows, and PictureLoader's
 * adapter reads it to draw grid cells.
 */
package com.iflytek.real.ui.material;

import com.zenlenix.lk.ahibernate.annotation.Column;
import com.zenlenix.lk.ahibernate.annotation.Id;
import com.zenlenix.lk.ahibernate.annotation.Table;

/**
 * 素材模型
 */
@Table(name = "t_video")
public class MaterialInfo {
	@Column(name = "_id")
	@Id
	private int id; // 媒体id
	@Column(name = "title")
	private String name; // 文件名称
	/**
	 * PictureDaoHelper stores an icon URL built from the MIME subtype here rather than the MIME
	 * string itself, and PictureLoader draws it as an image.
	 */
	@Column(name = "mime_type")
	private String type; // 文件类型
	@Column(name = "_data")
	private String path; // 文件路径
	/**
	 * PictureLoader compares this with "Image" to choose between path and thumbnail_path and to
	 * hide the play badge.
	 */
	@Column(name = "depot_type")
	private String depot_type; // 库类型 图片需与视频、文件区分
	/**
	 * Set only for videos; images leave it null.
	 */
	@Column(name = "thumbnails_path")
	private String thumbnail_path; // 缩略图路径

	public MaterialInfo() {

	}

	public MaterialInfo(int id, String name, String type, String path,
			String depot_type, String thumbnail_path) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.path = path;
		this.depot_type = depot_type;
		this.thumbnail_path = thumbnail_path;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDepot_type() {
		return depot_type;
	}

	public void setDepot_type(String depot_type) {
		this.depot_type = depot_type;
	}

	public String getThumbnail_path() {
		return thumbnail_path;
	}

	public void setThumbnail_path(String thumbnail_path) {
		this.thumbnail_path = thumbnail_path;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
