package com.garsatro.photomaster.widget.recyclerview.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces items evenly: `space` px between neighbouring items and `edge` px before the first and
 * after the last item, along the list's orientation (horizontal lists: left/right; otherwise every
 * side gets half the space).
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final int edge;

    public SpaceItemDecoration(int space, int edge) {
        this.space = space;
        this.edge = edge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int half = space / 2;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof LinearLayoutManager && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL) {
            int position = parent.getChildAdapterPosition(view);
            int last = state.getItemCount() - 1;
            outRect.set(position == 0 ? edge : half, 0, position == last ? edge : half, 0);
        } else {
            outRect.set(half, half, half, half);
        }
    }
}
