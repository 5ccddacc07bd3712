/*
 * Profile screen that switches between a login prompt and a user panel, depending on whether a
 * token is stored in preferences. When a token exists it fetches the user's profile with that
 * token and fills in the name, phone, id and activity counts. A receiver registered on the host
 * activity for the LOGIN_UPDATA action repeats the check whenever the login state changes, and
 * onDestroy unregisters it. Taps open the login screen or the full-screen video activity, or show
 * a toast.
 */
package com.cynoza.savemoney.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.cynoza.savemoney.R;
import com.cynoza.savemoney.activity.FullScreenVideoActivity;
import com.cynoza.savemoney.activity.LoginActivity;
import com.cynoza.savemoney.config.Url;
import com.cynoza.savemoney.framework.base.FFActivity;
import com.cynoza.savemoney.framework.http.FFNetWorkCallBack;
import com.cynoza.savemoney.framework.imageloader.FFImageLoader;
import com.cynoza.savemoney.framework.utils.PreUtils;
import com.cynoza.savemoney.framework.utils.StringUtils;
import com.cynoza.savemoney.model.UserModel;

/**
 * 我的
 */
public class MeFragment extends Fragment {
    /**
     * Login token read from preferences under "otoken"; an empty value means logged out. It is
     * re-read on each login broadcast and sent with getUser.
     */
    private String otoken;
    private View view;
    private ImageView img_head;//头像
    private ConstraintLayout cl_login;//登录布局
    private ConstraintLayout cl_register;//未登录布局
    private ConstraintLayout cl_jili;//激励广告
    private ConstraintLayout cl_ads;//全屏广告
    private TextView tv_register;//立即登录
    private TextView tv_score;//手机号
    private TextView tv_assist;//点赞
    private TextView tv_comment;//评论
    private TextView tv_history;//历史纪录
    private TextView tv_collection;//我的收藏
    private TextView tv_id;//id
    private TextView tv_originality;//姓名

    private RelativeLayout rl_one;
    /**
     * Created once along with the view; a non-null value means it was registered, which onDestroy
     * checks before unregistering.
     */
    private UserReceiver myReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only for the first inflation, so the receiver is registered once per fragment
        // instance, matching the single unregister in onDestroy.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my, container, false);

            cl_login = view.findViewById(R.id.cl_login);
            cl_register = view.findViewById(R.id.cl_register);
            cl_jili = view.findViewById(R.id.cl_jili);


            tv_register = view.findViewById(R.id.tv_register);
            tv_score = view.findViewById(R.id.tv_score);
            tv_assist = view.findViewById(R.id.tv_assist);
            tv_comment = view.findViewById(R.id.tv_comment);
            tv_history = view.findViewById(R.id.tv_history);
            tv_collection = view.findViewById(R.id.tv_collection);
            tv_id = view.findViewById(R.id.tv_id);
            tv_originality = view.findViewById(R.id.tv_originality);
            cl_ads = view.findViewById(R.id.cl_ads);

            img_head = view.findViewById(R.id.img_head);

            //获取sp中的token，进行登录状态的改变
            otoken = PreUtils.getString("otoken", "");
            // Exactly one of the two layouts is visible: the register prompt when the token is
            // empty, the user panel otherwise. UserReceiver repeats this logic, so a change here
            // must be made there too.
            if (StringUtils.isEmpty(otoken)) {
                cl_register.setVisibility(View.VISIBLE);
                cl_login.setVisibility(View.GONE);
            } else {
                //已经登陆
                cl_register.setVisibility(View.GONE);
                cl_login.setVisibility(View.VISIBLE);
//            获取用户信息
                getUser();
            }

            setViewOnClickListener();

            myReceiver = new UserReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("LOGIN_UPDATA");
            // Registered on the activity, so it must be unregistered from that same activity.
            getActivity().registerReceiver(myReceiver, intentFilter);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips unregistering when onCreateView never ran and no receiver exists.
        if (myReceiver != null) {
            getActivity().unregisterReceiver(myReceiver);
        }
    }

    /**
     * Called once from onCreateView, after every view it uses has been looked up.
     */
    public void setViewOnClickListener() {
        tv_register.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        });
        cl_jili.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FullScreenVideoActivity.class);
                startActivity(intent);
            }
        });
        cl_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FFActivity) getActivity()).showToast("暂无可用全屏视频广告，请等待缓存加载");
            }
        });
    }

    //    获取用户信息
    public void getUser() {
        ((FFActivity) getActivity()).post(Url.getUser, null, UserModel.class, new FFNetWorkCallBack<UserModel>() {
            @Override
            public void onSuccess(UserModel userModel) {
                // The token goes out as the trailing "otoken" key and value of post; on success
                // each field is filled from data.result, and the four counts are passed to setText
                // as returned.
                FFImageLoader.loadImage(getContext(), img_head, userModel.getData().getResult().getPhoto());
                tv_originality.setText("姓名:" + userModel.getData().getResult().getName());
                tv_score.setText("手机号:" + userModel.getData().getResult().getPhone());
                tv_id.setText("id:" + userModel.getData().getResult().getId());
                tv_assist.setText(userModel.getData().getResult().getAssist());
                tv_comment.setText(userModel.getData().getResult().getComment());
                tv_collection.setText(userModel.getData().getResult().getCollection());
                tv_history.setText(userModel.getData().getResult().getHistory());

            }

            @Override
            public boolean onFail(UserModel userModel) {
                // On failure the views keep whatever they showed before.
                return false;
            }
        }, "otoken", otoken);
    }

    /**
     * Inner, non-static class, so it can change this fragment's views and call getUser.
     */
    class UserReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-reads the token, so both a stored and a cleared token are reflected in the
            // layouts.
            if (intent.getAction().equals("LOGIN_UPDATA")) {
                otoken = PreUtils.getString("otoken", "");
                if (StringUtils.isEmpty(otoken)) {
                    cl_register.setVisibility(View.VISIBLE);
                    cl_login.setVisibility(View.GONE);
                } else {
                    //已经登陆
                    cl_register.setVisibility(View.GONE);
                    cl_login.setVisibility(View.VISIBLE);
//            获取用户信息
                    getUser();
                }
            }
        }

    }
}
