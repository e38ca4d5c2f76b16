package com.fenreren.linker.lscf.model;

import com.fenreren.util.source.SourceInfo;
import com.tools.util.ObjectList;

/**
 * "memory NAME ADDRESS SIZE [load ADDRESS] [reserved]": a region that sections run in. They are
 * stored at the load address when given; a reserved memory is not loaded.
 */
public class LayoutElement {

	public final SourceInfo	info;
	public final char[]		name;
	public final Expression	address;
	public final Expression	size;
	public final Expression	loadAddress;
	public final boolean	reserved;
	public final ObjectList	directives	= new ObjectList();

	public LayoutElement(SourceInfo info, char[] name, Expression address, Expression size,
			Expression loadAddress, boolean reserved) {
		this.info = info;
		this.name = name;
		this.address = address;
		this.size = size;
		this.loadAddress = loadAddress;
		this.reserved = reserved;
	}
}
