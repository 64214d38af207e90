/* Stand-in for the app's four native libraries (swisstopo_app_shared, openswissmaps, garrovan,
   begleiter), which can't be had: an empty shared library of each name, built by build/prepare.py,
   so that System.loadLibrary succeeds. The external functions that jobs call are served by
   Robolectric shadows in stubs/. */
void stub_native_library_loaded(void) {}
