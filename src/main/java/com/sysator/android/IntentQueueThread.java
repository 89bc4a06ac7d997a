/*
 * Worker loop that drains the parser's intent queue in arrival order, decodes each intent and
 * posts the outcome to the parser's handler as a Message. The message's Bundle holds decoded, plus
 * either latitude, longitude and an optional country_code, or an optional error_message_id. When
 * the queue is empty, the loop blocks on the shared condition until parseIntent opens it.
 */
package com.sysator.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

final class IntentQueueThread extends Thread {

    final GeocoderIntentParser owner;

    IntentQueueThread(final GeocoderIntentParser owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        while (this.isInterrupted() == false) {
            boolean queueIsEmpty = false;
            Intent queueItem = null;
            // Only the removal holds the lock; decoding, which may do slow network lookups, runs
            // outside it.
            synchronized (this.owner.queueLock) {
                if (this.owner.intentQueue.size() > 0) {
                    queueItem = (Intent) this.owner.intentQueue.get(0);
                    this.owner.intentQueue.remove(0);
                } else {
                    queueIsEmpty = true;
                }
            }
            if (queueIsEmpty == true) {
                if (this.isInterrupted() == false) {
                    owner.queueCondition.block();
                }
                // Closing after waking re-arms the condition, so the next empty check blocks
                // again.
                this.owner.queueCondition.close();
                continue;
            }

            final Message msg = new Message();
            final Bundle extras = new Bundle();
            final GeocodeResult geocodeResult = GeocoderIntentParser.decodeIntent(this.owner, queueItem);

            // A null result and a result carrying an error both count as not decoded; only the
            // error case adds an id.
            if (geocodeResult == null || geocodeResult.getErrorMessageId() != geocodeResult.noError) {
                extras.putBoolean("decoded", false);
                if (geocodeResult != null) {
                    extras.putInt("error_message_id", geocodeResult.getErrorMessageId());
                }
            } else {
                extras.putBoolean("decoded", true);
                extras.putDouble("latitude", geocodeResult.getLatitude());
                extras.putDouble("longitude", geocodeResult.getLongitude());
                if (geocodeResult.getCountryCode() != null) {
                    extras.putString("country_code", geocodeResult.getCountryCode());
                }
            }

            msg.setData(extras);
            this.owner.handler.sendMessage(msg);
        }
    }

}
