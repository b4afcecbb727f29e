// Stand-in for NiceSpinner (arcadefire/nice-spinner, org.angmarch.views, not served): a text view
// showing the selected entry of a list; a tap opens the list in a popup to pick another.
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.List;

public class NiceSpinner extends AppCompatTextView {

    private ArrayAdapter<Object> adapter;
    private int selectedIndex = -1;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> showPopup());
    }

    public <T> void attachDataSource(List<T> list) {
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        adapter.addAll(list);
        setSelectedIndex(list.isEmpty() ? -1 : 0);
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int position) {
        if (adapter == null || position >= adapter.getCount()) {
            return;
        }
        selectedIndex = position;
        setText(position >= 0 ? String.valueOf(adapter.getItem(position)) : "");
    }

    public Object getSelectedItem() {
        return adapter != null && selectedIndex >= 0 ? adapter.getItem(selectedIndex) : null;
    }

    private void showPopup() {
        if (adapter == null || adapter.isEmpty()) {
            return;
        }
        // Unlike NiceSpinner, which leaves the selected entry out of its dropdown, this popup
        // lists every entry, the selected one included.
        ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(adapter);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            setSelectedIndex(position);
            popup.dismiss();
        });
        popup.show();
    }
}
