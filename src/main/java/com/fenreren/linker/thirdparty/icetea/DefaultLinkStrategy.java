/*
 * Passing false keeps each invoke word as given, with no section address subtracted.
 */
package com.fenreren.linker.thirdparty.icetea;

import com.fenreren.linker.thirdparty.ThirdPartySupportIcetea;

/**
 * Invoke entries hold absolute addresses.
 */
public class DefaultLinkStrategy extends LinkStrategy {

	public DefaultLinkStrategy(ThirdPartySupportIcetea support) {
		super(support, false);
	}
}
