/*
 * image-procs: the native pixel work of the filters in com.fenvaro.photos.imagefilters, one
 * function a declared native method. A Bitmap is read and written through its own Java methods
 * getPixels / setPixels (non-premultiplied ARGB ints), so the same code runs on a device and on a
 * desktop JVM. Every filter changes the bitmap it is given in place; the ones that return an int
 * return 1 when done (the Java side takes that as "idle again").
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define A(p) (((p) >> 24) & 0xff)
#define R(p) (((p) >> 16) & 0xff)
#define G(p) (((p) >> 8) & 0xff)
#define B(p) ((p) & 0xff)

static int clamp255(float v) {
    return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5f);
}

static jint argb(int a, float r, float g, float b) {
    return (jint) ((unsigned) a << 24 | clamp255(r) << 16 | clamp255(g) << 8 | clamp255(b));
}

static float luma(jint p) {
    return 0.299f * R(p) + 0.587f * G(p) + 0.114f * B(p);
}

/* The w x h pixels of a bitmap (malloc'ed), or NULL when the bitmap can't give them. */
static jint *read_pixels(JNIEnv *env, jobject bitmap, int w, int h) {
    if (bitmap == NULL || w <= 0 || h <= 0) {
        return NULL;
    }
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    jintArray array = (*env)->NewIntArray(env, w * h);
    if (array == NULL) {
        return NULL;
    }
    (*env)->CallVoidMethod(env, bitmap, getPixels, array, 0, w, 0, 0, w, h);
    jint *pixels = NULL;
    if (!(*env)->ExceptionCheck(env) && (pixels = malloc(sizeof(jint) * w * h)) != NULL) {
        (*env)->GetIntArrayRegion(env, array, 0, w * h, pixels);
    }
    (*env)->DeleteLocalRef(env, array);
    (*env)->DeleteLocalRef(env, cls);
    return pixels;
}

/* Writes w x h pixels into the bitmap and frees them. */
static void write_pixels(JNIEnv *env, jobject bitmap, jint *pixels, int w, int h) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID setPixels = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
    jintArray array = (*env)->NewIntArray(env, w * h);
    if (array != NULL) {
        (*env)->SetIntArrayRegion(env, array, 0, w * h, pixels);
        (*env)->CallVoidMethod(env, bitmap, setPixels, array, 0, w, 0, 0, w, h);
        (*env)->DeleteLocalRef(env, array);
    }
    (*env)->DeleteLocalRef(env, cls);
    free(pixels);
}

/* A second bitmap (texture, mask) sampled to w x h, whatever its own size. */
static jint *read_scaled(JNIEnv *env, jobject bitmap, int w, int h) {
    if (bitmap == NULL) {
        return NULL;
    }
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    int bw = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    int bh = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    (*env)->DeleteLocalRef(env, cls);
    jint *own = read_pixels(env, bitmap, bw, bh);
    if (own == NULL || (bw == w && bh == h)) {
        return own;
    }
    jint *out = malloc(sizeof(jint) * w * h);
    for (int y = 0; out != NULL && y < h; y++) {
        for (int x = 0; x < w; x++) {
            out[y * w + x] = own[(long) y * bh / h * bw + (long) x * bw / w];
        }
    }
    free(own);
    return out;
}

/* Mean over the (2r+1)^2 box around each value (the part inside the image), in place. */
static void box_mean(float *v, int w, int h, int r) {
    float *line = malloc(sizeof(float) * (w > h ? w : h));
    for (int pass = 0; pass < 2; pass++) {
        int lines = pass == 0 ? h : w, len = pass == 0 ? w : h, step = pass == 0 ? 1 : w;
        for (int l = 0; l < lines; l++) {
            float *p = v + (pass == 0 ? l * w : l);
            double sum = 0;
            int lo = 0, hi = -1;
            for (int k = 0; k < len; k++) {
                while (hi < len - 1 && hi < k + r) sum += p[++hi * step];
                while (lo < k - r) sum -= p[lo++ * step];
                line[k] = (float) (sum / (hi - lo + 1));
            }
            for (int k = 0; k < len; k++) p[k * step] = line[k];
        }
    }
    free(line);
}

