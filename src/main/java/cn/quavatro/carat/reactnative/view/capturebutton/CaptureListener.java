package cn.quavatro.carat.reactnative.view.capturebutton;

/**
 * What a VideoRecordButton reports: a tap takes a picture, a long press records; times are in
 * milliseconds.
 */
public interface CaptureListener {
    void takePictures();

    /** The press ended before the shortest recording. */
    void recordShort(long time);

    void recordStart();

    void recordEnd(long time);

    /** Dragging up while recording; zoom is the distance in pixels from where the press began. */
    void recordZoom(float zoom);

    /** Recording cannot start, as the microphone permission is not granted. */
    void recordError();
}
