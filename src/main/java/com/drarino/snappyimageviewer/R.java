package com.drarino.snappyimageviewer;

public final class R {
}
