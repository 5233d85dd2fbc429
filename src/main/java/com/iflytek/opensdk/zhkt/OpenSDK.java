/*
 * Builds usage-event records and hands them to the LoggerStatic logger, tagging each with a user
 * id that is cached in a static field and, while it is empty, loaded from files in external
 * storage. init stores the app id, then reads the user id either from the teacher text file (app
 * id "1001") or from the student JSON files (any other id), then sets up the logger's upload
 * window and upload switches. Every writeBigDataLog overload funnels into the seven-argument form,
 * which fills a Message with module, event, user, object and timestamp fields; writeClassRecordLog
 * builds a smaller message under a fixed module id. The nested classes hold only string codes to
 * pass as the app id, event and module arguments. USER_ID and APP_ID are static state shared by
 * all these methods, so setUserId or init should run before logging to keep file reads off the
 * logging path.
 */
package com.iflytek.opensdk.zhkt;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.iflytek.loggerstatic.LoggerStatic;
import com.iflytek.loggerstatic.entity.Common;
import com.iflytek.loggerstatic.entity.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * All members are static, so the cached user id and app id are process-wide and shared by every
 * caller.
 */
public class OpenSDK {

    //文件名、默认上传起始结束时间、全局变量USER_ID
    static private final String USERID_FILE_NAME="userId.txt";
    /**
     * The external storage directory is resolved once, when the class is initialised, and the path
     * ends with a slash so the file name can be appended directly.
     */
    static private final String USERID_FILE_PATH=Environment.getExternalStorageDirectory()+"/iflytek/";
    /**
     * readStudentUserId tries this file first and reads the id from its nested "userInfo" object.
     */
    static private final String STU_USERID_FILE_NAME="cylogin.json";
    /**
     * Fallback file that readStudentUserId reads only when the newer file is absent or yields no
     * id; here the id sits under the top-level "userid" key.
     */
    static private final String STU_USERID_FILE_NAME_OLD="login.json";
    /**
     * Like the teacher path, this is fixed at class load, and the trailing slash makes the
     * concatenated and two-argument File forms point to the same place.
     */
    static private final String STU_USERID_FILE_PATH=Environment.getExternalStorageDirectory()+"/iflytek/pubfile/";
    /**
     * These four values are the upload window passed to LoggerStatic.setLogTime; they are private
     * and no method here reassigns them, so the window is always the same.
     */
    static private int START_UPLOAD_HOUR=18;
    static private int START_UPLOAD_MINUTE=0;
    static private int END_UPLOAD_HOUR=8;
    static private int END_UPLOAD_MINUTE=0;
    /**
     * Cached user id used by the two-, three- and five-argument logging calls when no id is
     * passed; readUserId and readStudentUserId only touch disk while it is null or empty, so a
     * non-empty value is never refreshed from the files.
     */
    static private String USER_ID ="";
    /**
     * Stays "1001" until init assigns it, so logging before init takes the teacher-file path when
     * it needs a user id.
     */
    static private String APP_ID = "1001";
    /**
     * init compares the app id against the literal "1001", which equals JS here; any other value,
     * XS included, selects the student files.
     */
    public static final class AppIds {//应用编号，教师端为1001，学生端为1002
        public static final String JS="1001";//教师端
        public static final String XS="1002";//学生端
    }
    /**
     * Codes meant for the bigDataEvent argument of writeBigDataLog; some constants deliberately
     * share a value, so the logged record cannot tell those actions apart.
     */
    public static final class BigDataEvents {
        /**
         * 教师端
         */
        //教师端应用商店
        public static final String APPSTORE_JR = "10015501";//教师端应用商店-进入应用商店

        public static final String APPSTORE_TC = "10015502";//教师端应用商店-退出应用商店

        public static final String APPSTORE_DJGX = "10015503";//教师端应用商店-点击应用更新

        public static final String APPSTORE_DJXZ = "10015504";//教师端应用商店-点击应用下载


        //教师端登录页面
        public static final String JS_YHDL_DJDL = "10011052";//教师端登录-点击登录

        public static final String JS_YHDL_DJTC = "10011053";//教师端登录-点击退出


        //教师端云盘资源
        public static final String JS_CYZM_JRCYZM = "10011001";//教师端云盘资源-进入云盘

        public static final String JS_CYZM_DJJRSK = "10011004";//教师端云盘资源-点击进入收课

        /**
         * 教师端备课
         */
        //常用工具
        public static final String JS_BJKJ_JRBJKJ = "10015001";//教师端常用工具-进入常用工具页面

        public static final String JS_BJKJ_TCBJKI = "10015002";//教师端常用工具-退出常用工具页面


        //电子备课
        public static final String JS_DZBB_JRDZBB = "10011201";//教师端电子备课-进入电子备课页面
        /**
         * These three constants carry the same code as JS_DZBB_JRDZBB, so entering electronic
         * lesson preparation and clicking lesson preparation from the textbook or courseware log
         * identically.
         */
        public static final String JS_DZKB_DJBB = "10011201";//教师端电子课本-点击备课
        public static final String JS_JXKJ_DJBB = "10011201";//教师端教学课件-点击备课
        public static final String JS_PZJJ_JRPZJJ = "10013501";//教师端评旨教具-进入评旨教具页面
        public static final String JS_DZBB_TCDZBB = "10011202";//教师端电子备课-退出电子备课页面

