/*
 * Collects a name and an ID number in a dialog that cannot be cancelled, with the keyboard raised.
 * onCreate inflates the layout, sets the window flags and input mode, and binds the submit button.
 * onSubmitClick checks that both fields are non-empty, then hands them to the RealNameListener
 * stored by setListener. Submitting does not dismiss the dialog.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.cl.sdk.R

class RealNameDialog(content: Context) : Dialog(content) {

    private val tag = "RealNameDialog"
    private var listener: RealNameListener? = null

    interface RealNameListener {
        fun onSubmit(name: String, id: String)
    }

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dialogView = layoutInflater.inflate(R.layout.cl_sm_layout, null)
        setContentView(dialogView)
        val window = window
        if (window != null) {
            window.run {
                // Clearing the translucent flags and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets
                // the window paint its own status and navigation bar backgrounds.
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                // 设置软件盘的模式：SOFT_INPUT_ADJUST_RESIZE  这个属性表示Activity的主窗口总是会被调整大小，从而保证软键盘显示空间。
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

                setBackgroundDrawableResource(android.R.color.transparent)
                val widthPixels = context.resources.displayMetrics.widthPixels
                // Both dimensions wrap content, so the dialog's size follows the layout.
                setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }

        setCancelable(false)
        setCanceledOnTouchOutside(false)

        val etName = dialogView?.findViewById<EditText>(R.id.et_name)
        val etId = dialogView?.findViewById<EditText>(R.id.et_id)

        val tvGo = dialogView?.findViewById<TextView>(R.id.tv_go)
        tvGo?.setOnClickListener { v -> onSubmitClick(etName, this, etId, v) }

    }

    fun setListener(listener: RealNameListener) {
        this.listener = listener
    }

    private fun onSubmitClick(etName: EditText?, dialog: RealNameDialog, etId: EditText?, view: View?) {
        val name = etName?.text.toString()
        // For an empty field, a toast shows that field's hint and the method returns without
        // calling the listener. Name is checked before id, so only the first empty field is
        // reported. Text is not trimmed, so spaces alone pass.
        if (name.isEmpty()) {
            Toast.makeText(dialog.context, etName?.hint, Toast.LENGTH_SHORT).show()
            return
        }

        val id = etId?.text.toString()
        if (id.isEmpty()) {
            Toast.makeText(dialog.context, etId?.hint, Toast.LENGTH_SHORT).show()
            return
        }

        // The text is read again here. A null listener drops the values, and the dialog stays open
        // either way.
        listener?.onSubmit(name = etName?.text.toString(), id = etId?.text.toString())
    }

}
