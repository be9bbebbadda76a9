/*
 * Runs MainActivity under Robolectric and checks its web fragment through the WebView's shadow:
 * start page and title, which links stay in the view, back navigation, history clearing, state
 * kept across recreation, and the image chooser. Each test begins with a freshly set-up activity,
 * and the helpers look the fragment and view up again on every call so they stay valid after
 * recreation.
 */
package com.selvevex.barktoberfest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvevex.barktoberfest.fragments.WebViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The loaded-address assertions expect this to match the start_url resource.
     */
    private static final String START = "https://www.selvevex.com/";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so the fragment's view
        // exists before any test runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private WebViewFragment fragment() {
        return (WebViewFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private WebView view() {
        return fragment().getView().findViewById(R.id.web_view);
    }

    private ShadowWebView web() {
        return shadowOf(view());
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /**
     * Every method called on the proxy returns the parsed Uri, so only getUrl gives a meaningful
     * answer.
     */
    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Test
    public void startShowsStartPageAndTitle() {
        assertEquals(START, web().getLastLoadedUrl());
        assertEquals("Barktoberfest", title());
    }

    @Test
    public void ownLinksStayAndOthersOpenOutside() {
        WebViewClient client = web().getWebViewClient();
        WebView view = view();
        // False means the link stays in the WebView; this host stays even with mixed-case letters.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://shop.GoGoPhotoContest.com/a"));
        assertTrue(client.shouldOverrideUrlLoading(view, "https://example.org/b"));
        // getNextStartedActivity removes the intent it returns, so later checks see only intents
        // started afterwards.
        assertEquals(Uri.parse("https://example.org/b"), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(client.shouldOverrideUrlLoading(view, request("http://selvevex.com")));
        // A host that only begins with the site's domain still has to open outside.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://selvevex.com.example.org/c"));
        assertTrue(client.shouldOverrideUrlLoading(view, request("mailto:a@b.c")));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void backGoesThroughHistoryThenFinishes() {
        web().pushEntryToHistory(START);
        web().pushEntryToHistory(START + "next");
        // With two history entries there is one step back, so the fragment takes this press and
        // calls goBack.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(1, web().getGoBackInvocations());
        activity.onBackPressed();
        // With no history left, this press reaches the activity's default handling.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setUrlClearsHistoryOncePageFinishes() {
        web().pushEntryToHistory(START);
        web().pushEntryToHistory(START + "old");
        fragment().setUrl(START + "new");
        assertEquals(START + "new", web().getLastLoadedUrl());
        // Straight after setUrl the old entries are still there.
        assertTrue(view().canGoBack());
        // Simulating the finished load is what empties the history.
        web().getWebViewClient().onPageFinished(view(), START + "new");
        assertFalse(view().canGoBack());
    }

    @Test
    public void setTitleAndAddressSurviveRecreation() {
        fragment().setTitle("Contest");
        assertEquals("Contest", title());
        fragment().setUrl(START + "vote");
        controller.recreate();
        // recreate replaces the activity instance, so the field must be fetched again.
        activity = controller.get();
        assertEquals("Contest", title());
        assertEquals(START + "vote", web().getLastLoadedUrl());
    }

    @Test
    public void fileRequestOpensPickerAndGetsImage() {
        List<Uri[]> first = new ArrayList<>(), second = new ArrayList<>();
        WebView view = view();
        web().getWebChromeClient().onShowFileChooser(view, first::add, null);
        // A second request arriving while the first is pending answers the first callback with
        // null.
        web().getWebChromeClient().onShowFileChooser(view, second::add, null);
        assertNull(first.get(0));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        assertTrue(picker.hasCategory(Intent.CATEGORY_OPENABLE));
        Uri image = Uri.parse("content://images/1");
        // An OK result carrying data reaches the newer callback as a one-element array.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, second.get(0));
        web().getWebChromeClient().onShowFileChooser(view, second::add, null);
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled pick still calls the callback, once more, with null.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(2, second.size());
        assertNull(second.get(1));
    }
}
