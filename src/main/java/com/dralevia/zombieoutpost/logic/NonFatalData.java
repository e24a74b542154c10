/*
 * Immutable pairing of a throwable with its occurrence count; Lombok generates the two-argument
 * constructor, the getters, equals, hashCode and toString.
 */
package com.dralevia.zombieoutpost.logic;

import lombok.Data;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor
public class NonFatalData {

    final Throwable throwable;
    final int count;

}
