/*
 * Copies the converted amount from a currency-converter response into the shared static
 * VIPManager.RATE. It fires a CurrencyRateChangedEvent only when the value actually differs from
 * the previous rate. Failures and retries are ignored, so the old rate stays in place.
 */
package com.dralevia.zombieoutpost.logic.offers;

import com.badlogic.gdx.Gdx;
import com.dralevia.engine.gameauth.GameAuthErrorCodes;
import com.dralevia.engine.gameauth.GameAuthHttpResponseCallback;
import com.dralevia.engine.gameauth.payloads.CurrencyConverterResponse;
import com.dralevia.zombieoutpost.events.CurrencyRateChangedEvent;

class CurrencyRateResponseCallback implements GameAuthHttpResponseCallback<CurrencyConverterResponse> {
    final VIPManager manager;

    CurrencyRateResponseCallback(VIPManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(CurrencyConverterResponse response) {
        float oldRate = VIPManager.RATE;
        VIPManager.RATE = response.getConvertedAmount();

        if (oldRate != VIPManager.RATE) {
            // Gdx.app.postRunnable runs the fire on the libGDX rendering thread, so listeners run
            // there and not on whatever thread delivered this response.
            Gdx.app.postRunnable(()-> CurrencyRateChangedEvent.fire(VIPManager.RATE));
        }
    }

    @Override
    public void onFail(CurrencyConverterResponse response, GameAuthErrorCodes errorCode, int statusCode) {

    }

    @Override
    public void onRetry(int retryCount) {

    }
}
