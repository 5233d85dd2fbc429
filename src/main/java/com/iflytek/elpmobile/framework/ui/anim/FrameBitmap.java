/*
 * Holds one animation frame built from text lines: a header with the duration and frame rectangle,
 * then shapes that each name a PNG asset with a position, scale and rotation. appendLine fills the
 * frame. mergeBitmap loads each shape's image, which fixes the shape's size and shifts its
 * position, and draws the shapes into one bitmap; getBounds then reports the union of the shapes.
 * clearShapes resets a frame before reuse.
 */
package com.iflytek.elpmobile.framework.ui.anim;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FrameBitmap {

    /**
     * Set from the header line. It sizes the merged canvas and is what FrameAnimation reports when
     * clipping is off.
     */
    private Rect mFrameRect = new Rect();
    /**
     * Cache for getBounds; once it has a positive size it is returned without being recomputed.
     */
    private Rect mBitmapRect = new Rect();
    private List<ShapeInfo> mShapes = new ArrayList<ShapeInfo>();
    private int mDuration = 0;

    /**
     * Union of all shapes' scaled rectangles, or empty when there are no shapes. For example,
     * shapes at (10,10) sized 20x20 and at (40,0) sized 10x10 give (10,0,50,30). Shape sizes stay
     * zero until adjust has seen their bitmaps. The same cached Rect object is returned on every
     * call.
     */
    public Rect getBounds() {
        Rect r = null;

        if (mShapes.size() == 0) {
            r = new Rect();
        } else if (mBitmapRect.height() > 0 && mBitmapRect.width() > 0) {
            return mBitmapRect;
        } else {
            // These start high so that the first shape always lowers them.
            int l = 65535;
            int t = 65535;
            int right = 0;
            int bottom = 0;

            for (ShapeInfo s : mShapes) {
                if (l > s.getLeft()) {
                    l = s.getLeft();
                }
                if (t > s.getTop()) {
                    t = s.getTop();
                }
                if (right < s.getLeft() + s.getWidth()) {
                    right = s.getLeft() + s.getWidth();
                }
                if (bottom < s.getTop() + s.getHeight()) {
                    bottom = s.getTop() + s.getHeight();
                }
            }
            mBitmapRect.set(l, t, right, bottom);
            return mBitmapRect;
        }
        return r;
    }

    /**
     * Loads mFileName plus ".png" from assets and lets the shape record its size through adjust.
     * Any exception gives null.
     */
    private Bitmap getBitmap(Context context, ShapeInfo shape) {
        InputStream is = null;
        AssetManager asm = null;
        BitmapFactory.Options opts = null;
        Bitmap bm = null;

        asm = context.getAssets();
        try {
            is = asm.open(shape.mFileName + ".png");
            opts = new BitmapFactory.Options();
            opts.inScreenDensity = 160;

            bm = BitmapFactory.decodeResourceStream(null, null, is, null, opts);
            shape.adjust(bm);
        } catch (Exception e) {
            e.printStackTrace();
            bm = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bm;
    }

    public Rect getFrameBounds() {
        return mFrameRect;
    }

    /**
     * A single shape is returned as its own bitmap, without placement or scaling. Otherwise every
     * shape is drawn, with its alpha, onto a new ARGB canvas the size of the header rectangle: at
     * its top-left when it has no matrix, or through its matrix. Each shape bitmap is recycled
     * after it is drawn.
     */
    public Bitmap mergeBitmap(Context context) {
        Bitmap bitmap = null;

        if (mShapes.size() == 1) {
            bitmap = getBitmap(context, mShapes.get(0));
        } else {
            bitmap = Bitmap.createBitmap(mFrameRect.width(), mFrameRect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = null;
            Paint paint = new Paint();
            Bitmap bm = null;
            Matrix m = null;

            canvas = new Canvas(bitmap);

            for (ShapeInfo s : mShapes) {
                bm = getBitmap(context, s);
                m = s.getMatrix();
                // mAlpha 1.0 maps to 255, fully opaque; 0.5 gives 127.
                paint.setAlpha((int) (s.mAlpha * 255.0f));
                if (m == null) {
                    canvas.drawBitmap(bm, s.mLeft, s.mTop, paint);
                } else {
                    canvas.drawBitmap(bm, m, paint);
                }
                bm.recycle();
            }
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        }
        return bitmap;
    }

    public void clearShapes() {
        mShapes.clear();
        mBitmapRect.set(0, 0, 0, 0);
        mFrameRect.set(0, 0, 0, 0);
    }

    public void endShapes() {
    }

    public int getDuration() {
        return this.mDuration;
    }

    /**
     * A header line '#duration,left,top,right,bottom' sets the duration and, when all four edges
     * are present, the frame rectangle. Any other line adds one shape, read field by field between
     * commas: id, file, left, top, Scale[x, y, Rotate[x, z]. For example,
     * '1,a,10,20,Scale[2,3],Rotate[45,0]' gives id 1, file a, position (10,20), scale 2 by 3 and
     * rotation 45. Empty lines are ignored.
     */
    public void appendLine(String line) {
        String tmp = null;
        String[] ss = null;
        ShapeInfo s = null;
        int begin = 0;
        int end = 0;
        int n = 0;//记录第n个逗号
        if (TextUtils.isEmpty(line)) {
            return;
        }

        if (line.charAt(0) == '#') {
            ss = line.substring(1).split(",");
            this.mDuration = Integer.parseInt(ss[0]);
            if (ss.length >= 5) {
                this.mFrameRect.set(Integer.parseInt(ss[1].trim()), Integer.parseInt(ss[2].trim()), Integer.parseInt(ss[3].trim()), Integer.parseInt(ss[4].trim()));
            }
        } else {
            s = new ShapeInfo();
            end = line.indexOf(",");
            while (end >= 0) {
                tmp = line.substring(begin, end).trim();
                // n counts the fields read so far; fields after the eighth are read but ignored.
                switch (n++) {
                    case 0:
                        s.mId = Integer.parseInt(tmp);
                        break;
                    case 1:
                        s.mFileName = tmp;
                        break;
                    case 2:
                        s.mLeft = (int) Double.parseDouble(tmp);
                        break;
                    case 3:
                        s.mTop = (int) Double.parseDouble(tmp);
                        break;
                    case 4:
                        if (tmp.startsWith("Scale[")) {
                            s.mScaleX = (float) Double.parseDouble(tmp.substring("Scale[".length()));
                            // Drops the closing bracket of Scale so the scale Y field ends at the
                            // next comma.
                            line = line.replaceFirst("]", "");
                        }
                        break;
                    case 5:
                        s.mScaleY = (float) Double.parseDouble(tmp);
                        break;
                    case 6:
                        if (tmp.startsWith("Rotate[")) {
                            s.mRotateX = (float) Double.parseDouble(tmp.substring("Rotate[".length()));
                        }
                        break;
                    case 7:
                        s.mRotateZ = (float) Double.parseDouble(tmp.replaceFirst("]", ""));
                        break;
                }
                // Steps past the comma. The last field has no comma after it, so end falls back to
                // the line length, and the loop stops once begin reaches that length. This is how
                // the final '0]' is read and has its bracket stripped at case 7.
                begin = end + 1;
                end = line.indexOf(",", begin);
                if (end < 0) {
                    end = line.length();
                }
                if (begin >= end) {
                    break;
                }
            }
            mShapes.add(s);
        }
    }

    /**
     * One image within a frame. mLeft and mTop first hold the position from the text; adjust turns
     * them into the top-left corner of the scaled image.
     */
    public static class ShapeInfo {
        public int mId = 0;
        public String mFileName = "";
        public int mLeft = 0;
        public int mTop = 0;
        public int mBitmapWidth = 0;
        public int mBitmapHeight = 0;
        /**
         * Zero unless a Scale field is given; a zero scale leaves the shape with no width or
         * height in getBounds.
         */
        public float mScaleX = 0.0f;
        public float mScaleY = 0.0f;
        public float mRotateX = 0.0f;
        public float mRotateZ = 0.0f;
        public float mAlpha = 1.0f;

        /**
         * Runs its body only while mBitmapWidth is 0 and both scales are non-zero. It stores the
         * bitmap size and treats the given position as the centre. For example, left 100, bitmap
         * width 40 and scale 0.5 give a width of 20, so left becomes 90.
         */
        public void adjust(Bitmap bm) {
            if (mBitmapWidth == 0 && mScaleX != 0 && mScaleY != 0) {
                mBitmapWidth = bm.getWidth();
                mBitmapHeight = bm.getHeight();

                mLeft -= getWidth() / 2;
                mTop -= getHeight() / 2;
            }
        }

        public int getTop() {
            return mTop;
        }

        public int getLeft() {
            return mLeft;
        }

        public int getWidth() {
            return (int) (mBitmapWidth * mScaleX);
        }

        public int getHeight() {
            return (int) (mBitmapHeight * mScaleY);
        }

        /**
         * Null means draw without a transform at mLeft and mTop. Otherwise the matrix scales about
         * the origin, then rotates by mRotateX degrees around half the unscaled bitmap size, then
         * moves to mLeft and mTop. Each post call applies after the earlier steps.
         */
        public Matrix getMatrix() {
            Matrix m = null;

            if (mScaleX == 1.0 && mScaleY == 1.0 && mRotateX == 0.0) {
                m = null;
            } else {
                m = new Matrix();
                m.postScale(mScaleX, mScaleY);
                m.postRotate(mRotateX, mBitmapWidth / 2, mBitmapHeight / 2);
                m.postTranslate(mLeft, mTop);
            }
            return m;
        }
    }
}
