// native-lib: scores a student's dance against a teacher's key poses (NativeLib).
//
// A key pose is 18 joints as x,y (36 floats, -1 for a missing joint) due at a time in ms after the
// workout's start. The first evaluated frame starts the timeline; paused time does not count. Each key is
// compared with the student's frames within KEY_WINDOW_MS of its time, and scored once that window has
// passed: the best similarity seen (0..100) and the delay of that frame from the key's time.
#include <jni.h>

#include <algorithm>
#include <cmath>
#include <mutex>
#include <vector>

namespace {

constexpr int JOINT_FLOATS = 36;
constexpr long KEY_WINDOW_MS = 500;
constexpr int ERROR_NO_KEYS = 1;
constexpr int ERROR_COUNT_MISMATCH = 2;
constexpr int ERROR_BAD_JOINTS = 3;

struct KeyPose {
    std::vector<float> joints;
    long time;
};

struct KeyResult {
    float score;
    int delay;
};

struct Workout {
    std::vector<KeyPose> keys;
    std::vector<KeyResult> results;
    bool started = false;
    long startTime = 0;       // frame time at which the timeline began, moved on by paused time
    long lastFrameTime = 0;
    bool paused = false;
    bool resuming = false;    // the next frame is the first after a resume
    float bestScore = -1;     // best similarity for the key being matched, -1 while none
    long bestTime = 0;
};

std::mutex lock;
Workout workout;

bool present(const std::vector<float> &joints, int j) { return joints[2 * j] >= 0 && joints[2 * j + 1] >= 0; }

// Similarity of two poses, 0..100: both are moved to the centre of their shared joints and scaled to unit
// root-mean-square size, so where the body stands and how big it is do not count.
float similarity(const std::vector<float> &a, const std::vector<float> &b) {
    std::vector<int> shared;
    for (int j = 0; j < JOINT_FLOATS / 2; j++) {
        if (present(a, j) && present(b, j)) shared.push_back(j);
    }
    if (shared.empty()) return 0;
    auto normalize = [&shared](const std::vector<float> &p) {
        float cx = 0, cy = 0, size = 0;
        for (int j : shared) { cx += p[2 * j]; cy += p[2 * j + 1]; }
        cx /= shared.size();
        cy /= shared.size();
        for (int j : shared) size += std::pow(p[2 * j] - cx, 2) + std::pow(p[2 * j + 1] - cy, 2);
        size = std::sqrt(size / shared.size());
        std::vector<float> out;
        for (int j : shared) {
            out.push_back(size > 0 ? (p[2 * j] - cx) / size : 0);
            out.push_back(size > 0 ? (p[2 * j + 1] - cy) / size : 0);
        }
        return out;
    };
    std::vector<float> na = normalize(a), nb = normalize(b);
    float distance = 0;
    for (size_t i = 0; i < na.size(); i += 2) distance += std::hypot(na[i] - nb[i], na[i + 1] - nb[i + 1]);
    distance /= shared.size();
    return 100.0f * std::max(0.0f, 1.0f - distance);
}

// Scores the key being matched with the best frame seen in its window.
void scoreKey() {
    const KeyPose &key = workout.keys[workout.results.size()];
    bool seen = workout.bestScore >= 0;
    workout.results.push_back({seen ? workout.bestScore : 0, seen ? static_cast<int>(workout.bestTime - key.time) : 0});
    workout.bestScore = -1;
}

bool validIndex(int i) { return i >= 0 && i < static_cast<int>(workout.results.size()); }

}  // namespace