/* The four channels as planes: plane c holds channel c (0 alpha, 1 red, 2 green, 3 blue). */
static float *planes(const jint *px, int n) {
    float *pl = malloc(sizeof(float) * 4 * n);
    for (int i = 0; i < n; i++) {
        pl[i] = A(px[i]);
        pl[n + i] = R(px[i]);
        pl[2 * n + i] = G(px[i]);
        pl[3 * n + i] = B(px[i]);
    }
    return pl;
}

static void from_planes(jint *px, const float *pl, int n) {
    for (int i = 0; i < n; i++) {
        px[i] = argb(clamp255(pl[i]), pl[n + i], pl[2 * n + i], pl[3 * n + i]);
    }
}

/* Gaussian-like blur (three box passes) of radius r. */
static void blur(jint *px, int w, int h, int r) {
    float *pl = planes(px, w * h);
    for (int c = 0; c < 4; c++) {
        for (int i = 0; i < 3; i++) box_mean(pl + c * w * h, w, h, r);
    }
    from_planes(px, pl, w * h);
    free(pl);
}

/* Self-guided filter of radius r on each colour channel: smooths flat parts, keeps edges whose
 * variance is well above eps (in 0..255 units squared). */
static void guided(jint *px, int w, int h, int r, float eps) {
    int n = w * h;
    float *pl = planes(px, n);
    float *mean = malloc(sizeof(float) * n), *sq = malloc(sizeof(float) * n);
    for (int c = 1; c < 4; c++) {
        float *p = pl + c * n;
        for (int i = 0; i < n; i++) {
            mean[i] = p[i];
            sq[i] = p[i] * p[i];
        }
        box_mean(mean, w, h, r);
        box_mean(sq, w, h, r);
        for (int i = 0; i < n; i++) {
            float a = (sq[i] - mean[i] * mean[i]) / (sq[i] - mean[i] * mean[i] + eps);
            sq[i] = mean[i] * (1 - a);
            mean[i] = a;
        }
        box_mean(mean, w, h, r);
        box_mean(sq, w, h, r);
        for (int i = 0; i < n; i++) p[i] = mean[i] * p[i] + sq[i];
    }
    from_planes(px, pl, n);
    free(pl);
    free(mean);
    free(sq);
}

/* A blur radius for a strength of 0..100, relative to the picture's shorter side. */
static int radius_for(int value, int w, int h) {
    int r = value * (w < h ? w : h) / 1000;
    return r < 1 ? 1 : r;
}

/* Moves each colour away from (f > 1) or towards (f < 1) the pixel's grey. */
static void saturate(jint *px, int n, float f, int vibrance) {
    for (int i = 0; i < n; i++) {
        jint p = px[i];
        float l = luma(p), k = f;
        if (vibrance) {
            int mx = R(p) > G(p) ? (R(p) > B(p) ? R(p) : B(p)) : (G(p) > B(p) ? G(p) : B(p));
            int mn = R(p) < G(p) ? (R(p) < B(p) ? R(p) : B(p)) : (G(p) < B(p) ? G(p) : B(p));
            k = 1 + (f - 1) * (1 - (mx - mn) / 255.f);
        }
        px[i] = argb(A(p), l + (R(p) - l) * k, l + (G(p) - l) * k, l + (B(p) - l) * k);
    }
}

/* -100..100: 100 doubles the spread of the tones around their mean, -100 halves it. */
static void contrast(JNIEnv *env, jobject bitmap, int w, int h, float value) {
    jint *px = read_pixels(env, bitmap, w, h);
    if (px == NULL) return;
    double mean = 0;
    for (int i = 0; i < w * h; i++) mean += luma(px[i]);
    float m = (float) (mean / (w * h)), f = powf(2, value / 100);
    for (int i = 0; i < w * h; i++) {
        jint p = px[i];
        px[i] = argb(A(p), m + (R(p) - m) * f, m + (G(p) - m) * f, m + (B(p) - m) * f);
    }
    write_pixels(env, bitmap, px, w, h);
}

/* -100..100: dark tones move towards white (> 0) or black (< 0), weighted by the square of
 * their darkness, so white stays white. */
