package com.iflytek.studentclasswork.command;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.studentclasswork.command.ICommand.CmdType;
import com.iflytek.studentclasswork.model.CmdInfo;
import com.iflytek.studentclasswork.model.SortIdType;
import com.iflytek.studentclasswork.utils.L;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 命令行分发者，单例
 */
public class CommandDispatcher {

    protected static final int WAIT_EXE_NEXTCMD = 0;  // 执行下一个命令的消息
    /**
     * Delay in milliseconds between dispatch ticks, so each queue releases at most one command
     * every 500 ms.
     */
    protected static final int WAIT_EXE_INTERVAL = 500;  // 每次分发间隔0.5s（执行下一个命令）

	private static CommandDispatcher mInstance;
    private Context mContext; // 上下文
    /**
     * Starts paused, so ordinary commands wait in the queue until resume() is called; screen-share
     * commands are not gated by this flag.
     */
    private boolean isPauseDispatchCmd = true;

    private CommandQueue mCmdQueue = new CommandQueue();             // 命令队列
    private CommandQueue mCastCmdQueue = new CommandQueue();         // 屏幕推送的命令队列

    private CommandDispatcher() {
    	// Starts the dispatch loop on the main looper as soon as the singleton is created; every
    	// tick then schedules the next one.
    	handler.sendEmptyMessageDelayed(WAIT_EXE_NEXTCMD, WAIT_EXE_INTERVAL);
	}

    /**
     * 置入命令到CmdQueue中，再由主线程循环依次执行，不会被Websocket阻塞进程
     * @param cmdJson 收到的一条命令的JSON数据
     * @param cxt Context
     */
    public void putCommand(JSONObject cmdJson, Context cxt) {
        // The last context passed in is kept and used for every later dispatched command,
        // including ones queued earlier.
        mContext = cxt;
        // Input that is null or has no sortid is ignored without a log.
        if (cmdJson != null && !TextUtils.isEmpty(cmdJson.optString("sortid"))) {
            CmdType cmdType = parseType(cmdJson.optString("sortid"));
            String qtype = cmdJson.optString("qtype");
            // 类型为empty的命令将被抛弃，不进入队列
            if (CmdType.empty != cmdType) {
                // 推屏幕的命令,放入另外的队列
                if (qtype.equals("stuopenscreenshare") || qtype.equals("stuclosescreenshare")) {
                    // Enqueueing replaces any pending command of the same type, so only the newest
                    // command of a type survives.
                    mCastCmdQueue.enqueueCommand(cmdType, cmdJson);
                } else {
                    mCmdQueue.enqueueCommand(cmdType, cmdJson);
                }

                L.i("command", "enqueueCommand type : %s, json : %s", cmdType.name(), cmdJson);
            } else {
                L.w("command", "parse cmd type none: ");
            }
        }
    }

    /**
     * Both question sortids map to question and control maps to control; every other sortid maps
     * to empty and is dropped by putCommand.
     */
    private CmdType parseType(String sortid) {
        SortIdType sorttype = SortIdType.parse(sortid);
        CmdType cmdType = CmdType.empty;
        if (sorttype == SortIdType.ra_savequestion || sorttype == SortIdType.ra_savework) {
            cmdType = CmdType.question;
        } else if (sorttype == SortIdType.control) {
            cmdType = CmdType.control;
        }
        return cmdType;
    }
    
    /**
     * Runs once per tick on the main thread, taking at most one command from each queue, with the
     * ordinary queue first.
     */
    protected void dispatchCommand() {
        if (!mCmdQueue.isEmpty() && !isPauseDispatchCmd) {
            CmdInfo command = mCmdQueue.pollCommand();
            ICommand icommand = CommandFactory.newCommand(command.mType, mContext, command.mJson);
            icommand.execute();

            L.i("command", "dispatch execute %s type cmd, json: %s", icommand.getCmdType(), command.mJson);
        }
        if (!mCastCmdQueue.isEmpty()) {
            CmdInfo command = mCastCmdQueue.pollCommand();
            ICommand icommand = CommandFactory.newCommand(command.mType, mContext, command.mJson);
            icommand.execute();

            L.i("command", "dispatch execute %s type cmd, json: %s", icommand.getCmdType(), command.mJson);
        }

        //  循环继续
        handler.sendEmptyMessageDelayed(WAIT_EXE_NEXTCMD, WAIT_EXE_INTERVAL);
    }

    /**
     * 暂停命令分发
     */
    public void pause() {
        L.i("command", "pauseDispatchCmd");
        isPauseDispatchCmd = true;
    }

    public void resume() {
        L.i("command", "resumeDispatchCmd");
        isPauseDispatchCmd = false;

        // Removing the pending tick first keeps two loops from running at once, which would double
        // the dispatch rate.
        handler.removeMessages(WAIT_EXE_NEXTCMD);
        handler.sendEmptyMessageDelayed(WAIT_EXE_NEXTCMD, WAIT_EXE_INTERVAL);
    }

    public void clearAll() {
        if (mCmdQueue != null) {
            mCmdQueue.clear();
        }

        if (mCastCmdQueue != null) {
            mCastCmdQueue.clear();
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WAIT_EXE_NEXTCMD:
                    dispatchCommand();
                    break;
            }

        }
    };

    /**
     * Holds at most one pending command per CmdType; a newer command of a type removes the older
     * one before it is appended.
     */
    private static class CommandQueue {

        private List<CmdInfo> mCmdQueue = new LinkedList<CmdInfo>(); // 待执行命令队列

        public CommandQueue() {
        }

        public void enqueueCommand(CmdType type, JSONObject json) {
            // 移除队列中同类型的旧命令
            int idx;
            // The loop repeats until no entry of this type is left, which is why there is never
            // more than one per type.
            while ((idx = indexOfByType(type)) >= 0) {
                mCmdQueue.remove(idx);
            }

            // 加入队列
            mCmdQueue.add(new CmdInfo(type, json));
        }

        public CmdInfo pollCommand() {
            if (mCmdQueue == null || mCmdQueue.size() == 0) {
                return null;
            }
            // Commands leave from the head, so different types still run in the order they
            // arrived.
            return mCmdQueue.remove(0);
        }

        private int indexOfByType(CmdType type) {
            for (int i = 0; i < mCmdQueue.size(); i++) {
                // 如果找到同类型命令
                if (mCmdQueue.get(i).mType == type) {
                    return i;
                }
            }
            return -1;
        }

        public boolean isEmpty() {
            return mCmdQueue == null || mCmdQueue.size() == 0;
        }

        public void clear() {
            if (mCmdQueue != null) {
                mCmdQueue.clear();
            }
        }

        public int size() {
            return mCmdQueue == null ? 0 : mCmdQueue.size();
        }
    }

    private static class CommandFactory {

        /**
         * 解析并创建命令实例
         *
         * @param type         命令类型
         * @param cxt          当前应用上下文
         * @param questionJson 问题的JSON消息体
         */
        public static ICommand newCommand(CmdType type, Context cxt, JSONObject questionJson) {
            // Any type other than control or question gets an EmptyCommand, which only logs.
            return
                    CmdType.control == type ? new ControlCommand(cxt, questionJson) :
                   (CmdType.question == type ? new QuestionCommand(cxt, questionJson) : new EmptyCommand());
        }

    }

    /**
     * Lazy singleton; synchronized so that concurrent first calls create only one dispatcher and
     * therefore only one loop.
     */
    public static synchronized CommandDispatcher instance() {
        if (mInstance == null) {
        	mInstance = new CommandDispatcher();
        }
        return mInstance;
    }

}
