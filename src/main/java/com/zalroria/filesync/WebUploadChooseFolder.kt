package com.zalroria.filesync

internal class WebUploadChooseFolder(private val activity: SyncActivity) : () -> Unit {
    /**
     * This key must match the preference WebUploadCardController reads for the upload folder.
     */
    override fun invoke() = activity.chooseFolder("web_upload_folder")
}
