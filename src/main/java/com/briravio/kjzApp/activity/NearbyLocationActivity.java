/*
 * Lets the user pick a place and returns it as the result. initView fills the list with a
 * placeholder row and asks for fine location through PermissionsUtil. Once the permission is
 * granted, loadNearby reverse-geocodes the last known fix on a background thread and appends the
 * names on the UI thread. A tap returns RESULT_OK with the chosen row and finishes.
 */
package com.briravio.kjzApp.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.briravio.common.base.BaseActivity;
import com.briravio.common.permissions.PermissionListener;
import com.briravio.common.permissions.PermissionsUtil;
import com.briravio.common.utils.ToastUtils;
import com.briravio.common.widget.TopBar;
import com.briravio.kjzApp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择所在位置：首行“不显示位置”，其后是当前位置附近的地址，结果放在 "adree"
 */
public class NearbyLocationActivity extends BaseActivity {

    private TopBar topBar;
    private ListView lvLocation;

    /**
     * Row 0 is always the placeholder and geocoded names are added after it, so every position
     * from 1 up is an address.
     */
    private final List<String> addressList = new ArrayList<>();
    /**
     * The adapter wraps addressList itself, so notifyDataSetChanged after addAll is enough to show
     * the new rows.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nearby_location;
    }

    @Override
    protected void initView() {
        super.initView();
        topBar = findViewById(R.id.top_bar);
        lvLocation = findViewById(R.id.lv_location);
        // setTitleTxtColor takes a color resource id.
        topBar.setTitle("所在位置").setTitleTxtColor(R.color.text_color);
        addressList.add("不显示位置");
        adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, addressList);
        lvLocation.setAdapter(adapter);

        // If the permission is already granted, loadNearby runs synchronously inside initView;
        // otherwise it runs after PermissionActivity reports back. mContext is this activity, so
        // no new-task flag is added.
        PermissionsUtil.requestPermission(mContext, new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permission) {
                loadNearby();
            }

            @Override
            public void permissionDenied(@NonNull String[] permission) {
                // After a denial the list keeps only the placeholder row.
                ToastUtils.showToast("请打开定位权限");
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    protected void initClick() {
        super.initClick();
        lvLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Position 0 returns an empty string; any other position returns that row's text,
                // so tapping position 2 returns the second geocoded address.
                intent.putExtra("adree", position == 0 ? "" : addressList.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void loadNearby() {
        final Location location = getLastLocation();
        // Without a cached fix nothing is added, and no fresh location is requested.
        if (location == null) {
            return;
        }
        // 地址解析较慢，放到子线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> names = new ArrayList<>();
                try {
                    // Asks the Geocoder for at most 10 results around the last known coordinates.
                    List<Address> list = new Geocoder(mContext)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 10);
                    if (list != null) {
                        for (Address address : list) {
                            String line = address.getAddressLine(0);
                            // Prefers the first address line and falls back to the feature name.
                            names.add(line != null ? line : address.getFeatureName());
                        }
                    }
                } catch (Exception e) {
                    // On an exception names stays as collected so far, and the UI update below
                    // still runs.
                    e.printStackTrace();
                }
                // addressList and the adapter are changed only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addressList.addAll(names);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private Location getLastLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A missing location service means no location.
        if (manager == null) {
            return null;
        }
        try {
            // Tries the GPS provider first and falls back to the network provider; either can
            // return null.
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        } catch (SecurityException e) {
            // Returns null when the location permission is not held.
            return null;
        }
    }
}
