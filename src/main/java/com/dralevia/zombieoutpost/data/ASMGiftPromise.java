/*
 * Lombok data holder that pairs a string eId with a long tm.
 */
package com.dralevia.zombieoutpost.data;

import lombok.Data;

@Data
public class ASMGiftPromise {

    private String eId;

    private long tm;

}
