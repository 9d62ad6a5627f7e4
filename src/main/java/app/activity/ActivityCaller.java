package app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.function.Consumer;

/**
 * An activity that hands activity results and permission requests to callbacks, matched by
 * request code.
 */
public class ActivityCaller extends AppCompatActivity {

    // below the codes that androidx's ActivityResultRegistry hands out (0x10000 and up)
    private static final int FIRST_REQUEST_CODE = 0x1000;
    private static final int LAST_REQUEST_CODE = 0xFFFF;

    private final SparseArray<ActivityResultContract<?>> pendingResults = new SparseArray<>();
    private final SparseArray<Consumer<Boolean>> pendingPermissions = new SparseArray<>();
    private int nextRequestCode = FIRST_REQUEST_CODE;

    /**
     * Starts the contract's intent; its onActivityResult gets the parsed result when the started
     * activity finishes.
     */
    public <T> void launchForResult(ActivityResultContract<T> contract) {
        int requestCode = nextRequestCode();
        pendingResults.put(requestCode, contract);
        startActivityForResult(contract.createIntent(this), requestCode);
    }

    /**
     * Asks for the permissions that are not granted yet; the callback gets true when all of them
     * are granted.
     */
    public void requestPermissions(String[] permissions, Consumer<Boolean> callback) {
        if (allGranted(permissions)) {
            callback.accept(true);
            return;
        }
        int requestCode = nextRequestCode();
        pendingPermissions.put(requestCode, callback);
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    private boolean allGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private int nextRequestCode() {
        int code = nextRequestCode;
        nextRequestCode = code >= LAST_REQUEST_CODE ? FIRST_REQUEST_CODE : code + 1;
        return code;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        @SuppressWarnings("unchecked")
        ActivityResultContract<Object> contract = (ActivityResultContract<Object>) pendingResults.get(requestCode);
        if (contract == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        pendingResults.remove(requestCode);
        // a cancelled request or one without data is not parsed
        boolean success = resultCode == Activity.RESULT_OK && data != null;
        contract.onActivityResult(success, success ? contract.parseResult(resultCode, data) : null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Consumer<Boolean> callback = pendingPermissions.get(requestCode);
        if (callback == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        pendingPermissions.remove(requestCode);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        callback.accept(granted);
    }
}
