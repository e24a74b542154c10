package com.badlogic.gdx.jnigen.commons;

/** Enumeration to indicate which style command line parameters the compiler which builds your current platform accepts. */
public enum CompilerABIType {
	/** The compiler is GCC or clang, which means that many command line parameters are prefixed with minus signs, e.g. -O3 */
	GCC_CLANG,
	/** The compiler is MSVC, which means many command line parameters are prefixed with forward slash, e.g. /O3 */
	MSVC
}
