/*
 * Serves array elements to a wheel as strings via toString(), and reports the array length as the
 * item count.
 */
package cn.lanroren.control.wheel;

/**
 * 数组滚轮数据
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
    private T[] items;
    /**
     * Returned as the maximum length; the one-argument constructor sets it to -1.
     */
    private int length;

    public ArrayWheelAdapter(T[] items, int length) {
        this.items = items;
        this.length = length;
    }

    public ArrayWheelAdapter(T[] items) {
        this(items, -1);
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        // An index out of range yields null instead of throwing.
        if (index >= 0 && index < items.length) {
            return items[index].toString();
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        return length;
    }
}
