package com.iflytek.studentclasswork.command;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.iflytek.elpmobile.utils.ManageLog;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.ToastUtil;
import com.iflytek.online.net.WebsocketControl;
import com.iflytek.studentclasswork.R;
import com.iflytek.studentclasswork.TalkMsgManager;
import com.iflytek.studentclasswork.events.SwitchTabEvent;
import com.iflytek.studentclasswork.model.QuestionCmdInfo;
import com.iflytek.studentclasswork.model.QuestionType;
import com.iflytek.studentclasswork.model.QuestionViewInfo;
import com.iflytek.studentclasswork.model.SortIdType;
import com.iflytek.studentclasswork.model.WorkType;
import com.iflytek.studentclasswork.phone.lock.PhoneLockManager;
import com.iflytek.studentclasswork.utils.L;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答型命令执行者
 *
 */
public class QuestionCommand extends AbsCommand {

    public QuestionCommand(Context cxt, JSONObject questionJson) {
        super(cxt, questionJson, CmdType.question);
    }

    @Override
    public void execute() {
        if (mCommandJson != null) {
            QuestionCmdInfo qInfo = parseQuestionCmdJson(mCommandJson);
            if (qInfo == null) {
                L.e("command", "paser question cmd info error");

            }else if(qInfo.wtype != WorkType.share && qInfo.wtype != WorkType.talkend && ( null == qInfo.questions ||  qInfo.questions.size() == 0)) {
            	L.e("check questions", "not support question type");
            	ToastUtil.showLong(mContext, "不支持的题目类型");
            } else if (qInfo.wtype == WorkType.talkend) {
            	//此处不区分消息类型，直接结束讨论
            	ManageLog.Action("talkend-->老师结束了讨论！");
            	
            	TalkMsgManager.instance().endTalk();
            	
            } else {
            	Bundle data = new Bundle();
            	data.putSerializable("question_cmd_info", qInfo);
            	// The answer panel is opened 200 ms later through a Handler on the current
            	// thread's looper, which is the main looper when this runs from the dispatcher.
            	int time = 200;
            	//延迟切换到作答面板
            	new Handler().postDelayed(new Runnable() {
            		@Override
            		public void run() {
            			EventBus.getDefault().post(new SwitchTabEvent(R.layout.fragment_answer_panel, data));
            		};
            	}, time);
            	
            	//结束黑屏锁定
            	if(qInfo.wtype == WorkType.rand) {
            		PhoneLockManager.postEndBlacklockActivity(mContext);
            	}
            }
        }
    }

    /**
     * Returns null for a null input or a sortid that is neither question kind, and also when
     * building the question fails, as for a missing or unknown "type".
     */
    public static QuestionCmdInfo parseQuestionCmdJson(JSONObject cmdJson) {
        QuestionCmdInfo qInfo = null;
        if (cmdJson != null) {
            SortIdType stype = SortIdType.parse(cmdJson.optString("sortid"));
            try {
                if (SortIdType.ra_savequestion.equals(stype)) {
                    qInfo = parseOldCmd(cmdJson);
                } else if (SortIdType.ra_savework.equals(stype)) {
                    qInfo = paserDraftCmd(cmdJson);
                }
            } catch (JSONException | IllegalArgumentException e) {
                L.e("command", "parse old cmd error: " + e);
            }
        }
        return qInfo;
    }

    /**
     * 解决发布老题
     *
     * @param cmdJson 老题命令JSON
     * @return 解析得到的 QuestionCmdInfo
     * @throws org.json.JSONException
     */
    private static QuestionCmdInfo parseOldCmd(JSONObject cmdJson) throws JSONException {
        QuestionCmdInfo qInfo = new QuestionCmdInfo();
        qInfo.sortid = SortIdType.ra_savequestion;
        qInfo.senderid = cmdJson.optString("senderid");
        qInfo.userid = cmdJson.optString("userid");
        qInfo.sendername = cmdJson.optString("username");

        qInfo.workid = cmdJson.optString("qid");

        // valueOf throws on a missing or unknown "type"; parseQuestionCmdJson catches that too,
        // so the command is dropped.
        qInfo.type = WebsocketControl.COMMAND_TYPE.valueOf(cmdJson.optString("type")); // 命令类型
        qInfo.datecreated = cmdJson.optLong("datecreated");
        qInfo.version = cmdJson.optString("version");

        /**
         * 此处与现有的问题结构兼容
         */
        String qtype = cmdJson.optString("qtype");
        String answer = cmdJson.optString("answer");
        // Old-style commands carry a single answer; it is wrapped as one question with score 2 and
        // order 1 so that both formats share a structure.
        JSONArray questionsJsonArray = converQuestionJson(qInfo.workid, answer, QuestionType.parse(qtype));
        // For example, workid "q7" gives "[q7_ori.jpg]". The bracketed text is parsed as a JSON
        // array; an id with characters that JSON does not allow unquoted throws JSONException, and
        // the whole command is then dropped.
        JSONArray picsJsonArray = new JSONArray(String.format("[%s_ori.jpg]", qInfo.workid));

        qInfo.questions = parseQuestions(questionsJsonArray);
        qInfo.picUrls = parsePicUrls(picsJsonArray);

        qInfo.bankid = cmdJson.optString("bankid", "-1");
        qInfo.bankname = cmdJson.optString("bankname", "");
        return qInfo;
    }

