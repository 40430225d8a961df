package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's {@code Legend} (v2 API; the library is not served by Maven
 * Central): a chart's legend; the app only switches it off.
 */
public class Legend extends ComponentBase {
}
