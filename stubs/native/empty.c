/* Stand-in for the three native libraries that MinuumApplication loads before libdisambigtools: stlport_shared (the NDK
 * C++ runtime) and WSicuuc / WSicui18n (ICU 4C). Only the maker's engine used them; its stand-in (disambigtools.c)
 * needs neither, so each is built from this empty unit. */
int minuum_stub_unused;
