/*
 * Immutable pair of initialization flags. The shorter constructors set each omitted flag to true,
 * so new PCastInitializeOptions() enables both.
 */
package com.ixletia.pcast;

public final class PCastInitializeOptions
{
  public PCastInitializeOptions()
  {
    this(true, true);
  }

  public PCastInitializeOptions(boolean enableProcessTerminationSignalHandling)
  {
    this(enableProcessTerminationSignalHandling, true);
  }

  public PCastInitializeOptions(boolean enableProcessTerminationSignalHandling, boolean configureLogging)
  {
    this.enableProcessTerminationSignalHandling_ = enableProcessTerminationSignalHandling;
    this.configureLogging_ = configureLogging;
  }

  private final boolean enableProcessTerminationSignalHandling_;
  private final boolean configureLogging_;
}
