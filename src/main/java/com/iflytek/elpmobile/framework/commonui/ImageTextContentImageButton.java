/*
 * Builds a composite button: a RelativeLayout that centers an inner layout holding an
 * ImageButtonEx and a TextView, placed by a text_position attribute, and paints its own
 * background, text and text color from per-state resources read once in init. Touches on the image
 * button go through onTouch to onTouchEvent. That method feeds them to the image button and, when
 * it accepts them, swaps in the pressed or released look chosen by the getCurrent* methods.
 * performClick flips mChecked, redraws the released look, calls the stored listener and stamps
 * mUpMills, which onTouchEvent uses to drop events for mInterval milliseconds.
 */
package com.iflytek.elpmobile.framework.commonui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.framework.R;

/**
 *  带文字与图片的按钮:1、文字可位于图片上下左右四个方向;2、可设置按钮背景为不可用状态;
 *                 3、可有正常、按下与不可用三种状态文字;4、可根据状态设置背景;5、可两张背景进行切换
 *                 
 */
public class ImageTextContentImageButton extends RelativeLayout implements View.OnTouchListener {
    /**
     * Fixed view ids given to the text view and the image button so the RelativeLayout rules in
     * createBtnLayout can refer to each other; the two must differ.
     */
    private static final int TEXT_ID    = 34;//放文字的View的ID
    private static final int IMG_BTN_ID = 35;//放图片的View的ID
    
    public enum ButtonType {BTN_NORMAL, BTN_SWITCH, BTN_CHECK};//按钮类型;一般型、两种状态切换型、选中与否型
    
    private ImageButtonEx mImgBtn     = null;//按钮背景控件
    private TextView mTextView        = null;//按钮文字部分
    
    //按钮不同状态下的效果
    private Drawable mNormalImage     = null;//按钮正常状态下的图片
    /**
     * Each field ending in 1 is the alternate look used while mChecked is true; the getCurrent*
     * methods and setEnabled fall back to the base field when it is null.
     */
    private Drawable mNormalImage1    = null;//按钮正常状态下的图片1,位于BTN_SWITCH中
    
    private Drawable mDownImage       = null;//按钮被按下时的图片
    private Drawable mDownImage1      = null;//按钮被按下时的图片1,位于BTN_SWITCH中
    
    private Drawable mDisableImage    = null;//按钮不可用时的图片
    private Drawable mDisableImage1   = null;//按钮不可用时的图片1,位于BTN_SWITCH中
    
    /**
     * Colors are boxed so null can mean no color attribute was given; setCurrentTextColor then
     * leaves the text color unchanged.
     */
    private Integer  mNormalTextColor = null;//按钮正常状态下文本颜色
    private Integer  mNormalTextColor1= null;//按钮正常状态下文本颜色1,位于BTN_SWITCH中
    
    private Integer  mDownTextColor   = null;//按钮被按下时文本颜色
    private Integer  mDownTextColor1  = null;//按钮被按下时文本颜色1,位于BTN_SWITCH中
    
    private Integer  mDisableTextColor  = null;//按钮不可用时文本颜色
    private Integer  mDisableTextColor1 = null;//按钮不可用时文本颜色1,位于BTN_SWITCH中
    
    /**
     * A null text, from an absent attribute, is skipped by setCurrentText, so the previous text
     * stays shown.
     */
    private String mNormalText        = null;//按钮正常状态下文本
    private String mDownText          = null;//按钮被按下时文本
    private String mDisableText       = null;//按钮不可用时文本
    private String mNormalText1       = null;//按钮正常状态下文本1,位于BTN_SWITCH中
    private String mDownText1         = null;//按钮被按下时文本1,位于BTN_SWITCH中
    private String mDisableText1      = null;//按钮不可用时文本1,位于BTN_SWITCH中
    
    private ButtonType mBtnType       = ButtonType.BTN_NORMAL;//按钮的类别;默认值为ButtonType.BTN_NORMAL
    private Boolean  mChecked         = false;//用于区分按钮所处的状态,在ButtonType.BTN_SWITCH与ButtonType.BTN_CHECK情况下起作用.
    
    /**
     * Cleared on each ACTION_DOWN and set by the image button's click listener, so performClick
     * can tell whether that button already clicked during the current gesture.
     */
    private boolean mImgBtnClicked    = false;//标记ImageButtonEx对象是否已触发onClickListener,注:默认情况下,ImageButtonEx对象已设了对应的OnClickListener
    private View.OnClickListener mClickListener = null;
    
