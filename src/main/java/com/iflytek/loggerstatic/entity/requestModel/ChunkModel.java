/*
 * Plain holder for one chunk: its chunk number, the context id it belongs to and its length, each
 * with a getter and setter and no checks on the values.
 */
package com.iflytek.loggerstatic.entity.requestModel;

public class ChunkModel {
    private int chunkNo;
    private String contextId;
    private int length;

    public int getChunkNo() {
        return chunkNo;
    }

    public void setChunkNo(int chunkNo) {
        this.chunkNo = chunkNo;
    }

    public String getContextId() {
        return contextId;
    }

    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
