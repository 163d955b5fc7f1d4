package com.dallelor.janoslib.system;

import com.dallelor.system.JANOS;

/**
 * The device's serial number and model, as its registry gives them.
 */
public class UnitConfig {
	public final static String	SERIAL_NUMBER	= JANOS.getRegistryString("device/serialNumber", "");
	public final static String	MODEL			= JANOS.getRegistryString("device/model", "");
}