static void shadows(JNIEnv *env, jobject bitmap, int w, int h, float value) {
    jint *px = read_pixels(env, bitmap, w, h);
    if (px == NULL) return;
    for (int i = 0; i < w * h; i++) {
        jint p = px[i];
        float d = 1 - luma(p) / 255, k = value / 100 * d * d;
        int c[3] = {R(p), G(p), B(p)};
        float o[3];
        for (int j = 0; j < 3; j++) o[j] = k > 0 ? c[j] + k * (255 - c[j]) : c[j] + k * c[j];
        px[i] = argb(A(p), o[0], o[1], o[2]);
    }
    write_pixels(env, bitmap, px, w, h);
}

/* level > 0 warms (more red, less blue), < 0 cools; 100 scales red by 1.6 and blue by 0.4. */
static void temperature(JNIEnv *env, jobject bitmap, int w, int h, int level) {
    jint *px = read_pixels(env, bitmap, w, h);
    if (px == NULL) return;
    float k = level * 0.006f;
    for (int i = 0; i < w * h; i++) {
        jint p = px[i];
        px[i] = argb(A(p), R(p) * (1 + k), G(p), B(p) * (1 - k));
    }
    write_pixels(env, bitmap, px, w, h);
}

JNIEXPORT void JNICALL Java_com_fenvaro_photos_imagefilters_ImageFilterContrast_nativeApplyFilter(
        JNIEnv *env, jobject thiz, jobject bitmap, jint w, jint h, jfloat value) {
    contrast(env, bitmap, w, h, value);
}

JNIEXPORT void JNICALL Java_com_fenvaro_photos_imagefilters_ImageFilterContrastEdge_nativeApplyFilter(
        JNIEnv *env, jobject thiz, jobject bitmap, jint w, jint h, jfloat value) {
    contrast(env, bitmap, w, h, value);
}

/* value is a factor: 0 grey, 1 as it is, 2 twice as colourful. */
JNIEXPORT void JNICALL Java_com_fenvaro_photos_imagefilters_ImageFilterSaturated_nativeApplyFilter(
        JNIEnv *env, jobject thiz, jobject bitmap, jint w, jint h, jfloat value) {
    jint *px = read_pixels(env, bitmap, w, h);
    if (px == NULL) return;
    saturate(px, w * h, value, 0);
    write_pixels(env, bitmap, px, w, h);
}

/* -100..100: like saturation, but the dull colours move more than the vivid ones. */
JNIEXPORT void JNICALL Java_com_fenvaro_photos_imagefilters_ImageFilterVibrance_nativeApplyFilter(
        JNIEnv *env, jobject thiz, jobject bitmap, jint w, jint h, jfloat value) {
    jint *px = read_pixels(env, bitmap, w, h);
    if (px == NULL) return;
    saturate(px, w * h, 1 + value / 100, 1);
    write_pixels(env, bitmap, px, w, h);
}

JNIEXPORT void JNICALL Java_com_fenvaro_photos_imagefilters_ImageFilterShadows_nativeApplyFilter(
        JNIEnv *env, jobject thiz, jobject bitmap, jint w, jint h, jfloat value) {
    shadows(env, bitmap, w, h, value);
}

JNIEXPORT void JNICALL Java_com_fenvaro_photos_imagefilters_ImageFilterShadowsEdge_nativeApplyFilter(
        JNIEnv *env, jobject thiz, jobject bitmap, jint w, jint h, jfloat value) {
    shadows(env, bitmap, w, h, value);
}

JNIEXPORT void JNICALL Java_com_fenvaro_photos_imagefilters_ImageFilterTemperature_nativeApplyFilter(
        JNIEnv *env, jobject thiz, jobject bitmap, jint w, jint h, jint level) {
    temperature(env, bitmap, w, h, level);
}

JNIEXPORT void JNICALL Java_com_fenvaro_photos_imagefilters_ImageFilterTemperatureEdge_nativeApplyFilter(
        JNIEnv *env, jobject thiz, jobject bitmap, jint w, jint h, jint level) {
    temperature(env, bitmap, w, h, level);
}

