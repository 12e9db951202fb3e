/*
 * Walks the view tree depth first from root and gives each TextView the shared typeface from Font,
 * including subclasses such as Button. Views of any other kind are passed over.
 */
package com.DallaTor.Fonts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets the app typeface on every TextView under a root view.
 */
public class FontHelper {

    public static void applyFont(View root, Context context) {
        if (root instanceof TextView) {
            ((TextView) root).setTypeface(Font.getInstance(context).getTypeface());
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i), context);
            }
        }
    }
}
