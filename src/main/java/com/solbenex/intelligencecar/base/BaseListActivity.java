/*
 * Base for the list screens: it inflates activity_list, binds the title and list, reads the saved
 * token and routes item clicks to itself. Subclasses call getDataFromServer with a form builder,
 * implement parseJson to turn the response into rows built with row, and then call showList.
 * Responses are dispatched on the JSON "code" field. "0" goes to parseJson, "3" shows the token
 * toast, and other codes are dropped without a message. A request failure shows the error toast.
 */
package com.solbenex.intelligencecar.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solbenex.intelligencecar.R;
import com.solbenex.intelligencecar.utils.SpUtils;
import com.solbenex.intelligencecar.utils.UIUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表页面的基类:标题栏+列表,从服务器获取数据后显示
 */
public abstract class BaseListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @BindView(R.id.tvTitle)
    protected TextView tvTitle;
    @BindView(R.id.lvList)
    protected ListView lvList;

    /**
     * Read once in onCreate; subclasses add it to their requests after super.onCreate.
     */
    protected String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ButterKnife.bind(this);
        // Subclasses use token in their own onCreate, so it must be read here before they build
        // requests.
        token = SpUtils.getToken();
        lvList.setOnItemClickListener(this);
    }

    /**
     * 发送请求,成功后交给parseJson解析
     */
    protected void getDataFromServer(PostFormBuilder builder) {
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                UIUtils.toastError();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // A missing "code" field or a non-JSON body throws and ends in the catch
                    // below, with no message to the user.
                    String code = new JSONObject(response).getString("code");
                    if (code.equals("0")) {
                        parseJson(response);
                    } else if (code.equals("3")) {
                        UIUtils.toastToken();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected abstract void parseJson(String response);

    /**
     * 一行数据:依次为键、值
     */
    protected static Map<String, String> row(String... keyValues) {
        Map<String, String> row = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put(keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    protected void showList(List<Map<String, String>> rows, int itemLayout, String[] from, int[] to) {
        // A new adapter is set on each call, replacing any earlier list.
        lvList.setAdapter(new SimpleAdapter(this, rows, itemLayout, from, to));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @OnClick(R.id.ivBack)
    @Override
    public void onClick(View v) {
        // ivBack is the only bound click, so every call closes the screen.
        finish();
    }
}
