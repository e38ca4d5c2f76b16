package com.fenreren.linker.model;

/**
 * What a symbol owner belongs to: for an object file, the loader that read it.
 */
public interface SymbolDomain {
}
