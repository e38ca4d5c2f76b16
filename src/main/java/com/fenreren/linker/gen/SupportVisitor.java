package com.fenreren.linker.gen;

import com.fenreren.linker.thirdparty.ThirdPartySupport;

public interface SupportVisitor {

	/** Returns true to stop the visit. */
	boolean visit(ThirdPartySupport support);
}
