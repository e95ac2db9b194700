package com.dortevik.mobile.ui.login

import android.content.Context
import com.google.android.gms.common.moduleinstall.InstallStatusListener
import com.google.android.gms.common.moduleinstall.ModuleInstall
import com.google.android.gms.common.moduleinstall.ModuleInstallRequest
import com.google.android.gms.common.moduleinstall.ModuleInstallStatusUpdate
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.mobile.ui.login.debug.QrCodeModel

/**
 * A class that utilizes Google's Code Scanner API to scan QR codes and
 * parse them into a [QrCodeModel] object.
 *
 * @param context The [Context] of the activity or application.
 * @param onSuccess A callback function that is invoked when a QR code is successfully scanned and parsed.
 *                  The [QrCodeModel] object created from the QR code data is passed as a parameter.
 * @param onError A callback function that is invoked when an error occurs during QR code scanning or parsing.
 *                An error message is passed as a parameter.
 */
class QrScanner private constructor(
    private val context: Context,
    private val onSuccess: (QrCodeModel) -> Unit,
    private val onError: (String) -> Unit
) {

    /**
     * Builder class for configuring a [QrScanner] instance.
     */
    class Builder(private val context: Context) {
        /**
         * No-op defaults let build() succeed even when a callback was never registered.
         */
        private var onSuccess: (QrCodeModel) -> Unit = {}
        private var onError: (String) -> Unit = {}

        /**
         * Registers a callback to be invoked when a QR code is successfully scanned.
         *
         * @param onSuccess The callback function to be invoked with the parsed [QrCodeModel] object.
         * @return The [Builder] instance for chaining.
         */
        fun onSuccess(onSuccess: (QrCodeModel) -> Unit): Builder {
            this.onSuccess = onSuccess
            return this
        }

        /**
         * Registers a callback to be invoked when an error occurs during QR code scanning or parsing.
         *
         * @param onError The callback function to be invoked with the error message.
         * @return The [Builder] instance for chaining.
         */
        fun onError(onError: (String) -> Unit): Builder {
            this.onError = onError
            return this
        }

        /**
         * Builds the [QrScanner] instance with the configured options.
         * Callbacks that were not registered do nothing.
         *
         * @return The configured [QrScanner] instance.
         */
        fun build(): QrScanner {
            return QrScanner(
                context = context,
                onSuccess = onSuccess,
                onError = onError
            )
        }
    }


    /**
     * Starts the QR code scanning process using Google's Code Scanner API.
     *
     * This function initializes the scanner, checks for required modules, and if available,
     * launches the scanning UI. When a QR code is scanned, it parses the JSON data into
     * a [QrCodeModel] object and invokes the `onSuccess` callback. In case of an error during
     * scanning or parsing, the `onError` callback is invoked with the error message.
     *
     * If the required modules are not available on the device, this function will attempt
     * to install them.  The user will be informed to try again after the modules
     * download is complete. If the download fails, the `onError` callback will be triggered.
     */
    fun scan() {
        val moduleInstallClient = ModuleInstall.getClient(context)
        // Only QR and Aztec codes are reported; other barcode formats are not returned by the
        // scanner.
        val options = GmsBarcodeScannerOptions.Builder()
            .setBarcodeFormats(
                Barcode.FORMAT_QR_CODE,
                Barcode.FORMAT_AZTEC
            )
            .enableAutoZoom()
            .build()
        // The same client is used for the availability check and the install request, so the
        // module that gets installed is the one this scanner needs.
        val scanner = GmsBarcodeScanning.getClient(context, options)
        moduleInstallClient.areModulesAvailable(scanner)
            .addOnSuccessListener { response ->
                if (response.areModulesAvailable()) {
                    scanner.startScan()
                        .addOnSuccessListener { barcode ->
                            val barcodeValue = barcode.rawValue
                            val gson = Gson()
                            ASLog.d(barcodeValue)
                            try {
                                // Only malformed JSON is turned into an onError call; any other
                                // exception from parsing or from onSuccess is not caught here.
                                onSuccess(gson.fromJson(barcodeValue, QrCodeModel::class.java))
                            } catch (e: JsonSyntaxException) {
                                onError(e.message ?: "Invalid JSON")
                            }
                        }
                        .addOnCanceledListener {
                            ASLog.d("QrScanner: QR code scanning is canceled")
                            onError("QR code scanning is canceled")
                        }
                        .addOnFailureListener { e ->
                            ASLog.d("QrScanner: " + e.message)
                            // Some exceptions carry no message, so toString() keeps the error text
                            // from being empty.
                            onError(e.message ?: e.toString())
                        }
                } else {
                    ASLog.d("QrScanner Modules are not present on device. Try again later.")
                    // onError is called before the install starts, so the caller learns at once
                    // that this scan did not happen. The install then runs in the background and
                    // the scan is not retried automatically.
                    onError("Modules are not present on device. Try again later.")
                    val installListener = object : InstallStatusListener {
                        override fun onInstallStatusUpdated(update: ModuleInstallStatusUpdate) {
                            when (update.installState) {
                                ModuleInstallStatusUpdate.InstallState.STATE_COMPLETED -> {
                                    moduleInstallClient.unregisterListener(this)
                                    ASLog.d("QrScanner: QR Scanning is now available")
                                    onError("QR Scanning is now available")
                                }
                                ModuleInstallStatusUpdate.InstallState.STATE_FAILED,
                                ModuleInstallStatusUpdate.InstallState.STATE_CANCELED ->
                                    moduleInstallClient.unregisterListener(this)
                            }
                        }
                    }
                    val moduleInstallRequest = ModuleInstallRequest.newBuilder()
                        .addApi(scanner)
                        .setListener(installListener)
                        .build()
                    moduleInstallClient
                        .installModules(moduleInstallRequest)
                        .addOnSuccessListener { moduleInstallResponse ->
                            if (moduleInstallResponse.areModulesAlreadyInstalled()) {
                                ASLog.d("QrScanner: QR Scanning is now available")
                                // This message says scanning is now available, but it still goes
                                // through onError because the scanner has no other callback for
                                // status text.
                                onError("QR Scanning is now available")
                            }
                        }
                        .addOnFailureListener {
                            moduleInstallClient.unregisterListener(installListener)
                            ASLog.d("QrScanner: QR Scanning module downloading failed")
                            onError("QR Scanning module downloading failed")
                        }
                }
            }
            .addOnFailureListener { e ->
                ASLog.d("QrScanner: QR Scanning is unavailable")
                // This covers a failure of the availability check itself, which is different from
                // the case where the modules are simply absent.
                onError("QR Scanning is unavailable")
            }
    }

    companion object {
        private const val LOGTAG = "QrScanner"
    }
}
