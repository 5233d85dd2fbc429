/*
 * Turns desktop-sharing packets into an ARGB bitmap that is kept up to date across frames.
 * DesktopImage.asyncDecode joins numbered packets into one buffer and queues it on the decoder
 * thread. syncDecode later pops the buffer and decode_i parses it with a new MediaFrameHelper: a
 * header, a list of dirty rectangles, then one compressed image. A frame made of one rectangle
 * covering the whole desktop replaces the kept bitmap. Any other frame is cut from the decoded
 * image and drawn onto the kept bitmap, either as whole strips or as 32-pixel tiles.
 */
package com.iflytek.real.vnc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Surface;

import com.iflytek.elpmobile.utils.ManageLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses one reassembled frame and paints its pieces; the width and height fields hold the size
 * read by the last decodeFrame call.
 */
public class MediaFrameHelper {
    public static final byte DESKTOP_FLAG = (byte)0xb0;
    public static final byte DESKTOP_IMG_FLAG  = 0x00;
    public static final byte DESKTOP_CMD_FLAG  = 0x01;    
    /**
     * Tile edge in pixels; calcLineCount hard-codes the matching shift of 5 and mask of 31, so it
     * only works for 32.
     */
    public static final int PIECE_WIDTH = 32;
    /**
     * Payload bytes per packet; a packet's sequence number times this value is where its payload
     * goes in the reassembly buffer.
     */
    public static final int PACKET_SIZE = 128 * 1024;

    private Paint mPaint = new Paint();
    private int mWidth = 0;
    private int mHeight = 0;

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Reads four little-endian unsigned 16-bit values as left, top, right, bottom and returns the
     * offset just past them; bytes 0x10 0x01 give 0x0110 = 272.
     */
    private int decodeRect(byte[] data, int offset, Rect r) {
        int i = (int)data[offset++] & 0x000000ff;
        int j = (int)data[offset++] & 0x000000ff;
        r.left = (j << 8) | i;

        i   = (int)data[offset++] & 0x000000ff;
        j   = (int)data[offset++] & 0x000000ff;
        r.top = (j << 8) | i;
        
        i   = (int)data[offset++] & 0x000000ff;
        j   = (int)data[offset++] & 0x000000ff;
        r.right = (j << 8) | i;

        i   = (int)data[offset++] & 0x000000ff;
        j   = (int)data[offset++] & 0x000000ff;
        r.bottom = (j << 8) | i;
        return offset;
    }

    /**
     * Reads a little-endian 16-bit count and then that many 8-byte rectangles, returning -1
     * without reading any when fewer than count*8 bytes remain.
     */
    private int decodeRects(byte[] data, int offset, List<Rect> rects) {
        int i = (int)data[offset++] & 0x000000ff;
        int j = (int)data[offset++] & 0x000000ff;     
        int n = (j << 8) | i;
        if ((data.length - offset) < (n * (4 * 2))) {
            return -1;
        }

        for (int k = 0; k < n; k++) {
            Rect r = new Rect();
            offset = decodeRect(data, offset, r);          
            rects.add(r);         
        }
        return offset;
    }

    /**
     * Expects six header bytes (flag, type, big-endian 16-bit width, big-endian 16-bit height),
     * then the rectangle list, then image data that BitmapFactory decodes up to len; returns null
     * on a short buffer, a short rectangle list or undecodable image bytes.
     */
    public DesktopFrame decodeFrame(byte[] data, int offset, int len) {
        if ((len > data.length) || (len - offset < 8)) {
            return null;
        }

        if ((data[offset] != DESKTOP_FLAG) && (data[offset + 1] != DESKTOP_IMG_FLAG)) {
            return null;
        }
        
        mWidth = (((int)data[offset + 2] & 0x000000ff) << 8) | ((int)data[offset + 3] & 0x000000ff);
        mHeight = (((int)data[offset + 4] & 0x000000ff) << 8) | ((int)data[offset + 5] & 0x000000ff);
        
        DesktopFrame frame = new DesktopFrame();
        frame.setSize(mWidth, mHeight);
        offset = decodeRects(data, offset + 6, frame.getRects());
        if (offset < 0) {
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, len - offset);
        if (bitmap == null) {
            return null;
        }

        frame.setBitmap(bitmap);
        return frame;
    }

