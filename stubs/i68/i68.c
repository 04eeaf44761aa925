/*
 * Stand-in for the native library i68 that HttpGetURL loads. The real library hides the freeway
 * information server's addresses and key; this one returns the addresses of the stand-in server in
 * stubs/server, under the base URL in the environment variable I68_SERVER, so that every run
 * points at this machine.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static jstring address(JNIEnv *env, const char *path) {
    const char *base = getenv("I68_SERVER");
    char url[512];
    snprintf(url, sizeof url, "%s%s", base && *base ? base : "http://127.0.0.1:18068", path);
    return (*env)->NewStringUTF(env, url);
}

#define ADDRESS(name, path) \
    JNIEXPORT jstring JNICALL Java_tms_tw_publictransit_FreewayInformationHD_HttpGetURL_##name(JNIEnv *env, jclass cls) { \
        return address(env, path); \
    }

ADDRESS(RouteURLFromJNI, "/Route")
ADDRESS(RoadContentURLFromJNI, "/RoadContent?FreewayId=%s")
ADDRESS(EagoURLFromJNI, "/Events?FreewayId=")
ADDRESS(CameraURLFromJNI, "/Cameras?FreewayId=")
ADDRESS(RoughTravelURLFromJNI, "/RoughTravel?Key=")
ADDRESS(NowLocationURLFromJNI, "/NowLocation?Key=")
ADDRESS(NowLocationNearInterchangeURLFromJNI, "/NearInterchange?Key=")
ADDRESS(NowLocationCountyIdURLFromJNI, "/CountyId?SourcePx=%s&SourcePy=%s")
ADDRESS(WeatherURLFromJNI, "/Weather?CountyId=%s")
ADDRESS(SubstituteRoadURLFromJNI, "/SubstituteRoad/%s.png")
ADDRESS(SubituteplanURLFromJNI, "/Subituteplan")
ADDRESS(NewsURLFromJNI, "/News")

JNIEXPORT jstring JNICALL Java_tms_tw_publictransit_FreewayInformationHD_HttpGetURL_KeyCodeFromJNI(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "local");
}

JNIEXPORT jstring JNICALL Java_tms_tw_publictransit_FreewayInformationHD_HttpGetURL_cookieFromJNI(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "i68=local");
}
