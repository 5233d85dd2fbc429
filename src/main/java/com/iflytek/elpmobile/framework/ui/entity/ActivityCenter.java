/*
 * Keeps the app-wide list of live BaseActivity instances in the inherited BaseArray and turns each
 * activity lifecycle step into a numbered event. Each event goes first to the shells registered
 * with AppModule and then to the handlers subscribed on that activity itself, so BaseActivity must
 * call the matching method from its own create, resume, pause and destroy hooks. The same list is
 * searched for view groups held by shells and for targeted messages. Static helpers inflate
 * layouts and set text, images and click listeners on child views, catching and logging inflation
 * errors and returning null instead.
 */
package com.iflytek.elpmobile.framework.ui.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.framework.ui.interfaces.IBaseViewGroup;
import com.iflytek.elpmobile.utils.BaseArray;

import java.util.HashSet;

public class ActivityCenter extends BaseArray {
    /**
     * Event codes carried in the what argument of each lifecycle broadcast.
     */
    public static final int ON_ACTIVITY_CREATE = 1;
    public static final int ON_ACTIVITY_DESTROY = 2;
    public static final int ON_ACTIVITY_RESUME = 3;
    public static final int ON_ACTIVITY_PAUSE = 4;

    /**
     * Created eagerly when the class loads, so instance() needs no null check or locking.
     */
    private static ActivityCenter sContextCenter = new ActivityCenter();

    public static ActivityCenter instance() {
        return sContextCenter;
    }

    public void RegisterActivity(BaseActivity activity) {
        // Inserts at position mHandlerCount, the current count of entries.
        addInArray(activity, mHandlerCount);

        AppModule.instace().broadcast(activity, ON_ACTIVITY_CREATE, null);
        activity.broadcast(activity, ON_ACTIVITY_CREATE, null);
    }

    public void UnRegisterActivity(BaseActivity activity) {
        // A lookup miss (activity never registered or already removed) makes the call a no-op, so
        // a second call for the same activity sends no second destroy event.
        int index = indexOfChild(activity);
        if (index >= 0) {
            removeFromArray(index);
            AppModule.instace().broadcast(activity, ON_ACTIVITY_DESTROY, null);
            activity.broadcast(activity, ON_ACTIVITY_DESTROY, null);
        }
    }

    public IBaseViewGroup getViewGroup(String clsName, int id) {
        IBaseViewGroup group;
        // Only entries that are BaseShell are asked, and the first non-null group wins; if two
        // shells hold a group for the same class name and id, the one earlier in the list is
        // returned.
        for (int i = 0; i < getCount(); ++i) {
            if (mHandlers[i] instanceof BaseShell) {
                group = ((BaseShell) mHandlers[i]).GetViewGroup(clsName, id);
                if (group != null)
                    return group;
            }
        }
        return null;
    }

    public void resume(BaseActivity activity) {
        AppModule.instace().broadcast(activity, ON_ACTIVITY_RESUME, null);
        activity.broadcast(activity, ON_ACTIVITY_RESUME, null);
    }

    public void pause(BaseActivity activity) {
        AppModule.instace().broadcast(activity, ON_ACTIVITY_PAUSE, null);
        activity.broadcast(activity, ON_ACTIVITY_PAUSE, null);
    }

    public boolean sendMessage(final Context context, int what, Object para) {
        // Returns false without delivering when the context is not in the list; the event goes
        // only to that activity's own handlers, not to AppModule's shells.
        int index = indexOfChild(context);
        if (index > -1) {
            ((BaseActivity) mHandlers[index]).broadcast(context, what, para);
            return true;
        }
        return false;
    }

    //将布局加载到v中，返回新添加的子View
    public static View addView(ViewGroup v, int ctrl_id) {
        View nv = null;
        try {
            // Snapshot of the children present before inflating: View.inflate with a root attaches
            // the layout and returns the root, not the new view, so the new child has to be found
            // by difference. Example: v holds A and B, inflating adds C, the second loop skips A
            // and B and returns C.
            HashSet<View> hs = new HashSet<View>();
            for (int i = 0; i < v.getChildCount(); i++) {
                View viewChild = v.getChildAt(i);
                hs.add(viewChild);
            }
            View.inflate(v.getContext(), ctrl_id, v);
            for (int i = 0; i < v.getChildCount(); i++) {
                View viewChild = v.getChildAt(i);
                if (hs.contains(viewChild))
                    continue;
                // Only the first new child is returned, so a layout adding several children at
                // once yields just the first of them.
                nv = viewChild;
                break;
            }
        } catch (Exception e) {
            Log.d("SenceCenter", e.toString());
            e.printStackTrace();
        }
        return nv;
    }

    //加载View
    public static View getView(Context context, int ctrl_id) {
        View nv = null;
        try {
            nv = View.inflate(context, ctrl_id, null);
        } catch (Exception e) {
            Log.d("SenceCenter", e.toString());
            e.printStackTrace();
        }

        return nv;
    }

    public static View getView(Context context, int ctrl_id, ViewGroup root) {
        View nv = null;
        try {
            // With a non-null root the layout is attached to root and the returned view is root
            // itself, not the inflated layout.
            nv = View.inflate(context, ctrl_id, root);
        } catch (Exception e) {
            Log.d("SenceCenter", e.toString());
            e.printStackTrace();
        }

        return nv;
    }

    public static ViewGroup getViewGroup(Context context, int ctrl_id) {
        View v = null;

        try {
            v = View.inflate(context, ctrl_id, null);
        } catch (Exception e) {
            Log.d("SenceCenter", e.toString());
            e.printStackTrace();
        }

        // A layout whose root is not a ViewGroup, or one that failed to inflate, gives null.
        if (v != null && v instanceof ViewGroup) {
            v = (ViewGroup) v;
        } else {
            v = null;
        }
        return (ViewGroup) v;
    }

    //判断两个View是否是同一个
    public static boolean isSameView(View v1, View v2) {
        if (v1 == null || v2 == null)
            return false;

        if (v1 == v2)
            return true;

        // Views with id 0 are never matched by id, only by identity.
        if (v1.getId() != 0 && v1.getId() == v2.getId())
            return true;

        return false;
    }

    //给View设置Text
    public static void setViewText(View v, int id, String text) {
        if (v == null)
            return;

        View child = v.findViewById(id);
        // A missing child is null, matches neither branch and is ignored.
        if (child instanceof TextView) {
            TextView textView = (TextView) child;
            textView.setText(text);
        } else if (child instanceof Button) {
            ((Button) child).setText(text);
        }
    }

    //给View设置ImageView
    public static void setImageView(View v, int id, Bitmap bm) {
        if (v == null)
            return;

        View child = v.findViewById(id);
        if (child instanceof ImageView)
            ((ImageView) child).setImageBitmap(bm);
    }

    //设置View的事件
    public static View setOnClickListener(View v, int id, View.OnClickListener l) {
        if (v == null)
            return null;

        View child = v.findViewById(id);
        // Returning the child lets the caller tell a missing id (null) from a listener that was
        // set.
        if (child != null)
            child.setOnClickListener(l);
        return child;
    }
}