    /**
     * Rectangles with the same height as the first one are strips placed side by side in the
     * decoded image, at an x that grows by each strip's width. Other rectangles were packed as
     * 32-pixel tiles, and piece_count counts tiles already used so the next one knows where to
     * start.
     */
    private void mergeDesktopFrame(DesktopImage di, DesktopFrame frame) {
        List<Rect> rects = frame.getRects();
        Canvas canvas  = new Canvas(di.getBitmap());
        int x = 0;
        int h = 0;
        int piece_count = 0;
        int n = 0;

        if (rects.size() > 0) {
            Rect r = rects.get(0);
            h = r.height();
        }

        //1.draw bitmap for rects 
        for (int i = 0; i < rects.size(); ++i) {
            Rect r = rects.get(i);
            n += drawPieceBitmap(di, canvas, r, h, x, piece_count, frame);
            if (r.height() == h) {
                x += r.width();
            } else {
                piece_count += calcPieceCount(r);
            }            
        }
        
        // Tiles actually copied are compared with tiles expected and any mismatch is only logged.
        if (n != piece_count) {
            ManageLog.E("MediaFrameHelper", "mergeDesktopFrame, n: "+ n + ", piece_count: " + piece_count);
        }
    }
    
    private void drawBitmap(Canvas canvas, Bitmap bitmap, Rect rect) {
        canvas.drawBitmap(bitmap, rect.left, rect.top, mPaint);
    }

    /**
     * Returns how many tiles were drawn; a strip is drawn whole and counts as 0.
     */
    private int drawPieceBitmap(DesktopImage di, Canvas canvas, Rect rect, int h, int x,
                                int piece_count, DesktopFrame frame) {
        if (rect.height() == h) {
            Bitmap src = frame.getBitmap();
            Bitmap bp = di.copyBitmap(src, x, 0, rect.width(), rect.height());
            if (bp != null) {
                drawBitmap(canvas, bp, rect);
                bp.recycle();
            }             
            return 0; 
        } else {
            return drawSpliceBitmap(di, canvas, piece_count, x, frame, rect);
        }
    }

