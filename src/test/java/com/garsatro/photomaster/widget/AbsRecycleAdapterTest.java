/*
 * Checks single-choice selection in ZhifuBrandAdapter on a horizontal RecyclerView. The first item
 * is checked at the start; a tap on the second moves the check to it, marks only its view selected
 * and reports the position and view to the click listener once. layout() drains the looper and
 * then measures and lays out the list by hand, so the view holders exist for item() to find.
 */
package com.garsatro.photomaster.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garsatro.photomaster.R;
import com.garsatro.photomaster.widget.recyclerview.adapter.ZhifuBrandAdapter;
import com.garsatro.photomaster.widget.recyclerview.itemdecoration.SpaceItemDecoration;
import com.garsatro.photomaster.widget.recyclerview.model.entity.Brand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A plain Application is used instead of the app's own application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AbsRecycleAdapterTest {

    /** The package list set up as VipActivity does: single choice, first item checked. */
    @Test
    public void tappingAnItemChecksItAloneAndReportsTheClick() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        List<Brand> brands = new ArrayList<>(Arrays.asList(
                new Brand("11", "月卡", "18", "30"), new Brand("12", "年卡", "68", "120")));
        ZhifuBrandAdapter adapter = new ZhifuBrandAdapter();
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // Mode 1 is the single choice the method comment names: checking one item clears the
        // other, as the assertions after the tap show.
        adapter.setChoiceMode(1);
        list.setAdapter(adapter);
        adapter.setData(brands);
        // The spacing values play no part in what is asserted.
        list.addItemDecoration(new SpaceItemDecoration(10, 15));
        List<Object[]> clicks = new ArrayList<>();
        // Each click is recorded as {position, view}, so both can be checked.
        adapter.setOnItemClickListener((position, itemView) -> clicks.add(new Object[]{position, itemView}));
        // Checked before the first layout, so item 0 binds selected from the start.
        adapter.setItemChecked(0, true);
        layout(list);

        assertTrue(item(list, 0).isSelected());
        assertFalse(item(list, 1).isSelected());
        assertEquals("年卡", ((TextView) item(list, 1).findViewById(R.id.zhifu_brand_title)).getText().toString());

        View second = item(list, 1);
        // The click goes to the item view itself, as a tap would.
        second.performClick();
        // Lays the list out again so the holders rebind with the new check state.
        layout(list);

        assertEquals(1, clicks.size());
        assertEquals(1, clicks.get(0)[0]);
        // The exact view instance that was clicked is passed to the listener.
        assertSame(second, clicks.get(0)[1]);
        assertEquals(1, adapter.getCheckedItemPosition());
        assertFalse(adapter.isItemChecked(0));
        assertFalse(item(list, 0).isSelected());
        assertTrue(item(list, 1).isSelected());
        // After the move the checked brand is the second one, config id "12".
        assertEquals("12", adapter.getCheckedItems().get(0).getConfig_id());
    }

    private static View item(RecyclerView list, int position) {
        // Returns null for a position that is not laid out; both items fit within the 1080 px
        // width.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layout(RecyclerView list) {
        // Drains posted work, such as adapter updates, before measuring.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        // Lays out at the measured 1080 by 600 size, which creates the holders.
        list.layout(0, 0, 1080, 600);
    }
}
