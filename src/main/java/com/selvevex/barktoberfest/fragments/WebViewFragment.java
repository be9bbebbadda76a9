/*
 * Shows web pages in a WebView and lets the back button step through that view's history before
 * the host handles it. The title comes from the fragment arguments or saved state, and the current
 * URL comes from setUrl or saved state and is reloaded when the view is rebuilt. Links whose host
 * matches the domain pattern load inside the view, and any other link is handed to an outside app.
 * When a page asks for a file, an image picker is started, and onActivityResult passes the chosen
 * URI back to the page.
 */
package com.selvevex.barktoberfest.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.selvevex.barktoberfest.R;

import java.util.Locale;

/**
 * GenericNavigationFragment subclass that holds a WebView that can be navigated back through.
 */
public class WebViewFragment extends GenericNavigationFragment {
    public static final int REQUEST_CODE = 1;
    private static final String TITLE_ARG_KEY = "title_arg_key";
    private static final String URL_KEY = "url_key";
    private String title;
    private String url;
    private WebView webView;
    /**
     * Holds the page's pending file-chooser callback from onShowFileChooser until onActivityResult
     * answers it.
     */
    private ValueCallback<Uri[]> filePathCB;
    /**
     * Set by setUrl so that the next finished page load wipes the back history, then reset in
     * onPageFinished.
     */
    private boolean shouldClearHistory;

    /**
     * see GenericNavigationFragment onBackPressed
     * @return (see GenericNavigationFragment onBackPressed)
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        // When the view has no history this returns false, so the host activity performs its own
        // back action.
        if (webView.canGoBack()) {
            webView.goBack();
            handled = true;
        }
        return handled;
    }

    /**
     * Factory method for WebViewFragment
     * @param title Title to be stored in the fragment arguments
     * @return an instance of WebViewFragment
     */
    public static WebViewFragment newInstance(String title) {
        WebViewFragment fragment = new WebViewFragment();

        Bundle args = new Bundle();
        args.putString(TITLE_ARG_KEY, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved URL and title are restored here; a title missing from saved state falls back
        // to the one stored by newInstance.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(URL_KEY);
            title = savedInstanceState.getString(TITLE_ARG_KEY);
        }
        if (title == null) {
            title = getArguments().getString(TITLE_ARG_KEY);
        }
        // Starts false so that a recreated fragment reloading its saved URL keeps the history
        // instead of clearing it.
        shouldClearHistory = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The URL is saved so that onCreateView can reload the same page after the fragment is
        // recreated.
        outState.putString(URL_KEY, url);
        outState.putString(TITLE_ARG_KEY, title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = root.findViewById(R.id.web_view);
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setWebChromeClient(new CustomChromeClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);

        // The URL stays null until setUrl runs or state is restored, so a setUrl call made before
        // the view exists is loaded here instead.
        if (url != null) {
            webView.loadUrl(url);
        }

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The context is cast to AppCompatActivity, so the host must be one and must have a
        // support action bar.
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity)getContext()).getSupportActionBar().setTitle(title);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Toast.makeText(getContext(), "Received Result", Toast.LENGTH_LONG).show();
        if (filePathCB != null) {
            if (resultCode == Activity.RESULT_OK) {

                // Only the first returned URI is passed on; the page receives a one-element array.
                filePathCB.onReceiveValue(new Uri[]{data.getData()});
            } else {
                // A null value tells the WebView that no file was chosen, so the page's file input
                // is released.
                filePathCB.onReceiveValue(null);
            }
            // The callback is cleared so that a later result is not delivered a second time.
            filePathCB = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Load the argument url into the webview owned by this fragment
     * @param url the url to be loaded in the webview
     */
    public void setUrl(String url) {
        this.url = url;
        // Set before loading so that onPageFinished for this load clears history, and back cannot
        // return to the previous URL.
        shouldClearHistory = true;

        if (webView != null) {
            webView.loadUrl(this.url);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        // While the fragment is not resumed, only the field changes, and onActivityCreated applies
        // it later.
        if (isResumed()) {
            ((AppCompatActivity)getContext()).getSupportActionBar().setTitle(title);
        }
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL; false lets it load inside the
            // view.
            boolean handled = true;
            if (isOwnHost(Uri.parse(url))) {
                handled = false;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
            return handled;
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            boolean handled = true;
            if (isOwnHost(request.getUrl())) {
                handled = false;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                startActivity(intent);
            }
            return handled;
        }

        private boolean isOwnHost(Uri uri) {
            // A null URI or a URL with no host is treated as foreign and opened outside.
            String host = uri == null ? null : uri.getHost();
            if (host == null) {
                return false;
            }
            host = host.toLowerCase(Locale.US);
            // The whole lowercased host must match: "m.<name>.com" passes, while "<name>.co.uk"
            // and "x<name>.com" fail, because the optional prefix must end in a dot and only one
            // label may follow the name.
            return host.matches("(.+\\.)?(selvevex|gogophotocontest)\\.[a-z]+");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(shouldClearHistory){
                view.clearHistory();
                shouldClearHistory = false;
            }
        }
    }

    private class CustomChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // An earlier request that is still open is answered with null first, so it is not left
            // waiting when it is replaced.
            if (filePathCB != null) {
                filePathCB.onReceiveValue(null);
            }
            filePathCB = filePathCallback;
            Intent i = new Intent();
            i.setType("image/*");
            i.setAction(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(i, REQUEST_CODE);
            // Returning true means this client has taken the callback and will answer it from
            // onActivityResult.
            return true;
        }
    }
}
