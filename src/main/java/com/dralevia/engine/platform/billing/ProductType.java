/*
 * Names the two kinds of store product, one-time purchase and subscription, for billing code.
 */
package com.dralevia.engine.platform.billing;

/**
 * Kind of store product: a one-time in-app product or a subscription.
 */
public enum ProductType {
	INAPP,
	SUBS
}