        /**
         * The save action in all four teaching tools maps to one code, making the tool
         * unrecoverable from the event alone; pair it with the module id to distinguish them.
         */
        public static final String JS_DZBB_DJBC = "10011218";//教师端-在线课件-点击保存
        public static final String JS_DZKB_DJBC = "10011218";//教师端-电子课本-点击保存
        public static final String JS_JXKJ_DJBC = "10011218";//教师端-教学课件-点击保存
        public static final String JS_PZJJ_DJBC = "10011218";//教师端-评旨教具-点击保存

        /**
         * As with save, the pen action shares one code across the four tools.
         */
        public static final String JS_DZBB_DJHB = "10011215";//教师端-在线课件-点击划笔
        public static final String JS_DZKB_DJHB = "10011215";//教师端-电子课本-点击划笔
        public static final String JS_JXKJ_DJHB = "10011215";//教师端-教学课件-点击划笔
        public static final String JS_PZJJ_DJHB = "10011215";//教师端-评旨教具-点击划笔

        /**
         * Eraser and colour sub-actions of the pen have their own codes only in the
         * online-courseware variant.
         */
        public static final String JS_DZBB_DJHBCX = "10011216";//教师端-在线课件-点击划笔-橡皮擦
        public static final String JS_DZBB_DJHBYS = "10011217";//教师端-在线课件-点击划笔-颜色

        /**
         * One interaction code serves all four tools and is also the value of JS_KTHD_DJHD in the
         * classroom-activity group.
         */
        public static final String JS_DZBB_DJHD = "10013001";//教师端电子备课-点击互动
        public static final String JS_DZKB_DJHD = "10013001";//教师端电子课本-点击互动
        public static final String JS_JXKJ_DJHD = "10013001";//教师端教学课件-点击互动
        public static final String JS_PZJJ_DJHD = "10013001";//教师端评旨教具-点击互动

        /**
         * These four share the code of JS_SCREEN_RECORDED_START, so clicking screen recording from
         * any tool logs the same as starting a recording.
         */
        public static final String JS_DZBB_DJLZ = "10016001";//录屏课件上传-点击录屏课件
        public static final String JS_DZKB_DJLZ = "10016001";//录屏课件上传-点击录屏课件
        public static final String JS_JXKJ_DJLZ = "10016001";//录屏课件上传-点击录屏课件
        public static final String JS_PZJJ_DJLZ = "10016001";//录屏课件上传-点击录屏课件

        public static final String JS_DZBB_DJSCY = "10011222";//教师端-在线课件-点击上一页
        public static final String JS_DZBB_DJXJY = "10011223";//教师端-在线课件-点击下一页
        public static final String JS_DZBB_DJSYY = "10011224";//教师端-在线课件-点击上一页
        public static final String JS_DZBB_DJXYY = "10011225";//教师端-在线课件-点击下一页

        public static final String JS_DZBB_DJZP = "10013501";//教师端电子备课-点击照片
        public static final String JS_DZKB_DJZP = "10013501";//教师端电子课本-点击照片
        public static final String JS_JXKJ_DJZP = "10011501";//教师端教学课件-点击照片

        public static final String JS_DZBB_XZJBQC = "10011219";//教师端-在线课件-点击橡皮擦-局部清除
        /**
         * This constant and the three that follow after the clear-all constant all carry one
         * shared code.
         */
        public static final String JS_DZBB_XZKZJP = "10011221";
        public static final String JS_DZBB_XZQC = "10011220";//教师端-在线课件-点击橡皮擦-清除
        public static final String JS_DZKB_DJKZJP = "10011221";
        public static final String JS_JXKJ_DJKZ = "10011221";
        public static final String JS_PZJJ_DJKZ = "10011221";


        //电子课本
        public static final String JS_DZKB_JRDZKB = "10011501";//教师端电子课本-进入电子课本

        public static final String JS_DZKB_BFLD = "10011523";

        public static final String JS_DZKB_BJSJ = "10011514";//教师端电子课本-标记时间

        public static final String JS_DZKB_CKKB = "10011520";//教师端电子课本-查看课本

        public static final String JS_DZKB_CKSQXX = "10011512";//教师端电子课本-查看授权信息

        public static final String JS_DZKB_CKXZJJ = "10011513";//教师端电子课本-查看下载进度

        public static final String JS_DZKB_DJSCDZKB = "10011515";//教师端电子课本-点击删除电子课本

        public static final String JS_DZKB_TCDZKB = "10011502";//教师端电子课本-退出电子课本

        public static final String JS_DZKB_DJTJDZKB = "10011505";//教师端电子课本-点击添加电子课本

        public static final String JS_DZKB_XZDZKB = "10011510";//教师端电子课本-下载电子课本

        public static final String JS_DZKB_SXCB = "10011508";//教师端电子课本-刷新册别

        public static final String JS_DZKB_SXCBS = "10011509";//教师端电子课本-刷新册别数