    /**
     * In milliseconds and compared in onTouchEvent against the time since mUpMills: with 300, a
     * touch arriving 200 ms after a click is dropped and one arriving 350 ms after goes through.
     */
    private int mInterval             = 300;//上次鼠标按起到现在按下间最小的时间间隔,在此之内所有事件都忽略
    /**
     * Written at the end of performClick; starting at 0 means the first touch is never held back
     * by the interval check.
     */
    private long  mUpMills            = 0;//鼠标上次弹起的时刻
    
    public ImageTextContentImageButton(Context context,AttributeSet attrs){
        super(context, attrs);
        // Focusability also gates onTouchEvent, which returns false while the view is not
        // focusable.
        this.setFocusable(true);//让它能够拥有控制权
        // init must run before any other method, since every state setter dereferences the mImgBtn
        // and mTextView that it creates.
        init(attrs);
    }
    
    //设置按钮各状态的背景,可用来更换皮肤
    public void setSrcDrawable(Drawable normalImg, Drawable normalImg1, 
            Drawable downImg, Drawable downImg1, 
            Drawable disableImg, Drawable disableImg1) {
        // Only the image button gets these drawables; the background fields of this class, which
        // getCurrentImage and setEnabled draw from, keep what init read.
        mImgBtn.setImage(normalImg, normalImg1
                                  , downImg, downImg1
                                  , disableImg, disableImg1);
    }
    
    //更新按钮的文字,在国际化或文字本地化时可使用
    public void setText(String normalText, String normalText1, 
            String downText, String downText1, 
            String disableText, String disableText1) {
        mNormalText = normalText;
        mNormalText1 = normalText1;
        
        mDownText = downText;
        mDownText1 = downText1;
        
        mDisableText = disableText;
        mDisableText1 = disableText1;
        
        // Picks the text for the present state with no fallback: a checked, disabled button with a
        // null mDisableText1 keeps whatever text it showed, since setCurrentText ignores null.
        if(!this.isEnabled() && !mChecked){
            setCurrentText(mDisableText);
        }
        else if(!this.isEnabled() && mChecked){
            setCurrentText(mDisableText1);
        }
        else if(!mChecked){
            setCurrentText(mNormalText);
        }
        else{
            setCurrentText(mNormalText1);
        }
        this.invalidate();
    }
    
    private void init(AttributeSet attrs){
        //取得资源文件中的正常、下压与禁用状态的三张图片，并保存相应的drawable

        Context context = getContext();
        
        //图片按钮
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageContentImageButton);
        // Enabled by default; the initial look below is chosen from this value, and only the outer
        // view takes it at the end of init.
        boolean btnEnabled = ta.getBoolean(R.styleable.ImageContentImageButton_bg_enable, true);
        
        // A missing attribute yields resource id 0, which getResourceImage turns into null rather
        // than loading anything.
        int normalImg = ta.getResourceId(R.styleable.ImageContentImageButton_normal_bg, 0);
        mNormalImage = getResourceImage(normalImg);

        int downImg = ta.getResourceId(R.styleable.ImageContentImageButton_press_bg, 0);
        mDownImage = getResourceImage(downImg);

        int disableImg = ta.getResourceId(R.styleable.ImageContentImageButton_disable_bg, 0);
        mDisableImage = getResourceImage(disableImg);
        
        normalImg = ta.getResourceId(R.styleable.ImageContentImageButton_normal_bg1, 0);
        mNormalImage1 = getResourceImage(normalImg);

        downImg = ta.getResourceId(R.styleable.ImageContentImageButton_press_bg1, 0);
        mDownImage1 = getResourceImage(downImg);

        disableImg = ta.getResourceId(R.styleable.ImageContentImageButton_disable_bg1, 0);
        mDisableImage1 = getResourceImage(disableImg);
        
        ta.recycle();

        //文字内容
        ta = context.obtainStyledAttributes(attrs, R.styleable.ImageTextContentImageButton);
        // Colors are read as resource ids, so a literal color written inline in the XML reads as 0
        // and becomes null.
        int normalTextColor = ta.getResourceId(R.styleable.ImageTextContentImageButton_normal_state_text_color, 0);
        mNormalTextColor = getResourceColor(normalTextColor);
        
