package com.lantatro.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import app.binding.MainBinding;
import com.lantatro.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenScratchTest {
    @Test
    public void inflates() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        MainBinding b = MainBinding.inflate(a.getLayoutInflater());
        a.setContentView(b.rootView);
        b.bottomNav.inflateMenu(R.menu.main_nav);
        final int[] got = {0};
        b.bottomNav.setOnNavigationItemSelectedListener(item -> { got[0] = item.getItemId(); return true; });
        b.bottomNav.findViewById(R.id.nav_member).performClick();
        assertEquals(R.id.nav_member, got[0]);
        assertEquals(R.id.nav_member, b.bottomNav.getSelectedItemId());
        b.bottomNav.setSelectedItemId(2131231058);
        assertEquals(2131231058, got[0]);
        assertEquals(3, b.bottomNav.getChildCount());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("OK " + ((android.widget.TextView) b.bottomNav.getChildAt(1)).getText());
    }
}