        public static final String JS_DZKB_SXNJ = "10011506";//教师端电子课本-刷新年级

        public static final String JS_DZKB_SXXK = "10011507";//教师端电子课本-刷新学科

        public static final String JS_DZKB_SYY = "10011527";//教师端电子课本-上一页

        public static final String JS_DZKB_XZJXZY = "10011511";//教师端电子课本-下载教学资源

        public static final String JS_DZKB_DJWCBJSJ = "10011519";//教师端电子课本-点击完成标记时间

        public static final String JS_DZKB_DJWDWD = "10011542";

        public static final String JS_DZKB_FDYM = "10011525";//教师端电子课本-翻到页面

        public static final String JS_DZKB_ZTLD = "10011524";

        public static final String JS_DZKB_SXLX = "10011549";//教师端电子课本-刷新列表

        public static final String JS_DZKB_SXXD = "10011548";

        public static final String JS_DZKB_DJKTJL = "10011543";//教师端电子课本-点击课堂记录

        public static final String JS_DZKB_DJJJ = "10011529";

        public static final String JS_DZKB_DJFLASHZY = "10011554";//教师端电子课本-点击Flash资源

        public static final String JS_DZKB_DJBKWJ = "10011544";

        public static final String JS_DZKB_DJJXZY = "10011533";//教师端电子课本-教学资源

        public static final String JS_DZKB_SXYM = "10011526";//教师端电子课本-刷新页面

        public static final String JS_DZKB_CKJXZY = "10011558";//教师端电子课本-查看教学资源


        //电子课本互动
        public static final String JS_DZKB_DJKJZY = "10011555";//教师端电子课本点击课件资源

        public static final String JS_DZKB_DJJA = "10011538" ;//教师端电子课本点击教案

        public static final String JS_DZKB_DJSX = "10011547";

        /**
         * 电子课本 在线课件
         */
        public static final String JS_DZKB_DJKJ = "10011537";  //课件
        /**
         * The constants without descriptions are passed through unchanged as event codes; nothing
         * in this class interprets them.
         */
        public static final String JS_DZKB_DJQB = "10011536";
        public static final String JS_DZKB_DJSC = "10011540";
        public static final String JS_DZKB_DJSS = "10011551";
        public static final String JS_DZKB_DJTCDZKB = "10011521";
        public static final String JS_DZKB_DJTJZY = "10011535";
        public static final String JS_DZKB_DJUP = "10011557";
        public static final String JS_DZKB_DJWP = "10011541";
        public static final String JS_DZKB_DJQDSC = "10011516";
        public static final String JS_DZKB_DJQXSC = "10011517";
        public static final String JS_DZKB_TDDZKB = "10011518";
        public static final String JS_DZKB_DJBDZY = "10011552";
        public static final String JS_DZKB_DJML = "10011560";
        public static final String JS_DZKB_DJSLT = "10011562";
        public static final String JS_DZKB_DJTPZY = "10011553";
        public static final String JS_DZKB_DJXT = "10011539";
        public static final String JS_DZKB_DJXZ = "10011563";
        public static final String JS_DZKB_DJZKJ = "10011532";
        public static final String JS_DZKB_DJZYK = "10011534";
        public static final String JS_DZKB_DJZYLB = "10011546";
        public static final String JS_DZKB_DJZYSS = "10011550";
        public static final String JS_DZKB_DJZYZX = "10011545";
        public static final String JS_DZKB_SKWJ = "10011556";
        public static final String JS_DZKB_XZJJFD = "10011530";
        public static final String JS_DZKB_XZKDBF = "10011522";

        public static final String JS_DZKB_XYY = "10011528";
        public static final String JS_DZKB_XZJGD = "10011531";
        public static final String JS_DZKB_XZZJ = "10011561";


        /**
         * 电子课本 试卷
         */
        public static final String JS_DZKB_TDZY = "10011559" ;
        /**
         * 课堂活动
         */
        //投票
        public static final String JS_KTHD_DJTP = "10013002";//课堂活动-投票-点击投票

        public static final String JS_KTHD_TCHD = "10013028";//课堂活动-退出活动

        public static final String JS_KTHD_CHTPJG = "10013008";

        public static final String JS_KTHD_DJKSTP = "10013007";//课堂活动-投票-点击开始投票

        public static final String JS_KTHD_DJQD = "10013029";//课堂活动-投票-点击签到

        public static final String JS_KTHD_DJSJ = "10013030";

        public static final String JS_KTHD_DJSCTM = "10013031";

        public static final String JS_KTHD_DJSJPX = "10013037";

        public static final String JS_KTHD_DJDZPX = "10013038";

        public static final String JS_KTHD_DJKSTL = "10013039";

        public static final String JS_KTHD_CKXQ = "10013039";//课堂活动-投票-查看详情

        //提问
        public static final String JS_KTHD_DJCRCGX = "10013014";

        public static final String JS_KTHD_DJFBXT = "10013016";

        public static final String JS_KTHD_DJBG = "10013017";//课堂活动-提问-点击报告

        public static final String JS_KTHD_CKBG = "10013019";//课堂活动-提问-查看报告

        public static final String JS_KTHD_DJTMJP = "10013020";

