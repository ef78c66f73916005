/*
 * libprot: the project's native code (texture conversion and LZ77 decoding, frame diffs, Ogg
 * playback through libvorbisfile). Built by the Maven build with gcc against the JDK's jni.h.
 */
#include <jni.h>
