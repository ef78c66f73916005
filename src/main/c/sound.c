/*
 * libprot: the natives of androidlib.sound.player, Ogg Vorbis decoding through libvorbisfile.
 *
 * The player's work memory (byte[OggGetWorkMemorySize()]) holds the address of its decoder,
 * which lives in native memory from an Open to the next Close.
 *
 * The Open functions are declared (..., offset, length, ...) in Java, but every caller passes the
 * sound's LENGTH 4th and its OFFSET 5th, so they are read in that order here.
 * info[1] = total sample frames, info[2] = sample rate, info[3] = channels,
 * info[4] = frames decoded so far. Loop points are sample frames; loopEnd 0 means no loop.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <vorbis/vorbisfile.h>

typedef struct {
	OggVorbis_File vf;
	unsigned char *copy;		/* owned copy of a byte[] source, else NULL */
	const unsigned char *data;
	size_t length;
	size_t pos;
	int channels;
	long rate;
	ogg_int64_t total;
	ogg_int64_t loopStart;
	ogg_int64_t loopEnd;
	ogg_int64_t frame;			/* next frame to decode */
} Decoder;

/* Guards the handles: the playback thread decodes while the game thread opens and closes. */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static size_t memRead(void *ptr, size_t size, size_t nmemb, void *source)
{
	Decoder *d = (Decoder *)source;
	size_t want = size * nmemb, left = d->length - d->pos;
	if (size == 0) {
		return 0;
	}
	if (want > left) {
		want = left - left % size;
	}
	memcpy(ptr, d->data + d->pos, want);
	d->pos += want;
	return want / size;
}

static int memSeek(void *source, ogg_int64_t offset, int whence)
{
	Decoder *d = (Decoder *)source;
	ogg_int64_t to;
	switch (whence) {
	case SEEK_SET: to = offset; break;
	case SEEK_CUR: to = (ogg_int64_t)d->pos + offset; break;
	case SEEK_END: to = (ogg_int64_t)d->length + offset; break;
	default: return -1;
	}
	if (to < 0 || to > (ogg_int64_t)d->length) {
		return -1;
	}
	d->pos = (size_t)to;
	return 0;
}

static long memTell(void *source)
{
	return (long)((Decoder *)source)->pos;
}

static const ov_callbacks memCallbacks = { memRead, memSeek, NULL, memTell };

static Decoder *getHandle(JNIEnv *env, jbyteArray work)
{
	Decoder *d = NULL;
	if (work == NULL || (*env)->GetArrayLength(env, work) < (jsize)sizeof(d)) {
		return NULL;
	}
	(*env)->GetByteArrayRegion(env, work, 0, sizeof(d), (jbyte *)&d);
	return d;
}

static void setHandle(JNIEnv *env, jbyteArray work, Decoder *d)
{
	(*env)->SetByteArrayRegion(env, work, 0, sizeof(d), (const jbyte *)&d);
}

static void closeHandle(JNIEnv *env, jbyteArray work)
{
	Decoder *d;
	pthread_mutex_lock(&lock);
	d = getHandle(env, work);
	if (d != NULL) {
		setHandle(env, work, NULL);
		ov_clear(&d->vf);
		free(d->copy);
		free(d);
	}
	pthread_mutex_unlock(&lock);
}

static void putInfo(JNIEnv *env, jintArray info, Decoder *d)
{
	jint v[4];
	if (info == NULL || (*env)->GetArrayLength(env, info) < 5) {
		return;
	}
	v[0] = (jint)d->total;
	v[1] = (jint)d->rate;
	v[2] = (jint)d->channels;
	v[3] = (jint)d->frame;
	(*env)->SetIntArrayRegion(env, info, 1, 4, v);
}

