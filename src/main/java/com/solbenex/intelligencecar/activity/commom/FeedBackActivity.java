/*
 * Collects a required text description and up to six picked photos, then submits them as feedback.
 * Tapping the grid cell just past the last photo asks for storage and camera permission (request
 * code 100). Once both are granted, the photo picker opens (request code 1000), and the paths it
 * returns are appended to urls, the same list the grid adapter shows. On confirm, with no photos,
 * one form post sends token and desc. With photos, a multipart upload runs first, and only if it
 * answers code "0" is a second post sent with the returned photo names. The progress dialog is
 * shown before either path and dismissed on each error branch.
 */
package com.solbenex.intelligencecar.activity.commom;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lling.photopicker.PhotoPickerActivity;
import com.solbenex.intelligencecar.R;
import com.solbenex.intelligencecar.adapter.PictureGridAdapter;
import com.solbenex.intelligencecar.base.BaseActivity;
import com.solbenex.intelligencecar.bean.UploadPhotoData;
import com.solbenex.intelligencecar.global.GlobalContacts;
import com.solbenex.intelligencecar.listener.OnPictrueDeletedListener;
import com.solbenex.intelligencecar.utils.SpUtils;
import com.solbenex.intelligencecar.utils.UIUtils;
import com.solbenex.intelligencecar.utils.Utils;
import com.solbenex.intelligencecar.widget.UpLoadProgressDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.PostFormRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {

    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.rlOk)
    RelativeLayout rlOk;
    @BindView(R.id.et_memo)
    EditText etMemo;
    @BindView(R.id.gv_pics)
    GridView gvPics;

    /**
     * Local file paths of the chosen photos; the adapter holds this same list, so each change is
     * followed by notifyDataSetChanged to redraw the grid.
     */
    private List<String> urls = new ArrayList<>();
    /**
     * Caps both the add tap and the picker's allowance, so the total across several picker
     * sessions can't exceed six.
     */
    public static final int MAX_PIC_COUNT = 6;

    /**
     * Read once in onCreate and sent as the "token" form field on every request below.
     */
    private String token;
    private PictureGridAdapter adapter;
    private UpLoadProgressDialog upLoadProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        ButterKnife.bind(this);
        token = SpUtils.getToken();
        tvTitle.setText("意见反馈");
        upLoadProgressDialog = UpLoadProgressDialog.getInstance();
        initGrid();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionGen routes the result to the method annotated with the matching request code
        // (100 here), so the success and fail handlers below run only through this call.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 100)
    public void onPermissionGrantedSucc() {
        pickPhoto();
    }

    @PermissionFail(requestCode = 100)
    public void onPermissionGrantedFail() {
        Utils.showToast("用户拒绝的权限", this);
    }

    private void initGrid() {
        adapter = new PictureGridAdapter(this, urls);
        adapter.setListener(new OnPictrueDeletedListener() {
            @Override
            public void OnPictureDeleted(int position) {
                // Removing the path here also drops it from the next upload, since multiFileUpload
                // reads the same list.
                urls.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
        gvPics.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        gvPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only the cell one past the last photo reacts; taps on photo cells (0 to size-1)
                // do nothing here.
                if (position == urls.size()) {
                    // With six paths already held, the tap is ignored and no permission request is
                    // made.
                    if (urls.size() < MAX_PIC_COUNT) {
                        PermissionGen.with(FeedBackActivity.this)
                                .addRequestCode(100)
                                .permissions(
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA)
                                .request();
                    }
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 matches the code used in pickPhoto; resultCode is not checked, so any non-null
        // Intent is read.
        if (requestCode == 1000 && null != data) {
            ArrayList<String> filePath = data.getExtras().getStringArrayList(
                    "img");
            // Appended, not replaced, so photos from earlier picker sessions stay; the picker's
            // own limit keeps the total within MAX_PIC_COUNT.
            urls.addAll(filePath);
            adapter.notifyDataSetChanged();
        }
    }

    private void pickPhoto() {
        //打开选择,本次允许选择的数量
        final Intent intent = new Intent(this, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", true);
        intent.putExtra("select_mode", 1);
        // Remaining slots, e.g. with 4 photos held the picker allows 6 - 4 = 2 more.
        intent.putExtra("max_num", MAX_PIC_COUNT - urls.size());
        startActivityForResult(intent, 1000);
    }

    @OnClick({R.id.rlOk, R.id.ivBack})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlOk:
                // Trimmed, so whitespace-only input counts as empty and nothing is sent even if
                // photos are chosen.
                String desc = etMemo.getText().toString().trim();
                if (!TextUtils.isEmpty(desc)) {
                    multiFileUpload(urls, desc);
                } else {
                    UIUtils.toast("请填写备注内容");
                }
                break;
            case R.id.ivBack:
                finish();
                break;
        }
    }

    private void multiFileUpload(List<String> picList, final String desc) {
        // Shown before the branch so both the text-only and photo paths run under the dialog.
        upLoadProgressDialog.show(getSupportFragmentManager(), UpLoadProgressDialog.TAG);
        String url = GlobalContacts.URL_UPLOADPHOTO;
        // The tag and the id 1 passed below go to the request; the id is echoed back as the id
        // argument of each callback.
        String tag = "1";
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        params.put("token", token);
        if (picList.size() == 0) {
            postTextToServer(desc);
        } else {
            List<PostFormBuilder.FileInput> files = new ArrayList<>();
            for (int i = 0; i < picList.size(); i++) {
                // Fields are named photo[0], photo[1] and so on in list order, and each file's
                // name is its full local path.
                files.add(new PostFormBuilder.FileInput("photo[" + i + "]", picList.get(i), new File(picList.get(i))));
            }
            PostFormRequest request = new PostFormRequest(url, tag, params, headers, files, 1);
            request.build().execute(new Callback<String>() {
                @Override
                public String parseNetworkResponse(Response response, int id) throws Exception {
                    // The raw body is handed to onResponse as a string and parsed there.
                    return response.body().string();
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    upLoadProgressDialog.dismiss();
                    UIUtils.toastError();
                }

                @Override
                public void onResponse(String response, int id) {
                    Log.e("print", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        // Code "0" moves on to the second post with the full upload response; any
                        // other code goes to uploadFailed, which closes the dialog.
                        if (code.equals("0")) {
                            PostDataToServer(response, desc);
                        } else {
                            uploadFailed(code);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        upLoadProgressDialog.dismiss();
                        UIUtils.toastError();
                    }

                }
            });
        }
    }

    private void postTextToServer(String desc) {
        OkHttpUtils
                .post()
                .url(GlobalContacts.URL_QUESTION)
                .addParams("token", token)
                .addParams("desc", desc)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        upLoadProgressDialog.dismiss();
                        UIUtils.toastError();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // Same code rule as the upload: "0" counts as success and anything
                            // else goes to uploadFailed.
                            String code = new JSONObject(response).getString("code");
                            if (code.equals("0")) {
                                UIUtils.toast("意见已反馈");
                                FeedBackActivity.this.finish();
                            } else {
                                uploadFailed(code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            upLoadProgressDialog.dismiss();
                            UIUtils.toastError();
                        }
                    }
                });
    }

    //服务器拒绝上传或反馈:关闭进度框并提示
    private void uploadFailed(String code) {
        upLoadProgressDialog.dismiss();
        // Code "3" gets the token-specific toast; every other non-"0" code gets the generic error
        // toast.
        if (code.equals("3")) {
            UIUtils.toastToken();
        } else {
            UIUtils.toastError();
        }
    }

    /**
     * Gson maps the upload response to UploadPhotoData and reads data.msg, whose photo values are
     * joined with commas into the "photos" field. For example, photos "a.jpg" and "b.jpg" give
     * "a.jpg,b.jpg".
     */
    private void PostDataToServer(String response, String desc) {
        Gson gson = new Gson();
        UploadPhotoData uploadPhotoData = gson.fromJson(response, UploadPhotoData.class);
        List<UploadPhotoData.DataBean.MsgBean> list = uploadPhotoData.data.msg;
        StringBuffer picStr = new StringBuffer("");
        for (int i = 0; i < list.size(); i++) {
            // The comma is added after every entry except the last, so there is no trailing
            // separator; an empty msg list yields "".
            if (i != list.size() - 1) {
                picStr.append(list.get(i).photo + ",");
            } else {
                picStr.append(list.get(i).photo);
            }
        }
        OkHttpUtils
                .post()
                .url(GlobalContacts.URL_QUESTION)
                .addParams("token", token)
                .addParams("desc", desc)
                .addParams("photos", picStr.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        upLoadProgressDialog.dismiss();
                        UIUtils.toastError();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Any HTTP response counts as success here; unlike postTextToServer, the
                        // code field is not read.
                        upLoadProgressDialog.dismiss();
                        UIUtils.toast("意见已反馈");
                        FeedBackActivity.this.finish();
                    }
                });
    }
}
