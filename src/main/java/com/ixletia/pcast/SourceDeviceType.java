package com.ixletia.pcast;

/**
 * The possible device types of a source device.
 * 
 */
public enum SourceDeviceType {
	
	/**
	 * No device type.
	 * 
	 */
	NULL,
	
	/**
	 * User-accessible camera device (front and rear camera devices).
	 */
	PHYSICAL, 
	
	/**
	 * Non user-accessible camera/video device for capturing screen content or desktop audio from some source other than the microphone.
	 */
	SYSTEM_OUTPUT, 
	
	/**
	 * Device that captures media from a URI.
	 */
	URI 
}
