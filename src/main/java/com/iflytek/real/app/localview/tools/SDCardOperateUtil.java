package com.iflytek.real.app.localview.tools;

/**
 * 按扩展名判断课件类型(扩展名不含点，不区分大小写)
 */
public class SDCardOperateUtil {

    private static final String[] PPT = {"ppt", "pptx", "pps", "ppsx"};
    private static final String[] WORD = {"doc", "docx", "wps"};
    private static final String[] EXCEL = {"xls", "xlsx", "et"};
    private static final String[] PDF = {"pdf"};
    private static final String[] PICTURE = {"jpg", "jpeg", "png", "bmp", "gif"};

    private static boolean match(String ext, String[] exts) {
        if (ext == null) {
            return false;
        }
        for (String e : exts) {
            if (e.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkIsPpt(String ext) {
        return match(ext, PPT);
    }

    public static boolean checkIsWord(String ext) {
        return match(ext, WORD);
    }

    public static boolean checkIsExcel(String ext) {
        return match(ext, EXCEL);
    }

    public static boolean checkIsPdf(String ext) {
        return match(ext, PDF);
    }

    public static boolean checkIsPicture(String ext) {
        return match(ext, PICTURE);
    }

    /**
     * 非图片类课件：ppt、word、pdf、excel
     */
    public static boolean checkIsNonImageCouseware(String ext) {
        return checkIsPpt(ext) || checkIsWord(ext) || checkIsPdf(ext) || checkIsExcel(ext);
    }

    /**
     * 可转换为h5的课件，与非图片类课件相同
     */
    public static boolean checkIsConvertToh5(String ext) {
        return checkIsNonImageCouseware(ext);
    }
}
