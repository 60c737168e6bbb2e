/*
 * Plain JUnit tests of DeviceConstraint: a number is rendered as a double ("1280.0" for 1280), a
 * string as itself and an enum by its name. The type is IDEAL unless one is given, and update
 * switches the kind of value while keeping the type.
 */
package com.ixletia.pcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DeviceConstraintTest {
  @Test
  public void valueAsStringFollowsTheKindOfTheValue() {
    assertEquals("1280.0", new DeviceConstraint(1280).getValueAsString());
    assertEquals("camera-1", new DeviceConstraint("camera-1").getValueAsString());
    // A null string passes through as null, while a null enum throws (next test).
    assertNull(new DeviceConstraint((String) null).getValueAsString());
    assertEquals("USER", new DeviceConstraint(FacingMode.USER).getValueAsString());
    assertEquals("ALWAYS_ON", new DeviceConstraint(FlashMode.ALWAYS_ON).getValueAsString());
    assertEquals("LOWER", new DeviceConstraint(Location.LOWER).getValueAsString());
    assertEquals("CARDIOID", new DeviceConstraint(PolarPattern.CARDIOID).getValueAsString());
    assertEquals("OFF", new DeviceConstraint(AudioEchoCancelationMode.OFF).getValueAsString());
    assertEquals(ConstraintType.IDEAL, new DeviceConstraint(30).getType());
    assertEquals(ConstraintType.EXACT, new DeviceConstraint(30, ConstraintType.EXACT).getType());
  }

  @Test(expected = NullPointerException.class)
  public void nullEnumValueThrows() {
    // The cast selects the FacingMode constructor; the test accepts a NullPointerException from
    // either the construction or getValueAsString.
    new DeviceConstraint((FacingMode) null).getValueAsString();
  }

  @Test
  public void updateSwitchesTheKindButKeepsTheType() {
    // Starts as an enum with MIN, so each update can be seen to change the kind of value and leave
    // the type alone.
    final DeviceConstraint constraint = new DeviceConstraint(FacingMode.USER, ConstraintType.MIN);

    constraint.update(15);
    assertEquals("15.0", constraint.getValueAsString());
    constraint.update("screen");
    assertEquals("screen", constraint.getValueAsString());
    constraint.update(FlashMode.ALWAYS_OFF);
    assertEquals("ALWAYS_OFF", constraint.getValueAsString());
    constraint.update(Location.UPPER);
    assertEquals("UPPER", constraint.getValueAsString());
    constraint.update(PolarPattern.OMNIDIRECTIONAL);
    assertEquals("OMNIDIRECTIONAL", constraint.getValueAsString());
    constraint.update(AudioEchoCancelationMode.ON);
    assertEquals("ON", constraint.getValueAsString());
    constraint.update(FacingMode.ENVIRONMENT);
    assertEquals("ENVIRONMENT", constraint.getValueAsString());
    assertEquals(ConstraintType.MIN, constraint.getType());
  }
}
