/*
 * Contract for submitting an answer JSON with items of type T, with progress tracked as UNSUBMIT,
 * SUBMITING and SUBMIT_COMPLETE and success reported through OnSubmitSuccess.
 */
package com.iflytek.studentclasswork.ui.fragments;

import java.util.List;

import org.json.JSONObject;

public interface IAnswerSubmit<T> {
    public static enum SubmitState {
        UNSUBMIT,
        SUBMITING,
        SUBMIT_COMPLETE;
    }

    void execue(JSONObject object,List<T> infos,OnSubmitSuccess listener);

    boolean isSubmitComplete();

    SubmitState getSubmitState();
    void resetSubmitState();
    void cancel();

    public interface OnSubmitSuccess{
        void onSuccess();
    }
}
