// Stand-in for androidx.appcompat.app.AlertDialog: the platform AlertDialog, with a Builder that
// sets the title, message, view, items and buttons on it.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context mContext;
        private final int mTheme;
        private CharSequence mTitle, mMessage, mPositive, mNegative;
        private DialogInterface.OnClickListener mPositiveListener, mNegativeListener, mItemsListener;
        private CharSequence[] mItems;
        private View mView;
        private int mViewLayout;
        private boolean mCancelable = true;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            mContext = context;
            mTheme = themeResId;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositive = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegative = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mItems = items;
            mItemsListener = listener;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setView(int layoutResId) {
            mViewLayout = layoutResId;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public AlertDialog create() {
            final AlertDialog d = new AlertDialog(mContext, mTheme);
            if (mTitle != null) d.setTitle(mTitle);
            if (mMessage != null) d.setMessage(mMessage);
            if (mPositive != null) d.setButton(BUTTON_POSITIVE, mPositive, mPositiveListener);
            if (mNegative != null) d.setButton(BUTTON_NEGATIVE, mNegative, mNegativeListener);
            // When both setView forms were called, the layout id wins here whatever the order,
            // while the androidx Builder keeps whichever was set last.
            View view = mViewLayout != 0 ? LayoutInflater.from(d.getContext()).inflate(mViewLayout, null) : mView;
            if (mItems != null) {
                ListView list = new ListView(d.getContext());
                list.setAdapter(new ArrayAdapter<>(d.getContext(), android.R.layout.simple_list_item_1, mItems));
                list.setOnItemClickListener((parent, v, position, id) -> {
                    // With a null items listener a tap throws here, while androidx then sets no
                    // item click handler and leaves the dialog open.
                    mItemsListener.onClick(d, position);
                    d.dismiss();
                });
                view = list;
            }
            if (view != null) d.setView(view);
            d.setCancelable(mCancelable);
            d.setCanceledOnTouchOutside(mCancelable);
            return d;
        }

        public AlertDialog show() {
            AlertDialog d = create();
            d.show();
            return d;
        }
    }
}
