/*
 * Single no-argument callback, onLoadMore, that asks an implementer for more content.
 */
package com.bradetro.vibolive.interfaces;

public interface OnLoadMoreListener
    {
        public void onLoadMore();
    }
