package com.fenreren.linker.thirdparty.icetea;

import com.fenreren.linker.thirdparty.ThirdPartySupportIcetea;

/**
 * Invoke entries hold signed offsets from their section's address.
 */
public class SignedLinkStrategy extends LinkStrategy {

	public static final String	SIGNED_PROPERTY_KEY	= "ilink.signed";

	public SignedLinkStrategy(ThirdPartySupportIcetea support) {
		super(support, true);
	}

	/** True when the property ilink.signed is "true". */
	public boolean prepare() {
		return "true".equals(support.getExtensionProperties().getProperty(SIGNED_PROPERTY_KEY));
	}
}
