package com.selmetor.internet.speed.meter;

import java.io.Serializable;

/**
 * Class AppNameWithSpeed wraps the traffic size counted for an app uid.
 */
class AppNameWithSpeed implements Serializable {
    /**
     * Traffic size counted for the app that has this uid.
     */
    long appTrafficSize;
    int uid;
}
