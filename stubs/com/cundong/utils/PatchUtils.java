// Stand-in for cundong's PatchUtils (com.cundong.utils.PatchUtils), a wrapper of a native bspatch library
// that can't be had here. It reports the patch library as unavailable, so updates use the full apk.
package com.cundong.utils;

public class PatchUtils {

    /** 本地增量补丁库不可用 */
    public static boolean PatchLibAvailable = false;

    /**
     * 用补丁由旧apk合成新apk; 没有本地库, 总是返回失败(-1)
     */
    public static int patch(String oldApkPath, String newApkPath, String patchPath) {
        return -1;
    }
}
