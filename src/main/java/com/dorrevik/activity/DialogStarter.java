/*
 * Runnable that, when run, starts the payment layout of the activity held by its owning
 * PaymentStartTask.
 */
package com.dorrevik.activity;

final class DialogStarter implements Runnable {
    final PaymentStartTask owner;

    DialogStarter(PaymentStartTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.activity.paymentLayout.start();
    }
}
