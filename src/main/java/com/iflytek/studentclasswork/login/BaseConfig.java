/*
 * Resolves service base URLs once, when the class loads: each raw value comes from getConfig,
 * which looks up a tag in an XML file on external storage. Each public field falls back to a
 * built-in default when that value is empty. getConfig rereads and reparses the file on every call
 * and returns "" rather than throwing.
 */
package com.iflytek.studentclasswork.login;

import android.os.Environment;
import android.util.Log;

import com.iflytek.elpmobile.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BaseConfig {

    /**
     * StringUtils.isEmpty on the raw value picks between the configured URL and the default.
     */
    private static final String urlCheckUpdate = getConfig("checkupdateurl");
    public static final String URL_CHECK_UPDATE = StringUtils.isEmpty(urlCheckUpdate) ? "http://update.service.example/product/json" : urlCheckUpdate;
    private static String yunTokenBaseURL = getConfig("yuntokenbaseurl");
    public static String YUN_TOKEN_BASE_URL = StringUtils.isEmpty(yunTokenBaseURL) ? "http://rest.service.example/oauth/token?client_id=YOUR_APP_ID&client_secret=YOUR_CLIENT_SECRET" : yunTokenBaseURL;
    private static String yunApiBaseURL = getConfig("yunapibaseurl");
    public static String YUN_API_BASE_URL = StringUtils.isEmpty(yunApiBaseURL) ? "http://rest.service.example/api?appkey=YOUR_APP_ID&version=1.0&fromApp=jsj&ct=4&cver=1.0.0.0&cext=xj" : yunApiBaseURL;
    private static String jcApiBaseUrl = getConfig("jcapibaseurl");
    public static String JC_API_BASE_URL = StringUtils.isEmpty(jcApiBaseUrl) ? "http://www.school.example" : jcApiBaseUrl;

    /**
     * 配置作业认证服务URL
     */
    private static String zuoyeTokenURL = getConfig("zuoyetokenbaseurl");;
    /**
     * Must stay below YUN_TOKEN_BASE_URL, which is its fallback; a simple-name forward reference
     * in a static initializer does not compile.
     */
    public static String ZUOYE_TOKEN_URL = StringUtils.isEmpty(zuoyeTokenURL) ? YUN_TOKEN_BASE_URL : zuoyeTokenURL;

    /**
     * 配置作业服务URL
     */
    private static String zuoyeApiBaseURL = getConfig("zuoyeapibaseurl");
    public static String ZUOYE_API_BASE_URL = StringUtils.isEmpty(zuoyeApiBaseURL) ? YUN_API_BASE_URL : zuoyeApiBaseURL;
    private static String iflybookBaseURL = getConfig("iflybookbaseurl");
    public static String IFLYBOOK_BASE_URL = iflybookBaseURL.equals("") ? "http://book.service.example" : iflybookBaseURL;


    public static String getConfig(String key) {
        String configURl = "";
        String fileName = Environment.getExternalStorageDirectory() + "/iflytek/ifly_tm_config.xml";
        try {
            // 步骤一：获取文件输入流
            File file=new File(fileName);
            // With no file, parsing is skipped and "" is returned, so every caller takes its
            // default.
            if(file.exists()){
                FileInputStream inputStream = new FileInputStream(fileName);
                // 步骤二：创建DocumentBuilderFactory 对象
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // 配置文件在外部存储中，禁止DOCTYPE以防外部实体注入
                try {
                    // If the parser does not support this feature, the exception is ignored and
                    // parsing continues without it.
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                }
                // 步骤三：创建DocumentBuilder 对象
                DocumentBuilder db = factory.newDocumentBuilder();
                // 步骤四：调用DocumentBuilder 对象的parse()方法便可获得一个Document 对象
                Document document = db.parse(inputStream);
                // 步骤五：获取根节点
                Element rootElement = document.getDocumentElement();

                // 获取url节点

                Element urlEle = null;
                // 取得url
                urlEle = (Element) rootElement.getElementsByTagName(key).item(0);

                // Reads the first child's value, normally the text inside the tag; any failure
                // here is caught and the result stays "".
                configURl = urlEle.getFirstChild().getNodeValue();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            Log.i("BASE_URL", configURl);
            // Returning from finally discards any exception or error thrown above, so every call
            // ends here with configURl.
            return configURl;
        }
    }


}