/* Black and white through a coloured filter: each channel counts in the grey as much as the
 * filter colour (red, green, blue) lets it through. */
JNIEXPORT void JNICALL Java_com_fenvaro_photos_imagefilters_ImageFilterBw_nativeApplyFilter(
        JNIEnv *env, jobject thiz, jobject bitmap, jint w, jint h, jint red, jint green, jint blue) {
    jint *px = read_pixels(env, bitmap, w, h);
    if (px == NULL) return;
    float sum = (float) (red + green + blue);
    for (int i = 0; i < w * h; i++) {
        jint p = px[i];
        float l = sum > 0 ? (R(p) * red + G(p) * green + B(p) * blue) / sum : luma(p);
        px[i] = argb(A(p), l, l, l);
    }
    write_pixels(env, bitmap, px, w, h);
}

/* Grey levels of a pencil drawing: the grey divided by its blurred negative (colour dodge), so
 * flat parts turn white and edges stay dark. */
static float *pencil(const jint *px, int w, int h) {
    int n = w * h;
    float *grey = malloc(sizeof(float) * n), *neg = malloc(sizeof(float) * n);
    for (int i = 0; i < n; i++) {
        grey[i] = luma(px[i]);
        neg[i] = 255 - grey[i];
    }
    box_mean(neg, w, h, radius_for(10, w, h));
    box_mean(neg, w, h, radius_for(10, w, h));
    for (int i = 0; i < n; i++) {
        float d = 255 - neg[i];
        grey[i] = d < 1 ? 255 : fminf(255, grey[i] * 255 / d);
    }
    free(neg);
    return grey;
}

/* Painting: the picture smoothed, its colours reduced to a few levels and its edges inked.
 * mode 1 keeps the colours, 2 tones the painting sepia, 3 grey; value 0..100 is how much of
 * the painting replaces the picture. */
JNIEXPORT jint JNICALL Java_com_fenvaro_photos_imagefilters_ImageFilterArt_nativeApplyFilter(
        JNIEnv *env, jobject thiz, jobject bitmap, jint w, jint h, jint value, jint mode) {
    jint *px = read_pixels(env, bitmap, w, h);
    if (px == NULL) return 1;
    int n = w * h;
    jint *smooth = malloc(sizeof(jint) * n);
    memcpy(smooth, px, sizeof(jint) * n);
    guided(smooth, w, h, radius_for(10, w, h), 400);
    float *ink = pencil(smooth, w, h);
    float t = value < 0 ? 0 : value > 100 ? 1 : value / 100.f;
    for (int i = 0; i < n; i++) {
        jint s = smooth[i], p = px[i];
        float k = ink[i] / 255, c[3];
        float l = floorf(luma(s) / 64) * 64 + 32;
        if (mode == 2) {
            c[0] = l * 1.1f, c[1] = l * 0.9f, c[2] = l * 0.7f;
        } else if (mode == 3) {
            c[0] = c[1] = c[2] = l;
        } else {
            c[0] = floorf(R(s) / 64.f) * 64 + 32, c[1] = floorf(G(s) / 64.f) * 64 + 32, c[2] = floorf(B(s) / 64.f) * 64 + 32;
        }
        px[i] = argb(A(p), R(p) + (c[0] * k - R(p)) * t, G(p) + (c[1] * k - G(p)) * t, B(p) + (c[2] * k - B(p)) * t);
    }
    free(smooth);
    free(ink);
    write_pixels(env, bitmap, px, w, h);
    return 1;
}

/* Pencil sketch on paper: strength (1 and up) darkens the strokes; the texture's grey is the
 * paper's grain; with facePrior the strokes are lighter where the mask is bright (the face);
 * isShowColor keeps the picture's colours over the strokes, else the sketch is grey. */