    private static JSONArray converQuestionJson(String workid, String answer, QuestionType qtype) throws JSONException {
        JSONObject questionJson = new JSONObject();
        questionJson.put("qid", workid);
        questionJson.put("answer", answer);
        questionJson.put("score", 2);
        questionJson.put("qtype", qtype.toString());
        questionJson.put("order", 1);
        questionJson.put("other_info", "");
        if (QuestionType.choice.equals(qtype)) {
        	// Choice questions get 5 options, the same default that parseQuestions uses.
        	questionJson.put("optionscount", 5);
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(0, questionJson);
        return jsonArray;
    }

    /**
     * 解析问题命令JSON，构造 QuestionCmdInfo 对象
     *
     * @param cmdJson 问题命令JSON
     * @return 解析得到的 QuestionCmdInfo
     */
    private static QuestionCmdInfo paserDraftCmd(JSONObject cmdJson) {
        QuestionCmdInfo qInfo = new QuestionCmdInfo();
        qInfo.sortid = SortIdType.ra_savework;
        qInfo.senderid = cmdJson.optString("senderid");
        qInfo.userid = cmdJson.optString("userid");
        qInfo.sendername = cmdJson.optString("username");

        qInfo.workid = cmdJson.optString("workid");
        qInfo.wtype = WorkType.parse(cmdJson.optString("wtype"));
        qInfo.version = cmdJson.optString("version");

        qInfo.questions = parseQuestions(cmdJson.optJSONArray("questions"));
        qInfo.picUrls = parsePicUrls(cmdJson.optJSONArray("pic_url"));
        qInfo.datecreated = cmdJson.optLong("datecreated");

        qInfo.type = WebsocketControl.COMMAND_TYPE.valueOf(cmdJson.optString("type")); // 命令类型

        qInfo.bankid = cmdJson.optString("bankid", "-1");
        qInfo.bankname = cmdJson.optString("bankname", "");

        // The fields default to 0 groups and anonymity "no" when they are absent.
        qInfo.groupnum = cmdJson.optInt("groupnum");

        qInfo.anonymity = cmdJson.optString("anonymity", "no"); //默认为实名
        return qInfo;
    }

    /**
     * Questions that are not objects are skipped one at a time, so the list may be shorter than
     * the array, and it is empty for null input.
     */
    private static List<QuestionViewInfo> parseQuestions(JSONArray questionsJsonArray) {
        List<QuestionViewInfo> qstList = new ArrayList<QuestionViewInfo>();
        if (questionsJsonArray != null) {
            for (int i = 0; i < questionsJsonArray.length(); i++) {
                try {
                    JSONObject questionInfoJson = questionsJsonArray.getJSONObject(i);
                    QuestionViewInfo questionViewInfo = new QuestionViewInfo();
                    questionViewInfo.order = questionInfoJson.optInt("order");
                    questionViewInfo.qid = questionInfoJson.optString("qid");
                    questionViewInfo.correctResult = questionInfoJson.optString("answer");
                    questionViewInfo.qtype = QuestionType.parse(questionInfoJson.optString("qtype"));
                    // An absent or empty stype defaults to "normal".
                    questionViewInfo.stype = (questionInfoJson.has("stype") && !StringUtils.isEmpty(questionInfoJson.getString("stype")))
                            ? questionInfoJson.getString("stype") : "normal";
                    questionViewInfo.optionscount = questionInfoJson.optInt("optionscount", 5);
                    qstList.add(questionViewInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return qstList;
    }

    private static List<String> parsePicUrls(JSONArray picsJsonArray) {
        List<String> pics = new ArrayList<String>();
        if (picsJsonArray == null) {
            return pics;
        }
        for (int i = 0; i < picsJsonArray.length(); i++) {
            // optString gives "" for a null entry, so the list keeps the array's length.
            pics.add(picsJsonArray.optString(i));
        }
        return pics;
    }
}
