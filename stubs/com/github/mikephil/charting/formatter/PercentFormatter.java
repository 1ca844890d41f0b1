/* Stand-in for MPAndroidChart's percent value formatter (no registry serves the library). The plain
   stand-in charts draw no value labels, so there is nothing for it to format. */
package com.github.mikephil.charting.formatter;

public class PercentFormatter {
}
