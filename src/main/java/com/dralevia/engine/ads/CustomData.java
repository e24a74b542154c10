/*
 * Empty Lombok @Data type; canEqual limits equality to CustomData instances.
 */
package com.dralevia.engine.ads;

@lombok.Data
public class CustomData {

	public CustomData() {
	}

	protected boolean canEqual(Object other) {
		return other instanceof CustomData;
	}

}
