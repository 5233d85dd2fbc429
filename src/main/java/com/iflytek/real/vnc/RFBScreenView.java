/*
 * Shows a remote desktop canvas (RFBCanvas) inflated from a layout id, takes decoded frames as
 * Bitmaps and hands them to the UI thread, and passes touch, trackball and key events to whichever
 * input handler is current. There are two handlers, a plain mouse mode and a touch pan/zoom mode;
 * each is created on first request and cached in a slot that matches its resource id. The extended
 * on-screen keyboards send keys through a KeyboardMapper, which leads to sendMetaKey on the
 * canvas. Every resource is looked up by name through a static context: the constructor sets it,
 * and onReleaseView clears it, after which lookups return 0.
 */
package com.iflytek.real.vnc;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.iflytek.elpmobile.framework.ui.impl.BaseRelativeView;
import com.iflytek.real.vnc.utils.PreferencesUtil;

import java.util.List;

/**
 * View that displays the remote RFB screen and routes user input to it.
 */
public class RFBScreenView extends BaseRelativeView implements
		VideoDecoderFactory.IVideoDecoder_Sink, KeyboardMapper.KeyProcessingListener,
        KeyboardView.OnKeyboardActionListener {
	
    private static final String TAG = "RFBScreenView";

    static final String TOUCHPAD_MODE = "TOUCHPAD_MODE";

    /**
     * The name returned by ZoomInputHandler.getName, so getInputHandlerByName can match the touch
     * pan/zoom handler by this string.
     */
    static final String TOUCH_ZOOM_MODE = "TOUCH_ZOOM_MODE";
    static final String FIT_SCREEN_NAME = "FIT_SCREEN";

    /**
     * Shared by every instance and set by each constructor. getResourceId reads it, so it must be
     * set before any id lookup and becomes null again in onReleaseView.
     */
    private static Context sContext = null;
    /**
     * Holds the mouse id and then the touch pan/zoom id. Index i here matches slot i of
     * inputModeHandlers. Because the field is static, a later constructor overwrites it for every
     * instance.
     */
    private static int[] inputModeIds = null;
    /**
     * Cache that parallels inputModeIds. It is allocated on the first getInputHandlerById call,
     * and each slot is filled on first request for its id.
     */
    private AbstractInputHandler[] inputModeHandlers;
    /**
     * Receives every touch, key and trackball event. loadView sets it to the touch pan/zoom
     * handler, and the input-mode menu items replace it.
     */
    protected AbstractInputHandler inputHandler;
    /**
     * Built in loadView from the canvas handler. ZoomInputHandler starts it on a fling and stops
     * it on the next touch down.
     */
    protected Panner panner;
    /**
     * Set by onTrackballEvent on ACTION_DOWN and ACTION_UP. trackballMouse passes it as the button
     * state of the pointer event it sends.
     */
    protected boolean trackballButtonDown;

    /**
     * While true, ZoomInputHandler skips gesture detection and sends each touch straight to the
     * remote as a pointer event with the button held.
     */
    protected boolean lockScreen = false; // 锁屏
    protected RFBCanvas mRFBCanvas = null; // remote desktop's canvas

    /**
     * While true, the BACK key first hides both keyboards. switchKeyboard case 2 also clears it.
     */
    public boolean hotkeyBoardIsShow = false;

    private int mLayoutId = 0;
    /**
     * onFrame checks this when a frame arrives and drops the frame while it is true.
     */
    protected boolean mIsStopRefresh = false;
    
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the view.
     * onFrame posts bitmap updates to it.
     */
    private Handler mHandler = null;
    private boolean sysKeyboardVisible = false;
    private boolean extKeyboardVisible = false;

    /**
     * Stores the context in the static field before anything else, because the id lookups just
     * below go through getResourceId and would get 0 without it.
     */
    public RFBScreenView(Context context, int layoutId) {
        super(context);
        sContext = context;
        mLayoutId = layoutId;

        inputModeIds = new int[] { 
                getResourceId("id", "itemInputMouse"),
                getResourceId("id", "itemInputTouchPanZoomMouse") };
        mHandler = new Handler();
    }
    
    public void setIsStopRefresh(boolean isStop) {
        mIsStopRefresh = isStop;
    }

    @Override
    public void onCreateView() {
        // The surface is added before loadView inflates the layout, so it is the first child.
        // loadView then makes it invisible.
        mSurface = new MediaSurfaceView(getContext());
        addView(mSurface);
        PreferencesUtil.setContext(getContext());
        loadView();
    }

    @Override
    public void onLoadView() {

    }

    /**
     * The order matters here. The canvas must be found before the Panner and the zoom handler are
     * created, because both read mRFBCanvas.handler. initializeRFBCanvas is given a callback that
     * runs setModes.
     */
    public void loadView() {
        inflate(getContext(), mLayoutId, this);
        
        int canvasViewId = getResourceId("id", "rfb_canvas");
        mRFBCanvas = (RFBCanvas) findViewById(canvasViewId);
        // CENTER draws the bitmap at its own size in the middle of the view, with no scaling.
        mRFBCanvas.setScaleType(ImageView.ScaleType.CENTER);
        panner = new Panner(RFBScreenView.this, mRFBCanvas.handler);

        // Creating the zoom handler here also builds its DPadMouseKeyHandler, whose field
        // initializer reads mRFBCanvas.handler. This line must therefore come after the canvas
        // lookup.
        inputHandler = getInputHandlerById(getResourceId("id",
                "itemInputTouchPanZoomMouse"));
        mRFBCanvas.initializeRFBCanvas(new Runnable() {

            @Override
            public void run() {
                RFBScreenView.this.setModes();
            }
        });
        setBackgroundColor(Color.WHITE);
        
        mSurface.setVisibility(View.INVISIBLE);
    }

    public RFBCanvas getCanvas() {
        return mRFBCanvas;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu resource found by name and checks the item whose id matches the
        // canvas's current scaling mode, if one is set.
        int menuId = getResourceId("menu", "vnccanvasactivitymenu");
        ((Activity) getContext()).getMenuInflater().inflate(menuId, menu);

        if (mRFBCanvas.scaling != null){
            menu.findItem(mRFBCanvas.scaling.getId()).setChecked(true);
        }

        return true;
    }

    private Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    private Keyboard numpadKeyboard;
    private Keyboard cursorKeyboard;
    private Keyboard specialkeysKeyboard;
    private Keyboard modifiersKeyboard;

    private KeyboardView keyboardView;
    private KeyboardView modifiersKeyboardView;

    private KeyboardMapper keyboardMapper;

    public KeyboardMapper getKeyboardMapper() {
        return keyboardMapper;
    }

    /**
     * Rebuilds all four Keyboard objects and attaches them again, so the keyboard views pick up
     * resources for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Apply the appropriate soft keyboard
        loadKeyboard();
    }

    /**
     * Must run before showKeyboard, switchKeyboard or updateModifierKeyStates, because they use
     * keyboardView, modifiersKeyboardView and modifiersKeyboard, which are only assigned here.
     * This view listens to both KeyboardViews.
     */
    public void loadKeyboard() {
        keyboardView = (KeyboardView) findViewById(
                getResourceId("id", "extended_keyboard"));
        modifiersKeyboardView = (KeyboardView) findViewById(
                getResourceId("id", "extended_keyboard_header"));

        int modifiers_keyboard = getResourceId("xml", "modifiers_keyboard");
        int specialkeys_keyboard = getResourceId("xml",
                "specialkeys_keyboard");
        int numpad_keyboard = getResourceId("xml", "numpad_keyboard");
        int cursor_keyboard = getResourceId("xml", "cursor_keyboard");

        modifiersKeyboard = new Keyboard(getApplicationContext(),
                modifiers_keyboard);
        specialkeysKeyboard = new Keyboard(getApplicationContext(),
                specialkeys_keyboard);
        numpadKeyboard = new Keyboard(getApplicationContext(), numpad_keyboard);
        cursorKeyboard = new Keyboard(getApplicationContext(), cursor_keyboard);

        // The main keyboard starts on the special keys. switchKeyboard later swaps in the cursor
        // layout or back.
        keyboardView.setKeyboard(specialkeysKeyboard);
        keyboardView.setOnKeyboardActionListener(this);

        modifiersKeyboardView.setKeyboard(modifiersKeyboard);
        modifiersKeyboardView.setOnKeyboardActionListener(this);
    }

    /**
     * May be called off the UI thread. Only Bitmap frames are handled; any other frame object is
     * ignored. The canvas update, the framebuffer resize and making the view visible are all
     * posted to mHandler, so they run on that thread in arrival order.
     */
    @Override
    public void onFrame(Object frameObject) {
        // The stop flag and the null check are tested when the frame arrives, not when the posted
        // runnable later runs.
        if (!mIsStopRefresh && mRFBCanvas != null) {
            if (frameObject instanceof Bitmap) {
                final Bitmap bm = (Bitmap) frameObject;
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mRFBCanvas.setBitmap(bm);
                        // Sets the framebuffer size from each bitmap, so a change in the remote
                        // resolution is picked up on the next frame.
                        mRFBCanvas.rfb.setFramebufferSize(bm.getWidth(), bm.getHeight());
                        RFBScreenView.this.setVisibility(VISIBLE);
                    }
                });

            }
        }
        
    }

    /**
     * Clears the static context for every instance. From then on, every getResourceId call in any
     * RFBScreenView returns 0.
     */
    @Override
    public void onReleaseView() {
        sContext = null;
    }

    /**
     * Fetch the Mode ID corresponding to a given Input Handler.
     */
    public int getModeIdFromHandler(AbstractInputHandler handler) {
        for (int id : inputModeIds) {
            AbstractInputHandler other = getInputHandlerById(id);
            if (handler == other) {
                return id;
            }
        }
        // Default value
        return getResourceId("id", "itemInputTouchPanZoomMouse");
    }

    /**
     * Returns the cached handler for a known id, creating it on first request, and returns null
     * for an unknown id. For example, the first call with the itemInputMouse id finds index 0,
     * puts a new MouseMode in slot 0 and returns it; later calls return that same instance.
     */
    public AbstractInputHandler getInputHandlerById(int id) {
        AbstractInputHandler result = null;
        if (inputModeHandlers == null) {
            inputModeHandlers = new AbstractInputHandler[inputModeIds.length];
        }
        for (int i = 0; i < inputModeIds.length; i++) {
            if (inputModeIds[i] == id) {
                if (inputModeHandlers[i] != null) {
                    result = inputModeHandlers[i];
                    break;
                }
                // The id is matched again by resource name to choose the handler class. An id that
                // is in inputModeIds but matches neither name leaves its slot null.
                if (id == getResourceId("id", "itemInputMouse")) {
                    inputModeHandlers[i] = new MouseMode();
                } else if (id == getResourceId("id", "itemInputTouchPanZoomMouse")) {
                    inputModeHandlers[i] = new ZoomInputHandler(this);
                }
                result = inputModeHandlers[i];
                break;
            }
        }
        return result;
    }

    /**
     * The canvas gets the key first. Only if it does not consume the key does the view's inherited
     * key handling run.
     */
    boolean defaultKeyDownHandler(int keyCode, KeyEvent evt) {
        boolean processed = mRFBCanvas.processLocalKeyEvent(keyCode, evt);
        return processed ? processed : super.onKeyDown(keyCode, evt);
    }

    boolean defaultKeyUpHandler(int keyCode, KeyEvent evt) {
        boolean processed = mRFBCanvas.processLocalKeyEvent(keyCode, evt);
        return processed ? processed : super.onKeyUp(keyCode, evt);
    }

    /**
     * Converts a trackball delta to pixels nonlinearly: the magnitude is scaled by 6.01, raised to
     * the power 2.5 and truncated to int, and only then is the sign applied. For example, 0.5
     * gives 3.005^2.5 ≈ 15.65, so 15. Any magnitude below about 0.166 gives 0.
     */
    private static int convertTrackballDelta(double delta) {
        return (int) Math.pow(Math.abs(delta) * 6.01, 2.5)
                * (delta < 0 ? -1 : 1);
    }

    /**
     * Turns a relative trackball motion into an absolute pointer position. offsetLocation shifts
     * the event so its coordinates become mouseX+dx and mouseY+dy. For example, with mouseX 100
     * and getX 0.5, dx is 15, the shift is 114.5, and the new x is 115.
     */
    boolean trackballMouse(MotionEvent evt) {
        int dx = convertTrackballDelta(evt.getX());
        int dy = convertTrackballDelta(evt.getY());
        evt.offsetLocation(mRFBCanvas.mouseX + dx - evt.getX(), mRFBCanvas.mouseY
                + dy - evt.getY());

        // If the canvas does not consume the pointer event, it falls back to the view's inherited
        // touch handling.
        return mRFBCanvas.processPointerEvent(evt, trackballButtonDown) ? true : super
                .onTouchEvent(evt);
    }

	/**
	 * The button state is updated before delegating, so trackballMouse sees the current press.
	 */
	@Override
    public boolean onTrackballEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            trackballButtonDown = true;
            break;
        case MotionEvent.ACTION_UP:
            trackballButtonDown = false;
            break;
        }
        return inputHandler.onTrackballEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return inputHandler.onTouchEvent(event);
    }

    /**
     * Marks the canvas as returning from a menu before dispatching. Item ids are resolved by name
     * on every call. Several items only consume the selection; the arrow and page items send a
     * press and then a release of the same meta key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        mRFBCanvas.afterMenu = true;

        if (item.getItemId() == getResourceId("id", "itemInfo")) {
            return true;
        } else if (item.getItemId() == getResourceId("id", "itemScreenKeyBoard")) {
            return true;
        } else if (item.getItemId() == getResourceId("id", "itemSpecialKeys")) {
            // Toggles the system soft keyboard.
            InputMethodManager inputMgr = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            return true;
        } else if (item.getItemId() == getResourceId("id", "itemInputMouse")) {
            // Swaps the active handler and shows its description as a toast. This branch returns
            // true even if no handler is found, while the touch branch below returns false in that
            // case.
            AbstractInputHandler mouseMode = getInputHandlerById(getResourceId(
                    "id", "itemInputMouse"));
            if (mouseMode != null) {
                inputHandler = mouseMode;
                showPanningState();
            }
            return true;
        } else if (item.getItemId() == getResourceId("id", "itemInputTouchPanZoomMouse")) {
            AbstractInputHandler touchMode = getInputHandlerById(getResourceId(
                    "id", "itemInputTouchPanZoomMouse"));
            if (touchMode != null) {
                inputHandler = touchMode;
                showPanningState();
                return true;
            } else {
                return false;
            }
        } else if (item.getItemId() == getResourceId("id", "itemCtrlAltDel")) {
            return true;

        } else if (item.getItemId() == getResourceId("id", "itemArrowLeft")) {
            mRFBCanvas.sendMetaKey(MetaKeyBean.keyArrowLeft, true);
            mRFBCanvas.sendMetaKey(MetaKeyBean.keyArrowLeft, false);
            return true;

        } else if (item.getItemId() == getResourceId("id", "keyArrowUp")) {
            mRFBCanvas.sendMetaKey(MetaKeyBean.keyArrowUp, true);
            mRFBCanvas.sendMetaKey(MetaKeyBean.keyArrowUp, false);
            return true;

        } else if (item.getItemId() == getResourceId("id", "keyArrowDown")) {
            mRFBCanvas.sendMetaKey(MetaKeyBean.keyArrowDown, true);
            mRFBCanvas.sendMetaKey(MetaKeyBean.keyArrowDown, false);
            return true;

        } else if (item.getItemId() == getResourceId("id", "keyPageUp")) {
            mRFBCanvas.sendMetaKey(MetaKeyBean.keyPageUp, true);
            mRFBCanvas.sendMetaKey(MetaKeyBean.keyPageUp, false);
            return true;

        } else if (item.getItemId() == getResourceId("id", "keyPageDown")) {
            mRFBCanvas.sendMetaKey(MetaKeyBean.keyPageDown, true);
            mRFBCanvas.sendMetaKey(MetaKeyBean.keyPageDown, false);
            return true;

        } else if (item.getItemId() == getResourceId("id", "itemOpenDoc")) {
            return true;
        }
        return false;
    }

    /**
     * Shows the description of the current handler as a short toast.
     */
    public void showPanningState() {
        Toast.makeText(getContext(), inputHandler.getHandlerDescription(),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Tries each mode's handler by its getName, creating handlers as needed, and falls back to the
     * touch pan/zoom handler. For example, "MOUSE" gives MouseMode, while TOUCHPAD_MODE matches
     * neither name and so gives the zoom handler.
     */
    AbstractInputHandler getInputHandlerByName(String name) {
        AbstractInputHandler result = null;
        for (int mId : inputModeIds) {
            AbstractInputHandler handler = getInputHandlerById(mId);
            if (handler.getName().equals(name)) {
                result = handler;
                break;
            }
        }
        if (result == null) {
            result = getInputHandlerById(getResourceId("id", "itemInputTouchPanZoomMouse"));
        }
        return result;
    }

    /**
     * Maps every touch to full-frame coordinates and sends it with the button held. If the canvas
     * does not consume the event, it goes to the view's inherited touch handling. Trackball events
     * are not handled here.
     */
    class MouseMode implements AbstractInputHandler {

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent evt) {
            // DPAD center is consumed and goes no further.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                return true;
            }
            return defaultKeyDownHandler(keyCode, evt);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent evt) {
            return defaultKeyUpHandler(keyCode, evt);
        }

        @Override
        public boolean onTrackballEvent(MotionEvent evt) {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            mRFBCanvas.changeTouchCoordinatesToFullFrame(evt);
            return (!mRFBCanvas.processPointerEvent(evt, true)) ? RFBScreenView.super
                    .onTouchEvent(evt) : true;
        }

        @Override
        public CharSequence getHandlerDescription() {
            return getResources().getText(
                    getResourceId("string", "input_mode_mouse"));
        }

        @Override
        public String getName() {
            return "MOUSE";
        }
    }

    /**
     * Gesture callbacks from the base class become taps, long presses, pans and flings on the
     * remote. Keys go to a DPadMouseKeyHandler, and trackball motion goes to trackballMouse.
     */
    class ZoomInputHandler extends AbstractGestureInputHandler {
        /**
         * Reads mRFBCanvas.handler when the handler is constructed, so the canvas must already be
         * assigned.
         */
        private DPadMouseKeyHandler keyHandler = new DPadMouseKeyHandler(RFBScreenView.this, mRFBCanvas.handler);

        /**
         * A fling's velocity is divided by this and negated before it starts the panner. For
         * example, velocityX 800 starts the pan at -100.
         */
        static final float FLING_FACTOR = 8.f;

        ZoomInputHandler(RFBScreenView v) {
            super(v);
        }

        @Override
        public CharSequence getHandlerDescription() {
            return getResources().getString(getResourceId("string", "input_mode_touch_pan_zoom_mouse"));
        }

        @Override
        public String getName() {
            return TOUCH_ZOOM_MODE;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent evt) {
            return keyHandler.onKeyDown(keyCode, evt);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent evt) {
            return keyHandler.onKeyUp(keyCode, evt);
        }

        @Override
        public boolean onTrackballEvent(MotionEvent evt) {
            return trackballMouse(evt);
        }

        /**
         * A new touch stops any running fling pan at once.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            panner.stop();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            panner.start(-(velocityX / FLING_FACTOR),
                    -(velocityY / FLING_FACTOR),
                    new Panner.VelocityUpdater() {
                        // Decays the pan velocity until it drops below half a pixel
                        @Override
                        public boolean updateVelocity(PointF p, long interval) {
                            // The velocity shrinks by 0.8 for every 50 ms of interval. A 100 ms
                            // interval scales it by 0.64, so 100 becomes 64. Panning continues
                            // while either component is still above 0.5.
                            double scaling = Math.pow(0.8, interval / 50.0);
                            p.x *= scaling;
                            p.y *= scaling;
                            return (Math.abs(p.x) > 0.5 || Math.abs(p.y) > 0.5);
                        }

                    });
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // With the screen locked, gestures are bypassed and raw touches go to the remote.
            if (lockScreen) {
                mRFBCanvas.changeTouchCoordinatesToFullFrame(e);
                return mRFBCanvas.processPointerEvent(e, true);
            } else {
                return super.onTouchEvent(e);
            }
        }

        /**
         * The event is changed in place to ACTION_UP between the press and the release. Both calls
         * pass true as the third argument, whereas onSingleTapConfirmed uses the two-argument
         * form.
         */
        @Override
        public void onLongPress(MotionEvent e) {
        	mRFBCanvas.changeTouchCoordinatesToFullFrame(e);
        	mRFBCanvas.processPointerEvent(e, true, true);
            e.setAction(MotionEvent.ACTION_UP);
            mRFBCanvas.processPointerEvent(e, false, true);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            // inScaling comes from the base class. It blocks panning while a pinch is in progress.
            // Scroll distances are truncated to whole pixels.
            if (inScaling) {
                return false;
            }
            return mRFBCanvas.pan((int) distanceX, (int) distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Sends a press and then a release at the mapped point. The result of the release is
            // returned.
            mRFBCanvas.changeTouchCoordinatesToFullFrame(e);
            mRFBCanvas.processPointerEvent(e, true);
            e.setAction(MotionEvent.ACTION_UP);
            return mRFBCanvas.processPointerEvent(e, false);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Sends four events on the same object: the incoming action with the button held, then
            // UP, DOWN and UP with the button released, all with false as the third argument.
            mRFBCanvas.changeTouchCoordinatesToFullFrame(e);
            mRFBCanvas.processPointerEvent(e, true, false);
            e.setAction(MotionEvent.ACTION_UP);
            mRFBCanvas.processPointerEvent(e, false, false);
            e.setAction(MotionEvent.ACTION_DOWN);
            mRFBCanvas.processPointerEvent(e, false, false);
            e.setAction(MotionEvent.ACTION_UP);
            return mRFBCanvas.processPointerEvent(e, false, false);
        }
    }

    private void setModes() {
    }

    /**
     * Chooses one of three states, and the first flag wins if both are true. In the system-input
     * state the extended keyboard is hidden and the modifiers bar shown. In the extended state the
     * system input is hidden and the special keys and modifiers are shown. Otherwise both are
     * hidden and the modifiers are cleared.
     */
    public void showKeyboard(boolean inputHelperVisible,
            boolean extkeyboardVisible) {
        if (inputHelperVisible) {
            // first make sure the extended keyboard is hidden
            keyboardView.setVisibility(View.GONE);

            InputMethodManager mgr = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // If the canvas is not the active input target, this only logs; showSoftInput is
            // requested either way.
            if (!mgr.isActive(mRFBCanvas)) {
                Log.e(TAG, "Failed to show system keyboard: "
                        + "SessionView is not the active view!");
            }
            mgr.showSoftInput(mRFBCanvas, 0);
            modifiersKeyboardView.setVisibility(View.VISIBLE);
        } else if (extkeyboardVisible) {

            InputMethodManager mgr = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(mRFBCanvas.getWindowToken(),
                    0);
            keyboardView.setKeyboard(specialkeysKeyboard);
            keyboardView.setVisibility(View.VISIBLE);
            modifiersKeyboardView.setVisibility(View.VISIBLE);
        } else {
            InputMethodManager mgr = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(mRFBCanvas.getWindowToken(),
                    0);
            keyboardView.setVisibility(View.GONE);
            modifiersKeyboardView.setVisibility(View.GONE);
            // Clearing the modifiers on hide keeps a sticky Ctrl or Alt from carrying over to
            // later input.
            if (keyboardMapper != null) {
                keyboardMapper.clearlAllModifiers();
            }
        }
        sysKeyboardVisible = inputHelperVisible;
        extKeyboardVisible = extkeyboardVisible;

    }

    /**
     * BACK hides the hotkey keyboards, but the key is still passed to the current handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evt) {
        if (keyCode == KeyEvent.KEYCODE_BACK && hotkeyBoardIsShow) {
            showKeyboard(false, false);
            hotkeyBoardIsShow = false;
        }
        return inputHandler.onKeyDown(keyCode, evt);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent evt) {
        // MENU key-up skips the input handler and uses the view's inherited handling.
        if (keyCode == KeyEvent.KEYCODE_MENU)
            return super.onKeyUp(keyCode, evt);

        return inputHandler.onKeyUp(keyCode, evt);
    }

    /**
     * Processes a key event from the extended keyboard
     * 
     * @param virtualKeyCode
     * @param down
     *            whether it is a pressed or released event.
     */
    @Override
    public void processVirtualKey(int virtualKeyCode, boolean down) {
        Log.e(TAG, "processVirtualKey===" + virtualKeyCode + "====="+ down);
        
        // Reads the modifier states from the mapper before building the mask. For example, Ctrl
        // with Shift gives 4|1 = 5.
        boolean ctrlBefore = keyboardMapper.isCtrlPressed(); 
        keyboardMapper.isWinPressed();
        boolean alt_ = keyboardMapper.isAltPressed();
        boolean shift_ = keyboardMapper.isShiftPressed();

        // RFB modifier mask: ctrl = 4, alt = 2, shift = 1
        int metaState = (ctrlBefore ? 4 : 0)
                | (alt_ ? 2 : 0)
                | (shift_ ? 1 : 0);

        // A virtual key code with no MetaKeyBase entry is ignored, and nothing is sent.
        MetaKeyBase meta_msb = MetaKeyBean.keysByKeyCode
                .get(virtualKeyCode);
        if (meta_msb != null) {
            mRFBCanvas.sendMetaKey(
                    new MetaKeyBean(0L, metaState, meta_msb), down);
        }

    }

    @Override
    public void processUnicodeKey(int unicodeKey) {
    }

    /**
     * 1 shows the special keys, 2 hides every keyboard and clears the hotkey flag, and 3 shows the
     * cursor keys. Any other value changes nothing.
     */
    @Override
    public void switchKeyboard(int keyBoardType) {
        switch (keyBoardType) {
        case 1:
            keyboardView.setKeyboard(specialkeysKeyboard);
            break;
        case 2:
            showKeyboard(false, false);
            hotkeyBoardIsShow = false;
            break;
        case 3:
            keyboardView.setKeyboard(cursorKeyboard);
            break;
        }
    }

    @Override
    public void modifiersChanged() {
        updateModifierKeyStates();
    }

    /**
     * Only sticky keys are updated, using the mapper's state for each key's first code: 1 means on
     * but not pressed, 2 means on and pressed, 3 means off. Any other state leaves the key as it
     * is. The whole keyboard is then redrawn.
     */
    private void updateModifierKeyStates() {
        List<Keyboard.Key> keys = modifiersKeyboard.getKeys();
        for (Keyboard.Key curKey : keys) {
            if (curKey.sticky) {
                switch (keyboardMapper.getModifierState(curKey.codes[0])) {
                case 1:
                    curKey.on = true;
                    curKey.pressed = false;
                    break;
                case 2:
                    curKey.on = true;
                    curKey.pressed = true;
                    break;
                case 3:
                    curKey.on = false;
                    curKey.pressed = false;
                    break;
                }

            }

        }
        modifiersKeyboardView.invalidateAllKeys();
    }

    /**
     * Resolves a resource by name and type in the app's own package, for example ("id",
     * "rfb_canvas"). It returns 0 when there is no context, and Resources.getIdentifier also
     * returns 0 for an unknown name.
     */
    public static int getResourceId(String type, String id) {
        if (sContext == null) {
            return 0;
        }
        return sContext.getResources().getIdentifier(id, type,
                sContext.getPackageName());
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // Each on-screen key press goes to the mapper as its primary code only; the alternative
        // codes are not passed on.
        keyboardMapper.processCustomKeyEvent(primaryCode);
    }

    @Override
    public void onText(CharSequence text) {
        Log.e(TAG, "onText===" + text);
        
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
    
    public void setLockScreen(boolean lockScreen) {
        // Read by ZoomInputHandler on every touch, so the change takes effect on the next event.
        this.lockScreen = lockScreen;
    }

    public boolean getLockScreen() {
        return this.lockScreen;
    }
    
    /**
     * Created and added in onCreateView, then hidden by loadView.
     */
    private MediaSurfaceView mSurface = null;

    /**
     * For any format, the decoder is opened with the given size and a null third argument.
     */
    @Override
    public void setSurface(String format ,VideoDecoderFactory.IVideoDecoder out, int width, int height) {
        if (format.equals("h264") || format.equals("smart")) {
            out.open(width, height, null);
        } else {
            out.open(width, height, null);
        }
    }
    
    /**
     * Tracks the holder through the surface lifecycle. A runnable posted before the surface exists
     * is held and runs once the surface is created.
     */
    private class MediaSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
        
        private SurfaceHolder mHolder;
        private Runnable mRunnable;
        public MediaSurfaceView(Context context) {
            super(context);
            SurfaceHolder holder = getHolder();
            holder.addCallback(this);
        }
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mHolder = holder;
            if (mRunnable != null) {
                // The pending runnable is posted with a 2000 ms delay and then cleared, so it runs
                // only once.
                post(mRunnable,2000);
                mRunnable = null;
            }
        }
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
            mHolder = holder;
        }
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mHolder = null;
        }
        
        public Surface getSurface() {
            // Returns null whenever no surface currently exists.
            return mHolder != null ? mHolder.getSurface() : null;
        }
        
        /**
         * Only one pending runnable is kept. A second call before the surface is created replaces
         * the first.
         */
        public void post(Runnable r, int delayMillis) {
            if (mHolder != null) {
                getHandler().postDelayed(r, delayMillis);
            } else {
                mRunnable = r;
            }
        }
    }
}
