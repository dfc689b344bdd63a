/*
 * Shows a grid holding at most one distribution icon and opens a distribution screen when it is
 * tapped. onAttach keeps the host activity. onCreateView reads the saved "role" preference, builds
 * the icon list from it and binds the list to the GridView through MainIconAdapter. Only the roles
 * "employer" and "employee" get the icon; for any other role the list is empty, so the grid shows
 * nothing and no click arrives.
 */
package com.milaren.kuaidian.ui.activities.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.milaren.kuaidian.R;
import com.milaren.kuaidian.ui.activities.distributemarket.DistributeMarketActivity;
import com.milaren.kuaidian.ui.activities.distributemarket.DistributeSpecialActivity;
import com.milaren.kuaidian.ui.adapter.MainIconAdapter;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetworkUtils;
import com.milaren.kuaidian.util.PreferenceUtils;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SecondMainFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SecondMainFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Keys used by newInstance to store its two strings and by onCreate to read them back.
     */
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private GridView gvIconContent;
    private ArrayList<Integer> iconArrayList;
    private Activity mActivity;
    /**
     * Starts null; onCreateView assigns it before initIconList calls equals on it, and that order
     * must be kept.
     */
    private String role;

    public SecondMainFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SecondMainFragment.
     */
    public static SecondMainFragment newInstance(String param1, String param2) {
        SecondMainFragment fragment = new SecondMainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_second_main, container, false);
        gvIconContent = (GridView) view.findViewById(R.id.gv_icon_container);
        // Read before initIconList, since the list contents depend on it.
        role = PreferenceUtils.getString(mActivity, "role", "", "AppPref");
        initIconList();
        final MainIconAdapter mainIconAdapter = new MainIconAdapter(mActivity, iconArrayList);
        gvIconContent.setAdapter(mainIconAdapter);
        gvIconContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Position 0 is the only icon initIconList can add, so it is the only case
                // handled.
                switch (position) {
                    case 0:
                        /*按分销付费状态跳转到分销界面*/
                        String fxPayed = PreferenceUtils.getString(mActivity, "fx_payed", "", "AppPref");
                        if (NetworkUtils.isNetworkAvailable(mActivity)) {
                            // Both role branches route the same way: an empty or "1" fx_payed
                            // opens DistributeMarketActivity, and any other value such as "0"
                            // opens DistributeSpecialActivity. Any other role opens nothing, which
                            // matches initIconList giving such roles no icon.
                            if (!CommonUtils.isEmpty(role) && role.equals("employer")) {
                                Intent intent;
                                if (CommonUtils.isEmpty(fxPayed) || fxPayed.equals("1")) {
                                    intent = new Intent(mActivity, DistributeMarketActivity.class);
                                } else {
                                    intent = new Intent(mActivity, DistributeSpecialActivity.class);
                                }
                                startActivity(intent);
                            } else if (!CommonUtils.isEmpty(role) && role.equals("employee")) {
                                Intent intent;
                                if (CommonUtils.isEmpty(fxPayed) || fxPayed.equals("1")) {
                                    intent = new Intent(mActivity, DistributeMarketActivity.class);
                                } else {
                                    intent = new Intent(mActivity, DistributeSpecialActivity.class);
                                }
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(mActivity, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return view;
    }

    private ArrayList<Integer> initIconList() {
        iconArrayList = new ArrayList<>();
        // Both roles add the same drawable; any other role, including an empty one, leaves the
        // list empty.
        if (role.equals("employer")) {
            iconArrayList.add(R.drawable.main_distribute_market);
        } else if (role.equals("employee")) {
            iconArrayList.add(R.drawable.main_distribute_market);
        }
        return iconArrayList;
    }

    @Override
    public void onAttach(Activity activity) {
        // onAttach runs before onCreateView, so mActivity is set by the time it is passed to the
        // preferences and the adapter.
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