    /**
     * Reuses the kept bitmap when its size is already w by h and paints the decoded image over it.
     * Otherwise it builds a new bitmap of that size and recycles the old one, so callers must
     * store the returned bitmap.
     */
    private Bitmap replaceBitmap(DesktopImage di, int w, int h, DesktopFrame frame) {
        Bitmap bitmap = di.getBitmap();
        if ((bitmap == null) || (bitmap.getWidth() != w) || (bitmap.getHeight() != h)) {        
            Bitmap src = frame.getBitmap();
            Bitmap dst = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dst);              
            drawBitmap(canvas, src, frame.getFullRect());          
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = dst;        
        } else {           
            Bitmap src = frame.getBitmap();
            if (src != null) {
                Canvas canvas = new Canvas(bitmap);               
                drawBitmap(canvas, src, frame.getFullRect());               
            }
        }
        return bitmap;
    }
    

    /**
     * The tile area starts at column x and is n tiles wide. Skipped tiles are turned into a row
     * and column, and later tiles are read left to right, wrapping to the next row of tiles at the
     * image's right edge. Example: image width 320 and x 64 give n = 8; piece_count 10 starts at
     * row 32, column 64 + 2*32 = 128.
     */
    private int drawSpliceBitmap(DesktopImage di, Canvas canvas, int piece_count,
                                 int x, DesktopFrame frame, Rect rect) {
        Bitmap src = frame.getBitmap();
        int n = calcLineCount(src.getWidth() - x);
        int i = (piece_count / n) * PIECE_WIDTH;
        int j = x + (piece_count % n) * PIECE_WIDTH;
        int k = 0;
        
        for (int t = rect.top; t < rect.bottom; t += PIECE_WIDTH) {          
            for (int s = rect.left; s < rect.right; s += PIECE_WIDTH) {
                // Tiles on the right or bottom edge of the target rectangle are clipped to what
                // remains, so they can be narrower or shorter than 32.
                int w = Math.min(PIECE_WIDTH, rect.right - s);
                int h = Math.min(PIECE_WIDTH, rect.bottom - t);
                Bitmap dst = di.copyBitmap(src, j, i, w, h);

                if (dst != null) {
                    Rect r = new Rect(s, t, s + w, t + h);
                    drawBitmap(canvas, dst, r);
                    dst.recycle();
                    k++;
                }

                j += PIECE_WIDTH;
                if (j >= src.getWidth()) {
                    j = x;
                    i += PIECE_WIDTH;
                }
            }     
        }
        return k;
    }
    
    private int calcPieceCount(Rect rect) {
        int x = calcLineCount(rect.width());
        int y = calcLineCount(rect.height());        
        return (x * y);
    }

    /**
     * Rounds up to whole tiles: a width of 70 gives 70>>5 = 2, plus 1 for the remainder 6, so 3.
     */
    private int calcLineCount(int width) {
        int n = (width >> 5);
        if ((width & (PIECE_WIDTH - 1)) != 0)  {
            n += 1;
        }
        return n;
    }

    /**
     * Holds one parsed frame: its dirty rectangles, its decoded image and a rectangle for the full
     * desktop size.
     */
    public static class DesktopFrame {
        private List<Rect> mList;
        private Bitmap mBitmap;
        private Rect mFullRect;

        public DesktopFrame() {
            mList = new ArrayList<Rect>();
            mBitmap = null;
            mFullRect = new Rect();
        }

        public List<Rect> getRects() {
            return mList;
        }

        public void setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        public void setSize(int w, int h) {
            mFullRect.left = 0;
            mFullRect.top = 0;
            mFullRect.right = w;
            mFullRect.bottom =  h;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public Rect getFullRect() {
            return mFullRect;
        }

        /**
         * True only when there is exactly one rectangle and it equals desktopRect. When
         * desktopRect is empty, any single rectangle counts and is also copied into the full
         * rectangle.
         */
        public boolean isFullFrame(Rect desktopRect) {       
            if (desktopRect.isEmpty()) {
                if (mList.size() == 1) {
                    Rect r = mList.get(0);
                    mFullRect.set(r);
                    return true;
                }
            } else {
                if (mList.size() == 1) {
                    Rect r = mList.get(0);
                    return r.equals(desktopRect);
                }
            }
            return false;           
        }
        
        /**
         * Releases the decoded image; callers must do this only after its pixels have been drawn
         * elsewhere.
         */
        public void recycle() {
            if (mBitmap != null) {
                mBitmap.recycle();
            }
        }
    }

    /**
     * Holds the desktop bitmap for one media stream and feeds reassembled frames through the
     * decoder thread.
     */
    public static class DesktopImage implements VideoDecoderFactory.IVideoDecoder {
        private byte[] mBuffer = null;
        private int mWidth = 0;
        private int mHeight = 0;
        private Bitmap mBitmap = null;
        private VideoDecoderFactory.IVideoDecoder_Sink mSink = null; 
        private Rect mRect = new Rect();  
        /**
         * Scratch pixel array shared by every copyBitmap call, so copies must not overlap.
         */
        private int[] mPixels = new int[0];
        private String mName = "";
        private VideoDecoderFactory.VideoDecoderThread mThread = null;

        public DesktopImage(String media, VideoDecoderFactory.VideoDecoderThread thread) {
            mName = media;
            mThread = thread;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        @Override
        public Bitmap getBitmap() {
            return mBitmap;
        }

        public void setWidth(int w) {
            mWidth = w;
        }

        public void setHeight(int h) {
            mHeight = h;
        }

        @Override
        public void setVideoSink(VideoDecoderFactory.IVideoDecoder_Sink sink) {
            mSink = sink;          
        }

        /**
         * With a zero stamp, a bitmap no larger than the kept one is drawn at its origin first. In
         * every case the kept bitmap is then passed to the sink.
         */
        private void commit(long stamp, Bitmap bitmap) {      
            if (stamp == 0) {
                if ((bitmap != null) && 
                     (mBitmap.getHeight() >= bitmap.getHeight()) && 
                     (mBitmap.getWidth() >= bitmap.getWidth())) {       
                         
                    Canvas canvas = new Canvas(mBitmap);
                    canvas.drawBitmap(bitmap, 0, 0, new Paint());
                }               
            }
            
            if (mSink != null) {
                mSink.onFrame(mBitmap);              
            }        
        }

        private void pushMediaItem(byte[] buffer, int length, int w, int h, long stamp) {
            VideoDecoderFactory.MediaItem item = VideoDecoderFactory.MediaItem.obtain();
            item.set(buffer, 0, length);
            item.setSize(w, h);
            item.setTime(stamp);
            item.decoder = this;
            
            if (mThread != null) {
                mThread.pushMediaItem(item);
            }
        }
        
        @Override
        public int syncDecode() {
            // Returns -1 when the thread has no queued item; only a successful decode is
            // committed.
            VideoDecoderFactory.MediaItem item = mThread.popMediaItem();           
            if (item == null) {
                return -1;
            }

            int n = decode_i(item.buffer, 0, item.length, item.time);
            if (n >= 0) {
                commit(item.time, mBitmap);
            } 
            return n;
        }
        
        @Override
        public int asyncDecode(byte[] buffer, int offset, int length, byte[] sps, long stamp) {
            if (buffer.length < 10) {
                return -1;
            }

            // Packet header: flag, type, sequence number, 24-bit big-endian total length, four
            // bytes that become the frame's width and height, then the payload from byte 10.
            if ((buffer[0] != DESKTOP_FLAG) && (buffer[1] != DESKTOP_IMG_FLAG)) {
                return -1;
            }

            int seq = (int)buffer[2] & 0x000000ff;
            int len = (((int)buffer[3] & 0x000000ff) << 16) |
                      (((int)buffer[4] & 0x000000ff) << 8) | ((int)buffer[5] & 0x000000ff);
            // Bytes this packet carries. For len 300000: sequence 0 and 1 carry 131072 each, and
            // sequence 2 carries 37856, which completes the frame.
            int l = (len - seq * PACKET_SIZE);            
            if (l > PACKET_SIZE ) {
                l = PACKET_SIZE;
           }

            if ((l < 0) || (l > buffer.length - 10)) {
                return -1;
            }

            // Six bytes are reserved in front for the rebuilt header that decodeFrame reads.
            if ((mBuffer == null) || (len > mBuffer.length - 6)) {
                mBuffer = new byte[len + 6];
            }

            System.arraycopy(buffer, 0, mBuffer, 0, 2);
            System.arraycopy(buffer, 6, mBuffer, 2, 4);
            System.arraycopy(buffer, 10, mBuffer, 6 + seq * PACKET_SIZE, l);

            // Returns -1 until the last packet, the one that reaches the total length, has been
            // copied.
            if ((seq * PACKET_SIZE + l) < len) {
                return -1;
            }
            
            pushMediaItem(mBuffer, len + 6, mWidth, mHeight, stamp);            
            // The finished array is left with the queued item, and the next frame allocates a new
            // one.
            mBuffer = null;
            return 0;
        }

        public int decode_i(byte[] inBuffer, int offset, int length, long stamp) {
            MediaFrameHelper helper = new MediaFrameHelper();
            DesktopFrame frame = helper.decodeFrame(inBuffer, 0, length);

            // A frame that fails to parse, or reports zero width or height, leaves the kept bitmap
            // as it was.
            if ((frame == null) || (helper.getWidth() == 0) || (helper.getHeight() == 0)) {
                return -1;
            }

            mRect.set(0, 0, helper.getWidth(), helper.getHeight());

            mWidth = helper.getWidth();
            mHeight = helper.getHeight();
            if (frame.isFullFrame(mRect)) {              
                mRect.set(frame.getFullRect());
                mBitmap = helper.replaceBitmap(this, mWidth, mHeight, frame);              
            } else if (mBitmap == null) {
                mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            } else  {               
                helper.mergeDesktopFrame(this, frame);              
            }

            frame.recycle();
            return 0;
        }
        
        @Override
        public void open(int w, int h, Surface surface) {
            mWidth = w;
            mHeight = h;
        }
    
        @Override
        public void close() {
        }
   
        /**
         * Copies a w by h region at x,y into a new bitmap through the scratch array. The array
         * grows when too small, and is reallocated when it is at least 16000 long and at least
         * 16000 larger than needed. Example: 65536 entries and a 32x32 request gives a difference
         * of 64512, so it shrinks to 1024.
         */
        public Bitmap copyBitmap(Bitmap bitmap, int x, int y, int w, int h) {
            int len = w * h;
            if (mPixels.length < len) {
                mPixels = new int[len];
            } else {
                int d = Math.abs(mPixels.length - len);
                if ((d >= 16000) && (mPixels.length >= 16000)) {
                    mPixels = new int[len];
                }
            }

            bitmap.getPixels(mPixels, 0, w, x, y, w, h);
            Bitmap dst = Bitmap.createBitmap(mPixels, w, h, Bitmap.Config.ARGB_8888);
            return dst;
        }
        
        @Override
        public VideoDecoderFactory.IVideoDecoder_Sink getVideoSink() {
            return mSink;
        }

        @Override
        public String getName() {
            return mName;
        }
    }
}
