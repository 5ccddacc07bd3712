/*
 * Shows information categories as tabs over a ViewPager. The first onCreateView inflates the
 * layout and requests the category list through the host activity's post helper. The success
 * callback builds one tab title and one InfoFragment per returned category and binds them to the
 * pager and tab strip. Later onCreateView calls return the cached view without fetching again.
 */
package com.cynoza.savemoney.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cynoza.savemoney.R;
import com.cynoza.savemoney.adapter.TabAdapter;
import com.cynoza.savemoney.config.Url;
import com.cynoza.savemoney.framework.base.FFActivity;
import com.cynoza.savemoney.framework.http.FFNetWorkCallBack;
import com.cynoza.savemoney.model.InfoCategoryModel;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment {
    private ViewPager pager;
    private TabLayout tabLayout;
    private View view;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_main, container, false);
            pager = view.findViewById(R.id.pager);
            tabLayout = view.findViewById(R.id.tab_layout);

            ((FFActivity) getActivity()).e("------------1-------------------");
            getInfoCategory();
        }
        return view;
    }

    /**
     * The host activity must be an FFActivity, or the cast throws.
     */
    public void getInfoCategory() {
        ((FFActivity) getActivity()).post(Url.getInfoCategory, null, InfoCategoryModel.class, new FFNetWorkCallBack<InfoCategoryModel>() {
            @Override
            public void onSuccess(InfoCategoryModel infoCategoryModel) {
                List<InfoCategoryModel.DataBean.ResultBean> result = infoCategoryModel.getData().getResult();
                List<String> strings = new ArrayList<>();

                List<Fragment> fragmentList = new ArrayList<>();
                // Titles and fragments are added in the same loop, so tab i always matches page i;
                // with three categories the pages get tags 0, 1 and 2, each with its category id
                // as a string.
                for (int i = 0; i < result.size(); i++) {
                    strings.add(result.get(i).getName());
                    fragmentList.add(new InfoFragment("" + i,result.get(i).getId()+""));
                }

              // The adapter uses the activity's fragment manager, not this fragment's child
              // manager.
              TabAdapter  adapter = new TabAdapter(getActivity().getSupportFragmentManager(), strings, fragmentList);
                //设置viewpager适配器
                pager.setAdapter(adapter);
                //初始化tablayout
                tabLayout.setupWithViewPager(pager);
            }

            @Override
            public boolean onFail(InfoCategoryModel infoCategoryModel) {
                // On failure the pager is left without an adapter and no tabs appear.
                return false;
            }
        });
    }
}
