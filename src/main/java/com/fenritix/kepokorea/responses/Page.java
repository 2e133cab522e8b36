/*
 * Paging state of a feed response as two integers, Current and Count, both zero until set.
 */
package com.fenritix.kepokorea.responses;

public class Page {
    private int Current = 0;
    private int Count = 0;

    public int getCurrent() {
        return Current;
    }

    public void setCurrent(int current) {
        Current = current;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }
}
