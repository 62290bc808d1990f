package com.lormetor;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * PermissionUtil 挂在界面上的无界面 Fragment：通过宿主 Activity 申请权限，
 * 权限对话框关闭、界面回到前台时逐个检查结果并回调 PermissionListener。
 */
public class PermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 42;

    private PermissionListener listener;
    private String[] pending;
    /** 申请后界面是否被系统权限对话框盖住过 */
    private boolean pausedSinceRequest;

    public void setListener(PermissionListener listener) {
        this.listener = listener;
    }

    public void requestPermissions(String[] permissions) {
        pending = permissions;
        pausedSinceRequest = false;
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (getActivity().checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            report();
        } else {
            getActivity().requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausedSinceRequest = pending != null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pending != null && pausedSinceRequest) {
            report();
        }
    }

    private void report() {
        String[] permissions = pending;
        pending = null;
        List<String> denied = new ArrayList<>();
        List<String> neverAsk = new ArrayList<>();
        for (String p : permissions) {
            if (getActivity().checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                if (getActivity().shouldShowRequestPermissionRationale(p)) {
                    denied.add(p);
                } else {
                    neverAsk.add(p);
                }
            }
        }
        if (listener == null) {
            return;
        }
        if (denied.isEmpty() && neverAsk.isEmpty()) {
            listener.onGranted();
        }
        if (!denied.isEmpty()) {
            listener.onDenied(denied);
        }
        if (!neverAsk.isEmpty()) {
            listener.onShouldShowRationale(neverAsk);
        }
    }
}
