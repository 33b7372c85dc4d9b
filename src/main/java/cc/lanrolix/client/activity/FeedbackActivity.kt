/*
 * Hosts a feedback web page in a WebView and gives it an "app" JavaScript bridge that can encode
 * parameters, show messages, pick gallery images, read picked images, upload a compressed copy and
 * close the screen. When a page finishes loading, the common parameters plus user name, language
 * and token are pushed into it through callJsParamsInfo. Image picking goes through the permission
 * delegate, the system picker and onActivityResult, and each returned path is stored in
 * pickedPaths. Every bridge method that reads a file refuses paths that are not in that set.
 * Upload outcomes return to the page through onUploadSuccess or onUploadFailure.
 */
package cc.lanrolix.client.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.widget.ContentLoadingProgressBar
import androidx.appcompat.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import cc.common.android.utils.BitmapUtils
import cc.common.android.utils.HashUtils
import cc.lanrolix.client.R
import cc.lanrolix.client.app.AppConfig
import cc.lanrolix.client.app.AppProxy
import cc.lanrolix.client.data.AppPreferences
import cc.lanrolix.client.data.UserInfo
import cc.lanrolix.client.delegate.PermissionRequestDelegate
import cc.lanrolix.client.utils.Analytics
import com.github.params.crypto.ParamsEncryptor
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.UUID
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response

class FeedbackActivity : BaseActivity(), Toolbar.OnMenuItemClickListener {

    /**
     * Both views are looked up again on every access and never cached, so they can only be read
     * after setContentView in onCreate.
     */
    private val toolbar get() = findViewById<Toolbar>(R.id.toolbar)
    private val web get() = findViewById<WebView>(R.id.web)

    override fun getTag() = "FeedbackActivity"

    /**
     * Lazy, so one instance is created on first use. pickImage, onActivityResult and
     * onRequestPermissionsResult all use it, which keeps its callback and requestCode the same
     * across the permission round trip.
     */
    val requestPermission: PermissionRequestDelegate by lazy {
        PermissionRequestDelegate(this@FeedbackActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_feedback)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        toolbar.inflateMenu(R.menu.menu_feedback)
        toolbar.setOnMenuItemClickListener(this)

        web.overScrollMode = View.OVER_SCROLL_NEVER
        web.settings.allowContentAccess = true
        web.settings.domStorageEnabled = false
        // JavaScript must be on for the "app" bridge and for the evaluateJavascript calls below.
        // DOM storage stays off.
        web.settings.javaScriptEnabled = true
        web.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        val resourceServer = AppPreferences.getInstance().resourceServer
        // The page comes from the resource server held in preferences, with a fixed versionName
        // query parameter added.
        val url = "$resourceServer/feedback/feedback.html?versionName=1.6.46"

        web.loadUrl(url)

        web.webViewClient = object : WebViewClient() {
            // Every navigation the page tries is cancelled and replaced by reloading the feedback
            // URL, so the WebView always stays on this page.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                view.loadUrl(url)
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

                val progressBar = findViewById<ContentLoadingProgressBar>(R.id.progress)
                progressBar?.visibility = View.GONE

                // Adds userName (the client id), language and token to the common parameters. If a
                // put throws, the object goes on with only the keys added before the failure.
                val clientId = UserInfo.IdentityInfo.getInstance().clientId
                val language = AppConfig.language
                var commonParams = AppConfig.commonParams()
                try {
                    commonParams = commonParams.put("userName", clientId)
                    commonParams = commonParams.put("language", language)
                    commonParams = commonParams.put("token", UserInfo.IdentityInfo.getInstance().userToken)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // The JSON text is placed inside single quotes in the script, so the page gets it
                // as a string argument and has to parse it itself.
                web.evaluateJavascript("callJsParamsInfo('$commonParams')", NoOpCallback)
            }
        }
        web.webChromeClient = object : WebChromeClient() {
            // A new title shows the progress bar again, and the next onPageFinished hides it.
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                val progressBar = findViewById<ContentLoadingProgressBar>(R.id.progress)
                progressBar?.visibility = View.VISIBLE
            }
        }

