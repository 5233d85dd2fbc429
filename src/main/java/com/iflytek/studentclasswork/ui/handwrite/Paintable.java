/*
 * Declares a drawable surface's touch state, clearing operations and interaction modes.
 */
package com.iflytek.studentclasswork.ui.handwrite;

public interface Paintable {
	
	public enum Mode {
		DRAW, VIEW, CLEAN
    };
	
    boolean isTouching();
    
    void clearAll();
    
    void resetPath();
}