        public static final String JS_KTHD_DJBJTM = "10013015";//课堂活动-提问-点击编辑题目

        public static final String JS_KTHD_DJQDTW = "10013013";

        public static final String JS_KTHD_XZTW = "10013012";//课堂活动-提问-选中提问

        public static final String JS_KTHD_DJFX = "10013011";

        //计时
        public static final String JS_KTHD_DJTJTM = "10013035";//课堂活动-计时-点击提交题目

        public static final String JS_KTHD_DJTL = "10013036";

        public static final String JS_KTHD_DJHD = "10013001";//课堂活动-点击互动

        /**
         * 评旨教具
         */
        public static final String JS_PZJJ_TCPZJJ = "10013502";

        public static final String JS_PZJJ_XZPZ = "10013503";

        public static final String JS_PZJJ_DJPZ = "10013504";

        public static final String JS_PZJJ_DJJP = "10013506";

        /**
         * Same code as JS_DZKB_DJXZ and JS_JXKJ_DJXZ, so the download click is shared across these
         * modules.
         */
        public static final String JS_PZJJ_DJXZ = "10011563";

        public static final String JS_PZJJ_XZXC = "10013508";

        public static final String JS_PZJJ_DJQDZP = "10013509";

        public static final String JS_PZJJ_SWZT = "10013510";//实物展台

        public static final String JS_PZJJ_DJLZSWZT = "10013511";//点击录制实物展台

        public static final String JS_PZJJ_DJBCLZSWZT = "10013512";//点击保存录制实物展台

        /**
         * 学校应用
         */
        public static final String JS_YYZS_JRYYZS = "10014501"; //进入应用展示

        public static final String JS_YYZS_TCYYZS = "10014502"; //退出应用展示

        public static final String JS_YYZS_DJYYAN = "10014503";

        public static final String JS_YYZS_DJYDZY = "10014504"; //点击移动资源

        public static final String JS_YYZS_DJHLWZY = "10014505"; //点击互联网资源

        /**
         * 资源精品
         */
        public static final String JS_ZYJP_JRJP = "10014001"; //进入精品

        public static final String JS_ZYJP_TCJP = "10014002"; //退出精品

        public static final String JS_ZYJP_DJSJJP = "10014004";

        public static final String JS_ZYJP_DJZYJP = "10014003"; //点击资源精品


        /**
         * 微课录屏系列
         */
        public static final String JS_SCREEN_RECORDED_START = "10016001"; //开始录制

        public static final String JS_SCREEN_RECORDED_PAUSE = "10016002"; //暂停录制

        public static final String JS_SCREEN_RECORDED_STOP = "10016003"; //停止录制

        public static final String JS_SCREEN_RECORDED_END = "10016004"; //结束录制

        public static final String JS_SCREEN_RECORDED_CANCEL = "10016005";//取消


        /**
         * 投屏
         */
        public static final String JS_JUST_CAST_START = "10011101"; //开始投屏

        public static final String JS_JUST_CAST_END = "10011102"; //结束投屏

        public static final String JS_JUST_CAST_HELP = "10011103"; //投屏帮助

        /**
         * 教学课件
         */
        public static final String JS_JXKJ_JRJXKJ = "10012001";//教学课件-进入教学课件

        public static final String JS_JXKJ_TCJXKJ = "10012002";//教学课件-退出教学课件

        public static final String JS_JXKJ_DJXZ = "10011563";

        public static final String JS_JXKJ_DJYDKJ = "10012011";

        public static final String JS_JXKJ_SXZYLX = "10012010";//教学课件-筛选资源类型

        public static final String JS_JXKJ_XZKJ = "10012015";//教学课件-下载课件

        public static final String JS_JXKJ_DJWPKJ = "10012009";

        public static final String JS_JXKJ_DKKJ = "10012014";//教学课件-打开课件

        public static final String JS_JXKJ_DJDRZBD = "10012008";

        public static final String JS_JXKJ_FXKJ = "10012018";//教学课件-分享课件

        public static final String JS_JXKJ_QDSCZY = "10012017";//教学课件-确定删除资源

        public static final String JS_JXKJ_DJBDKJ = "10012007";//教学课件-点击本地课件

        /**
         * Reuses the electronic-textbook code JS_DZKB_DJJXZY rather than a courseware-specific
         * one.
         */
        public static final String JS_JXKJ_DJJXZY = "10011533";//教学课件-点击教学资源

        public static final String JS_JXKJ_TCCKJXZY = "10012022";//教学课件-退出查看教学资源

        public static final String JS_JXKJ_DJZKB = "10012021";

        public static final String JS_JXKJ_DJUPKJ = "10012013";

        /**
         * Reuses the electronic-textbook subject-refresh code JS_DZKB_SXXK.
         */
        public static final String JS_JXKJ_DJSXXK = "10011507"; //刷新学科

        public static final String JS_KTGK_SP = "10011152";

        public static final String JS_KTGK_DJKTGK = "10011151";

        public static final String JS_KTGK_JS = "10011153";

        public static final String JS_KTGK_ZT = "10011154";

        /*
         * 我的
         * **/
        public static final String JS_WDWK_JRWDWK = "10012501";//进入

