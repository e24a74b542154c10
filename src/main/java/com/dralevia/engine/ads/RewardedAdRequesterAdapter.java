/*
 * Base requester holding a product name and a ticket reference. Lombok generates getters for both
 * fields but a setter only for ticketReference, since product is final.
 */
package com.dralevia.engine.ads;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class RewardedAdRequesterAdapter implements RewardedAdRequesterInterface {


	RequesterTicket ticketReference;
	private final String product;

	public RewardedAdRequesterAdapter(String product) {
		this.product = product;
	}
}
