package com.iflytek.mcv.app.view.js;

import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.mcv.app.view.data.PageInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Builds command JSON for the page script and runs JavaScript in a WebView; every call with a null
 * WebView does nothing.
 */
public class JavaScriptControl
{

    /**
     * Gets the prev json.
     *
     * @return the prev json
     */
    public static String getPrevJson()
    {
        JSONObject object = new JSONObject();
        try
        {
            // Each builder returns the JSON text even if put fails, in which case the object may
            // lack some fields.
            object.put("sortid", "prev");
        } catch ( JSONException e )
        {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Gets the next json.
     *
     * @return the next json
     */
    public static String getNextJson()
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("sortid", "next");
        } catch ( JSONException e )
        {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Gets the gotoslide json.
     *
     * @param page the page
     * @return the gotoslide json
     */
    public static String getGotoslideJson(int page)
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("sortid", "gotoslide");
            object.put("page", page);
            // SRC_GOTO marks an ordinary slide jump; getGotoslideWbJson sends the same command
            // with SRC_WB for whiteboard pages.
            object.put("src", PageInfo.SRC_GOTO);
        } catch ( JSONException e )
        {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Gets the gotoslide json.
     *
     * @param page the page
     * @return the gotoslide json
     */
    public static String getGotoslideWbJson(int page)
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("sortid", "gotoslide");
            object.put("page", page);
            object.put("src", PageInfo.SRC_WB);
        } catch ( JSONException e )
        {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Gets the seek slide json.
     *
     * @param page the page
     * @return the seek slide json
     */
    public static String getSeekSlideJson(int page)
    {
        JSONObject object = new JSONObject();
        try
        {
            // Same shape as gotoslide but with sortid seekslide, and unlike asyncGotoSlide the
            // caller does not stop media afterwards.
            object.put("sortid", "seekslide");
            object.put("page", page);
            object.put("src", PageInfo.SRC_GOTO);
        } catch ( JSONException e )
        {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Gets the gotoanima json.
     *
     * @param animateIndex the animate index
     * @return the gotoanima json
     */
    public static String getGotoAnimaJson(int animateIndex)
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("sortid", "gotoanima");
            object.put("page", animateIndex);
        } catch ( JSONException e )
        {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Gets the show page json.
     *
     * @param page the page
     * @return the show page json
     */
    public static String getShowPageJson(int page)
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("sortid", "showpage");
            object.put("page", page);
        } catch ( JSONException e )
        {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Gen img json.
     *
     * @param page the page
     * @param src  the src
     * @return the string
     */
    public static String genImgJson(int page, String src)
    {
        JSONObject object = new JSONObject();
        try
        {
            object.put("sortid", "gotoslide");
            object.put("page", page);
            object.put("src", src);
        } catch ( JSONException e )
        {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Call pen.
     *
     * @param web  the web
     * @param json the json
     */
    @JavascriptInterface
    public static void callPen(WebView web, String json)
    {
        // The json is passed through JSONObject.quote so it arrives as one JavaScript string
        // literal and quotes inside it cannot end the call early.
        if ( web != null )
        {
            String js = "javascript:callPen(" + JSONObject.quote(json) + ")";
            ManageLog.A("callPen", js);
            web.loadUrl(js);
        }
    }

    /**
     * Async prev.
     *
     * @param web the web
     */
    @JavascriptInterface
    public static void asyncPrev(WebView web)
    {
        callPen(web, getPrevJson());
    }

    /**
     * Async next.
     *
     * @param web the web
     */
    @JavascriptInterface
    public static void asyncNext(WebView web)
    {
        callPen(web, getNextJson());
    }

    /**
     * Play video.
     *
     * @param web   the web
     * @param index the index
     */
    @JavascriptInterface
    public static void playVideo(WebView web, int index)
    {
        if ( web != null )
        {
            // Media on the page is muted right after playback is requested.
            web.loadUrl("javascript:playVideo(" + index + ")");
            muteMedia(web);
        }
    }

    /**
     * Async goto slide.
     *
     * @param web   the web
     * @param index the index
     */
    @JavascriptInterface
    public static void asyncGotoSlide(WebView web, int index)
    {
        // Stops any playing movie after the jump, as insertWb and insertPicture also do.
        callPen(web, getGotoslideJson(index));
        stopMovie(web);
    }

    /**
     * Goto slide seek.
     *
     * @param web   the web
     * @param index the index
     */
    @JavascriptInterface
    public static void gotoSlideSeek(WebView web, int index)
    {
        callPen(web, getSeekSlideJson(index));
    }

    /**
     * Sets the animation.
     *
     * @param web   the web
     * @param index the index
     * @param pos   the pos
     */
    @JavascriptInterface
    public static void setAnimation(WebView web, int index, int pos)
    {
        if ( web != null )
        {
            web.loadUrl("javascript:setCurAnimateIndex(" + index + "," + pos + ")");
        }
    }

    /**
     * Async goto animation.
     *
     * @param web   the web
     * @param index the index
     */
    @JavascriptInterface
    public static void asyncGotoAnimation(WebView web, int index)
    {
        callPen(web, getGotoAnimaJson(index));
    }

    /**
     * Goto animation.
     *
     * @param web   the web
     * @param index the index
     */
    @JavascriptInterface
    public static void gotoAnimation(WebView web, int index)
    {
        if ( web != null )
        {
            web.loadUrl("javascript:gotoAnima(" + index + ")");
        }
    }

    /**
     * Insert wb.
     *
     * @param web the web
     */
    @JavascriptInterface
    public static void insertWb(WebView web)
    {
        if ( web != null )
            web.loadUrl("javascript:insertWb()");
        // stopMovie runs even when web is null, but it checks null itself, so this is harmless.
        stopMovie(web);
    }

    /**
     * Stop movie.
     *
     * @param web the web
     */
    @JavascriptInterface
    public static void stopMovie(WebView web)
    {
        if ( web != null )
            web.loadUrl("javascript:cfc.m()");
    }

    /**
     * Hide page.
     *
     * @param web the web
     */
    @JavascriptInterface
    public static void hidePage(WebView web)
    {
        if ( web != null )
            web.loadUrl("javascript:hidePage( )");
    }

    /**
     * Async show page.
     *
     * @param web  the web
     * @param page the page
     */
    @JavascriptInterface
    public static void asyncShowPage(WebView web, int page)
    {
        callPen(web, getShowPageJson(page));
    }

    /**
     * Insert picture.
     *
     * @param web the web
     * @param src the src
     */
    @JavascriptInterface
    public static void insertPicture(WebView web, String src)
    {
        if ( web != null )
            web.loadUrl("javascript:insertPicture(" + JSONObject.quote(src) + ")");
        stopMovie(web);
    }

    /**
     * Reload page.
     *
     * @param web         the web
     * @param animatePage the animate page
     */
    @JavascriptInterface
    public static void reloadPage(WebView web, int animatePage)
    {
        if ( web != null )
            web.loadUrl("javascript:Presentation.LoadPres('pres', " + animatePage + ")");
    }

    /**
     * Pause.
     *
     * @param web the web
     */
    @JavascriptInterface
    public static void pause(WebView web)
    {
        if ( web != null )
            web.loadUrl("javascript:pauseMedia()");
    }

    /**
     * Play.
     *
     * @param web the web
     */
    @JavascriptInterface
    public static void play(WebView web)
    {
        if ( web != null )
        {
            web.loadUrl("javascript:Presentation.Play()");
        }
    }

    @JavascriptInterface
    public static void resume(WebView web)
    {
        if ( web != null )
        {
            web.loadUrl("javascript:resumeMedia()");
        }
    }

    /**
     * Verify function exists.
     *
     * @param web  the web
     * @param name the name
     */
    @JavascriptInterface
    public static void verifyFunctionExists(WebView web, String name)
    {
        // The name is inserted into the script unquoted, so it must be a plain JavaScript
        // identifier or expression; the page answers through the object JsIf.JSIF with a
        // name/exists result, and only when the check throws does it report exists false.
        String result = "try{\t"
                + "if("
                + name
                + " && "
                + "typeof("
                + name
                + ")"
                + "=="
                + "'function'){ "
                + " if(window."
                + JsIf.JSIF
                + " != null){ "
                + "  var result = \"{'name':'"
                + name
                + "','exists':true}\";"
                + "   window."
                + JsIf.JSIF
                + ".onFunctionExists(result);"
                + "  } "
                + "}}catch(e){"
                + " if(window."
                + JsIf.JSIF
                + " != null){"
                + " "
                + " var result = \"{'name':'"
                + name
                + "','exists':false}\";"
                + "  window."
                + JsIf.JSIF
                + ".onFunctionExists(result);"
                + " }}";

        if ( web != null )
        {
            web.loadUrl("javascript:" + result);
        }
    }

    /**
     * Gets the cur animate index.
     *
     * @param web  the web
     * @param page the page
     */
    @JavascriptInterface
    public static void getCurAnimateIndex(WebView web, int page)
    {
        // The script reads page globals anima, acc, gc, gt, gp and gslength and reports page,
        // length, animation index and current page through onAniIndex. When the page has
        // animation, len is raised by one if it is above 1, or if it is exactly 1 and a next or
        // previous step exists.
        String script = "var curAni = anima['s' + " + page + "];"
                + "var len = acc.g.length;"
                + "var result = \"{'page':\"+ " + page + " +\",'len':\";"
                + "if (curAni.c == 0){"
                + " if(window.JsIf != null){ "
                + " result += len + \",'ani':0, 'gc': \" +gc+'}';"
                + " }}"
                + "else{ if(window.JsIf != null){ "
                + " var index = curAni.g;"
                + "  var hasNext = (acc.g[anima['s' + gc].g] >= gt)||gp == 1;"
                + "  var hasPrev = gt - anima['s' + gc].t.i > gslength[gc - 1];"
                + "  if(len == 1 && (hasNext||hasPrev))"
                + "{"
                + "   len++;"
                + "  }else if(len > 1)"
                + "{"
                + "   len++;;"
                + "  }"

                + "  result += len + \",'ani':\" + index + \",'gc': \" +gc+'}';"
                + " }}"
                + "window.JsIf.onAniIndex(result);";

        if ( web != null )
        {
            web.loadUrl("javascript:" + script);
        }
    }

    /**
     * Mute media.
     *
     * @param web the web
     */
    @JavascriptInterface
    public static void muteMedia(WebView web)
    {
        String script = "var tag_v = document.getElementsByTagName('video');"
                + "var tag_a = document.getElementsByTagName('audio');"
                + "for(var i = 0;i < tag_v.length;i++){"
                + " tag_v[i].muted = true;"
                + "}"
                + "for(var i = 0;i < tag_a.length;i++){"
                + " tag_a[i].muted = true;;"
                + "}";

        if ( web != null )
        {
            web.loadUrl("javascript:" + script);
        }
    }

    /**
     * Goto init set.
     *
     * @param web the web
     * @param obj the obj
     */
    @JavascriptInterface
    public static void gotoInitSet(WebView web, String obj)
    {
        // Only a JSON array or object is accepted; anything else stops before any script is built.
        String data = toJsonLiteral(obj);
        if ( data == null )
        {
            return;
        }
        // Every 20 ms one queued step runs, but only while gx is not 1, so the steps replay in
        // order once the page allows it; the timer clears itself after the last step.
        String script = "var obj_set = "
                + data
                + ";"
                + "var index = 0;"
                + "var initTimer = setInterval(function () { "
                + "try{ "
                + " if(gx != 1) {"
                + "   if(index < obj_set.length){ "
                + "   var sortid = obj_set[index].sortid;"
                + "    console.log('sortid:'+sortid);"
                + "    if(sortid == 'gotoslide'){"
                + "     Presentation.GotoSlide(obj_set[index].page);"
                + "    }else if(sortid == 'next'){"
                + "     nextSlide();"
                + "    }else if(sortid == 'prev'){"
                + "     prevSlide();"
                + "    }"
                + "    index++;" + "   }else{" + "    clearInterval(initTimer);"
                + "    console.log('clearInterval');" + "   }" + "  } "
                + "} catch(e){ " + " console.log('gotoInitSet:'+e); "
                + "}}, 20);";

        if ( web != null )
        {
            web.loadUrl("javascript:" + script);
        }
    }

    /**
     * Returns the text "null" for null input, the parsed array or object re-serialised as JSON, or
     * Java null for any other value or a parse error.
     */
    private static String toJsonLiteral(String obj)
    {
        if ( obj == null )
        {
            // The literal "null" makes gotoInitSet build a script where obj_set.length throws,
            // which the script's catch only logs, so the timer keeps running.
            return "null";
        }
        try
        {
            Object value = new JSONTokener(obj).nextValue();
            if ( value instanceof JSONArray || value instanceof JSONObject )
            {
                return value.toString();
            }
        } catch ( JSONException e )
        {
            e.printStackTrace();
        }
        return null;
    }

    public static void getCurrentPageIndex(WebView web)
    {
        String script = "window.JsIf.setCurrentPageIndex(gc)";

        if ( web != null )
        {
            web.loadUrl("javascript:" + script);
        }
    }

    /**
     * Reloads the image of the current page.
     * @param web
     */
    @JavascriptInterface
    public static void reLoadImg(WebView web)
    {
        // Reassigning the same src makes the browser fetch the image for the first element of a
        // PIC page again.
        String script = "var _this = document.getElementById('s' + nowPage + 's0');"
                + "if (_this.name == 'PIC') {"
                + " _this.firstElementChild.setAttribute('src', _this.firstElementChild.getAttribute('src'));"
                + "}";
        if ( web != null )
        {
            web.loadUrl("javascript:" + script);
        }
    }

    @JavascriptInterface
    public static void addFonts(WebView web)
    {
        if ( web != null )
        {
            // getUrl is used without a null check, so this must run after a page has loaded.
            String url = web.getUrl();
            String perpath = "../../../../ComFonts/";
            // Pages under /Recorded/ are one folder deeper, so the font path needs one more "../".
            if (url.indexOf("/Recorded/") > 0)
            {
                perpath = "../" + perpath;
            }
            String script = "var newscript = document.createElement(\"div\");"
                    + "newscript.setAttribute('id', 'infodiv');"
                    + "newscript.setAttribute('perpath',"
                    + "'" + perpath + "'" + ");"
                    + "document.body.appendChild(newscript);"
                    + "addFonts();";
            String model = Build.MODEL;
            if (Build.MODEL.indexOf("Lenovo") >= 0)
            {
                script += "changefontsize();";
            }
            web.loadUrl("javascript:" + script);
        }
    }

    public static void useHtmlReplaceJs(WebView web)
    {
        // initJS runs one second later, giving the page time to load its scripts first.
        String script = "setTimeout(function(){initJS();},1000);";
        if ( web != null )
        {
            web.loadUrl("javascript:" + script);
        }
    }

    @JavascriptInterface
    public static void GotoSlide(WebView web, int index)
    {
        if ( web == null )
            return;

        web.loadUrl("javascript:Presentation.GotoSlide("+index+")");
    }

}
