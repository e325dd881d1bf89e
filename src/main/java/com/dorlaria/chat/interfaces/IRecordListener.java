/*
 * Recording callbacks: a loudness reading in decibels, or an error message.
 */
package com.dorlaria.chat.interfaces;

/**
 * 录音回调
 */
public interface IRecordListener {
    void recordDecibel(double db);

    void recordError(String errMsg);
}
