/*
 * Holds an ability name and a parameter; Lombok generates the accessors and equality methods.
 */
package com.dralevia.zombieoutpost.data;

import lombok.Data;

@Data
public class AbilityInstanceData {
	String name;
	String param;
}
