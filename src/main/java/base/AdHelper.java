/*
 * Bottom sheet built in code with a message and one confirm button; the caller sets the reward
 * kind and the action before showing it. Confirming writes a true flag to AppSettings under the
 * reward's preference key, closes the sheet and then runs the action.
 */
package base;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.puzzle.util.AppSettings;
import app.res.ids.StringRes;

/**
 * Asks before a rewarded ad is shown (for keys when hint, else for kaboch). On confirm the choice
 * is kept, so ProfileActivity does not ask again for that reward, and the action runs.
 */
public class AdHelper extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Runs after confirm. When it is null, confirm only saves the flag and closes the sheet.
     */
    private Runnable action;
    private boolean hint;

    public void setAction(Runnable action) {
        this.action = action;
    }

    /**
     * Read when the sheet is built, so set it before showing; it picks both the message and the
     * preference key.
     */
    public void setHint(boolean hint) {
        this.hint = hint;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels, so a density of 2.0 gives 32.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        TextView message = new TextView(getContext());
        message.setText(hint ? "একটি বিজ্ঞাপন দেখলে চাবি পাবেন। দেখবেন?" : "একটি বিজ্ঞাপন দেখলে কবচ পাবেন। দেখবেন?");
        content.addView(message);
        Button confirm = new Button(getContext());
        confirm.setText(StringRes.confirm);
        confirm.setOnClickListener(this);
        content.addView(confirm);
        dialog.setContentView(content);
    }

    @Override
    public void onClick(View view) {
        AppSettings.getInstance().putBoolean(getContext(),
                getString(hint ? StringRes.hintRewardPrefKey : StringRes.nonHintRewardPrefKey), true);
        // Dismissing first means the sheet is gone before the action runs. The flag is already
        // saved, so it stays even if the action throws.
        dismiss();
        if (action != null) {
            action.run();
        }
    }
}
