/*
 * Shows a website container's page in an embedded WebView, with a small centered progress spinner
 * until a page finishes. The constructor builds the web view, spinner and page client, and load
 * sets the navigation title and shows the spinner. show loads the container's path when a network
 * is active and otherwise covers the page with an offline notice built by showAlert, which it
 * removes again once loading is possible. hide stops any load in progress.
 */
package com.alsator.p628.view.templates;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerWebsite;
import com.alsator.p628.view.styles.Styles;

@SuppressLint("SetJavaScriptEnabled")
public class ContainerWebsiteTemplate extends ContainerBaseTemplate
{
    private ContainerWebsite _websiteContainer;
    private WebView _webView;
    private ProgressBar _indicatorView;
    private RelativeLayout _alertView;

    /**
     * This constructor builds no web view or spinner, so load, show and hide need the two-argument
     * constructor.
     */
    public ContainerWebsiteTemplate(Context context)
    {
        super(context);
    }

    public ContainerWebsiteTemplate(ContainerBase container, Context context)
    {
        super(container, context);

        _websiteContainer = (ContainerWebsite)container;

        _webView = new WebView(context);
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The web view is added before the spinner, so the spinner draws on top of it.
        addView(_webView, webViewParams);

        _indicatorView = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(_indicatorView, layoutParams);

        WebSettings webSettings = _webView.getSettings();
        // A wide viewport with overview mode lays pages out at their own viewport width and then
        // zooms out to fit the screen; built-in zoom controls let the user zoom back in.
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        // Page scripts may run, open windows without a user gesture, and use DOM storage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        _webView.getSettings().setLoadWithOverviewMode(true);
        _webView.getSettings().setUseWideViewPort(true);

        // Setting a WebViewClient keeps link navigation inside this web view instead of handing it
        // to another app; onPageFinished hides the spinner and detaches it from the layout.
        _webView.setWebViewClient(new WebViewClient()
        {
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);

                if (_indicatorView != null)
                {
                    _indicatorView.setVisibility(View.GONE);
                    // The parent check skips removal when an earlier finished page has already
                    // detached the spinner.
                    if (_indicatorView.getParent() != null)
                        ((ViewGroup)_indicatorView.getParent()).removeView(_indicatorView);
                }
            }
        });
    }

    @Override
    public void load()
    {
        super.load();

        getNavigationView().getTitleLabel().setText(_websiteContainer.getTitle());

        _indicatorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void show()
    {
        super.show();

        // Nothing loads, and no alert is shown, when the container has no path.
        if (_websiteContainer.getPath() != null)
        {
            ConnectivityManager connectivityManager = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            // A null active network means no connection, so the offline overlay is shown instead
            // of loading; an overlay from an earlier offline show goes once a connection is back.
            if (connectivityManager.getActiveNetworkInfo() != null)
            {
                removeView(_alertView);
                _webView.loadUrl(_websiteContainer.getPath());
            }
            else
                showAlert();
        }
    }

    @Override
    public void hide()
    {
        super.hide();

        // Stops a page that is still loading so it does not keep fetching after the template is
        // hidden.
        _webView.stopLoading();
    }

    public void showAlert()
    {
        // Adds a full-size white layer over the web view; it is added last so it draws on top. It
        // replaces the layer of an earlier call, so layers do not pile up.
        removeView(_alertView);
        RelativeLayout view = new RelativeLayout(getContext());
        _alertView = view;
        view.setBackgroundColor(Styles.colorWhite());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, params);

        TextView alert = new TextView(getContext());
        RelativeLayout.LayoutParams alertParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        alertParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        alertParams.setMargins(Styles.marginDefaultHalf(), 0, Styles.marginDefaultHalf(), 0);
        alert.setBackgroundColor(Styles.colorBlue());
        alert.setTextColor(Styles.colorWhite());
        alert.setTypeface(Styles.fontLight());
        alert.setGravity(Gravity.CENTER);
        // Text size is in raw pixels; line spacing adds one medium font size to half the normal
        // line height.
        alert.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeMedium());
        alert.setText(R.string.InternetAlertText);
        alert.setLineSpacing(Styles.fontSizeMedium(), 0.5f);
        // Inside the blue box, vertical padding is the full default margin and horizontal padding
        // is half of it.
        alert.setPadding(Styles.marginDefaultHalf(), Styles.marginDefault(), Styles.marginDefaultHalf(), Styles.marginDefault());
        view.addView(alert, alertParams);
    }
}
