/*
 * Tests the right-hand menu drawer and its buttons under Robolectric. Clicks go through Host, and
 * started() reads back each activity launched from the shadow activity. handles() registers fake
 * apps in the shadow package manager, so a test can choose whether a mail app or a browser
 * resolves an intent.
 */
package com.telvivan.ruler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

public class MenuTest extends Host {
    @Test
    public void menuButtonAndMenuKeyOpenTheRightDrawerAndBackClosesIt() {
        click(R.id.menu_button);
        settle();
        assertTrue(main.drawer.isDrawerOpen(Gravity.RIGHT));
        click(R.id.back_button);
        settle();
        assertFalse(main.drawer.isDrawerOpen(Gravity.RIGHT));
        // A full press of the menu key, down then up, opens the right drawer just as the menu
        // button does.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        settle();
        assertTrue(main.drawer.isDrawerOpen(Gravity.RIGHT));
    }

    @Test
    public void anIconSetByResourceIdGetsTheSameSizeAsTheLayoutsIcon() {
        ImageTextButton web = main.findViewById(R.id.web_button);
        // Index 0 is the left compound drawable; setIcon must give the new icon the same bounds
        // width.
        int width = web.getCompoundDrawables()[0].getBounds().width();
        web.setIcon(R.drawable.share);
        assertEquals(width, web.getCompoundDrawables()[0].getBounds().width());
    }

    @Test
    public void menuButtonsStartTheirIntents() {
        click(R.id.web_button);
        assertEquals(main.webSite, started().getDataString());
        click(R.id.more_apps_button);
        assertEquals("market://search?q=pub:" + main.company, started().getDataString());
        click(R.id.rate_button);
        assertEquals("market://details?id=com.telvivan.ruler", started().getDataString());
        click(R.id.share_button);
        // The started intent carries the ACTION_SEND intent in EXTRA_INTENT, as a chooser does.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.telvivan.ruler"));
    }

    @Test
    public void feedbackMailStartsOnlyWhenAMailAppResolves() {
        click(R.id.feedback_button);
        // With no app registered for mailto, feedback starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        handles("mail", Intent.ACTION_SENDTO, "mailto");
        click(R.id.feedback_button);
        Intent mail = started();
        assertEquals("mailto:", mail.getDataString());
        // The first address in EXTRA_EMAIL must be the activity's email field.
        assertEquals(main.email, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void moreAppsAndRateFallBackToTheWebWhenNoStoreAppTakesTheMarketAddress() {
        // checkActivities(true) makes Robolectric fail any start whose intent no activity
        // resolves. With only a browser for http and https registered, the market addresses fail
        // and the app has to use the web addresses.
        shadowOf(main.getApplication()).checkActivities(true);
        handles("browser", Intent.ACTION_VIEW, "http", "https");
        click(R.id.more_apps_button);
        // More apps falls back to an http address, while rate falls back to an https one.
        assertEquals("http://play.google.com/store/search?q=pub:" + main.company,
                started().getDataString());
        click(R.id.rate_button);
        assertEquals("https://play.google.com/store/apps/details?id=com.telvivan.ruler",
                started().getDataString());
    }

    private Intent started() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue(intent != null);
        return intent;
    }

    private void handles(String name, String action, String... schemes) {
        // The fake component only needs a package and class name; name serves for both.
        ComponentName app = new ComponentName(name, name + ".Main");
        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        packages.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents started as activities only match filters with the default category, so
        // without it the fake app would not resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(app, filter);
    }
}
