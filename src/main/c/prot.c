/*
 * libprot: the project's native code (texture conversion and LZ77 decoding, frame diffs, Ogg
 * playback through libvorbisfile). Built by the Maven build with gcc against the JDK's jni.h.
 *
 * This file holds the natives of androidlib.graphics.Texture; sound.c holds those of
 * androidlib.sound.player and diff.c those of androidlib.util.Diff.
 *
 * LZ77 token layout (the tile chunks of a .pt2 file):
 *   The compressed chunk is a series of tokens, read until the input ends or the output is full.
 *   Each token starts with one control byte c:
 *     c = 0x00..0x7F  literal run: the next c+1 bytes (1..128) are copied to the output as they are.
 *     c = 0x80..0xFF  match: (c & 0x7F) + 3 bytes (3..130) are copied from dist bytes back in the
 *                     output, dist = (next two bytes, little-endian) + 1 (1..65536). The copy runs
 *                     byte by byte, so dist < length repeats the last dist bytes (dist 4 repeats a
 *                     pixel).
 *   The output is the tile's pixels as R,G,B,A bytes, row after row.
 *
 * Tone curves (the .amp tables): 768 bytes, 256 entries for R, then G, then B. A table of 256
 * bytes is used for all three channels. Alpha is never changed.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

/* 1 when the host stores the low byte of an int first. */
static int littleEndian = -1;

static void checkEndian(void)
{
	const unsigned int one = 1;
	littleEndian = (*(const unsigned char *)&one == 1);
}

/*
 * Decodes the LZ77 stream src[0..srcLen) into dst[0..dstCap).
 * Returns the number of bytes written.
 */
static size_t deLZ77(const unsigned char *src, size_t srcLen, unsigned char *dst, size_t dstCap)
{
	size_t in = 0, out = 0;
	while (in < srcLen && out < dstCap) {
		unsigned int c = src[in++];
		if (c < 0x80) {
			size_t n = c + 1;
			if (n > srcLen - in) {
				n = srcLen - in;
			}
			if (n > dstCap - out) {
				n = dstCap - out;
			}
			memcpy(dst + out, src + in, n);
			in += n;
			out += n;
		} else {
			size_t n = (c & 0x7F) + 3, dist;
			if (srcLen - in < 2) {
				break;
			}
			dist = (size_t)(src[in] | (src[in + 1] << 8)) + 1;
			in += 2;
			if (dist > out) {
				break; /* broken data: a match before the start */
			}
			if (n > dstCap - out) {
				n = dstCap - out;
			}
			while (n-- > 0) {
				dst[out] = dst[out - dist];
				out++;
			}
		}
	}
	return out;
}

static void toneCurve(JNIEnv *env, unsigned char *pix, size_t size, jbyteArray tone)
{
	unsigned char table[768];
	jsize len;
	size_t i;
	if (tone == NULL) {
		return;
	}
	len = (*env)->GetArrayLength(env, tone);
	if (len >= 768) {
		(*env)->GetByteArrayRegion(env, tone, 0, 768, (jbyte *)table);
	} else if (len >= 256) {
		(*env)->GetByteArrayRegion(env, tone, 0, 256, (jbyte *)table);
		memcpy(table + 256, table, 256);
		memcpy(table + 512, table, 256);
	} else {
		return;
	}
	for (i = 0; i + 4 <= size; i += 4) {
		pix[i] = table[pix[i]];
		pix[i + 1] = table[256 + pix[i + 1]];
		pix[i + 2] = table[512 + pix[i + 2]];
	}
}

/* Decodes in place: the chunk sits at [start, capacity) and the pixels go from offset 0. */
static size_t decodeInPlace(JNIEnv *env, jobject buf, jint start)
{
	unsigned char *base = (unsigned char *)(*env)->GetDirectBufferAddress(env, buf);
	jlong cap = (*env)->GetDirectBufferCapacity(env, buf);
	unsigned char *src;
	size_t srcLen, out;
	if (base == NULL || cap <= 0 || start < 0 || start >= cap) {
		return 0;
	}
	/* The output may overtake the unread input, so the input is copied out first. */
	srcLen = (size_t)(cap - start);
	src = (unsigned char *)malloc(srcLen);
	if (src == NULL) {
		return 0;
	}
	memcpy(src, base + start, srcLen);
	out = deLZ77(src, srcLen, base, (size_t)cap);
	free(src);
	return out;
}

