// Stand-in for MPAndroidChart v2 (com.github.PhilJay, served only by JitPack, not by Maven Central):
// com.github.mikephil.charting.interfaces.datasets.IDataSet, what every data set offers.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {

    void setDrawValues(boolean enabled);

    int getEntryCount();

    T getEntryForIndex(int index);

    int getColor(int index);
}
