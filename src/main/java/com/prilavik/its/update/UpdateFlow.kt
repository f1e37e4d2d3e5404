/*
 * Runs one update attempt in order: fetch the manifest, parse it, compare versions, download, then
 * stop at Ready or start the install. Each result is passed to onState before it is returned, and
 * the first failing step ends the run with a Failed that names that step.
 */
package com.prilavik.its.update

class UpdateFlow(
    private val port: UpdatePort,
    private val installedVersionCode: Int,
    private val onState: (UpdateState) -> Unit = {}
) {

    fun run(safeToInstall: Boolean): UpdateState {
        emit(UpdateState.Checking)

        val raw = port.fetchManifest()
            ?: return fail("manifest_fetch", "Could not reach the update server.")

        val manifest = UpdateManifest.parse(raw)
            ?: return fail("manifest_parse", "The update server's answer made no sense.")

        // An equal version counts as current: installed 26 and manifest 26 give UpToDate(26).
        if (manifest.versionCode <= installedVersionCode) {
            return emit(UpdateState.UpToDate(installedVersionCode))
        }

        emit(UpdateState.Downloading(manifest))
        val apk = port.download(manifest)
            ?: return fail("download", "Download failed or was corrupted (build ${manifest.versionCode}).")

        // The download still happens when install is unsafe, so the file is ready later.
        if (!safeToInstall) {
            return emit(UpdateState.Ready(manifest, apk))
        }

        emit(UpdateState.Installing(manifest))
        if (!port.install(apk)) {
            return fail("install", "The installer could not start (build ${manifest.versionCode}).")
        }
        // Installing means the installer started, not that it finished.
        return UpdateState.Installing(manifest)
    }

    private fun emit(state: UpdateState): UpdateState {
        onState(state)
        return state
    }

    private fun fail(where: String, detail: String) =
        emit(UpdateState.Failed(where, detail))
}