        public static final String JS_WDWK_TCWDWK = "10012502";//退出

        public static final String JS_WDWK_SCWK = "10012510";

        public static final String JS_WDWK_SHANGCHUANWK = "10012511";

        public static final String JS_WDWK_DJBJWK = "10012509";

        public static final String JS_WDWK_DCWK = "10012512";

        public static final String JS_WDWK_FXWK = "10012513";

        public static final String JS_WDWK_CMMWK = "10012515";
        public static final String JS_WDWK_DJQDCMM = "10012516";
        public static final String JS_WDWK_DJQDFXWK = "10012514";
        public static final String JS_WDWK_DJWCBJ = "10012517";

        public static final String JS_WDWK_CKWK = "10012505";

        public static final String JS_WDWK_ZTWKBF = "10012506";
        public static final String JS_WDWK_TCWKBF = "10012508";
        public static final String JS_WDWK_KSWKBF = "10012507";

        public static final String JS_WDWK_TJWK = "10012518";

        public static final String JS_WDWK_DJWDWK = "10012519";

        public static final String JS_WDWK_DJWKZX = "10012520";
        public static final String JS_WDWK_DJWDFX = "10012521";//点击我的分享
        public static final String JS_WDWK_DJWDSC = "10012522";
        public static final String JS_WDWK_DJBANJIWK = "10012523";
        public static final String JS_WDWK_DJXJWK = "10012524";
        public static final String JS_WDWK_DJCKWKXX = "10012525";
        public static final String JS_WDWK_DJKBD = "10012528";
        public static final String JS_WDWK_DJKD = "10012527";
        public static final String JS_WDWK_DJSC = "10012529";
        public static final String JS_WDWK_DJQXSC = "10012530";
        public static final String JS_WDWK_DJQXDZ = "10012532";//点击取消点赞
        public static final String JS_WDWK_DJDZ = "10012531";//点击点赞
        public static final String JS_WDWK_DJPL = "10012533";//点击评论
        public static final String JS_WDWK_DJFSPL = "10012534";//点击发送评论
        public static final String JS_WDWK_DJWDLZ = "10012535";

        /**
         * 学生端电子课本
         */
        public static final String XS_DZKB_JRDZKB = "10021501";//学生端电子课本-进入电子课本

        public static final String XS_DZKB_TCDZKB = "10021502";//学生端电子课本-退出电子课本

        public static final String XS_DZKB_SXNJ = "10021514";//学生端电子课本-刷新年级

        public static final String XS_DZKB_SXCB = "10021515";//学生端电子课本-刷新册别

        public static final String XS_DZKB_SXCBS = "10021516";//学生端电子课本-刷新册别数

        public static final String XS_DZKB_XZDZKB = "10021517";//学生端电子课本-下载电子课本

        public static final String XS_DZKB_DJTJDZKB = "10021512";//学生端电子课本-点击添加电子课本

        public static final String XS_DZKB_TCCKDZKB = "10021521";//学生端电子课本-退出查看电子课本

        public static final String XS_DZKB_XZKBKDBF = "10021524";

        public static final String XS_DZKB_SXZJ = "10021523";//学生端电子课本-刷新章节

        public static final String XS_DZKB_DJDKKB = "10021511";//学生端电子课本-点击打开课本

        public static final String XS_DZKB_SXXK = "10021108";//学生端电子课本-刷新学科

        /**
         * 学生端课堂活动
         */
        public static final String XS_KTHD_JRKTHDYY = "10021101";
        /**
         * Student classroom-activity codes; XS_KTHD_SXXK below has the same value as XS_DZKB_SXXK.
         */
        public static final String XS_KTHD_TCKTHDYY = "10021102";
        public static final String XS_KTHD_YZJRBJ = "10021103";
        public static final String XS_KTHD_DJHDTM = "10021104";
        public static final String XS_KTHD_DJQJLS = "10021105";
        public static final String XS_KTHD_DJTJDA = "10021106";
        public static final String XS_KTHD_DJKTBJ = "10021107";
        public static final String XS_KTHD_SXXK = "10021108";
        public static final String XS_KTHD_CKBJ = "10021109";

        /**
         * 学生端我的
         */
        public static final String XS_WDWK_JRWDWK = "10022001";//学生端我的-进入

        public static final String XS_WDWK_TCWDWK = "10022002";//学生端我的-退出

        public static final String XS_WDWK_KSWKBF = "10022005";

        public static final String XS_WDWK_DCWK = "10022009";

        public static final String XS_WDWK_DJQDFXWK = "10022011";

        public static final String XS_WDWK_DJQDCMM = "10022013";

        public static final String XS_WDWK_DJWCBJ = "10022014";

        public static final String XS_WDWK_DJBFWK = "10022023";

        public static final String XS_WDWK_CKWK = "10022003";

        public static final String XS_WDWK_TJWK = "10022015";

