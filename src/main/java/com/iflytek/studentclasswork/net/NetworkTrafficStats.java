/*
 * Measures this app's own network throughput by sampling its cumulative received and sent byte
 * counts every 2000 ms on the supplied Handler. The constructor schedules the first sample and
 * run() reschedules itself. updateSpeed turns the difference from the previous sample into speeds,
 * which the getters return rounded to two decimals.
 */
package com.iflytek.studentclasswork.net;

import android.net.TrafficStats;
import android.os.Handler;

public class NetworkTrafficStats implements Runnable {

    private long currTime;
    private long lastRxTotal = 0L;
    private long lastTxTotal = 0L;
    private long lastTime = 0L;
    private float rxSpeed;
    private float txSpeed;

    private Handler nHandler;

    public NetworkTrafficStats(Handler handler){
        nHandler = handler;
        nHandler.postDelayed(this,2000);
    }

    @Override
    public void run() {
        updateSpeed();
        nHandler.postDelayed(this,2000);
    }

    protected void updateSpeed(){
        currTime = System.currentTimeMillis();

        long currRxTotal = getTotalRxBytes();
        long currTxTotal = getTotalTxBytes();

        // The first sample starts from lastTime 0 and totals of 0, so it divides the whole byte
        // total by the current epoch time.
        float timeSlice = currTime - lastTime;
        float rxSlice = currRxTotal - lastRxTotal;
        float txSlice = currTxTotal - lastTxTotal;

        // rxSlice/timeSlice 得出 bytes/ms, 再乘以 1.024
        rxSpeed = (rxSlice/timeSlice)*1.024f;
        // Example: 2048 bytes over 2000 ms is 1.024 bytes/ms, times 1.024 gives 1.048576.
        txSpeed = (txSlice/timeSlice)*1.024f;

        lastTime = currTime;
        lastRxTotal = currRxTotal;
        lastTxTotal = currTxTotal;
    }

    private long getTotalTxBytes(){
        return TrafficStats.getUidTxBytes(android.os.Process.myUid());
    }

    private long getTotalRxBytes(){
        return TrafficStats.getUidRxBytes(android.os.Process.myUid());
    }

    public float getNetworkRxSpeed(){
        //格式化小数
        return Math.round(rxSpeed * 100f) / 100f;
    }

    public float getNetworkTxSpeed(){
        //格式化小数
        return Math.round(txSpeed * 100f) / 100f;
    }
}
