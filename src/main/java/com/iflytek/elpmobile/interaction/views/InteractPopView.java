/*
 * Inflates a menu of nine interaction buttons and turns each click into one type string passed to
 * an optional listener. Every constructor runs initViews, which inflates the layout into this
 * FrameLayout and registers this view as the click handler for each button. Before notifying the
 * listener, the jiangping button also tries to launch a separate app by package name.
 * enableGotoJiangping can grey out and disable that button.
 */
package com.iflytek.elpmobile.interaction.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.iflytek.elpmobile.framework.R;

public class InteractPopView extends FrameLayout implements View.OnClickListener {

    /**
     * Null until setInteractClickListener is called; until then every click is dropped except the
     * jiangping app launch.
     */
    private InteractClickListener mListener;

    public InteractPopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public InteractPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public InteractPopView(Context context) {
        super(context);
        initViews(context);
    }

    public void setInteractClickListener(InteractClickListener l) {
        mListener = l;
    }

    private void initViews(Context context) {
        // Inflating with this as the root attaches the layout's views as children, so the
        // findViewById calls below can find them.
        inflate(context, R.layout.hd_layout_interact_pop_view, this);
        findViewById(R.id.ask_tv).setOnClickListener(this);
        findViewById(R.id.vote_tv).setOnClickListener(this);
        findViewById(R.id.share_tv).setOnClickListener(this);
        findViewById(R.id.report_tv).setOnClickListener(this);
        findViewById(R.id.random_tv).setOnClickListener(this);
        findViewById(R.id.quick_tv).setOnClickListener(this);
        findViewById(R.id.talk_tv).setOnClickListener(this);
        findViewById(R.id.jiangping_tv).setOnClickListener(this);
        findViewById(R.id.good_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The clicked id is matched against each button in turn; an id not listed does nothing.
        if(v.getId() == R.id.ask_tv) {
            if(mListener != null){
                mListener.onInteractStart("question");
            }
        }else if(v.getId() == R.id.vote_tv) {
            if(mListener != null){
                mListener.onInteractStart("vote");
            }
        }else if(v.getId() == R.id.share_tv) {
            if(mListener != null){
                mListener.onInteractStart("share");
            }
        }else if(v.getId() == R.id.random_tv) {
            if(mListener != null){
                mListener.onInteractStart("random");
            }
        }else if(v.getId() == R.id.quick_tv) {
            if(mListener != null){
                mListener.onInteractStart("quick");
            }
        }else if(v.getId() == R.id.report_tv) {
            if(mListener != null){
                mListener.onInteractStart("report");
            }
        }else if(v.getId() == R.id.talk_tv) {
            if(mListener != null){
                mListener.onInteractStart("talk");
            }
        }else if(v.getId() == R.id.jiangping_tv) {
            // The launch is tried whether or not a listener is set, and its result is ignored. The
            // listener is therefore told "jiangping" even when the app did not start.
            InteractPopView.openApp(getContext(), "com.iflytek.appraisement");
            if(mListener != null){
                mListener.onInteractStart("jiangping");
            }
        }else if(v.getId() == R.id.good_tv) {
            if(mListener != null){
                mListener.onInteractStart("good");
            }
        }
    }

    /**
     * Returns true only when the launch intent was started. An empty or null package name returns
     * false without asking the PackageManager.
     */
    public static boolean openApp(Context context, String pkgName) {
        boolean rs = false;
        if (!TextUtils.isEmpty(pkgName)) {
            try {
                // getLaunchIntentForPackage gives null when the package has no launch activity.
                // Any exception from starting it is swallowed and reported as false.
                Intent i = context.getPackageManager()
                        .getLaunchIntentForPackage(pkgName);
                context.startActivity(i);
                rs = true;
            } catch (Exception e) {
                // app not installed or not launchable
            }
        }
        return rs;
    }

    /**
     * Receives one of the strings question, vote, share, random, quick, report, talk, jiangping or
     * good.
     */
    public interface InteractClickListener {
        void onInteractStart(String type);
    }

    /**
     * A disabled view does not deliver clicks to onClick, and alpha 0.2 greys the button out; true
     * restores it to alpha 1.0.
     */
    public void enableGotoJiangping(boolean b) {
        View btnJiangpin = findViewById(R.id.jiangping_tv);
        btnJiangpin.setEnabled(b);
        btnJiangpin.setAlpha(b ? 1.0f : 0.2f);
    }
}
