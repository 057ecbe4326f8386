/*
 * Shows one FAQ entry in a JavaScript-enabled WebView, loading the server page for the id passed
 * in the launching Intent's "id" extra; the back icon closes the screen.
 */
package com.solbenex.intelligencecar.activity.commom;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solbenex.intelligencecar.R;
import com.solbenex.intelligencecar.base.BaseActivity;
import com.solbenex.intelligencecar.global.GlobalContacts;

public class ProblemDetailActivity extends BaseActivity {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.webView)
    WebView webView;

    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_detail);
        ButterKnife.bind(this);
        tvTitle.setText("常见问题");
        id = getIntent().getStringExtra("id");
        initWebView();
    }

    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        // The id is appended without URL encoding; if the extra is absent, id is null and string
        // concatenation puts the text "null" in the query.
        webView.loadUrl(GlobalContacts.SERVER_URL + "/faq/details?id=" + id);

    }

    @OnClick(R.id.ivBack)
    public void onClick() {
        finish();
    }
}
