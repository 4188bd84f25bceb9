/*
 * Base class for RecyclerView adapters. It keeps the context it was created with and one
 * LayoutInflater built from it, so subclasses can inflate item layouts and reach resources without
 * holding their own copies.
 */
package ru.sytelix.geoeditor.ui.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseRecyclerViewAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    @NonNull
    private final Context mContext;
    @NonNull
    private final LayoutInflater mLayoutInflater;

    protected BaseRecyclerViewAdapter(@NonNull Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    protected View inflate(@LayoutRes int resource, @NonNull ViewGroup root) {
        // Passing false for attachToRoot lets the parent's layout params apply and leaves
        // RecyclerView to add the view itself.
        return mLayoutInflater.inflate(resource, root, false);
    }

    @NonNull
    protected Context getContext() {
        return mContext;
    }
}
