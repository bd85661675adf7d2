// Stand-in for MPAndroidChart v2 (com.github.PhilJay, served only by JitPack, not by Maven Central):
// com.github.mikephil.charting.components.AxisBase.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    private boolean drawGridLines = true;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }
}
