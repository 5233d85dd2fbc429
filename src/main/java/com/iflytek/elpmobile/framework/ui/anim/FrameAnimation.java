/*
 * Loads a frame-by-frame animation described in a text asset, builds an AnimationDrawable from it,
 * sizes an ImageView to fit it, and can play a sound alongside. readFrameFile fills mFrames with
 * FrameBitmap objects. The first start call turns them into mDrawable through
 * getAnimationDrawable, which also stores their union in mRect; start and stop are then posted to
 * the shared CurrentAnimControllor handler. readFrameFile and setAnimation must come before
 * starting. stopAnimation recycles the frame bitmaps, so the next start rebuilds the drawable from
 * mFrames; release also empties mFrames.
 */
package com.iflytek.elpmobile.framework.ui.anim;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.ImageView;

import com.iflytek.elpmobile.utils.OSUtils;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.io.FileUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FrameAnimation {
    private static final String TAG = "processOneWord";
    private Context mContext = null;
    private ImageView mImageView = null;
    private AnimationDrawable mDrawable = null;
    private List<FrameBitmap> mFrames = null;
    private boolean mIsClip = false;
    private Rect mRect = new Rect();
    private MediaPlayer mMediaPlayer = null;
    private OnCompletionListener mCompletionListener = null;
    private String mSoundName = "";
    /**
     * Default layout size, in pixels, applied by resizeImageView; setSize replaces it.
     */
    private int mHeight = 160;
    private int mWidth = 112;
    /**
     * Extra factor multiplied into both fit ratios in adjustImageView.
     */
    private double mScale = 1.0;
    /**
     * Set once startMp3Animation has handed the player a source and cleared by stopMp3. An
     * asynchronous prepare that finishes after a stop therefore does not start playback.
     */
    private boolean isAllowPlay = false;
    private OnPrepareCompleteListener mPreCompleteListener = null;

    public FrameAnimation(Context context) {
        mContext = context;
        mFrames = new ArrayList<FrameBitmap>();
    }

    /**
     * Splits the asset into frames. A line of two or more characters that starts with '#' closes
     * the current frame and opens a new one. Every line from that header on, the header included,
     * is passed to the frame's appendLine. Lines before the first header are dropped. Frames are
     * appended to mFrames, so a second call adds to the earlier frames. Exceptions are printed,
     * and frames already added stay.
     */
    public void readFrameFile(String fileName) {
        InputStream is = null;
        AssetManager asm = null;
        BufferedReader reader = null;
        String tempString = null;
        FrameBitmap frame = null;

        asm = mContext.getAssets();

        try {
            is = asm.open(fileName);
            reader = new BufferedReader(new InputStreamReader(is));
            while ((tempString = reader.readLine()) != null) {
                if (tempString.length() > 1 && tempString.charAt(0) == '#') {
                    if (frame != null) {
                        frame.endShapes();
                        mFrames.add(frame);
                    }
                    frame = new FrameBitmap();
                    frame.clearShapes();
                }
                if (frame != null) {
                    frame.appendLine(tempString);
                }
            }
            // The last frame has no following header to close it, so it is added here.
            if (frame != null) {
                frame.endShapes();
                mFrames.add(frame);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeCloseable(reader);
        }
    }

    /**
     * Works in two passes. The first pass merges each frame's shapes into one bitmap and unions
     * every frame's bounds into all. getBounds must follow mergeBitmap because shape sizes are
     * known only after their images load. The second pass adds each bitmap with its own duration;
     * frames whose merge returned null are skipped.
     */
    private AnimationDrawable getAnimationDrawable() {
        AnimationDrawable ad = new AnimationDrawable();

        Rect all = new Rect();
        Bitmap bm = null;
        Map<FrameBitmap, Bitmap> bitmaps = new HashMap<FrameBitmap, Bitmap>();

        for (FrameBitmap f : mFrames) {
            bm = f.mergeBitmap(mContext);
            if (bm != null) {
                bitmaps.put(f, bm);
            }
            all.union(f.getBounds());
        }
        // Stored so that getBounds can report the union size when clipping is on.
        mRect.set(all);

        for (FrameBitmap f : mFrames) {
            bm = bitmaps.get(f);
            if (bm != null) {
                // With clipping on, a bitmap whose width differs from its frame's shape bounds is
                // cropped to the union rectangle, and the uncropped bitmap is recycled. Otherwise
                // the bitmap is used as it is.
                if (mIsClip && bm.getWidth() != f.getBounds().width()) {
                    Bitmap tmp = Bitmap.createBitmap(bm, all.left, all.top, all.width(), all.height());
                    BitmapDrawable d = new BitmapDrawable(tmp);
                    ad.addFrame(d, f.getDuration());
                    bm.recycle();
                } else {
                    BitmapDrawable d = new BitmapDrawable(bm);
                    ad.addFrame(d, f.getDuration());
                }
            }
        }
        Log.d(TAG, "getAnimationDrawable");
        return ad;
    }

    public void setClip(boolean isClip) {
        mIsClip = isClip;
    }

    /**
     * Null is ignored. The view first gets the fixed mWidth by mHeight size, then adjustImageView
     * rescales it to the animation's aspect ratio.
     */
    public void setAnimation(ImageView iv) {
        if (iv != null) {
            mImageView = iv;
            resizeImageView();
            adjustImageView();
        }
    }

    public void setSoundPath(String pathName) {
        mSoundName = pathName;
    }

    public void setScale(double scale) {
        this.mScale = scale;
    }

    /**
     * what 0 and 1 match the start and stop cases in CurrentAnimControllor's handler, so the
     * drawable starts on that handler's thread and not necessarily on the caller's.
     */
    public void startDrawable() {
        Message msg = new Message();
        msg.what = 0;
        msg.obj = mDrawable;
        CurrentAnimControllor.getInstance().getMyHandler().sendMessage(msg);
    }

    public void stopDrawable() {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = mDrawable;
        CurrentAnimControllor.getInstance().getMyHandler().sendMessage(msg);
    }

    /**
     * Builds the drawable only when there is none, for example after a stop; isOneShot false makes
     * it loop. Nothing happens while no view is attached.
     */
    public void startOnlyAnimation(boolean isOneShot) {
        if (mDrawable == null) {
            mDrawable = getAnimationDrawable();
        }
        if (mDrawable != null && mImageView != null) {
            mImageView.setBackgroundDrawable(mDrawable);
            mDrawable.setOneShot(isOneShot);
            startDrawable();
        }
    }

    /**
     * Works like startOnlyAnimation but first plays mSoundName from assets. That playback prepares
     * synchronously, so the frames start only after the sound is ready.
     */
    public void startAnimation(boolean isOneShot) {
        if (mDrawable == null) {
            mDrawable = getAnimationDrawable();
        }
        if (mDrawable != null && mImageView != null) {
            mImageView.setBackgroundDrawable(mDrawable);
            mDrawable.setOneShot(isOneShot);
            playAssetsMp3(mSoundName);

            startDrawable();
        }
    }

    /**
     * Does nothing until a drawable has been built. Afterwards mDrawable is null and its bitmaps
     * are recycled, so the next start rebuilds them from mFrames.
     */
    public void stopAnimation() {
        if (mDrawable != null) {
            stopMp3();
            stopDrawable();
            clear();
        }
    }

    public void setOnPrepareCompleteListener(OnPrepareCompleteListener listener) {
        this.mPreCompleteListener = listener;
    }

    /**
     * Plays mSoundName as a path or URL rather than an asset and does not touch the drawable.
     * Paths containing storage/sdcard0 are prepared on the calling thread. Anything else is
     * prepared asynchronously, and the prepared listener starts playback unless stopMp3 has
     * cleared isAllowPlay in the meantime.
     */
    public void startMp3Animation(boolean isOneShot) {
        if (!StringUtils.isEmpty(mSoundName)) {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                // The completion listener is attached only when this method creates the player, so
                // setMp3CompletionListener must be called before that.
                if (mCompletionListener != null) {
                    mMediaPlayer.setOnCompletionListener(mCompletionListener);
                }
            }
            try {
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(mSoundName);
                if (mSoundName.contains("storage/sdcard0")) {
                    mMediaPlayer.prepare();
                } else {
                    mMediaPlayer.prepareAsync();
                }
                isAllowPlay = true;
                mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (isAllowPlay) {
                            if (mPreCompleteListener != null) {
                                mPreCompleteListener.onPrepareComplete();
                            }
                            mMediaPlayer.start();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setMp3CompletionListener(OnCompletionListener c) {
        this.mCompletionListener = c;
    }

    /**
     * Reads the sound through a file descriptor into the APK, and Android's openFd needs the asset
     * stored uncompressed. Errors are printed and nothing plays.
     */
    public void playAssetsMp3(String fileName) {
        if (!StringUtils.isEmpty(fileName)) {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }
            try {
                mMediaPlayer.reset();
                AssetFileDescriptor afd = mContext.getAssets().openFd(fileName);
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears isAllowPlay even when nothing is playing. The prepare-complete listener is called
     * again here, but only when a playing sound is actually stopped.
     */
    public void stopMp3() {
        isAllowPlay = false;
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mMediaPlayer.stop();
            if (mPreCompleteListener != null) {
                mPreCompleteListener.onPrepareComplete();
            }
        }
    }

    /**
     * Recycles every bitmap frame, so the old drawable must not be drawn again; this is why the
     * view's background is detached afterwards.
     */
    private void clear() {

        if (mDrawable != null) {
            Drawable f = null;
            BitmapDrawable d = null;
            int n = mDrawable.getNumberOfFrames();
            for (int i = 0; i < n; ++i) {
                f = mDrawable.getFrame(i);
                if (f instanceof BitmapDrawable) {
                    d = (BitmapDrawable) f;
                    d.getBitmap().recycle();
                }
            }
            Log.d(TAG, "Anim clear");
        }
        mDrawable = null;
        if (mImageView != null) {
            mImageView.setBackgroundDrawable(null);
        }
    }

    public void releaseOnlyMp3() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Frees the frames, the union bounds and the player. readFrameFile must run again before the
     * next start.
     */
    public void release() {
        clear();
        mFrames.clear();
        mRect.set(0, 0, 0, 0);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Without clipping this is the first frame's header rectangle. With clipping it is the union
     * size placed at the origin, which stays empty until the drawable has been built.
     */
    public Rect getBounds() {
        if (!mIsClip) {
            return getFrameBounds(0);
        }
        return new Rect(0, 0, mRect.width(), mRect.height());
    }

    /**
     * An index past the end, for example before any frame has been read, gives an empty rectangle.
     */
    private Rect getFrameBounds(int index) {
        Rect r = null;
        if (mFrames != null && index < mFrames.size()) {
            FrameBitmap bm = mFrames.get(index);
            r = bm.getFrameBounds();
        } else {
            r = new Rect();
        }
        return r;
    }

    /**
     * Fits a 480x800 layout into the screen by its tighter side, using integer division for the
     * ratio. For 720x1280, 720*800/1280 = 450 < 480, so the scale is 720/480 = 1.5. For 800x480
     * the ratio is 1333, so the scale is 480/800 = 0.6.
     */
    public double getImageScale() {
        double scale = 1.0;
        int width = 0;
        int height = 0;
        width = OSUtils.getScenceWidth();
        height = OSUtils.getScenceHeight();
        // scale against a 480x800 design screen
        int senceRatio = OSUtils.getScenceWidth() * 800 / OSUtils.getScenceHeight();
        if (senceRatio < 480) {
            scale = width / 480.0;
        } else {
            scale = height / 800.0;
        }
        return scale;
    }

    /**
     * Fits the animation's bounds into the current layout size: both ratios are multiplied by
     * mScale, the smaller one wins, and the result is multiplied by the screen scale. For example,
     * layout 200x200, bounds 100x50, mScale 1 and screen scale 1.5 give wl=2 and hl=4; 2 wins, the
     * scale is 3, and the view becomes 300x150. Nothing changes when a layout dimension is not
     * positive, such as MATCH_PARENT or WRAP_CONTENT, or when the bounds are empty.
     */
    public void adjustImageView() {
        if (mImageView != null) {
            LayoutParams lp = mImageView.getLayoutParams();
            int h = lp.height;
            int w = lp.width;
            Rect r = getBounds();
            if (h > 0 && w > 0 && !r.isEmpty()) {
                double wl = (double) w / (double) r.width() * mScale;
                double hl = (double) h / (double) r.height() * mScale;
                double scale = getImageScale();
                if (wl > hl) {
                    scale = scale * hl;
                } else {
                    scale = scale * wl;
                }
                lp.height = (int) (r.height() * scale);
                lp.width = (int) (r.width() * scale);
                mImageView.setLayoutParams(lp);
            }
        }
    }

    public void resizeImageView() {
        if (mImageView != null) {
            LayoutParams lp = mImageView.getLayoutParams();
            lp.height = mHeight;
            lp.width = mWidth;
            mImageView.setLayoutParams(lp);
        }
    }

    public void setSize(int w, int h) {
        mHeight = h;
        mWidth = w;
    }

    /**
     * Needs setAnimation first because it uses mImageView. The listener is never removed, so the
     * fixed mWidth by mHeight size is applied again before every draw. Returning true lets each
     * draw go ahead.
     */
    public void getInitialValue() {
        ViewTreeObserver viewObserver = mImageView.getViewTreeObserver();
        viewObserver.addOnPreDrawListener(new OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                resizeImageView();
                return true;
            }
        });
    }

    /**
     * Called when an asynchronous prepare finishes, just before playback starts, and again by
     * stopMp3 when it stops a playing sound.
     */
    public interface OnPrepareCompleteListener {
        public void onPrepareComplete();
    }
}
