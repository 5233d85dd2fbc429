/*
 * Builds RFB client messages (clipboard text, GBK text input, key, pointer and ctrl-alt-del
 * events) as big-endian byte arrays and passes each batch to mSender in one sendRfb call; with no
 * sender set, every message is dropped. Key and pointer events are assembled in the shared
 * eventBuf from a zero write position, and oldModifiers carries the last modifier mask sent
 * between calls. Because of this, a change of modifiers is emitted as extra key messages before or
 * after the event itself.
 */
package com.iflytek.real.vnc;

import android.view.KeyEvent;
import android.widget.ImageView;

import java.io.IOException;

/**
 * 
 * 类 RfbProto 的详细说明
 * 组装RFB客户端消息(键盘、鼠标、剪贴板、文本输入),
 * 并通过IRfbProtoSender发送出去
 *
 */
public class RfbProto {
	
	// ---------------------------------------------------------------------------
	// 常量定义,
	// Message types,信令消息
    public static final int SetPixelFormat = 0;
    public static final int FixColourMapEntries = 1;
    public static final int SetEncodings = 2;
    public static final int FramebufferUpdateRequest = 3;
    public static final int KeyboardEvent = 4;
    public static final int PointerEvent = 5;
    public static final int ClientCutText = 6;
    /**
     * Type byte for the GBK text message that writeClientInputText builds; the key and pointer
     * paths never use it.
     */
    public static final int ClientInputText = 22;
	
	// ---------------------------------------------------------------------------
	// 尺寸相关信息
    protected int framebufferWidth, framebufferHeight;
    
    
	// ---------------------------------------------------------------------------
	// 事件消息缓冲区
    protected byte[] eventBuf = new byte[72];
    /**
     * Write position in eventBuf; each public event method resets it to 0 before building a batch.
     */
    protected int eventBufLen;
    

    /**
     * Never reassigned here, so getScaleMode always returns MATRIX.
     */
    ImageView.ScaleType mScaleType = ImageView.ScaleType.MATRIX;
    
	// ---------------------------------------------------------------------------
	// 尺寸相关信息
    public void setFramebufferSize(int w, int h) {
    	// Stored only; none of the message builders here read these dimensions.
    	framebufferWidth = w;
    	framebufferHeight = h;
    }
    
    public ImageView.ScaleType getScaleMode() {
    	return mScaleType;
    }
    
	// ---------------------------------------------------------------------------
	// 输入模式
    String gen_inputMode = "TOUCH_ZOOM_MODE"; 
    
    public String getInputMode() {
    	
    	return gen_inputMode;
    }
    
    /**
     * For key and pointer events the buffer is the shared eventBuf, which the next event call
     * overwrites, so only its first len bytes belong to the message.
     */
    public interface IRfbProtoSender{
    	public void sendRfb(byte[] buffer, int len);
    }
    
    protected IRfbProtoSender mSender = null;
    
	// ---------------------------------------------------------------------------
	// 函数定义
    public synchronized void writeClientCutText(String text) throws IOException {
    	byte tb[] = text.getBytes();
    	byte b[] = new byte[8 + tb.length];
    	b[0] = (byte) ClientCutText;
    	b[4] = (byte) ((tb.length >> 24) & 0xff);
    	b[5] = (byte) ((tb.length >> 16) & 0xff);
    	b[6] = (byte) ((tb.length >> 8) & 0xff);
    	b[7] = (byte) (tb.length & 0xff);
    
    	System.arraycopy(tb, 0, b, 8, tb.length);
    
    	sendBuffer(b);
    }
    
    /**
     *<br>
     * input_Text消息下发
     * @param text
     * @throws IOException
     * @see
     */
    public synchronized void writeClientInputText(String text) throws IOException {
    	
    	// 判断中文情况: 含中文时以GBK编码整体下发, 否则逐个字符发送按键事件
		if (text.getBytes("GBK").length != text.length()) {
    		// Same layout as the clipboard message but with type 22 and GBK bytes. For "中", which
    		// is 2 GBK bytes for 1 char, the message is 10 bytes with a length byte of 2.
    		byte b[] = new byte[8 + text.getBytes("GBK").length];
    		b[0] = (byte) ClientInputText;
    		b[4] = (byte) ((text.getBytes("GBK").length >> 24) & 0xff);
    		b[5] = (byte) ((text.getBytes("GBK").length >> 16) & 0xff);
    		b[6] = (byte) ((text.getBytes("GBK").length >> 8) & 0xff);
    		b[7] = (byte) (text.getBytes("GBK").length & 0xff);
    	
    		System.arraycopy(text.getBytes("GBK"), 0, b, 8, text.getBytes("GBK").length);
    		sendBuffer(b);
		} else {
			// Pure single-byte text is typed instead: each char is sent as a press then a release
			// with no modifiers. Control chars other than '\n' are skipped, '\n' becomes the Enter
			// keysym, and any other char's code is used as the keysym.
			int keysym = 0;
			
			for(int i = 0; i < text.length(); i++) {
				char ch = text.charAt(i);
				if (Character.isISOControl(ch)) {
					if (ch != '\n') {
						continue;
					} else {
						keysym = MetaKeyBean.keysByKeyCode.get(KeyEvent.KEYCODE_ENTER).keySym;
					}
				}
				else {
					keysym = ch;
				}
				int mModifiers = 0;
				
				try{
					writeKeyEvent(keysym, mModifiers, true);
					writeKeyEvent(keysym, mModifiers, false);
					
				} catch(Exception e){
				}

			}
		}    
    }
    