        public static final String XS_WDWK_DJWKZX = "10022017";
        public static final String XS_WDWK_DJWDWK = "10022016";
        public static final String XS_WDWK_DJWDFX = "10022018";//学生端我的-点击我的分享
        public static final String XS_WDWK_DJCKWKXX = "10022022";
        public static final String XS_WDWK_DJBANJIWK = "10022020";
        public static final String XS_WDWK_DJWDSC = "10022019";
        public static final String XS_WDWK_DJSC = "10022026";
        public static final String XS_WDWK_DJQXSC = "10022027";
        public static final String XS_WDWK_DJKBD = "10022025";
        public static final String XS_WDWK_DJQXDZ = "10022029";//学生端我的-点击取消点赞
        public static final String XS_WDWK_DJDZ = "10022028";//学生端我的-点击点赞
        public static final String XS_WDWK_DJPL = "10022030";//学生端我的-点击评论
        public static final String XS_WDWK_DJFSPL = "10022031";//学生端我的-点击发送评论
        public static final String XS_WDWK_DJWDLZ = "10022032";
        public static final String XS_WDWK_CMMWK = "10022012";
        public static final String XS_WDWK_DJBJWK = "10022007";
        public static final String XS_WDWK_DJKD = "10022024";
        public static final String XS_WDWK_DJXJWK = "10022021";
        public static final String XS_WDWK_FXWK = "10022010";
        public static final String XS_WDWK_SCWK = "10022008";
        public static final String XS_WDWK_TCWKBF = "10022006";
        public static final String XS_WDWK_ZTWKBF = "10022004";



        /**
         * 学生端电子课本内操作
         */
        public static final String XS_DZKB_DJSC = "10021542";

        public static final String XS_DZKB_DJKJ = "10021539";

        public static final String XS_DZKB_DJQB = "10021538";

        public static final String XS_DZKB_DJZYK = "10021536";//点击  资源库

        public static final String XS_DZKB_DJSNT = "10021559";

        public static final String XS_DZKB_DJXT = "10021541";

        public static final String XS_DZKB_DJYZY = "10021543";

        public static final String XS_DZKB_DJHB = "10021528";//点击 划笔

        public static final String XS_DZKB_DJXZ = "10021527";

        public static final String XS_DZKB_DJZYLB = "10021544";//点击  资源列表

        public static final String XS_DZKB_DJBC = "10021531";//点击 保存

        public static final String XS_DZKB_DJSK = "10021513";
        public static final String XS_DZKB_DJJA = "10021540";//点击教案
        public static final String XS_DZKB_DJSX = "10021545";
        public static final String XS_DZKB_DJSCDZKB = "10021518";//点击删除电子课本
        public static final String XS_DZKB_DJSSZY = "10021548";
        public static final String XS_DZKB_SXXD = "10021546";
        public static final String XS_DZKB_CKJXZY = "10021549";
        public static final String XS_DZKB_DJKBML = "10021522";
        public static final String XS_DZKB_DJKBZJXZY = "10021535";
        public static final String XS_DZKB_DJTJZY = "10021537";
        public static final String XS_DZKB_SXLX = "10021546";
        public static final String XS_DZKB_TDJXZYZKB = "10021550";
        public static final String XS_DZKB_XZKZJP = "10021534";

    }



    /**
     * Codes for the classRecordEvent argument of writeClassRecordLog, which logs them under its
     * fixed module id.
     */
    public static final class ClassRecordEvents {
        public static final String KJJJ = "10019000"; //课件简介
        public static final String KBJJ = "10019001"; //课本简介
        public static final String BBJJ = "10019002"; //板板简介
        public static final String PZJJ = "10019004"; //评旨教具
        public static final String WKLZ = "10019005"; //微课录制
        public static final String KZJP = "10019007";
        public static final String XZT = "10019011";
        public static final String PDT = "10019012";
        public static final String ZGT = "10019013";
        public static final String SK = "10019014";
        public static final String XK = "10019015";
        public static final String TP = "10019018";
        public static final String FX = "10019019";
    }

    /**
     * Codes for the moduleId argument of writeBigDataLog; writeClassRecordLog hard-codes the value
     * that JS_KTSL holds instead of taking one.
     */
    public static final class Modules {

        //教师端所属模块编号
        public static final String JS_CYZM = "10011001";

        public static final String JS_YHDL = "10011002";//用户登录

        public static final String JS_KSTP = "10011003";

        public static final String JS_KTGK = "10011004";//课堂观课

        public static final String JS_DZBB = "10011005";//电子备课

        public static final String JS_DZKB = "10011006";//电子课本

        public static final String JS_JXKJ = "10011007";//教学课件

        public static final String JS_KTSL = "10011008";//课堂实例

        public static final String JS_WDWK = "10011009";

        public static final String JS_KTHD = "10011010";//课堂活动

        public static final String JS_PZJJ = "10011011";//评旨教具

        public static final String JS_YYZS = "10011013";//应用展示

        public static final String JS_BJKJ = "10011014";

        public static final String JS_WKLZ = "10011016";

        //学生端所属模块编号
        public static final String XS_CYZM = "10021001";

        public static final String XS_YHDL = "10021002";//用户登录

        public static final String XS_KTHD = "10021003";//课堂活动

        public static final String XS_DZKB = "10021004";//电子课本

        public static final String XS_WKZX = "10021005";

        public static final String XS_WKLZ = "10021007";
    }

