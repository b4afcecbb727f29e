package com.syberel.advert_helper.adv.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.security.InvalidParameterException;

public class ContextUtils {
    /**
     * Retrieves the activity associated with a View or Context
     *
     * @param context Context
     * @return Activity
     * @throws InvalidParameterException Thrown when the Activity cannot be retrieved
     */
    public static Activity getActivity(Context context) {

        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        throw new InvalidParameterException("Unable to get Activity!");
    }

    /**
     * Retrieves the activity associated with a View or Context
     *
     * @param view View
     * @return Activity
     * @throws InvalidParameterException Thrown when the Activity cannot be retrieved
     */
    public static Activity getActivity(View view) {
        return getActivity(view.getContext());
    }

    /**
     * Retrieves the activity associated with a View or Context
     *
     * @param viewHolder ViewHolder
     * @return Activity
     * @throws InvalidParameterException Thrown when the Activity cannot be retrieved
     */
    public static Activity getActivity(RecyclerView.ViewHolder viewHolder) {
        return getActivity(viewHolder.itemView.getContext());
    }
}
