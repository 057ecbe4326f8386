/*
 * Lists common problems fetched from the server with the stored token, and opens a detail screen
 * for a tapped row. BaseListActivity sends the request and calls parseJson only on a "0" code. The
 * parsed list is kept in data so row positions can be mapped back to ids.
 */
package com.solbenex.intelligencecar.activity.commom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.solbenex.intelligencecar.base.BaseListActivity;
import com.solbenex.intelligencecar.bean.CommonProblemData;
import com.solbenex.intelligencecar.global.GlobalContacts;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 常见问题列表
 */
public class CommonProblemActivity extends BaseListActivity {

    /**
     * Set in parseJson and kept so onItemClick can look up the tapped entry; its order matches the
     * list rows.
     */
    private List<CommonProblemData.DataBean> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("常见问题");
        // Must run after super.onCreate, which binds tvTitle and reads token.
        getDataFromServer(OkHttpUtils.post().url(GlobalContacts.URL_COMMOM_PROBLEM).addParams("token", token));
    }

    @Override
    protected void parseJson(String response) {
        data = new Gson().fromJson(response, CommonProblemData.class).data;
        List<Map<String, String>> rows = new ArrayList<>();
        for (CommonProblemData.DataBean bean : data) {
            rows.add(row("title", bean.title));
        }
        showList(rows, android.R.layout.simple_list_item_1, new String[]{"title"}, new int[]{android.R.id.text1});
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ProblemDetailActivity.class);
        // position indexes data directly because the rows were built from it in the same order.
        intent.putExtra("id", data.get(position).id);
        startActivity(intent);
    }
}
