/*
 * Receiver for one location result, given as latitude, longitude and accuracy.
 */
package kr.co.fenlera.common;

public interface GPSCallback {
    void cbGPSResult( double latitude, double longitude, float accuracy);
}
