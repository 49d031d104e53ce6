// A working replacement for the ad library's PermissionHelper: runtime permission requests.
package com.thl.thl_advertlibrary.permissions;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for permissions through a fragment without a view, added to the given fragment manager.
 * The listener hears onSuccess when all are granted (without a prompt if they already are), else
 * onFailed with the refused ones. The answer comes on the main thread after the fragment is
 * added.
 */
public class PermissionHelper {

    public static void requestPermission(FragmentManager fragmentManager, RequestPermissionListener listener, String... permissions) {
        PermissionFragment fragment = new PermissionFragment();
        Bundle args = new Bundle();
        args.putStringArray("permissions", permissions);
        fragment.setArguments(args);
        fragment.listener = listener;
        fragmentManager.beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    public static class PermissionFragment extends Fragment {
        private static final int REQUEST_CODE = 0x6A;
        RequestPermissionListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (listener == null) {
                // re-created after the process went away: nobody waits for the answer
                remove();
                return;
            }
            List<String> missing = new ArrayList<>();
            for (String permission : getArguments().getStringArray("permissions")) {
                if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                RequestPermissionListener l = listener;
                remove();
                l.onSuccess();
            } else {
                requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || listener == null) {
                return;
            }
            List<String> refused = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    refused.add(permissions[i]);
                }
            }
            RequestPermissionListener l = listener;
            remove();
            if (refused.isEmpty() && permissions.length > 0) {
                l.onSuccess();
            } else {
                l.onFailed(refused);
            }
        }

        private void remove() {
            listener = null;
            if (isAdded()) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