JNIEXPORT jint JNICALL Java_com_fenvaro_photos_imagefilters_ImageFilterSketch_nativeApplyFilter(
        JNIEnv *env, jobject thiz, jobject bitmap, jobject texture, jobject mask, jint w, jint h,
        jfloat strength, jboolean isShowColor, jboolean facePrior) {
    jint *px = read_pixels(env, bitmap, w, h);
    if (px == NULL) return 1;
    jint *paper = read_scaled(env, texture, w, h), *face = read_scaled(env, mask, w, h);
    float *grey = pencil(px, w, h);
    for (int i = 0; i < w * h; i++) {
        jint p = px[i];
        float s = strength;
        if (facePrior && face != NULL) s = 1 + (strength - 1) * (1 - luma(face[i]) / 255);
        float v = 255 * powf(grey[i] / 255, s < 0.1f ? 0.1f : s);
        if (paper != NULL) v *= 0.85f + 0.15f * luma(paper[i]) / 255;
        if (isShowColor) {
            float l = luma(p);
            px[i] = argb(A(p), v + (R(p) - l), v + (G(p) - l), v + (B(p) - l));
        } else {
            px[i] = argb(A(p), v, v, v);
        }
    }
    free(grey);
    free(paper);
    free(face);
    write_pixels(env, bitmap, px, w, h);
    return 1;
}

/* Blur of strength value (0..100), in place: mode 0 (the blur brush) blurs bitmap, modes 1 and 3
 * (the skin brush, the whole skin) smooth it keeping its edges; mode 2 writes into original the
 * blurred bitmap where the brush cleared the erased copy (its alpha 0) and keeps the original
 * where the copy is opaque. */
JNIEXPORT jint JNICALL Java_com_fenvaro_photos_imagefilters_ImageFilterBlurry_nativeApplyFilter(
        JNIEnv *env, jobject thiz, jobject bitmap, jobject erased, jobject original, jint w, jint h,
        jint value, jint mode) {
    if (mode == 2) {
        jint *blurred = read_pixels(env, bitmap, w, h), *holes = read_scaled(env, erased, w, h);
        jint *px = read_pixels(env, original, w, h);
        if (blurred != NULL && holes != NULL && px != NULL) {
            for (int i = 0; i < w * h; i++) {
                float keep = A(holes[i]) / 255.f;
                jint p = px[i], b = blurred[i];
                px[i] = argb(A(p), R(b) + (R(p) - R(b)) * keep, G(b) + (G(p) - G(b)) * keep,
                             B(b) + (B(p) - B(b)) * keep);
            }
            write_pixels(env, original, px, w, h);
        } else {
            free(px);
        }
        free(blurred);
        free(holes);
        return 1;
    }
    jint *px = read_pixels(env, bitmap, w, h);
    if (px == NULL) return 1;
    if (mode == 1 || mode == 3) {
        guided(px, w, h, radius_for(value, w, h), 200);
    } else {
        blur(px, w, h, radius_for(value, w, h));
    }
    write_pixels(env, bitmap, px, w, h);
    return 1;
}

static int cmp_int(const void *a, const void *b) {
    return *(const int *) a - *(const int *) b;
}

/* levels passes of a 3x3 median: fine lines, specks and edge noise go, larger shapes stay. */
JNIEXPORT jint JNICALL Java_com_fenvaro_photos_imagefilters_ImageFilterRemoveEdges_nativeApplyFilter(
        JNIEnv *env, jobject thiz, jobject bitmap, jint w, jint h, jint levels) {
    if (levels <= 0) return 1;
    jint *px = read_pixels(env, bitmap, w, h);
    if (px == NULL) return 1;
    jint *out = malloc(sizeof(jint) * w * h);
    for (int pass = 0; pass < levels; pass++) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c[3][9], n = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int xx = x + dx, yy = y + dy;
                        if (xx < 0 || yy < 0 || xx >= w || yy >= h) continue;
                        jint q = px[yy * w + xx];
                        c[0][n] = R(q), c[1][n] = G(q), c[2][n] = B(q), n++;
                    }
                }
                for (int j = 0; j < 3; j++) qsort(c[j], n, sizeof(int), cmp_int);
                out[y * w + x] = argb(A(px[y * w + x]), c[0][n / 2], c[1][n / 2], c[2][n / 2]);
            }
        }
        memcpy(px, out, sizeof(jint) * w * h);
    }
    free(out);
    write_pixels(env, bitmap, px, w, h);
    return 1;
}

