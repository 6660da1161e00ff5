/*
 * Builds the user-center menu as a vertical RecyclerView list whose entries depend on the device
 * locale's country. onActivityCreated chooses the mainland-China entry set or the other one.
 * initView then fills the shared list, attaches the adapter and routes clicks by position. A link
 * item opens its URL in whatever app handles ACTION_VIEW. A link item with an empty URL opens a
 * dialog that launches the com.tencent.mm app instead. A non-link item reacts only when it is the
 * last row, which opens PhonePreferActivity.
 */
package com.selnelor.dv.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.gku.supermo.R;
import com.selnelor.dv.setting.PhonePreferActivity;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.adapter.UserCenterRecyAdapter;
import com.selnelor.dv.ui.model.UserCenterItem;

import java.util.ArrayList;
import java.util.List;

public class FragmentUserCenter extends Fragment {

    @Bind(R.id.recycler_user)
    RecyclerView recyclerUser;
    private UserCenterRecyAdapter adapter;
    /**
     * Shared with the click listener, which indexes it by adapter position. It lives as long as
     * the fragment, not the view.
     */
    private ArrayList<UserCenterItem> list = new ArrayList<>();
    /**
     * True only when the locale country is exactly "CN".
     */
    private boolean IsCN;

    public static FragmentUserCenter newInstance() {
        FragmentUserCenter fragment = new FragmentUserCenter();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_user_center, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Resources res = getContext().getResources();
        Configuration config = res.getConfiguration();
        // config.locale is the device's current locale; getCountry gives its region code, so "CN"
        // picks the first entry set and any other value, including other Chinese regions, picks
        // the second.
        String country = config.locale.getCountry();
        Log.d("4124124152", "onActivityCreated: ---------------  " + country);
        if (country.equals("CN")) {
            IsCN = true;
        } else {
            IsCN = false;
        }

        initView(IsCN);
    }

    /**
     * Row arguments appear to be: header flag, header title, item title, icon resource, URL, and
     * link flag. Header rows pass -1 and null and are never links.
     */
    private void initView(boolean isCN) {
        // onActivityCreated runs again for each new view while the list survives, so old rows are
        // cleared first; without this, every entry would appear twice.
        if (list.size() != 0)
            list.clear();

        if (isCN) {
            list.add(new UserCenterItem(true, getResources().getString(R.string.mall), null, -1, "", false));
            list.add(new UserCenterItem(false, "", getResources().getString(R.string.taobao), R.drawable.icon_personal_shop_tb, "https://shop.vendor.example", true));
            list.add(new UserCenterItem(false, "", getResources().getString(R.string.jd_self), R.drawable.icon_personal_shop_jdzy, "https://shop.vendor.example/jd-self", true));
            list.add(new UserCenterItem(false, "", getResources().getString(R.string.jd), R.drawable.icon_personal_shop_jdpop, "https://shop.vendor.example/jd", true));
            list.add(new UserCenterItem(true, getResources().getString(R.string.social_contact), null, -1, "", false));
            list.add(new UserCenterItem(false, "", getResources().getString(R.string.sina_webo), R.drawable.icon_personal_social_xlweibo, "https://social.vendor.example/weibo", true));
            // This link row has an empty URL on purpose: the click handler treats "" as the signal
            // to show the dialog instead of opening a URL.
            list.add(new UserCenterItem(false, "", getResources().getString(R.string.wechat_public), R.drawable.icon_personal_social_weixin, "", true));
            // A header with an empty title acts as a spacer between groups.
            list.add(new UserCenterItem(true, "", null, -1, "", false));
            list.add(new UserCenterItem(false, "", getResources().getString(R.string.help), R.drawable.icon_personal_help, "http://www.vendor.example/index.php?r=article/Category/index&class_id=19", true));
            list.add(new UserCenterItem(true, "", null, -1, "", false));
            // Settings must stay the final row, because the click handler finds it only by
            // position list.size() - 1; here that is position 10 of 11.
            list.add(new UserCenterItem(false, "", getResources().getString(R.string.setting), R.drawable.icon_personal_set_up, "", false));
        } else {
            list.add(new UserCenterItem(true, getResources().getString(R.string.social_contact), null, -1, "", false));
            list.add(new UserCenterItem(false, "", getResources().getString(R.string.face_book), R.drawable.icon_personal_social_facebook, "https://www.facebook.com/", true));
            list.add(new UserCenterItem(false, "", getResources().getString(R.string.youtube), R.drawable.icon_personal_social_youtobe, "https://www.youtube.com/", true));
            list.add(new UserCenterItem(true, "", null, -1, "", false));
            list.add(new UserCenterItem(false, "", getResources().getString(R.string.help), R.drawable.icon_personal_help, "http://en.vendor.example/index.php?r=article/Category/index&class_id=15", true));
            list.add(new UserCenterItem(true, "", null, -1, "", false));
            // Same rule in this shorter set: settings is position 6 of 7.
            list.add(new UserCenterItem(false, "", getResources().getString(R.string.setting), R.drawable.icon_personal_set_up, "", false));
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerUser.setLayoutManager(layoutManager);
        adapter = new UserCenterRecyAdapter(getActivity(), list);
        adapter.setOnItemClickListener(new UserCenterRecyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Example: in the "CN" set, position 6 is a link with URL "" and opens the dialog,
                // while position 1 opens its shop URL.
                if (list.get(position).isOutLink()) {
                    if (list.get(position).getUrl().equals("")) {
                        showDialog();
                    } else {
                        String url = list.get(position).getUrl();
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        // The flag is set only after the viewer app has been started.
                        HomeActivity.IsOutLink = true;
                    }
                } else {
                    // Header rows are also non-link rows, but only the last position reacts, so
                    // tapping a header does nothing.
                    if (position == list.size() - 1) {
                        startActivity(new Intent(getActivity(), PhonePreferActivity.class));
                    }
                }
            }
        });
        recyclerUser.setAdapter(adapter);
    }

    /**
     * Inflates a custom layout with cancel and sure buttons; every button path dismisses the
     * dialog, and setCancelable lets the back key dismiss it too.
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = View.inflate(getContext(), R.layout.layout_wechat_center, null);
        builder.setView(view);
        builder.setCancelable(true);
        final Dialog dialog = builder.create();
        Button btnCancel = (Button) view.findViewById(R.id.cancel);
        Button btnOK = (Button) view.findViewById(R.id.sure);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the package is installed, it starts that app's launcher activity by explicit
                // component in a new task; otherwise it shows a short toast saying the app is not
                // installed.
                if (isWeixinAvilible(getContext())) {
                    Intent intent = new Intent();
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                    dialog.dismiss();
                } else {
                    Toast.makeText(getContext(), "你还没有安装微信APP", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Scans every installed package for an exact match on "com.tencent.mm". A null list or no
     * match returns false, and flags 0 ask for no extra package details.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

}
