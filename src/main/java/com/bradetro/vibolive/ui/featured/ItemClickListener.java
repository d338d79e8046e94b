package com.bradetro.vibolive.ui.featured;

import android.view.View;

//#############################################################################################################################################
public interface ItemClickListener {
//#############################################################################################################################################
    void onClick(View view, int position, boolean isLongClick);
}
