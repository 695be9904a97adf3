/*
 * Checks which screen MainActivity shows at start and after each drawer choice. The screen is
 * identified by the fragment in main_frame and the toolbar title.
 */
package com.dorrerel.cryptoalert;

import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTestBase {

    private void assertScreen(MainActivity activity, Class<?> fragment, int title) {
        assertTrue(fragment.isInstance(activity.getFragmentManager().findFragmentById(R.id.main_frame)));
        assertEquals(string(title), activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void opensOnPriceConfigsAndDrawerOpensEachScreen() {
        MainActivity activity = launch(false);
        assertScreen(activity, PriceConfigFragment.class, R.string.price_config);
        // The add button shows with the price config list and is hidden on the order screen.
        assertEquals(View.VISIBLE, activity.fab.getVisibility());

        open(activity, R.id.nav_order);
        assertScreen(activity, OrderFragment.class, R.string.order);
        assertTrue(activity.fab.getVisibility() != View.VISIBLE);
        open(activity, R.id.nav_register);
        assertScreen(activity, RegisterFragment.class, R.string.pub_sub);
        open(activity, R.id.nav_setting);
        assertScreen(activity, SettingFragment.class, R.string.setting);
        open(activity, R.id.nav_price_config);
        assertScreen(activity, PriceConfigFragment.class, R.string.price_config);
    }

    @Test
    public void orderFragmentExtraOpensOrders() {
        // With the notification extra present, the first screen is the order list.
        assertScreen(launch(true), OrderFragment.class, R.string.order);
    }
}
