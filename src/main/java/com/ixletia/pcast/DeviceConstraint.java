/*
 * Holds one constraint value for a device capability together with how it binds: MIN, MAX, EXACT
 * or IDEAL. The value may be a number, a string or one of several enums. A private Kind tag
 * records which typed field holds the current value; constructors and update calls set field and
 * tag together, and getValueAsString reads only the tagged field.
 */
package com.ixletia.pcast;

@SuppressWarnings("WeakerAccess")
public final class DeviceConstraint {
  /**
   * Fixed at construction; update calls change the value but never the constraint type.
   */
  private final ConstraintType type;

  /**
   * Selects which value field below is current; fields of other kinds keep stale values but are
   * not read.
   */
  private Kind kind;
  private double doubleValue;
  private String stringValue;
  private FacingMode facingModeValue;
  private FlashMode flashModeValue;
  private Location locationValue;
  private PolarPattern polarPatternValue;
  private AudioEchoCancelationMode aecModeValue;

  public DeviceConstraint(double value, ConstraintType type) {
    this.type = type;
    kind = Kind.DOUBLE;
    doubleValue = value;
  }

  /**
   * Single-argument constructors default to IDEAL; new DeviceConstraint(30) yields type IDEAL and
   * value text "30.0".
   */
  public DeviceConstraint(double value) {
    this(value, ConstraintType.IDEAL);
  }

  public DeviceConstraint(String value, ConstraintType type) {
    this.type = type;
    kind = Kind.STRING;
    stringValue = value;
  }

  public DeviceConstraint(String value) {
    this(value, ConstraintType.IDEAL);
  }

  public DeviceConstraint(FacingMode value, ConstraintType type) {
    this.type = type;
    kind = Kind.FACING_MODE;
    facingModeValue = value;
  }

  public DeviceConstraint(FacingMode value) {
    this(value, ConstraintType.IDEAL);
  }

  public DeviceConstraint(FlashMode value, ConstraintType type) {
    this.type = type;
    kind = Kind.FLASH_MODE;
    flashModeValue = value;
  }

  public DeviceConstraint(FlashMode value) {
    this(value, ConstraintType.IDEAL);
  }

  public DeviceConstraint(Location value, ConstraintType type) {
    this.type = type;
    kind = Kind.LOCATION;
    locationValue = value;
  }

  public DeviceConstraint(Location value) {
    this(value, ConstraintType.IDEAL);
  }

  public DeviceConstraint(PolarPattern value, ConstraintType type) {
    this.type = type;
    kind = Kind.POLAR_PATTERN;
    polarPatternValue = value;
  }

  public DeviceConstraint(PolarPattern value) {
    this(value, ConstraintType.IDEAL);
  }

  public DeviceConstraint(AudioEchoCancelationMode value, ConstraintType type) {
    this.type = type;
    kind = Kind.AUDIO_ECHO_CANCELATION_MODE;
    aecModeValue = value;
  }

  public DeviceConstraint(AudioEchoCancelationMode value) {
    this(value, ConstraintType.IDEAL);
  }

  public final ConstraintType getType() {
    return type;
  }

  /**
   * Doubles convert via String.valueOf, enums by constant name, strings as given including null. A
   * null enum value throws NullPointerException here rather than at construction.
   */
  public final String getValueAsString() {
    switch (kind) {
      case NONE:
        return "None";
      case DOUBLE:
        return String.valueOf(doubleValue);
      case STRING:
        return stringValue;
      case FACING_MODE:
        return facingModeValue.name();
      case FLASH_MODE:
        return flashModeValue.name();
      case LOCATION:
        return locationValue.name();
      case POLAR_PATTERN:
        return polarPatternValue.name();
      case AUDIO_ECHO_CANCELATION_MODE:
        return aecModeValue.name();
      default:
        return "N/A";
    }
  }

  /**
   * Switching kind leaves the previous kind's field set, but it is no longer read.
   */
  public final void update(double value) {
    doubleValue = value;
    kind = Kind.DOUBLE;
  }

  public final void update(String value) {
    stringValue = value;
    kind = Kind.STRING;
  }

  public final void update(FacingMode value) {
    facingModeValue = value;
    kind = Kind.FACING_MODE;
  }

  public final void update(FlashMode value) {
    flashModeValue = value;
    kind = Kind.FLASH_MODE;
  }

  public final void update(Location value) {
    locationValue = value;
    kind = Kind.LOCATION;
  }

  public final void update(PolarPattern value) {
    polarPatternValue = value;
    kind = Kind.POLAR_PATTERN;
  }

  public final void update(AudioEchoCancelationMode value) {
    aecModeValue = value;
    kind = Kind.AUDIO_ECHO_CANCELATION_MODE;
  }

  private enum Kind {
    /**
     * No constructor or update sets NONE, so the "None" branch is not reached from the shown code.
     */
    NONE,
    DOUBLE,
    STRING,
    FACING_MODE,
    FLASH_MODE,
    LOCATION,
    POLAR_PATTERN,
    AUDIO_ECHO_CANCELATION_MODE
  }
}