        normalTextColor = ta.getResourceId(R.styleable.ImageTextContentImageButton_normal_state_text_color1, 0);
        mNormalTextColor1 = getResourceColor(normalTextColor);

        int selectedTextColor = ta.getResourceId(R.styleable.ImageTextContentImageButton_press_state_text_color, 0);
        mDownTextColor = getResourceColor(selectedTextColor);
        
        selectedTextColor = ta.getResourceId(R.styleable.ImageTextContentImageButton_press_state_text_color1, 0);
        mDownTextColor1 = getResourceColor(selectedTextColor);

        int disabledTextColor = ta.getResourceId(R.styleable.ImageTextContentImageButton_disable_state_text_color, 0);
        mDisableTextColor = getResourceColor(disabledTextColor);
        
        disabledTextColor = ta.getResourceId(R.styleable.ImageTextContentImageButton_disable_state_text_color1, 0);
        mDisableTextColor1 = getResourceColor(disabledTextColor);
        
        mNormalText = ta.getString(R.styleable.ImageTextContentImageButton_normal_text);
        mDownText = ta.getString(R.styleable.ImageTextContentImageButton_press_text);
        mDisableText = ta.getString(R.styleable.ImageTextContentImageButton_disable_text);
        
        mNormalText1 = ta.getString(R.styleable.ImageTextContentImageButton_normal_text1);
        mDownText1 = ta.getString(R.styleable.ImageTextContentImageButton_press_text1);
        mDisableText1 = ta.getString(R.styleable.ImageTextContentImageButton_disable_text1);

        // getDimension returns pixels, which is why the size is later applied in COMPLEX_UNIT_PX;
        // the default is 10 px.
        float textSize = ta.getDimension(R.styleable.ImageTextContentImageButton_text_size, 10);
        // Matched against RelativeLayout rule constants in createBtnLayout; the default BELOW puts
        // the text under the image.
        int textPosition = ta.getInt(R.styleable.ImageTextContentImageButton_text_position, RelativeLayout.BELOW);
        int margin = ta.getDimensionPixelSize(R.styleable.ImageTextContentImageButton_text_margin, 0);
        ta.recycle();
        
