/*
 * Shows one fixed web search page about live cricket results in a web view, with a pull-to-refresh
 * spinner, a progress bar and an offline notice. onCreateView wires the views and listeners and
 * ends with reloadPage, which loads the fixed address when a network is connected and otherwise
 * hides the web view and shows the no-data text and a toast. The page client stores every finished
 * address in currentUrl, which a pull reloads. A pull made while the web view is hidden and a
 * network is back goes through onRefresh instead. Back presses walk the web view history through a
 * Handler.
 */
package weltarix.livecricket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.alirezabdn.wp7progress.WP7ProgressBar;

public class LiveResultFragment extends Fragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener
{
    private String tag=LiveResultFragment.class.getSimpleName();
    private TextView noDataText;
    private WebView webView;
    /**
     * Reset to the home address by reloadPage and overwritten by onPageFinished with each finished
     * page, so a pull reloads wherever the user last ended up.
     */
    private String currentUrl="https://www.google.com/search?client=firefox-b-d&q=live+cricket+result&oq=live+cricket+result#sie=lg;/g/11hczz6b00;5;/m/021q23;mt;fp;1;;";
    /**
     * Loaded once when onCreateView finds the web view; reloadPage at the end of that method loads
     * the same address again when online.
     */
    String homeUrl = "https://www.google.com/search?client=firefox-b-d&q=live+cricket+result&oq=live+cricket+result#sie=lg;/g/11hczz6b00;5;/m/021q23;mt;fp;1;;";
    // message 1 navigates the web view back
    private Handler backHandler = new Handler(){
        // The handler takes the looper of the thread that set up this field, so goBack runs on a
        // later pass of that loop, not inside the key callback.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    goBackInWebView();
                    break;
            }
        };
    };
    private WP7ProgressBar progressBar;
    @SuppressLint("WrongConstant")
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetworkInfo = null;
        try{
            activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        }catch (Exception e){
            // no connectivity information: treated as offline
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    private SwipeRefreshLayout refreshLayout;
    private void goBackInWebView() {
        this.webView.goBack();
    }
    @SuppressLint("WrongConstant")
    public void finishRefresh() {
        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(false);
        }
        if (isNetworkAvailable(getActivity()) && this.webView.getVisibility() == View.GONE) {
            this.webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity){
           MainActivity a=(MainActivity) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @SuppressLint("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The same layout and ids serve UpcomingFragment.
        View rootView= inflater.inflate(R.layout.fragment_webview, container, false);
        progressBar=rootView.findViewById(R.id.wp7progressBar);
        refreshLayout=rootView.findViewById(R.id.srl_web_view);
        refreshLayout.setOnRefreshListener(this);
        this.refreshLayout.setColorSchemeResources(new int[]{R.color.colorPrimary,android.R.color.holo_green_dark,android.R.color.holo_orange_dark,android.R.color.holo_blue_dark});
        this.refreshLayout.setRefreshing(false);
        this.webView = rootView.findViewById(R.id.web_view);
        this.webView.loadUrl(this.homeUrl);
        this.webView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes only the key-up of back, and only when history exists; otherwise false
                // lets the host handle the press.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && LiveResultFragment.this.webView.canGoBack()) {
                    LiveResultFragment.this.backHandler.sendEmptyMessage(1);
                    return true;
                }
                return false;
            }
        });

        noDataText=rootView.findViewById(R.id.txtNoData);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new ResultWebViewClient());
        // A 1 percent initial scale with the wide viewport opens the page zoomed out as far as the
        // web view allows.
        webView.setInitialScale(1);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.e(tag +" web_view progress ",""+ newProgress);
                // Only a report of 100 hides the bar; a load that stops short leaves it shown.
                if (newProgress == 100){
                    progressBar.hideProgressBar();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        // replaces the listener set above: a pull reloads the last finished page
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // a web view hidden while offline comes back through the fragment's own refresh
                if (webView.getVisibility() == View.GONE && isNetworkAvailable(getActivity())) {
                    LiveResultFragment.this.onRefresh();
                    return;
                }
                // Otherwise the last finished address is reloaded, not the home one.
                webView.loadUrl(currentUrl);
            }

        });
        // pull-to-refresh only while the page is scrolled to the top
        this.webView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                if (LiveResultFragment.this.webView.getScrollY() == 0) {
                    LiveResultFragment.this.refreshLayout.setEnabled(true);
                } else {
                    LiveResultFragment.this.refreshLayout.setEnabled(false);
                }
            }
        });
        reloadPage();
        return  rootView;
    }

    @Override
    public void onRefresh() {
        finishRefresh();
        reloadPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint("WrongConstant")
    public void reloadPage() {
        currentUrl= "https://www.google.com/search?client=firefox-b-d&q=live+cricket+result&oq=live+cricket+result#sie=lg;/g/11hczz6b00;5;/m/021q23;mt;fp;1;;";
        if (isNetworkAvailable(getActivity())) {
            noDataText.setVisibility(View.GONE);
            webView.loadUrl(this.currentUrl);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.showProgressBar();
            return;
        }
        noDataText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
    }

    public class ResultWebViewClient extends WebViewClient {
        public void onPageFinished(WebView paramWebView, String paramString) {
            LiveResultFragment.this.refreshLayout.setRefreshing(false);
            // After a followed link finishes, currentUrl holds it and a pull reloads it, until
            // reloadPage resets it to home.
            LiveResultFragment.this.currentUrl = paramString;
            super.onPageFinished(paramWebView, paramString);
        }

    }

}
