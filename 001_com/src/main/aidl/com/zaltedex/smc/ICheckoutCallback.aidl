package com.zaltedex.smc;

import android.os.Bundle;

/** Lets the SMC app ask the caller to start one of its activities. */
interface ICheckoutCallback {
    void startActivity(String packageName, String className, int pid, in Bundle bundle);
}
