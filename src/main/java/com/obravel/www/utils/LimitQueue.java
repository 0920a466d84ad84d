/*
 * Keeps the most recent items in insertion order, dropping the oldest once limitedSize is reached.
 */
package com.obravel.www.utils;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 功能描述: 限制大小的队列，满时先移除最早加入的元素
 *
 */
class LimitQueue<E> {

    private LinkedList<E> linkedList = new LinkedList<>();


    private int limitedSize;

    LimitQueue(int limitedSize) {
        this.limitedSize = limitedSize;
    }

    void offer(E e) {
        // With a limit of 2 holding a and b, offering c leaves b and c.
        if (linkedList.size() >= limitedSize) {
            linkedList.poll();
        }
        linkedList.offer(e);
    }

    ArrayList<E> getArrayList() {
        return new ArrayList<>(linkedList);
    }

}
