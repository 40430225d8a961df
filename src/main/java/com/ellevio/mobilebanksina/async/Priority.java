/*
 * Task priority levels; PriorityThreadPool runs higher ordinals first, so IMMEDIATE outranks LOW.
 */
package com.ellevio.mobilebanksina.async;

public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
