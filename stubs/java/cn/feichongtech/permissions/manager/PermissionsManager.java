// A working replacement for cn.feichongtech's PermissionsManager: runtime permission check and request.
package cn.feichongtech.permissions.manager;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Usage: INSTANCE.init().setPermissionsSdList(true).setPermissionsData(explanation, permissions)
 * .request(activity, callback). The callback gets true when every permission is granted (at once
 * if they already are), false when one is refused. While the system prompt is up, the explanation
 * is shown at the top of the screen.
 */
public class PermissionsManager {

    public static final PermissionsManager INSTANCE = new PermissionsManager();

    private boolean storage;
    private String explanation;
    private final List<String> permissions = new ArrayList<>();

    private PermissionsManager() {
    }

    /**
     * Starts a new request description.
     */
    public PermissionsManager init() {
        storage = false;
        explanation = null;
        permissions.clear();
        return this;
    }

    /**
     * true adds the storage (read and write external storage) permissions.
     */
    public PermissionsManager setPermissionsSdList(boolean storage) {
        this.storage = storage;
        return this;
    }

    /**
     * The explanation shown during the request, and further permissions to ask for.
     */
    public PermissionsManager setPermissionsData(String explanation, ArrayList<String> permissions) {
        this.explanation = explanation;
        if (permissions != null) {
            this.permissions.addAll(permissions);
        }
        return this;
    }

    public void request(FragmentActivity activity, Function1<? super Boolean, Unit> callback) {
        ArrayList<String> wanted = new ArrayList<>(permissions);
        if (storage) {
            wanted.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            wanted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : wanted) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.invoke(true);
            return;
        }
        PermissionsFragment fragment = new PermissionsFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("permissions", missing);
        args.putString("explanation", explanation);
        fragment.setArguments(args);
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    /**
     * A fragment without a view that asks for the permissions and reports the answer.
     */
    public static class PermissionsFragment extends Fragment {
        private static final int REQUEST_CODE = 0x5D;
        Function1<? super Boolean, Unit> callback;
        private Dialog explainDialog;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // re-created after the process went away: nobody waits for the answer
                remove();
                return;
            }
            String text = getArguments().getString("explanation");
            if (!TextUtils.isEmpty(text)) {
                explainDialog = new Dialog(requireActivity());
                explainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                TextView tv = new TextView(requireActivity());
                int pad = (int) (16 * getResources().getDisplayMetrics().density);
                tv.setPadding(pad, pad, pad, pad);
                tv.setText(text);
                explainDialog.setContentView(tv);
                explainDialog.getWindow().setGravity(Gravity.TOP);
                explainDialog.show();
            }
            ArrayList<String> missing = getArguments().getStringArrayList("permissions");
            requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            Function1<? super Boolean, Unit> cb = callback;
            remove();
            cb.invoke(granted);
        }

        private void remove() {
            if (explainDialog != null) {
                explainDialog.dismiss();
                explainDialog = null;
            }
            callback = null;
            if (isAdded()) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