    /**
     * init sdk.
     *
     * @param context context
     */
    public static void init(Context context) {
        // Defaults to the teacher app id, so the teacher user-id file is read.
        init(context, "1001");
    }

    /**
     * A null appId makes the APP_ID.equals call throw NullPointerException, because appId is
     * stored before the comparison.
     */
    public static void init(Context context, String appId) {
        //判断APP类型  若为教师端则读取教师id，若为学生端则读取学生id
        Common common = new Common();

        //配置通用信息
        APP_ID = appId;
        // The Common object carries only the app and platform ids; the user id is attached per
        // message in the logging methods instead.
        common.setAppId(APP_ID);
        // Platform id is fixed and does not follow the app id, so teacher and student builds
        // report the same platform.
        common.setPlatformId("1001");

        //读取用户编号
        if (APP_ID.equals("1001")) {
            // Reading here fills the cache up front; if setUserId already stored a non-empty id,
            // readUserId leaves it untouched.
            readUserId();//读取教师端存储的用户编号
        } else {
            // Covers every appId other than "1001", including the student id "1002".
            readStudentUserId();//读取学生端存储的用户编号
        }

        //初始化日志
        initLogger(context, common);
    }

    //配置日志上传时间
    private static void initLogger(Context context, Common common) {
        // This is the only call to LoggerStatic.init in the class, so init must run before the
        // logging methods to make the logger aware of the context and common fields.
        LoggerStatic.init(context,common);
        //设置日志上传时间段为18:00至次日8:00
        LoggerStatic.setLogTime(START_UPLOAD_HOUR, START_UPLOAD_MINUTE, END_UPLOAD_HOUR, END_UPLOAD_MINUTE, false);
        //上传开关
        LoggerStatic.setUploadSignal(true, true);
    }

    /**
     * Unlike writeBigDataLog, this never falls back to the cached USER_ID and sets no object id;
     * the files array is not read.
     */
    public static void writeClassRecordLog(String userId, String classRecordEvent, String[] files) {
        Message message = new Message();
        // The fixed module id equals Modules.JS_KTSL, so every class-record event is filed under
        // that module.
        message.setModuleId("10011008");
        message.setEvent(classRecordEvent);

        message.setUserId(userId);

        // HH is the 24-hour clock, so a call at 9:05:03 in the evening is stamped 21:05:03, in the
        // device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date();
        String str = formatter.format(curDate);
        message.setTimestamp(str);

        LoggerStatic.doLog(message);
    }

    /**
     * Note the order: event first, then module, the reverse of the four-argument overload; both
     * are Strings, so swapping them compiles but logs wrong fields.
     */
    public static void writeBigDataLog(String bigDataEvent, String moduleId) {

        // USER_ID is read at call time; if it is still empty, the full overload will try the files
        // before logging.
        writeBigDataLog(USER_ID, moduleId, bigDataEvent, null);
    }

    /**
     * Same event-then-module order as the two-argument form, with an object id added.
     */
    public static void writeBigDataLog(String bigDataEvent, String moduleId, String objectId) {
        writeBigDataLog(USER_ID, moduleId, bigDataEvent, objectId);
    }

    /**
     * From here on the module id comes before the event id.
     */
    public static void writeBigDataLog(String userId, String moduleId, String bigDataEvent, String objectId) {
        writeBigDataLog(userId, moduleId, bigDataEvent, objectId, null);
    }

    public static void writeBigDataLog(String userId, String moduleId, String bigDataEvent, String objectId, String extensions) {
        // objectType and inputData reach the Message as null, whereas a null objectId is replaced
        // by an empty string further on.
        writeBigDataLog(userId, moduleId, bigDataEvent, objectId, extensions, null, null);
    }

    /**
     *
     * @param userId userId
     * @param moduleId module id
     * @param bigDataEvent event id
     * @param objectId 对象编号
     * @param extensions 扩展参数
     * @param objectType 对象类型
     * @param inputData 输入数据
     */
    public static void writeBigDataLog(String userId, String moduleId, String bigDataEvent, String objectId, String extensions, String objectType, String inputData) {
        // A fresh Message is built for each call, so nothing carries over between log calls apart
        // from the cached USER_ID.
        Message message = new Message();
        message.setModuleId(moduleId);
        message.setEvent(bigDataEvent);
        // The fallback runs only when both the argument and the stored id are empty. If the
        // argument is empty but USER_ID is already set, the else branch writes USER_ID.
        if (TextUtils.isEmpty(userId) && TextUtils.isEmpty(USER_ID)) {
            //未传入用户编号时从本地文件读取
            if (APP_ID.equals("1001")) {
                // If the file is missing or empty, USER_ID stays empty and every later call with
                // no id repeats this read; one read of a non-empty id ends that.
                readUserId();
            } else {
                readStudentUserId();
            }

            // This can still be empty or null when no file supplied an id; the message is logged
            // regardless.
            message.setUserId(USER_ID);
        } else {
            message.setUserId(TextUtils.isEmpty(userId) ? USER_ID : userId);
        }
        // Guarantees the object id field is never null; for example the two-argument overload
        // passes null and the record gets "".
        if (objectId == null) {
            message.setObjectId("");
        }else {
            message.setObjectId(objectId);
        }
        message.setObjectType(objectType);
        message.setInputData(inputData);
        // Same 24-hour local-time format as writeClassRecordLog, created per call.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date();
        String str = formatter.format(curDate);
        message.setTimestamp(str);
        message.setExtensions(extensions);
        // Every overload ends here, so all big-data records pass through this single
        // LoggerStatic.doLog call.
        LoggerStatic.doLog(message);
    }