JNIEXPORT void JNICALL Java_jp_co_sellenix_androidlib_graphics_Texture_CheckEndian(JNIEnv *env, jobject self)
{
	checkEndian();
}

/* Converts n pixels 0xAARRGGBB into the bytes R,G,B,A of the direct buffer behind dst. */
JNIEXPORT void JNICALL Java_jp_co_sellenix_androidlib_graphics_Texture_ARGB2IntBufRGBA(JNIEnv *env, jobject self,
		jintArray src, jobject dst, jint n)
{
	unsigned char *out = (unsigned char *)(*env)->GetDirectBufferAddress(env, dst);
	jlong cap = (*env)->GetDirectBufferCapacity(env, dst); /* in ints */
	jsize len;
	jint *in;
	jint i;
	if (out == NULL || src == NULL) {
		return;
	}
	len = (*env)->GetArrayLength(env, src);
	if (n > len) {
		n = len;
	}
	if (n > cap) {
		n = (jint)cap;
	}
	in = (jint *)(*env)->GetPrimitiveArrayCritical(env, src, NULL);
	if (in == NULL) {
		return;
	}
	for (i = 0; i < n; i++) {
		unsigned int p = (unsigned int)in[i];
		out[0] = (unsigned char)(p >> 16);
		out[1] = (unsigned char)(p >> 8);
		out[2] = (unsigned char)p;
		out[3] = (unsigned char)(p >> 24);
		out += 4;
	}
	(*env)->ReleasePrimitiveArrayCritical(env, src, in, JNI_ABORT);
}

/* Rewrites num pixels 0xAARRGGBB in place so that each int holds R,G,B,A in memory order. */
JNIEXPORT void JNICALL Java_jp_co_sellenix_androidlib_graphics_Texture_ARGB2RGBA(JNIEnv *env, jobject self,
		jintArray pixels, jint num)
{
	jsize len;
	jint *px;
	jint i;
	if (pixels == NULL) {
		return;
	}
	if (littleEndian < 0) {
		checkEndian();
	}
	len = (*env)->GetArrayLength(env, pixels);
	if (num > len) {
		num = len;
	}
	px = (jint *)(*env)->GetPrimitiveArrayCritical(env, pixels, NULL);
	if (px == NULL) {
		return;
	}
	for (i = 0; i < num; i++) {
		unsigned int p = (unsigned int)px[i];
		if (littleEndian) {
			/* A,R,G,B -> A,B,G,R as a value: bytes R,G,B,A from the low end. */
			p = (p & 0xFF00FF00u) | ((p >> 16) & 0xFFu) | ((p & 0xFFu) << 16);
		} else {
			p = (p << 8) | (p >> 24);
		}
		px[i] = (jint)p;
	}
	(*env)->ReleasePrimitiveArrayCritical(env, pixels, px, 0);
}

JNIEXPORT void JNICALL Java_jp_co_sellenix_androidlib_graphics_Texture_DeLZ77(JNIEnv *env, jobject self,
		jobject buf, jint start)
{
	decodeInPlace(env, buf, start);
}

/* The plain C decoder; the same stream and result as DeLZ77. */
JNIEXPORT void JNICALL Java_jp_co_sellenix_androidlib_graphics_Texture_DeLZ77C(JNIEnv *env, jobject self,
		jobject buf, jint start)
{
	decodeInPlace(env, buf, start);
}

/* Decodes like DeLZ77, then passes the decoded pixels through the tone curve. */
JNIEXPORT void JNICALL Java_jp_co_sellenix_androidlib_graphics_Texture_DeLZ77ToneCurve(JNIEnv *env, jobject self,
		jobject buf, jint start, jbyteArray tone)
{
	size_t out = decodeInPlace(env, buf, start);
	toneCurve(env, (unsigned char *)(*env)->GetDirectBufferAddress(env, buf), out, tone);
}

/* Passes the first size bytes (RGBA pixels) of the direct buffer through the tone curve. */
JNIEXPORT void JNICALL Java_jp_co_sellenix_androidlib_graphics_Texture_ReflectToneCurve(JNIEnv *env, jobject self,
		jobject buf, jint size, jbyteArray tone)
{
	unsigned char *pix = (unsigned char *)(*env)->GetDirectBufferAddress(env, buf);
	jlong cap = (*env)->GetDirectBufferCapacity(env, buf);
	if (pix == NULL || size <= 0) {
		return;
	}
	if (size > cap) {
		size = (jint)cap;
	}
	toneCurve(env, pix, (size_t)size, tone);
}
