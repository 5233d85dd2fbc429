package com.iflytek.real.app.localview.tools;

import com.iflytek.realtimemirco.R;

/**
 * 按扩展名取课件的类型图标和默认缩略图
 */
public class CoursewareResUtil {

    /**
     * 类型小图标
     */
    public static int getCoursewareIconRes(String ext) {
        if (SDCardOperateUtil.checkIsPpt(ext)) {
            return R.drawable.courseware_ic_ppt;
        } else if (SDCardOperateUtil.checkIsWord(ext)) {
            return R.drawable.courseware_ic_word;
        } else if (SDCardOperateUtil.checkIsExcel(ext)) {
            return R.drawable.courseware_ic_excle;
        } else if (SDCardOperateUtil.checkIsPdf(ext)) {
            return R.drawable.courseware_ic_pdf;
        } else if (SDCardOperateUtil.checkIsPicture(ext)) {
            return R.drawable.courseware_ic_image;
        }
        return R.drawable.courseware_ic_unknow;
    }

    /**
     * 没有缩略图时显示的默认图
     */
    public static int getDefaultThumbnailRes(String ext) {
        if (SDCardOperateUtil.checkIsPpt(ext)) {
            return R.drawable.icon_ppt_gray;
        } else if (SDCardOperateUtil.checkIsWord(ext)) {
            return R.drawable.icon_word_gray;
        } else if (SDCardOperateUtil.checkIsExcel(ext)) {
            return R.drawable.icon_excel_gray;
        } else if (SDCardOperateUtil.checkIsPdf(ext)) {
            return R.drawable.icon_pdf_gray;
        } else if (SDCardOperateUtil.checkIsPicture(ext)) {
            return R.drawable.icon_image_normal;
        }
        return R.drawable.icon_kejian_gray;
    }
}
