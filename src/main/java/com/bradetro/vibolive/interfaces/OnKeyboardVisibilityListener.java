/*
 * Single callback that reports keyboard visibility together with an int bottom value.
 */
package com.bradetro.vibolive.interfaces;

public interface OnKeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean keyboardVisible , int bottom);
    }
