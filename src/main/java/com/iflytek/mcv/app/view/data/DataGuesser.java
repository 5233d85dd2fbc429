/*
 * Filters incoming layout samples so UI code only sees sizes that fit the guesser's orientation.
 * put writes that orientation onto each UIModel and drops empty or wrongly oriented samples. For
 * an accepted sample it stores a fresh clone, with its count raised to one, as both the last and
 * the best result; getLast and getBest read those two fields, and clear sets them back to null. A
 * rejected sample leaves the earlier results in place.
 */
package com.iflytek.mcv.app.view.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据当前数据猜测正确数据的类，避免不正确数据导致UI相关程序出现错误
 * 唯一使用put方法获取数据：(如果满足条件)复制该数据并将计数加1后作为当前结果；否则，忽略该数据
 * 两种调用方式：
 *   第一种：将clear()、put()和getBest()一起使用，调用put用于猜测，并将最大可信度猜测结果返回给
 *           用户
 *   第二种：调用put用于猜测，调用getLast获取当前最大可信赖的猜测结果
 */
public class DataGuesser {
    /**
     * Contract for a guessable sample: count is its confidence tally, clone must return a separate
     * copy for put to store, and isEmpty and isGood decide whether put accepts it.
     */
    public static abstract class IDataBase {
        public long count = 0;
        public abstract IDataBase clone();
        public abstract boolean equal(IDataBase data);
        public abstract boolean isEmpty();
        public abstract boolean isGood();
    }

    public static class UIModel extends IDataBase {
        public int width = 0;
        public int height = 0;
        public boolean isHorizontal = false;

        public UIModel(int width, int height){
            this.width = width;
            this.height = height;
        }

        public boolean isEmpty() {
            return width == 0 || height == 0 ? true : false;
        }

        public boolean equal(IDataBase data){
            return (data instanceof UIModel && ((UIModel)data).height == this.height && ((UIModel)data).width == this.width) ? true : false;
        }
        public boolean isGood(){
            // Example: a horizontal model with width 1920 and height 1080 passes, while an 800 by
            // 800 square fails in either orientation.
            return (isHorizontal && height < width) || (!isHorizontal && height > width) ? true : false;

        }
        /**
         * count is not copied, so a clone starts at zero and put raises it to one.
         */
        public IDataBase clone(){
            UIModel info = new UIModel(width, height);
            info.isHorizontal = this.isHorizontal;
            return info;
        }
    }

    private boolean mIsHorizontal = false;
    private IDataBase mBestInfo = null;
    private IDataBase mLastInfo = null;
    private List<IDataBase> mList = new ArrayList<IDataBase>(4);

    public DataGuesser(){
        this(true);
    }

    public DataGuesser(boolean isHorizontal){
        mIsHorizontal = isHorizontal;
    }

    public boolean isHorizontal(){
        return mIsHorizontal;
    }

    public IDataBase getLast(){
        return mLastInfo;
    }

    public IDataBase getBest(){
        return mBestInfo;
    }

    public void clear(){
        mBestInfo = null;
        mLastInfo = null;
        mList.clear();
    }

    public void put(IDataBase info){
        // The sample's own isHorizontal is overwritten, so a UIModel's isGood judges against the
        // guesser's orientation. info must not be null, since isEmpty is called on it next.
        if (info instanceof UIModel){
            ((UIModel)info).isHorizontal = mIsHorizontal;
        }
        if (!info.isEmpty() && info.isGood()) {
            IDataBase bestInfo = null;
            mList.clear();
            // 列表已清空，使用当前info替代
            NewInfo:
            {
                IDataBase newInfo = info.clone();
                newInfo.count++;
                mList.add(newInfo);
                // 尚无最匹配项时，使用新添加项
                if (bestInfo == null){
                    bestInfo = newInfo;
                }
                // 将新添加项设置为最近一次结果
                mLastInfo = newInfo;
            }
            mBestInfo = bestInfo;
        }
    }
}
