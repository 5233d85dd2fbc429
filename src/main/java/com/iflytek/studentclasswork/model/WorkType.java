/*
 * Classroom activity kinds, each bound to a fixed integer code that toString and toZhString switch
 * on to produce an English token or a Chinese label. parse turns the English token back into a
 * constant, so toString followed by parse returns the same constant for every value declared here.
 */
package com.iflytek.studentclasswork.model;

public enum WorkType {
    all(0), // 全员作答
    rand(1), // 随机选人
    quick(2), // 抢答
    groups(3),  //分组作答
    share(4), // 分享
    vote(5), // 投票
    openscreenshare(6), // 打开大屏幕分享
    closescreenshare(7), // 关闭大屏幕分享
    talkstart(8), // 讨论开始
    talkend(9); // 讨论结束

    /**
     * The code is fixed per constant and both label switches read it, so a new constant needs a
     * case in each switch or it takes the default branch.
     */
    private WorkType(int _nCode) {
        this.nCode = _nCode;
    }

    private int nCode;

    @Override
    public String toString() {
        // Each declared code returns the same text as name(); an unmatched code would yield "all".
        switch (this.nCode) {
            case 0:
                return "all";
            case 1:
                return "rand";
            case 2:
                return "quick";
            case 3:
                return "groups";
            case 4:
                return "share";
            case 5:
                return "vote";
            case 6:
                return "openscreenshare";
            case 7:
                return "closescreenshare";
            case 8:
                return "talkstart";
            case 9:
                return "talkend";
            default:
                return "all";
        }
    }

    /**
     * Matching is exact and case-sensitive, so null or an unrecognised token such as "All" maps to
     * all instead of throwing.
     */
    public static WorkType parse(String strType) {
        return "all".equals(strType) ? all
                : "rand".equals(strType) ? rand
                : "quick".equals(strType) ? quick
                : "groups".equals(strType) ? groups
                : "share".equals(strType) ? share
                : "vote".equals(strType) ? vote
                : "openscreenshare".equals(strType) ? openscreenshare
                : "closescreenshare".equals(strType) ? closescreenshare
                : "talkstart".equals(strType) ? talkstart
                : "talkend".equals(strType) ? talkend
                : all;
    }

    /**
     * Chinese display label chosen by the same code; the default branch gives the whole-class
     * label.
     */
    public String toZhString() {
        switch (this.nCode) {
            case 0:
                return "全班作答";
            case 1:
                return "随机选人";
            case 2:
                return "学生抢答";
            case 3:
                return "分组作答";
            case 4:
                return "分享";
            case 5:
                return "投票";
            case 6:
                return "打开屏幕分享";
            case 7:
                return "关闭屏幕分享";
            default:
                return "全班作答";
        }

    }
}
