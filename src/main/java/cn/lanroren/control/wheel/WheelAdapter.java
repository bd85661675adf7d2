/*
 * The contract a wheel uses to read its item count, each item's label and the maximum label
 * length.
 */
package cn.lanroren.control.wheel;

/**
 * 滚轮数据
 */
public interface WheelAdapter {
    int getItemsCount();

    String getItem(int index);

    int getMaximumLength();
}
