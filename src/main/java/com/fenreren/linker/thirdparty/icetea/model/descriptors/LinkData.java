/*
 * Holds the parsed class, native and native API descriptors as one result; the constructor stores
 * the given arrays without copying them.
 */
package com.fenreren.linker.thirdparty.icetea.model.descriptors;

/**
 * The descriptors of every link descriptor file read.
 */
public class LinkData {

	public final RuntimeClassDescriptor[]	classes;
	public final NativeDescriptor[]			natives;
	public final NativeApiDescriptor[]		apis;

	public LinkData(RuntimeClassDescriptor[] classes, NativeDescriptor[] natives, NativeApiDescriptor[] apis) {
		this.classes = classes;
		this.natives = natives;
		this.apis = apis;
	}
}
