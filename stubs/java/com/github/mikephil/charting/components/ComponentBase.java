// Stand-in for MPAndroidChart v2 (com.github.PhilJay, served only by JitPack, not by Maven Central):
// com.github.mikephil.charting.components.ComponentBase, a part of a chart that can be hidden.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {
    private boolean enabled = true;
    private int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
