// Stand-in for Play services Vision (not served here): one face that FaceDetector found.
package com.google.android.gms.vision.face;

public class Face {
    Face() {
    }
}
