/*
 * Stand-in for the native library open_al (OpenAL audio), which FCActivity loads before rlt_game.
 * The Java side calls nothing in it; it only has to be there to be loaded.
 */
#include <jni.h>
