package com.ixletia.pcast;

public final class SourceDeviceInfo {
	/**
	 * Id of the source device.
	 */
	public final String id;
		
	/**
	 * User-friendly name of the source device.
	 */
	public final String name;
		
	/**
	 * Media type of the source device.
	 */
	public final MediaType mediaType;
		
	/**
	 * Camera facing mode of the source device.
	 */
	public final FacingMode facingMode;
		
	/**
	 * Type of the device.
	 */
	public final SourceDeviceType deviceType; 
		
	/**
	 * Parameter order differs from field order: deviceType comes before facingMode. None of the
	 * values is checked for null.
	 */
	public SourceDeviceInfo(final String id, final String name, final MediaType mediaType, final SourceDeviceType deviceType, final FacingMode facingMode) {
		this.id = id;
		this.name = name;
		this.mediaType = mediaType;
		this.deviceType = deviceType;
		this.facingMode = facingMode;
	}
}
