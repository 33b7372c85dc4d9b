/*
 * Shows a questionnaire web page in a WebView and exposes this activity to the page's JavaScript
 * as "app", so the page can get its answers wrapped and encrypted, show toasts and report when it
 * has submitted. onCreate builds the page URL from the resource server and loads it. The page
 * calls encodeParams to get the body to send, then calls finishSubmit. On "success", the
 * questionnaire mission is looked up off the main thread, and a reward dialog shows its reward;
 * closing that dialog closes the screen. Every analytics event uses a "home_" name when fromPage
 * is "page_home", and all RxJava subscriptions live in disposables until onDestroy.
 */
package cc.lanrolix.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cc.lanrolix.client.App;
import cc.lanrolix.client.R;
import cc.lanrolix.client.app.AppConfig;
import cc.lanrolix.client.data.AppPreferences;
import cc.lanrolix.client.data.UserInfo;
import cc.lanrolix.client.data.source.MissionEntity;
import cc.lanrolix.client.data.source.local.AppDataBase;
import cc.lanrolix.client.utils.Analytics;
import cc.lanrolix.client.utils.ToastUtils;
import cc.lanrolix.client.view.dialog.CustomDialogFactory;

import com.github.params.crypto.ParamsEncryptor;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireActivity extends BaseActivity2 {
    
    private WebView webView;
    /**
     * Read from the intent; when the extra is missing it stays null, which selects the event names
     * without the home prefix because TextUtils.equals(null, "page_home") is false.
     */
    String fromPage;
    ProgressBar progressBar;
    String questionnaireUrl;

    /**
     * Holds both database subscriptions made in finishSubmit; onDestroy disposes it and sets it to
     * null, so it must not be used after that.
     */
    io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    
    /**
     * The launch entry point; the fromPage extra written here is read back in onCreate.
     */
    public static void start(Context context, String fromPage) {
        Intent intent = new Intent(context, QuestionnaireActivity.class);
        intent.putExtra("fromPage", fromPage);
        context.startActivity(intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        overridePendingTransition(R.anim.push_down_in, R.anim.push_still);
        
        setContentView(R.layout.activity_naire);

        if (getIntent() != null) {
            fromPage = getIntent().getStringExtra("fromPage");
        }

        //  问卷请求统计
        Analytics.track(TextUtils.equals(fromPage, "page_home") ? "home_questionnaire_request" : "questionnaire_request", "");

        // Built once and reused both for the first load and for every navigation the page
        // attempts.
        questionnaireUrl = AppPreferences.getInstance().getResourceServer()
                + "/questionnaire/questionnaire.html?versionName=1.6.46";

        ((Toolbar) findViewById(R.id.toolbar))
                .setNavigationOnClickListener(this::onBackClick);

        progressBar = findViewById(android.R.id.progress);

        FrameLayout frameLayout = findViewById(R.id.content);
        // The WebView is created with the application-wide App.instance rather than this activity
        // and added to R.id.content in code; onDestroy removes it from that parent before
        // destroying it.
        webView = new WebView(App.instance);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);

        frameLayout.addView(webView);

        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setDomStorageEnabled(false);
        // JavaScript must stay on because the page reaches every bridge method below through it.
        webView.getSettings().setJavaScriptEnabled(true);

        // Mixed-content modes exist only from Lollipop on; older devices keep the WebView
        // defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Only methods marked @JavascriptInterface are callable from the page under the name
        // "app".
        webView.addJavascriptInterface(this, "app");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                // Any navigation the page starts is replaced by a reload of the questionnaire
                // itself, and returning true keeps the WebView from following the request, so the
                // user cannot leave this page.
                webView.loadUrl(questionnaireUrl);
                return true;
            }

            @Override
            public final void onPageFinished(WebView webView, String url) {
                // Runs on every finished load, including the reloads forced above, so the loaded
                // event can be counted more than once.
                super.onPageFinished(webView, url);

                //  问卷打开统计
                Analytics.track(TextUtils.equals(fromPage, "page_home") ? "home_questionnaire_loaded" : "questionnaire_loaded", "");
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public final void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);

                // At 100 the bar hides and the method returns early; below 100 it is made visible
                // if needed and set to the value, e.g. 40 shows the bar at 40.
                if (i >= 100) {
                    progressBar.setVisibility(View.GONE);
                    return;
                }

                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(i);
            }
        });
        webView.loadUrl(questionnaireUrl);
    }
    
    /**
     * Toolbar path for leaving the screen; it sends the same back event as the system back key in
     * onKeyDown.
     */
    private void onBackClick(View view) {

        //  问卷返回统计
        Analytics.track(TextUtils.equals(fromPage, "page_home") ? "home_questionnaire_back" : "questionnaire_back", "");

        finish();
    }

    /**
     * Called from page JavaScript with a JSON string that must contain "questionList". Empty
     * input, unparsable JSON, a missing list or any later JSON error all return "". The submit
     * event is tracked before any of these checks, so rejected input is counted too.
     */
    @JavascriptInterface public String encodeParams(String str) {

        //  问卷提交统计
        Analytics.track(TextUtils.equals(fromPage, "page_home") ? "home_questionnaire_submit" : "questionnaire_submit", "");

        if (TextUtils.isEmpty(str)) {
            return "";
        }
        JSONArray questionList;
        try {
            JSONObject jsonObj = new JSONObject(str);
            if (!jsonObj.has("questionList")) {
                return "";
            }
            questionList = jsonObj.getJSONArray("questionList");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        // Only the question list is taken from the page; it is sent together with the base params
        // and the stored client id and token, so the page never supplies the identity fields.
        JSONObject jsonObject = AppConfig.getBaseParams();
        try {
            jsonObject.put("userName", UserInfo.IdentityInfo.getInstance().getClientId());
            jsonObject.put("userToken", UserInfo.IdentityInfo.getInstance().getUserToken());
            jsonObject.put("questionList", questionList);

            new StringBuilder("handle html params = ").append(jsonObject.toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        // The first element of the returned pair becomes "key" and the second becomes "params" in
        // the JSON string handed back to the page.
        Pair pair = ParamsEncryptor.encode(jsonObject.toString());

        try {
            return new JSONObject()
                    .put("key", pair.first.toString())
                    .put("params", pair.second.toString())
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Shows any text the page supplies.
     */
    @JavascriptInterface public void showToast(String str) {
        ToastUtils.show(this, str);
    }

    @JavascriptInterface public void answerEmpty() {
        ToastUtils.show(this, getString(R.string.question_answer_empty));
    }

    @JavascriptInterface public void netError() {
        ToastUtils.show(this, getString(R.string.network_failure));
    }

    /**
     * Only "success" acts. "failure" and any other status do nothing, so the page stays open.
     */
    @JavascriptInterface public void finishSubmit(String status) {
        if (TextUtils.equals("success", status)) {

            Disposable disposable = io.reactivex.Observable.fromCallable(new Callable<MissionEntity>() {

                @Override public final MissionEntity call() throws Exception {
                    // Runs on the io scheduler. If it returns null, fromCallable signals an error,
                    // and the error consumer below closes the screen without a dialog.
                    return AppDataBase.getInstance().missionDao().getByType("questionnaire");
                }
            })

                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())

                    .subscribe(new Consumer<MissionEntity>() {
                        
                        @Override
                        public final void accept(MissionEntity missionEntity) throws Exception {
                            // The mission's reward number is put into an HTML string resource; the
                            // button only sends the "igot" event.
                            AlertDialog show = CustomDialogFactory.showTitleMessageButton(QuestionnaireActivity.this,
                                    getResources().getDrawable(R.mipmap.ic_questionnaire_reword),
                                    getString(R.string.quesion_reward_title),
                                    Html.fromHtml(getString(R.string.qustion_reword_message, "" + missionEntity.getRewardNU())),
                                    getString(R.string.quesion_reword_button),
                                    dialog -> trackIgot(dialog));

                            // Back inside the dialog is consumed and dismisses it, which in turn
                            // runs the dismiss listener.
                            show.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        dialog.dismiss();
                                        return true;
                                    }
                                    return false;
                                }
                            });
                            // Every way the dialog can close ends the activity.
                            show.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override public final void onDismiss(DialogInterface dialog) {
                                    QuestionnaireActivity.this.finish();
                                }
                            });

                            // Runs on the io scheduler after the dialog is shown, with its result
                            // ignored; it is added to the same composite so onDestroy can cancel
                            // it.
                            Disposable disposable = io.reactivex.Observable.fromCallable(new Callable<Boolean>() {
                                @Override public final Boolean call() throws Exception {
                                    AppDataBase.getInstance().missionDao()
                                            .depleteLeft("questionnaire");
                                    return Boolean.TRUE;
                                }
                            })

                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())

                                    .subscribe();

                            disposables.add(disposable);
                        }

                        private void trackIgot(AlertDialog dialogInterface) {
                            Analytics.track(TextUtils.equals(fromPage, "page_home") ? "home_questionnaire_igot" : "questionnaire_igot", "");
                        }
                    }, new Consumer<Throwable>() {
                        @Override public final void accept(Throwable throwable) throws Exception {
                            // No questionnaire mission to reward: the answers are in, so the screen closes.
                            QuestionnaireActivity.this.finish();
                        }
                    });

            disposables.add(disposable);

        } else if (TextUtils.equals("failure", status)) {

        }
    }

    /**
     * The system back key sends the back event and finishes; returning true skips the superclass
     * handling.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                //  系统返回键问卷返回统计
                Analytics.track(TextUtils.equals(fromPage, "page_home") ? "home_questionnaire_back" : "questionnaire_back", "");

                finish();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // The WebView is detached from its parent and emptied before destroy() is called, and then
        // the reference is cleared.
        if (webView != null) {
            View parent = (View) webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeAllViews();
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
        
        // Disposing here stops a pending mission lookup from showing the dialog on a destroyed
        // activity.
        disposables.dispose();
        disposables = null;
    }

    @Override protected final String getPageName() {
        return "QuestionnaireActivity";
    }
}