        //图片
        mImgBtn = new ImageButtonEx(context, attrs);
        mImgBtn.setId(IMG_BTN_ID);
        // Routing the image button's touches through onTouch means every press handled there lands
        // in this view's onTouchEvent.
        mImgBtn.setOnTouchListener(this);
        mImgBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mImgBtnClicked = true;
            }
        });
        
        //文字
        mTextView = new TextView(context);
        mTextView.setId(TEXT_ID);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);//使用像素作为文本的计算方式
        
        //布局摆放
        createBtnLayout(context, mImgBtn, mTextView, textPosition, margin);
        
        //初始化文本与图片
        if(!btnEnabled){
            if(null != mDisableImage){
                setCurrentImage(mDisableImage);
            }
            
            if(null != mDisableTextColor){
                setCurrentTextColor(mDisableTextColor);
            }
            
            if(null != mDisableText){
                setCurrentText(mDisableText);
            }
        }
        else{
            if(null != mNormalImage){
                setCurrentImage(mNormalImage);
            }
            
            if(null != mNormalTextColor){
                setCurrentTextColor(mNormalTextColor);
            }
            
            if(null != mNormalText){
                setCurrentText(mNormalText);
            }
        }
        
        // Any alternate normal image, color or text, or an image button reporting its own switch
        // type, makes this a two-state switch; giving only normal_text1, for example, is enough.
        if(null != mNormalImage1 || null != mNormalTextColor1 || null != mNormalText1
                ||  ImageButtonEx.ButtonType.BTN_SWITCH == mImgBtn.getBtnType()){
            mBtnType = ButtonType.BTN_SWITCH;
        }
        
        // Calls the View version directly, so the override below, which would also disable the
        // image button and reapply visuals, is not run here.
        super.setEnabled(btnEnabled);
    }
    
    private void createBtnLayout(Context context, ImageButtonEx imgBtn, TextView textBtn, 
            int position, int margin){
        // Image and text go into an inner layout that is then centered in this view, so they stay
        // centered as a group whatever the outer size.
        RelativeLayout stayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams lparamImgBtn = 
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams lparamTxtBtn = 
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        switch(position){
        // Text on the left: the image is placed right of the text, and the margin separates them
        // horizontally.
        case RelativeLayout.LEFT_OF://文字在左边
            lparamImgBtn.addRule(RelativeLayout.CENTER_VERTICAL);
            lparamTxtBtn.addRule(RelativeLayout.CENTER_VERTICAL);
            
            lparamImgBtn.addRule(RelativeLayout.RIGHT_OF, textBtn.getId());
            lparamImgBtn.leftMargin = margin;
            
            stayout.addView(textBtn, lparamTxtBtn);
            stayout.addView(imgBtn, lparamImgBtn);
            break;
        case RelativeLayout.RIGHT_OF://文字在右边
            lparamImgBtn.addRule(RelativeLayout.CENTER_VERTICAL);
            lparamTxtBtn.addRule(RelativeLayout.CENTER_VERTICAL);
            
            // position doubles as the rule verb, here RIGHT_OF the image.
            lparamTxtBtn.addRule(position, imgBtn.getId());
            lparamTxtBtn.leftMargin = margin;
            
            stayout.addView(imgBtn, lparamImgBtn);
            stayout.addView(textBtn, lparamTxtBtn);
            break;
        // Text on top: the image is placed below the text, with the margin above it.
        case RelativeLayout.ABOVE://文字在上边
            lparamImgBtn.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lparamTxtBtn.addRule(RelativeLayout.CENTER_HORIZONTAL);
            
            lparamImgBtn.addRule(RelativeLayout.BELOW, textBtn.getId());
            lparamImgBtn.topMargin = margin;
            
            stayout.addView(textBtn, lparamTxtBtn);
            stayout.addView(imgBtn, lparamImgBtn);
            break;
        case RelativeLayout.BELOW://文字在下边(默认值) 
            lparamImgBtn.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lparamTxtBtn.addRule(RelativeLayout.CENTER_HORIZONTAL);
            
            lparamTxtBtn.addRule(position, imgBtn.getId());
            lparamTxtBtn.topMargin = margin;
            
            stayout.addView(imgBtn, lparamImgBtn);
            stayout.addView(textBtn, lparamTxtBtn);
            break;
        // Any other value adds neither child, so the inner layout is empty and nothing shows.
        default://其它情况下,不添加文字与图片
            break;
        }
        
        RelativeLayout.LayoutParams lparam = 
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        lparam.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(stayout, lparam);
    }
    
    /**
     * Id 0 stands for no attribute and gives null so setCurrentTextColor skips it; otherwise the
     * id is resolved to a color value.
     */
    private Integer getResourceColor(int color) {
        Resources res = getContext().getResources();
        return (color == 0) ? null : Integer.valueOf(res.getColor(color));
    }
    
    //返回按钮的类别,外界应用有必要时可使用
    public ButtonType getBtnType() {
        return mBtnType;
    }
    
    public boolean getChecked(){
        return mChecked;
    }
    
    //用于设置自定义按钮处于选中不选中的状态
    public void setCheck(boolean value){
        // Both this view and the image button keep a checked flag; setting both keeps them
        // consistent before the released-state look is reapplied.
        mChecked = value;
        mImgBtn.setCheck(value);
        
        setCurrentImage(getCurrentImage(MotionEvent.ACTION_UP));
        setCurrentText(getCurrentText(MotionEvent.ACTION_UP));
        setCurrentTextColor(getCurrentColor(MotionEvent.ACTION_UP));
        
        this.invalidate();
    }
    
    private Drawable getResourceImage(int drawable){
        Resources res = getContext().getResources();
        return (drawable == 0) ? null : res.getDrawable(drawable);
    }
    
    /**
     * Sets the background of this outer layout, not of the image button; null leaves the current
     * background.
     */
    private void setCurrentImage(Drawable drawable){
        if(null != drawable){
            setBackgroundDrawable(drawable);
        }
    }
    
    //取得当前的背景图片
    private Drawable getCurrentImage(int curStatus){
        // curStatus is a MotionEvent action: ACTION_DOWN gives the pressed set, ACTION_UP or
        // ACTION_CANCEL give the released set, and any other action such as ACTION_MOVE returns
        // null so the look stays as it was.
        Drawable currentImg = null;
        if(0 == curStatus){
            switch (mBtnType) {
            case BTN_NORMAL: //一般型按钮状态
                currentImg = mDownImage;
                break;
            case BTN_CHECK: //选中与未选中
                // The pressed look is the down image whether or not the button is checked.
                currentImg = getChecked() ? mDownImage : mDownImage;
                break;
            case BTN_SWITCH: //两种状态间切换
                // Enabled and checked uses mDownImage1, falling back to mDownImage when it is
                // null; enabled and unchecked uses mDownImage; disabled uses the disable pair the
                // same way.
                currentImg = isEnabled()?(getChecked()?(null==mDownImage1?mDownImage:mDownImage1):mDownImage)
                                        :(getChecked()?(null==mDisableImage1?mDisableImage:mDisableImage1):mDisableImage);
                break;
            default:
                break;
            }
        }
        else if(1 == curStatus || 3 == curStatus){
            switch (mBtnType) {
            case BTN_NORMAL: //一般型按钮状态
                currentImg = mNormalImage;
                break;
            case BTN_CHECK: //选中与未选中
                // On release a checked button keeps the pressed image, so after a click that sets
                // mChecked it stays looking pressed.
                currentImg = getChecked() ? mDownImage : mNormalImage;
                break;
            case BTN_SWITCH: //两种状态间切换
                currentImg = isEnabled()?(getChecked()?(null==mNormalImage1?mNormalImage:mNormalImage1):mNormalImage)
                        :(getChecked()?(null==mDisableImage1?mDisableImage:mDisableImage1):mDisableImage);
                break;
            default:
                break;
            }
        }
        
        return currentImg;
    }
    
    private void setCurrentTextColor(Integer newColor){
        if(null != newColor){
            mTextView.setTextColor(newColor);
        }
    }
    
    //取得当前文本的颜色值
    private Integer getCurrentColor(int curStatus){
        // Same selection as getCurrentImage, applied to the text colors.
        Integer currentColor = null;
        if(0 == curStatus){
            switch (mBtnType) {
            case BTN_NORMAL: //一般型按钮状态
                currentColor = mDownTextColor;
                break;
            case BTN_CHECK: //选中与未选中
                currentColor = getChecked() ? mDownTextColor : mDownTextColor;
                break;
            case BTN_SWITCH: //两种状态间切换
                currentColor = isEnabled()?(getChecked()?(null==mDownTextColor1?mDownTextColor:mDownTextColor1):mDownTextColor)
                        :(getChecked()?(null==mDisableTextColor1?mDisableTextColor:mDisableTextColor1):mDisableTextColor);
                break;
            default:
                break;
            }
        }
        else if(1 == curStatus || 3 == curStatus){
            switch (mBtnType) {
            case BTN_NORMAL: //一般型按钮状态
                currentColor = mNormalTextColor;
                break;
            case BTN_CHECK: //选中与未选中
                currentColor = getChecked() ? mDownTextColor : mNormalTextColor;
                break;
            case BTN_SWITCH: //两种状态间切换
                currentColor = isEnabled()?(getChecked()?(null==mNormalTextColor1?mNormalTextColor:mNormalTextColor1):mNormalTextColor)
                        :(getChecked()?(null==mDisableTextColor1?mDisableTextColor:mDisableTextColor1):mDisableTextColor);
                break;
            default:
                break;
            }
        }
        
        return currentColor;
    }
    
    private void setCurrentText(String strText){
        if(null != strText){
            mTextView.setText(strText);
        }
    }
    
    //取得当前文本
    private String getCurrentText(int curStatus){
        // Same selection as getCurrentImage, applied to the texts.
        String currentText = null;
        if(0 == curStatus){
            switch (mBtnType) {
            case BTN_NORMAL: //一般型按钮状态
                currentText = mDownText;
                break;
            case BTN_CHECK: //选中与未选中
                currentText = getChecked() ? mDownText : mDownText;
                break;
            case BTN_SWITCH: //两种状态间切换
                currentText = isEnabled()?(getChecked()?(null==mDownText1?mDownText:mDownText1):mDownText)
                        :(getChecked()?(null==mDisableText1?mDisableText:mDisableText1):mDisableText);
                break;
            default:
                break;
            }
        }
        else if(1 == curStatus || 3 == curStatus){
            switch (mBtnType) {
            case BTN_NORMAL: //一般型按钮状态
                currentText = mNormalText;
                break;
            case BTN_CHECK: //选中与未选中
                currentText = getChecked() ? mDownText : mNormalText;
                break;
            case BTN_SWITCH: //两种状态间切换
                currentText = isEnabled()?(getChecked()?(null==mNormalText1?mNormalText:mNormalText1):mNormalText)
                        :(getChecked()?(null==mDisableText1?mDisableText:mDisableText1):mDisableText);
                break;
            default:
                break;
            }
        }
        
        return currentText;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // A disabled button leaves the event to the layout's default handling and skips the state
        // swap.
        if (!isEnabled()){
            return super.onTouchEvent(event);
        }
        else if(!super.isFocusable() || System.currentTimeMillis() - mUpMills < mInterval){
            return false;
        }
        
        // Reset at the start of each gesture so a click from an earlier gesture does not suppress
        // the image button click in performClick.
        if(MotionEvent.ACTION_DOWN == event.getAction()){
            mImgBtnClicked = false;
        }
        
        boolean retVal = true;
        // The image button handles the event first; its acceptance decides whether the look is
        // swapped for this action.
        if (mImgBtn.onTouchEvent(event)) {
            setCurrentImage(getCurrentImage(event.getAction()));
            setCurrentTextColor(getCurrentColor(event.getAction()));
            setCurrentText(getCurrentText(event.getAction()));
            retVal = true;
        }
        
        // The layout's own handling runs as well, but its return value is ignored.
        super.onTouchEvent(event);
        
        invalidate();
        
        return retVal;
    }
    
    @Override
    public boolean performClick(){
        if(!isEnabled())
            return false;
        
        switch (mBtnType) {
        case BTN_NORMAL: //一般型按钮状态
            break;
        case BTN_CHECK: //选中与未选中切换
            // Identity check against the drawable loaded in init: checked becomes true only while
            // the background is still mNormalImage, so a normal-looking button becomes checked and
            // any other background unchecks it.
            mChecked = mNormalImage == getBackground() ? true : false;
            break;
        case BTN_SWITCH: //两种状态间切换
            mChecked = mChecked ? false : true;
            break;
        }
        
        // Clicks the image button only when its own listener has not fired in this gesture, so it
        // is not clicked twice.
        if (!mImgBtnClicked) {
            mImgBtn.performClick();//点击时,触发mImgBtn的OnClickListener
        }
        
        // Redraws with the released look for the new mChecked value, then notifies the listener
        // stored by setOnClickListener.
        setCurrentImage(getCurrentImage(MotionEvent.ACTION_UP));
        setCurrentTextColor(getCurrentColor(MotionEvent.ACTION_UP));
        setCurrentText(getCurrentText(MotionEvent.ACTION_UP));
        this.invalidate();
        if(null != mClickListener){
            this.mClickListener.onClick(this);
        }
        
        // Stamped after the listener returns, so the interval checked in onTouchEvent starts once
        // the click work is done.
        mUpMills = System.currentTimeMillis();
        
        return true;
    }
    
    @Override
    public void setOnClickListener(View.OnClickListener l){
        // Kept so performClick can call it directly; passing it to super as well makes the view
        // clickable in the framework.
        this.mClickListener = l;
        super.setOnClickListener(l);
    }
    
    @Override
    public boolean onTouch (View v, MotionEvent event) {
        // Returns true whatever onTouchEvent answers, so the image button's touch is consumed here
        // and its own onTouchEvent runs only through the call inside this class's onTouchEvent.
        onTouchEvent(event);
        return true;
    }
    
    @Override
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        // Unlike the end of init, this also passes the state to the image button.
        mImgBtn.setEnabled(enabled);
        
        // Picks the look from mChecked alone, ignoring mBtnType: checked uses the 1 variants when
        // present, else the base ones; for example an enabled, checked button without
        // mNormalImage1 shows mNormalImage.
        if(!this.isEnabled()){
            setCurrentImage(getChecked()?(null==mDisableImage1?mDisableImage:mDisableImage1):mDisableImage);
            setCurrentText(getChecked()?(null==mDisableText1?mDisableText:mDisableText1):mDisableText);
            setCurrentTextColor(getChecked()?(null==mDisableTextColor1?mDisableTextColor:mDisableTextColor1):mDisableTextColor);
        }
        else{
            setCurrentImage(getChecked()?(null==mNormalImage1?mNormalImage:mNormalImage1):mNormalImage);
            setCurrentText(getChecked()?(null==mNormalText1?mNormalText:mNormalText1):mNormalText);
            setCurrentTextColor(getChecked()?(null==mNormalTextColor1?mNormalTextColor:mNormalTextColor1):mNormalTextColor);
        }
        
        this.invalidate();
    }
}
