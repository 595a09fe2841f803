/*
 * Exists only to show a full-screen dialog that teaches the user how to turn on the accessibility
 * permission. The on and off state labels are taken from the Settings app's resources when
 * available, otherwise the layout's own text stays. The OK button dismisses the dialog, and the
 * dismiss listener finishes the activity, so closing the dialog always ends it.
 */
package cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cache.optimize.cleancache.clearcache.cachecleaner.clean.clear.boost.booster.junk.util.Util;

public class TeachPermissionActivity extends AppCompatActivity {
    Dialog permissionDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTeachDialog();
    }

    void showTeachDialog() {

        permissionDialog = new Dialog(this, R.style.myBackgroundStyle);
        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.cache_teach_permission, null);
        permissionDialog.setContentView(dialogView);
        // Reading these from the Settings package makes the dialog use the same words the user
        // will see in Settings; an empty result leaves the layout default.
        String accessibility_feature_state_off = Util.getStringFromSettingsPack(this, "accessibility_feature_state_off");
        String accessibility_feature_state_on = Util.getStringFromSettingsPack(this, "accessibility_feature_state_on");

        TextView offView = (TextView) dialogView.findViewById(R.id.cache_off);
        if (!TextUtils.isEmpty(accessibility_feature_state_off)) {
            offView.setText(accessibility_feature_state_off);
        }
        TextView onView = (TextView) dialogView.findViewById(R.id.cache_on);
        if (!TextUtils.isEmpty(accessibility_feature_state_on)) {
            onView.setText(accessibility_feature_state_on);
        }
        dialogView.findViewById(R.id.cache_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
            }
        });
        // Finishing on dismiss keeps an empty activity from staying on screen after the dialog
        // closes.
        permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        // Outside touches can't close the dialog, so it closes through OK or back.
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.show();
    }
}
