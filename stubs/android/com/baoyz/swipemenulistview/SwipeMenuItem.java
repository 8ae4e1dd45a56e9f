// Stand-in for com.baoyz.swipemenulistview.SwipeMenuItem (not served by the registries here): one
// tappable item of a row's swipe menu, drawn as a TextView of the given width.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Keeps one item's settings until createView turns them into a single centred TextView with the
 * icon resource drawn above the title.
 */
public class SwipeMenuItem {
    private final Context context;
    private Drawable background;
    private int width;
    private int icon;
    private String title = "";
    private int titleSize = 14;
    private int titleColor;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    int getWidth() {
        return width;
    }

    TextView createView() {
        TextView view = new TextView(context);
        view.setBackground(background);
        view.setGravity(Gravity.CENTER);
        view.setText(title);
        view.setTextSize(titleSize);
        view.setTextColor(titleColor);
        view.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        return view;
    }
}
