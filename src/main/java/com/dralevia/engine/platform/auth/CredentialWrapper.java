/*
 * Lombok-generated accessors wrap a platform-native credential as a plain Object.
 */
package com.dralevia.engine.platform.auth;

import lombok.Data;

@Data
public class CredentialWrapper {
	private Object nativeCredentialObject;
}
