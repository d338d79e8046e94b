/*
 * Callbacks for upward or downward scrolling and for reaching the top or the bottom.
 */
package com.bradetro.vibolive.interfaces;

public interface OnDetectScrollListener {
        public void onUpScrolling() ;
        public void onDownScrolling() ;
        public void onTopScrolled() ;
        public void onBottomScrolled() ;
}