    /**
     * Null is accepted; the read methods and writeBigDataLog treat null like an empty id and fall
     * back to the files.
     */
    public static void setUserId(String userId) {
        USER_ID = userId;
    }

    //存储用户编号
    public static void writeUserId(String userId) {
        // Writes only the file and leaves USER_ID alone, so a process that already cached another
        // id keeps logging that one until setUserId is called.
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(USERID_FILE_PATH);
            File userIdFile = new File(USERID_FILE_PATH+USERID_FILE_NAME);
            if(!file.exists()){
                // The mkdir result is not checked; if the directory still does not exist,
                // createNewFile throws and the exception is only printed.
                file.mkdir();
            }
            if(!userIdFile.exists()){
                userIdFile.createNewFile();
            }
            // Opening the stream truncates any earlier id; with a null userId the getBytes call
            // below throws after this, so the file is left empty.
            fileOutputStream = new FileOutputStream(userIdFile);
            // Bytes use the platform default charset, which readUserId also uses when decoding.
            byte[]bytes =userId.getBytes();
            fileOutputStream.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //读取用户编号
    public static void readUserId() {
        // Only an empty or null cache triggers the read, so the file is consulted at most until
        // one non-empty value is loaded.
        if (USER_ID == null || USER_ID.equals("")) {
            File file = new File(USERID_FILE_PATH + USERID_FILE_NAME);
            InputStream inStream = null;
            ByteArrayOutputStream bos = null;
            try {
                inStream = new FileInputStream(file);
                bos = new ByteArrayOutputStream();
                int len = -1;
                byte[] buffer = new byte[1024];
                //从文件中读取数据
                while ((len = inStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                byte[] data = bos.toByteArray();
                // The whole file content becomes the id with no trimming, so a trailing newline in
                // the file ends up in every logged user id.
                USER_ID = new String(data);
            } catch (IOException e) {
                // A missing file raises FileNotFoundException, which is an IOException, so absence
                // resets the id to "" instead of throwing to the caller.
                USER_ID = "";
                e.printStackTrace();
            } finally {
                try {
                    if (inStream != null) {
                        inStream.close();
                    }
                    if (bos != null) {
                        bos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Same caching rule as readUserId: nothing is read while USER_ID is non-empty.
     */
    public static void readStudentUserId(){
        if (USER_ID == null || USER_ID.equals("")) {
            //新版登录信息文件
            File file = new File(STU_USERID_FILE_PATH + STU_USERID_FILE_NAME);
            InputStream inStream = null;
            ByteArrayOutputStream bos = null;
            if(file.exists()){
                try {
                    inStream = new FileInputStream(file);
                    bos = new ByteArrayOutputStream();
                    int len = -1;
                    byte[] buffer = new byte[1024];
                    //从文件中读取数据
                    while ((len = inStream.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                    byte[] data = bos.toByteArray();
                    String userInfoString = new String(data);
                    // Expects an object with a nested "userInfo" object holding "id"; a missing
                    // key or malformed text throws JSONException, caught below.
                    JSONObject userInfoObject = new JSONObject(userInfoString);
                    JSONObject userTotalInfoObject = userInfoObject.getJSONObject("userInfo");
                    USER_ID = userTotalInfoObject.getString("id");
                    //读取成功后不再读取旧版文件
                    return;
                } catch (Exception e) {
                    // On any failure the id is cleared and control continues to the older file
                    // instead of returning.
                    USER_ID = "";
                    e.printStackTrace();
                } finally {
                    try {
                        if (inStream != null) {
                            inStream.close();
                        }
                        if (bos != null) {
                            bos.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            //旧版登录信息文件
            File oldFile = new File(STU_USERID_FILE_PATH,STU_USERID_FILE_NAME_OLD);
            if(oldFile.exists()){
                try {
                    inStream = new FileInputStream(oldFile);
                    bos = new ByteArrayOutputStream();
                    int len = -1;
                    byte[] buffer = new byte[1024];
                    //从文件中读取数据
                    while ((len = inStream.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                    byte[] data = bos.toByteArray();
                    String userInfoString = new String(data);
                    JSONObject userInfoObject = new JSONObject(userInfoString);
                    // optString returns "" when the key is missing, so a well-formed file without
                    // "userid" leaves the cache empty without throwing.
                    USER_ID = userInfoObject.optString("userid","");
                } catch (Exception e) {
                   // Unlike the newer-file branch, a failure here does not reset USER_ID, so it
                   // keeps whatever the earlier steps left: "" after a failed new-file read, or
                   // the empty or null value held on entry.
                   e.printStackTrace();
                } finally {
                    try {
                        if (inStream != null) {
                            inStream.close();
                        }
                        if (bos != null) {
                            bos.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }
}