/* Each channel through its own curve: curves holds 256 samples (0..1) of the red curve, then
 * the green, then the blue. */
JNIEXPORT void JNICALL Java_com_fenvaro_photos_imagefilters_ImageFilterRosy_nativeApplyFilter(
        JNIEnv *env, jobject thiz, jobject bitmap, jint w, jint h, jfloatArray curves) {
    if (curves == NULL || (*env)->GetArrayLength(env, curves) < 3 * 256) return;
    float lut[3 * 256];
    (*env)->GetFloatArrayRegion(env, curves, 0, 3 * 256, lut);
    jint *px = read_pixels(env, bitmap, w, h);
    if (px == NULL) return;
    for (int i = 0; i < w * h; i++) {
        jint p = px[i];
        px[i] = argb(A(p), lut[R(p)] * 255, lut[256 + G(p)] * 255, lut[512 + B(p)] * 255);
    }
    write_pixels(env, bitmap, px, w, h);
}

/* Every channel through one tone curve of 256 samples (0..1). */
JNIEXPORT void JNICALL Java_com_fenvaro_photos_imagefilters_ImageFilterSkinWhiten_nativeApplyFilter(
        JNIEnv *env, jobject thiz, jobject bitmap, jint w, jint h, jfloatArray curves) {
    if (curves == NULL || (*env)->GetArrayLength(env, curves) < 256) return;
    float lut[256];
    (*env)->GetFloatArrayRegion(env, curves, 0, 256, lut);
    jint *px = read_pixels(env, bitmap, w, h);
    if (px == NULL) return;
    for (int i = 0; i < w * h; i++) {
        jint p = px[i];
        px[i] = argb(A(p), lut[R(p)] * 255, lut[G(p)] * 255, lut[B(p)] * 255);
    }
    write_pixels(env, bitmap, px, w, h);
}

/* Edge-preserving smoothing: a self-guided filter of radius guidedValue pixels; 0 leaves the
 * picture as it is. */
JNIEXPORT void JNICALL Java_com_fenvaro_photos_imagefilters_ImageGuidedFilter_nativeApplyFilter(
        JNIEnv *env, jobject thiz, jobject bitmap, jint w, jint h, jint guidedValue) {
    if (guidedValue <= 0) return;
    jint *px = read_pixels(env, bitmap, w, h);
    if (px == NULL) return;
    guided(px, w, h, guidedValue, 650);
    write_pixels(env, bitmap, px, w, h);
}

/* Scales the channels so that the colour (r, g, b) turns grey of the same mean. */
static void white_balance(JNIEnv *env, jobject bitmap, jint *px, int w, int h, float r, float g, float b) {
    float m = (r + g + b) / 3, kr = m / fmaxf(r, 1), kg = m / fmaxf(g, 1), kb = m / fmaxf(b, 1);
    for (int i = 0; i < w * h; i++) {
        jint p = px[i];
        px[i] = argb(A(p), R(p) * kr, G(p) * kg, B(p) * kb);
    }
    write_pixels(env, bitmap, px, w, h);
}

/* White balance from the point (locX, locY) of the picture, which should be grey (the mean of
 * the 5x5 pixels around it); a point outside the picture (no point picked) balances the whole
 * picture to grey on average. */
JNIEXPORT void JNICALL Java_com_fenvaro_photos_imagefilters_ImageFilterWBalance_nativeApplyFilterLoc(
        JNIEnv *env, jobject thiz, jobject bitmap, jint w, jint h, jint locX, jint locY) {
    jint *px = read_pixels(env, bitmap, w, h);
    if (px == NULL) return;
    double sum[3] = {0, 0, 0};
    int n = 0;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            if (locX >= 0 && locY >= 0 && (abs(x - (locX < w ? locX : w - 1)) > 2 || abs(y - (locY < h ? locY : h - 1)) > 2)) {
                continue;
            }
            jint p = px[y * w + x];
            sum[0] += R(p), sum[1] += G(p), sum[2] += B(p), n++;
        }
    }
    if (n == 0) {
        free(px);
        return;
    }
    white_balance(env, bitmap, px, w, h, sum[0] / n, sum[1] / n, sum[2] / n);
}

