/*
 * Lets the user pick one of two options, QingXin or BaDao, each drawn as a pair of selected and
 * unselected icons of which only one is visible at a time. Only visibility changes: nothing is
 * stored or returned, so the screen opens with QingXin selected every time.
 */
package com.solbenex.intelligencecar.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solbenex.intelligencecar.R;
import com.solbenex.intelligencecar.base.BaseActivity;

public class LanguagePackActivity extends BaseActivity {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.ivQingXinSelected)
    ImageView ivQingXinSelected;
    @BindView(R.id.ivQingXinUnSelected)
    ImageView ivQingXinUnSelected;
    @BindView(R.id.ivBaDaoSelected)
    ImageView ivBaDaoSelected;
    @BindView(R.id.ivBaDaoUnSelected)
    ImageView ivBaDaoUnSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_pack);
        ButterKnife.bind(this);
        tvTitle.setText("语言包");
        // Same four settings as the rlQingXin branch, so the screen starts in that state.
        ivQingXinSelected.setVisibility(View.VISIBLE);
        ivQingXinUnSelected.setVisibility(View.GONE);
        ivBaDaoSelected.setVisibility(View.GONE);
        ivBaDaoUnSelected.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.ivBack, R.id.rlQingXin, R.id.rlBaDao})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            // Each branch sets all four icons, so exactly one option shows as selected whatever
            // the prior state; the two branches are mirror images.
            case R.id.rlQingXin:
                ivQingXinSelected.setVisibility(View.VISIBLE);
                ivQingXinUnSelected.setVisibility(View.GONE);
                ivBaDaoSelected.setVisibility(View.GONE);
                ivBaDaoUnSelected.setVisibility(View.VISIBLE);
                break;
            case R.id.rlBaDao:
                ivQingXinSelected.setVisibility(View.GONE);
                ivQingXinUnSelected.setVisibility(View.VISIBLE);
                ivBaDaoSelected.setVisibility(View.VISIBLE);
                ivBaDaoUnSelected.setVisibility(View.GONE);
                break;
        }
    }
}
