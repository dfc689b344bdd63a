/*
 * Builds a home-screen grid of six feature icons and opens the matching screen when one is tapped.
 * onAttach keeps the host activity. onCreateView then reads the saved "role" preference, fills
 * iconArrayList through initIconList and binds it to the GridView via MainIconAdapter. The click
 * listener treats each grid position as the icon at the same list index: positions 0 to 4 open
 * fixed screens, and position 5 depends on role, like the sixth icon. Every tap first checks
 * connectivity and shows a network error toast instead of navigating when offline.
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
import com.milaren.kuaidian.ui.activities.allstaffdistribute.AllStaffDistributeHomeActivity;
import com.milaren.kuaidian.ui.activities.customermanagement.CustomerManagementActivity;
import com.milaren.kuaidian.ui.activities.datareport.DataReportActivity;
import com.milaren.kuaidian.ui.activities.distributemanagement.BrandDistributeHomeActivity;
import com.milaren.kuaidian.ui.activities.distributemarket.DistributeMarketActivity;
import com.milaren.kuaidian.ui.activities.distributemarket.DistributeSpecialActivity;
import com.milaren.kuaidian.ui.activities.incometocash.IncomeToCashActivity;
import com.milaren.kuaidian.ui.activities.mystore.MyStoreActivity;
import com.milaren.kuaidian.ui.activities.order.OrderLogisticsActivity;
import com.milaren.kuaidian.ui.adapter.MainIconAdapter;
import com.milaren.kuaidian.util.CommonUtils;
import com.milaren.kuaidian.util.NetworkUtils;
import com.milaren.kuaidian.util.PreferenceUtils;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FirstMainFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FirstMainFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys shared by newInstance, which writes the two strings, and onCreate, which reads
     * them back.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the arguments in onCreate; they stay null when the fragment was created without
     * arguments.
     */
    private String mParam1;
    private String mParam2;

    private GridView gvIconContent;
    private ArrayList<Integer> iconArrayList;
    /**
     * Host activity captured in onAttach and used as the context for preferences, the adapter,
     * intents and toasts, so it must be set before onCreateView runs.
     */
    private Activity mActivity;
    /**
     * Saved user role; it starts empty and is replaced in onCreateView before the icon list is
     * built.
     */
    private String role = "";

    public FirstMainFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FirstMainFragment.
     */
    public static FirstMainFragment newInstance(String param1, String param2) {
        // Values go into an arguments Bundle rather than fields because the framework recreates
        // fragments through the empty constructor and restores only the arguments.
        FirstMainFragment fragment = new FirstMainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built with the public constructor instead
        // of newInstance, so the fields are left untouched in that case.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_first_main, container, false);
        // Role must be read before initIconList, because the sixth icon is chosen from it; with
        // the initial empty value the list would always end with the distribute-market icon.
        role = PreferenceUtils.getString(mActivity, "role", "", "AppPref");
        gvIconContent = (GridView) view.findViewById(R.id.gv_icon_container);
        // Fills the iconArrayList field as a side effect; the returned list is ignored and the
        // field is what the adapter receives.
        initIconList();
        final MainIconAdapter mainIconAdapter = new MainIconAdapter(mActivity, iconArrayList);
        gvIconContent.setAdapter(mainIconAdapter);
        gvIconContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Positions follow the order in which initIconList adds icons: 0 my store, 1 order
                // logistics, 2 customer management, 3 data report, 4 income to cash, 5 the
                // role-dependent distribution entry. Reordering that list without changing these
                // cases would open the wrong screens.
                switch (position) {
                    case 0:
                        if (NetworkUtils.isNetworkAvailable(mActivity)) {
                            /*跳转到我的小店界面*/
                            Intent intent = new Intent(mActivity, MyStoreActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(mActivity, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        if (NetworkUtils.isNetworkAvailable(mActivity)) {
                            /*跳转到订单物流界面*/
                            Intent intent = new Intent(mActivity, OrderLogisticsActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(mActivity, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        if (NetworkUtils.isNetworkAvailable(mActivity)) {
                            /*跳转到客户管理界面*/
                            Intent intent = new Intent(mActivity, CustomerManagementActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(mActivity, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 3:
                        if (NetworkUtils.isNetworkAvailable(mActivity)) {
                            /*跳转到数据报告界面*/
                            Intent intent = new Intent(mActivity, DataReportActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(mActivity, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 4:
                        if (NetworkUtils.isNetworkAvailable(mActivity)) {
                            /*跳转到收入提现界面*/
                            Intent intent = new Intent(mActivity, IncomeToCashActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(mActivity, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 5:
                        if (NetworkUtils.isNetworkAvailable(mActivity)) {
                            /*按角色跳转：employer 跳转到全员分销，employee 跳转到品牌分销，其他按分销付费状态跳转*/
                            if (role.equals("employer")) {
                                Intent intent = new Intent(mActivity, AllStaffDistributeHomeActivity.class);
                                startActivity(intent);
                            } else if (role.equals("employee")) {
                                Intent intent = new Intent(mActivity, BrandDistributeHomeActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent;
                                // For any other role the stored "fx_payed" flag decides: an empty
                                // value or "1" opens DistributeMarketActivity, and any other
                                // value, for example "0", opens DistributeSpecialActivity.
                                String fxPayed = PreferenceUtils.getString(mActivity, "fx_payed", "", "AppPref");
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
                    // The list holds only six icons, so positions beyond 5 do not occur; they
                    // would be ignored.
                    default:
                        break;
                }
            }
        });
        return view;
    }

    /**
     * Builds a new list on each call, with five fixed drawables followed by one chosen from role,
     * so the click switch can rely on exactly six positions.
     */
    private ArrayList<Integer> initIconList() {
        iconArrayList = new ArrayList<>();
        iconArrayList.add(R.drawable.main_my_store);
        iconArrayList.add(R.drawable.main_order_logistics);
        iconArrayList.add(R.drawable.main_customer_management);
        iconArrayList.add(R.drawable.main_data_report);
        iconArrayList.add(R.drawable.main_income_to_cash);
        // Any role other than the two named strings, including an empty one, falls through to the
        // distribute-market icon.
        if (role.equals("employer")) {
            iconArrayList.add(R.drawable.main_all_distribute);
        } else if (role.equals("employee")) {
            iconArrayList.add(R.drawable.main_brand_distribute);
        } else {
            iconArrayList.add(R.drawable.main_distribute_market);
        }
        return iconArrayList;
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before calling super. onAttach runs before onCreateView in the fragment
        // lifecycle, which is why mActivity is usable there.
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
