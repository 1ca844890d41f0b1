/* Stand-in for MPAndroidChart's chart description (no registry serves the library): keeps whether it
   is shown; the plain stand-in charts draw none. */
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
