/*
 * Shows a consent dialog that cannot be cancelled. Its title carries the app's label, and its body
 * links to the user agreement and the privacy policy. onCreate inflates one of two layouts chosen
 * by pathType, styles the body with spans and wires the agree and exit buttons. Each tap goes to
 * the PrivacyListener stored by setListener. Agree and exit also dismiss the dialog, while the two
 * links leave it open.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.cl.sdk.R
import util.ResourceHelper

/**
 * pathType picks both the layout (1 or 2) and the link colour: 1 gives red, any other value gives
 * the parsed hex colour.
 */
class PrivacyDialog(content: Context, private val pathType: Int) : Dialog(content) {

    private val tag = "PrivacyDialog"
    private var listener: PrivacyListener? = null

    /**
     * All four callbacks are invoked through listener?., so with no listener set the taps report
     * nothing, though agree and exit still dismiss.
     */
    interface PrivacyListener {
        fun onExit()
        fun onAgree()
        fun onUserAgreementClick()
        fun onPrivacyPolicyClick()
    }

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any pathType other than 1 or 2 sets no layout, so the findViewById lookups below find no
        // views and the ?. calls skip them.
        when (pathType) {
            1 -> {
                setContentView(layoutInflater.inflate(R.layout.cl_privacy_dialog_layout, null))
            }

            2 -> {
                setContentView(layoutInflater.inflate(R.layout.cl_privacy_dialog_layout2, null))
            }
        }

        val window = window
        if (window != null) {
            // The transparent background leaves only the inflated layout visible; the window fills
            // the screen width and wraps its content's height.
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }

        // Back presses and outside taps cannot close the dialog, so agree and exit are the only
        // ways out in the UI.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        val tvTitle = findViewById<TextView>(R.id.tv_str)
        var appName = ""
        try {
            appName = context!!.applicationInfo.loadLabel(context!!.packageManager).toString()
        } catch (e: java.lang.Exception) {
            // If reading the label throws, this falls back to the string id that ResourceHelper
            // returns for "app_name".
            appName = context!!.getString(ResourceHelper.getStringId("app_name"))
        }
        // Put this app's label in place of the placeholder name in the title
        tvTitle?.text = tvTitle?.text?.toString()?.replace("合成聚宝", appName)

        val tvContent = findViewById<TextView>(R.id.tv_content)
        val text = "你可以通过阅读完整版《用户协议》和《隐私协议》了解详细信息。如您同意，请点击“同意”开始接受我们的服务"
        val sp = SpannableString(text)
        // The whole sentence is bold; each link range then gets its own click, colour and bold
        // spans on top.
        sp.setSpan(StyleSpan(Typeface.BOLD), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val key1 = "《用户协议》"
        // Here indexOf returns 10 because ten characters come before 《, so the span covers 10 to
        // 16; key2 below lands at 17 to 23, after 和.
        val index1 = text.indexOf(key1)
        sp.setSpan(object : ClickableSpan() {
            @SuppressLint("ResourceType")
            override fun onClick(widget: View) {
                listener?.onUserAgreementClick()
            }
        }, index1, index1 + key1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        sp.setSpan(ForegroundColorSpan(if (pathType == 1) Color.RED else Color.parseColor("#3997f4")), index1, index1 + key1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        sp.setSpan(StyleSpan(Typeface.BOLD), index1, index1 + key1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val key2 = "《隐私协议》"
        val index2 = text.indexOf(key2)
        sp.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                listener?.onPrivacyPolicyClick()
            }
        }, index2, index2 + key2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        sp.setSpan(ForegroundColorSpan(if (pathType == 1) Color.RED else Color.parseColor("#3997f4")), index2, index2 + key2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        sp.setSpan(StyleSpan(Typeface.BOLD), index2, index2 + key2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        tvContent?.text = sp
        // Without LinkMovementMethod the ClickableSpans are drawn but never receive taps.
        tvContent?.movementMethod = LinkMovementMethod.getInstance()

        val tvAgree = findViewById<TextView>(R.id.tv_agree)
        tvAgree?.setOnClickListener { v -> onAgreeClick(this, v) }

        val tvExit = findViewById<TextView>(R.id.tv_exit)
        // This reuses the label text from the layout and underlines its full length.
        val exitText = tvExit?.text.toString()
        val spString = SpannableString(exitText)
        spString.setSpan(UnderlineSpan(), 0, exitText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvExit?.text = spString
        tvExit?.setOnClickListener { v -> onExitClick(this, v) }
    }

    fun setListener(listener: PrivacyListener) {
        this.listener = listener
    }

    /**
     * The listener runs before dismiss, so it is called while the dialog is still showing.
     */
    private fun onAgreeClick(dialog: PrivacyDialog, view: View) {
        listener?.onAgree()
        dialog.dismiss()
    }

    private fun onExitClick(dialog: PrivacyDialog, view: View) {
        listener?.onExit()
        dialog.dismiss()
    }

}
