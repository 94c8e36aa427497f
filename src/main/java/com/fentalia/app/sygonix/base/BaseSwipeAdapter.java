package com.fentalia.app.sygonix.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fentalia.app.sygonix.widget.swip.SwipeAdapterInterface;
import com.fentalia.app.sygonix.widget.swip.SwipeItemMangerImpl;
import com.fentalia.app.sygonix.widget.swip.SwipeItemMangerInterface;
import com.fentalia.app.sygonix.widget.swip.SwipeLayout;

import java.util.List;

/**
 * Adapter for rows holding a SwipeLayout. getView asks the subclass for the row view
 * (generateView, which inflates when convertView is null), binds the row's SwipeLayout to its
 * position so its open state is tracked, then lets the subclass fill in the data (fillValues).
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeItemMangerInterface, SwipeAdapterInterface {

    private final SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

    public abstract View generateView(int position, View convertView, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = generateView(position, convertView, parent);
        mItemManger.bind(v, position);
        fillValues(position, v);
        return v;
    }

    @Override
    public void openItem(int position) {
        mItemManger.openItem(position);
    }

    @Override
    public void closeItem(int position) {
        mItemManger.closeItem(position);
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        mItemManger.closeAllExcept(layout);
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        mItemManger.removeShownLayouts(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return mItemManger.isOpen(position);
    }

    @Override
    public void setMode(SwipeItemMangerImpl.Mode mode) {
        mItemManger.setMode(mode);
    }

    @Override
    public SwipeItemMangerImpl.Mode getMode() {
        return mItemManger.getMode();
    }

    @Override
    public List<Integer> getOpenItems() {
        return mItemManger.getOpenItems();
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return mItemManger.getOpenLayouts();
    }
}