/* White balance that turns the given white colour grey. */
JNIEXPORT void JNICALL Java_com_fenvaro_photos_imagefilters_ImageFilterWBalance_nativeApplyFilterRGB(
        JNIEnv *env, jobject thiz, jobject bitmap, jint w, jint h, jint r, jint g, jint b) {
    jint *px = read_pixels(env, bitmap, w, h);
    if (px == NULL) return;
    white_balance(env, bitmap, px, w, h, r, g, b);
}

/* Gradient map: each pixel's brightness picks a colour along the gradient array (ARGB stops
 * from dark to light), hsvArray (hue shift in degrees, saturation and value in percent) then
 * adjusts that colour, and mask (w*h weights 0..255) says how much of it replaces the pixel.
 * A null array keeps the pixel's colour, a null hsvArray adjusts nothing, a null mask means
 * everywhere. */
JNIEXPORT void JNICALL Java_com_fenvaro_photos_imagefilters_ImageFilter_nativeApplyGradientFilter(
        JNIEnv *env, jobject thiz, jobject bitmap, jint w, jint h, jintArray hsvArray, jintArray array, jintArray mask) {
    jint *px = read_pixels(env, bitmap, w, h);
    if (px == NULL) return;
    int stops = array == NULL ? 0 : (*env)->GetArrayLength(env, array);
    jint *ramp = stops > 0 ? (*env)->GetIntArrayElements(env, array, NULL) : NULL;
    jint hsv[3] = {0, 100, 100};
    if (hsvArray != NULL && (*env)->GetArrayLength(env, hsvArray) >= 3) {
        (*env)->GetIntArrayRegion(env, hsvArray, 0, 3, hsv);
    }
    jint *weights = mask != NULL && (*env)->GetArrayLength(env, mask) >= w * h
            ? (*env)->GetIntArrayElements(env, mask, NULL) : NULL;
    /* the hue turn as a rotation about the grey axis */
    float a = hsv[0] * (float) M_PI / 180, cs = cosf(a), sn = sinf(a) / sqrtf(3), t = (1 - cs) / 3;
    float s = hsv[1] / 100.f, v = hsv[2] / 100.f;
    for (int i = 0; i < w * h; i++) {
        jint p = px[i], c = p;
        if (ramp != NULL) {
            float pos = luma(p) / 255 * (stops - 1);
            int k = (int) pos < stops - 1 ? (int) pos : stops - 1;
            float f = pos - k;
            jint c0 = ramp[k], c1 = ramp[k + 1 < stops ? k + 1 : k];
            c = argb(A(p), R(c0) + (R(c1) - R(c0)) * f, G(c0) + (G(c1) - G(c0)) * f, B(c0) + (B(c1) - B(c0)) * f);
        }
        float r = R(c), g = G(c), b = B(c);
        float r2 = r * (cs + t) + g * (t - sn) + b * (t + sn);
        float g2 = r * (t + sn) + g * (cs + t) + b * (t - sn);
        float b2 = r * (t - sn) + g * (t + sn) + b * (cs + t);
        float l = 0.299f * r2 + 0.587f * g2 + 0.114f * b2;
        r2 = (l + (r2 - l) * s) * v, g2 = (l + (g2 - l) * s) * v, b2 = (l + (b2 - l) * s) * v;
        float k = weights != NULL ? weights[i] / 255.f : 1;
        px[i] = argb(A(p), R(p) + (r2 - R(p)) * k, G(p) + (g2 - G(p)) * k, B(p) + (b2 - B(p)) * k);
    }
    if (ramp != NULL) (*env)->ReleaseIntArrayElements(env, array, ramp, JNI_ABORT);
    if (weights != NULL) (*env)->ReleaseIntArrayElements(env, mask, weights, JNI_ABORT);
    write_pixels(env, bitmap, px, w, h);
}

/*
 * A JVM started with -agentpath pointing at this library looks its functions up for every class
 * loader, not only for the one that loaded it; the desktop tests start theirs so, since each
 * Robolectric sandbox loads the filter classes anew. Android never calls this.
 */
JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved) {
    return JNI_OK;
}
