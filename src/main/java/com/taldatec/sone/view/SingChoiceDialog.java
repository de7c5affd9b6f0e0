package com.taldatec.sone.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.sone.R;
import com.taldatec.sone.adapter.ChoiceDialogAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Single-choice list with a title; the checked row shows a mark. A tap only reports the row, the
 * caller dismisses the dialog.
 */
public class SingChoiceDialog extends Dialog implements AdapterView.OnItemClickListener {

    private OnItemClickListener mItemClickListener;

    private CharSequence mTitle = "";

    private List<String> mItems = new ArrayList<String>();
    /**
     * -1 means no row is checked.
     */
    private int mCheckedPosition = -1;
    private int mMarkVisibility = View.VISIBLE;

    public SingChoiceDialog(Context context) {
        super(context, R.style.dialog);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * The title is only stored and applied in onCreate, which runs on the first show. A later call
     * does not change a dialog already shown, and the window title is never set.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    /**
     * Must be called before the first show; -1 checks no row.
     */
    public void setItems(int checkedPosition, String[] items) {
        setItems(checkedPosition, Arrays.asList(items));
    }

    public void setItems(int checkedPosition, List<String> items) {
        mCheckedPosition = checkedPosition;
        // The list is kept by reference, and the String[] overload passes an Arrays.asList view
        // backed by the caller's array.
        mItems = items;
    }

    /**
     * Anything but VISIBLE hides the mark of the checked row.
     */
    public void setMarkVisibility(int visibility) {
        mMarkVisibility = visibility;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_singchoice);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle_dialog_singchoice);
        tvTitle.setText(mTitle);

        ListView lvItems = (ListView) findViewById(R.id.lvItems_dialog_singchoice);
        // The adapter marks no row for -1, which is how a hidden mark is shown.
        lvItems.setAdapter(new ChoiceDialogAdapter(getContext(), mItems, mMarkVisibility == View.VISIBLE ? mCheckedPosition : -1));
        lvItems.setOnItemClickListener(this);
        // Scrolls the checked row into view. This happens even when the mark is hidden.
        if(mCheckedPosition >= 0) lvItems.setSelection(mCheckedPosition);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is passed along so the listener can dismiss it. This class never does.
        if(mItemClickListener != null) mItemClickListener.onItemClick(this, view, position);
    }

    public interface OnItemClickListener {
        void onItemClick(SingChoiceDialog dialog, View v, int position);
    }
}
