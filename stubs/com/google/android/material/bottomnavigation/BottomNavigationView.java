package com.google.android.material.bottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * Stand-in for Material Components' BottomNavigationView (com.google.android.material), whose AAR
 * this build cannot take (see the README). It has only the members the app calls: inflateMenu,
 * setSelectedItemId / getSelectedItemId and the item-selected listener. Each menu item becomes one
 * tab view whose id is the item's id, as in the real widget; selecting an item runs the listener
 * first and marks the item selected only when the listener accepts it.
 */
public class BottomNavigationView extends LinearLayout {
    private final Menu menu;
    private int selectedItemId = View.NO_ID;
    private OnNavigationItemSelectedListener listener;

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A framework menu holds the items, so the listener receives real MenuItems.
        this.menu = new PopupMenu(context, this).getMenu();
    }

    public void inflateMenu(int resId) {
        new MenuInflater(getContext()).inflate(resId, menu);
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            TextView tab = new TextView(getContext());
            tab.setId(item.getItemId());
            tab.setText(item.getTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(14f);
            int pad = (int) (12 * density);
            tab.setPadding(0, pad, 0, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedItemId(item.getItemId());
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        if (menu.size() > 0) {
            selectedItemId = menu.getItem(0).getItemId();
        }
        updateTabs();
    }

    public int getSelectedItemId() {
        return selectedItemId;
    }

    public void setSelectedItemId(int itemId) {
        MenuItem item = menu.findItem(itemId);
        // An id that is not an item of the menu is ignored, as the real widget does.
        if (item == null) {
            return;
        }
        if (listener == null || listener.onNavigationItemSelected(item)) {
            selectedItemId = itemId;
            updateTabs();
        }
    }

    @Deprecated
    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            boolean selected = tab.getId() == selectedItemId;
            tab.setSelected(selected);
            ((TextView) tab).setTextColor(selected ? Color.rgb(0x5B, 0x6C, 0xF0) : Color.rgb(0x80, 0x80, 0x88));
        }
    }

    @Deprecated
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }
}