extern "C" {

JNIEXPORT jint JNICALL Java_com_zenlefen_onbeat_jni_NativeLib_ndkSetTeacherKeyPose(
        JNIEnv *env, jobject, jobjectArray jointsArr, jfloatArray keysArr) {
    jsize count = jointsArr ? env->GetArrayLength(jointsArr) : 0;
    if (count == 0) return ERROR_NO_KEYS;
    if (!keysArr || env->GetArrayLength(keysArr) != count) return ERROR_COUNT_MISMATCH;
    std::vector<float> times(count);
    env->GetFloatArrayRegion(keysArr, 0, count, times.data());
    std::vector<KeyPose> keys;
    for (jsize k = 0; k < count; k++) {
        auto joints = static_cast<jfloatArray>(env->GetObjectArrayElement(jointsArr, k));
        if (!joints || env->GetArrayLength(joints) != JOINT_FLOATS) return ERROR_BAD_JOINTS;
        std::vector<float> values(JOINT_FLOATS);
        env->GetFloatArrayRegion(joints, 0, JOINT_FLOATS, values.data());
        env->DeleteLocalRef(joints);
        keys.push_back({values, static_cast<long>(times[k])});
    }
    std::lock_guard<std::mutex> guard(lock);
    workout = Workout();
    workout.keys = keys;
    return 0;
}

JNIEXPORT void JNICALL Java_com_zenlefen_onbeat_jni_NativeLib_ndkPauseWorkout(JNIEnv *, jobject) {
    std::lock_guard<std::mutex> guard(lock);
    workout.paused = true;
}

JNIEXPORT void JNICALL Java_com_zenlefen_onbeat_jni_NativeLib_ndkResumeWorkout(JNIEnv *, jobject) {
    std::lock_guard<std::mutex> guard(lock);
    if (!workout.paused) return;
    workout.paused = false;
    workout.resuming = true;
}

JNIEXPORT jboolean JNICALL Java_com_zenlefen_onbeat_jni_NativeLib_ndkEvaluateStudentDance(
        JNIEnv *env, jobject, jfloatArray jointPosArray, jlong frameTime) {
    std::lock_guard<std::mutex> guard(lock);
    if (workout.paused || workout.keys.empty() || !jointPosArray ||
        env->GetArrayLength(jointPosArray) != JOINT_FLOATS) {
        return JNI_FALSE;
    }
    std::vector<float> student(JOINT_FLOATS);
    env->GetFloatArrayRegion(jointPosArray, 0, JOINT_FLOATS, student.data());
    if (!workout.started) {
        workout.started = true;
        workout.startTime = frameTime;
    } else if (workout.resuming) {
        // The first frame after a resume goes on where the last frame before the pause stopped.
        workout.startTime += frameTime - workout.lastFrameTime;
    }
    workout.resuming = false;
    workout.lastFrameTime = frameTime;
    long elapsed = frameTime - workout.startTime;

    bool scored = false;
    while (workout.results.size() < workout.keys.size() &&
           elapsed > workout.keys[workout.results.size()].time + KEY_WINDOW_MS) {
        scoreKey();
        scored = true;
    }
    if (workout.results.size() < workout.keys.size()) {
        const KeyPose &key = workout.keys[workout.results.size()];
        if (std::labs(elapsed - key.time) <= KEY_WINDOW_MS) {
            float score = similarity(key.joints, student);
            if (score > workout.bestScore) {
                workout.bestScore = score;
                workout.bestTime = elapsed;
            }
        }
    }
    return scored ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_zenlefen_onbeat_jni_NativeLib_ndkGetLastPoseScoreIndex(JNIEnv *, jobject) {
    std::lock_guard<std::mutex> guard(lock);
    return static_cast<jint>(workout.results.size()) - 1;
}

JNIEXPORT jint JNICALL Java_com_zenlefen_onbeat_jni_NativeLib_ndkGetLastTeacherFrameTime(JNIEnv *, jobject) {
    std::lock_guard<std::mutex> guard(lock);
    return workout.results.empty() ? 0 : static_cast<jint>(workout.keys[workout.results.size() - 1].time);
}

JNIEXPORT jint JNICALL Java_com_zenlefen_onbeat_jni_NativeLib_ndkGetInfoMatchedKeyPoseNum(JNIEnv *, jobject) {
    std::lock_guard<std::mutex> guard(lock);
    return static_cast<jint>(workout.results.size());
}

JNIEXPORT jint JNICALL Java_com_zenlefen_onbeat_jni_NativeLib_ndkGetInfoTotalKeyPoseNum(JNIEnv *, jobject) {
    std::lock_guard<std::mutex> guard(lock);
    return static_cast<jint>(workout.keys.size());
}

JNIEXPORT jint JNICALL Java_com_zenlefen_onbeat_jni_NativeLib_ndkGetInfoDelayTime(JNIEnv *, jobject, jint i) {
    std::lock_guard<std::mutex> guard(lock);
    return validIndex(i) ? workout.results[i].delay : 0;
}

JNIEXPORT jfloat JNICALL Java_com_zenlefen_onbeat_jni_NativeLib_ndkGetInfoScore(JNIEnv *, jobject, jint i) {
    std::lock_guard<std::mutex> guard(lock);
    return validIndex(i) ? workout.results[i].score : 0;
}

JNIEXPORT jfloat JNICALL Java_com_zenlefen_onbeat_jni_NativeLib_ndkGetInfoAverScore(JNIEnv *, jobject, jint i) {
    std::lock_guard<std::mutex> guard(lock);
    if (!validIndex(i)) return 0;
    float sum = 0;
    for (int k = 0; k <= i; k++) sum += workout.results[k].score;
    return sum / (i + 1);
}

JNIEXPORT jint JNICALL Java_com_zenlefen_onbeat_jni_NativeLib_ndkGetInfoAverDelayTime(JNIEnv *, jobject, jint i) {
    std::lock_guard<std::mutex> guard(lock);
    if (!validIndex(i)) return 0;
    long sum = 0;
    for (int k = 0; k <= i; k++) sum += workout.results[k].delay;
    return static_cast<jint>(sum / (i + 1));
}

}  // extern "C"
