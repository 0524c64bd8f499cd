/* Stand-in for the NDK's C++ runtime (libgnustl_shared.so), which can't be had here: an empty
 * library. DalrodexStartup loads it before dalrodex_pubkit, which is plain C and needs nothing
 * from it. */
