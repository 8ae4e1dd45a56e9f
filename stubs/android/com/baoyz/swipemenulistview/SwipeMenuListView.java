// Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView (not served by the registries here): a
// ListView in which swiping a row to the left shows that row's menu, built by the menu creator, at
// the row's right end; tapping an item calls the listener and closes the menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Opens a row's menu when a touch ends more than the touch slop left of where it began and farther
 * sideways than vertically: the list's own gesture is cancelled, the row marked open and the
 * adapter redrawn. RowAdapter wraps each app row in a horizontal layout, adding the creator's
 * items to the open row only; tapping one closes the menu before the listener runs. The menu
 * appears at once rather than following the finger.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private RowAdapter rowAdapter;
    private int openPosition = INVALID_POSITION;
    private float downX;
    private float downY;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        rowAdapter = adapter == null ? null : new RowAdapter(adapter);
        super.setAdapter(rowAdapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && menuCreator != null && rowAdapter != null) {
            float dx = downX - ev.getX();
            int position = pointToPosition((int) downX, (int) downY);
            if (dx > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dx > Math.abs(ev.getY() - downY)
                    && position != INVALID_POSITION) {
                // A swipe to the left: the list forgets the gesture and the row shows its menu.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                openPosition = position;
                rowAdapter.notifyDataSetChanged();
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    /** Puts each row of the app's adapter in a horizontal row that holds the open menu's items. */
    private class RowAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        RowAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout row = new LinearLayout(getContext());
            row.addView(adapter.getView(position, null, row), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (position == openPosition) {
                final SwipeMenu menu = new SwipeMenu();
                menuCreator.create(menu);
                for (int i = 0; i < menu.items.size(); i++) {
                    final int index = i;
                    SwipeMenuItem item = menu.items.get(i);
                    View view = item.createView();
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPosition = INVALID_POSITION;
                            notifyDataSetChanged();
                            if (menuItemClickListener != null) {
                                menuItemClickListener.onMenuItemClick(position, menu, index);
                            }
                        }
                    });
                    row.addView(view, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            return row;
        }
    }
}
