package com.fentalia.app.sygonix.widget.swip;

import java.util.List;

/**
 * Open state is addressed two ways: by position for openItem, closeItem and isOpen, and by
 * SwipeLayout instance for closeAllExcept and removeShownLayouts. The Mode decides whether opening
 * one item also closes the others.
 */
public interface SwipeItemMangerInterface {

    /**
     * open a item by the position value.
     * if the mode is single, it will close all opened layouts and open just one item.
     * @param position
     */
    public void openItem(int position);

    /**
     * close a item  by the position value.
     * if the mode is multiple, it will just close the given position item.
     * @param position
     */
    public void closeItem(int position);

    /**
     * close all items except the current item
     * @param layout
     */
    public void closeAllExcept(SwipeLayout layout);

    /**
     * remove some layouts from shown layouts.
     *
     * @param layout should be removed
     */
    public void removeShownLayouts(SwipeLayout layout);

    /**
     * to judge the position item is opened or not.
     * @param position
     * @return true or false.
     */
    boolean isOpen(int position);

    /**
     * setting mode, choices are single, multiple.
     * @param mode Mode
     */
    void setMode(SwipeItemMangerImpl.Mode mode);

    /**
     * get the mode of item operation.
     * @return
     */
    SwipeItemMangerImpl.Mode getMode();

    /**
     * get all opend item mPostions which is currently opened.
     * @return
     */
    List<Integer> getOpenItems();

    /**
     * get all opend item mLayouts which is currently opened.
     * @return
     */
    List<SwipeLayout> getOpenLayouts();
}