/* Opens data[0..length) (copied first when copy is set), with an optional loop range. */
static jboolean openDecoder(JNIEnv *env, jbyteArray work, jintArray info, const unsigned char *data,
		size_t length, int copy, jint loopStart, jint loopEnd)
{
	Decoder *d;
	vorbis_info *vi;
	if (work == NULL || data == NULL || (*env)->GetArrayLength(env, work) < (jsize)sizeof(d)) {
		return JNI_FALSE;
	}
	closeHandle(env, work);
	d = (Decoder *)calloc(1, sizeof(Decoder));
	if (d == NULL) {
		return JNI_FALSE;
	}
	if (copy) {
		d->copy = (unsigned char *)malloc(length ? length : 1);
		if (d->copy == NULL) {
			free(d);
			return JNI_FALSE;
		}
		memcpy(d->copy, data, length);
		data = d->copy;
	}
	d->data = data;
	d->length = length;
	if (ov_open_callbacks(d, &d->vf, NULL, 0, memCallbacks) != 0) {
		free(d->copy);
		free(d);
		return JNI_FALSE;
	}
	vi = ov_info(&d->vf, -1);
	d->total = ov_pcm_total(&d->vf, -1);
	if (vi == NULL || vi->channels < 1 || vi->channels > 2 || d->total < 0) {
		ov_clear(&d->vf);
		free(d->copy);
		free(d);
		return JNI_FALSE;
	}
	d->channels = vi->channels;
	d->rate = vi->rate;
	if (loopEnd > d->total) {
		loopEnd = (jint)d->total;
	}
	if (loopStart >= 0 && loopEnd > loopStart) {
		d->loopStart = loopStart;
		d->loopEnd = loopEnd;
	}
	putInfo(env, info, d);
	pthread_mutex_lock(&lock);
	setHandle(env, work, d);
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

static jboolean openBuffer(JNIEnv *env, jbyteArray work, jintArray info, jobject source, jint length,
		jint offset, jint loopStart, jint loopEnd)
{
	const unsigned char *base;
	jlong cap;
	if (source == NULL || length <= 0 || offset < 0) {
		return JNI_FALSE;
	}
	base = (const unsigned char *)(*env)->GetDirectBufferAddress(env, source);
	cap = (*env)->GetDirectBufferCapacity(env, source);
	if (base == NULL || (jlong)offset + length > cap) {
		return JNI_FALSE;
	}
	/* A direct buffer does not move, so the decoder reads it where it is. */
	return openDecoder(env, work, info, base + offset, (size_t)length, 0, loopStart, loopEnd);
}

static jboolean openArray(JNIEnv *env, jbyteArray work, jintArray info, jbyteArray source, jint length,
		jint offset, jint loopStart, jint loopEnd)
{
	jbyte *data;
	jboolean ok;
	if (source == NULL || length <= 0 || offset < 0
			|| (jlong)offset + length > (*env)->GetArrayLength(env, source)) {
		return JNI_FALSE;
	}
	data = (*env)->GetByteArrayElements(env, source, NULL);
	if (data == NULL) {
		return JNI_FALSE;
	}
	/* A Java array may move, so the decoder gets its own copy. */
	ok = openDecoder(env, work, info, (const unsigned char *)data + offset, (size_t)length, 1,
			loopStart, loopEnd);
	(*env)->ReleaseByteArrayElements(env, source, data, JNI_ABORT);
	return ok;
}

/*
 * Decodes the next interleaved 16-bit PCM into out[outOff..] and returns the number of shorts,
 * 0 at the end. A loop wraps from loopEnd to loopStart and never ends.
 */
static jint getData(JNIEnv *env, jbyteArray work, jshortArray out, jint outOff, jintArray info)
{
	static const unsigned int one = 1;
	const int bigEndian = (*(const unsigned char *)&one == 0);
	short pcm[4096];
	Decoder *d;
	jint room, got = 0;
	int wrapped = 0;

	if (out == NULL || outOff < 0) {
		return 0;
	}
	room = (*env)->GetArrayLength(env, out) - outOff;
	if (room > (jint)(sizeof(pcm) / sizeof(pcm[0]))) {
		room = (jint)(sizeof(pcm) / sizeof(pcm[0]));
	}
	pthread_mutex_lock(&lock);
	d = getHandle(env, work);
	if (d == NULL || room < d->channels) {
		pthread_mutex_unlock(&lock);
		return 0;
	}
	room -= room % d->channels;
	while (got < room) {
		int section;
		long bytes = (long)(room - got) * 2;
		long n;
		if (d->loopEnd > 0) {
			ogg_int64_t left = (d->loopEnd - d->frame) * d->channels * 2;
			if (left <= 0) {
				/* Loop end reached: back to the loop start (only after some progress, against bad data). */
				if (wrapped || ov_pcm_seek(&d->vf, d->loopStart) != 0) {
					break;
				}
				d->frame = d->loopStart;
				wrapped = 1;
				continue;
			}
			if (bytes > left) {
				bytes = (long)left;
			}
		}
		n = ov_read(&d->vf, (char *)(pcm + got), (int)bytes, bigEndian, 2, 1, &section);
		if (n == OV_HOLE) {
			continue;
		}
		if (n <= 0) {
			if (n == 0 && d->loopEnd > 0 && !wrapped && ov_pcm_seek(&d->vf, d->loopStart) == 0) {
				d->frame = d->loopStart;
				wrapped = 1;
				continue;
			}
			break;
		}
		got += (jint)(n / 2);
		d->frame += n / (2 * d->channels);
		wrapped = 0;
	}
	putInfo(env, info, d);
	pthread_mutex_unlock(&lock);
	if (got > 0) {
		(*env)->SetShortArrayRegion(env, out, outOff, got, pcm);
	}
	return got;
}

JNIEXPORT void JNICALL Java_jp_co_sellenix_androidlib_sound_player_OggInit(JNIEnv *env, jobject self)
{
	/* libvorbisfile needs no process-wide set-up. */
}

JNIEXPORT jint JNICALL Java_jp_co_sellenix_androidlib_sound_player_OggGetWorkMemorySize(JNIEnv *env, jobject self)
{
	return (jint)sizeof(Decoder *);
}

JNIEXPORT jboolean JNICALL Java_jp_co_sellenix_androidlib_sound_player_OggByteBufOpen(JNIEnv *env, jobject self,
		jbyteArray work, jintArray info, jobject source, jint length, jint offset)
{
	return openBuffer(env, work, info, source, length, offset, 0, 0);
}

JNIEXPORT jboolean JNICALL Java_jp_co_sellenix_androidlib_sound_player_OggByteBufOpenLoopRange(JNIEnv *env,
		jobject self, jbyteArray work, jintArray info, jobject source, jint length, jint offset,
		jint loopStart, jint loopEnd)
{
	return openBuffer(env, work, info, source, length, offset, loopStart, loopEnd);
}

JNIEXPORT jboolean JNICALL Java_jp_co_sellenix_androidlib_sound_player_OggByteBufOpenLoopLength(JNIEnv *env,
		jobject self, jbyteArray work, jintArray info, jobject source, jint length, jint offset,
		jint loopStart, jint loopLength)
{
	return openBuffer(env, work, info, source, length, offset, loopStart,
			loopLength > 0 ? loopStart + loopLength : 0);
}

JNIEXPORT jboolean JNICALL Java_jp_co_sellenix_androidlib_sound_player_OggMemOpen(JNIEnv *env, jobject self,
		jbyteArray work, jintArray info, jbyteArray source, jint length, jint offset)
{
	return openArray(env, work, info, source, length, offset, 0, 0);
}

JNIEXPORT jboolean JNICALL Java_jp_co_sellenix_androidlib_sound_player_OggMemOpenLoopRange(JNIEnv *env,
		jobject self, jbyteArray work, jintArray info, jbyteArray source, jint length, jint offset,
		jint loopStart, jint loopEnd)
{
	return openArray(env, work, info, source, length, offset, loopStart, loopEnd);
}

JNIEXPORT jboolean JNICALL Java_jp_co_sellenix_androidlib_sound_player_OggMemOpenLoopLength(JNIEnv *env,
		jobject self, jbyteArray work, jintArray info, jbyteArray source, jint length, jint offset,
		jint loopStart, jint loopLength)
{
	return openArray(env, work, info, source, length, offset, loopStart,
			loopLength > 0 ? loopStart + loopLength : 0);
}

JNIEXPORT jint JNICALL Java_jp_co_sellenix_androidlib_sound_player_OggByteBufGetData(JNIEnv *env, jobject self,
		jbyteArray work, jshortArray out, jint outOff, jintArray info, jobject source)
{
	return getData(env, work, out, outOff, info);
}

JNIEXPORT jint JNICALL Java_jp_co_sellenix_androidlib_sound_player_OggMemGetData(JNIEnv *env, jobject self,
		jbyteArray work, jshortArray out, jint outOff, jintArray info, jbyteArray source)
{
	return getData(env, work, out, outOff, info);
}

JNIEXPORT void JNICALL Java_jp_co_sellenix_androidlib_sound_player_OggByteBufClose(JNIEnv *env, jobject self,
		jbyteArray work)
{
	closeHandle(env, work);
}

JNIEXPORT void JNICALL Java_jp_co_sellenix_androidlib_sound_player_OggMemClose(JNIEnv *env, jobject self,
		jbyteArray work)
{
	closeHandle(env, work);
}
