/*
 * libprot: the natives of androidlib.util.Diff, the undo records between successive save frames
 * (advsys.DiffHistory keeps one record per slot of a ring).
 *
 * Record layout (private; it never leaves memory), written at diff[diffOff..]:
 *   4 bytes      the record's total size, little-endian (header included)
 *   then runs:   varint skip   bytes left unchanged since the end of the previous run
 *                varint count  bytes in this run
 *                count bytes   cur XOR prev
 *   Varints hold 7 bits per byte, low bits first, bit 7 set on every byte but the last.
 * Applying the record XORs the runs into the buffer, so the current frame turns back into the
 * earlier one.
 */
#include <jni.h>
#include <stddef.h>

/* Gaps this short are cheaper to carry inside a run (as zero bytes) than to start a new run. */
#define MERGE_GAP 3

/* The slot size advsys.DiffHistory.allocate gives each record for a frame of size bytes. */
static jint slotSize(jint size)
{
	if (size < 1024) {
		size = 1024;
	}
	return (((((size / 2047) * 17 + 7) >> 3) + size * 2 / 100) + 1023) & ~0x3ff;
}

/* Writes v as a varint at out[*pos], if it fits below end. */
static int putVarint(unsigned char *out, size_t *pos, size_t end, size_t v)
{
	do {
		if (*pos >= end) {
			return 0;
		}
		out[(*pos)++] = (unsigned char)((v & 0x7F) | (v > 0x7F ? 0x80 : 0));
		v >>= 7;
	} while (v != 0);
	return 1;
}

static int getVarint(const unsigned char *in, size_t *pos, size_t end, size_t *v)
{
	int shift = 0;
	*v = 0;
	while (*pos < end && shift < 35) {
		unsigned char b = in[(*pos)++];
		*v |= (size_t)(b & 0x7F) << shift;
		if ((b & 0x80) == 0) {
			return 1;
		}
		shift += 7;
	}
	return 0;
}

/*
 * Writes the record that turns cur back into prev (the first size bytes of both) at
 * diff[diffOff..], inside its slot and before diffEnd.
 * Returns the record size, or 0 when it does not fit.
 */
JNIEXPORT jint JNICALL Java_jp_co_sellenix_androidlib_util_Diff_DiffCreate(JNIEnv *env, jclass cls,
		jbyteArray cur, jbyteArray prev, jint size, jbyteArray diff, jint diffOff, jint diffEnd)
{
	jint result = 0;
	size_t end, pos, last = 0, i, n;
	unsigned char *c, *p, *d;
	jsize diffLen;

	if (cur == NULL || prev == NULL || diff == NULL || size < 0 || diffOff < 0) {
		return 0;
	}
	if (size > (*env)->GetArrayLength(env, cur) || size > (*env)->GetArrayLength(env, prev)) {
		return 0;
	}
	diffLen = (*env)->GetArrayLength(env, diff);
	if (diffEnd > diffLen) {
		diffEnd = diffLen;
	}
	if (diffOff >= diffEnd) {
		return 0;
	}
	end = (size_t)diffOff + (size_t)slotSize(size);
	if (end > (size_t)diffEnd) {
		end = (size_t)diffEnd;
	}
	pos = (size_t)diffOff + 4;
	if (pos > end) {
		return 0;
	}
	c = (unsigned char *)(*env)->GetPrimitiveArrayCritical(env, cur, NULL);
	p = (unsigned char *)(*env)->GetPrimitiveArrayCritical(env, prev, NULL);
	d = (unsigned char *)(*env)->GetPrimitiveArrayCritical(env, diff, NULL);
	if (c != NULL && p != NULL && d != NULL) {
		n = (size_t)size;
		i = 0;
		for (;;) {
			size_t start, stop, gap;
			while (i < n && c[i] == p[i]) {
				i++;
			}
			if (i >= n) {
				break;
			}
			start = i;
			/* Extends the run over changed bytes and over short unchanged gaps. */
			stop = i;
			while (i < n) {
				if (c[i] != p[i]) {
					stop = ++i;
					continue;
				}
				gap = 0;
				while (i + gap < n && c[i + gap] == p[i + gap] && gap <= MERGE_GAP) {
					gap++;
				}
				if (gap > MERGE_GAP || i + gap >= n) {
					break;
				}
				i += gap;
			}
			i = stop;
			if (!putVarint(d, &pos, end, start - last) || !putVarint(d, &pos, end, stop - start)
					|| stop - start > end - pos) {
				pos = 0;
				break;
			}
			while (start < stop) {
				d[pos++] = c[start] ^ p[start];
				start++;
			}
			last = stop;
		}
		if (pos != 0) {
			size_t total = pos - (size_t)diffOff;
			d[diffOff] = (unsigned char)total;
			d[diffOff + 1] = (unsigned char)(total >> 8);
			d[diffOff + 2] = (unsigned char)(total >> 16);
			d[diffOff + 3] = (unsigned char)(total >> 24);
			result = (jint)total;
		}
	}
	if (d != NULL) {
		(*env)->ReleasePrimitiveArrayCritical(env, diff, d, 0);
	}
	if (p != NULL) {
		(*env)->ReleasePrimitiveArrayCritical(env, prev, p, JNI_ABORT);
	}
	if (c != NULL) {
		(*env)->ReleasePrimitiveArrayCritical(env, cur, c, JNI_ABORT);
	}
	return result;
}

/* Applies the record at diff[diffOff..] to the first size bytes of buf, in place. */
JNIEXPORT void JNICALL Java_jp_co_sellenix_androidlib_util_Diff_DiffPatch(JNIEnv *env, jclass cls,
		jbyteArray buf, jint size, jbyteArray diff, jint diffOff)
{
	unsigned char *b, *d;
	jsize bufLen, diffLen;
	size_t pos, end, at = 0;

	if (buf == NULL || diff == NULL || diffOff < 0) {
		return;
	}
	bufLen = (*env)->GetArrayLength(env, buf);
	diffLen = (*env)->GetArrayLength(env, diff);
	if (size > bufLen) {
		size = bufLen;
	}
	if (size < 0 || (size_t)diffOff + 4 > (size_t)diffLen) {
		return;
	}
	b = (unsigned char *)(*env)->GetPrimitiveArrayCritical(env, buf, NULL);
	d = (unsigned char *)(*env)->GetPrimitiveArrayCritical(env, diff, NULL);
	if (b != NULL && d != NULL) {
		end = (size_t)d[diffOff] | ((size_t)d[diffOff + 1] << 8) | ((size_t)d[diffOff + 2] << 16)
				| ((size_t)d[diffOff + 3] << 24);
		end += (size_t)diffOff;
		if (end > (size_t)diffLen) {
			end = (size_t)diffLen;
		}
		pos = (size_t)diffOff + 4;
		while (pos < end) {
			size_t skip, count;
			if (!getVarint(d, &pos, end, &skip) || !getVarint(d, &pos, end, &count)) {
				break;
			}
			at += skip;
			if (count > end - pos || at > (size_t)size || count > (size_t)size - at) {
				break;
			}
			while (count-- > 0) {
				b[at++] ^= d[pos++];
			}
		}
	}
	if (d != NULL) {
		(*env)->ReleasePrimitiveArrayCritical(env, diff, d, JNI_ABORT);
	}
	if (b != NULL) {
		(*env)->ReleasePrimitiveArrayCritical(env, buf, b, 0);
	}
}