    /**
     * Both overloads drop the message without error when mSender is null.
     */
    private void sendBuffer( byte[] buffer ) {
    	sendBuffer(buffer, buffer.length);
    }
    
    private void sendBuffer( byte[] buffer, int len ) {
    	if (mSender != null) {
    		mSender.sendRfb(buffer, len);
    	}
    }
    
    /**
     * Last modifier mask announced to the server. Every event path shares it, so a modifier left
     * down by one call stays down until a later call changes it.
     */
    int oldModifiers = 0;

	/**
	 * Sends one batch: modifier changes, then a 6-byte pointer message with 16-bit big-endian
	 * coordinates, then all modifiers released if no button is held. For example, x = 300 gives
	 * bytes 0x01, 0x2C.
	 */
	public synchronized void writePointerEvent(int x, int y, int modifiers, int buttonMask) {
		eventBufLen = 0;
		writeModifierKeyEvents(modifiers);
		
		eventBuf[eventBufLen++] = PointerEvent;
		eventBuf[eventBufLen++] = (byte) buttonMask;
		eventBuf[eventBufLen++] = (byte) ((x >> 8) & 0xff);
		eventBuf[eventBufLen++] = (byte) (x & 0xff);
		eventBuf[eventBufLen++] = (byte) ((y >> 8) & 0xff);
		eventBuf[eventBufLen++] = (byte) (y & 0xff);
		
		// If this is a release, add an event for releasing all modifiers.
		if (buttonMask == 0) {
			writeModifierKeyEvents(0);
		}

		sendBuffer(eventBuf, eventBufLen);
	}

    /**
     * Send a ctrl-alt-del sequence: ctrl and alt down with the delete key
     * pressed, then delete released and all modifiers released.
     */
    public void writeCtrlAltDel() throws IOException {
    	// Sent as two batches. In the second batch writeModifierKeyEvents(6) emits nothing unless
    	// oldModifiers changed in between, so that batch normally holds only the key-up and the
    	// modifier releases.
    	eventBufLen = 0;
    	// ctrl (4) | alt (2)
    	writeModifierKeyEvents(6);
    	writeKeyEvent(0xffff, true);
		sendBuffer(eventBuf, eventBufLen);
    	
    	eventBufLen = 0;
		writeModifierKeyEvents(6);
		writeKeyEvent(0xffff, false);
		writeModifierKeyEvents(0);
	    sendBuffer(eventBuf, eventBufLen);
    }
    
    /**
     * On press, modifiers go before the key; on release, they are cleared after it. With metaState
     * 1 and keysym 'A' pressed from a clear state, the batch is a shift-down plus the key-down, 16
     * bytes. A keysym of 0 sends only the modifier changes.
     */
    public synchronized void writeKeyEvent(int keysym, int metaState, boolean down) {
    	eventBufLen = 0;
    
    	if (down) {
    		writeModifierKeyEvents(metaState);
    	}
    
    	if (keysym != 0) {
    		writeKeyEvent(keysym, down);
    	}
    
    	if (!down) {
    		writeModifierKeyEvents(0);
    	}
    
    	sendBuffer(eventBuf, eventBufLen);
    }

    // Write a key event message for the given keysym.

    private void writeKeyEvent(int keysym, boolean down) {
    	// Each key message is 8 bytes: type, down flag, two zero padding bytes, then the 32-bit
    	// keysym big-endian.
    	eventBuf[eventBufLen++] = KeyboardEvent;
    	eventBuf[eventBufLen++] = (byte) (down ? 1 : 0);
    	eventBuf[eventBufLen++] = (byte) 0;
    	eventBuf[eventBufLen++] = (byte) 0;

    	eventBuf[eventBufLen++] = (byte) ((keysym >> 24) & 0xff);
    	eventBuf[eventBufLen++] = (byte) ((keysym >> 16) & 0xff);
    	eventBuf[eventBufLen++] = (byte) ((keysym >> 8) & 0xff);
    	eventBuf[eventBufLen++] = (byte) (keysym & 0xff);
    }

    // Write modifier-key messages where required to go from oldModifiers to
    // newModifiers. Masks: 4 = ctrl, 1 = shift, 2 = alt; the meta mask is 0,
    // so the meta key is never sent.

    void writeModifierKeyEvents(int newModifiers) {

    	// Only bits that differ from oldModifiers emit a message, in ctrl, shift, alt order. Going
    	// from 0 to 6 writes ctrl-down then alt-down; going from 6 to 0 writes both releases.
    	if ((newModifiers & 4) != (oldModifiers & 4)) {
    		writeKeyEvent(0xffe3, (newModifiers & 4) != 0);
    	}

    	if ((newModifiers & 1) != (oldModifiers & 1)) {
    		writeKeyEvent(0xffe1, (newModifiers & 1) != 0);
    	}

    	if ((newModifiers & 0) != (oldModifiers & 0)) {
    		writeKeyEvent(0xffe7, (newModifiers & 0) != 0);
    	}

    	if ((newModifiers & 2) != (oldModifiers & 2)) {
    		writeKeyEvent(0xffe9, (newModifiers & 2) != 0);
    	}
    	oldModifiers = newModifiers;
    }

	protected boolean inNormalProtocol = true;


}
