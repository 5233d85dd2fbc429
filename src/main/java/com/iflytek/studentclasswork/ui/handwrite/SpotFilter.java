package com.iflytek.studentclasswork.ui.handwrite;

import java.util.LinkedList;

/**
 * 笔迹平滑: 保存最近的若干采样点, 按衰减权重求加权平均后交给Plotter绘制
 */
public class SpotFilter {

    public interface Plotter {
        void plot(Spot s);
    }

    /**
     * The newest spot is kept first and the oldest last, so index 0 in remove() is the newest.
     */
    private final LinkedList<Spot> mSpots = new LinkedList<Spot>();
    private final int mWindowLen;
    private final float mPosDecay;
    private final float mPressureDecay;
    private final Plotter mPlotter;
    private final Spot mFiltered = new Spot();

    /**
     * windowLen must be at least 1; otherwise add() leaves the list empty and filter() throws.
     */
    public SpotFilter(int windowLen, float posDecay, float pressureDecay, Plotter plotter) {
        mWindowLen = windowLen;
        mPosDecay = posDecay;
        mPressureDecay = pressureDecay;
        mPlotter = plotter;
    }

    /**
     * 加入一个采样点(复制保存, 调用方可复用传入的对象)并绘制平滑后的点
     */
    public void add(Spot s) {
        mSpots.addFirst(new Spot(s));
        if (mSpots.size() > mWindowLen) {
            mSpots.removeLast();
        }
        filter();
        // The same mFiltered object is passed on every call, so a plotter that keeps a spot must
        // copy it.
        mPlotter.plot(mFiltered);
    }

    public void remove(int i) {
        if (i >= 0 && i < mSpots.size()) {
            mSpots.remove(i);
        }
    }

    /**
     * 笔画结束: 依次去掉最早的点并绘制, 让笔迹收尾到最后的采样点, 然后清空
     */
    public void finish() {
        // Each pass drops the oldest spot and plots again, so the stroke converges onto the last
        // real sample. An empty list skips the loop.
        while (mSpots.size() > 1) {
            mSpots.removeLast();
            filter();
            mPlotter.plot(mFiltered);
        }
        mSpots.clear();
    }

    /**
     * 最新的点权重为1, 越早的点权重按衰减系数递减
     */
    private void filter() {
        float x = 0, y = 0, size = 0, pressure = 0;
        // With decay 0.5 and three spots, the weights are 1, 0.5 and 0.25 (sum 1.75), newest
        // first.
        float posWeight = 1, pressureWeight = 1;
        float posSum = 0, pressureSum = 0;
        for (Spot s : mSpots) {
            x += s.x * posWeight;
            y += s.y * posWeight;
            size += s.size * posWeight;
            posSum += posWeight;
            pressure += s.pressure * pressureWeight;
            pressureSum += pressureWeight;
            posWeight *= mPosDecay;
            pressureWeight *= mPressureDecay;
        }
        // Time and tool come from the newest spot unaveraged. Requires a non-empty list: getFirst
        // throws otherwise.
        Spot newest = mSpots.getFirst();
        mFiltered.update(x / posSum, y / posSum, size / posSum, pressure / pressureSum, newest.time, newest.tool);
    }
}