        // Page script calls these as app.<name>. They run on a WebView background thread, which is
        // why dialog and permission work is posted with runOnUiThread.
        web.addJavascriptInterface(object : Any() {
            @JavascriptInterface
            fun encodeParams(params: String): String {
                // Returns JSON with "key" and "params" taken from the encoder's pair. If the
                // encoder returns null or the JSON cannot be built, it returns an empty string,
                // which the page must treat as a failure.
                val encoded = ParamsEncryptor.encode(params)
                return if (encoded != null) {
                    try {
                        JSONObject()
                                .put("key", encoded.first)
                                .put("params", encoded.second).toString()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        ""
                    }
                } else ""
            }

            @JavascriptInterface
            fun showToast(text: String) {
                Toast.makeText(applicationContext, text, Toast.LENGTH_SHORT).show()
            }

            @JavascriptInterface
            fun message(text: String) {
                runOnUiThread({
                    // R.integer.message_short is passed to createMessageDialog as given, and the
                    // dialog is queued instead of shown at once.
                    val messageDialog = createMessageDialog(text, R.integer.message_short)
                    enqueue(messageDialog)
                })
            }

            @JavascriptInterface
            fun upload(imagePath: String, limitSize: Long) {
                // On the io scheduler this checks the path against pickedPaths, decodes it and
                // compresses it as JPEG within limitSize into a cache file. That file is sent as
                // multipart field "file", and the "data" string from the JSON reply goes to
                // onUploadSuccess on the main thread. Any throw lands in onUploadFailure with the
                // message, or the class name when there is no message. Paths are escaped with
                // JSONObject.quote, so quotes in them cannot break the script.
                addDisposable(Single.just(imagePath)
                        .flatMap(Function<String, Single<Response<ResponseBody>>> { t ->
                            if (!isPickedFile(t)) throw IOException("file not accessible")
                            val file = File(t)
                            // The name is eight UUID characters, a dash, the path hash, then
                            // everything from the first dot on. For example, /sdcard/a.b.jpg keeps
                            // ".b.jpg". A path with no dot makes indexOf return -1, substring
                            // throws, and the upload is reported as a failure.
                            val targetFile = File(cacheDir.absolutePath, "upload/${UUID.randomUUID().toString().substring(0, 8)}-${HashUtils.hash(file.absolutePath)}${t.substring(t.indexOf("."))}")
                            if (targetFile.exists()) targetFile.delete()
                            targetFile.parentFile.mkdirs()
                            val out = BitmapUtils.compress(BitmapFactory.decodeFile(file.absolutePath), limitSize, targetFile, Bitmap.CompressFormat.JPEG)
                            // A false result from compress becomes an IOException, so the page
                            // gets onUploadFailure instead of an upload of a missing file.
                            if (!out) throw IOException("compress fail")
                            AppProxy.getInstance().service().upload(MultipartBody.Part.createFormData("file", targetFile.path, RequestBody.create(MediaType.parse("multipart/form-data"), targetFile)))
                        })
                        .doOnSuccess(Consumer<Response<ResponseBody>> { t -> t.toString() })
                        .map(Function<Response<ResponseBody>, String> { t -> JSONObject(t.body()!!.string()).getString("data") })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                Consumer<String> { t -> web.evaluateJavascript("onUploadSuccess(${JSONObject.quote(imagePath)},${JSONObject.quote(t)})", UploadSuccessNoOp) },
                                Consumer<Throwable> { t -> web.evaluateJavascript("onUploadFailure(${JSONObject.quote(imagePath)},${JSONObject.quote(t.message ?: t.javaClass.name)})", UploadFailureNoOp) }
                        ))
            }

            @JavascriptInterface
            fun exists(file: String): Boolean {
                // Returns false for any path the user did not pick, even when that file is on
                // disk.
                if (!isPickedFile(file)) return false
                return File(file).exists()
            }

            @Throws(JSONException::class)
            @JavascriptInterface
            fun getFileInfo(path: String): String {
                if (!isPickedFile(path)) return ""
                val file = File(path)
                val options = BitmapFactory.Options()
                // Only the image header is read, so width and height are filled without allocating
                // pixels. The length comes from the file itself.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, options)
                return JSONObject()
                        .put("size", file.length())
                        .put("width", options.outWidth)
                        .put("height", options.outHeight)
                        .put("name", file.name)
                        .toString()
            }

            @JavascriptInterface
            fun toBase64ThumbByImageFile(filePath: String, w: Int, h: Int): String {
                if (!isPickedFile(filePath)) return ""
                val originalBitmap = BitmapFactory.decodeFile(filePath)
                // Scales and center-crops to w×h. OPTIONS_RECYCLE_INPUT frees the original, so
                // only the thumbnail is recycled here.
                val thumbnail = ThumbnailUtils.extractThumbnail(originalBitmap, w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
                val base64 = BitmapUtils.toBase64(thumbnail)
                thumbnail.recycle()
                return base64
            }

            @JavascriptInterface
            fun toBase64ByImageFile(filePath: String): String {
                if (!isPickedFile(filePath)) return ""
                // Decodes at full resolution, so large images cost their full pixel memory before
                // encoding.
                val bitmap = BitmapFactory.decodeFile(filePath)
                val base64 = BitmapUtils.toBase64(bitmap)
                bitmap.recycle()
                return base64
            }

            @JavascriptInterface
            fun pickImage(flag: String) {
                //存储待选择的flag
                if (isDestroyed) return
                // Only one flag is kept. A second pickImage before the picker returns replaces it,
                // and onActivityResult sends the latest one back with the path.
                pendingFlag = flag
                runOnUiThread(Runnable {
                    val delegate = requestPermission
                    delegate.callback = object : PermissionRequestDelegate.PermissionCallback {
                        // onRequest answers the delegate at once with handler.grant(). onGranted
                        // opens the gallery picker under REQUEST_IMAGE_PICKER.
                        override fun onRequest(delegate: PermissionRequestDelegate, permission: String, handler: PermissionRequestDelegate.PermissionHandler) {
                            handler.grant()
                        }

                        override fun onGranted() {
                            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                            startActivityForResult(intent, REQUEST_IMAGE_PICKER)
                        }
                    }
                    // The permission list must be set before request() is called.
                    delegate.permissions = arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    delegate.request()
                })
            }

            @JavascriptInterface
            fun setResultCompleted(ret: String) {
                Analytics.trackEvent("feedback_submit")
                // Logs the submit event, hands RESULT_OK to the calling activity and closes this
                // screen.
                setResult(RESULT_OK)
                finish()
            }

        }, "app")
    }

    override fun onDestroy() {
        // The WebView is destroyed before the base class tears down the activity.
        web?.destroy()
        super.onDestroy()
    }

    private var pendingFlag: String? = null

    /**
     * Synchronized because bridge methods read it on the WebView thread while onActivityResult
     * adds to it on the main thread.
     */
    private val pickedPaths: MutableSet<String> = Collections.synchronizedSet(HashSet<String>())

    private fun isPickedFile(path: String): Boolean = pickedPaths.contains(path)

    override fun onMenuItemClick(m: MenuItem): Boolean {
        // Returns true for every item, so any menu click counts as handled. Only the help item
        // does anything.
        if (m.itemId == R.id.help) FaqActivity.start(this)
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == REQUEST_IMAGE_PICKER) {
            if (resultCode == RESULT_OK && intent != null) {
                try {
                    // A result with no data URI throws here. The catch below absorbs it, and the
                    // page is not told.
                    val uri = intent.data!!
                    contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            // The path comes from the MediaStore DATA column. When it is null
                            // nothing is added to pickedPaths, but the page still gets
                            // onImagePicked, because "$path" turns null into the text "null". The
                            // flag is handled the same way.
                            val path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                            if (path != null) pickedPaths.add(path)
                            val view = findViewById<WebView>(R.id.web)
                            view?.evaluateJavascript("onImagePicked(${JSONObject.quote("$pendingFlag")}, ${JSONObject.quote("$path")})", ImagePickerCallback(path))
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            // Any other request code that matches the delegate's code makes the delegate run
            // request() again.
            val delegate = requestPermission
            if (requestCode == delegate.requestCode) {
                delegate.request()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val delegate = requestPermission
        // Permission results for the delegate's code also go back through request().
        if (delegate.requestCode == requestCode) {
            delegate.request()
        }
    }


    private class ImagePickerCallback(private val path: String) : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {
            "onImagePicked $value << $path"
        }
    }

    /**
     * Discards the value the evaluated script returns. UploadSuccessNoOp and UploadFailureNoOp do
     * the same for the upload callbacks.
     */
    private object NoOpCallback : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {
        }
    }

    private object UploadSuccessNoOp : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {
        }
    }

    private object UploadFailureNoOp : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {
        }
    }

    companion object {
        /**
         * Checked first in onActivityResult. Any other request code is offered to the permission
         * delegate.
         */
        private const val REQUEST_IMAGE_PICKER = 2
    }
}
