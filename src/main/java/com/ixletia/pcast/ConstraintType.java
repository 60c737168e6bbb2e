/*
 * How a DeviceConstraint binds its value; IDEAL is the default.
 */
package com.ixletia.pcast;

public enum ConstraintType {
    MIN,
    MAX,
    EXACT,
    IDEAL
}
